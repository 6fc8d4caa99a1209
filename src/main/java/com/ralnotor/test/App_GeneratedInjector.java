/*
 * Single-method interface through which SingletonC injects dependencies into App.
 */
package com.ralnotor.test;

public interface App_GeneratedInjector {
  void injectApp(App app);
}
