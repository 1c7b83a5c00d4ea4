/*
 * Stand-in for the Rhapsody host's Java API (not the host's code): an instance.
 * The in-memory implementation is in Model.
 */
package com.telelogic.rhapsody.core;

/**
 * Instance: a part of a class or a global object of a package.
 */
public interface IRPInstance extends IRPRelation {
}
