package com.dravodex.pelbenor.lib.locations.model;

import java.io.Serializable;

/**
 * A category with the flag that says whether its locations are shown, as ticked in the category
 * filter screen.
 */
public class CategoryFilter implements Serializable {

	private static final long serialVersionUID = -6203482870194736512L;

	private Category category;
	private boolean visible = true;

	public CategoryFilter(Category category) {
		this.category = category;
	}

	public Category getCategory() {
		return category;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void changeVisible() {
		this.visible = !this.visible;
	}
}
