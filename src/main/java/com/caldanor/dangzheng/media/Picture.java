/*
 * Serializable picture set with its text, review state and images. PictureXml fills checkflag and
 * check from the status and rejectopinion attributes, and PictureManager stores them in the
 * columns shenheflag and shenhe.
 */
package com.caldanor.dangzheng.media;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A picture set. checkflag is its review state: "0" pending, "1" passed, "2" rejected, and check
 * the review comment of a rejected set.
 */
public class Picture implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String description;
	private String checkflag;
	private String check;
	/**
	 * Held by reference. PictureManager.insert loops over it without a null check, so set a list,
	 * even an empty one, before caching.
	 */
	private ArrayList<Image> images;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCheckflag() {
		return checkflag;
	}

	public void setCheckflag(String checkflag) {
		this.checkflag = checkflag;
	}

	public String getCheck() {
		return check;
	}

	public void setCheck(String check) {
		this.check = check;
	}

	public ArrayList<Image> getImages() {
		return images;
	}

	public void setImages(ArrayList<Image> images) {
		this.images = images;
	}
}
