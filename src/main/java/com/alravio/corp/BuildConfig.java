package com.alravio.corp;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
