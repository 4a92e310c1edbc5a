/*
 * String constants for radio types; CellTower implements this interface to use them.
 */
package com.melrirel.common.geo.basis.towers;

public interface RadioType {
	public final String CDMA = "cdma";
	public final String GSM = "gsm";
}
