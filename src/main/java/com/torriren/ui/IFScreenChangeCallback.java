package com.torriren.ui;

/**
 * 当屏幕方向改变时所要进行的操作接口定义
 */
public interface IFScreenChangeCallback {
	
	/**
	 * 参数为方向常量，调用相应方法实现对应功能
	 * @param direction 方向常量
	 */
	void screenChanged(int direction );
}
