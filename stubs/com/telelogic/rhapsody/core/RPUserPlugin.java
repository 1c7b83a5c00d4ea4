/*
 * Stand-in for the Rhapsody host's Java API (not the host's code): the base class of a plug-in,
 * whose callbacks the host calls.
 */
package com.telelogic.rhapsody.core;

/**
 * Plug-in base class.
 */
public abstract class RPUserPlugin {

	/** Called when the host loads the plug-in. */
	public abstract void RhpPluginInit(IRPApplication rpyApplication);

	/** Called when the plug-in's own command is run. */
	public abstract void RhpPluginInvokeItem();

	/** Called with the text of the chosen menu item. */
	public abstract void OnMenuItemSelect(String menuItem);

	/** Called when a trigger fires. */
	public abstract void OnTrigger(String trigger);

	/** Called when the project closes. */
	public abstract boolean RhpPluginCleanup();

	/** Called when the host exits. */
	public abstract void RhpPluginFinalCleanup();
}
