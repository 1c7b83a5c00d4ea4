/*
 * Stand-in for the Rhapsody host's Java API (not the host's code): an activity.
 * The in-memory implementation is in Model.
 */
package com.telelogic.rhapsody.core;

/**
 * Flowchart (activity), a kind of statechart.
 */
public interface IRPFlowchart extends IRPStatechart {
}
