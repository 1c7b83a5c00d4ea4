/*
 * Stand-in for the Rhapsody host's Java API (not the host's code): a package.
 * The in-memory implementation is in Model.
 */
package com.telelogic.rhapsody.core;

/**
 * Package.
 */
public interface IRPPackage extends IRPUnit {

	/** @return The instances nested directly in the package. */
	IRPCollection getGlobalObjects();
}
