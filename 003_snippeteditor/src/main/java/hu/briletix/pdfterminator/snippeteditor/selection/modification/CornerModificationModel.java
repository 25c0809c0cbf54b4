/*
 * Holds the shared logic for the four corner drags, which resize a selection around a fixed
 * anchor. Each subclass computes that anchor from the original zoomed selection. Every new mouse
 * point is paired with the anchor to build the resulting selection.
 */
package hu.briletix.pdfterminator.snippeteditor.selection.modification;

import hu.briletix.pdfterminator.snippeteditor.pdf.ZoomedAreaSelection;
import hu.briletix.pdfterminator.snippeteditor.selection.AbstractSelectionPaintModel;

import java.awt.Point;

import org.apache.log4j.Logger;

public abstract class CornerModificationModel extends ModificationModel {
	
	public CornerModificationModel(AbstractSelectionPaintModel parentModel) {
		super(parentModel);
	}
	
	private final static Logger logger = Logger.getLogger(CornerModificationModel.class);

	protected abstract Point getStartPoint();

	/**
	 * The anchor is recomputed on each call, but it depends only on originalZoomed, which is fixed
	 * in the constructor. As a result, it stays the same throughout one drag.
	 */
	@Override
	public ZoomedAreaSelection handleNewPoint(final Point point) {
		final Point startPoint = getStartPoint();
		logger.debug("Start: "+startPoint+" point: "+point);
		return getSelectionFromPoints(startPoint, point);
	}

	
}
