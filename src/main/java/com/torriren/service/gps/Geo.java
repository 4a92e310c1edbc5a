package com.torriren.service.gps;

import com.torriren.util.Utils;
import com.melrirel.common.geo.Point;

public class Geo {

	/**
	 * Distance between two E6 points in metres, as Utils.getDistance computes it.
	 */
	public static int GetDistance(Point point1, Point point2) {
		return Utils.getDistance(point1, point2);
	}
}
