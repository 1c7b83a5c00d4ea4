/*
 * Stand-in for the Rhapsody host's Java API (not the host's code): a statechart.
 * The in-memory implementation is in Model.
 */
package com.telelogic.rhapsody.core;

/**
 * Statechart of a class.
 */
public interface IRPStatechart extends IRPClassifier {

	/** @return The class whose behaviour it describes. */
	IRPClassifier getItsClass();
}
