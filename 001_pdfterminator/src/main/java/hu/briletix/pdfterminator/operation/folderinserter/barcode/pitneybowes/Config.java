/*
 * Settings for the Pitney Bowes barcode operation. They cover the machine and barcode type,
 * whether to print a caption, the barcode position, whether the address page goes last, and feeder
 * and stop options. Each nested enum pairs a constant with a display text, and getByName looks a
 * constant up by that text. The field initializers supply the defaults, and the XStreamAlias maps
 * the class to an element named "config".
 */
package hu.briletix.pdfterminator.operation.folderinserter.barcode.pitneybowes;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import hu.briletix.pdfterminator.operation.OperationBaseConfig;

@XStreamAlias("config")
public class Config extends OperationBaseConfig{

    /**
     * Machine choices; only the Relay 3000/4000 constant is defined.
     */
    public static enum MachineType {

        PITNEY_BOWES_RELAY_3000_X_4000("Pitney Bowes Relay 3000/4000");

        private final String text;

        MachineType(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            // Returns the display text rather than the constant name, so this text is what appears
            // wherever the value is shown as a string.
            return this.text;
        }

        /**
         * Matches the display text exactly and case-sensitively, not the constant name. It returns
         * null when nothing matches, and also for a null name, because equals(null) is false.
         */
        public static MachineType getByName(String name) {
            for (MachineType value : MachineType.values()) {
                if (value.text.equals(name)) {
                    return value;
                }
            }
            return null;
        }
    }

    /**
     * Selects which named barcode4j configuration the operation loads: Code 128 or Datamatrix.
     */
    public static enum BarcodeType {

        ONE_D_CODE_128("1D Vonalkód (Code 128)"),
        TWO_D_DATAMATRIX("2D Vonalkód (Datamatrix)");

        private final String text;

        BarcodeType(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return this.text;
        }

        /**
         * Like MachineType.getByName, this is an exact match on the display text, and it returns
         * null when there is no match or the name is null.
         */
        public static BarcodeType getByName(String name) {
            for (BarcodeType value : BarcodeType.values()) {
                if (value.text.equals(name)) {
                    return value;
                }
            }
            return null;
        }
    }
    private Boolean printBarcode = true;
    private Boolean printCaption = false;
    /**
     * Defaults to the only machine type defined.
     */
    private MachineType machineType = MachineType.PITNEY_BOWES_RELAY_3000_X_4000;
    /**
     * Defaults to Code 128.
     */
    private BarcodeType barcodeType = BarcodeType.ONE_D_CODE_128;
    /**
     * The operation truncates the default position of 194 by 240 to integers and mirrors it within
     * 210 by 297 on pages rotated 180 degrees.
     */
    private Float posX = 194f;
    private Float posY = 240f;
    /**
     * When true, the operation reverses the group's page order before stamping barcodes.
     */
    private Boolean isAddressPageLast = true;
    private Boolean useFeeder1 = false;
    private Boolean useFeeder2 = false;
    /**
     * Default stop count is 0, and the stop criteria default to null.
     */
    private Integer stopCount = 0;
    private String stopCriteria = null;

    @Override
    public String getConfigString() {
        // Uses the barcode type's display text and Float.toString, so the defaults give "1D
        // Vonalkód (Code 128)/194.0/240.0". A null barcode type or position throws
        // NullPointerException here.
        return String.format("%s/%s/%s", barcodeType.toString(), posX.toString(), posY.toString());
    }

    public Boolean getPrintBarcode() {
        return printBarcode;
    }

    public void setPrintBarcode(Boolean printBarcode) {
        this.printBarcode = printBarcode;
    }

    public Boolean getPrintCaption() {
        return printCaption;
    }

    public void setPrintCaption(Boolean printCaption) {
        this.printCaption = printCaption;
    }

    public MachineType getMachineType() {
        return machineType;
    }

    public void setMachineType(MachineType machineType) {
        this.machineType = machineType;
    }

    public BarcodeType getBarcodeType() {
        return barcodeType;
    }

    public void setBarcodeType(BarcodeType barcodeType) {
        this.barcodeType = barcodeType;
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

    public Boolean getUseFeeder1() {
        return useFeeder1;
    }

    public void setUseFeeder1(Boolean useFeeder1) {
        this.useFeeder1 = useFeeder1;
    }

    public Boolean getUseFeeder2() {
        return useFeeder2;
    }

    public void setUseFeeder2(Boolean useFeeder2) {
        this.useFeeder2 = useFeeder2;
    }

    public Integer getStopCount() {
        return stopCount;
    }

    public void setStopCount(Integer stopCount) {
        this.stopCount = stopCount;
    }

    public String getStopCriteria() {
        return stopCriteria;
    }

    public void setStopCriteria(String stopCriteria) {
        this.stopCriteria = stopCriteria;
    }

    /**
     * A null value, for example one left unset by deserialization, is replaced with true and
     * stored, so later reads see true without repeating the check.
     */
    public Boolean getIsAddressPageLast() {
        if (isAddressPageLast == null) {
            this.isAddressPageLast = true;
        }
        return isAddressPageLast;
    }

    public void setIsAddressPageLast(Boolean isAddressPageLast) {
        this.isAddressPageLast = isAddressPageLast;
    }
}
