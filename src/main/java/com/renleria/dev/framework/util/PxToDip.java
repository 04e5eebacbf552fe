/*
 * Converts pixels to dip, rounding to the nearest whole number.
 */
package com.renleria.dev.framework.util;

public class PxToDip {

	public static int px2dip(float density, float pxValue) {
		// Adding 0.5 before the int cast rounds instead of truncating: density 1.5, px 100 gives
		// 66.67 + 0.5, which becomes 67.
		return (int) (pxValue / density + 0.5f);
	}

}
