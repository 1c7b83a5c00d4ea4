package de.valritro.rhapsody.tools.tc_invariantcheck_plugin.statecheck;

import com.telelogic.rhapsody.core.IRPApplication;
import com.telelogic.rhapsody.core.IRPClassifier;
import com.telelogic.rhapsody.core.IRPDependency;
import com.telelogic.rhapsody.core.IRPFlowchart;
import com.telelogic.rhapsody.core.IRPInstance;
import com.telelogic.rhapsody.core.IRPModelElement;
import com.telelogic.rhapsody.core.IRPModule;
import com.telelogic.rhapsody.core.IRPPackage;
import com.telelogic.rhapsody.core.IRPRelation;
import com.telelogic.rhapsody.core.IRPState;
import com.telelogic.rhapsody.core.IRPStereotype;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base for the language-specific in-state check generators; one instance holds the state, class,
 * package and navigation string of the last call, so it is not meant for concurrent use.
 */
public abstract class StateCheck {
	
	/**
	 * Current application context.
	 */
	protected static IRPApplication app;
	
	/**
	 * The state.
	 */
	protected IRPState st;

	/**
	 * The Statechart Class.
	 */
	protected IRPClassifier scCl;

	/**
	 * The selected (TestComponent) Package.
	 */
	protected IRPPackage pkg;

	/**
	 * The Context instance name.
	 */
	protected String instName;

	/**
	 * The navigation expression from the TestContext to the Statechart Class.
	 */
	protected String navStr = "";

	/**
	 * This counts how often the sub-part access routine has been called
	 * to prevent endless recursion at cycles.
	 */
	private int ctr = 0;
	
	/**
	 * Constructor.
	 */
	protected StateCheck() {
	}

	/**
	 * Initialization.
	 * 
	 * @param application Current application context.
	 * @param lang The language ("C++", "C", otherwise Java).
	 * @return The <i>StateCheck</i> object.
	 */
	public static StateCheck initialize(IRPApplication application, String lang) {
		// The application is stored statically, so every instance logs to and queries the most
		// recently initialized application.
		app = application;
		// Any language other than exactly "C++" or "C", including a differently cased name, falls
		// through to the Java generator.
		if (lang.equals("C++")) {
			return new StateCheckCpp();
		} else if (lang.equals("C")) {
			return new StateCheckC();
		}
		return new StateCheckJava();
	}

	/**
	 * Generate the check.
	 * 
	 * @param st The state.
	 * @return The check expression, or <i>""</i> if it could not be generated.
	 */
	public String generateCheck(IRPState st) {
		// Any exception from the model API is swallowed and reported as an empty string, the same
		// result as a missing navigation path.
		try {
			// Initialization
			this.st = st;

			// Generate the navigation expression from the context to the specified class
			if (!generateNavigationExpression()) {
				return "";
			}

			// Generate the check expression
			return generateCheckExpression();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Generate the assertion.
	 * 
	 * @param st The state.
	 */
	public void generateAssertion(IRPState st) {
		try {
			// Initialization
			this.st = st;
			// Set here as well so the property checks after the clipboard copy have a class even
			// when navigation fails early.
			this.scCl = st.getItsStatechart().getItsClass();

			// The owner of the active component is read as the test package; only the literal
			// "AnimationBased" mode is rejected, any other value proceeds.
			if( app.activeProject().getActiveComponent().getOwner().
					getPropertyValue("TestConductor.Settings.TestingMode").contentEquals("AnimationBased"))
			{
				log("\nInvariant Check Plugin is only supported for AssertionBased TestingMode.\n");
				return;
			}
			
			// Flowcharts with the "FlowChart" stereotype and token-oriented activities are
			// rejected before anything is copied to the clipboard.
			if(st.getItsStatechart() instanceof IRPFlowchart)
			{
				for(Object stereotype : st.getItsStatechart().getStereotypes().toList())
				{
					if(((IRPStereotype)stereotype).getName().contentEquals("FlowChart"))
						{ log("\nInvariant Check Plugin: 'Copy In-State Check' is not supported for FlowCharts.\n"); return; }
				}
				if( st.getItsStatechart().getPropertyValue("Activity.General.SimulationMode").contentEquals("TokenOriented"))
				{
					log("\nInvariant Check Plugin: 'Copy In-State Check' is not supported for TokenOriented Activities.\n");
					return;
				}
			}
			
			// Generate the navigation expression from the context to the specified class
			boolean navStrFound = generateNavigationExpression();
			
			// Generate the assertion
			String assertStr = generateAssertionString();

			// Copy to clipboard
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(assertStr), null);

			// Log
			if (!navStrFound) {
				// The assertion is still copied when no navigation path was found, so the user
				// gets a partial expression plus this note.
				log("\nInvariant Check Plugin: '" + assertStr + "' copied (navigation expression from TestContext to statechart class could not be generated).\n");
			} else {
				log("\nInvariant Check Plugin: '" + assertStr + "' copied.\n");
			}
			
	        // The IsInOperation warning is informational only; the assertion has already been
	        // copied at this point.
	        if(scCl != null)
	        {
	        	if(this instanceof StateCheckCpp)
	        	{
					if( scCl.getPropertyValue("CPP_CG.Class.IsInOperation").contentEquals("Never"))
					{
						log("Invariant Check Plugin: No isIn operation as property 'CPP_CG.Class.IsInOperation' is set to Never.\n");
					}
	        	}
	        	else
	        	if(this instanceof StateCheckC)
	        	{
					if( scCl.getPropertyValue("C_CG.Class.IsInOperation").contentEquals("Never"))
					{
						log("Invariant Check Plugin: No isIn operation as property 'C_CG.Class.IsInOperation' is set to Never.\n");
					}
	        	}
	        }
			
			
		} catch (Exception e) {
			// Errors are only logged here, never rethrown, so the caller cannot tell success from
			// failure.
			log("\nInvariant Check Plugin: Error generating the assertion.\n");
			return;
		}
	}

	/**
	 * Add the part to the navigation expression.
	 * 
	 * @param part The instance that parts the statechart class.
	 * @return True, if the part could be added.
	 */
	protected abstract boolean accessPart(IRPInstance part);

	/**
	 * Add the association role to the navigation expression.
	 * 
	 * @param rel The association role.
	 * @return True, if the association role could be added.
	 */
	protected abstract boolean accessAssociationEnd(IRPRelation rel);

	/**
	 * Add the file to the navigation expression.
	 * 
	 * @param mod The module.
	 * @return True, if the file could be added.
	 */
	protected abstract boolean accessFile(IRPModule mod);

	/**
	 * Check if the (sub-part) is public and add it to the navigation expression.
	 * 
	 * @param part2 The instance (sub-part).
	 * @return True, if the instance (sub-part) is public.
	 */
	protected abstract boolean accessPart2(IRPInstance part2);

	/**
	 * Generate the check expression.
	 * 
	 * @return The check expression.
	 */
	protected abstract String generateCheckExpression();

	/**
	 * Generate the assertion.
	 * 
	 * @return The assertion.
	 */
	protected abstract String generateAssertionString();

	/**
	 * Generate the navigation expression from the context to the specified class.
	 * 
	 * @return True, if a navigation expression has been generated.
	 */
	private boolean generateNavigationExpression() {
		// Search order is parts, then association ends, then, for C only, file dependencies; a
		// later source can overwrite navStr and navStrFound set by an earlier one.
		boolean navStrFound = false;
		boolean tconRelationFound = false;
		IRPInstance part = null;
		IRPRelation rel;
		IRPModule mod;
		IRPDependency dep;
		IRPClassifier partCl, cf;
		ArrayList<IRPInstance> subParts = new ArrayList<IRPInstance>();

		// Get the Statechart Class and the selected package
		scCl = st.getItsStatechart().getItsClass();
		// Without a statechart class or a package owning the active component, no search is done
		// and false is returned with navStr unchanged.
		if (scCl == null || !(app.activeProject().getActiveComponent().getOwner() instanceof IRPPackage))
		{
			return navStrFound;
		}
		pkg = (IRPPackage) app.activeProject().getActiveComponent().getOwner();

		// Search for test context instance to access the statemachine
		for (Object globalObject : pkg.getGlobalObjects().toList()) {
			// Every global object of the package is assumed to be an instance; instName is
			// overwritten for each, so the name left is that of the last instance inspected.
			IRPInstance inst = (IRPInstance) globalObject;
			cf = inst.getOtherClass();
			instName = inst.getName();

			// Check for test context stereotype
			for (Object stereotypeObject : cf.getStereotypes().toList()) {

				if (((IRPStereotype) stereotypeObject).getName().equals("TestContext")) {					

					partCl = null;
					
					// Navigation via parts
					for (Object nestedPartObject : cf.getNestedElementsByMetaClass("Instance", 0).toList()) {
						part = (IRPInstance) nestedPartObject;
						partCl = part.getOtherClass();
						if (partCl == null) {
							continue;
						}
						if (partCl.getName().equals(scCl.getName())) {
							// Match 
							navStrFound = accessPart(part);
							tconRelationFound = true;
							break;
						}
						subParts.clear();
						// The recursion budget is reset for each top-level part, so every search
						// gets up to 100 nested-instance visits.
						ctr = 0;
						if (accessSubParts(partCl, subParts)) {
							// Match 
							navStrFound = accessPart(part);
							if (this instanceof StateCheckC)
							{
								// For C the part accessor ends without a separator, so a dot is
								// inserted before the sub-part chain and between sub-parts but not
								// after the last.
								navStr += ".";
							}

							// Sub-parts are in order from outermost to the one typed by the
							// statechart class; a single inaccessible sub-part makes the whole
							// result false.
							for(IRPInstance subPart:subParts)
							{
								navStrFound = navStrFound && accessPart2(subPart);
								if (this instanceof StateCheckC && !subPart.equals(subParts.get(subParts.size() - 1)))
								{
									navStr += ".";
								}
							}
						}
						
						// Check for variation point/variant
						if (isVariantOf(scCl, partCl)) {
							navStrFound = accessPart(part);
							tconRelationFound = true;
							break;
						}
					}

					// Navigation via association roles
					for (Object nestedAssocEndObject : cf.getNestedElementsByMetaClass("AssociationEnd", 0).toList()) {
						rel = (IRPRelation) nestedAssocEndObject;
						partCl = rel.getOtherClass();
						if (partCl == null) {
							continue;
						}
						if (partCl.getName().equals(scCl.getName())) {
							// Match 
							navStr = "";
							navStrFound = accessAssociationEnd(rel);
							tconRelationFound = true;
							break;
						}
						// Sub-part search via associations runs only when no direct match was
						// found; navStr is cleared first because accessAssociationEnd in C appends
						// instead of replacing.
						if (tconRelationFound == false) {
							subParts.clear();
							ctr = 0;
							if (accessSubParts(partCl, subParts)) {
								// Match 
								navStr = "";
								if (this instanceof StateCheckC) {
									// For C this yields "&inst.role->sub.sub", taking the address
									// of the last member reached through the role pointer.
									navStr += "&";
								}
								navStrFound = accessAssociationEnd(rel);
								if (this instanceof StateCheckC) {
									navStr += "->";
								}

								for(IRPInstance subPart:subParts)
								{
									navStrFound = navStrFound && accessPart2(subPart);
									if (this instanceof StateCheckC && !subPart.equals(subParts.get(subParts.size() - 1)))
									{
										navStr += ".";
									}
								}
							}							
						}
						
						// Check for variation point/variant
						if (isVariantOf(scCl,partCl)) {
							navStr = "";
							navStrFound = accessAssociationEnd(rel);
							tconRelationFound = true;
							break;
						}
					}
					
					
					if (this instanceof StateCheckC)
					{
							// Navigation via file
						for (Object dependencyObject : cf.getDependencies().toList()) {
							mod = null;
							dep = (IRPDependency) dependencyObject;
							if (dep.getDependsOn() instanceof IRPClassifier) {
								partCl = (IRPClassifier) dep.getDependsOn();
								// A module with the dependency target's full path name stands in
								// for a C file; dependencies to non-classifiers or without such a
								// module are skipped.
								IRPModelElement meMod = app.activeProject().findElementsByFullName(dep.getDependsOn().getFullPathName(), "Module");
								if (meMod instanceof IRPModule) {
									mod = (IRPModule) meMod;
									// Match 
									if (mod != null) {
										if (mod.getName().equals(scCl.getName())) {

											navStrFound = accessFile(mod);
											tconRelationFound = true;

											break;
										}
										if (tconRelationFound == false) {

											subParts.clear();
											ctr = 0;
											if (accessSubParts(partCl, subParts)) {
												navStr = "&";
												navStrFound = true;
												for(IRPInstance subPart:subParts)
												{
													navStrFound = navStrFound && accessPart2(subPart);
													if (!subPart.equals(subParts.get(subParts.size() - 1)))
													{
														navStr += ".";
													}
												}
											}
										}
										
										// Check for variation point/variant
										if (isVariantOf(scCl, mod)) {
											navStrFound = accessFile(mod);
											tconRelationFound = true;
											break;
										}
									}
								}
							}
						}
					}

				}
			}
		}
		return navStrFound;
	}

	/**
	 * Log.
	 * 
	 * @param text Log text.
	 */
	protected void log(String text) {
		// Print in Output window
		app.writeToOutputWindow("Log", text);
	}

	/**
	 * Get the getter name for the given property value.
	 * 
	 * @param propertyValue Property value.
	 * @param element The element.
	 * @return Getter name.
	 */
	protected String getGetterName(String propertyValue, String element) {
		String retval = propertyValue;
		// The capitalised ":c" placeholders must be replaced before the plain ones, or
		// "$attribute" would consume the prefix of "$attribute:c". Example: "get$cname:c" with
		// "motor" gives "getMotor". An empty element name throws.
		retval = retval.replace("$attribute:c", element.substring(0, 1).toUpperCase() + element.substring(1));
		retval = retval.replace("$cname:c", element.substring(0, 1).toUpperCase() + element.substring(1));
		retval = retval.replace("$attribute", element);
		retval = retval.replace("$cname", element);
		return retval;
	}
	
	/**
	 * Iterate through parts, which are nested in partCl, recursively and store all parts which correspond to the statechart class (scCl).
	 * 
	 * @param partCl The class to search sub-parts (of scCl).
	 * @param list Returns the list of sub-parts (of scCl).
	 * @return True, if scCl could be found.
	 */
	private boolean accessSubParts(IRPClassifier partCl, ArrayList<IRPInstance> list) {
		// Depth-first search; on the way back each matched instance is prepended, so the list runs
		// from the outermost part to the match.
		IRPInstance part2;
		IRPClassifier partCl2;
		for (Object nestedObject : partCl.getNestedElementsByMetaClass("Instance", 0).toList()) {
			part2 = (IRPInstance) nestedObject;
			partCl2 = part2.getOtherClass();
			// Prevent endless recursion at cycles
			if (ctr++ >= 100) {
				if (ctr == 101) {
					log("\nInvariant Check Plugin: There  might be cycles in the part hierarchy.");
				}
				return false;
			}
			if (partCl2 != null) {
				// The first matching instance wins; other paths to the same class are not
				// examined.
				if (partCl2.getName().equals(scCl.getName())) {
					// Match 
					list.add(0, part2);
					return true;
				}
				if (accessSubParts(partCl2, list)) {
					// Match 
					list.add(0, part2);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Check if the scCl is variant of partCl.
	 * 
	 * @param scCl Statechart Class.
	 * @param partCl Part Class.
	 * @return True, if classifier is variant of part_cl.
	 */
	private boolean isVariantOf(IRPModelElement scCl, IRPModelElement partCl) {

		// True only if partCl has the "VariationPoint" stereotype, scCl has "Variant", and the
		// variant the active component selects for partCl has scCl's name.
		for (Object stereoVP : partCl.getStereotypes().toList()) {
			if (((IRPStereotype) stereoVP).getName().contentEquals("VariationPoint")) {
				for (Object stereoV : scCl.getStereotypes().toList()) {
					if (((IRPStereotype) stereoV).getName().contentEquals("Variant")) {
						IRPModelElement variant = app.activeProject().getActiveComponent().getVariant(partCl);
						if (variant != null && variant.getName().equals(scCl.getName())) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	
}
