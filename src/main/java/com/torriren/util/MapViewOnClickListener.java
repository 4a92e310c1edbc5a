package com.torriren.util;

import com.melrirel.common.geo.PointInfo;
import com.melrirel.common.msg.PiaoXin;

import java.util.ArrayList;

public interface MapViewOnClickListener {

	/**
	 * 当单个标记点被点击的时候调用此方法
	 * 
	 * @param data
	 *            该点的信息
	 */
	public void onPointClick(ArrayList<PointInfo> data);

	/**
	 * 当地图上含有多个点时被调用该方法
	 * 
	 * @param data
	 *            选中的点的集合
	 */
	public void onClick(ArrayList<PiaoXin> data);
	
	public void touchCallBack();
	/**
	 * @param point 最后一次touch事件
	 */
	public void returnPoint(GpsUtil.Point point);
}
