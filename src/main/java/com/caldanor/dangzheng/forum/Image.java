/*
 * Serializable holder of the two URL strings of a post picture. Both are null until set, and
 * nothing checks their form.
 */
package com.caldanor.dangzheng.forum;

import java.io.Serializable;

/**
 * A picture of a post: a thumbnail and the large picture it opens.
 */
public class Image implements Serializable {
	private static final long serialVersionUID = 1L;
	private String small_image_url;
	private String larger_image_url;

	public String getSmall_image_url() {
		return small_image_url;
	}

	public void setSmall_image_url(String small_image_url) {
		this.small_image_url = small_image_url;
	}

	public String getLarger_image_url() {
		return larger_image_url;
	}

	public void setLarger_image_url(String larger_image_url) {
		this.larger_image_url = larger_image_url;
	}
}
