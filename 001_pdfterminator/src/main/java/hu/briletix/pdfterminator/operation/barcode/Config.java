package hu.briletix.pdfterminator.operation.barcode;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import hu.briletix.pdfterminator.operation.OperationBaseConfig;

/**
 * Barcode settings shared by AddBarcodeOperation and AddRagszamBarcodeOperation; position and
 * size are in mm.
 */
@XStreamAlias("config")
public class Config extends OperationBaseConfig {

	/**
	 * Name of a config element in barcode4j.config.xml.
	 */
	private String barcodeConfigName;
	/**
	 * Caption (not name) of the field whose value is encoded.
	 */
	private String fieldName;
	/**
	 * XStream skips initialisers, so these read null when the element is missing from the XML; the
	 * dialog shows null as 0.
	 */
	private Integer posX = 0;
	private Integer posY = 0;
	private Integer width = 0;
	private Integer height = 0;

	public String getBarcodeConfigName() {
		return barcodeConfigName;
	}

	public void setBarcodeConfigName(String barcodeConfigName) {
		this.barcodeConfigName = barcodeConfigName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public Integer getPosX() {
		return posX;
	}

	public void setPosX(Integer posX) {
		this.posX = posX;
	}

	public Integer getPosY() {
		return posY;
	}

	public void setPosY(Integer posY) {
		this.posY = posY;
	}

	public Integer getWidth() {
		return width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	@Override
	public String getConfigString() {
		// Example: "cfg Ragszám 10/20 40x15". A null member prints as "null".
		return String.format("%s %s %s/%s %sx%s", barcodeConfigName, fieldName, posX, posY, width, height);
	}
}
