/*
 * Shows circles as rows of piao_circle_item, each with the circle's name, manager nickname,
 * announcement and an icon loaded through AsyncImageView. The list comes from one of the array
 * constructors or from setData, and getView reads it by position on every bind. The adapter also
 * serves as the list's item-click and scroll listener. A row tap opens the circle detail screen,
 * the location icon opens the map screen with the circle's bounds, and a fling pauses icon
 * loading. Both taps start activities through mContext, which only the Context constructor or a
 * direct field write sets; onItemClick also needs it to be an Activity.
 */
package com.torriren.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torriren.service.image.ImageType;
import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.service.gps.Geo;
import com.torriren.service.image.AsyncImageView;
import com.torriren.service.image.ImageBean;
import com.torriren.ui.MapPiaoXinPositionActivity;
import com.torriren.ui.UI_CircleDetail;
import com.torriren.util.AsyncTaskFactory;
import com.melrirel.common.circle.PiaoCircle;
import com.melrirel.common.circle.PiaoCirclePage;
import com.melrirel.common.geo.Point;

import java.util.ArrayList;

public class CircleListAdapter extends BaseAdapter implements
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * Stays null until an array constructor or setData runs; getCount then reports 0 rows.
     */
    private ArrayList<PiaoCircle> mList;
    public AsyncTaskFactory.IResultCallback callback;
    public Context mContext;

    public CircleListAdapter() {

    }

    public CircleListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Copies each element of the array into a new list in array order; a null array throws when
     * the loop starts.
     */
    public CircleListAdapter(PiaoCircle[] myCircles) {
        if (mList != null)
            mList.clear();
        else
            mList = new ArrayList<PiaoCircle>();
        for (PiaoCircle pc : myCircles) {
            mList.add(pc);
        }
    }

    /**
     * Own circles come first and recommended ones after: with 2 own and 3 recommended, rows 0-1
     * are own and rows 2-4 recommended. Neither argument may be null.
     */
    public CircleListAdapter(PiaoCirclePage recommend, PiaoCircle[] myCircles) {
        PiaoCircle[] circles = new PiaoCircle[myCircles.length
                + recommend.items.length];
        System.arraycopy(myCircles, 0, circles, 0, myCircles.length);
        System.arraycopy(recommend.items, 0, circles, myCircles.length,
                recommend.items.length);

        if (mList != null)
            mList.clear();
        else
            mList = new ArrayList<PiaoCircle>();
        for (PiaoCircle pc : circles) {
            mList.add(pc);
        }

    }

    /**
     * Returns a new array holding the current rows in order, or null if no list was ever set.
     */
    public PiaoCircle[] getCircles() {
        if (mList == null) {
            return null;
        } else {
            int size = mList.size();
            return mList.toArray(new PiaoCircle[size]);
        }
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show up once the view
     * refreshes.
     */
    public void setData(ArrayList<PiaoCircle> mList) {
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Returns the position, not the circle; callers get circles through getCircles.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated and its views looked up once; recycled rows reuse the holder stored in
        // the tag.
        if (view == null) {
            view = View.inflate(PiaoaoApplication.globalContext,
                    R.layout.piao_circle_item, null);

            holder = new ViewHolder();
            holder.circleHead = (AsyncImageView) view
                    .findViewById(R.id.iv_circle_head);

            holder.circleName = (TextView) view
                    .findViewById(R.id.tv_circle_name);
            holder.managerName = (TextView) view
                    .findViewById(R.id.tv_manager_name);
            holder.circlePosition = (ImageView) view
                    .findViewById(R.id.iv_location);
            holder.circleNotice = (TextView) view.findViewById(R.id.tv_announce);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Runs on every bind, so recycled rows get the skin drawables again.
        initSkin(view);

        // A new listener replaces the old one on each bind, so a recycled row opens the circle it
        // now shows. The circle is looked up when tapped, not when bound.
        holder.circlePosition.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PiaoCircle pc = mList.get(position);

                // p1 and p3 are the low and high corners of the circle's outer rectangle.
                Point p1 = new Point();
                p1.longitudeE6 = pc.getOutRect().minLongitudeE6;
                p1.latitudeE6 = pc.getOutRect().minLatitudeE6;

                Point p3 = new Point();
                p3.longitudeE6 = pc.getOutRect().maxLongitudeE6;
                p3.latitudeE6 = pc.getOutRect().maxLatitudeE6;

                // half of the side length of the square whose diagonal spans the circle's bounds
                int Radius = (int) ((Geo.GetDistance(p1, p3) / 1.414) / 2.0);
                // For a corner-to-corner distance of 2828, Radius is 2828 / 1.414 = 2000, halved
                // to 1000 and truncated to int. The map screen gets the center, this radius and
                // both corners.
                Intent mIntent = new Intent(mContext,
                        MapPiaoXinPositionActivity.class);
                mIntent.putExtra("latitudeE6", pc.center.latitudeE6);
                mIntent.putExtra("longitudeE6", pc.center.longitudeE6);
                mIntent.putExtra("Radius", Radius);
                mIntent.putExtra("minLatitudeE6", p1.latitudeE6);
                mIntent.putExtra("minLongitudeE6", p1.longitudeE6);
                mIntent.putExtra("maxLatitudeE6", p3.latitudeE6);
                mIntent.putExtra("maxLongitudeE6", p3.longitudeE6);
                mIntent.putExtra("showCirclePosition", true);
                mContext.startActivity(mIntent);
            }
        });

        holder.circleName.setText(mList.get(position).CID);
        holder.managerName.setText(mList.get(position).managerNickname);

        holder.circleNotice.setText(mList.get(position).announcement);
        // Null or empty announcements are replaced with a fixed placeholder text, overwriting what
        // the line above set.
        if (mList.get(position).announcement == null
                || mList.get(position).announcement.equals(""))
            holder.circleNotice.setText("该圈子还没有公告");

        // The icon is requested by type, circle ID and URL, and AsyncImageView does the loading.
        String headUrl = mList.get(position).iconURL;

        // image type 1: circle icon
        holder.circleHead.setUrl(new ImageBean(ImageType.CIRCLE_HEAD,
                mList.get(position).CID, headUrl));

        return view;
    }

    /**
     * Takes drawables from PiaoaoApplication.resourceContext rather than from the row's own
     * context.
     */
    private void initSkin(View view) {
        view.setBackgroundDrawable(PiaoaoApplication.resourceContext
                .getResources().getDrawable(R.drawable.circle_item_bg));

        ImageView headBgIV = (ImageView) view
                .findViewById(R.id.iv_circle_head_bg);
        headBgIV.setImageDrawable(PiaoaoApplication.resourceContext
                .getResources().getDrawable(R.drawable.circle_head_bg));

    }

    static class ViewHolder {
        AsyncImageView circleHead;

        TextView circleName;

        TextView managerName;

        ImageView circlePosition;

        TextView circleNotice;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The list position indexes mList directly, so the ListView must have no header rows. The
        // request code is 0.
        Intent intent = new Intent(mContext, UI_CircleDetail.class);
        intent.putExtra("circlename", mList.get(position).CID);

        ((Activity) mContext).startActivityForResult(intent, 0);

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // pause image loading while the list is flinging
        final int childCount = view.getChildCount();
        // Only rows on screen are children. Each icon pauses while flinging and resumes on any
        // other scroll state, and rows without an icon view are skipped.
        for (int i = 0; i < childCount; ++i) {
            AsyncImageView asyncImageView = (AsyncImageView) view.getChildAt(i)
                    .findViewById(R.id.iv_circle_head);
            if (asyncImageView != null) {
                asyncImageView.setPaused(scrollState == SCROLL_STATE_FLING);
            }
        }

    }

}
