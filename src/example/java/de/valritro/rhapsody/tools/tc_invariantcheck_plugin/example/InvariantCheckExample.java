package de.valritro.rhapsody.tools.tc_invariantcheck_plugin.example;

import com.telelogic.rhapsody.core.Model;

import de.valritro.rhapsody.tools.tc_invariantcheck_plugin.TC_InvariantCheck_Plugin;

/**
 * Does the host's part on the stand-in API in stubs/: builds a small test model, selects an
 * element and starts the plug-in from the console.
 * <p>
 * Usage: <code>InvariantCheckExample &lt;C++|C|Java&gt; &lt;state|attribute|operation&gt;</code>
 */
public class InvariantCheckExample {

	/** The application holding the model. */
	public final Model.Application app;
	/** The project. */
	public final Model.Project project;
	/** The test package, owner of the active component. */
	public final Model.Package testPkg;
	/** The class under test, with a statechart. */
	public final Model.Classifier motor;
	/** A state of the class under test. */
	public final Model.State idle;
	/** An attribute of the class under test. */
	public final Model.Attribute speed;
	/** The invariant check operation of the TestContext. */
	public final Model.Operation check;

	/**
	 * Build the model.
	 * 
	 * @param lang The language ("C++", "C" or "Java").
	 */
	public InvariantCheckExample(String lang) {
		// The language picks the generator properties, the navigation syntax and the assertion
		// macro that the plug-in uses; the tests pass "C++", "C" or "Java".
		project = new Model.Project("Example");
		project.setLanguage(lang);
		app = new Model.Application(project);

		Model.Package design = new Model.Package(project, "Design");
		motor = new Model.Classifier(design, "Motor");
		idle = new Model.State(new Model.Statechart(motor, "statechart_0"), "Idle");
		speed = new Model.Attribute(motor, "speed", "int");
		// The accessor properties are set for both C++ and Java, so the attribute check reads
		// through a getter in either language.
		speed.setPropertyValue("CPP_CG.Attribute.AccessorGenerate", "True");
		speed.setPropertyValue("CPP_CG.Attribute.AccessorVisibility", "public");
		speed.setPropertyValue("JAVA_CG.Attribute.AccessorGenerate", "True");
		speed.setPropertyValue("JAVA_CG.Attribute.AccessorVisibility", "public");
		// With this pattern, "speed" becomes the getter name "getSpeed".
		speed.setPropertyValue("CG.Attribute.Accessor", "get$attribute:c");

		Model.Classifier ctx = addTestPackage("TestPkg", "MotorTestCtx");
		// The cast holds because addTestPackage creates the TestContext directly inside the new
		// package.
		testPkg = (Model.Package) ctx.getOwner();
		// The part itsMotor is the path from the TestContext to Motor, so the expected navigation
		// is itsMotorTestCtx.itsMotor.
		new Model.Instance(ctx, "itsMotor", motor);
		check = new Model.Operation(ctx, "checkInvariant");
		// Every language other than "Java" gets RTC_ASSERT_NAME, so C and C++ share one macro.
		String macro = lang.equals("Java") ? "TestConductor.ASSERT_NAME" : "RTC_ASSERT_NAME";
		// The body holds exactly one assertion, because the check UI refuses bodies with more than
		// one.
		check.setBody(macro + "(\"Motor at rest\", itsMotor_speed == 0);");
	}

	/**
	 * Add a test package in AssertionBased testing mode, make its component the active one and
	 * give it a TestContext class with a global instance "its" + the class name.
	 * 
	 * @param pkgName The package name.
	 * @param ctxName The TestContext class name.
	 * @return The TestContext class.
	 */
	public Model.Classifier addTestPackage(String pkgName, String ctxName) {
		Model.Package pkg = new Model.Package(project, pkgName);
		pkg.setPropertyValue("TestConductor.Settings.TestingMode", "AssertionBased");
		// Each call replaces the active component, so navigation always starts from the most
		// recently added test package.
		project.setActiveComponent(new Model.Component(pkg, pkgName + "Component"));
		Model.Classifier context = new Model.Classifier(pkg, ctxName);
		context.addStereotype("TestContext");
		// For "MotorTestCtx" this instance is "itsMotorTestCtx", the first step of every generated
		// navigation.
		new Model.Instance(pkg, "its" + ctxName, context);
		return context;
	}

	/**
	 * Build the model, select the element and run the plug-in's console start.
	 * 
	 * @param args Language ("C++", "C" or "Java") and element ("state", "attribute" or "operation").
	 */
	public static void main(String[] args) {
		// Both arguments are required, or the array access throws. Any element word other than
		// "state" or "attribute" selects the operation.
		InvariantCheckExample model = new InvariantCheckExample(args[0]);
		if (args[1].equals("state")) {
			model.app.setSelectedElement(model.idle);
		} else if (args[1].equals("attribute")) {
			model.app.setSelectedElement(model.speed);
		} else {
			model.app.setSelectedElement(model.check);
		}
		// The console start picks the menu item from the type of the selected element.
		TC_InvariantCheck_Plugin.main(new String[0]);
	}
}
