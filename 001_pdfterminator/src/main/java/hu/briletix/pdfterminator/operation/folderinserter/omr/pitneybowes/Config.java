/*
 * Holds the settings for the Pitney Bowes OMR operation and is mapped to the "config" XML element
 * by XStream. The operation reads these values for each run. OmrType decides how many marks are
 * drawn, and FoldingType decides their order and whether pages are reordered afterwards. The
 * position and size fields are millimetre values, which the drawing code converts to points. The
 * mark flags start false; the operation switches on the ones that belong to the chosen OMR type.
 */
package hu.briletix.pdfterminator.operation.folderinserter.omr.pitneybowes;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import hu.briletix.pdfterminator.operation.OperationBaseConfig;

@XStreamAlias("config")
public class Config extends OperationBaseConfig {

    public enum MachineType {

        DI
    }

    /**
     * Sets the mark count the operation uses: 6 for BASIC, 10 for ENHANCED_WITH_GROUP_2 and 14 for
     * ENHANCED_WITH_GROUP_2_AND_3, with each added group placed after the basic six.
     */
    public enum OmrType {
        BASIC
        , ENHANCED_WITH_GROUP_2
        , ENHANCED_WITH_GROUP_2_AND_3
    }

    /**
     * Z reverses the order of the generated mark array before drawing. C, combined with
     * isAddressPageLast, makes the operation reorder the group's pages after drawing.
     */
    public enum FoldingType {
        C
        , Z
    }

    private Boolean print = true;
    private MachineType machineType = MachineType.DI;
    private OmrType omrType = OmrType.BASIC;
    private FoldingType foldingType = FoldingType.C;
    /**
     * Decides which end of the group gets the beginning- and end-of-content marks: the last front
     * page or the first page.
     */
    private Boolean isAddressPageLast = true;

    public Boolean getIsBenchmarkMark() {
        return isBenchmarkMark;
    }

    public void setIsBenchmarkMark(Boolean isBenchmarkMark) {
        this.isBenchmarkMark = isBenchmarkMark;
    }

    public Boolean getIsSafetyMark() {
        return isSafetyMark;
    }

    public void setIsSafetyMark(Boolean isSafetyMark) {
        this.isSafetyMark = isSafetyMark;
    }

    public Boolean getIsEOCMark() {
        return isEOCMark;
    }

    public void setIsEOCMark(Boolean isEOCMark) {
        this.isEOCMark = isEOCMark;
    }

    public Boolean getIsBOCMark() {
        return isBOCMark;
    }

    public void setIsBOCMark(Boolean isBOCMark) {
        this.isBOCMark = isBOCMark;
    }

    public Boolean getIsParitykMark() {
        return isParitykMark;
    }

    public void setIsParitykMark(Boolean isParitykMark) {
        this.isParitykMark = isParitykMark;
    }

    public Boolean getIsRetimingMarkGroup1() {
        return isRetimingMarkGroup1;
    }

    public void setIsRetimingMarkGroup1(Boolean isRetimingMarkGroup1) {
        this.isRetimingMarkGroup1 = isRetimingMarkGroup1;
    }

    public Boolean getIsSelectiveFeed1Mark() {
        return isSelectiveFeed1Mark;
    }

    public void setIsSelectiveFeed1Mark(Boolean isSelectiveFeed1Mark) {
        this.isSelectiveFeed1Mark = isSelectiveFeed1Mark;
    }

    public Boolean getIsSelectiveFeed2Mark() {
        return isSelectiveFeed2Mark;
    }

    public void setIsSelectiveFeed2Mark(Boolean isSelectiveFeed2Mark) {
        this.isSelectiveFeed2Mark = isSelectiveFeed2Mark;
    }

    public Boolean getIsAutoBatchMark() {
        return isAutoBatchMark;
    }

    public void setIsAutoBatchMark(Boolean isAutoBatchMark) {
        this.isAutoBatchMark = isAutoBatchMark;
    }

    public Boolean getIsRetimingMarkGroup2() {
        return isRetimingMarkGroup2;
    }

    public void setIsRetimingMarkGroup2(Boolean isRetimingMarkGroup2) {
        this.isRetimingMarkGroup2 = isRetimingMarkGroup2;
    }

    public Boolean getIsWAS3() {
        return isWAS3;
    }

    public void setIsWAS3(Boolean isWAS3) {
        this.isWAS3 = isWAS3;
    }

    public Boolean getIsWAS2() {
        return isWAS2;
    }

    public void setIsWAS2(Boolean isWAS2) {
        this.isWAS2 = isWAS2;
    }

    public Boolean getIsWAS1() {
        return isWAS1;
    }

    public void setIsWAS1(Boolean isWAS1) {
        this.isWAS1 = isWAS1;
    }

    public Boolean getIsRetimingMarkGroup3() {
        return isRetimingMarkGroup3;
    }

    public void setIsRetimingMarkGroup3(Boolean isRetimingMarkGroup3) {
        this.isRetimingMarkGroup3 = isRetimingMarkGroup3;
    }

    public Boolean getShowCaption() {
        return showCaption;
    }

    public void setShowCaption(Boolean showCaption) {
        this.showCaption = showCaption;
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
     * Returns a primitive, so the Boolean field is unboxed here; the drawing code calls this
     * overload rather than getShowCaption.
     */
    public boolean isShowCaption() {
        return showCaption;
    }

    /**
     * Primitive overload of setShowCaption; the value is boxed into the same field.
     */
    public void setShowCaption(boolean showCaption) {
        this.showCaption = showCaption;
    }

    public Boolean getIsAddressPageLast() {
        // A null value is replaced with the default true and stored, so the operation's ternaries
        // that unbox this getter get a value instead of null.
        if(isAddressPageLast==null) {
            isAddressPageLast = true;
        }
        return isAddressPageLast;
    }

    public void setIsAddressPageLast(Boolean isAddressPageLast) {
        this.isAddressPageLast = isAddressPageLast;
    }

    /**
     * Millimetre coordinates of the mark column's top-left, measured against a 210 by 297 frame
     * that the drawing code mirrors on rotated pages. With the default lineWidth of 10, a mark
     * spans x 194 to 204.
     */
    private Float posX = (float)194;
    private Float posY=(float)240;
    private Float leadingClearZone = (float)0;
    private Float trailingClearZone = (float)0;
    /**
     * Gap between successive marks. With the defaults, the first mark sits at 240 - 5 = 235 and
     * the second at 235 - 4.23 = 230.77.
     */
    private Float lineDistance = (float)4.23;
    private Float lineWidth = (float)10;
    /**
     * Stroke thickness of each mark line, also in millimetres.
     */
    private Float markWidth = (float)0.5;
    private Float firstMarkFromLabel=(float)5;
    private Boolean showCaption = false;

    /**
     * The init step of the operation sets the flags of the selected OmrType to true and never sets
     * any flag back to false.
     */
    private Boolean isBenchmarkMark = false;
    private Boolean isSafetyMark = false;
    private Boolean isEOCMark = false;
    private Boolean isBOCMark = false;
    private Boolean isParitykMark = false;
    private Boolean isRetimingMarkGroup1 = false;
    private Boolean isSelectiveFeed1Mark = false;
    private Boolean isSelectiveFeed2Mark = false;
    private Boolean isAutoBatchMark = false;
    private Boolean isRetimingMarkGroup2 = false;
    private Boolean isWAS3 = false;
    private Boolean isWAS2 = false;
    private Boolean isWAS1 = false;
    private Boolean isRetimingMarkGroup3 = false;

    @Override
    public String getConfigString() {
        // Short label such as "DI/BASIC Fold:C", made from the machine, OMR and folding types.
        return String.format("%s/%s Fold:%s", machineType, omrType, foldingType);
    }
}
