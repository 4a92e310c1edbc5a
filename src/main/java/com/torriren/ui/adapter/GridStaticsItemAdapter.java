/*
 * Fills a grid from the public titles array, inflating grid_item cells and pairing title i with
 * the i-th of the fixed icons.
 */
package com.torriren.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torriren.PiaoaoApplication;
import com.torriren.R;

/**
 * Statistics grid of a home page: one icon per entry of titles, with the title under it.
 */
public class GridStaticsItemAdapter extends BaseAdapter {

    /**
     * Titles are matched by position, so titles may hold at most six entries, and they must be in
     * this order.
     */
    private static final int[] ICONS = { R.drawable.home_piaoxin, R.drawable.home_visit,
            R.drawable.home_follow, R.drawable.home_fans, R.drawable.home_im, R.drawable.home_setting };

    public String[] titles;

    @Override
    public int getCount() {
        // Until titles is set, the grid is empty.
        return titles == null ? 0 : titles.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with the application context and no parent; a reused cell only has its icon
            // and text reset.
            convertView = View.inflate(PiaoaoApplication.globalContext, R.layout.grid_item, null);
        }
        ((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(ICONS[position]);
        ((TextView) convertView.findViewById(R.id.tv_statics)).setText(titles[position]);
        return convertView;
    }
}
