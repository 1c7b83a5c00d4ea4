/*
 * Stand-in for the Rhapsody host's Java API (not the host's code): an association end.
 * The in-memory implementation is in Model.
 */
package com.telelogic.rhapsody.core;

/**
 * Association end: a role that refers to another class.
 */
public interface IRPRelation extends IRPModelElement {

	IRPClassifier getOtherClass();

	String getMultiplicity();

	String getVisibility();
}
