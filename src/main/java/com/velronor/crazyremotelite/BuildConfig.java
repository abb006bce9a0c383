package com.velronor.crazyremotelite;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
