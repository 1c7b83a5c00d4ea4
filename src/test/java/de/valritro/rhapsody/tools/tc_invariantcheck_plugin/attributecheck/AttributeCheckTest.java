/*
 * Tests the "Copy Attribute Check" item. For a selected attribute, the plug-in builds an assertion
 * that compares the attribute, reached from a TestContext instance, with a placeholder value of
 * its type. It then copies the assertion to the clipboard and prints a "copied" line. The cases
 * cover the three generators, getter versus field access, multiplicity, placeholder values per
 * type, and navigation through parts, associations and modules in C. They also cover variants
 * chosen by the active component, and unreachable or ungenerated attributes that are still copied
 * with a note.
 */
package de.valritro.rhapsody.tools.tc_invariantcheck_plugin.attributecheck;

import static de.valritro.rhapsody.tools.tc_invariantcheck_plugin.PluginHarness.clipboard;
import static de.valritro.rhapsody.tools.tc_invariantcheck_plugin.PluginHarness.run;
import static de.valritro.rhapsody.tools.tc_invariantcheck_plugin.PluginHarness.subPart;
import static org.junit.Assert.assertEquals;

import com.telelogic.rhapsody.core.Model;

import de.valritro.rhapsody.tools.tc_invariantcheck_plugin.example.InvariantCheckExample;

import org.junit.Test;

public class AttributeCheckTest {

	private static final String ITEM = "Copy Attribute Check";

	/** Copy the attribute check and return its expression, checking the "copied" line. */
	private static String check(InvariantCheckExample model, Model.Attribute att) throws Exception {
		// Any output other than the single "copied" line makes the test fail here, so notes and
		// refusals must be tested with run directly.
		String out = run(model, att, ITEM);
		assertEquals("\nInvariant Check Plugin: '" + clipboard() + "' copied.\n", out);
		String assertion = clipboard();
		// Cuts after the first quote-comma-space and before the final ");". For example,
		// RTC_ASSERT_NAME("Check 'speed' in 'Motor'", itsMotorTestCtx.itsMotor->getSpeed() == 0);
		// gives itsMotorTestCtx.itsMotor->getSpeed() == 0.
		return assertion.substring(assertion.indexOf("\", ") + 3, assertion.length() - 2);
	}

	@Test
	public void copiesTheCheckForEachGenerator() throws Exception {
		InvariantCheckExample model = new InvariantCheckExample("C++");
		// In C++ the public getter set up by the example's constructor is used, and itsMotor is
		// reached with "->".
		check(model, model.speed);
		assertEquals("RTC_ASSERT_NAME(\"Check 'speed' in 'Motor'\", itsMotorTestCtx.itsMotor->getSpeed() == 0);", clipboard());
		model = new InvariantCheckExample("C");
		check(model, model.speed);
		// In C there is no getter and the part is joined with ".", so the field speed is read
		// directly.
		assertEquals("RTC_ASSERT_NAME(\"Check 'speed' in 'Motor'\", itsMotorTestCtx.itsMotor.speed == 0);", clipboard());
		model = new InvariantCheckExample("Java");
		check(model, model.speed);
		// Java paths start at the package and the package class that holds the global instance,
		// here TestPkg.TestPkg.
		assertEquals("TestConductor.ASSERT_NAME(\"Check 'speed' in 'Motor'\", "
				+ "TestPkg.TestPkg.itsMotorTestCtx.itsMotor.getSpeed() == 0);", clipboard());
	}

	@Test
	public void accessorsAndFields() throws Exception {
		InvariantCheckExample model = new InvariantCheckExample("C++");
		// For multiplicity 3, the check reads element 0.
		model.speed.setMultiplicity("3");
		model.speed.setPropertyValue("CPP_CG.Attribute.AccessorVisibility", "fromAttribute");
		// With accessor visibility taken from the attribute, the getter is still used here, and it
		// receives index 0.
		assertEquals("itsMotorTestCtx.itsMotor->getSpeed(0) == 0", check(model, model.speed));
		model.speed.setPropertyValue("CPP_CG.Attribute.AccessorGenerate", "False");
		model.speed.setPropertyValue("CPP_CG.Attribute.Visibility", "Public");
		// Without a getter but with a public field, the element is read by subscript as speed[0].
		assertEquals("itsMotorTestCtx.itsMotor->speed[0] == 0", check(model, model.speed));
		model.speed.setPropertyValue("CPP_CG.Attribute.Visibility", "fromAttribute");
		// With the field's visibility taken from the now private attribute, neither a getter nor
		// the field is reachable.
		model.speed.setVisibility("private");
		// The access failure is printed first. The assertion is still copied, with an empty member
		// after "->", and the "copied" line carries a navigation note.
		assertEquals("\nInvariant Check Plugin: Attribute 'speed' can not be accessed.\nInvariant Check Plugin: '" 
				+ "RTC_ASSERT_NAME(\"Check 'speed' in 'Motor'\", itsMotorTestCtx.itsMotor-> == 0);"
				+ "' copied (navigation expression from TestContext to attribute owner could not be generated).\n", run(model, model.speed, ITEM));

		model = new InvariantCheckExample("Java");
		model.speed.setPropertyValue("JAVA_CG.Attribute.AccessorGenerate", "False");
		model.speed.setPropertyValue("JAVA_CG.Attribute.Visibility", "fromAttribute");
		// In Java, with the getter off and the field's visibility taken from the attribute, the
		// field is read directly.
		assertEquals("TestPkg.TestPkg.itsMotorTestCtx.itsMotor.speed == 0", check(model, model.speed));
	}

	@Test
	public void placeholderValueFollowsTheType() throws Exception {
		// Each row gives the language, the attribute type and the expected check, with N standing
		// for the navigation. For example, C++ char* gives strcmp(itsMotorTestCtx.itsMotor->value,
		// "XXX") == 0. Strings are compared through a function or method, and other types through
		// == with a typed placeholder.
		String[][] rows = {
				{ "C++", "char*", "strcmp(N, \"XXX\") == 0" }, { "C++", "bool", "N == false" }, { "C++", "char", "N == 'c'" },
				{ "C++", "double", "N == 0.0" }, { "C++", "OMString", "N == \"XXX\"" },
				{ "C", "RhpString", "strcmp(N, \"XXX\") == 0" }, { "C", "unsigned char", "N == 'c'" }, { "C", "float", "N == 0.0" },
				{ "C", "RiCString", "RiCString_compare(&N, \"XXX\") == 0" },
				{ "Java", "boolean", "N == false" }, { "Java", "char", "N == 'c'" }, { "Java", "double", "N == 0.0" },
				{ "Java", "float", "N == 0.0f" }, { "Java", "String", "N.contentEquals(\"XXX\")" }, { "Java", "Object", "N.equals(null)" },
				{ "Java", "long", "N == 0" } };
		for (String[] row : rows) {
			InvariantCheckExample model = new InvariantCheckExample(row[0]);
			Model.Attribute value = new Model.Attribute(model.motor, "value", row[1]);
			value.setPropertyValue("CPP_CG.Attribute.Visibility", "Public");
			// The new attribute has no accessor properties, and its field is made public for C++
			// and Java, so every expected check reads the field.
			value.setPropertyValue("JAVA_CG.Attribute.Visibility", "public");
			String nav = row[0].equals("C++") ? "itsMotorTestCtx.itsMotor->value"
					: row[0].equals("C") ? "itsMotorTestCtx.itsMotor.value" : "TestPkg.TestPkg.itsMotorTestCtx.itsMotor.value";
			// replace changes every capital N, so N must appear in an expected string only as the
			// placeholder.
			assertEquals(row[2].replace("N", nav), check(model, value));
		}
	}

	@Test
	public void navigationInC() throws Exception {
		InvariantCheckExample model = new InvariantCheckExample("C");
		// subPart adds a newer test package whose component becomes active, so navigation now
		// starts at itsCtx. In C it reaches the motor through embedded parts joined with ".".
		subPart(model);
		assertEquals("itsCtx.itsSystem.itsMotor.speed == 0", check(model, model.speed));

		model = new InvariantCheckExample("C");
		// An association with multiplicity "*" is read at index 0 and dereferenced with "->".
		new Model.Relation(model.addTestPackage("AssocPkg", "Ctx"), "itsMotor", model.motor).setMultiplicity("*");
		assertEquals("itsCtx.itsMotor[0]->speed == 0", check(model, model.speed));

		model = new InvariantCheckExample("C");
		Model.Module engine = new Model.Module(model.motor.getOwner(), "Engine");
		Model.Attribute rpm = new Model.Attribute(engine, "rpm", "int");
		// The module Engine holds the attribute rpm and an instance of Motor. The test package
		// depends on the module.
		new Model.Instance(engine, "itsMotor", model.motor);
		new Model.Dependency(model.addTestPackage("FilePkg", "Ctx"), engine);
		// An attribute of a module is written as a bare name without any path.
		assertEquals("rpm == 0", check(model, rpm));
		// The motor is reached through the module's instance itsMotor, which also has no prefix.
		assertEquals("itsMotor.speed == 0", check(model, model.speed));
	}

	@Test
	public void variantChosenByTheComponent() throws Exception {
		InvariantCheckExample model = new InvariantCheckExample("C++");
		Model.Classifier ctx = model.addTestPackage("VarPkg", "Ctx");
		Model.Classifier drive = new Model.Classifier(ctx.getOwner(), "Drive");
		drive.addStereotype("VariationPoint");
		model.motor.addStereotype("Variant");
		new Model.Instance(ctx, "itsDrive", drive);
		((Model.Component) model.project.getActiveComponent()).setVariant(drive, model.motor);
		// The C++ getter is then called on itsDrive.
		assertEquals("itsCtx.itsDrive->getSpeed() == 0", check(model, model.speed));
	}

	@Test
	public void refusedAndUnreachableAttributesAreStillCopiedWithANote() throws Exception {
		InvariantCheckExample model = new InvariantCheckExample("Java");
		// The sub-part is private, so Java navigation cannot reach it.
		subPart(model).setVisibility("private");
		String out = run(model, model.speed, ITEM);
		// The access failure comes first, then the "copied" line with the navigation note. The
		// copied text is compared with whatever the clipboard holds.
		assertEquals("\nInvariant Check Plugin: Part 'itsMotor' can not be accessed.\nInvariant Check Plugin: '" + clipboard()
				+ "' copied (navigation expression from TestContext to attribute owner could not be generated).\n", out);

		model = new InvariantCheckExample("C");
		// Turning off generation for the attribute does not stop the copy.
		model.speed.setPropertyValue("CG.Attribute.Generate", "False");
		// The check is copied normally, and a note about the property follows the "copied" line.
		assertEquals("\nInvariant Check Plugin: '" + "RTC_ASSERT_NAME(\"Check 'speed' in 'Motor'\", itsMotorTestCtx.itsMotor.speed == 0);"
				+ "' copied.\nInvariant Check Plugin: No code generation for this attribute as property 'CG.Attribute.Generate' is set to false.\n",
				run(model, model.speed, ITEM));
	}
}
