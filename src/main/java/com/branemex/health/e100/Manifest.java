/*
 * Holds permission name strings as constants in a nested permission class, so code can refer to
 * them by field instead of by literal.
 */
package com.branemex.health.e100;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
	public static final class permission {
		public static final java.lang.String JPUSH_MESSAGE="com.branemex.health.e100.permission.JPUSH_MESSAGE";
		public static final java.lang.String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
	}
}
