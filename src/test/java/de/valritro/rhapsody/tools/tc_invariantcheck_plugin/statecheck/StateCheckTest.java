/*
 * Tests "Copy In-State Check". For a selected state, the plug-in builds an assertion that calls
 * the statechart class's in-state test, reached from the active component's TestContext instance.
 * It then copies the assertion and prints a "copied" line. The call depends on the generator: C++
 * calls Idle_IN() through a pointer, C passes the object's address to Motor_Idle_IN, and Java
 * calls isIn with the state's full name. The cases cover sub-parts with getters and multiplicity,
 * association ends, variants, modules, unreachable classes, and statechart kinds that are refused.
 */
package de.valritro.rhapsody.tools.tc_invariantcheck_plugin.statecheck;

import static de.valritro.rhapsody.tools.tc_invariantcheck_plugin.PluginHarness.clipboard;
import static de.valritro.rhapsody.tools.tc_invariantcheck_plugin.PluginHarness.run;
import static de.valritro.rhapsody.tools.tc_invariantcheck_plugin.PluginHarness.subPart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telelogic.rhapsody.core.Model;

import de.valritro.rhapsody.tools.tc_invariantcheck_plugin.example.InvariantCheckExample;

import org.junit.Test;

public class StateCheckTest {

	private static final String ITEM = "Copy In-State Check";

	/** Copy the state check and return the clipboard, checking the "copied" line. */
	private static String copy(InvariantCheckExample model, Model.State state) throws Exception {
		String out = run(model, state, ITEM);
		// Any note or refusal in the output makes this comparison fail, so those cases call run
		// directly.
		assertEquals("\nInvariant Check Plugin: '" + clipboard() + "' copied.\n", out);
		return clipboard();
	}

	@Test
	public void copiesTheCheckForEachGenerator() throws Exception {
		InvariantCheckExample model = new InvariantCheckExample("C++");
		// The name text changes with the generator, along with the call.
		assertEquals("RTC_ASSERT_NAME(\"Check Motor::Idle_IN()\", itsMotorTestCtx.itsMotor->Idle_IN());", copy(model, model.idle));
		model = new InvariantCheckExample("C");
		// C takes the address of the embedded part itsMotor with "&".
		assertEquals("RTC_ASSERT_NAME(\"Check Motor_Idle_IN\", Motor_Idle_IN(&itsMotorTestCtx.itsMotor));", copy(model, model.idle));
		model = new InvariantCheckExample("Java");
		// The Java state name is qualified with the class's package, Design.Motor.Idle.
		assertEquals("TestConductor.ASSERT_NAME(\"Check isIn(Motor.Idle)\", "
				+ "TestPkg.TestPkg.itsMotorTestCtx.itsMotor.isIn(Design.Motor.Idle));", copy(model, model.idle));
	}

	@Test
	public void subPartsWithGettersAndMultiplicity() throws Exception {
		InvariantCheckExample model = new InvariantCheckExample("C++");
		Model.Instance itsMotor = subPart(model);
		itsMotor.setMultiplicity("*");
		// Multiplicity "*" with the GetAt pattern "get$cname:cAt" gives the getter getItsMotorAt,
		// called with index 0.
		itsMotor.setPropertyValue("CPP_CG.Relation.GetAtGenerate", "True");
		itsMotor.setPropertyValue("CPP_CG.Relation.GetAt", "get$cname:cAt");
		((Model.Element) itsMotor.getOwner()).setPropertyValue("CPP_CG.Class.Embeddable", "True");
		// System is embeddable, so itsSystem is joined with ".". The getter returns a pointer, so
		// Idle_IN is called with "->".
		assertEquals("RTC_ASSERT_NAME(\"Check Motor::Idle_IN()\", itsCtx.itsSystem.getItsMotorAt(0)->Idle_IN());", copy(model, model.idle));

		model = new InvariantCheckExample("C");
		subPart(model).setMultiplicity("2");
		// In C, multiplicity 2 is read at index 0 and its address is passed.
		assertEquals("RTC_ASSERT_NAME(\"Check Motor_Idle_IN\", Motor_Idle_IN(&itsCtx.itsSystem.itsMotor[0]));", copy(model, model.idle));

		model = new InvariantCheckExample("Java");
		itsMotor = subPart(model);
		itsMotor.setPropertyValue("CG.Relation.GetGenerate", "True");
		itsMotor.setPropertyValue("CG.Relation.Get", "get$cname:c");
		assertEquals("TestConductor.ASSERT_NAME(\"Check isIn(Motor.Idle)\", "
				+ "SubPkg.SubPkg.itsCtx.itsSystem.getItsMotor().isIn(Design.Motor.Idle));", copy(model, model.idle));
	}

	@Test
	public void aPrivateSubPartCannotBeAccessed() throws Exception {
		InvariantCheckExample model = new InvariantCheckExample("C++");
		// A private sub-part cannot be reached from the TestContext.
		subPart(model).setVisibility("private");
		String out = run(model, model.idle, ITEM);
		// Navigation stops at itsSystem, and the check is still built on it.
		assertEquals("RTC_ASSERT_NAME(\"Check Motor::Idle_IN()\", itsCtx.itsSystem->Idle_IN());", clipboard());
		assertEquals("\nInvariant Check Plugin: Part 'itsMotor' can not be accessed.\nInvariant Check Plugin: '" + clipboard()
				+ "' copied (navigation expression from TestContext to statechart class could not be generated).\n", out);
	}

	@Test
	public void associationEnds() throws Exception {
		InvariantCheckExample model = new InvariantCheckExample("C");
		subPart(model);
		// Adds a direct association itsMotor on Ctx, which is found by its full name. subPart also
		// left a route through itsSystem.
		new Model.Relation(model.project.findElementsByFullName("SubPkg::Ctx", "Class"), "itsMotor", model.motor);
		// The direct association end is used. It holds a pointer, so no "&" is taken.
		assertEquals("RTC_ASSERT_NAME(\"Check Motor_Idle_IN\", Motor_Idle_IN(itsCtx.itsMotor));", copy(model, model.idle));

		model = new InvariantCheckExample("C");
		Model.Classifier ctx = model.addTestPackage("AssocPkg", "Ctx");
		Model.Classifier system = new Model.Classifier(ctx.getOwner(), "System");
		new Model.Relation(ctx, "itsSystem", system);
		new Model.Instance(system, "itsMotor", model.motor);
		// The association itsSystem is dereferenced with "->", and the embedded part itsMotor
		// behind it gets "&".
		assertEquals("RTC_ASSERT_NAME(\"Check Motor_Idle_IN\", Motor_Idle_IN(&itsCtx.itsSystem->itsMotor));", copy(model, model.idle));

		model = new InvariantCheckExample("C++");
		new Model.Relation(model.addTestPackage("AssocPkg", "Ctx"), "itsMotor", model.motor).setMultiplicity("*");
		// In C++ an association with multiplicity "*" is read at index 0 and then dereferenced.
		assertEquals("RTC_ASSERT_NAME(\"Check Motor::Idle_IN()\", itsCtx.itsMotor[0]->Idle_IN());", copy(model, model.idle));
	}

	@Test
	public void variantChosenByTheComponent() throws Exception {
		InvariantCheckExample model = new InvariantCheckExample("Java");
		Model.Classifier ctx = model.addTestPackage("VarPkg", "Ctx");
		((Model.Element) ctx.getOwner()).setPropertyValue("JAVA_CG.Package.PackageClassNamePolicy", "WithSuffix");
		Model.Classifier drive = new Model.Classifier(ctx.getOwner(), "Drive");
		drive.addStereotype("VariationPoint");
		model.motor.addStereotype("Variant");
		new Model.Instance(ctx, "itsDrive", drive);
		((Model.Component) model.project.getActiveComponent()).setVariant(drive, model.motor);
		assertEquals("TestConductor.ASSERT_NAME(\"Check isIn(Motor.Idle)\", "
				+ "VarPkg.VarPkg_pkgClass.itsCtx.itsDrive.isIn(Design.Motor.Idle));", copy(model, model.idle));
	}

	@Test
	public void dependencyOnAModuleInC() throws Exception {
		InvariantCheckExample model = new InvariantCheckExample("C");
		Model.Module engine = new Model.Module(model.motor.getOwner(), "Engine");
		Model.State off = new Model.State(new Model.Statechart(engine, "statechart_1"), "Off");
		new Model.Dependency(model.addTestPackage("FilePkg", "Ctx"), engine);
		// The statechart belongs to the module Engine, and the module itself is passed by address
		// as &Engine. It is reached through the test package's dependency on it.
		assertEquals("RTC_ASSERT_NAME(\"Check Engine_Off_IN\", Engine_Off_IN(&Engine));", copy(model, off));
	}

	@Test
	public void navigationNotFoundStillCopiesWithANote() throws Exception {
		InvariantCheckExample model = new InvariantCheckExample("C++");
		Model.Classifier ctx = model.addTestPackage("LoopPkg", "Ctx");
		Model.Classifier loop = new Model.Classifier(ctx.getOwner(), "Loop");
		new Model.Instance(ctx, "itsLoop", loop);
		// A class containing a part of its own type makes the search fail to reach Motor.
		new Model.Instance(loop, "itsLoop", loop);
		String out = run(model, model.idle, ITEM);
		// Without a path, the copied check calls Idle_IN() bare.
		assertEquals("RTC_ASSERT_NAME(\"Check Motor::Idle_IN()\", Idle_IN());", clipboard());
		// The cycle warning is printed first, followed by the "copied" line with a navigation
		// note.
		assertEquals("\nInvariant Check Plugin: There  might be cycles in the part hierarchy.\nInvariant Check Plugin: '" + clipboard()
				+ "' copied (navigation expression from TestContext to statechart class could not be generated).\n", out);
	}

	@Test
	public void flowChartsAndTokenOrientedActivitiesAreRefused() throws Exception {
		InvariantCheckExample model = new InvariantCheckExample("C++");
		Model.Flowchart flowChart = new Model.Flowchart(model.motor, "activity_0");
		flowChart.addStereotype("FlowChart");
		// The FlowChart stereotype makes the item refuse before anything is copied.
		assertEquals("\nInvariant Check Plugin: 'Copy In-State Check' is not supported for FlowCharts.\n",
				run(model, new Model.State(flowChart, "Run"), ITEM));
		Model.Flowchart activity = new Model.Flowchart(model.motor, "activity_1");
		activity.setPropertyValue("Activity.General.SimulationMode", "TokenOriented");
		// A TokenOriented activity is refused the same way.
		assertEquals("\nInvariant Check Plugin: 'Copy In-State Check' is not supported for TokenOriented Activities.\n",
				run(model, new Model.State(activity, "Run"), ITEM));
		// Neither refusal put anything on the clipboard.
		assertEquals("", clipboard());
		// A flow chart with neither the stereotype nor the TokenOriented mode is accepted, and the
		// check for its state Run calls Run_IN().
		assertEquals("RTC_ASSERT_NAME(\"Check Motor::Run_IN()\", itsMotorTestCtx.itsMotor->Run_IN());",
				copy(model, new Model.State(new Model.Flowchart(model.motor, "activity_2"), "Run")));
	}

	@Test
	public void isInOperationSetToNeverIsReported() throws Exception {
		InvariantCheckExample model = new InvariantCheckExample("C++");
		model.motor.setPropertyValue("CPP_CG.Class.IsInOperation", "Never");
		// With the isIn operation set to Never, the check is still copied, and the note follows
		// the "copied" line.
		assertTrue(run(model, model.idle, ITEM).endsWith("' copied.\n"
				+ "Invariant Check Plugin: No isIn operation as property 'CPP_CG.Class.IsInOperation' is set to Never.\n"));
		model = new InvariantCheckExample("C");
		// For C the property is read under C_CG, not CPP_CG.
		model.motor.setPropertyValue("C_CG.Class.IsInOperation", "Never");
		assertTrue(run(model, model.idle, ITEM).endsWith("' copied.\n"
				+ "Invariant Check Plugin: No isIn operation as property 'C_CG.Class.IsInOperation' is set to Never.\n"));
	}
}
