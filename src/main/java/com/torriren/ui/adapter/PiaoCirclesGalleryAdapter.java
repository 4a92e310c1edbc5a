/*
 * Fills a gallery of recommended circles. Each item shows the circle name in white over a head
 * background, plus the circle icon loaded through AsyncImageView. Callers assign mList directly,
 * and the adapter reads it by position on each bind. Item views are inflated once and recycled
 * through a holder kept in the tag.
 */
package com.torriren.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class PiaoCirclesGalleryAdapter extends BaseAdapter {

    /**
     * Set directly by callers; while null the gallery shows no items.
     */
    public ArrayList<PiaoCircle> mList;

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the circle.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public AsyncTaskFactory.IResultCallback headCallback;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and view lookup happen once per item view; recycled views reuse the holder
        // from the tag.
        if (convertView == null) {
            convertView = View.inflate(PiaoaoApplication.globalContext,
                    R.layout.recommend_circle_item, null);
            holder = new ViewHolder();
            holder.head = (AsyncImageView) convertView
                    .findViewById(R.id.iv_circle_head);
            holder.name = (TextView) convertView
                    .findViewById(R.id.tv_circle_name);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Applied on every bind, including recycled items.
        initSkin(convertView);

        holder.name.setText(mList.get(position).CID);

        // The icon is requested by type, circle ID and URL.
        String headURL = mList.get(position).iconURL;

        // image type 1: circle icon
        holder.head.setUrl(new ImageBean(ImageType.CIRCLE_HEAD,
                mList.get(position).CID, headURL));

        return convertView;
    }

    /**
     * The drawable and color come from PiaoaoApplication.resourceContext.
     */
    private void initSkin(View view) {

        ImageView headBg = (ImageView) view
                .findViewById(R.id.iv_circle_head_bg);
        headBg.setImageDrawable(PiaoaoApplication.resourceContext
                .getResources().getDrawable(R.drawable.circle_head_bg));

        TextView nameTV = (TextView) view.findViewById(R.id.tv_circle_name);
        nameTV.setTextColor(PiaoaoApplication.resourceContext.getResources()
                .getColor(R.color.white));
    }

    class ViewHolder {
        AsyncImageView head;
        TextView name;
    }

}
