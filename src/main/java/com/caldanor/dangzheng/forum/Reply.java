/*
 * Serializable holder of a reply's id, text, author and time. All of them are strings stored as
 * given; the datetime is never parsed.
 */
package com.caldanor.dangzheng.forum;

import java.io.Serializable;

/**
 * A reply to a post.
 */
public class Reply implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String content;
	private String author;
	private String datetime;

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
}
