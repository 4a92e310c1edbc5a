package com.torriren.service.gps;

import com.melrirel.common.geo.Point;

/**
 * Receives each new position from GPSSupport.onLocationChanged, as integer E6 degrees.
 */
public interface GPSUserInfoCallBack {
	void newPositionSignal(Point newPoint); 
}
