/*
 * Stand-in for the Rhapsody host's Java API (not the host's code): a model element.
 * The in-memory implementation is in Model.
 */
package com.telelogic.rhapsody.core;

/**
 * Model element: a named node of the model tree.
 */
public interface IRPModelElement {

	String getName();

	IRPModelElement getOwner();

	/** @return The value of the property set on this element, or "" if none is set. */
	String getPropertyValue(String key);

	IRPCollection getStereotypes();

	/** @return The nested elements of the metaclass, direct children only if recursive is 0. */
	IRPCollection getNestedElementsByMetaClass(String metaClass, int recursive);

	IRPCollection getDependencies();

	/** @return The unit holding this element. */
	IRPUnit getSaveUnit();

	String getFullPathName();

	String getFullPathNameIn();
}
