/*
 * Simple serializable entry pairing an id, a label and a drawable resource id; toString returns
 * the label, so the item displays as its text.
 */
package com.edu.renrentong.entity;

import java.io.Serializable;

public class BaseItem implements ApplicationEntity, Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String text;
	private int drawable;

	public BaseItem(int id, String text, int drawabeId) {
		super();
		this.id = id;
		this.text = text;
		this.drawable = drawabeId;
	}

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public int getDrawable() {
		return drawable;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setDrawable(int id) {
		this.drawable = id;
	}

	@Override
	public String toString() {
		return this.text;
	}

}
