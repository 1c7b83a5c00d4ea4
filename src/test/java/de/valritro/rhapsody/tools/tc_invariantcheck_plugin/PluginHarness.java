package de.valritro.rhapsody.tools.tc_invariantcheck_plugin;

import com.telelogic.rhapsody.core.IRPModelElement;
import com.telelogic.rhapsody.core.Model;

import de.valritro.rhapsody.tools.tc_invariantcheck_plugin.example.InvariantCheckExample;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Runs the plug-in on a model of {@link InvariantCheckExample} as the host does, and reads back
 * the output window, the clipboard and the error dialogs.
 */
public class PluginHarness {

	/**
	 * Select the element and run the menu item through the plug-in.
	 * 
	 * @return What the plug-in wrote to the output window.
	 */
	public static String run(InvariantCheckExample model, IRPModelElement selected, String menuItem) {
		// The selection is set first, because the menu item acts on the selected element.
		model.app.setSelectedElement(selected);
		// A fresh plug-in is initialised with the application on each run, as the host does before
		// any menu item.
		final TC_InvariantCheck_Plugin plugin = new TC_InvariantCheck_Plugin();
		plugin.RhpPluginInit(model.app);
		return output(() -> plugin.OnMenuItemSelect(menuItem));
	}

	/**
	 * Add a TestContext that reaches the motor through the part itsSystem and its sub-part itsMotor.
	 * 
	 * @return The sub-part itsMotor.
	 */
	public static Model.Instance subPart(InvariantCheckExample model) {
		// The new package's component becomes active, so navigation starts at itsCtx instead of
		// itsMotorTestCtx.
		Model.Classifier ctx = model.addTestPackage("SubPkg", "Ctx");
		Model.Classifier system = new Model.Classifier(ctx.getOwner(), "System");
		new Model.Instance(ctx, "itsSystem", system);
		return new Model.Instance(system, "itsMotor", model.motor);
	}

	/**
	 * Clear the clipboard, then run the action.
	 * 
	 * @return What the action wrote to the output window.
	 */
	public static String output(Runnable action) {
		// The clipboard is emptied first, so an empty clipboard afterwards means this action
		// copied nothing, not leftover text from an earlier run.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(""), null);
		PrintStream out = System.out;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		// Autoflush makes every println reach the buffer before toString reads it.
		System.setOut(new PrintStream(text, true));
		try {
			action.run();
		} finally {
			// Restoring in finally keeps System.out from staying redirected when the action
			// throws.
			System.setOut(out);
		}
		return text.toString();
	}

	/**
	 * @return The clipboard's text.
	 */
	public static String clipboard() throws Exception {
		return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	/**
	 * Run the action and close the modal message dialog it shows.
	 * 
	 * @return The dialog's message, or null if none was shown.
	 */
	public static String closeDialog(Runnable action) throws InterruptedException {
		// The message is held in an array because the lambda needs an effectively final holder.
		// The join below makes the closer thread's write visible here.
		final String[] message = { null };
		final AtomicBoolean done = new AtomicBoolean(false);
		// The dialog is modal, so action.run blocks until this thread disposes it. The thread
		// polls every 50 ms until the action returns.
		Thread closer = new Thread(() -> {
			while (!done.get()) {
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing()) {
						// This expects the dialog's first content component to be a JOptionPane;
						// any other JDialog causes a ClassCastException.
						message[0] = String.valueOf(((JOptionPane) ((JDialog) window).getContentPane().getComponent(0)).getMessage());
						window.dispose();
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		closer.start();
		try {
			action.run();
		} finally {
			done.set(true);
			// After the join no dialog can still be closed, and message[0] stays null if none was
			// shown.
			closer.join();
		}
		return message[0];
	}
}
