package com.bratator.igas;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
