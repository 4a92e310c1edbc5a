/*
 * Describes one image server: its disk, memory and CPU load figures, a timestamp, and the base
 * URLs for uploads and downloads.
 */
package com.melrirel.common.ds;

import java.io.Serializable;

/**
 * 图片服务器对象
 */
public class ImageServer implements Serializable {
	private static final long serialVersionUID = -8032255688663336492L;

	/** 硬盘空余量 */
	public long freeSpace;

	/** 硬盘总量 */
	public long totalSpace;

	/** JVM 空余内存 */
	public long freeMemory;

	/** JVM 总内存 */
	public long totalMemory;

	/** CPU负载 */
	public double cpuLoad;

	/** 时间戳 */
	public long timeStamp;

	/** 图片上传基础路径 */
	public String imageUploadBaseURL;

	/** 图片下载基础路径 */
	public String imageDownloadBaseURL;

	/**
	 * Identity rests only on the two base URLs; the load figures and timestamp are ignored, so a
	 * refreshed report from the same server compares equal.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof ImageServer) {
			ImageServer other = (ImageServer) obj;
			if (this.imageUploadBaseURL.equals(other.imageUploadBaseURL)
					&& this.imageDownloadBaseURL
							.equals(other.imageDownloadBaseURL)) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Built from the same two URLs as equals; with both null it is 31 * (31 * 17) = 16337.
		int result = 17;
		result = 31 * result
				+ (imageUploadBaseURL == null ? 0 : imageUploadBaseURL.hashCode());
		result = 31 * result
				+ (imageDownloadBaseURL == null ? 0 : imageDownloadBaseURL.hashCode());
		return result;
	}
}
