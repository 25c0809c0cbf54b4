/*
 * A plain mutable rectangle with Float coordinates and size plus a metric type, exposed through
 * the AreaIntf<Float> getters and setters. Callers copy it with clone and print it with toString.
 */
package hu.briletix.pdfterminator.common;

/**
 * A rectangular region of a page. A new area is empty (all values 0) and measured in millimetres.
 */
public class Area implements AreaIntf<Float>, Cloneable {
	private Float x = 0f;
	private Float y = 0f;
	private Float width = 0f;
	private Float height = 0f;
	private MetricType type = MetricType.MM;

	public Area() {
	}

	@Override
	public Float getX() { return x; }

	@Override
	public void setX(Float x) { this.x = x; }

	@Override
	public Float getY() { return y; }

	@Override
	public void setY(Float y) { this.y = y; }

	@Override
	public Float getWidth() { return width; }

	@Override
	public void setWidth(Float width) { this.width = width; }

	@Override
	public Float getHeight() { return height; }

	@Override
	public void setHeight(Float height) { this.height = height; }

	@Override
	public MetricType getType() { return type; }

	@Override
	public void setType(MetricType type) { this.type = type; }

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies the field references. Float and the MetricType enum constants cannot
		// change, so a setter called on the copy never affects the original.
		return super.clone();
	}

	@Override
	public String toString() {
		return "Area{" + "x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + ", type=" + type + '}';
	}
}
