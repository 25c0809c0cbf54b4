package hu.briletix.pdfterminator.snippeteditor.pdf;

import hu.briletix.pdfterminator.common.Area;

/**
 * A selection rectangle in pixels of the page image at the current zoom, origin top-left,
 * together with the real area it was derived from.
 */
public class ZoomedAreaSelection {
	private final Float x;
	private final Float y;
	private final Float width;
	private final Float height;
	private final Area area;

	/**
	 * The four pixel values arrive as primitives, so the getters never return null; the area is
	 * kept by reference and is only shown in toString.
	 */
	public ZoomedAreaSelection(float x, float y, float width, float height, Area area) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.area = area;
	}

	public Float getX() { return x; }

	public Float getY() { return y; }

	public Float getWidth() { return width; }

	public Float getHeight() { return height; }

	@Override
	public String toString() {
		return "ZoomedAreaSelection{" + "x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + ", area=" + area + '}';
	}
}
