/*
 * Stand-in for the Rhapsody host's Java API (not the host's code): a collection.
 * The in-memory implementation is in Model.
 */
package com.telelogic.rhapsody.core;

import java.util.List;

/**
 * Collection of model elements.
 */
public interface IRPCollection {

	int getCount();

	/** @return The item at the position, counting from 1. */
	Object get(int index);

	List<Object> toList();
}
