/*
 * Plain serializable holder for one post: its text fields, review state, pictures and replies.
 * Values are stored as given, with no checks.
 */
package com.caldanor.dangzheng.forum;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One post of the forum (社情民意), passed to ReplyForumActivity as the Serializable extra
 * "forum". checkflag is the review status (0 pending, 1 passed, 2 rejected) and check the
 * reviewer's reason for a rejection.
 */
public class Forum implements Serializable {
	/**
	 * A fixed version id, so a Forum serialized into an extra reads back with this class.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String content;
	private String author;
	private String datetime;
	private String title;
	/**
	 * Kept as a string, so states are compared as "0", "1" and "2" with equals, not as numbers.
	 */
	private String checkflag;
	private String check;
	/**
	 * Both lists are null until set and are held by reference, so a caller's later changes to a
	 * list show through the post.
	 */
	private ArrayList<Image> images;
	private ArrayList<Reply> replys;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public ArrayList<Reply> getReplys() {
		return replys;
	}

	public void setReplys(ArrayList<Reply> replys) {
		this.replys = replys;
	}
}
