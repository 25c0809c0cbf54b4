/*
 * Gives the "top left" corner drag a fixed anchor point. The anchor is the original zoomed
 * selection's x + width and y + height, so x=10, y=20, width=30, height=40 yields (40, 60).
 */
package hu.briletix.pdfterminator.snippeteditor.selection.modification;

import hu.briletix.pdfterminator.snippeteditor.selection.AbstractSelectionPaintModel;

import java.awt.Point;

import org.apache.log4j.Logger;

public class TopLeftModificationModel extends CornerModificationModel {
	
	public TopLeftModificationModel(AbstractSelectionPaintModel parentModel) {
		super(parentModel);
	}
	
	private final static Logger logger = Logger.getLogger(TopLeftModificationModel.class);

	protected Point getStartPoint() {
		logger.debug("Original:"+originalZoomed);
		return new Point((int) (originalZoomed.getX().floatValue() + originalZoomed.getWidth().floatValue()), 
						(int) (originalZoomed.getY().floatValue() + originalZoomed.getHeight().floatValue()));
	}

}
