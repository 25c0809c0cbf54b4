/*
 * Holds the settings for the mark operation, mapped by XStream under the element name "config",
 * with a default for every field. OmrOperationNeopost reads them on each run. The use* flags
 * decide how many marks are printed and in what order. The position, distance and width values are
 * millimetres, converted to points when drawing. getConfigString sums up machine, mark and folding
 * type in one short label.
 */
package hu.briletix.pdfterminator.operation.folderinserter.omr.neopost;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import hu.briletix.pdfterminator.operation.OperationBaseConfig;

@XStreamAlias("config")
public class Config extends OperationBaseConfig {

	public enum MachineType {
		SI, DI
	}

	public enum OmrType {
		BASIC, EXTENDED
	}

	public enum FoldingType {
		C, Z
	}

	private Boolean print = true;
	private MachineType machineType = MachineType.DI;
	private OmrType omrType = OmrType.EXTENDED;
	private FoldingType foldingType = FoldingType.C;
	private Boolean useDivertMark = false;
	private Boolean useStopMark = false;
	private Boolean useSelectiveFeedMark = false;
	private Boolean useSequence1Mark = false;
	private Boolean useSequence2Mark = false;
	private Boolean useSequence3Mark = true;
	private Boolean useParityMark = false;
	private Boolean useSafetyMark = false;
	/**
	 * Anchor of the mark column in millimetres; drawOnPage mirrors it to 210 - posX and 297 - posY
	 * on pages rotated by 180 degrees.
	 */
	private Float posX = 194f;
	private Float posY = 281f;
	/**
	 * Added to the caption's x position only when posX is over 105 mm, so a right-side caption
	 * ends past the end of the marks.
	 */
	private Float leadingClearZone = 0f;
	private Float trailingClearZone = 0f;
	/**
	 * Vertical pitch between marks: mark i sits at posY - firstMarkFromLabel - lineDistance * i,
	 * so with the defaults mark 2 lands at 281 - 5 - 8.46 = 267.54 mm.
	 */
	private Float lineDistance = 4.23f; // mm
	/**
	 * Horizontal length of each mark line, drawn rightwards from posX (leftwards on rotated
	 * pages).
	 */
	private Float lineWidth = 5f; // mm
	/**
	 * Stroke thickness of the mark lines in millimetres, set as the content stream's line width.
	 */
	private Float markWidth = 0.3f;
	/**
	 * Gap between posY, where the caption sits 5 mm above, and the first mark.
	 */
	private Float firstMarkFromLabel = 5f; // mm
	private Boolean showCaption = true;
	private Boolean feed1 = false;
	private Boolean feed2 = false;
	private Boolean feed3 = false;

	public Boolean getShowCaption() {
		return showCaption;
	}

	public void setShowCaption(Boolean showCaption) {
		this.showCaption = showCaption;
	}

	public Boolean getFeed1() {
		return feed1;
	}

	public void setFeed1(Boolean feed1) {
		this.feed1 = feed1;
	}

	public Boolean getFeed2() {
		return feed2;
	}

	public void setFeed2(Boolean feed2) {
		this.feed2 = feed2;
	}

	public Boolean getFeed3() {
		return feed3;
	}

	public void setFeed3(Boolean feed3) {
		this.feed3 = feed3;
	}

	public FoldingType getFoldingType() {
		return foldingType;
	}

	public void setFoldingType(FoldingType foldingType) {
		this.foldingType = foldingType;
	}

	public OmrType getOmrType() {
		return omrType;
	}

	public void setOmrType(OmrType omrType) {
		this.omrType = omrType;
	}

	public MachineType getMachineType() {
		return machineType;
	}

	public void setMachineType(MachineType machineType) {
		this.machineType = machineType;
	}

	public Boolean getPrint() {
		return print;
	}

	public void setPrint(Boolean print) {
		this.print = print;
	}

	public Boolean getUseDivertMark() {
		return useDivertMark;
	}

	public void setUseDivertMark(Boolean useDivertMark) {
		this.useDivertMark = useDivertMark;
	}

	public Boolean getUseStopMark() {
		return useStopMark;
	}

	public void setUseStopMark(Boolean useStopMark) {
		this.useStopMark = useStopMark;
	}

	public Boolean getUseSelectiveFeedMark() {
		return useSelectiveFeedMark;
	}

	public void setUseSelectiveFeedMark(Boolean useSelectiveFeedMark) {
		this.useSelectiveFeedMark = useSelectiveFeedMark;
	}

	public Boolean getUseSequence1Mark() {
		return useSequence1Mark;
	}

	public void setUseSequence1Mark(Boolean useSequence1Mark) {
		this.useSequence1Mark = useSequence1Mark;
	}

	public Boolean getUseSequence2Mark() {
		return useSequence2Mark;
	}

	public void setUseSequence2Mark(Boolean useSequence2Mark) {
		this.useSequence2Mark = useSequence2Mark;
	}

	public Boolean getUseSequence3Mark() {
		return useSequence3Mark;
	}

	public void setUseSequence3Mark(Boolean useSequence3Mark) {
		this.useSequence3Mark = useSequence3Mark;
	}

	public Boolean getUseParityMark() {
		return useParityMark;
	}

	public void setUseParityMark(Boolean useParityMark) {
		this.useParityMark = useParityMark;
	}

	public Boolean getUseSafetyMark() {
		return useSafetyMark;
	}

	public void setUseSafetyMark(Boolean useSafetyMark) {
		this.useSafetyMark = useSafetyMark;
	}

	public Float getPosX() {
		return posX;
	}

	public void setPosX(Float posX) {
		this.posX = posX;
	}

	public Float getPosY() {
		return posY;
	}

	public void setPosY(Float posY) {
		this.posY = posY;
	}

	public Float getLeadingClearZone() {
		return leadingClearZone;
	}

	public void setLeadingClearZone(Float leadingClearZone) {
		this.leadingClearZone = leadingClearZone;
	}

	public Float getTrailingClearZone() {
		return trailingClearZone;
	}

	public void setTrailingClearZone(Float trailingClearZone) {
		this.trailingClearZone = trailingClearZone;
	}

	public Float getLineDistance() {
		return lineDistance;
	}

	public void setLineDistance(Float lineDistance) {
		this.lineDistance = lineDistance;
	}

	public Float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(Float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public Float getMarkWidth() {
		return markWidth;
	}

	public void setMarkWidth(Float markWidth) {
		this.markWidth = markWidth;
	}

	public Float getFirstMarkFromLabel() {
		return firstMarkFromLabel;
	}

	public void setFirstMarkFromLabel(Float firstMarkFromLabel) {
		this.firstMarkFromLabel = firstMarkFromLabel;
	}

	/**
	 * Primitive view of showCaption used by drawOnPage; it unboxes the Boolean field.
	 */
	public boolean isShowCaption() {
		return showCaption;
	}

	public void setShowCaption(boolean showCaption) {
		this.showCaption = showCaption;
	}

	@Override
	public String getConfigString() {
		return String.format("%s/%s Fold:%s", machineType, omrType, foldingType);
	}
}
