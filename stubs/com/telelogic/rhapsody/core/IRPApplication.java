/*
 * Stand-in for the Rhapsody host's Java API (not the host's code): the running application.
 * The in-memory implementation is in Model.
 */
package com.telelogic.rhapsody.core;

/**
 * Application: the project and the current selection.
 */
public interface IRPApplication {

	IRPModelElement getSelectedElement();

	IRPProject activeProject();

	/** Write the text to a pane of the output window. */
	void writeToOutputWindow(String pane, String text);

	/** @return The installation folder. */
	String getOMROOT();

	String getApplicationConnectionString();
}
