/*
 * Holds a sensor's manufacturer name, firmware and software versions and model string. The setters
 * are protected, so only this package or a subclass fills the values in, and callers read them
 * through the public getters.
 */
package jp.co.selletor.semicon.hcsdp.brighton.controllib;

/**
 * The four Device Information strings. Each stays null until its characteristic has been read.
 */
public class DeviceInformation {
    private String manufactureName = null;
    private String fwVersion = null;
    private String swVersion = null;
    private String modelString = null;

    /**
     * True once all four strings have been read.
     */
    protected boolean checkCompleteDeviceInfo() {
        // Only null checks count here, so setting any string back to null makes this false again.
        return manufactureName != null && fwVersion != null && swVersion != null
                && modelString != null;
    }

    protected void setManufactureName(String manufactureName) {
        this.manufactureName = manufactureName;
    }

    protected void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    protected void setSwVersion(String swVersion) {
        this.swVersion = swVersion;
    }

    protected void setModelString(String modelString) {
        this.modelString = modelString;
    }

    public String getManufactureName() {
        return manufactureName;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public String getSwVersion() {
        return swVersion;
    }

    public String getModelString() {
        return modelString;
    }
}
