/*
 * Describes one logical server by its URL, online state and timestamp.
 */
package com.melrirel.common.ds;

import java.io.Serializable;

/**
 * 逻辑服务器对象
 */
public class LsServer implements Serializable{
	private static final long serialVersionUID = 2438768849463333267L;
	
	/** 逻辑服务器地址 */
	public String logicalServerURL;
	
	/** 本服务器上线状态 */
	public int state;
	
	/** 时间戳 */
	public long timeStamp;

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if(obj instanceof LsServer){
			LsServer other = (LsServer)obj;
			try{
				// Equality uses the URL alone; if this URL is null the call throws and the catch
				// leaves the result false.
				result = this.logicalServerURL.equals(other.logicalServerURL);
			}catch(Throwable t){}
		}
		return result;
	}

	@Override
	public int hashCode() {
		return logicalServerURL == null ? 0 : logicalServerURL.hashCode();
	}
}
