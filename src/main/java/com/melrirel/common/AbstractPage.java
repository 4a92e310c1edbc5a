package com.melrirel.common;

import java.io.Serializable;

import org.json.JSONable;

/**
 * Paging fields shared by the *Page classes; each subclass reads and writes them in its own
 * fromJSON/toJSON.
 */
public abstract class AbstractPage implements JSONable, Serializable {
	private static final long serialVersionUID = 1L;
	public int currentPage;
	public int totalPage;
	public Long timeStamp;
	public boolean hasMore;

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public Long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(Long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}
}
