/*
 * Stand-in for the Rhapsody host's Java API (not the host's code): an in-memory model that
 * implements the API's interfaces, with the members the plug-in calls and the few a model needs to
 * be built (constructors and setters).
 */
package com.telelogic.rhapsody.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory model: each element is created with its owner and nests itself in it.
 */
public final class Model {

	private Model() {
	}

	/**
	 * Model element with a metaclass, properties, stereotypes and nested elements.
	 */
	public static class Element implements IRPModelElement {

		/** Metaclass, e.g. "Instance" or "AssociationEnd". */
		private final String metaClass;

		/** Owner, or null for the root. */
		private final Element owner;

		/** Name. */
		private final String name;

		/** Directly nested elements. */
		private final List<Element> nested = new ArrayList<Element>();

		/** Properties set on this element. */
		private final Map<String, String> properties = new HashMap<String, String>();

		/** Applied stereotypes. */
		private final List<Object> stereotypes = new ArrayList<Object>();

		/**
		 * Create the element and nest it in its owner.
		 * 
		 * @param metaClass The metaclass.
		 * @param owner The owner, or null.
		 * @param name The name.
		 */
		protected Element(String metaClass, IRPModelElement owner, String name) {
			this.metaClass = metaClass;
			this.owner = (Element) owner;
			this.name = name;
			if (owner != null) {
				this.owner.nested.add(this);
			}
		}

		public String getName() {
			return name;
		}

		public IRPModelElement getOwner() {
			return owner;
		}

		public String getPropertyValue(String key) {
			String value = properties.get(key);
			// An unset key gives "" here, with no inherited default values as the host's property
			// scheme provides.
			return value == null ? "" : value;
		}

		public void setPropertyValue(String key, String value) {
			properties.put(key, value);
		}

		public IRPCollection getStereotypes() {
			return new Collection(stereotypes);
		}

		/**
		 * Apply a stereotype.
		 * 
		 * @param stereotypeName The stereotype's name.
		 */
		public void addStereotype(String stereotypeName) {
			stereotypes.add(new Stereotype(stereotypeName));
		}

		public IRPCollection getNestedElementsByMetaClass(String metaClass, int recursive) {
			List<Object> found = new ArrayList<Object>();
			for (Element element : nested) {
				if (element.metaClass.equals(metaClass)) {
					found.add(element);
				}
				if (recursive != 0) {
					found.addAll(element.getNestedElementsByMetaClass(metaClass, recursive).toList());
				}
			}
			return new Collection(found);
		}

		public IRPCollection getDependencies() {
			return getNestedElementsByMetaClass("Dependency", 0);
		}

		/**
		 * @return The nearest unit among this element and its owners.
		 */
		public IRPUnit getSaveUnit() {
			Element element = this;
			while (element != null && !(element instanceof IRPUnit)) {
				element = element.owner;
			}
			return (IRPUnit) element;
		}

		/**
		 * @return The path from below the project down to this element, e.g. "Design::Motor".
		 */
		public String getFullPathName() {
			if (owner == null || owner instanceof IRPProject) {
				return name;
			}
			return owner.getFullPathName() + "::" + name;
		}

		/**
		 * @return The name and where it stands, e.g. "check in TestPkg::Ctx".
		 */
		public String getFullPathNameIn() {
			if (owner == null || owner instanceof IRPProject) {
				return name;
			}
			return name + " in " + owner.getFullPathName();
		}
	}

	/**
	 * Unit: its language is set on it or passed down from the unit holding its owner.
	 */
	public static class Unit extends Element implements IRPUnit {

		/** Language set on this unit, or null to take the owner's. */
		private String language = null;

		protected Unit(String metaClass, IRPModelElement owner, String name) {
			super(metaClass, owner, name);
		}

		public String getLanguage() {
			if (language != null) {
				return language;
			}
			return getOwner() == null ? "" : getOwner().getSaveUnit().getLanguage();
		}

		public void setLanguage(String language) {
			this.language = language;
		}
	}

	/**
	 * Class, or a type when it has no owner.
	 */
	public static class Classifier extends Unit implements IRPClassifier {

		public Classifier(IRPModelElement owner, String name) {
			this("Class", owner, name);
		}

		protected Classifier(String metaClass, IRPModelElement owner, String name) {
			super(metaClass, owner, name);
		}
	}

	/**
	 * Module (file).
	 */
	public static class Module extends Classifier implements IRPModule {

		public Module(IRPModelElement owner, String name) {
			super("Module", owner, name);
		}
	}

	/**
	 * Statechart, nested in its class.
	 */
	public static class Statechart extends Classifier implements IRPStatechart {

		public Statechart(IRPClassifier itsClass, String name) {
			this("Statechart", itsClass, name);
		}

		protected Statechart(String metaClass, IRPClassifier itsClass, String name) {
			super(metaClass, itsClass, name);
		}

		public IRPClassifier getItsClass() {
			return (IRPClassifier) getOwner();
		}
	}

	/**
	 * Activity, nested in its class.
	 */
	public static class Flowchart extends Statechart implements IRPFlowchart {

		public Flowchart(IRPClassifier itsClass, String name) {
			super("Activity", itsClass, name);
		}
	}

	/**
	 * Package.
	 */
	public static class Package extends Unit implements IRPPackage {

		public Package(IRPModelElement owner, String name) {
			this("Package", owner, name);
		}

		protected Package(String metaClass, IRPModelElement owner, String name) {
			super(metaClass, owner, name);
		}

		public IRPCollection getGlobalObjects() {
			return getNestedElementsByMetaClass("Instance", 0);
		}
	}

	/**
	 * Project, the root of the model.
	 */
	public static class Project extends Package implements IRPProject {

		/** Active component. */
		private IRPComponent activeComponent = null;

		public Project(String name) {
			super("Project", null, name);
		}

		public IRPComponent getActiveComponent() {
			return activeComponent;
		}

		public void setActiveComponent(IRPComponent activeComponent) {
			this.activeComponent = activeComponent;
		}

		public IRPModelElement findElementsByFullName(String fullName, String metaClass) {
			for (Object element : getNestedElementsByMetaClass(metaClass, 1).toList()) {
				if (((IRPModelElement) element).getFullPathName().equals(fullName)) {
					return (IRPModelElement) element;
				}
			}
			return null;
		}
	}

	/**
	 * Component: selects one variant per variation point.
	 */
	public static class Component extends Unit implements IRPComponent {

		/** Selected variant per variation point. */
		private final Map<IRPModelElement, IRPModelElement> variants = new HashMap<IRPModelElement, IRPModelElement>();

		public Component(IRPModelElement owner, String name) {
			super("Component", owner, name);
		}

		public IRPModelElement getVariant(IRPModelElement variationPoint) {
			return variants.get(variationPoint);
		}

		public void setVariant(IRPModelElement variationPoint, IRPModelElement variant) {
			variants.put(variationPoint, variant);
		}
	}

	/**
	 * Relation or attribute; multiplicity "1" and visibility "public" unless set.
	 */
	public abstract static class Feature extends Element {

		/** Multiplicity. */
		private String multiplicity = "1";

		/** Visibility. */
		private String visibility = "public";

		protected Feature(String metaClass, IRPModelElement owner, String name) {
			super(metaClass, owner, name);
		}

		public String getMultiplicity() {
			return multiplicity;
		}

		public void setMultiplicity(String multiplicity) {
			this.multiplicity = multiplicity;
		}

		public String getVisibility() {
			return visibility;
		}

		public void setVisibility(String visibility) {
			this.visibility = visibility;
		}
	}

	/**
	 * Association end.
	 */
	public static class Relation extends Feature implements IRPRelation {

		/** The class at the other end. */
		private final IRPClassifier otherClass;

		public Relation(IRPModelElement owner, String name, IRPClassifier otherClass) {
			this("AssociationEnd", owner, name, otherClass);
		}

		protected Relation(String metaClass, IRPModelElement owner, String name, IRPClassifier otherClass) {
			super(metaClass, owner, name);
			this.otherClass = otherClass;
		}

		public IRPClassifier getOtherClass() {
			return otherClass;
		}
	}

	/**
	 * Instance: a part of a class or a global object of a package.
	 */
	public static class Instance extends Relation implements IRPInstance {

		public Instance(IRPModelElement owner, String name, IRPClassifier otherClass) {
			super("Instance", owner, name, otherClass);
		}
	}

	/**
	 * Attribute.
	 */
	public static class Attribute extends Feature implements IRPAttribute {

		/** The type. */
		private final IRPClassifier type;

		/**
		 * @param owner The owning class.
		 * @param name The name.
		 * @param typeName The type's name, e.g. "int".
		 */
		public Attribute(IRPModelElement owner, String name, String typeName) {
			super("Attribute", owner, name);
			this.type = new Classifier("Type", null, typeName);
		}

		public IRPClassifier getType() {
			return type;
		}
	}

	/**
	 * Operation whose body is plain text.
	 */
	public static class Operation extends Element implements IRPOperation {

		/** Body. */
		private String body = "";

		public Operation(IRPModelElement owner, String name) {
			super("Operation", owner, name);
		}

		public String getBody() {
			return body;
		}

		public void setBody(String body) {
			this.body = body;
		}
	}

	/**
	 * State, nested in its statechart or in another state.
	 */
	public static class State extends Element implements IRPState {

		public State(IRPModelElement owner, String name) {
			super("State", owner, name);
		}

		public IRPStatechart getItsStatechart() {
			IRPModelElement element = getOwner();
			while (!(element instanceof IRPStatechart)) {
				element = element.getOwner();
			}
			return (IRPStatechart) element;
		}
	}

	/**
	 * Dependency, nested in the dependent element and named after its target.
	 */
	public static class Dependency extends Element implements IRPDependency {

		/** The element depended on. */
		private final IRPModelElement dependsOn;

		public Dependency(IRPModelElement owner, IRPModelElement dependsOn) {
			super("Dependency", owner, dependsOn.getName());
			this.dependsOn = dependsOn;
		}

		public IRPModelElement getDependsOn() {
			return dependsOn;
		}
	}

	/**
	 * Stereotype, applied by name with {@link Element#addStereotype(String)}.
	 */
	public static class Stereotype extends Element implements IRPStereotype {

		public Stereotype(String name) {
			super("Stereotype", null, name);
		}
	}

	/**
	 * Read-only collection, indexed from 1.
	 */
	public static class Collection implements IRPCollection {

		/** The items. */
		private final List<Object> items;

		public Collection(List<Object> items) {
			this.items = new ArrayList<Object>(items);
		}

		public int getCount() {
			return items.size();
		}

		public Object get(int index) {
			return items.get(index - 1);
		}

		public List<Object> toList() {
			return new ArrayList<Object>(items);
		}
	}

	/**
	 * Application with one project; registers itself with {@link RhapsodyAppServer}.
	 */
	public static class Application implements IRPApplication {

		/** Active project. */
		private final IRPProject project;

		/** Connection string, also the ID under which RhapsodyAppServer lists it. */
		private final String connectionString;

		/** Selected element, or null. */
		private IRPModelElement selectedElement = null;

		public Application(IRPProject project) {
			this.project = project;
			this.connectionString = RhapsodyAppServer.register(this);
		}

		public IRPProject activeProject() {
			return project;
		}

		public IRPModelElement getSelectedElement() {
			return selectedElement;
		}

		public void setSelectedElement(IRPModelElement selectedElement) {
			this.selectedElement = selectedElement;
		}

		/**
		 * Print the text to standard output, which stands for every pane of the output window.
		 */
		public void writeToOutputWindow(String pane, String text) {
			// The pane argument is ignored, so every pane prints to standard output, whereas the
			// host writes to the named pane of its output window.
			System.out.print(text);
			System.out.flush();
		}

		/**
		 * @return The working directory.
		 */
		public String getOMROOT() {
			// The host returns its installation folder, but this stub returns the JVM's working
			// directory.
			return System.getProperty("user.dir");
		}

		public String getApplicationConnectionString() {
			return connectionString;
		}
	}
}
