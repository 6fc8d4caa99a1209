/*
 * Single-method interface through which ActivityC injects dependencies into MainActivity.
 */
package com.ralnotor.test;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity activity);
}
