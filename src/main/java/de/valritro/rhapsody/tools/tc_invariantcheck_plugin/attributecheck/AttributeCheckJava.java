/*
 * Builds Java source that reads a model attribute from a test context and wraps it in a
 * TestConductor assertion. It works on state inherited from AttributeCheck: it grows the
 * navigation string navStr and reads pkg, instName, att and attCl. accessPart and
 * accessAssociationEnd start navStr afresh from the package and instance, but accessPart2 and
 * accessAttribute only append to it, so one of the first two must run before the others. For each
 * step, code generation properties decide between a generated getter call and direct field or
 * array access, with index 0 for multi-valued ends.
 */
package de.valritro.rhapsody.tools.tc_invariantcheck_plugin.attributecheck;

import com.telelogic.rhapsody.core.IRPInstance;
import com.telelogic.rhapsody.core.IRPRelation;

/**
 * Support for Java
 * 
 */
public class AttributeCheckJava extends AttributeCheck {
	
	/**
	 * Hidden constructor.
	 */
	protected AttributeCheckJava() { }

	/** {@inheritDoc} */
	@Override
	protected boolean accessPart(IRPInstance part) {
		// e.g. pkg.pkg_pkgClass.compInst1.pCompInst2 without getter or
		// pkg.pkg_pkgClass.compInst3.getPCompInst4() with generated getter 
		navStr = pkg.getName() + ".";
		// With "WithSuffix", a package named P yields "P.P_pkgClass."; any other value yields
		// "P.P.".
		if (pkg.getPropertyValue("JAVA_CG.Package.PackageClassNamePolicy").contentEquals("WithSuffix")) {
			navStr += pkg.getName() + "_pkgClass.";
		} else {
			navStr += pkg.getName() + ".";
		}
		
		navStr += instName + ".";
		
		if (part != null) {
			// Any multiplicity other than exactly "1", such as "*", counts as multi-valued, so
			// only the first element at index 0 is reached.
			if (!part.getMultiplicity().contentEquals("1")) {
				if (part.getPropertyValue("JAVA_CG.Relation.GetAtGenerate").contentEquals("True")) {
					// The getter name comes from getGetterName, which is given the property's name
					// pattern and the part name; "(0)" then passes index 0.
					navStr += getGetterName(part.getPropertyValue("JAVA_CG.Relation.GetAt"), part.getName());
					navStr += "(0)" + ".";
				} else {
					navStr += part.getName() + "[0]" + ".";
				}
			} else {
				if (part.getPropertyValue("CG.Relation.GetGenerate").contentEquals("True")) {
					navStr += getGetterName(part.getPropertyValue("CG.Relation.Get"), part.getName());
					navStr += "()" + ".";
				} else {
					navStr += part.getName() + ".";
				}
			}
		}
		
		// Always succeeds; with a null part, navStr ends after the instance name.
		return true;
	}
	
	/** {@inheritDoc} */
	@Override
	protected boolean accessAssociationEnd(IRPRelation rel) {
		// e.g. pkg.pkg_pkgClass.compInst1.pCompInst2 without getter or
		// pkg.pkg_pkgClass.compInst3.getPCompInst4() with generated getter 
		navStr = pkg.getName() + ".";
		if (pkg.getPropertyValue("JAVA_CG.Package.PackageClassNamePolicy").contentEquals("WithSuffix")) {
			navStr += pkg.getName() + "_pkgClass.";
		} else {
			navStr += pkg.getName() + ".";
		}
		
		navStr += instName + ".";
		
		// Mirrors accessPart, using the relation's multiplicity and getter properties in place of
		// the part's.
		if (rel != null) {
			if (!rel.getMultiplicity().contentEquals("1")) {
				if (rel.getPropertyValue("JAVA_CG.Relation.GetAtGenerate").contentEquals("True")) {
					navStr += getGetterName(rel.getPropertyValue("JAVA_CG.Relation.GetAt"), rel.getName());
					navStr += "(0)" + ".";
				} else {
					navStr += rel.getName() + "[0]" + ".";
				}
			} else {
				if (rel.getPropertyValue("CG.Relation.GetGenerate").contentEquals("True")) {
					navStr += getGetterName(rel.getPropertyValue("CG.Relation.Get"), rel.getName());
					navStr += "()" + ".";
				} else {
					navStr += rel.getName() + ".";
				}
			}
		}
		
		// Always succeeds, as in accessPart.
		return true;
	}

	/** {@inheritDoc} */
	@Override
	protected boolean accessPart2(IRPInstance part2) {
		if (part2 != null) {
			if (!part2.getMultiplicity().contentEquals("1")) {
				if (part2.getPropertyValue("JAVA_CG.Relation.GetAtGenerate").contentEquals("True")) {
					navStr += getGetterName(part2.getPropertyValue("JAVA_CG.Relation.GetAt"), part2.getName());
					navStr += "(0)" + ".";
				} else {
					// Unlike the first step, direct access here needs the part to be public; on
					// failure it returns false and leaves navStr partly built.
					if (!part2.getVisibility().contentEquals("public")) {
						log("\nInvariant Check Plugin: Part '" + part2.getName() + "' can not be accessed.");
						return false;
					} else {
						navStr += part2.getName() + "[0]" + ".";
					}
				}
			} else {
				if (part2.getPropertyValue("CG.Relation.GetGenerate").contentEquals("True")) {
					navStr += getGetterName(part2.getPropertyValue("CG.Relation.Get"), part2.getName());
					navStr += "()" + ".";
				} else {
					if (!part2.getVisibility().contentEquals("public")) {
						log("\nInvariant Check Plugin: Part '" + part2.getName() + "' can not be accessed.");
						return false;
					} else {
						navStr += part2.getName() + ".";
					}					
				}
			}
		}
		
		return true;
	}

	/** {@inheritDoc} */
	@Override
	protected boolean accessAttribute() {
		String attName = att.getName();
		
		String accessorVisibility = att.getPropertyValue("JAVA_CG.Attribute.AccessorVisibility");
		// A getter is used only if it is generated and visible, either with public accessor
		// visibility or with "fromAttribute" and a public attribute.
		if (att.getPropertyValue("JAVA_CG.Attribute.AccessorGenerate").contentEquals("True") && 
			     (accessorVisibility.contentEquals("public") ||
			      (accessorVisibility.contentEquals("fromAttribute") && att.getVisibility().contentEquals("public")))) {
			navStr += getGetterName(att.getPropertyValue("CG.Attribute.Accessor"), att.getName());

			if (!att.getMultiplicity().contentEquals("1")) {
				// Multi-valued attributes call the getter with index 0 rather than indexing the
				// result.
				navStr += "(0)"; 
			} else {
				navStr += "()"; 
			}
		} else {
			// Check if attribute is public
			String visibility = att.getPropertyValue("JAVA_CG.Attribute.Visibility");
			if (visibility.contentEquals("public") ||
			    (visibility.contentEquals("fromAttribute") && att.getVisibility().contentEquals("public"))) {
				navStr += attName;
	
				if (!att.getMultiplicity().contentEquals("1")) {
					navStr += "[0]"; 
				}
			} else {
				// Neither a visible getter nor a visible field exists, so navStr is left without
				// the attribute.
				log("\nInvariant Check Plugin: Attribute '" + attName +"' can not be accessed.");
				return false;
			}
		}
		
		return true;
	}
	
	/** {@inheritDoc} */
	@Override
	protected String generateCheckExpression() {
		String checkStr = "";
		// The type name is matched exactly, so int, long or any class type not listed ends up with
		// " == 0".
		String attType = att.getType().getName();
		// Default check expression depending on the attribute type
		if (attType.contentEquals("boolean") || attType.contentEquals("RhpBoolean")) {
			checkStr = navStr + " == false";		
		} else if (attType.contentEquals("char") || attType.contentEquals("RhpCharacter")) {
			checkStr = navStr + " == 'c'";
		} else if (attType.contentEquals("double") || attType.contentEquals("RhpReal")) {
			checkStr = navStr + " == 0.0";
		} else if (attType.contentEquals("float")) {
			checkStr = navStr + " == 0.0f";
		} else if (attType.contentEquals("String") || attType.contentEquals("RhpString")) {
			// For example, navStr "P.P_pkgClass.inst.s" becomes
			// "P.P_pkgClass.inst.s.contentEquals(\"XXX\")".
			checkStr = navStr + ".contentEquals(\"XXX\")";
		} else if (attType.contentEquals("Object")) {
			checkStr = navStr + ".equals(null)";
		} else {
			// default
			// byte, short, int, long
			checkStr = navStr + " == 0";
		}
		return checkStr;
	}
	
	/** {@inheritDoc} */
	@Override
	protected String generateAssertionString() {
		// For attribute x in class C, this gives TestConductor.ASSERT_NAME("Check 'x' in 'C'",
		// navStr == 0); navStr must already be complete.
		String attName = att.getName();
		String attClName = attCl.getName();
		// Java specific
		return "TestConductor.ASSERT_NAME(\"Check '" + attName + "' in '" + attClName + "'\", " + generateCheckExpression() + ");";
	}

}
