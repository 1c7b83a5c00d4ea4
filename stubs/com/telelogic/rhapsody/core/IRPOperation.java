/*
 * Stand-in for the Rhapsody host's Java API (not the host's code): an operation.
 * The in-memory implementation is in Model.
 */
package com.telelogic.rhapsody.core;

/**
 * Operation with a body.
 */
public interface IRPOperation extends IRPModelElement {

	String getBody();

	void setBody(String body);
}
