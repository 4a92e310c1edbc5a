/*
 * Callback contract for a personal settings screen: one method per user action, with two save
 * overloads, one for settings and one for profile data plus a photo.
 */
package com.torriren.ui;

import android.graphics.Bitmap;

import com.melrirel.common.setting.PersonalSetting;
import com.melrirel.common.user.UserInfo;

/**
 * 个人资料设置
 */
public interface IFPersonalSetting {
	public abstract void onClickChangePw(String oldPw,String newPw);
	public abstract void onClickCancel();
	public abstract void onClickSave(PersonalSetting setting);
	public abstract void onClickPhoto();
	public abstract void onClickSave(UserInfo userInfo,Bitmap photo);
}
