package com.lt.compose_views;

public final class R {
  private R() {}
}
