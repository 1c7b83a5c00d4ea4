/*
 * Stand-in for the Rhapsody host's Java API (not the host's code): a module.
 * The in-memory implementation is in Model.
 */
package com.telelogic.rhapsody.core;

/**
 * Module: a file, metaclass "Module".
 */
public interface IRPModule extends IRPClassifier {
}
