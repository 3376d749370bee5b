/*
 * Public mutable fields. isAddButton defaults to false, so a new instance is a picture slot until
 * it is marked.
 */
package com.caldanor.dangzheng.media;

import java.io.Serializable;

/**
 * A slot of AddPictureActivity's grid: a chosen picture's file path, or the add button.
 */
public class LocalImage implements Serializable {
	private static final long serialVersionUID = 1L;
	public String path;
	public boolean isAddButton;
}
