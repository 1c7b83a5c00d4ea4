/*
 * Stand-in for the Rhapsody host's Java API (not the host's code): a unit.
 * The in-memory implementation is in Model.
 */
package com.telelogic.rhapsody.core;

/**
 * Unit: a model element saved on its own.
 */
public interface IRPUnit extends IRPModelElement {

	/** @return The generator language. */
	String getLanguage();
}
