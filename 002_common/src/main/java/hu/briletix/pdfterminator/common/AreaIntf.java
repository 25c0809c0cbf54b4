/*
 * Generic rectangle contract: position and size of type T, plus their unit.
 */
package hu.briletix.pdfterminator.common;

public interface AreaIntf<T> {

	T getHeight();

	MetricType getType();

	T getWidth();

	T getX();

	T getY();

	void setHeight(T height);

	void setType(MetricType type);

	void setWidth(T width);

	void setX(T x);

	void setY(T y);

}
