/*
 * Stand-in for the Rhapsody host's Java API (not the host's code): the project.
 * The in-memory implementation is in Model.
 */
package com.telelogic.rhapsody.core;

/**
 * Project: the top package.
 */
public interface IRPProject extends IRPPackage {

	IRPComponent getActiveComponent();

	/** @return The element of the metaclass with that full path name, or null. */
	IRPModelElement findElementsByFullName(String fullName, String metaClass);
}
