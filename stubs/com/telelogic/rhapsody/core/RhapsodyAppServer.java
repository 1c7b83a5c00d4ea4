/*
 * Stand-in for the Rhapsody host's Java API (not the host's code): finds the applications created
 * in this JVM.
 */
package com.telelogic.rhapsody.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the running applications; the last one created is the active one.
 */
public class RhapsodyAppServer {

	/** Applications in the order they were created. */
	private static final List<IRPApplication> applications = new ArrayList<IRPApplication>();

	/**
	 * @param application The new application.
	 * @return Its ID.
	 */
	static String register(IRPApplication application) {
		applications.add(application);
		return "Application" + applications.size();
	}

	/**
	 * This stub finds only applications created in this JVM, not running host processes.
	 */
	public static IRPApplication getActiveRhapsodyApplication() {
		return applications.isEmpty() ? null : applications.get(applications.size() - 1);
	}

	public static List<String> getActiveRhapsodyApplicationIDList() {
		List<String> ids = new ArrayList<String>();
		for (IRPApplication application : applications) {
			ids.add(application.getApplicationConnectionString());
		}
		return ids;
	}

	public static IRPApplication getActiveRhapsodyApplicationByID(String id) {
		for (IRPApplication application : applications) {
			if (application.getApplicationConnectionString().equals(id)) {
				return application;
			}
		}
		return null;
	}
}
