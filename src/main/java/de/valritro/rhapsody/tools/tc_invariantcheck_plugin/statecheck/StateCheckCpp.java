package de.valritro.rhapsody.tools.tc_invariantcheck_plugin.statecheck;

import com.telelogic.rhapsody.core.IRPInstance;
import com.telelogic.rhapsody.core.IRPModule;
import com.telelogic.rhapsody.core.IRPRelation;

/**
 * C++ generator: navigation ends with "." or "->" so that the state's "_IN()" member call can be
 * appended directly.
 */
public class StateCheckCpp extends StateCheck {

	protected StateCheckCpp() {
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
		// Replaces navStr; the context instance is accessed by value with ".".
		navStr = instName + ".";
		if (part != null) {
			if( ! part.getMultiplicity().contentEquals("1"))
			{
				// A generated GetAt accessor returns a pointer, hence "->"; otherwise the element
				// is reached by "." when embeddable or of unknown class, and by "->" otherwise.
				if (part.getPropertyValue("CPP_CG.Relation.GetAtGenerate").contentEquals("True")) {
					navStr += getGetterName(part.getPropertyValue("CPP_CG.Relation.GetAt"), part.getName());
					navStr += "(0)->";
				}
				else
				{
					if (part.getOtherClass()==null || part.getOtherClass().getPropertyValue("CPP_CG.Class.Embeddable").contentEquals("True")) {
						navStr += part.getName() + "[0].";
					} else { 
						navStr += part.getName() + "[0]->"; 
					}
				}
			}
			else
			{
				if (part.getPropertyValue("CG.Relation.GetGenerate").contentEquals("True")) {
					navStr += getGetterName(part.getPropertyValue("CG.Relation.Get"), part.getName());
					navStr += "()->";
				}
				else
				{
					if (part.getOtherClass()==null || part.getOtherClass().getPropertyValue("CPP_CG.Class.Embeddable").contentEquals("True")) {
						navStr += part.getName() + ".";
					} else {
						navStr += part.getName() + "->";
					}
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
		navStr = instName + ".";
		if (rel != null) {
			if (!rel.getMultiplicity().contentEquals("1")) {
				if (rel.getPropertyValue("CPP_CG.Relation.GetAtGenerate").contentEquals("True")) {
					navStr += getGetterName(rel.getPropertyValue("CPP_CG.Relation.GetAt"), rel.getName());
					navStr += "(0)->";
				}
				else
				{
					// Association ends always hold pointers, so the embeddable check used for
					// parts is not applied.
					navStr += rel.getName() + "[0]->";
				}
			}
			else
			{
				if (rel.getPropertyValue("CG.Relation.GetGenerate").contentEquals("True")) {
					navStr += getGetterName(rel.getPropertyValue("CG.Relation.Get"), rel.getName());
					navStr += "()->";
				}
				else
				{
					navStr += rel.getName() + "->";
				}
			}
		}
		return true;
	}

	/**
	 * Add the file to the navigation expression (nothing to add for C++).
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
	protected boolean accessPart2(IRPInstance part2) 
	{
		if (part2 != null) {
			if (!part2.getMultiplicity().contentEquals("1")) {
				if (part2.getPropertyValue("CPP_CG.Relation.GetAtGenerate").contentEquals("True")) 
				{
					navStr += getGetterName(part2.getPropertyValue("CPP_CG.Relation.GetAt"), part2.getName());
					navStr += "(0)->";
				} else {					
					// Visibility is checked only when the member is accessed directly; generated
					// accessors bypass it. The comparison is case-sensitive to "Public".
					if (!(part2.getVisibility().contentEquals("Public"))) {
						log("\nInvariant Check Plugin: Part '"+part2.getName()+"' can not be accessed.");
						return false;
					}
					if (part2.getOtherClass()==null || part2.getOtherClass().getPropertyValue("CPP_CG.Class.Embeddable").contentEquals("True")) 
					{
						navStr += part2.getName() + "[0].";
					} 
					else 
					{
						navStr += part2.getName() + "[0]->";
					}
				}
			}
			else
			{
				if (part2.getPropertyValue("CG.Relation.GetGenerate").contentEquals("True")) 
				{
					navStr += getGetterName(part2.getPropertyValue("CG.Relation.Get"), part2.getName());
					navStr += "()->";
				} else 
				{					
					if (!(part2.getVisibility().contentEquals("Public"))) {
						log("\nInvariant Check Plugin: Part '"+part2.getName()+"' can not be accessed.");
						return false;
					}
					if (part2.getOtherClass()==null || part2.getOtherClass().getPropertyValue("CPP_CG.Class.Embeddable").contentEquals("True")) 
					{
						navStr += part2.getName() + ".";
					} 
					else 
					{
						navStr += part2.getName() + "->";
					}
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

		// C++ Expression
		 return  navStr + stName + "_IN()";
	}

	/**
	 * Generate the assertion.
	 * 
	 * @return The assertion.
	 */
	@Override
	protected String generateAssertionString() {
		String stName = st.getName();
		String scClName = scCl.getName();

        // C++ Assertion
       return "RTC_ASSERT_NAME(\"Check " + scClName + "::" + stName + "_IN()\", "
                + generateCheckExpression() + ");";
	}
	
}
