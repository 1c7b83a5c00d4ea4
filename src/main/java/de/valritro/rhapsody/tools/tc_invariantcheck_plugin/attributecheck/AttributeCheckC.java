/*
 * Emits C access paths: parts are joined with ".", association ends with "->", and any
 * multiplicity other than "1" indexes element [0]. Example: instance "itsTC", part "p" with
 * multiplicity "*" and attribute "x" give "itsTC.p[0].x". Every hook returns true, so a C path
 * never fails on visibility. The check expression picks its comparison from the attribute's type
 * name, falling back to "== 0".
 */
package de.valritro.rhapsody.tools.tc_invariantcheck_plugin.attributecheck;

import com.telelogic.rhapsody.core.IRPInstance;
import com.telelogic.rhapsody.core.IRPRelation;

public class AttributeCheckC extends AttributeCheck {

	protected AttributeCheckC() {}
	
	protected boolean accessPart(IRPInstance part) {
		// Restarts the path from the current TestContext instance, so this must run before
		// accessPart2 and accessAttribute.
		navStr = instName + ".";
		if (part != null) {
			navStr += part.getName();
			if (!part.getMultiplicity().contentEquals("1"))
				navStr += "[0]";
			navStr += ".";
		}
		return true;
	}
	
	protected boolean accessAssociationEnd(IRPRelation rel) {
		navStr = instName + ".";
		if (rel != null) {
			navStr += rel.getName();
			if (!rel.getMultiplicity().contentEquals("1"))
				navStr += "[0]";
			navStr += "->";
		}
		return true;
	}
	
	protected boolean accessPart2(IRPInstance part2) {
		if (part2 != null) {
			navStr += part2.getName();
			if (!part2.getMultiplicity().contentEquals("1"))
				navStr += "[0]";
			navStr += ".";
		}
		return true;
	}
	
	protected boolean accessAttribute() {
		// Appended without a separator, because every earlier step ends with "." or "->". In the
		// module-dependency case navStr is empty, so the result is the bare attribute name.
		navStr += att.getName();
		return true;
	}
	
	protected String generateCheckExpression() {
		String checkStr = "";
		String attType = att.getType().getName();
		// String types are compared with strcmp or RiCString_compare, where the RiCString case
		// passes the member's address.
		if (attType.contentEquals("char*") || attType.contentEquals("RhpString"))
			checkStr = "strcmp(" + navStr + ", \"XXX\") == 0";
		else if ( attType.contentEquals("RiCBoolean") || attType.contentEquals("RhpBoolean") )
			checkStr = navStr + " == 0";
		else if (attType.contentEquals("char") || attType.contentEquals("RhpCharacter") || attType.contentEquals("unsigned char")) 	
			checkStr = navStr + " == 'c'";
		else if (attType.contentEquals("double") || attType.contentEquals("float") || attType.contentEquals("long double") || attType.contentEquals("RhpReal"))	
			checkStr = navStr + " == 0.0";
		else if (attType.contentEquals("RiCString")) 
			checkStr = "RiCString_compare(&" + navStr + ", \"XXX\") == 0";
		else 
			checkStr = navStr + " == 0";
		return checkStr;
	}
	
	protected String generateAssertionString() {
		String attName = att.getName();
		String attClName = attCl.getName();
		// Names both the attribute and its owning class in the assertion label.
		return "RTC_ASSERT_NAME(\"Check '" + attName + "' in '" + attClName + "'\", " + generateCheckExpression() + ");";
	}
	
}
