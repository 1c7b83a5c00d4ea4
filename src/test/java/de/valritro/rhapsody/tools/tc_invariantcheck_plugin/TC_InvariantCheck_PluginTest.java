/*
 * Tests the plug-in's top-level dispatch. The console entry main chooses the action from the type
 * of the selected element. Each menu item does nothing when the selection has the wrong type. When
 * the test package is in AnimationBased mode, every item prints a refusal instead of acting.
 * Dialogs are found among the open AWT frames by their title.
 */
package de.valritro.rhapsody.tools.tc_invariantcheck_plugin;

import static de.valritro.rhapsody.tools.tc_invariantcheck_plugin.PluginHarness.clipboard;
import static de.valritro.rhapsody.tools.tc_invariantcheck_plugin.PluginHarness.output;
import static de.valritro.rhapsody.tools.tc_invariantcheck_plugin.PluginHarness.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.valritro.rhapsody.tools.tc_invariantcheck_plugin.example.InvariantCheckExample;

import java.awt.Frame;

import org.junit.After;
import org.junit.Test;

public class TC_InvariantCheck_PluginTest {

	/**
	 * Frames stay registered after a test. Hiding them here stops dialogShown from counting a
	 * dialog that an earlier test left open.
	 */
	@After
	public void hideDialog() {
		for (Frame frame : Frame.getFrames()) {
			frame.setVisible(false);
		}
	}

	/**
	 * Finds the check dialog by its exact title, which combines the operation name with its
	 * owner's full name in the example model. Any other frame that is showing is ignored.
	 */
	private static boolean dialogShown() {
		for (Frame frame : Frame.getFrames()) {
			// isShowing is false for frames that hideDialog has hidden, so only a dialog opened in
			// this test counts.
			if (frame.isShowing() && frame.getTitle().equals("Invariant Check Function: checkInvariant in TestPkg::MotorTestCtx")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void mainRunsTheMenuItemThatFitsTheSelection() throws Exception {
		InvariantCheckExample model = new InvariantCheckExample("C++");
		model.app.setSelectedElement(model.idle);
		// main takes no arguments and reads the selection from the application. output clears the
		// clipboard first, so a copy left by an earlier call cannot satisfy the next assertion.
		output(() -> TC_InvariantCheck_Plugin.main(new String[0]));
		// A selected state gives the C++ in-state check. It calls Idle_IN() through itsMotor of
		// the global TestContext instance itsMotorTestCtx.
		assertEquals("RTC_ASSERT_NAME(\"Check Motor::Idle_IN()\", itsMotorTestCtx.itsMotor->Idle_IN());", clipboard());

		model.app.setSelectedElement(model.speed);
		output(() -> TC_InvariantCheck_Plugin.main(new String[0]));
		// A selected attribute gives a comparison with the int placeholder 0. The getter name
		// getSpeed comes from the accessor pattern "get$attribute:c".
		assertEquals("RTC_ASSERT_NAME(\"Check 'speed' in 'Motor'\", itsMotorTestCtx.itsMotor->getSpeed() == 0);", clipboard());

		model.app.setSelectedElement(model.check);
		output(() -> TC_InvariantCheck_Plugin.main(new String[0]));
		// A selected operation opens the check dialog instead of copying anything.
		assertTrue(dialogShown());
	}

	@Test
	public void menuItemsNeedTheirElementType() throws Exception {
		InvariantCheckExample model = new InvariantCheckExample("C");
		// Each pairing is mismatched: an attribute with the state item, an operation with the
		// attribute item, and a state with the dialog item. An empty output shows the item
		// silently ignored the selection.
		assertEquals("", run(model, model.speed, "Copy In-State Check"));
		assertEquals("", run(model, model.check, "Copy Attribute Check"));
		assertEquals("", run(model, model.idle, "Invariant Check UI"));
		// Each run clears the clipboard, so this checks only the last call. The empty outputs
		// above cover the other two.
		assertEquals("", clipboard());
		assertFalse(dialogShown());
	}

	@Test
	public void animationBasedTestingModeIsRefused() throws Exception {
		InvariantCheckExample model = new InvariantCheckExample("C++");
		// The mode is read from the test package that owns the active component, so changing it
		// after the model is built is enough.
		model.testPkg.setPropertyValue("TestConductor.Settings.TestingMode", "AnimationBased");
		String refusal = "\nInvariant Check Plugin is only supported for AssertionBased TestingMode.\n";
		assertEquals(refusal, run(model, model.idle, "Copy In-State Check"));
		assertEquals(refusal, run(model, model.speed, "Copy Attribute Check"));
		assertEquals("", clipboard());
		// The refusal also keeps the dialog from opening, as the next line checks.
		assertEquals(refusal, run(model, model.check, "Invariant Check UI"));
		assertFalse(dialogShown());
	}
}
