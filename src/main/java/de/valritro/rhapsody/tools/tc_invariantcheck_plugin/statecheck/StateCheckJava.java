package de.valritro.rhapsody.tools.tc_invariantcheck_plugin.statecheck;

import com.telelogic.rhapsody.core.IRPInstance;
import com.telelogic.rhapsody.core.IRPModule;
import com.telelogic.rhapsody.core.IRPRelation;

/**
 * Java generator: the path starts at package.packageClass.instance and ends with "." before the
 * isIn call.
 */
public class StateCheckJava extends StateCheck {

	protected StateCheckJava() {
	}

	/**
	 * Add the part to the navigation expression.
	 * 
	 * @param part The instance that parts the statechart class.
	 * @return True, if the part could be added.
	 */
	@Override
	protected boolean accessPart(IRPInstance part) 
	{
		navStr = pkg.getName()+".";
		// With the "WithSuffix" policy the package class is named "<pkg>_pkgClass", otherwise it
		// has the package's own name, e.g. "tc.tc_pkgClass." or "tc.tc.".
		if(pkg.getPropertyValue("JAVA_CG.Package.PackageClassNamePolicy").contentEquals("WithSuffix"))
		{
			navStr += pkg.getName()+"_pkgClass.";
		}
		else
		{
			navStr += pkg.getName()+".";
		}
		navStr += instName +".";
		if (part != null) {
			if( ! part.getMultiplicity().contentEquals("1"))
			{
				if (part.getPropertyValue("JAVA_CG.Relation.GetAtGenerate").contentEquals("True")) 
				{
					navStr += getGetterName(part.getPropertyValue("JAVA_CG.Relation.GetAt"), part.getName());
					navStr += "(0).";
				} 
				else
				{
					navStr += part.getName() + "[0].";
				}
			}
			else
			{
				if (part.getPropertyValue("CG.Relation.GetGenerate").contentEquals("True")) 
				{
					navStr += getGetterName(part.getPropertyValue("CG.Relation.Get"), part.getName());
					navStr += "().";
				} 
				else
				{
					navStr += part.getName() + ".";
				}
			}
		}
		return true;
	}

	/**
	 * Add the association role to the navigation expression.
	 * 
	 * @param rel The association role.
	 * @return True, if the association role could be added.
	 */
	@Override
	protected boolean accessAssociationEnd(IRPRelation rel) {
		navStr = pkg.getName()+".";
		if(pkg.getPropertyValue("JAVA_CG.Package.PackageClassNamePolicy").contentEquals("WithSuffix"))
		{
			navStr += pkg.getName()+"_pkgClass.";
		}
		else
		{
			navStr += pkg.getName()+".";
		}
		navStr += instName +".";
		if (rel != null) {
			if (!rel.getMultiplicity().contentEquals("1")) {
				if (rel.getPropertyValue("JAVA_CG.Relation.GetAtGenerate").contentEquals("True")) {
					navStr += getGetterName(rel.getPropertyValue("JAVA_CG.Relation.GetAt"), rel.getName());
					navStr += "(0).";
				}
				else
				{
					navStr += rel.getName() + "[0].";
				}
			}
			else
			{
				if (rel.getPropertyValue("CG.Relation.GetGenerate").contentEquals("True")) {
					navStr += getGetterName(rel.getPropertyValue("CG.Relation.Get"), rel.getName());
					navStr += "().";
				}
				else
				{
					navStr += rel.getName() + ".";
				}
			}
		}
		return true;
	}

	/**
	 * Add the file to the navigation expression (nothing to add for Java).
	 * 
	 * @param mod The module.
	 * @return Always true.
	 */
	@Override
	protected boolean accessFile(IRPModule mod) 
	{
		return true;
	}

	/**
	 * Check if the (sub-part) is public and add it to the navigation expression.
	 * 
	 * @param part2 The instance (sub-part).
	 * @return True, if the instance (sub-part) is public.
	 */
	@Override
	protected boolean accessPart2(IRPInstance part2) {
		if (part2 != null) {
			if(!part2.getMultiplicity().contentEquals("1"))
			{
				if (part2.getPropertyValue("JAVA_CG.Relation.GetAtGenerate").contentEquals("True")) {
					navStr += getGetterName(part2.getPropertyValue("JAVA_CG.Relation.GetAt"), part2.getName());
					navStr += "(0).";
				} else 
				{					
					// The visibility check compares case-sensitively to lowercase "public", unlike
					// the C++ generator.
					if (!(part2.getVisibility().contentEquals("public"))) {
						log("\nInvariant Check Plugin: Part '"+part2.getName()+"' can not be accessed.");
						return false;
					}
					navStr += part2.getName() + "[0].";
				}
			}
			else
			{
				if (part2.getPropertyValue("CG.Relation.GetGenerate").contentEquals("True")) 
				{
					navStr += getGetterName(part2.getPropertyValue("CG.Relation.Get"), part2.getName());
					navStr += "().";
				} else 
				{					
					if (!(part2.getVisibility().contentEquals("public"))) {
						log("\nInvariant Check Plugin: Part '"+part2.getName()+"' can not be accessed.");
						return false;
					}
					navStr += part2.getName() + ".";
				}
			}
		}
		return true;
	}

	/**
	 * Generate the check expression.
	 * 
	 * @return The check expression.
	 */
	@Override
	protected String generateCheckExpression() {
		// Simple check expression
		String stName = st.getName();
		String scClName = scCl.getName();
		// The owner name qualifies the state reference, e.g.
		// "tc.tc.ctx.itsMotor.isIn(pkg.Motor.Idle)".
		String scClOwnerName = scCl.getOwner().getName();
		return navStr + "isIn(" +scClOwnerName+"."+ scClName + "." + stName + ")";
	}

	/**
	 * Generate the assertion.
	 * 
	 * @return The assertion.
	 */
	@Override
	protected String generateAssertionString() {
		// Simple check expression
		String stName = st.getName();
		String scClName = scCl.getName();
		return "TestConductor.ASSERT_NAME(\"Check isIn(" + scClName + "." + stName + ")\", " + generateCheckExpression() + ");";
	}
	

}
