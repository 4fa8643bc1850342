package com.lorranor.sibhelal;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
