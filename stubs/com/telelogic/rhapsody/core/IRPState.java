/*
 * Stand-in for the Rhapsody host's Java API (not the host's code): a state.
 * The in-memory implementation is in Model.
 */
package com.telelogic.rhapsody.core;

/**
 * State of a statechart.
 */
public interface IRPState extends IRPModelElement {

	IRPStatechart getItsStatechart();
}
