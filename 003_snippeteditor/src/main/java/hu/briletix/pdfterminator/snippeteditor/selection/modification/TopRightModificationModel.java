/*
 * Gives the "top right" corner drag a fixed anchor point. The anchor is the original zoomed
 * selection's x and its y + height, so x=10, y=20, height=40 yields the anchor (10, 60).
 */
package hu.briletix.pdfterminator.snippeteditor.selection.modification;

import hu.briletix.pdfterminator.snippeteditor.selection.AbstractSelectionPaintModel;

import java.awt.Point;

import org.apache.log4j.Logger;

public class TopRightModificationModel extends CornerModificationModel {

	public TopRightModificationModel(AbstractSelectionPaintModel parentModel) {
		super(parentModel);
	}
	
	private final static Logger logger = Logger.getLogger(TopRightModificationModel.class);

	protected Point getStartPoint() {
		logger.debug("Original:"+originalZoomed);
		return new Point((int) (originalZoomed.getX().floatValue() + 0),
						(int) (originalZoomed.getY().floatValue() + originalZoomed.getHeight().floatValue()));
	}

}
