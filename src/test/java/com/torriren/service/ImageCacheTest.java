package com.torriren.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import android.graphics.Bitmap;

import com.torriren.AppTest;
import com.torriren.PiaoaoApplication;
import com.torriren.service.image.GDUtils;
import com.torriren.service.image.ImageBean;
import com.torriren.service.image.ImageCache;
import com.torriren.service.image.ImageLoader;
import com.torriren.service.image.ImageRequest;
import com.torriren.service.image.ImageType;
import com.torriren.util.AsyncTaskFactory;

/** Images are cached by url and type, map tiles by "x.y.z" apart from them; low memory drops images only. */
public class ImageCacheTest extends AppTest {

	/** The bitmap or the failure that the request ends with. */
	private static Object load(ImageBean bean) {
		Object[] out = new Object[1];
		new ImageRequest(new ImageRequest.ImageRequestCallback() {
			public void onImageRequestStarted(ImageRequest r) {
			}

			public void onImageRequestFailed(ImageRequest r, Throwable t) {
				out[0] = t;
			}

			public void onImageRequestEnded(ImageRequest r, Bitmap b) {
				out[0] = b;
			}

			public void onImageRequestCancelled(ImageRequest r) {
			}
		}, bean, null).load(PiaoaoApplication.globalContext);
		waitUntil("the image", () -> out[0] != null);
		return out[0];
	}

	@Test
	public void imagesAndMapTilesAreKeptApart() {
		int x = (int) (System.nanoTime() % 1000);
		String url = AsyncTaskFactory.getMapUrl(x, 388, 10);
		// a tile, as MapView asks for it: it reaches the map, not the image cache
		ImageBean tile = new ImageBean(ImageType.MAP_IMAGE, x + ".388.10", url);
		Bitmap b = (Bitmap) load(tile);
		// the loader keeps the cache of the process's first application, the map asks the current one
		ImageCache cache = ReflectionHelpers.getStaticField(ImageLoader.class, "sImageCache");
		assertNull(cache.get(tile.getCacheKey()));
		GDUtils.getImageCache(PiaoaoApplication.globalContext).putMap(tile.strName, b);
		// a tile kept in the map cache is not fetched again
		assertTrue(load(tile) instanceof Exception);

		// the same picture as a photo is kept under its url and type, not among the tiles
		ImageBean photo = new ImageBean(ImageType.PHOTO_ON_PIAO_DETAIL, System.nanoTime(), url);
		Bitmap p = (Bitmap) load(photo);
		assertSame(p, cache.get(photo.getCacheKey()));
		assertNull(cache.get(new ImageBean(ImageType.PHOTO_ON_HOME, photo.longId, url).getCacheKey()));
		assertNull(cache.getMap(photo.getCacheKey()));

		cache.putMap(tile.strName, b);
		cache.onLowMemoryReceived();
		assertNull(cache.get(photo.getCacheKey()));
		assertNotNull(cache.getMap(tile.strName));
	}
}
