/*
 * Stand-in for the Rhapsody host's Java API (not the host's code): a classifier.
 * The in-memory implementation is in Model.
 */
package com.telelogic.rhapsody.core;

/**
 * Classifier: a class, a file or a type.
 */
public interface IRPClassifier extends IRPUnit {
}
