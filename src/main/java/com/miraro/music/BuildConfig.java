package com.miraro.music;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
