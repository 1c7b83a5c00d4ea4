/*
 * Emits C++ access paths that follow the code-generation properties. If a relation's
 * getter-generation property is "True", the getter named by the property is called, with (0) for
 * multiplicities other than "1". Otherwise the member is named directly: "." is used when the
 * target class is embeddable or unknown, and "->" otherwise. Unlike C, accessPart2 and
 * accessAttribute return false when the member has no getter and is not public. That failure makes
 * the navigation fail, and generateCheck then returns an empty string.
 */
package de.valritro.rhapsody.tools.tc_invariantcheck_plugin.attributecheck;

import com.telelogic.rhapsody.core.IRPInstance;
import com.telelogic.rhapsody.core.IRPRelation;

public class AttributeCheckCpp extends AttributeCheck {

	protected AttributeCheckCpp() {}
	
	protected boolean accessPart(IRPInstance part) {
		// Restarts the path from the TestContext instance; later hooks append to it.
		navStr = instName + ".";
		if (part != null) {
			if (!part.getMultiplicity().contentEquals("1")) {
				if (part.getPropertyValue("CPP_CG.Relation.GetAtGenerate").contentEquals("True")) {
					// Example: a GetAt value of "get$cname:c" for part "sensor" yields
					// "getSensor(0)->".
					navStr += getGetterName(part.getPropertyValue("CPP_CG.Relation.GetAt"), part.getName());
					navStr += "(0)->";
				}
				else {
					// A part whose class is unknown is treated as embeddable and accessed with
					// ".".
					if (part.getOtherClass() == null || part.getOtherClass().getPropertyValue("CPP_CG.Class.Embeddable").contentEquals("True")) { 
					  navStr += part.getName() + "[0].";
					} 
					else {
					  navStr += part.getName() + "[0]->";
					}
				}
			}
			else {
				if (part.getPropertyValue("CG.Relation.GetGenerate").contentEquals("True")) {
					navStr += getGetterName(part.getPropertyValue("CG.Relation.Get"), part.getName());
					navStr += "()->";
				}
				else {
					if (part.getOtherClass() == null || part.getOtherClass().getPropertyValue("CPP_CG.Class.Embeddable").contentEquals("True")) { 
						navStr += part.getName() + ".";
					} 
					else {
						navStr += part.getName() + "->";	
					}
				}
			}
		}
		return true;
	}
	
	protected boolean accessAssociationEnd(IRPRelation rel) {
		navStr = instName + ".";
		if (rel != null) {
			if (!rel.getMultiplicity().contentEquals("1")) {
				if (rel.getPropertyValue("CPP_CG.Relation.GetAtGenerate").contentEquals("True")) {
					navStr += getGetterName(rel.getPropertyValue("CPP_CG.Relation.GetAt"), rel.getName());
					navStr += "(0)->";
				}
				else { 
					// Association ends without a getter always use "->", whatever the target
					// class's Embeddable property says.
					navStr += rel.getName() + "[0]->";
				}
			}
			else {
				if (rel.getPropertyValue("CG.Relation.GetGenerate").contentEquals("True")) {
					navStr += getGetterName(rel.getPropertyValue("CG.Relation.Get"), rel.getName());
					navStr += "()->";
				}
				else { 
					navStr += rel.getName() + "->";
				}
			}
		}
		return true;
	}
	
	protected boolean accessPart2(IRPInstance part2) {
		if (part2 == null)
		  return true;
		if (!part2.getMultiplicity().contentEquals("1")) {
			if (part2.getPropertyValue("CPP_CG.Relation.GetAtGenerate").contentEquals("True")) {
				navStr += getGetterName(part2.getPropertyValue("CPP_CG.Relation.GetAt"), part2.getName());
				navStr += "(0)->";
			}
			else {
				// Visibility is checked only when no getter is generated. Returning false here
				// stops the path from being completed.
				if (!part2.getVisibility().contentEquals("Public")) {
					log("\nInvariant Check Plugin: Part '" + part2.getName() + "' can not be accessed.");
					return false;
				}
				if (part2.getOtherClass() == null || part2.getOtherClass().getPropertyValue("CPP_CG.Class.Embeddable").contentEquals("True")) {
				  navStr += part2.getName() + "[0].";
				} 
				else {
				  navStr += part2.getName() + "[0]->";
				}
			}
		}
		else {
			if (part2.getPropertyValue("CG.Relation.GetGenerate").contentEquals("True")) {
				navStr += getGetterName(part2.getPropertyValue("CG.Relation.Get"), part2.getName());
				navStr += "()->";
			}
			else {
				if (!part2.getVisibility().contentEquals("Public")) {
					log("\nInvariant Check Plugin: Part '" + part2.getName() + "' can not be accessed.");
					return false;
				}
				if (part2.getOtherClass() == null || part2.getOtherClass().getPropertyValue("CPP_CG.Class.Embeddable").contentEquals("True")) {
				  navStr += part2.getName() + ".";						
				} 
				else {
				  navStr += part2.getName() + "->";
				}
			}
		}
		return true;
	}

	protected boolean accessAttribute() {
		String attName = att.getName();
		String accessorVisibility = att.getPropertyValue("CPP_CG.Attribute.AccessorVisibility");
		// The accessor is used when its generation property is "True" and it is public, either
		// directly or through "fromAttribute" with a public attribute.
		if (att.getPropertyValue("CPP_CG.Attribute.AccessorGenerate").contentEquals("True") && 
				(
						(accessorVisibility.contentEquals("public")) ||
						(accessorVisibility.contentEquals("fromAttribute") && att.getVisibility().contentEquals("public"))
				)
		) {
			navStr += getGetterName(att.getPropertyValue("CG.Attribute.Accessor"), att.getName());
			// For a multiplicity other than "1", the accessor is called with index 0.
			if (!att.getMultiplicity().contentEquals("1"))
				navStr += "(0)";
			else
				navStr += "()";
		}
		else {
			String visibility = att.getPropertyValue("CPP_CG.Attribute.Visibility");
			// Without an accessor, the attribute is named directly only when its generated
			// visibility resolves to public.
			if (visibility.contentEquals("Public") ||
					(visibility.contentEquals("fromAttribute") && att.getVisibility().contentEquals("public")))
					{
				navStr += attName;
				if (!att.getMultiplicity().contentEquals("1"))
				navStr += "[0]";
			}
			else {
				log("\nInvariant Check Plugin: Attribute '" + attName + "' can not be accessed.");
				// Marks the navigation as failed, so generateCheck returns "" while the clipboard
				// assertion logs the failure.
				return false;
			}
		}
		return true;
	}

	protected String generateCheckExpression() {
		String checkStr = "";
		String attType = att.getType().getName();
		// Only char* uses strcmp; OMString and RhpString are compared with ==.
		if (attType.contentEquals("char*")) 
			checkStr = "strcmp(" + navStr + ", \"XXX\") == 0";
		else if (attType.contentEquals("bool") || attType.contentEquals("OMBoolean") || attType.contentEquals("RhpBoolean")) 
			checkStr = navStr + " == false";
		else if (attType.contentEquals("char") || attType.contentEquals("RhpCharacter") || attType.contentEquals("unsigned char")) 	
			checkStr = navStr + " == 'c'";
		else if (attType.contentEquals("double") || attType.contentEquals("float") || attType.contentEquals("long double") || attType.contentEquals("RhpReal"))	
			checkStr = navStr + " == 0.0";
		else if (attType.contentEquals("OMString") || attType.contentEquals("RhpString"))	
			checkStr = navStr + " == \"XXX\"";
		else 
			checkStr = navStr + " == 0";
		return checkStr;
	}
	
	protected String generateAssertionString() {
		String attName = att.getName();
		String attClName = attCl.getName();
		// Same label format as the C generator, wrapped around the C++ check expression.
		return "RTC_ASSERT_NAME(\"Check '" + attName + "' in '" + attClName + "'\", " + generateCheckExpression() + ");";
	}
}
