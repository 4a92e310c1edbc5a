/*
 * Contract for a session on one social network. An implementation logs in by password or by a key
 * of one of the LOGIN_TYPE kinds, reads the host user and paged contacts, posts news with an
 * optional picture, and exports the token string.
 */
package com.melrirel.common.sns;

import com.melrirel.common.error.PiaoException;

import java.io.File;

public interface SnsInterface {
	public static int LOGIN_TYPE_TOKENSTR = 0;
	public static int LOGIN_TYPE_VERTIFY_CODE = 1;
	public static int LOGIN_TYPE_SESSION_KEY = 2;
	public static int LOGIN_TYPE_OPENID_OPENKEY = 3;

	public boolean loginByKey(int loginType, String key)throws PiaoException;
	
	
	public boolean login(String userName, String password) throws PiaoException;
	
	public void logout();
	
	public SnsUserInfo getHostUserInfo();
	
	public String getHostUserInfoStr();
	
	public SnsContact[] getContactUserInfo( int page,int maxCount);
	
	public void releaseNews(String content);
	
	public void releaseNews(String content,File picture);
	
	public String getTokenStr();
}
