/*
 * Tests the dialog that "Invariant Check UI" opens on an operation. The dialog parses the body's
 * single assertion into a name field (textArea_1) and an expression field (textArea_2), and shows
 * the full body in textArea_3. "Get State/Attribute" appends a check for the current selection,
 * and "Preview Body" rebuilds the body text. "OK" writes the body back to the operation and
 * closes, while "Cancel" closes without writing. The tests reach the dialog through static fields
 * of CheckUI and call button listeners and key actions directly, on the test thread. Error dialogs
 * are read and closed with closeDialog, and refusals are checked as console lines.
 */
package de.valritro.rhapsody.tools.tc_invariantcheck_plugin.checkui;

import static de.valritro.rhapsody.tools.tc_invariantcheck_plugin.PluginHarness.closeDialog;
import static de.valritro.rhapsody.tools.tc_invariantcheck_plugin.PluginHarness.output;
import static de.valritro.rhapsody.tools.tc_invariantcheck_plugin.PluginHarness.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telelogic.rhapsody.core.Model;

import de.valritro.rhapsody.tools.tc_invariantcheck_plugin.example.InvariantCheckExample;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class CheckUITest {

	private static final String ITEM = "Invariant Check UI";

	/** Body of the example's check operation. */
	private static final String BODY = "RTC_ASSERT_NAME(\"Motor at rest\", itsMotor_speed == 0);";

	@After
	public void hideDialog() {
		// CheckUI keeps its text areas in static fields that outlive a test. The null check covers
		// the case where no dialog has been opened yet.
		if (CheckUI.textArea_1 != null) {
			// Hiding the window that holds textArea_1 closes the dialog, so later isShowing checks
			// reflect only the next test.
			SwingUtilities.getWindowAncestor(CheckUI.textArea_1).setVisible(false);
		}
	}

	/** Open the dialog on the example's check operation with the given body. */
	private static InvariantCheckExample open(String lang, String body) {
		InvariantCheckExample model = new InvariantCheckExample(lang);
		// The body must be set before run, because the dialog parses it when it opens.
		model.check.setBody(body);
		run(model, model.check, ITEM);
		return model;
	}

	/** Press a button of the dialog. */
	private static void click(String label) {
		// Searches two levels deep: the panels of the content pane, then their children. A button
		// nested any deeper would not be found.
		for (Component panel : CheckUI.contentPane.getComponents()) {
			for (Component c : ((Container) panel).getComponents()) {
				// Buttons are AWT Buttons matched by their label text.
				if (c instanceof Button && ((Button) c).getLabel().equals(label)) {
					for (ActionListener listener : ((Button) c).getActionListeners()) {
						// The listeners run at once with an ACTION_PERFORMED event, so the effect
						// is visible as soon as click returns.
						listener.actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, label));
					}
				}
			}
		}
	}

	/** Press Ctrl and the key in the text area. */
	private static void ctrl(JTextArea area, int keyCode) {
		// Runs whatever action the area's input map binds to Ctrl plus the key, passing a null
		// event. Ctrl+Z and Ctrl+Y are the undo and redo keys the dialog's tests rely on.
		area.getActionMap().get(area.getInputMap().get(KeyStroke.getKeyStroke(keyCode, KeyEvent.CTRL_DOWN_MASK))).actionPerformed(null);
	}

	@Test
	public void opensWithNameAndExpressionFromTheBody() {
		InvariantCheckExample model = new InvariantCheckExample("C++");
		run(model, model.check, ITEM);
		assertTrue(CheckUI.textArea_1.isShowing());
		// The title joins the operation name with its owner's full name.
		assertEquals("Invariant Check Function: checkInvariant in TestPkg::MotorTestCtx", ((CheckUI) SwingUtilities.getWindowAncestor(CheckUI.textArea_1)).getTitle());
		// The name field holds the first argument without its quotes. The expression field holds
		// the second argument.
		assertEquals("Motor at rest", CheckUI.textArea_1.getText());
		assertEquals("itsMotor_speed == 0", CheckUI.textArea_2.getText());
		assertEquals(BODY, CheckUI.textArea_3.getText());
	}

	@Test
	public void getStateOrAttributeAppendsTheCheck() {
		InvariantCheckExample model = open("Java", "TestConductor.ASSERT_NAME(\"Motor at rest\", itsMotor_speed == 0);");
		model.app.setSelectedElement(model.idle);
		click("Get State/Attribute");
		// The existing expression does not end in an operator, so " && " and a line break are
		// inserted before the Java in-state check.
		assertEquals("itsMotor_speed == 0 && \nTestPkg.TestPkg.itsMotorTestCtx.itsMotor.isIn(Design.Motor.Idle)", CheckUI.textArea_2.getText());
		model.app.setSelectedElement(model.speed);
		CheckUI.textArea_2.setText("a ||");
		// The expression already ends in an operator, so the check is appended with no separator,
		// not even a space.
		click("Get State/Attribute");
		assertEquals("a ||TestPkg.TestPkg.itsMotorTestCtx.itsMotor.getSpeed() == 0", CheckUI.textArea_2.getText());
		CheckUI.textArea_2.setText("a && ");
		click("Get State/Attribute");
		// A trailing operator followed by a space is also treated as ending in an operator.
		assertEquals("a && TestPkg.TestPkg.itsMotorTestCtx.itsMotor.getSpeed() == 0", CheckUI.textArea_2.getText());
	}

	@Test
	public void previewThenOkWritesTheBody() {
		InvariantCheckExample model = open("Java", "");
		CheckUI.textArea_1.setText("a, b");
		CheckUI.textArea_2.setText("x == 1");
		click("Preview Body");
		// The macro follows the model language. The comma inside the name stays within the quotes
		// and does not split the arguments.
		assertEquals("TestConductor.ASSERT_NAME(\"a, b\", x == 1);", CheckUI.textArea_3.getText());
		// Preview changes only textArea_3, not the operation.
		assertEquals("", model.check.getBody());
		CheckUI.textArea_2.setText("x == 2");
		click("OK");
		// OK rebuilds the body from the current fields, so the later edit x == 2 is written rather
		// than the preview.
		assertEquals("TestConductor.ASSERT_NAME(\"a, b\", x == 2);", model.check.getBody());
		assertFalse(CheckUI.textArea_1.isShowing());
	}

	@Test
	public void cancelWritesNothing() {
		InvariantCheckExample model = open("C", BODY);
		CheckUI.textArea_2.setText("x == 1");
		click("Preview Body");
		click("Cancel");
		assertFalse(CheckUI.textArea_1.isShowing());
		// Cancel discards the previewed body and leaves the original unchanged.
		assertEquals(BODY, model.check.getBody());
	}

	@Test
	public void undoAndRedoAnEdit() {
		open("C++", BODY);
		CheckUI.textArea_1.append("!");
		CheckUI.textArea_2.append(" && y");
		// Each text area keeps its own undo history. Ctrl+Z in the name field undoes only "!",
		// while the expression keeps " && y".
		ctrl(CheckUI.textArea_1, KeyEvent.VK_Z);
		assertEquals("Motor at rest", CheckUI.textArea_1.getText());
		assertEquals("itsMotor_speed == 0 && y", CheckUI.textArea_2.getText());
		// Ctrl+Y redoes the undone append.
		ctrl(CheckUI.textArea_1, KeyEvent.VK_Y);
		assertEquals("Motor at rest!", CheckUI.textArea_1.getText());
		ctrl(CheckUI.textArea_2, KeyEvent.VK_Z);
		// One undo returns to the parsed text rather than to empty, so filling the fields on open
		// is not itself undone.
		assertEquals("itsMotor_speed == 0", CheckUI.textArea_2.getText());
	}

	@Test
	public void parsesTheBody() {
		// Other statements before and after the assertion are skipped. Spaces around the arguments
		// and before ";" are allowed.
		open("C++", "int n = 0;\nRTC_ASSERT_NAME( \"a, \\\"b\\\", c\" , f(x, y) == 1 ) ;\nreturn;");
		// Escaped quotes stay as written, with their backslashes, and the commas inside the name
		// do not end it.
		assertEquals("a, \\\"b\\\", c", CheckUI.textArea_1.getText());
		// The comma inside f(x, y) belongs to the expression and does not split the arguments.
		assertEquals("f(x, y) == 1", CheckUI.textArea_2.getText());

		// A body without an assertion still opens the dialog, with both fields empty.
		open("C", "return;");
		assertTrue(CheckUI.textArea_1.isShowing());
		assertEquals("", CheckUI.textArea_1.getText());
		assertEquals("", CheckUI.textArea_2.getText());
	}

	@Test
	public void refusesASelectionThatIsNoOperation() {
		InvariantCheckExample model = open("C++", BODY);
		// The dialog opened above is hidden first, so the isShowing check below reflects only the
		// refused call.
		hideDialog();
		model.app.setSelectedElement(model.idle);
		String refused = "\nInvariant Check Plugin: 'Invariant Check UI' is only supported for operations.\n";
		// getInstance returns null and prints the refusal when the selection is a state.
		assertEquals(refused, output(() -> assertNull(CheckUI.getInstance(model.app))));
		assertFalse(CheckUI.textArea_1.isShowing());
		// The operation and body kept from the earlier open are cleared, so the null-selection
		// case starts without them.
		CheckUI.checkInvOp = null;
		CheckUI.checkInvOpBody = null;
		model.app.setSelectedElement(null);
		assertEquals(refused, output(() -> assertNull(CheckUI.getInstance(model.app))));
	}

	@Test
	public void refusesBodiesItCannotShow() {
		hideDialog();
		InvariantCheckExample model = new InvariantCheckExample("C++");
		// Two assertions in one body are refused, and the dialog does not open.
		model.check.setBody(BODY + "\n" + BODY);
		assertEquals("\nInvariant Check Plugin: UI does only support one assertion in an InvariantCheckFunction\n", run(model, model.check, ITEM));
		// An assertion with only one argument has no expression to split off, so it is refused as
		// unparsable.
		model.check.setBody("RTC_ASSERT_NAME(\"a\");");
		assertEquals("\nInvariant Check Plugin: Check expression could not be parsed correctly.\n", run(model, model.check, ITEM));
		assertFalse(CheckUI.textArea_1.isShowing());
	}

	@Test
	public void anEmptyCheckIsRefused() throws Exception {
		InvariantCheckExample model = open("C++", BODY);
		// A check made only of spaces and line breaks counts as empty.
		CheckUI.textArea_2.setText(" \n ");
		assertEquals("Check can not be empty.", closeDialog(() -> click("Preview Body")));
		// The refused preview leaves the earlier body text in place.
		assertEquals(BODY, CheckUI.textArea_3.getText());
		assertEquals("Check can not be empty.", closeDialog(() -> click("OK")));
		assertEquals(BODY, model.check.getBody());
		// The refused OK writes nothing and keeps the dialog open for correction.
		assertTrue(CheckUI.textArea_1.isShowing());
	}

	@Test
	public void getStateOrAttributeRefusals() throws Exception {
		InvariantCheckExample model = open("C++", BODY);
		model.app.setSelectedElement(null);
		// With nothing selected, the button shows a message dialog instead of a console line.
		assertEquals("Please select an attribute or a state.", closeDialog(() -> click("Get State/Attribute")));

		Model.Flowchart flowChart = new Model.Flowchart(model.motor, "activity_0");
		// A chart counts as a flow chart through its stereotype.
		flowChart.addStereotype("FlowChart");
		model.app.setSelectedElement(new Model.State(flowChart, "Run"));
		assertEquals("Not supported for FlowCharts.", closeDialog(() -> click("Get State/Attribute")));
		Model.Flowchart activity = new Model.Flowchart(model.motor, "activity_1");
		// An activity is refused when its simulation mode property is TokenOriented.
		activity.setPropertyValue("Activity.General.SimulationMode", "TokenOriented");
		model.app.setSelectedElement(new Model.State(activity, "Run"));
		assertEquals("Not supported for TokenOriented Activities.", closeDialog(() -> click("Get State/Attribute")));

		model.app.setSelectedElement(model.idle);
		// For C++ the isIn property is read under CPP_CG.
		model.motor.setPropertyValue("CPP_CG.Class.IsInOperation", "Never");
		assertEquals("No isIn operation as property 'CPP_CG.Class.IsInOperation' is set to Never.", closeDialog(() -> click("Get State/Attribute")));
		// Clearing the property allows the check again, so the next refusal comes from navigation.
		model.motor.setPropertyValue("CPP_CG.Class.IsInOperation", "");
		// The new test package's component becomes active, and its TestContext has no part that
		// leads to Motor.
		model.addTestPackage("EmptyPkg", "Ctx");
		assertEquals("Navigation expression from TestContext to statechart class could not be generated.", closeDialog(() -> click("Get State/Attribute")));

		model.app.setSelectedElement(model.speed);
		// The attribute case reports the same missing path, this time to the attribute's owner.
		assertEquals("Navigation expression from TestContext to attribute owner could not be generated.", closeDialog(() -> click("Get State/Attribute")));
		model.speed.setPropertyValue("CG.Attribute.Generate", "False");
		// Unlike the copy item, which copies with a note, the dialog refuses an attribute that is
		// not generated.
		assertEquals("No code generation for this attribute as property 'CG.Attribute.Generate' is set to false.", closeDialog(() -> click("Get State/Attribute")));
		// No refusal changes the expression field.
		assertEquals("itsMotor_speed == 0", CheckUI.textArea_2.getText());
	}
}
