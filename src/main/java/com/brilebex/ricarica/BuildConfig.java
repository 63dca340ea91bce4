package com.brilebex.ricarica;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
