/*
 * Static helpers that turn zoomed selection areas into integer AWT points and rectangles and test
 * point containment and overlap between areas.
 */
package hu.briletix.pdfterminator.snippeteditor;

import hu.briletix.pdfterminator.snippeteditor.pdf.ZoomedAreaSelection;

import java.awt.Point;
import java.awt.Rectangle;

public class SelectionUtils {
	
	public static Point getSelectionStartPoint(ZoomedAreaSelection selectionArea){
		return new Point(Math.round(selectionArea.getX()),Math.round( selectionArea.getY()));
	}

	public static Point getSelectionEndPoint(ZoomedAreaSelection selectionArea){
		// The end point is rounded from the sum, so x=10.4 with width 5.4 gives 16, not 15.
		return new Point(Math.round( selectionArea.getX()+selectionArea.getWidth()),Math.round(selectionArea.getY()+selectionArea.getHeight()));
	}
	
	/**
	 * The test uses the unrounded float coordinates and is inclusive on all four edges.
	 */
	static boolean isPointOnArea(Point point, ZoomedAreaSelection area) {
		boolean ret = point.getX()>=area.getX() && area.getX()+area.getWidth()>=point.getX();
		ret=ret && point.getY()>=area.getY() && area.getY()+area.getHeight()>=point.getY();
		return ret;
	}
	
	
	/**
	 * Both areas must be the same concrete class. Overlap is tested on rounded rectangles, so
	 * areas that only touch do not intersect.
	 */
	static boolean isIntersets(ZoomedAreaSelection area,ZoomedAreaSelection area2){
		if (!area.getClass().equals(area2.getClass()))
		{
			throw new IllegalArgumentException("Csak azonos típusok metszéspontját lehet megvizsgálni");
		}
		return transferToRectangle(area).intersects(transferToRectangle(area2));
	}
	
	
	static Rectangle transferToRectangle(ZoomedAreaSelection area){
		return new Rectangle(Math.round( area.getX()),Math.round( area.getY()),Math.round(area.getWidth()),Math.round(area.getHeight()));
		
	}

}
