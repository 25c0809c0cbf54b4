/*
 * Converts lengths between points, millimetres and inches, and between screen pixels and points,
 * at a fixed 72 points per inch. A static table, filled once when the class loads, holds one
 * converter for each ordered pair of distinct units. convertMetric returns equal units unchanged
 * and otherwise looks up the pair's converter.
 */
package hu.briletix.pdfterminator.common;

import java.util.HashMap;
import java.util.Map;

public class MetricTransformer {

	private static Map<ConverterKey, Converter> convertMap = new HashMap<>();
	/**
	 * Points per inch. The pixel methods also use it as the density at which a pixel equals a
	 * point.
	 */
	private static final int DEF_SCREEN_DPI = 72;

	static {
		convertMap.put(new ConverterKey(MetricType.POINT, MetricType.MM), new Converter() {
			public float convert(float value) {
				// Example: 72 pt becomes 72 × 25.4 / 72 = 25.4 mm.
				return (float) (value * 25.4 / DEF_SCREEN_DPI);
			}
		});
		convertMap.put(new ConverterKey(MetricType.POINT, MetricType.INCH), new Converter() {
			public float convert(float value) {
				return value / DEF_SCREEN_DPI;
			}
		});
		convertMap.put(new ConverterKey(MetricType.INCH, MetricType.MM), new Converter() {
			public float convert(float value) {
				return (float) (value * 25.4);
			}
		});
		convertMap.put(new ConverterKey(MetricType.INCH, MetricType.POINT), new Converter() {
			public float convert(float value) {
				return value * DEF_SCREEN_DPI;
			}
		});
		convertMap.put(new ConverterKey(MetricType.MM, MetricType.INCH), new Converter() {
			public float convert(float value) {
				return (float) (value / 25.4);
			}
		});
		convertMap.put(new ConverterKey(MetricType.MM, MetricType.POINT), new Converter() {
			public float convert(float value) {
				return (float) (value / 25.4 * DEF_SCREEN_DPI);
			}
		});
	}

	/**
	 * Example: 150 pixels at 150 dpi is one inch, giving 150 / 150 × 72 = 72 points.
	 */
	public static float convertPixelToPoint(float pixel, float actualDpi) {
		return pixel / actualDpi * DEF_SCREEN_DPI;
	}

	public static float convertPointToPixel(float point, float actualDpi) {
		return point * actualDpi / DEF_SCREEN_DPI;
	}

	public static float convertMetric(MetricType fromType, MetricType toType, float value) {
		if (fromType == toType) {
			return value;
		}
		// All six ordered pairs of different units are registered, so any two different enum
		// values find a converter.
		return convertMap.get(new ConverterKey(fromType, toType)).convert(value);
	}

	private abstract static class Converter {
		public abstract float convert(float value);
	}

	private static class ConverterKey {
		public MetricType from;
		public MetricType to;

		public ConverterKey(MetricType from, MetricType to) {
			this.from = from;
			this.to = to;
		}

		@Override
		public int hashCode() {
			// A swapped pair gets the same hash, but equals still tells the two directions apart.
			return from.hashCode() + to.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			ConverterKey other = (ConverterKey) obj;
			return other.from == this.from && other.to == this.to;
		}
	}
}
