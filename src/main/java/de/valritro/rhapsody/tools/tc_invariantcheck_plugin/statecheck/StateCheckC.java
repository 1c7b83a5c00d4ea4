package de.valritro.rhapsody.tools.tc_invariantcheck_plugin.statecheck;

import com.telelogic.rhapsody.core.IRPInstance;
import com.telelogic.rhapsody.core.IRPModule;
import com.telelogic.rhapsody.core.IRPRelation;

/**
 * C generator: navigation is an address expression passed to the generated "<Class>_<State>_IN"
 * macro or function.
 */
public class StateCheckC extends StateCheck {

	protected StateCheckC() {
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
		if (part != null) {
			// Replaces navStr; any multiplicity other than exactly "1", such as "*" or "0..1", is
			// indexed with [0].
			navStr = "&" + instName + "." + part.getName();
			if( ! part.getMultiplicity().contentEquals("1"))
			{
				navStr += "[0]"; 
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
		if (rel != null) {
			// Appends rather than replaces; the caller prepares navStr, e.g. with a leading "&".
			navStr += instName + "." + rel.getName();
			if (!rel.getMultiplicity().contentEquals("1")) {
				navStr += "[0]";
			}
		}
		return true;
	}

	/**
	 * Add the file to the navigation expression.
	 * 
	 * @param mod The module.
	 * @return True, if the file could be added.
	 */
	@Override
	protected boolean accessFile(IRPModule mod) {
		if (mod != null) {
			navStr = "&" + mod.getName();
		}
		return true;
	}

	/**
	 * Add the (sub-part) to the navigation expression.
	 * 
	 * @param part2 The instance (sub-part).
	 * @return True, if the instance (sub-part) could be added.
	 */
	@Override
	protected boolean accessPart2(IRPInstance part2) {
		if (part2 != null) {
			navStr += part2.getName();
			if( ! part2.getMultiplicity().contentEquals("1"))
			{
				navStr += "[0]"; 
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
		// Example: class Motor, state Idle and navStr "&ctx.itsMotor" give
		// "Motor_Idle_IN(&ctx.itsMotor)".
		return scClName + "_" + stName + "_IN(" + navStr + ")";	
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
		return "RTC_ASSERT_NAME(\"Check " + scClName + "_" + stName + "_IN\", " + generateCheckExpression() + ");";
	}
	
}
