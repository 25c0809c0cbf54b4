/*
 * Placement measurements for optical marks, named and Serializable. Per the class comment, they
 * are measured from the left and top edges of the page. The fields are a position, clear zones
 * before the first mark and after the last, line distance and widths, the offset of the first mark
 * from the label, and a caption flag. The no-argument constructor delegates to the full one with
 * fixed defaults, so both constructors assign every field. Nothing here checks ranges, so negative
 * or zero sizes are stored as given.
 */
package hu.briletix.pdfterminator.omr;

import java.io.Serializable;

/**
 * 
 * Optikai jelolesek konfiguracio az oldal bal szele es a felso szele szerint
 *
 */
public class OmrMetrics implements Serializable {

	private String name; // metrika neve
	private float posX; // bal szele a papirnak
	private float posY; // felso szele a papirnak
	private float leadingClearZone; // a tisztan hagyott terület az első omr jel előtt
	private float trailingClearZone; // utolso jel utan
	private float lineDistance; // sorok tavolsaga
	private float lineWidth;
	private float markWidth;
	private float firstMarkFromLabel;
	private boolean showCaption;

	/**
	 * The parameters left and top are stored as posX and posY, the same names the getters use.
	 */
	public OmrMetrics(String name, float left, float top, float leadingClearZone, float trailingClearZone,
			float lineDistance, float lineWidth, float markWidth, float firstMarkFromLabel, boolean showCaption) {
		super();
		this.name = name;
		this.posX = left;
		this.posY = top;
		this.leadingClearZone = leadingClearZone;
		this.trailingClearZone = trailingClearZone;
		this.lineDistance = lineDistance;
		this.lineWidth = lineWidth;
		this.markWidth = markWidth;
		this.firstMarkFromLabel = firstMarkFromLabel;
		this.showCaption = showCaption;
	}

	public OmrMetrics() {
		// Defaults traced through the full constructor: name "name", posX 190, posY 287, no
		// leading or trailing clear zone, lineDistance 5, lineWidth 8, markWidth 0.3,
		// firstMarkFromLabel 5, caption shown.
		this("name", 190f, 287f, 0f, 0f, 5f, 8f, .3f, 5f, true);
	}

	public boolean isShowCaption() {
		return showCaption;
	}

	public void setShowCaption(boolean showCaption) {
		this.showCaption = showCaption;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getPosX() {
		return posX;
	}

	public void setPosX(float left) {
		this.posX = left;
	}

	public float getPosY() {
		return posY;
	}

	public void setPosY(float top) {
		this.posY = top;
	}

	public float getLeadingClearZone() {
		return leadingClearZone;
	}

	public void setLeadingClearZone(float leadingClearZone) {
		this.leadingClearZone = leadingClearZone;
	}

	public float getTrailingClearZone() {
		return trailingClearZone;
	}

	public void setTrailingClearZone(float trailingClearZone) {
		this.trailingClearZone = trailingClearZone;
	}

	public float getLineDistance() {
		return lineDistance;
	}

	public void setLineDistance(float lineDistance) {
		this.lineDistance = lineDistance;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public float getMarkWidth() {
		return markWidth;
	}

	public void setMarkWidth(float markWidth) {
		this.markWidth = markWidth;
	}

	public float getFirstMarkFromLabel() {
		return firstMarkFromLabel;
	}

	public void setFirstMarkFromLabel(float firstMarkFromLabel) {
		this.firstMarkFromLabel = firstMarkFromLabel;
	}

}
