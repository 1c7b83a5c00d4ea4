/*
 * Stand-in for the Rhapsody host's Java API (not the host's code): a stereotype.
 * The in-memory implementation is in Model.
 */
package com.telelogic.rhapsody.core;

/**
 * Stereotype.
 */
public interface IRPStereotype extends IRPModelElement {
}
