/*
 * Describes one value to pull from a document: its source kind, an optional page region, a
 * pattern, find and replace expression strings, and the type and format of the result. The no-arg
 * constructor and init fill null fields with defaults. The getters for data source and data type
 * settle a null value on first call. pageNumber is excluded from XStream serialisation.
 */
package hu.briletix.pdfterminator.common;

import com.thoughtworks.xstream.annotations.XStreamOmitField;

public class Snippet implements Cloneable {
	private String name;
	private String caption;
	private DataSourceType dataSourceType;
	private Area area;
	private String patternString;
	private Integer preferredSize;
	/**
	 * Not written by XStream, so the page number never persists with the snippet.
	 */
	@XStreamOmitField
	private Integer pageNumber;
	private DataType dataType;
	private String dataFormat;
	private String regExpFind;
	private String regExpReplace;
	
	public enum DataType { INTEGER, FLOAT, STRING, DATE };
	public enum DataSourceType { PAGE, AREA, FILENAME, PAGE_ORDERED, AREA_ORDERED };

	public Snippet() {
		init();
	}
	
	/**
	 * With no explicit source, a non-zero area width yields AREA and anything else yields PAGE.
	 * The result is stored, so later calls return it even if the area changes. This relies on area
	 * being non-null, as init ensures.
	 */
	public DataSourceType getDataSourceType() { 
		if ( dataSourceType == null ) {
			if ( isAreaUsed() ) {
				dataSourceType = DataSourceType.AREA;
			} else {
				dataSourceType = DataSourceType.PAGE;
			}
		}
		return dataSourceType; 
	}

	public void setDataSourceType(DataSourceType dataSourceType) { this.dataSourceType = dataSourceType; }

	public String getRegExpFind() { return regExpFind; }

	public void setRegExpFind(String regExpFind) { this.regExpFind = regExpFind; }

	public String getRegExpReplace() { return regExpReplace; }

	public void setRegExpReplace(String regExpReplace) { this.regExpReplace = regExpReplace; }
	
	public String getDataFormat() { return dataFormat; }

	public void setDataFormat(String dataFormat) { this.dataFormat = dataFormat; }

	public DataType getDataType() { 
		if ( dataType == null ) {
			dataType= DataType.STRING;
		}
		return dataType; 
	}

	public void setDataType(DataType dataType) { this.dataType = dataType; }

	public Area getArea() { return area; }

	public void setArea(Area area) { this.area = area; }

	public void setName(String name) { this.name = name; }

	public void setCaption(String caption) { this.caption = caption; }

	public Integer getPageNumber() { return pageNumber; }

	public void setPageNumber(Integer pageNumber) { this.pageNumber = pageNumber; }

	public Integer getPreferredSize() { return preferredSize; }

	public void setPreferredSize(Integer preferredSize) { this.preferredSize = preferredSize; }

	public String getPatternString() { return patternString; }

	/**
	 * Turns real line breaks into the two-character escapes \n and \r, so a multi-line pattern is
	 * kept as one line. A null argument throws.
	 */
	public void setPatternString(String patternString) { this.patternString = patternString.replace("\n", "\\n").replace("\r", "\\r"); }

	public String getName() { return name; }

	public String getCaption() { return caption; }

	private String getAreaString() { 
		if ( area == null ) {
			return null;
		}
		return String.format("x:%.2f, y:%.2f, w:%.2f, h:%.2f, unit: %s", 
				area.getX(), 
				area.getY(), 
				area.getWidth(), 
				area.getHeight(),
				area.getType());
	}
	
	/**
	 * Does not call init, so dataFormat and any null arguments stay unset unless init is called
	 * afterwards.
	 */
	public Snippet(String name, String caption, Area area, String patternString, Integer preferredSize, Integer pageNumber) {
		super();
		this.name = name;
		this.caption = caption;
		this.area = area;
		this.patternString = patternString;
		this.preferredSize = preferredSize;
		this.pageNumber = pageNumber;
	}

	@Override
	public String toString() {
		return String.format("name: \"%s\"\ncaption: \"%s\"\nregion: %s\npattern: \"%s\"", 
			name, 
			caption, 
			getAreaString(), 
			patternString!=null?patternString.replace("\r", "\\r").replace("\n", "\\n"):null);
	}
	
	/**
	 * Only fills fields that are still null, so calling it again never overwrites existing values.
	 * The default preferred size is 100.
	 */
	public void init() {
		if ( patternString == null ) {
			patternString = "";
		}
		if ( preferredSize == null ) {
			preferredSize = 100;
		}
		if ( area == null ) {
			area = new Area();
		}
		if ( dataType == null ) {
			dataType = DataType.STRING;
		}
		if ( dataFormat == null ) {
			dataFormat = "";
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy: the clone shares the same Area instance, so editing
		// one snippet's area affects the other.
		return super.clone();
	}
	
	private boolean isAreaUsed() {
		// Only a width of exactly zero means no region is used. Any other width, negative
		// included, counts as an area.
		return area.getWidth().floatValue() != 0f;
	}
}
