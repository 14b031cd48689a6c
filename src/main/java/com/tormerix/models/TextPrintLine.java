package com.tormerix.models;

/**
 * One line of text to print. Position 0 is left, 1 centre and 2 right; size is the font size.
 */
public class TextPrintLine {
	private int type;
	private int position;
	private int size = 24;
	private String content = "";

	public void setType(int type) {
		this.type = type;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getPosition() {
		return position;
	}

	public int getSize() {
		return size;
	}

	public String getContent() {
		return content;
	}
}
