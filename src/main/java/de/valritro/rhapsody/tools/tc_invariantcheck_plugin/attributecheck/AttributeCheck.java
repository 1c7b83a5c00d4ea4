/*
 * Builds a test assertion for a model attribute by finding an access path to the attribute's
 * owning class. The search starts from a global instance in the active component's package whose
 * class carries the TestContext stereotype. It then looks through that class's parts, its
 * association ends and, for the C generator only, its dependencies. Language-specific subclasses
 * implement the abstract access hooks, and each hook appends one path step to the shared navStr
 * field. generateCheckExpression and generateAssertionString then wrap that path. initialize
 * chooses the subclass from the language string; generateAssertion copies the result to the system
 * clipboard, while generateCheck returns only the expression.
 */
package de.valritro.rhapsody.tools.tc_invariantcheck_plugin.attributecheck;

import com.telelogic.rhapsody.core.IRPApplication;
import com.telelogic.rhapsody.core.IRPAttribute;
import com.telelogic.rhapsody.core.IRPClassifier;
import com.telelogic.rhapsody.core.IRPDependency;
import com.telelogic.rhapsody.core.IRPInstance;
import com.telelogic.rhapsody.core.IRPModelElement;
import com.telelogic.rhapsody.core.IRPModule;
import com.telelogic.rhapsody.core.IRPPackage;
import com.telelogic.rhapsody.core.IRPRelation;
import com.telelogic.rhapsody.core.IRPStereotype;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;

public abstract class AttributeCheck {
	
	/**
	 * Static, so each call to initialize replaces it for every existing instance.
	 */
	protected static IRPApplication app = null;
	protected IRPClassifier attCl;
	protected IRPAttribute att;
	protected IRPPackage pkg;
	protected String instName;
	/**
	 * Navigation text built up by the access hooks. accessPart and accessAssociationEnd restart it
	 * from instName; accessPart2 and accessAttribute append to it.
	 */
	protected String navStr = "";
	/**
	 * Counts the instances visited by one accessSubParts search. It is reset to 0 before each
	 * search and caps the recursion.
	 */
	private int ctr = 0;
	
	protected AttributeCheck() {}
	
	public static AttributeCheck initialize(IRPApplication application, String lang) {
		app = application;
		// Only "C++" and "C" select their own generators. Every other language string falls
		// through to the Java generator.
		if(lang.equals("C++"))
		{
			return new AttributeCheckCpp();
		}
		else if ( lang.equals("C") )
		{
			return new AttributeCheckC();
		}
		else
		{
			return new AttributeCheckJava();
		}
	}

	/*
	 *  Generates only the check expression without surrounding assertion
	 */
	public String generateCheck(IRPAttribute att) {
		try {
			this.att = att;
			// A failed navigation returns an empty string, as does any exception thrown while
			// generating.
			if (generateNavigationExpression() == false)
			  return "";
			return generateCheckExpression();
		} catch (Exception e) {
			return "";
		}
	}

	/*
	 *  Used by the clipboard assert menu item (Copy Attribute Check)
	 */
	public void generateAssertion(IRPAttribute att) {
		try {
			this.att = att;
			// Stops when the TestingMode property on the owner of the active component is
			// "AnimationBased".
			if(app.activeProject().getActiveComponent().getOwner().getPropertyValue("TestConductor.Settings.TestingMode").contentEquals("AnimationBased"))
			{
				log("\nInvariant Check Plugin is only supported for AssertionBased TestingMode.\n");
				return;
			}
			// The assertion is still built and copied when navigation fails, using whatever navStr
			// holds. Only the log message differs.
			boolean navStrFound = generateNavigationExpression();
			String assertStr = generateAssertionString();
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(assertStr), null);
			if ( navStrFound == false ) {
				log("\nInvariant Check Plugin: '" + assertStr + "' copied (navigation expression from TestContext to attribute owner could not be generated).\n");
			} else {
				log("\nInvariant Check Plugin: '" + assertStr + "' copied.\n");
			}
			// This check only logs a warning; the assertion has already been copied.
			if ( att.getPropertyValue("CG.Attribute.Generate").contentEquals("False") )
				log("Invariant Check Plugin: No code generation for this attribute as property 'CG.Attribute.Generate' is set to false.\n");
		} catch (Exception e) {
			log("\nInvariant Check Plugin: Error generating the assertion.\n");
		}
	}

	protected abstract boolean accessPart(IRPInstance part);
	protected abstract boolean accessAssociationEnd(IRPRelation rel);
	protected abstract boolean accessPart2(IRPInstance part2);
	protected abstract boolean accessAttribute();
	protected abstract String generateAssertionString(); 
	protected abstract String generateCheckExpression();
	
	/**
	 * Returns whether the last candidate path tried could be completed. It also leaves that path
	 * in navStr, and attCl, pkg and instName set for the subclasses.
	 */
	private boolean generateNavigationExpression() {
		boolean navStrFound = false;
		IRPClassifier partCl;
		boolean tconRelationFound = false;
		IRPInstance part = null;
		IRPRelation rel = null;
				
		ArrayList<IRPInstance> subParts = new ArrayList<IRPInstance>();
		IRPModelElement attOwner = att.getOwner();
		// If the owner is not a classifier, attCl stays null for a fresh instance and the whole
		// search is skipped.
		if (attOwner instanceof IRPClassifier) {  
			attCl = (IRPClassifier) attOwner;
		}
		if ( attCl != null && app.activeProject().getActiveComponent().getOwner() instanceof IRPPackage) {
			pkg = (IRPPackage) app.activeProject().getActiveComponent().getOwner();
			// Model collections are indexed from 1, hence get(i+1) throughout.
			for (int i = 0; i < pkg.getGlobalObjects().getCount(); i++) {
				IRPInstance inst = (IRPInstance) pkg.getGlobalObjects().get(i+1);
				IRPClassifier cf = inst.getOtherClass();
				// Updated for every global object, so the access hooks prefix the path with the
				// instance currently being examined.
				instName = inst.getName();
				for (int s = 0; s < cf.getStereotypes().getCount(); s++) {
					IRPStereotype stereo = (IRPStereotype) cf.getStereotypes().get(s+1);
					if (stereo.getName().equals("TestContext")) {
						for (int a = 0; a < cf.getNestedElementsByMetaClass("Instance", 0).getCount(); a++) {
							part = (IRPInstance) cf.getNestedElementsByMetaClass("Instance", 0).get(a+1);
							partCl = part.getOtherClass();
							if (partCl == null)
								continue;
							// Classes are matched by name, not by identity.
							if (partCl.getName().equals(attCl.getName())) {
								navStrFound = accessPart(part) && accessAttribute();
								tconRelationFound = true;
								break;
							}
							else {
								subParts.clear();
								ctr = 0;
								// A sub-part match does not break the loop. A later part can
								// therefore overwrite navStr and navStrFound.
								if (accessSubParts(partCl, subParts)) { 
									navStrFound = accessPart(part);
									for (IRPInstance sp : subParts)
										navStrFound = navStrFound && accessPart2(sp);
									navStrFound = navStrFound && accessAttribute();
								}
							}
							// Also matches when attCl is the variant that the active component
							// selects for a VariationPoint part class.
							if (isVariantOf(attCl, partCl)) {
								navStrFound = accessPart(part) && accessAttribute();	
								tconRelationFound = true;
								break;
							}
						}
						for (int b = 0; b < cf.getNestedElementsByMetaClass("AssociationEnd", 0).getCount(); b++) {
							rel = (IRPRelation) cf.getNestedElementsByMetaClass("AssociationEnd", 0).get(b+1);
							partCl = rel.getOtherClass();
							if (partCl == null)
								continue;
							if (partCl.getName().equals(attCl.getName())) {
								navStrFound = accessAssociationEnd(rel) && accessAttribute();
								tconRelationFound = true;
								break;
							}
							else if (tconRelationFound == false) {
								subParts.clear();
								ctr = 0;
								if (accessSubParts(partCl, subParts)) { 
									navStrFound = accessAssociationEnd(rel);
									for (IRPInstance sp : subParts)
										navStrFound = navStrFound && accessPart2(sp);
									navStrFound = navStrFound && accessAttribute();	
								}
							} 
							if (isVariantOf(attCl, partCl)) {
							  navStrFound = accessAssociationEnd(rel) && accessAttribute();
							  tconRelationFound = true;
							  break;	
							}
						}
						// Only the C generator searches dependencies; the others move on to the
						// next stereotype.
						if ((this instanceof AttributeCheckC) == false)
						  continue;
						for (int d = 0; d < cf.getDependencies().getCount(); d++) {
							IRPModule mod = null;
							IRPDependency dep = (IRPDependency) cf.getDependencies().get(d+1);
							if (dep.getDependsOn() instanceof IRPClassifier) {
								partCl = (IRPClassifier) dep.getDependsOn();
								// The dependency target is looked up as a Module by its full path
								// name. Targets that are not modules are skipped.
								IRPModelElement mE = app.activeProject().findElementsByFullName(dep.getDependsOn().getFullPathName(), "Module");
								if (mE instanceof IRPModule)
									mod = (IRPModule) mE;
								else
									continue;
								if (mod != null) {
									if (mod.getName().equals(attCl.getName())) {
									  // A module matching the owner's name is reached without any
									  // prefix, so the path is just the attribute.
									  navStr = ""; 
									  navStrFound = accessAttribute();
									  tconRelationFound = true;
									  break;	
									}
									else if (tconRelationFound == false) {
										subParts.clear();
										ctr = 0;
										if (accessSubParts(partCl, subParts)) {
											navStr = "";
											navStrFound = true;
											for (IRPInstance sp : subParts)
												navStrFound = navStrFound && accessPart2(sp);
											navStrFound = navStrFound && accessAttribute();
										}
									}
									if (isVariantOf(attCl, mod)) {
									  navStr = ""; 
					        	  navStrFound = accessAttribute();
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
		return navStrFound;
	}

		
	protected void log(String text) {
		app.writeToOutputWindow("Log", text);		

	}

	/**
	 * Replaces the name placeholders in a getter property value. Example: "get$attribute:c" with
	 * element "speed" gives "getSpeed". The ":c" forms are replaced first; otherwise "$attribute"
	 * would match and leave ":c" behind. An empty element makes substring throw.
	 */
	protected String getGetterName(String propertyValue, String element) {
		String retval = propertyValue;
		retval = retval.replace("$attribute:c", element.substring(0,1).toUpperCase() + element.substring(1));
		retval = retval.replace("$cname:c", element.substring(0,1).toUpperCase() + element.substring(1));
		retval = retval.replace("$attribute", element);
		retval = retval.replace("$cname",element);
		return retval;
	}
		

	/**
	 * Depth-first search through nested instances for one whose class has attCl's name. While the
	 * recursion unwinds, each instance on the path is inserted at the front. Example: if part
	 * class P holds b:B and B holds c (of attCl's class), the list becomes [b, c].
	 */
	private boolean accessSubParts(IRPClassifier partCl, ArrayList<IRPInstance> list)
	{
		IRPClassifier partCl2;
		for (int b = 0; b < partCl.getNestedElementsByMetaClass("Instance", 0).getCount(); b++) {
			IRPInstance part2 = (IRPInstance) partCl.getNestedElementsByMetaClass("Instance", 0).get(b+1);
			partCl2 = part2.getOtherClass();
			// ctr++ compares the old value. When the 101st instance is reached, ctr becomes 101,
			// so the cycle warning is logged only once and every later step returns false.
			if (ctr++ < 100) {
				if (partCl2 != null) {
					if (partCl2.getName().equals(attCl.getName())) {
					  list.add(0, part2);
					  return true;
					}
					else if (accessSubParts(partCl2, list)) {
					  list.add(0, part2);
					  return true;
					}
				}
			}
			else {
				if (ctr == 101)
					log("\nInvariant Check Plugin: There  might be cycles in the part hierarchy.");
				return false;
			}
		}
		return false;
	}

	/**
	 * True only if partCl has the VariationPoint stereotype, attCl has the Variant stereotype, and
	 * the active component's variant for partCl has attCl's name.
	 */
	private boolean isVariantOf(IRPModelElement attCl, IRPModelElement partCl) {
		for (int c = 0; c < partCl.getStereotypes().getCount(); c++) {
			IRPStereotype stereoVP = (IRPStereotype) partCl.getStereotypes().get(c+1);
			if (stereoVP.getName().contentEquals("VariationPoint")) {
				for (int g = 0; g < attCl.getStereotypes().getCount(); g++) {
					IRPStereotype stereoV = (IRPStereotype) attCl.getStereotypes().get(g+1);
					if (stereoV.getName().contentEquals("Variant")) {
	        	  IRPModelElement var = app.activeProject().getActiveComponent().getVariant(partCl);
	        	  if (var != null && var.getName().equals(attCl.getName())) 
	        	    return true;
					}
				}
			}
		}
		return false;
	}
}
