/*
 * Stand-in for the Rhapsody host's Java API (not the host's code): a component.
 * The in-memory implementation is in Model.
 */
package com.telelogic.rhapsody.core;

/**
 * Component.
 */
public interface IRPComponent extends IRPUnit {

	/** @return The variant the component selects for the variation point, or null. */
	IRPModelElement getVariant(IRPModelElement variationPoint);
}
