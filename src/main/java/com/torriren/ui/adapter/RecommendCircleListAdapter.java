/*
 * Lists recommended circles, each with a checkbox that starts checked. Every check change is
 * recorded in checkResults, an array parallel to the list that callers read to learn which circles
 * were chosen. Each row shows the circle icon, name, manager nickname and announcement. getView
 * inflates a new row on every call instead of reusing convertView, so a checkbox listener is never
 * carried over to another position.
 */
package com.torriren.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torriren.service.image.ImageType;
import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.service.image.AsyncImageView;
import com.torriren.service.image.ImageBean;
import com.torriren.util.AsyncTaskFactory;
import com.melrirel.common.circle.PiaoCircle;

import java.util.ArrayList;

public class RecommendCircleListAdapter extends BaseAdapter {
    private ArrayList<PiaoCircle> mList;

    /**
     * Same length as the list given to setData, with index i holding row i's check state; null
     * until setData runs.
     */
    public boolean[] checkResults;

    /**
     * Loops over the list's current size, so setData must have run since the list last grew, or
     * the array is too short.
     */
    public void initCheckResults() {
        int length = mList.size();
        for (int i = 0; i < length; i++) {
            checkResults[i] = true;
        }
    }

    /**
     * Replaces the list and builds a new all-true array of its size, so 4 circles give four true
     * entries. Earlier choices are dropped, and a null list throws.
     */
    public void setData(ArrayList<PiaoCircle> mList) {
        this.mList = mList;
        int length = mList.size();
        checkResults = new boolean[length];
        for (int i = 0; i < checkResults.length; i++) {
            checkResults[i] = true;
        }
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public AsyncTaskFactory.IResultCallback callback;

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        view = View.inflate(PiaoaoApplication.globalContext,
                R.layout.list_recommend_circle_item, null);
        ViewHolder holder = new ViewHolder();
        holder.circleHead = (AsyncImageView) view
                .findViewById(R.id.iv_circle_head);

        holder.circleName = (TextView) view.findViewById(R.id.tv_circle_name);
        holder.managerName = (TextView) view.findViewById(R.id.tv_manager_name);
        holder.circleNotice = (TextView) view.findViewById(R.id.tv_notice);
        holder.cb = (CheckBox) view.findViewById(R.id.check_box);
        // The saved state is set before the listener is attached, so the write-back only runs on
        // later toggles.
        holder.cb.setChecked(checkResults[position]);

        holder.cb
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Writes to the position captured when the row was bound.
                        checkResults[position] = isChecked;
                    }
                });

        // Clears the head image before the async load starts.
        holder.circleHead.setImageBitmap(null);
        holder.circleName.setText(mList.get(position).CID);
        holder.managerName.setText(mList.get(position).managerNickname);
        holder.circleNotice.setText(mList.get(position).announcement);

        initSkin(view);

        // Null or empty announcements show a fixed placeholder text instead.
        if (mList.get(position).announcement == null
                || mList.get(position).announcement.equals(""))
            holder.circleNotice.setText("该圈子还没有公告");

        // The icon is requested by type, circle ID and URL.
        String headUrl = mList.get(position).iconURL;
        // image type 1: circle icon
        holder.circleHead.setUrl(new ImageBean(ImageType.CIRCLE_HEAD,
                mList.get(position).CID, headUrl));

        return view;
    }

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

        CheckBox cb;

        TextView circleNotice;

    }
}
