package com.solrerex.flurrytest;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
