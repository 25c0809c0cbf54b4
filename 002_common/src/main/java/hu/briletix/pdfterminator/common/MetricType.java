/*
 * Length units used by areas and by the conversions.
 */
package hu.briletix.pdfterminator.common;

public enum MetricType {
	POINT, MM, INCH
}
