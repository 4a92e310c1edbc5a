/*
 * Shows a scrollable, zoomable tile map with marker overlays inside a ViewGroup. A centre
 * coordinate is turned into a centre tile index (xyz) and pixel anchors (point, cPoint) through
 * GpsUtil. A square grid of MapItem tiles keyed "x.y.z" is built around that tile, and each bitmap
 * comes from the shared map cache or an async ImageRequest answered in onImageRequestEnded. onDraw
 * paints the tiles, a translucent overlay, an optional circle, clustered PiaoXin markers and a
 * flag. Gestures move the view's scroll offset and centerPoint and add tiles, while the zoom
 * buttons and touch timers go through the private handler (100 hide controls, 200 rebuild zoom,
 * 300 evict tiles outside the window). The first onLayout has to run before anything else, because
 * it stores the screen size in the application and calls init(true) and gridcount(), whose fields
 * every other method reads.
 */
package com.torriren.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.torriren.service.image.ImageType;
import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.global.GlobalField;
import com.torriren.service.image.GDUtils;
import com.torriren.service.image.ImageBean;
import com.torriren.service.image.ImageRequest;
import com.torriren.util.AsyncTaskFactory;
import com.torriren.util.GpsUtil;
import com.torriren.util.MapViewOnClickListener;
import com.melrirel.common.msg.PiaoXin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 自定义的地图View，负责地图瓦片的加载与缓存、地图滚动和缩放、飘信标注的绘制以及单击地图获得标注等
 *
 * @see android.view.View
 */
public class MapView extends ViewGroup implements GestureDetector.OnGestureListener,
        ImageRequest.ImageRequestCallback {

    /**
     * Separator inside tile keys "x.y.z"; it is split with the escaped regex "\\." because
     * String.split takes a regular expression and a bare "." would match every character.
     */
    private static final String MAP_POINT = ".";

    // 滑动的距离（x轴）
    public static final int FLING_MIN_DISTANCE = 100;
    // 滑动的最小速度
    public static final int FLING_MIN_VELOCITY = 200;

    /**
     * 地图显示初始化图片
     */
    public Bitmap mBitmap;

    // 手势监听控件
    public GestureDetector mGestureDetector;

    /**
     * 上一次滚动事件的触点坐标
     */
    public float scrollX = 0, scrollY = 0;
    /**
     * 判断触屏后是否滚动过
     */
    public boolean isScroll = false;

    /**
     * 地图缩放级别，默认14级
     */
    public int zoomLevel = 14;

    /**
     * 地图中心点，中心点所在瓦片左上角对应的Point，右下角对应的Point，初始化时的中心点
     */
    public GpsUtil.Point centerPoint, topLeftPoint, bottomRightPoint,
            firstCenterPoint;

    /**
     * External handler that gets empty message 0 (500 ms after a drag ends, after zoom and after
     * the moveTo methods) and message 1 on every scroll step. It must be set through setHandler
     * before those paths run, since only onScroll checks it for null.
     */
    public Handler mHandler;

    /**
     * 经纬坐标换算Gps对象
     */
    public GpsUtil gpsUtil;

    /**
     * 缓存中的图片
     */
    private HashMap<String, MapItem> mapItems = new HashMap<String, MapItem>();

    /**
     * 缓存大小，默认为25，为9时只加载3×3张瓦片
     */
    private int cacheSize = 25;

    /**
     * 地图初始x，y偏移量，初始PoingF，中心PoingF
     */
    public int offsetX, offsetY;
    /**
     * point is the pixel position of the centre tile's top-left corner and cPoint that of the
     * centre coordinate, both from gps2Point in init; onScrollAdd places tile column i at point.x
     * - (leftX - i) * 256.
     */
    public PointF point, cPoint;

    /**
     * 中心瓦片左、上、右、下方向的瓦片个数
     */
    public int leftX, topX, rightX, bottomX;

    /**
     * 初始化，判断是否已经初始化
     */
    private boolean isFirst = false;

    /**
     * 屏幕的纬度跨度、经度跨度
     */
    public int latitudeSpan, longitudeSpan;

    /**
     * 键为网格坐标，值为该网格内的飘信标注
     */
    private HashMap<String, ColPoint> drawItems = new HashMap<String, ColPoint>();

    /**
     * 中心点所在瓦片的坐标
     */
    public int[] xyz;

    /**
     * 小方格的宽度和高度
     */
    float xWidth, yWidth;

    public Context mContext;

    /**
     * 自定义ZoomControl类
     */
    private ZoomControls zoomControls;

    /**
     * 地图可显示的经纬度范围
     */
    private static final double MIN_LA = -85.05112877980659,
            MAX_LA = 85.05112877980659, MIN_LON = -180.0,
            MAX_LON = 180.0;
    /**
     * 地球半径
     */
    private static final double EARTH_RADIUS = 6378.137;

    /**
     * Top-left drawing position of flagBmp: the target pixel minus half the bitmap width and its
     * full height, so the bitmap's bottom-centre sits on the flagged spot.
     */
    public PointF flagPoint;
    private boolean isShowFlag = true;

    /**
     * When true, taps move the flag instead of hit-testing markers, and touch-up, scroll and
     * zoom() send nothing to mHandler; moveToPosition switches it on.
     */
    private boolean ishandGps;

    /**
     * Black at alpha 51, painted over all tiles in onDraw to darken the map under the markers.
     */
    private Paint iPaint;
    /**
     * Marker icons, decoded once in initData and recycled in onDestroy.
     */
    Bitmap myPiaoxinBmp, myPiaotuBmp, otherPiaoxinBmp, otherPiaotuBmp,
            morePiaoBmp;
    Bitmap fmaleBmp;
    /**
     * Half-width and height of the cluster icon (more) and single icon (piao), used to anchor
     * icons by their bottom-centre and, in gridcount, to size the clustering cells.
     */
    private int moreOffsetX, moreOffsetY, piaoOffsetX, piaoOffsetY;
    private Paint xPaint;
    Bitmap flagBmp;

    /**
     * Margins in tiles around the tile window, used by recycleOtherBitmap and onImageRequestEnded
     * to decide what to keep; defaults 0, 3, 3, and 2, 7, 5 on big screens.
     */
    private int extraX = 0, extraY = 3, size = 3;

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initData();
        this.setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initData();
        this.setWillNotDraw(false);
    }

    public MapView(Context context) {
        super(context);
        mContext = context;
        initData();
        // ViewGroup skips onDraw unless willNotDraw is cleared, so every constructor clears it.
        this.setWillNotDraw(false);
    }

    /**
     * @param isLocation the isLocation to set
     */
    public void setLocation(boolean isLocation) {
        ishandGps = isLocation;
    }

    /**
     * @return the isLocation
     */
    public boolean isLocation() {
        return ishandGps;
    }

    /**
     * Counts the tiles needed on each side of the centre tile to cover the screen, treating
     * cPoint.x - offsetX as the centre tile's left edge. Example: width 480, cPoint.x 240, offsetX
     * 100 gives a left gap of 140, so leftX = (int)(140/256) + 1 = 1, and the right gap 480 - 240
     * - 256 + 100 = 84 gives rightX 1. A gap of 0 or less gives 0.
     */
    public void countX() {
        leftX = cPoint.x - offsetX > 0 ? (int) ((cPoint.x - offsetX) / 256) + 1
                : 0;
        topX = cPoint.y - offsetY > 0 ? (int) ((cPoint.y - offsetY) / 256) + 1
                : 0;
        rightX = PiaoaoApplication.getInstance().mapScreenWidth - cPoint.x
                - 256 + offsetX > 0 ? (int) ((PiaoaoApplication.getInstance().mapScreenWidth
                - cPoint.x - 256 + offsetX) / 256) + 1
                : 0;
        bottomX = PiaoaoApplication.getInstance().mapScreenHeight
                - cPoint.y
                - 256 + offsetY > 0 ? (int) ((PiaoaoApplication.getInstance().mapScreenHeight
                - cPoint.y - 256 + offsetY) / 256) + 1
                : 0;
    }

    /**
     * Holder that addPiaoxinToScreen fills with one marker and its snapped cell position before
     * building a ColPoint.
     */
    public class MapPiaoxinItem {
        public PiaoXin piaoXin;
        public int x, y;
    }

    /**
     * Gets touchCallBack on every touch and onClick with the tapped cell's marker list, or null
     * when the cell is empty.
     */
    public MapViewOnClickListener listener;

    public void setOnClickCallbackListener(MapViewOnClickListener listener) {
        this.listener = listener;
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * Called from each constructor before anything else, so every bitmap and paint exists before
     * the first layout. The text size is 14, 9 or 7 depending on the screen flags, and big screens
     * also widen the tile window margins.
     */
    public void initData() {
        mBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.downloading);
        gpsUtil = new GpsUtil();
        mPaint = new Paint();
        iPaint = new Paint();
        iPaint.setColor(Color.BLACK);
        iPaint.setAlpha(51);
        mPaint.setAntiAlias(true);
        mGestureDetector = new GestureDetector(this);
        myPiaoxinBmp = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.map_my_piao_icon);
        myPiaotuBmp = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.map_my_piaotu_icon);
        otherPiaoxinBmp = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.map_other_piao_icon);
        otherPiaotuBmp = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.map_other_piaotu_icon);
        morePiaoBmp = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.more_piaoxin_icon);
        flagBmp = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.map_point);
        fmaleBmp = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.map_other_fmale_piao_icon);

        moreOffsetX = morePiaoBmp.getWidth() / 2;
        moreOffsetY = morePiaoBmp.getHeight();

        piaoOffsetX = myPiaotuBmp.getWidth() / 2;
        piaoOffsetY = myPiaotuBmp.getHeight();

        xPaint = new Paint();
        xPaint.setColor(Color.rgb(55, 204, 243));
        xPaint.setTypeface(Typeface.create("宋体", Typeface.BOLD));
        xPaint.setAntiAlias(true);

        if (GlobalField.isBigScreen) {
            xPaint.setTextSize(14);
            extraX = 2;
            extraY = 7;
            size = 5;
        } else {
            if (GlobalField.screenAttitude == 2) {
                xPaint.setTextSize(9);
            } else {
                xPaint.setTextSize(7);
            }
        }
    }

    /**
     * Splits the map into clustering cells about one cluster icon in size, using integer division.
     * Example: width 480 and icon width 60 give moreOffsetX 30, x = 480 / 30 / 2 = 8 and xWidth
     * 60; height 800 and icon height 70 give y = 11 and yWidth = 800 / 11 = 72. A map narrower
     * than the icon makes x or y zero, and the next division then throws.
     */
    public void gridcount() {
        int x = PiaoaoApplication.getInstance().mapScreenWidth / moreOffsetX / 2;
        xWidth = PiaoaoApplication.getInstance().mapScreenWidth / x;
        int y = PiaoaoApplication.getInstance().mapScreenHeight / moreOffsetY;
        yWidth = PiaoaoApplication.getInstance().mapScreenHeight / y;
    }

    ;

    /**
     * Drops all tiles and rebuilds around the new centre, then resets scroll to 0 because init
     * lays tiles out in screen pixels measured from an unscrolled view.
     */
    public void setCenterPoint(GpsUtil.Point point) {
        this.centerPoint = point;
        mapItems.clear();
        init(true);
        if (this.getScrollX() != 0 || this.getScrollY() != 0) {
            this.scrollTo(0, 0);
        }
    }

    /**
     * Read as points[0] = centre, and points[1] and points[2] = points that must be visible; it
     * needs at least three elements and is also used by countCirCleRadius.
     */
    private GpsUtil.Point[] points;

    /**
     * Centres on points[0] and lowers zoomLevel one step at a time until points[1] and points[2]
     * both project strictly inside the screen, recomputing the centre tile and its corners on each
     * pass. It stops at zoom 2 whether or not they fit. If zoomLevel is already 2 or less on
     * entry, the loop never runs and nothing is initialised. It uses init(false), so the caller
     * clears mapItems first.
     */
    public void setPoints(GpsUtil.Point[] points) {
        this.points = points;
        while (zoomLevel > 2) {
            centerPoint = points[0];
            xyz = gpsUtil.Gps2XY(centerPoint.longitude, centerPoint.latitude,
                    zoomLevel);
            topLeftPoint = gpsUtil.XY2Gps(xyz[0], xyz[1], zoomLevel);
            bottomRightPoint = gpsUtil.XY2Gps(xyz[0] + 1, xyz[1] + 1,
                    zoomLevel);
            PointF p1 = gpsUtil.gps2Point(points[1], centerPoint,
                    bottomRightPoint, topLeftPoint);
            PointF p2;
            if (p1.x > 0
                    && p1.x < PiaoaoApplication.getInstance().mapScreenWidth
                    && p1.y > 0
                    && p1.y < PiaoaoApplication.getInstance().mapScreenHeight) {
                p2 = gpsUtil.gps2Point(points[2], centerPoint, bottomRightPoint,
                        topLeftPoint);
                if (p2.x > 0
                        && p2.x < PiaoaoApplication.getInstance().mapScreenWidth
                        && p2.y > 0
                        && p2.y < PiaoaoApplication.getInstance().mapScreenHeight) {
                    init(false);
                    this.invalidate();
                    return;
                }
            }
            zoomLevel--;
            if (zoomLevel == 2) {
                init(false);
                this.invalidate();
                break;
            }
        }
    }

    /**
     * Clamps latitude to MIN_LA..MAX_LA and wraps longitude by one full turn (for example -190
     * becomes 170). It then stores the centre as firstCenterPoint, the same object reference,
     * which stays the layout origin while scrolling replaces centerPoint with new objects. The
     * steps run in a fixed order: setSpan needs the tile corners, countX needs cPoint and the
     * offsets, and onScrollAdd needs leftX, topX and point. The flag is reset to the centre, and
     * init decides whether existing tiles are replaced.
     */
    public void init(final boolean init) {

        if (centerPoint.latitude > MAX_LA) {
            centerPoint.latitude = MAX_LA;
        } else if (centerPoint.latitude < MIN_LA) {
            centerPoint.latitude = MIN_LA;
        }
        if (centerPoint.longitude < MIN_LON) {
            centerPoint.longitude += (MAX_LON - MIN_LON);
        } else if (centerPoint.longitude > MAX_LON) {
            centerPoint.longitude += (MIN_LON - MAX_LON);
        }

        firstCenterPoint = centerPoint;
        xyz = gpsUtil.Gps2XY(centerPoint.longitude, centerPoint.latitude,
                zoomLevel);
        topLeftPoint = gpsUtil.XY2Gps(xyz[0], xyz[1], zoomLevel);
        bottomRightPoint = gpsUtil.XY2Gps(xyz[0] + 1, xyz[1] + 1, zoomLevel);
        offsetX = gpsUtil.iOffsetX(centerPoint, topLeftPoint, bottomRightPoint);
        offsetY = gpsUtil.iOffsetY(centerPoint, topLeftPoint, bottomRightPoint);
        point = gpsUtil.gps2Point(topLeftPoint, centerPoint, bottomRightPoint,
                topLeftPoint);
        cPoint = gpsUtil.gps2Point(centerPoint, centerPoint, bottomRightPoint,
                topLeftPoint);
        this.flagPointOnMap = new GpsUtil.Point(centerPoint.longitude,
                centerPoint.latitude);
        flagPoint = new PointF(cPoint.x - flagBmp.getWidth() / 2, cPoint.y
                - flagBmp.getHeight());
        setSpan();
        countX();
        onScrollAdd(init);
    }

    /**
     * Same layout as init(boolean), but the flag keeps its geographic position (flagPointOnMap
     * re-projected at the current zoom) and tiles are always replaced. flagPointOnMap must already
     * be set, which the first init(true) from onLayout guarantees.
     */
    public void init() {

        if (centerPoint.latitude > MAX_LA) {
            centerPoint.latitude = MAX_LA;
        } else if (centerPoint.latitude < MIN_LA) {
            centerPoint.latitude = MIN_LA;
        }
        if (centerPoint.longitude < MIN_LON) {
            centerPoint.longitude += (MAX_LON - MIN_LON);
        } else if (centerPoint.longitude > MAX_LON) {
            centerPoint.longitude += (MIN_LON - MAX_LON);
        }

        firstCenterPoint = centerPoint;
        xyz = gpsUtil.Gps2XY(centerPoint.longitude, centerPoint.latitude,
                zoomLevel);
        topLeftPoint = gpsUtil.XY2Gps(xyz[0], xyz[1], zoomLevel);
        bottomRightPoint = gpsUtil.XY2Gps(xyz[0] + 1, xyz[1] + 1, zoomLevel);
        offsetX = gpsUtil.iOffsetX(centerPoint, topLeftPoint, bottomRightPoint);
        offsetY = gpsUtil.iOffsetY(centerPoint, topLeftPoint, bottomRightPoint);
        point = gpsUtil.gps2Point(topLeftPoint, centerPoint, bottomRightPoint,
                topLeftPoint);
        cPoint = gpsUtil.gps2Point(centerPoint, centerPoint, bottomRightPoint,
                topLeftPoint);
        flagPoint = gpsUtil.gps2Point(this.flagPointOnMap, centerPoint,
                bottomRightPoint, topLeftPoint);
        flagPoint = new PointF(flagPoint.x - flagBmp.getWidth() / 2,
                flagPoint.y - flagBmp.getHeight());
        setSpan();
        countX();
        onScrollAdd(true);
    }


    /**
     * Wraps a tile column into 0..2^zoom-1 so the map repeats east-west. At zoom 3 (8 columns) -1
     * becomes 7 and 9 becomes 1; rows are never wrapped.
     */
    private int getMapXY(int xy) {
        int yu = (int) Math.pow(2, zoomLevel);
        while (xy < 0) {
            xy += yu;
        }
        while (xy > (yu - 1)) {
            xy -= yu;
        }
        return xy;
    }

    private int getMapABSY(int xy) {
        return (int) Math.pow(2, zoomLevel) - 1;
    }

    /**
     * 根据屏幕左上、右上、左下三个角的经纬度计算屏幕的经纬跨度
     */
    public void setSpan() {
        GpsUtil.Point p = gpsUtil.point2Gps(new PointF(0, 0),
                centerPoint, bottomRightPoint, topLeftPoint);

        GpsUtil.Point pRight = gpsUtil.point2Gps(new PointF(
                        PiaoaoApplication.getInstance().mapScreenWidth, 0), centerPoint,
                bottomRightPoint, topLeftPoint);
        GpsUtil.Point pBottom = gpsUtil.point2Gps(new PointF(0,
                        PiaoaoApplication.getInstance().mapScreenHeight), centerPoint,
                bottomRightPoint, topLeftPoint);

        latitudeSpan = (int) ((pBottom.latitude - p.latitude) * 500000);
        longitudeSpan = (int) ((pRight.longitude - p.longitude) * 500000);
    }

    /**
     * The cache name uses the wrapped column and raw row, matching getKey, but the URL gets the
     * unwrapped column. On a cache hit the bitmap goes straight onto the MapItem, so that item
     * must already exist under the same key, as both addToHashMap methods ensure. On a miss an
     * async request is started and its result arrives in onImageRequestEnded.
     */
    private void requestMapImg(int xx, int y, int type) {
        ImageBean imgBean = new ImageBean(ImageType.MAP_IMAGE,
                new StringBuffer().append(getMapXY(xx)).append(MAP_POINT)
                        .append(y).append(MAP_POINT).append(zoomLevel)
                        .toString(), AsyncTaskFactory.getMapUrl(xx, y,
                zoomLevel));
        if (GDUtils.getImageCache(getContext()).getMap(imgBean.strName) == null) {
            ImageRequest mRequest = new ImageRequest(this, imgBean, null);
            mRequest.load(getContext());
        } else {
            mapItems.get(getKey(xx, y, zoomLevel)).bitmap = GDUtils
                    .getImageCache(getContext()).getMap(imgBean.strName);
            invalidate();
        }
    }

    /**
     * Builds the same "x.y.z" string as ImageBean names and cache keys, so mapItems, the shared
     * cache and the request callback all find a tile by one key.
     */
    private String getKey(int x, int y) {
        return new StringBuilder().append(getMapXY(x)).append(MAP_POINT)
                .append(y).append(MAP_POINT).append(zoomLevel).toString();
    }

    private String getKey(int x, int y, int z) {
        return new StringBuilder().append(getMapXY(x)).append(MAP_POINT)
                .append(y).append(MAP_POINT).append(z).toString();
    }

    /**
     * Releasing a drag (outside hand-GPS mode) schedules mExec 500 ms later, and the next onScroll
     * cancels it. Every touch shows the zoom controls and restarts the 2-second timer that hides
     * them again through message 100. The detector's result is returned; onDown returns true, so
     * the rest of the gesture keeps arriving here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isScroll && event.getAction() == MotionEvent.ACTION_UP) {
            if (!ishandGps) {
                mHandler.postDelayed(mExec, 500);
            }
        }
        if (zoomControls != null) {
            if (zoomControls.getVisibility() == View.GONE) {
                zoomControls.show();
            }
        }
        handler.removeCallbacks(touchRun);
        handler.postDelayed(touchRun, 2000);
        if (listener != null) {
            this.listener.touchCallBack();
        }
        return mGestureDetector.onTouchEvent(event);
    }

    public Paint mPaint;
    private Paint circlePaint;

    /**
     * Drawing order sets stacking: tiles, with the placeholder mBitmap for any tile not loaded or
     * already recycled, then the overlay, circle, markers and flag on top. The overlay's right and
     * bottom add the absolute scroll, so it reaches past the visible window's far edge whichever
     * way the view has scrolled; at scroll (-100, 0) it spans -100 to width + 100 across a window
     * of -100 to width - 100.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Iterator<MapItem> pIter = mapItems.values().iterator();
        while (pIter.hasNext()) {
            MapItem map = pIter.next();
            Bitmap b = map.bitmap;

            if (b == null || b.isRecycled()) {
                b = mBitmap;
            }
            canvas.drawBitmap(b, map.x, map.y, mPaint);
        }
        canvas.drawRect(this.getScrollX(), this.getScrollY(),
                PiaoaoApplication.getInstance().mapScreenWidth
                        + Math.abs(this.getScrollX()),
                PiaoaoApplication.getInstance().mapScreenHeight
                        + Math.abs(this.getScrollY()), iPaint);
        if (isShowCircle) {
            canvas.drawCircle(flagPoint.x, flagPoint.y, radius, circlePaint);
        }

        Iterator<ColPoint> pIter1 = drawItems.values().iterator();
        while (pIter1.hasNext()) {
            ColPoint map = pIter1.next();
            // Clusters draw the count as text; single markers draw the icon for their type, and a
            // type not listed draws nothing.
            if (map.count > 1) {
                canvas.drawBitmap(morePiaoBmp, map.x, map.y, null);
                canvas.drawText(new StringBuilder().append(map.count)
                        .toString(), map.x + map.numberOffx,
                        map.y + map.numberOffy, xPaint);
            } else {
                switch (map.type) {
                    case ColPoint.TYPE_PIAO_MY:
                        canvas.drawBitmap(myPiaoxinBmp, map.x, map.y, null);
                        break;

                    case ColPoint.TYPE_TUPIAO_MY:
                        canvas.drawBitmap(myPiaotuBmp, map.x, map.y, null);
                        break;
                    case ColPoint.TYPE_PIAO_OTHER:
                        canvas.drawBitmap(otherPiaoxinBmp, map.x, map.y, null);
                        break;
                    case ColPoint.TYPE_TUPIAO_OTHER:
                        canvas.drawBitmap(otherPiaotuBmp, map.x, map.y, null);
                        break;
                    case ColPoint.TYPE_PIAO_FMALE:
                        canvas.drawBitmap(fmaleBmp, map.x, map.y, null);
                        break;
                }
            }
        }
        if (isShowFlag) {
            canvas.drawBitmap(flagBmp, flagPoint.x, flagPoint.y, null);
        }
    }

    public void setShowFlag(boolean isShow) {
        this.isShowFlag = isShow;
    }

    /**
     * A size of 9 makes onScrollAdd use a 3×3 grid and changes the cluster text's vertical offset;
     * 25 is the default.
     */
    public void setCacheSize(int size) {
        this.cacheSize = size;
    }

    /**
     * @return the centerPoint
     */
    public GpsUtil.Point getCenterPoint() {
        return centerPoint;
    }

    /**
     * @return the zoomLevel
     */
    public int getZoomLevel() {
        return zoomLevel;
    }

    /**
     * @param zoomLevel the zoomLevel to set
     */
    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    /**
     * @return the latitudeSpan
     */
    public int getLatitudeSpan() {
        return Math.abs(latitudeSpan);
    }

    /**
     * @return the longitudeSpan
     */
    public int getLongitudeSpan() {
        return Math.abs(longitudeSpan);
    }

    /**
     * Sets the level and adds tiles keyed with the new zoom via init(true); it neither clears
     * mapItems, recycles the cache nor resets scroll, as zoom() does.
     */
    public void zoomIn(int level) {
        this.zoomLevel = level;
        this.init(true);
        this.invalidate();
    }

    /**
     * Runs from message 200 after the zoom-button debounce. The cache is recycled and items are
     * cleared before init() so tiles from the previous level are not drawn, and scroll is reset
     * because the new layout is unscrolled. Markers are cleared and, outside hand-GPS mode,
     * message 0 goes to mHandler. The circle radius is recomputed because pixel distances change
     * with zoom.
     */
    public void zoom() {
        recycleMap();
        mapItems.clear();
        init();
        this.invalidate();
        if (this.getScrollX() != 0 || this.getScrollY() != 0) {
            this.scrollTo(0, 0);
        }
        drawItems.clear();
        if (!ishandGps) {
            mHandler.sendEmptyMessage(0);
        }
        if (isShowCircle) {
            countCirCleRadius();
        }
    }

    /**
     * Like setCenterPoint, but also sets the zoom, posts 300 to evict tiles outside the new
     * window, clears markers and sends 0 to mHandler whatever the hand-GPS mode.
     */
    public void moveToMyPosition(int zoomlevel, GpsUtil.Point point) {
        this.zoomLevel = zoomlevel;
        this.centerPoint = point;
        mapItems.clear();
        init(true);
        this.invalidate();
        handler.sendEmptyMessage(300);
        if (this.getScrollX() != 0 || this.getScrollY() != 0) {
            this.scrollTo(0, 0);
        }
        drawItems.clear();
        mHandler.sendEmptyMessage(0);
    }

    public void moveToFlagPosition() {
        this.centerPoint = flagPointOnMap;
        mapItems.clear();
        init(true);
        this.invalidate();
        handler.sendEmptyMessage(300);
        if (this.getScrollX() != 0 || this.getScrollY() != 0) {
            this.scrollTo(0, 0);
        }
        drawItems.clear();
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Scroll is reset and the cache emptied before setPoints picks the zoom that fits the points.
     * Hand-GPS mode is then switched on, so later taps move the flag.
     */
    public void moveToPosition(int zoomlevel, GpsUtil.Point[] points) {
        if (this.getScrollX() != 0 || this.getScrollY() != 0) {
            this.scrollTo(0, 0);
        }
        this.zoomLevel = zoomlevel;
        recycleMap();
        mapItems.clear();
        setPoints(points);
        drawItems.clear();
        ishandGps = true;
    }

    /**
     * Only the first layout stores the view size in the application singleton (read by countX,
     * gridcount, setSpan and setPoints) and builds the map, so later size changes are not
     * recomputed. Each child is made visible and laid out over the whole view from (0, 0) in this
     * view's own coordinates.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!isFirst) {
            PiaoaoApplication.getInstance().mapScreenHeight = bottom - top;
            PiaoaoApplication.getInstance().mapScreenWidth = right - left;
            init(true);
            gridcount();
            isFirst = true;
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            v.setVisibility(View.VISIBLE);
            v.measure(right - left, bottom - top);
            v.layout(left - left, top - top, right - left, bottom - top);
        }
    }

    /**
     * 清除缓存图
     */
    public void onDestroy() {
        recycleMap();
        if (!mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        if (!myPiaoxinBmp.isRecycled()) {
            myPiaoxinBmp.recycle();
        }
        if (!myPiaotuBmp.isRecycled()) {
            myPiaotuBmp.recycle();
        }
        if (!otherPiaoxinBmp.isRecycled()) {
            otherPiaoxinBmp.recycle();
        }
        if (!otherPiaotuBmp.isRecycled()) {
            otherPiaotuBmp.recycle();
        }
        if (!morePiaoBmp.isRecycled()) {
            morePiaoBmp.recycle();
        }
        if (!flagBmp.isRecycled()) {
            flagBmp.recycle();
        }
        if (!fmaleBmp.isRecycled()) {
            fmaleBmp.recycle();
        }
    }

    /**
     * 清理图片缓存
     */
    public void recycleMap() {
        clearRefer();
        Iterator<String> pKeys = GDUtils.getImageCache(getContext())
                .getMapCache().keySet().iterator();
        while (pKeys.hasNext()) {
            String key = pKeys.next();
            if (GDUtils.getImageCache(getContext()).getMapCache().get(key)
                    .get() != null) {
                if (!GDUtils.getImageCache(getContext()).getMapCache().get(key)
                        .get().isRecycled()) {
                    GDUtils.getImageCache(getContext()).getMapCache().get(key)
                            .get().recycle();
                }
            }
            pKeys.remove();
            GDUtils.getImageCache(getContext()).getMapCache().remove(key);
        }
    }


    /**
     * Clearing isScroll makes the first onScroll of a new gesture measure from the down event
     * instead of the last stored position.
     */
    public boolean onDown(MotionEvent e) {
        isScroll = false;
        return true;
    }

    public void onShowPress(MotionEvent e) {
    }

    /**
     * Tap position plus scroll gives content coordinates. In hand-GPS mode the flag's
     * bottom-centre moves to the tap, and the geographic point is computed against
     * firstCenterPoint because content pixels are relative to the layout-time centre. Otherwise
     * the tap's cell indices form the same "col.row" key used by addPiaoxinToScreen, and that
     * cell's markers, or null, go to the listener.
     */
    public boolean onSingleTapUp(MotionEvent e) {
        if (ishandGps) {
            flagPoint.x = e.getX() + this.getScrollX() - flagBmp.getWidth() / 2;
            flagPoint.y = e.getY() + this.getScrollY() - flagBmp.getHeight();
            flagPointOnMap = gpsUtil
                    .point2Gps(new PointF(flagPoint.x + flagBmp.getWidth() / 2,
                            flagPoint.y + flagBmp.getHeight()), firstCenterPoint,
                            bottomRightPoint, topLeftPoint);
            this.invalidate();
        } else {
            int[] xy = getXY(e.getX() + MapView.this.getScrollX(),
                    e.getY() + MapView.this.getScrollY());
            if (listener != null) {
                if (drawItems.get(new StringBuilder().append(xy[2]).append(".")
                        .append(xy[3]).toString()) != null) {
                    listener.onClick(drawItems
                            .get(new StringBuilder().append(xy[2]).append(".")
                                    .append(xy[3]).toString()).piaos);
                } else {
                    listener.onClick(null);
                }
            }
        }
        return false;
    }

    private GpsUtil.Point flagPointOnMap;

    /**
     * Recomputed from flagPoint on every call, so it reflects the latest tap.
     */
    public GpsUtil.Point getFlagPointOnMap() {
        this.flagPointOnMap = gpsUtil.point2Gps(new PointF(flagPoint.x
                        + flagBmp.getWidth() / 2, flagPoint.y + flagBmp.getHeight()),
                firstCenterPoint, bottomRightPoint, topLeftPoint);
        return flagPointOnMap;
    }

    /**
     * The first step measures the finger travel from the down event, later steps from the stored
     * scrollX and scrollY (the last touch point, not the View scroll). The pixel delta becomes
     * degrees through the centre tile's scale, the centre is clamped and wrapped, and the view
     * scrolls opposite to the finger. Message 1 is sent and any pending mExec cancelled, so
     * message 0 only follows a drag that stopped.
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        if (!ishandGps) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(1);
                mHandler.removeCallbacks(mExec);
            }
        }
        double lon, lat;
        if (isScroll == false) {
            isScroll = true;

            lon = gpsUtil.getLongitudeScale(bottomRightPoint, topLeftPoint)
                    * (e2.getX() - e1.getX());
            lat = gpsUtil.getLatitudeScale(bottomRightPoint, topLeftPoint)
                    * (e2.getY() - e1.getY());

            centerPoint = new GpsUtil.Point(
                    centerPoint.longitude - lon, centerPoint.latitude
                    - lat);

            if (centerPoint.latitude > MAX_LA) {
                centerPoint.latitude = MAX_LA;
            } else if (centerPoint.latitude < MIN_LA) {
                centerPoint.latitude = MIN_LA;
            }
            if (centerPoint.longitude < MIN_LON) {
                centerPoint.longitude += (MAX_LON - MIN_LON);
            } else if (centerPoint.longitude > MAX_LON) {
                centerPoint.longitude += (MIN_LON - MAX_LON);
            }

            this.scrollBy(-(int) (e2.getX() - e1.getX()),
                    -(int) (e2.getY() - e1.getY()));
        } else {
            lon = gpsUtil.getLongitudeScale(bottomRightPoint, topLeftPoint)
                    * (e2.getX() - scrollX);
            lat = gpsUtil.getLatitudeScale(bottomRightPoint, topLeftPoint)
                    * (e2.getY() - scrollY);
            centerPoint = new GpsUtil.Point(
                    centerPoint.longitude - lon, centerPoint.latitude - lat);
            if (centerPoint.latitude > MAX_LA) {
                centerPoint.latitude = MAX_LA;
            } else if (centerPoint.latitude < MIN_LA) {
                centerPoint.latitude = MIN_LA;
            }
            if (centerPoint.longitude < MIN_LON) {
                centerPoint.longitude += (MAX_LON - MIN_LON);
            } else if (centerPoint.longitude > MAX_LON) {
                centerPoint.longitude += (MIN_LON - MAX_LON);
            }

            this.scrollBy(-(int) (e2.getX() - scrollX),
                    -(int) (e2.getY() - scrollY));
        }
        scrollX = e2.getX();
        scrollY = e2.getY();

        // scrx is the content x of the grid's first column. Scrolling left of it adds one column
        // per event; otherwise whole tiles are dropped. Example: point.x 100 and leftX 1 give scrx
        // -156; getScrollX 400 gives leftX = 1 - (int)556 / 256 = -1, so the grid starts at 356,
        // right of the centre tile.
        float scrx = point.x - leftX * 256;
        float scry = point.y - topX * 256;

        if (this.getScrollX() < scrx)
            leftX++;
        else {
            leftX = leftX - (int) (this.getScrollX() - scrx) / 256;
        }

        if (this.getScrollY() < scry)
            topX++;
        else {
            topX = topX - (int) (this.getScrollY() - scry) / 256;
        }
        // true replaces every grid tile, so all grid tiles are requested again on each scroll
        // step; a cache hit fills them at once.
        onScrollAdd(true);
        this.invalidate();
        return false;
    }

    public void onLongPress(MotionEvent e) {

    }

    /**
     * Acts only when horizontal travel exceeds 100 px and horizontal speed exceeds 200 px/s. It
     * moves the view and centre by the delta from the last touch point, and adds no tiles here.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        double lon, lat;
        if (Math.abs(e1.getX() - e2.getX()) > FLING_MIN_DISTANCE
                && Math.abs(velocityX) > FLING_MIN_VELOCITY) { // 当用户开始滑动的时

            if (isScroll == false) {
                isScroll = true;
                lon = gpsUtil.getLongitudeScale(bottomRightPoint, topLeftPoint)
                        * (e2.getX() - e1.getX());
                lat = gpsUtil.getLatitudeScale(bottomRightPoint, topLeftPoint)
                        * (e2.getY() - e1.getY());
                this.scrollBy(-(int) (e2.getX() - e1.getX()),
                        -(int) (e2.getY() - e1.getY()));
            } else {
                lon = gpsUtil.getLongitudeScale(bottomRightPoint, topLeftPoint)
                        * (e2.getX() - scrollX);
                lat = gpsUtil.getLatitudeScale(bottomRightPoint, topLeftPoint)
                        * (e2.getY() - scrollY);
                this.scrollBy(-(int) (e2.getX() - scrollX),
                        -(int) (e2.getY() - scrollY));
            }
            scrollX = e2.getX();
            scrollY = e2.getY();
            centerPoint = new GpsUtil.Point(
                    centerPoint.longitude - lon, centerPoint.latitude - lat);
            this.invalidate();
        }
        return false;
    }

    /**
     * Sends message 0 to mHandler, posted 500 ms after a drag ends.
     */
    private Runnable mExec = new Runnable() {
        public void run() {
            mHandler.sendEmptyMessage(0);
        }
    };

    /**
     * Maps a content pixel to a clustering cell: indices are truncated and then shifted by 1 for
     * non-negative coordinates, so 0..xWidth is cell 1 and -xWidth..0 is cell 0. It returns the
     * cell's horizontal centre, its bottom edge and both indices. Example: xWidth 60, yWidth 72
     * and (130, 50) give xcod 3 and ycod 1, so the result is [150, 72, 3, 1].
     */
    public int[] getXY(float mapX, float mapY) {
        int xcod = 0, ycod = 0;
        if (mapX < 0) {
            xcod = (int) (mapX / xWidth);
        } else {
            xcod = (int) (mapX / xWidth) + 1;
        }
        if (mapY < 0) {
            ycod = (int) (mapY / yWidth);
        } else {
            ycod = (int) (mapY / yWidth) + 1;
        }
        return new int[]{(int) (xWidth * (xcod - 0.5)),
                (int) (ycod * yWidth), xcod, ycod};
    }

    /**
     * Marker coordinates are stored ×1e6 and projected against firstCenterPoint so they share the
     * tiles' content coordinates whatever the scroll. Each marker snaps to a cell, the first in a
     * cell becomes a single icon anchored at the cell's bottom-centre, and later ones turn it into
     * a cluster. The map's iteration order decides which marker comes first and the order of
     * piaos.
     */
    public void addPiaoxinToScreen(
            LinkedHashMap<Long, PiaoXin> map) {
        drawItems.clear();
        Iterator<PiaoXin> pIter = map.values().iterator();
        while (pIter.hasNext()) {
            PiaoXin piao = pIter.next();
            MapPiaoxinItem item = new MapPiaoxinItem();
            item.piaoXin = piao;
            PointF point = new GpsUtil().gps2Point(new GpsUtil.Point(
                            piao.position.longitudeE6 / 1000000.0,
                            piao.position.latitudeE6 / 1000000.0), firstCenterPoint,
                    bottomRightPoint, topLeftPoint);
            int temp[] = getXY(point.x, point.y);
            item.x = temp[0];
            item.y = temp[1];

            ColPoint c = new ColPoint(item.x, item.y,
                    piao.position.longitudeE6 / 1000000.0,
                    piao.position.latitudeE6 / 1000000.0);
            // The current user's markers pick the image or plain icon; for other users, authorSex
            // 1 overrides the image choice with the female icon.
            if (item.piaoXin.authorUID.equals(PiaoaoApplication.getInstance()
                    .getUserId_2())) {
                c.type = item.piaoXin.hasImage ? ColPoint.TYPE_TUPIAO_MY
                        : ColPoint.TYPE_PIAO_MY;
            } else {
                c.type = item.piaoXin.hasImage ? ColPoint.TYPE_TUPIAO_OTHER
                        : ColPoint.TYPE_PIAO_OTHER;
                if (piao.authorSex != null && piao.authorSex == 1) {
                    c.type = ColPoint.TYPE_PIAO_FMALE;
                }
            }

            String k = new StringBuilder().append(temp[2]).append(".")
                    .append(temp[3]).toString();
            if (!drawItems.containsKey(k)) {
                c.x = c.x - piaoOffsetX;
                c.y = c.y - piaoOffsetY;
                c.piaos.add(piao);
                drawItems.put(k, c);
            } else {
                ColPoint point1 = drawItems.get(k);
                // When the second marker joins, y moves from bottom - piaoOffsetY to bottom -
                // moreOffsetY, so the taller or shorter cluster icon keeps its bottom on the cell
                // edge; x keeps the single-icon offset.
                if (point1.piaos.size() == 1) {
                    point1.y = point1.y + piaoOffsetY - moreOffsetY;
                }
                point1.count++;
                point1.type = ColPoint.TYPE_PIAO_MORE;
                point1.piaos.add(piao);

                // The count text offsets are pixel positions inside the cluster icon, chosen by
                // the measured text width and the screen flags. numberOffy depends on cacheSize
                // being 25.
                if (xPaint.measureText(new StringBuilder().append(point1.count)
                        .toString()) > 10) {

                    if (GlobalField.isBigScreen) {
                        point1.numberOffx = 42;
                    } else {
                        if (GlobalField.screenAttitude == 2) {
                            point1.numberOffx = 27;
                        } else {
                            point1.numberOffx = 18;
                        }
                    }
                } else {
                    if (GlobalField.isBigScreen) {
                        point1.numberOffx = 46;
                    } else {
                        if (point1.count >= 10) {
                            if (GlobalField.screenAttitude == 2) {
                                point1.numberOffx = 28;
                            } else {
                                point1.numberOffx = 21;
                            }
                        } else {
                            if (GlobalField.screenAttitude == 2) {
                                point1.numberOffx = 31;
                            } else {
                                point1.numberOffx = 23;
                            }
                        }
                    }
                }
                if (cacheSize == 25) {
                    point1.numberOffy = 18;
                } else {
                    if (GlobalField.screenAttitude == 2) {
                        point1.numberOffy = 12;
                    } else {
                        point1.numberOffy = 10;
                    }
                }
            }
        }
        this.invalidate();
    }

    /**
     * Adds a tile only when its key is missing, with a null bitmap put before the request so both
     * the cache-hit branch and the callback can find the item.
     */
    public void addToHashMap(int x, int y, float offx, float offy, Bitmap b) {
        if (!mapItems.containsKey(getKey(x, y))) {
            mapItems.put(getKey(x, y), new MapItem(x, y, zoomLevel, offx, offy,
                    null)); // 这里是初始化加载图片方法
            requestMapImg(x, y, 11);
        }
    }

    /**
     * Always replaces the item, so the tile shows the placeholder until the cache or the request
     * fills it again.
     */
    public void addToHashMap(int x, int y, float offx, float offy) {

        mapItems.put(getKey(x, y), new MapItem(x, y, zoomLevel, offx, offy,
                null));
        requestMapImg(x, y, 11);
    }

    /**
     * Lays out a square grid of tiles, starting leftX columns left of and topX rows above the
     * centre tile xyz, 256 pixels apart in content coordinates. The grid is five tiles per side by
     * default, four at zoom 2 where the world is four tiles wide, and three when cacheSize is 9,
     * which overrides zoom 2. With leftX 2, column i = 0 sits at point.x - 512. true replaces
     * existing items; false only adds missing ones.
     */
    public void onScrollAdd(boolean init) {

        int gridSize = 5;
        if (zoomLevel == 2) {
            gridSize = 4;
        }
        if (cacheSize == 9) {
            gridSize = 3;
        }
        for (int i = 0; i < gridSize; i++) {
            for (int j = 0; j < gridSize; j++) {
                if (init) {

                    // Columns are wrapped here, but rows are passed unchanged into the key and URL
                    // even when outside 0..2^zoom-1.
                    addToHashMap(getMapXY(xyz[0] - leftX + i), xyz[1] - topX
                                    + j, point.x - (leftX - i) * 256,
                            point.y - (topX - j) * 256);
                } else {

                    addToHashMap(getMapXY(xyz[0] - leftX + i), xyz[1] - topX
                                    + j, point.x - (leftX - i) * 256,
                            point.y - (topX - j) * 256, null);
                }
            }
        }
    }

    /**
     * 清除硬引用
     */
    public void clearRefer() {
        Iterator<MapItem> pIter = mapItems.values().iterator();
        while (pIter.hasNext()) {
            MapItem map = pIter.next();
            map.bitmap = null;
        }
    }

    /**
     * Requests every current item again, so cached tiles return at once and the rest reload
     * asynchronously.
     */
    public void myViewOnResume() {
        Iterator<MapItem> pIter = mapItems.values().iterator();
        while (pIter.hasNext()) {
            MapItem map = pIter.next();
            requestMapImg(map.mapX, map.mapY, 11);
        }
    }

    /**
     * Keeps cache entries at the current zoom whose row lies in
     * xyz[1]-topX-extraX..xyz[1]-topX+extraY and whose column lies in the window starting at
     * xyz[0]-leftX. Everything else is recycled and removed from both the cache and mapItems. The
     * column test has two wrap cases. Example with defaults at zoom 3: xyz[0] 1 and leftX 2 start
     * the window at -1, so it keeps x ≥ 8 - 1 - 0 = 7 or x ≤ 1 + 3 = 4. Keys without three parts
     * are dropped, and non-numeric parts make parseInt throw.
     */
    public void recycleOtherBitmap() {
        Iterator<String> pTmpKeys = GDUtils.getImageCache(getContext())
                .getMapCache().keySet().iterator();
        while (pTmpKeys.hasNext()) {
            boolean isRecyle = true;
            String key = pTmpKeys.next();
            String temp[] = key.split("\\" + MAP_POINT);
            if (temp.length == 3) {
                int x = Integer.parseInt(temp[0]);
                int y = Integer.parseInt(temp[1]);
                int z = Integer.parseInt(temp[2]);

                if (z == zoomLevel) {

                    if (y >= xyz[1] - topX - extraX && y <= xyz[1] - topX + extraY) {
                        if (xyz[0] - leftX < 0) {

                            if (x >= (Math.pow(2, zoomLevel)
                                    - Math.abs(xyz[0] - leftX) - extraX)) {
                                isRecyle = false;
                            } else if (x <= xyz[0] + extraY) {
                                isRecyle = false;
                            }

                        } else {
                            if (xyz[0] - leftX + size > (Math.pow(2, zoomLevel) - 1)) {

                                if (x >= (xyz[0] - leftX - extraX)) {
                                    isRecyle = false;
                                } else if (x <= (xyz[0] - leftX - Math.pow(2,
                                        zoomLevel) + extraY)) {
                                    isRecyle = false;
                                }

                            } else {
                                if (x >= (xyz[0] - leftX - extraX) && x <= (xyz[0] - leftX + extraY)) {
                                    isRecyle = false;
                                }
                            }
                        }
                    }

                }

            }
            // Entries whose cache value is null are left in place; the others are removed through
            // the iterator to avoid concurrent modification.
            if (isRecyle) {
                if (GDUtils.getImageCache(getContext()).getMapCache().get(key) != null) {
                    if (GDUtils.getImageCache(getContext()).getMapCache()
                            .get(key).get() != null) {
                        if (!GDUtils.getImageCache(getContext()).getMapCache()
                                .get(key).get().isRecycled()) {
                            GDUtils.getImageCache(getContext()).getMapCache()
                                    .get(key).get().recycle();
                        }
                    }
                    pTmpKeys.remove();
                    this.mapItems.remove(key);
                }
            }
        }
    }

    /**
     * 100 hides the zoom controls (posted 2 s after the last touch), 200 rebuilds at the new zoom
     * (500 ms after the last zoom click), and 300 evicts tiles outside the window.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    if (zoomControls != null) {
                        zoomControls.hide();
                    }
                    break;

                case 200:
                    zoom();
                    break;
                case 300:
                    recycleOtherBitmap();
                    break;
            }
        }

        ;
    };

    Runnable touchRun = new Runnable() {
        public void run() {
            handler.sendEmptyMessage(100);
        }
    };

    /**
     * 外面传进来的ZoomContrl赋值
     */
    public void setZoomControls(ZoomControls zoomControls) {
        this.zoomControls = zoomControls;
        zoomControls.setVisibility(View.GONE);

        zoomControls.setOnZoomInClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                MapView.this.zoomLevel++;
                if (MapView.this.zoomLevel == 19) {
                    MapView.this.zoomLevel--;
                }
                handler.removeCallbacks(zoomMsg);
                handler.postDelayed(zoomMsg, 500);
            }
        });

        zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                MapView.this.zoomLevel--;
                if (MapView.this.zoomLevel == 1) {
                    MapView.this.zoomLevel++;
                }
                handler.removeCallbacks(zoomMsg);
                handler.postDelayed(zoomMsg, 500);
            }
        });

    }

    Runnable zoomMsg = new Runnable() {
        public void run() {
            handler.sendEmptyMessage(200);
        }
    };

    /**
     * One tile of the grid: wrapped column, row, zoom, top-left content-pixel position, and a
     * bitmap that stays null until loaded. equals compares the "x.y.z" string, the same format as
     * the map keys.
     */
    public class MapItem {
        public int mapX, mapY, mapZ;
        public float x, y;
        public Bitmap bitmap;

        public MapItem(int mapX, int mapY, int mapZ, float x, float y,
                       Bitmap bitmap) {
            super();
            this.mapX = mapX;
            this.mapY = mapY;
            this.mapZ = mapZ;
            this.x = x;
            this.y = y;
            this.bitmap = bitmap;
        }

        public MapItem() {
            super();
        }

        @Override
        public boolean equals(Object o) {
            return toString().equals(o.toString());
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append(mapX);
            sb.append(MAP_POINT);
            sb.append(mapY);
            sb.append(MAP_POINT);
            sb.append(mapZ);
            return sb.toString();
        }
    }

    /**
     * One marker or cluster drawn in a clustering cell; x and y are the icon's draw position, and
     * log and lat hold the first marker's coordinates. equals compares "x:y" strings.
     */
    class ColPoint {
        public int x, y;
        public int count = 1;
        public ArrayList<PiaoXin> piaos = new ArrayList<PiaoXin>();
        public double log, lat;
        public int type;
        public static final int TYPE_PIAO_MY = 1;
        public static final int TYPE_TUPIAO_MY = 2;
        public static final int TYPE_PIAO_OTHER = 3;
        public static final int TYPE_TUPIAO_OTHER = 4;
        public static final int TYPE_PIAO_MORE = 5;
        public static final int TYPE_PIAO_FMALE = 6;

        public ColPoint(int x, int y, double log, double lat) {
            super();
            this.x = x;
            this.y = y;
            this.log = log;
            this.lat = lat;
        }

        /**
         * Text offset of the count inside the cluster icon; it stays 0 until a second marker joins
         * the cell.
         */
        public int numberOffx, numberOffy;

        @Override
        public String toString() {
            return new StringBuilder().append(x).append(":").append(y)
                    .toString();
        }

        @Override
        public boolean equals(Object o) {
            return o.toString().equals(this.toString());
        }
    }

    @Override
    public void onImageRequestStarted(ImageRequest imgRequest) {

    }

    /**
     * A failed tile keeps its null bitmap and the placeholder stays until requestMapImg is called
     * for it again, for example by myViewOnResume or a replacing onScrollAdd.
     */
    @Override
    public void onImageRequestFailed(ImageRequest imgRequest,
                                     Throwable throwable) {

    }

    /**
     * A result is kept only if it is at the current zoom and inside the same window that
     * recycleOtherBitmap keeps, so the two tests must change together. A kept bitmap goes into the
     * shared cache and onto its item if that item still exists; otherwise the method returns
     * before redrawing. A rejected bitmap, such as one arriving after a zoom or a scroll away, is
     * recycled at once. Each handled result then triggers a redraw and an eviction pass through
     * message 300.
     */
    @Override
    public void onImageRequestEnded(ImageRequest imgRequest, Bitmap b) {

        if (imgRequest.getBean() != null) {
            String str = imgRequest.getBean().strName;
            String temp[] = str.split("\\" + MAP_POINT);

            if (temp != null && temp.length == 3) {
                int[] xyz1 = new int[3];
                xyz1[0] = Integer.parseInt(temp[0]);
                xyz1[1] = Integer.parseInt(temp[1]);
                xyz1[2] = Integer.parseInt(temp[2]);

                boolean isAdd = false;
                if (xyz1[2] == zoomLevel) {

                    if (xyz1[1] >= xyz[1] - topX - extraX && xyz1[1] <= xyz[1] - topX + extraY) {
                        if (xyz[0] - leftX < 0) {

                            if (xyz1[0] >= (Math.pow(2, zoomLevel)
                                    - Math.abs(xyz[0] - leftX) - extraX)) {
                                isAdd = true;
                            } else if (xyz1[0] <= xyz[0] + extraY) {
                                isAdd = true;
                            }

                        } else {
                            if (xyz[0] - leftX + size > (Math.pow(2, zoomLevel) - 1)) {
                                if (xyz1[0] >= xyz[0] - leftX - extraX) {
                                    isAdd = true;
                                } else if (xyz1[0] <= xyz[0] - leftX - Math.pow(2,
                                        zoomLevel) + extraY) {
                                    isAdd = true;
                                }
                            } else {
                                if (xyz1[0] >= xyz[0] - leftX - extraX && xyz1[0] <= xyz[0] - leftX + extraY) {
                                    isAdd = true;
                                }
                            }
                        }
                    }

                    if (isAdd) {
                        String k = getKey(xyz1[0], xyz1[1], xyz1[2]);
                        GDUtils.getImageCache(getContext()).putMap(k, b);
                        if (mapItems == null || mapItems.get(k) == null) {
                            return;
                        }
                        mapItems.get(k).bitmap = b;
                    } else {
                        if (b != null) {
                            if (!b.isRecycled()) {
                                b.recycle();
                            }
                        }
                    }

                } else {
                    if (b != null) {
                        if (!b.isRecycled()) {
                            b.recycle();
                        }
                    }
                }
                this.invalidate();
                handler.sendEmptyMessage(300);
            }
        }
    }

    @Override
    public void onImageRequestCancelled(ImageRequest imgRequest) {

    }

    private boolean isShowCircle;

    /**
     * The paint is created here, so the circle can only be drawn after this call. radius stays 0
     * until countCirCleRadius runs, which zoom() does while the circle is shown.
     */
    public void setShowCircle(boolean b) {
        this.isShowCircle = b;
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.rgb(55, 204, 253));
        circlePaint.setAlpha(150);
    }

    private int radius;

    /**
     * The radius is the larger screen distance from points[0] to points[1] or points[2], projected
     * at the current centre. Example: p0 (240,400), p1 (300,480) and p2 (240,340) give d1 100 and
     * d2 60, so radius 100. Nothing changes when setPoints was never called.
     */
    public void countCirCleRadius() {
        if (points != null) {
            PointF p0 = gpsUtil.gps2Point(points[0], centerPoint,
                    bottomRightPoint, topLeftPoint);
            PointF p1 = gpsUtil.gps2Point(points[1], centerPoint,
                    bottomRightPoint, topLeftPoint);
            PointF p2 = gpsUtil.gps2Point(points[2], centerPoint,
                    bottomRightPoint, topLeftPoint);
            int d1 = (int) Math.sqrt(Math.pow(p0.x - p1.x, 2) + Math.pow(p0.y - p1.y, 2));
            int d2 = (int) Math.sqrt(Math.pow(p0.x - p2.x, 2) + Math.pow(p0.y - p2.y, 2));
            radius = d1 > d2 ? d1 : d2;
        }
    }

    /**
     * 计算两个点之间的距离
     *
     * @param p1 点1
     * @param p2 点2
     */
    public int getDistance(GpsUtil.Point p1,
                           GpsUtil.Point p2) {
        double lat1 = p1.latitude;
        double lng1 = p1.longitude;
        double lat2 = p2.latitude;
        double lng2 = p2.longitude;
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS * 1000;
        s = s / 1.414 / 2.f;
        return (int) s;
    }

    /**
     * Degrees to radians.
     */
    private double rad(double d) {
        return d * Math.PI / 180.0;
    }
}
