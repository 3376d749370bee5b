/*
 * Serializable pair of URL strings for one image of a picture set. PictureManager stores them in
 * the small_image_url and larger_image_url columns.
 */
package com.caldanor.dangzheng.media;

import java.io.Serializable;

/**
 * One image of a picture set: a small one for the grid and a larger one for the browser.
 */
public class Image implements Serializable {
	private static final long serialVersionUID = 1L;
	private String smallImageUrl;
	private String largerImageUrl;

	public String getSmallImageUrl() {
		return smallImageUrl;
	}

	public void setSmallImageUrl(String smallImageUrl) {
		this.smallImageUrl = smallImageUrl;
	}

	public String getLargerImageUrl() {
		return largerImageUrl;
	}

	public void setLargerImageUrl(String largerImageUrl) {
		this.largerImageUrl = largerImageUrl;
	}
}
