package de.valritro.rhapsody.tools.tc_invariantcheck_plugin.checkui;

import com.telelogic.rhapsody.core.IRPApplication;
import com.telelogic.rhapsody.core.IRPAttribute;
import com.telelogic.rhapsody.core.IRPClassifier;
import com.telelogic.rhapsody.core.IRPFlowchart;
import com.telelogic.rhapsody.core.IRPModelElement;
import com.telelogic.rhapsody.core.IRPOperation;
import com.telelogic.rhapsody.core.IRPState;
import com.telelogic.rhapsody.core.IRPStereotype;
import com.telelogic.rhapsody.core.RhapsodyAppServer;

import de.valritro.rhapsody.tools.tc_invariantcheck_plugin.attributecheck.AttributeCheck;
import de.valritro.rhapsody.tools.tc_invariantcheck_plugin.statecheck.StateCheck;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * This class implements the UI with preview functionality and feature to add a check statement for a state or attribute.
 * 
 */
public class CheckUI extends JFrame {

	/** Serial version UID. */
	private static final long serialVersionUID = 1L;

	/** Singleton instance of the check UI. */
	private static CheckUI instance = null;
	
	/** Rhapsody application. */
	protected static IRPApplication app;
	
	/** Target language. */
	protected static String lang;
	
	/** Invariant check operation. */
	protected static IRPOperation checkInvOp = null;

	/** Assertion name. */
	protected static String assertionName;
	/** Check expression. */
	protected static String checkExpr;
	
	/** Body of {@link #checkInvOp} */
	protected static String checkInvOpBody;

	/** Text area for assertion name. */
	protected static JTextArea textArea_1;
	/** Text area for check expression. */
	protected static JTextArea textArea_2;
	/** Text area for generated body. */
	protected static JTextArea textArea_3;
	
	/** Content pane. */
	protected static JPanel contentPane;

	
	/**
	 * Get instance or create it, show UI and read body of selected model element.
	 * @param application Rhapsody application.
	 * @return Check UI.
	 */
	public static CheckUI getInstance(IRPApplication application) {
		app = application;
		
		// The selected element is read again on every call, so the dialog always works on the
		// current selection.
		IRPModelElement me = app.getSelectedElement();
		lang = app.activeProject().getLanguage();

		// Only an operation has a body to read and write, so any other selection is refused.
		if (me instanceof IRPOperation) {
			checkInvOp = (IRPOperation) me;
			checkInvOpBody = checkInvOp.getBody();
		} else {
			log("\nInvariant Check Plugin: 'Invariant Check UI' is only supported for operations.\n");
			return null;
		}

		// reset assertionName, checkExpr
		assertionName = "";
		// Cleared before parsing so values from an earlier operation never show when the new body
		// has no assertion.
		checkExpr = "";
		
		// Only supported with AssertionBased TestingMode
		if (app.activeProject().getActiveComponent().getOwner().getPropertyValue("TestConductor.Settings.TestingMode")
				.contentEquals("AnimationBased")) {
			log("\nInvariant Check Plugin is only supported for AssertionBased TestingMode.\n");
			// AnimationBased mode is rejected here because the plugin writes an assertion-based
			// body, which that mode cannot use.
			return null;
		}

		// parse body of checkInvOp
		if (!parseOperationBody()) {
			return null;
		}

		// One frame is reused across calls; the look-and-feel is set only once, before the frame
		// is built, because Swing applies it to components created afterwards.
		if (instance == null) {
			// use same look-and-feel as Rhapsody
			try {
				// If the system look-and-feel cannot be loaded, the default stays and the dialog
				// still opens.
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (UnsupportedLookAndFeelException e) {
				// ignore
			} catch (ClassNotFoundException e) {
				// ignore
			} catch (InstantiationException e) {
				// ignore
			} catch (IllegalAccessException e) {
				// ignore
			}
			instance = new CheckUI();
		}

		// Show dialog, if not already open.
		if (!instance.isVisible()) {
			instance.setVisible(true);
		}

		// Title, fields and preview are refreshed even when the frame was already visible, so
		// reopening shows the newly selected operation.
		instance.setTitle("Invariant Check Function: " + me.getFullPathNameIn());
		
		textArea_1.setText(assertionName);
		textArea_2.setText(checkExpr);
		textArea_3.setText(checkInvOpBody);
		
		return instance;
	}

	/**
	 * Parse operation body of selected CheckInvariantFunction to get assertionName and checkExpr.
	 * @return True, if body of CheckInvariantFunction is according to our standard, otherwise false.
	 */
	private static boolean parseOperationBody() {
		int pos = -1;
		
		// The offset skips the macro name and its opening parenthesis: 16 characters for
		// "RTC_ASSERT_NAME(" and 26 for "TestConductor.ASSERT_NAME(".
		if (lang.equals("C++") || lang.equals("C")) {
			if ((pos = checkInvOpBody.indexOf("RTC_ASSERT_NAME(")) != -1) {
				pos = pos + 16;	
			}
		} else if (lang.equals("Java")) {
			if ((pos = checkInvOpBody.indexOf("TestConductor.ASSERT_NAME(")) != -1) {
				pos = pos + 26;	
			}
		}
		// A body without the assertion macro still counts as valid; the fields then stay empty for
		// a new check.
		if (pos != -1) {
			// parse assertion
			int len = checkInvOpBody.length();
			boolean in_quote = false;

			// Search boundaries of assertion name and check expression
			// First comma is separator, but if comma is inside a string, it is not a separator.
			int nameStart = pos;
			// Scans to the first comma outside a string literal, so a name such as "a, b" is not
			// split at its inner comma.
			while ((pos < len) && (checkInvOpBody.charAt(pos) != ',' || in_quote)) {
				// " is not quote, if prefixed with \
				if ((checkInvOpBody.charAt(pos) == '"') && (checkInvOpBody.charAt(pos - 1) != '\\')) {
					in_quote = !in_quote;
				}
				pos++;
			}
			// Search end of statement				
			int stmtEnd = pos;
			int exprStart = pos;

			// remove leading blanks and '"', if existing
			while ((nameStart < len) && (checkInvOpBody.charAt(nameStart) == ' ')) {
				nameStart++;
			}
			if ((nameStart < len) && (checkInvOpBody.charAt(nameStart) == '"')) {
				nameStart++;
			}
			// remove suffix '" ' if existing
			while (checkInvOpBody.charAt(pos-1) == ' ') {
				pos--;
			}
			if (checkInvOpBody.charAt(pos-1) == '"') {
				pos--;
			}

			// get name
			if ((pos < len) && (nameStart <= pos)) {
				assertionName = checkInvOpBody.substring(nameStart, pos);
			}

			// search ';'
			while ((stmtEnd < len) && (checkInvOpBody.charAt(stmtEnd) != ';')) {
				stmtEnd++;
			}

			// remove prefix ", ", if existing
			if ((exprStart < len) && (checkInvOpBody.charAt(exprStart) == ',')) {
				exprStart++;
			}
			while ((exprStart < len) && (checkInvOpBody.charAt(exprStart) == ' ')) {
				exprStart++;
			}
			// remove suffix ')'
			while (checkInvOpBody.charAt(stmtEnd-1) == ' ') {
				stmtEnd--;
			}
			if (checkInvOpBody.charAt(stmtEnd-1) == ')') {
				stmtEnd--;
			}
			while (checkInvOpBody.charAt(stmtEnd-1) == ' ') {
				stmtEnd--;
			}

			// get expression
			if ((stmtEnd < len) && (exprStart <= stmtEnd)) {
				checkExpr = checkInvOpBody.substring(exprStart, stmtEnd);
			}
			
			boolean isMulti = false;
			// Any further macro after this statement means more than one assertion, which the two
			// text fields cannot show, so the dialog is refused.
			if ((lang.equals("C++") || lang.equals("C")) && checkInvOpBody.substring(stmtEnd).contains("RTC_ASSERT_NAME")) {
				isMulti = true;
			} else if (lang.equals("Java") && checkInvOpBody.substring(stmtEnd).contains("TestConductor.ASSERT_NAME")) {
				isMulti = true;
			}
			if (isMulti) {
				log("\nInvariant Check Plugin: UI does only support one assertion in an InvariantCheckFunction\n");
				return false;
			}
			// A macro was found but yields no expression, for example with no ';', so the body is
			// not in the expected form.
			if (checkExpr.contentEquals("")) {
				log("\nInvariant Check Plugin: Check expression could not be parsed correctly.\n");
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Create Check UI.
	 */
	private CheckUI() {
		// Create UI		
				// InvariantCheckFunction Dialog:
				//
				// J Frame
				//   J Panel contentPane	BorderLayout
				//     J Scroll Panel sp1		(North)
				//       J Text Area textArea_1
				//     J Panel p1			GridLayout (2 Items, Center)
				//       J Scroll Panel sp2
				//         J Text Area textArea_2
				//       J Scroll Panel sp3
				//         J Text Area textArea_3
				//     J Panel	p2			GridLayout (4 Items, South)
				//       Button Get State/Attribute
				//       Button Preview Body
				//       Button OK
				//       Button Cancel

		this.setAlwaysOnTop(true);
		// The frame stays above Rhapsody so model elements can be picked while it is open.
		this.setResizable(true);

		this.setTitle("Invariant Check UI");
		// set GUI to be shown in upper left corner
		this.setBounds(200, 200, 800, 700);

		// set icon
		ImageIcon img = new ImageIcon(app.getOMROOT() + "/../TestConductor/gemdi.jpg");
		this.setIconImage(img.getImage());

		contentPane = new JPanel(new BorderLayout());
		contentPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
				                                                 BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		this.setContentPane(contentPane);

		// Text and Check
		JPanel p1 = new JPanel(new GridLayout(2, 1));
		p1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
				                                        BorderFactory.createEmptyBorder(10, 10, 10, 10)));

		textArea_1 = new ExtTextArea();
		JScrollPane sp1 = new JScrollPane(textArea_1);
		sp1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Assertion Name"),
				                                         BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		sp1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		sp1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		contentPane.add(sp1, BorderLayout.NORTH);
		
		textArea_2 = new ExtTextArea();
		JScrollPane sp2 = new JScrollPane(textArea_2);
		sp2.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Assertion Check Expression"),
        		BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		sp2.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		sp2.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		p1.add(sp2);
		
		textArea_3 = new JTextArea();
		textArea_3.setEditable(false);
		JScrollPane sp3 = new JScrollPane(textArea_3);
		sp3.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Generated Body of Invariant Check Function"),
        		BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		sp3.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		sp3.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		p1.add(sp3);
		
		contentPane.add(p1, BorderLayout.CENTER);
		
		// Buttons
		GridLayout gl_p2 = new GridLayout(1, 4);
		gl_p2.setHgap(50);
		JPanel p2 = new JPanel(gl_p2);
		p2.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
				                                        BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		Button button = new Button("Get State/Attribute");
		button.setFont(new Font("Dialog", Font.PLAIN, 12));
		// listener	for Button Get State/Attribute			
		button.addActionListener(new ActionListener() {					
			public void actionPerformed(ActionEvent e) {
				String checkStr = "";
				// The selection is read at click time, so the user can pick states or attributes
				// while the dialog stays open.
				IRPModelElement me = app.getSelectedElement();
				
				// If this application reports no selection, the registered instance with the same
				// connection string is asked instead.
				if (me == null) {
					// If selected element is null then check if the focus of another Rhapsody instance is on an element
					List<?> l = RhapsodyAppServer.getActiveRhapsodyApplicationIDList();
					for (Object o : l) {
						if (app.getApplicationConnectionString().contentEquals(o.toString())) {
							me = RhapsodyAppServer.getActiveRhapsodyApplicationByID(o.toString()).getSelectedElement();
						}
					}
				}

				if (me instanceof IRPState) {
					IRPState st = (IRPState) me;	
					boolean error = false;
					// check, if code generation for flowcharts or TokenOriented activity
					if (st.getItsStatechart() instanceof IRPFlowchart) {
						Iterator<?> i = st.getItsStatechart().getStereotypes().toList().iterator();
						while (i.hasNext()) {
							if (((IRPStereotype) i.next()).getName().contentEquals("FlowChart")) {
								JOptionPane.showMessageDialog(contentPane, "Not supported for FlowCharts.", "Get State", JOptionPane.ERROR_MESSAGE);
								error = true;
							}
						}
						if (!error && st.getItsStatechart().getPropertyValue("Activity.General.SimulationMode")
								.contentEquals("TokenOriented")) {
							JOptionPane.showMessageDialog(contentPane, "Not supported for TokenOriented Activities.", "Get State", JOptionPane.ERROR_MESSAGE);
							error = true;
						}
					}

					// Skip if error
					if (!error) {
						// check, if no isIn operation
						IRPClassifier scCl = st.getItsStatechart().getItsClass();
						// For C and C++ an isIn operation must be generated, otherwise the state
						// check expression cannot compile; Java has no such check here.
						if (scCl != null) {
							if (lang.equals("C++")) {
								if (scCl.getPropertyValue("CPP_CG.Class.IsInOperation").contentEquals("Never")) {
									JOptionPane.showMessageDialog(contentPane, "No isIn operation as property" + 
											       " 'CPP_CG.Class.IsInOperation' is set to Never.", "Get State", JOptionPane.ERROR_MESSAGE);
									error = true;
								}
							} else if (lang.equals("C")) {
								if (scCl.getPropertyValue("C_CG.Class.IsInOperation").contentEquals("Never")) {
									JOptionPane.showMessageDialog(contentPane, "No isIn operation as property" + 
										       " 'C_CG.Class.IsInOperation' is set to Never.", "Get State", JOptionPane.ERROR_MESSAGE);
									error = true;
								}
							}
						}
					}

					// Skip if error
					if (!error) {
						// create check expression
						checkStr = StateCheck.initialize(app, me.getSaveUnit().getLanguage()).generateCheck(st);
	
						if (checkStr.contentEquals("")) {
							JOptionPane.showMessageDialog(contentPane, "Navigation expression from TestContext to statechart class could not be generated.",
									                      "Get State", JOptionPane.ERROR_MESSAGE);
						} else {
							// A new term is joined with "&&" unless the field is empty or already
							// ends with "&&" or "||", so the user can choose "||" by typing it
							// first.
							if (textArea_2.getText().replaceAll(" ", "").contentEquals("") 
								|| textArea_2.getText().replaceAll(" ", "").endsWith("&&") 
								|| textArea_2.getText().replaceAll(" ", "").endsWith("||")) {
								// just append
							} else {
								// Add 'and' combination
								textArea_2.append(" && \n");
							}
							textArea_2.append(checkStr);
						}
					}
				} else if (me instanceof IRPAttribute) {
					// Attributes excluded from code generation do not exist in the generated code,
					// so no expression is built for them.
					if (me.getPropertyValue("CG.Attribute.Generate").contentEquals("False")) {
						JOptionPane.showMessageDialog(contentPane, "No code generation for this attribute as property " + 
								"'CG.Attribute.Generate' is set to false.", "Get Attribute", JOptionPane.ERROR_MESSAGE);
					} else {
						// create check expression
						checkStr = AttributeCheck.initialize(app, me.getSaveUnit().getLanguage()).generateCheck((IRPAttribute) me);
						
						if (checkStr.contentEquals("")) {
							JOptionPane.showMessageDialog(contentPane, "Navigation expression from TestContext to attribute owner could not be generated.",
									                      "Get Attribute", JOptionPane.ERROR_MESSAGE);
						} else {
							if (textArea_2.getText().replaceAll(" ", "").contentEquals("") 
								|| textArea_2.getText().replaceAll(" ", "").endsWith("&&") 
								|| textArea_2.getText().replaceAll(" ", "").endsWith("||")) {
								// just append
							} else {
								// Add 'and' combination
								textArea_2.append(" && \n");
							}
							textArea_2.append(checkStr);
						}
					}
				} else {
					JOptionPane.showMessageDialog(contentPane, "Please select an attribute or a state.", "Get State/Attribute", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		p2.add(button);

		// listener for Preview Button
		button = new Button("Preview Body");
		button.setFont(new Font("Dialog", Font.PLAIN, 12));
		button.addActionListener(new ActionListener() {					
			public void actionPerformed(ActionEvent e) {
				if (!updateBody()) {
					JOptionPane.showMessageDialog(contentPane, "Check can not be empty.", "Preview Body", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		p2.add(button);

		// listener for OK Button
		button = new Button("OK");
		button.setFont(new Font("Dialog", Font.PLAIN, 12));
		button.addActionListener(new ActionListener() {					
			public void actionPerformed(ActionEvent e) {
				if (!updateBody()) {
					JOptionPane.showMessageDialog(contentPane, "Check can not be empty.", "Check", JOptionPane.ERROR_MESSAGE);
				} else {
					if (checkInvOp != null) {
						// The body is written to the model only on OK, and only when an operation
						// was selected; Preview changes just the text area.
						checkInvOp.setBody(textArea_3.getText());
					}
					setVisible(false);
				}
			}
		});
		p2.add(button);

		// listener for Cancel Button
		button = new Button("Cancel");		
		button.setFont(new Font("Dialog", Font.PLAIN, 12));
		button.addActionListener(new ActionListener() {					
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		p2.add(button);
		contentPane.add(p2, BorderLayout.SOUTH);
	}

	/**
	 * Update body preview with assertionName and checkExpr.
	 * @return True, if check is not empty, otherwise false.
	 */
	private boolean updateBody() {
		// Skip if check is empty
		if (!textArea_2.getText().replaceAll(" ", "").replaceAll("\n", "").replaceAll("\r\n", "").contentEquals("")) {
			String text = "";
			if (lang.equals("C++") || lang.equals("C")) {
				text += "RTC_ASSERT_NAME";
			} else {
				text += "TestConductor.ASSERT_NAME";				 
			}
			// The assertion name is inserted between quotes as typed; quotes in it are not
			// escaped.
			text += "(\"" + textArea_1.getText() + "\", " + textArea_2.getText() + ");";

			textArea_3.setText(text);

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Write text to the "Log" tab of the Rhapsody output window.
	 * @param text Text to write.
	 */
	private static void log(String text) {
		// Needs app to be set, which getInstance does before any logging.
		app.writeToOutputWindow("Log", text);
	}

	/**
	 * Text area with undo/redo capability.
	 */
	private class ExtTextArea extends JTextArea {
		
		// Serial version UID
		private static final long serialVersionUID = 1L;

		/** Undo action. */
		public static final String UNDO_ACTION = "Undo";
		/** Redo action. */
		public static final String REDO_ACTION = "Redo";
		
		/**
		 * Create text area and initialize undo/redo logic.
		 */
		public ExtTextArea() {
			// Create an undo manager
		    final UndoManager undoMgr = new UndoManager();
		    // Add undo listener
		    getDocument().addUndoableEditListener(new UndoableEditListener() {
		      public void undoableEditHappened(UndoableEditEvent pEvt) {
		        undoMgr.addEdit(pEvt.getEdit());
		      }
		    });
		    // Create an undo action and add it to the text component
		    getActionMap().put(UNDO_ACTION, new AbstractAction(UNDO_ACTION) {
	      
	    		// Serial version UID
				private static final long serialVersionUID = 1L;

	    		public void actionPerformed(ActionEvent pEvt) {
		        try {
		          // Checking canUndo and canRedo first means a key press with no history does
		          // nothing.
		          if (undoMgr.canUndo()) {
		        	  undoMgr.undo();
		          }
		        } catch (CannotUndoException e) {
		          e.printStackTrace();
		        }
	    		}
		    });
		    // Create a redo action and add it to the text component
		    getActionMap().put(REDO_ACTION, new AbstractAction(REDO_ACTION) {
	      
	    		// Serial version UID
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent pEvt) {
		        try {
		          if (undoMgr.canRedo()) {
		        	  undoMgr.redo();
		          }
		        } catch (CannotRedoException e) {
		          e.printStackTrace();
		        }
	    		}
		    });
		    // Bind the undo action to ctl-Z
		    getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK), UNDO_ACTION);
		    // Bind the redo action to ctl-Y
		    getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK), REDO_ACTION);
		}
	}
	
}
