package com.solrerex.store;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
