/*
 * Stand-in for the Rhapsody host's Java API (not the host's code): a dependency.
 * The in-memory implementation is in Model.
 */
package com.telelogic.rhapsody.core;

/**
 * Dependency of its owner on another element.
 */
public interface IRPDependency extends IRPModelElement {

	IRPModelElement getDependsOn();
}
