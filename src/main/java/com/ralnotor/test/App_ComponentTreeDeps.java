/*
 * Empty marker class with no members, state or behavior.
 */
package com.ralnotor.test;

public final class App_ComponentTreeDeps {
}
