package com.torriren.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.graphics.PointF;

import com.torriren.AppTest;
import com.torriren.PiaoaoApplication;

/** The map's tile and screen maths, and the geocoder's answers read as the map screens ask. */
public class GpsUtilTest extends AppTest {

	@Test
	public void tilesAndScreenPointsMapBackToTheirPlace() {
		PiaoaoApplication.getInstance().mapScreenWidth = 480;
		PiaoaoApplication.getInstance().mapScreenHeight = 800;
		GpsUtil g = new GpsUtil();
		GpsUtil.Point c = new GpsUtil.Point(116.391, 39.907);
		// the map servers' tile of Beijing at zoom 10, and its corners around the point
		assertArrayEquals(new int[] { 843, 388, 10 }, g.Gps2XY(c.longitude, c.latitude, 10));
		GpsUtil.Point tl = g.XY2Gps(843, 388, 10), br = g.XY2Gps(844, 389, 10);
		assertTrue(tl.longitude < c.longitude && c.longitude < br.longitude);
		assertTrue(tl.latitude > c.latitude && c.latitude > br.latitude);
		assertArrayEquals(new int[] { 843, 388, 10 }, g.Gps2XY(tl.longitude + 1e-9, tl.latitude - 1e-9, 10));

		// the centre is in the middle of the screen, the tile's corner iOffset pixels up and left
		PointF mid = g.gps2Point(c, c, br, tl), corner = g.gps2Point(tl, c, br, tl);
		assertEquals(240, mid.x, 1e-3);
		assertEquals(400, mid.y, 1e-3);
		assertEquals(240 - g.iOffsetX(c, tl, br), corner.x, 1);
		assertEquals(400 - g.iOffsetY(c, tl, br), corner.y, 1);

		// a screen point and back; a pixel right and down is east and south by the scales
		PointF back = g.gps2Point(g.point2Gps(new PointF(10, 700), c, br, tl), c, br, tl);
		assertEquals(10, back.x, 1e-3);
		assertEquals(700, back.y, 1e-3);
		GpsUtil.Point next = g.point2Gps(new PointF(241, 401), c, br, tl);
		assertEquals(c.longitude + g.getLongitudeScale(br, tl), next.longitude, 1e-9);
		assertEquals(c.latitude + g.getLatitudeScale(br, tl), next.latitude, 1e-5);
		assertTrue(g.getLatitudeScale(br, tl) < 0);
	}

	@Test
	public void geocoderAnswersGiveAPlaceOrAPoint() {
		// as MapActivity asks: latitude first
		String url = AsyncTaskFactory.getGpsToLocationURL(39.907, 116.391);
		assertEquals("39.907,116.391", GpsUtil.gpsToLocation(new String[] { url, "39.907", "116.391" }));
		// a home place: the answer names no province, so its address
		assertEquals("39.907,116.391", GpsUtil.gpsToLocation(true, new String[] { url, "39.907", "116.391", "1" }));

		// the name goes into the URL raw; it is sent encoded
		String name = "39.907, 116.391";
		GpsUtil.Point[] found = GpsUtil.urlToPoint(AsyncTaskFactory.getNameToGpsUrl(name), name);
		assertEquals(1, found.length);
		assertEquals(116.391, found[0].longitude, 1e-9);
		assertEquals(39.907, found[0].latitude, 1e-9);
		assertNull(GpsUtil.urlToPoint(AsyncTaskFactory.getNameToGpsUrl("无此地"), "无此地"));
	}
}
