/*
 * Immutable handle position in zoomed pixels, optionally carrying the modification model that
 * dragging the handle should use.
 */
package hu.briletix.pdfterminator.snippeteditor.selection;

import hu.briletix.pdfterminator.snippeteditor.selection.modification.ModificationModel;

public class ModificationPointData {

	private final ModificationModel model;
	private final float x;
	private final float y;

	/**
	 * Handle without a model; getModel returns null.
	 */
	public ModificationPointData(float x, float y) {
		this.model = null;
		this.x = x;
		this.y = y;
	}

	public ModificationPointData(float x, float y, final ModificationModel model) {
		this.x = x;
		this.y = y;
		this.model = model;
	}

	public ModificationModel getModel() {
		return model;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
