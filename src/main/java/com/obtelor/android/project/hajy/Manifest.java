/*
 * Holds permission name strings as constants in a nested permission class, so code refers to them
 * by name.
 */
package com.obtelor.android.project.hajy;

public final class Manifest {

	public static final class permission {
		public static final String BEEM_SERVICE = "com.obtelor.android.project.mayday.BEEM_SERVICE";
		public static final String MAPS_RECEIVE = "com.obtelor.android.project.permission.MAPS_RECEIVE";
	}

}
