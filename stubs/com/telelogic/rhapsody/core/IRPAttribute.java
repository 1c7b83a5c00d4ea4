/*
 * Stand-in for the Rhapsody host's Java API (not the host's code): an attribute.
 * The in-memory implementation is in Model.
 */
package com.telelogic.rhapsody.core;

/**
 * Attribute of a class.
 */
public interface IRPAttribute extends IRPModelElement {

	IRPClassifier getType();

	String getMultiplicity();

	String getVisibility();
}
