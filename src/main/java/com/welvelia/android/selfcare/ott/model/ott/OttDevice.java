/*
 * Holds four text fields describing a device. Values are set only through the nested builder,
 * which writes straight into one OttDevice instance. build() returns that same instance, not a
 * copy. toBuilder() wraps an existing device, so its setters change that device in place.
 */
package com.welvelia.android.selfcare.ott.model.ott;

import app.ott.ws.builder.Builder;

public class OttDevice {

    private String constructor;
    private String model;
    private String serialNumber;
    private String year;

    public OttDevice() {
    }

    public static OttDeviceBuilder builder() {
        return new OttDeviceBuilder();
    }

    /**
     * No copy is made: every setter called on the returned builder changes the device passed in
     * here.
     */
    public static OttDeviceBuilder toBuilder(OttDevice device) {
        return new OttDeviceBuilder(device);
    }

    public String getConstructor() {
        return constructor;
    }

    public String getModel() {
        return model;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getYear() {
        return year;
    }

    @Override
    public String toString() {
        // The fields print in a different order from their declarations (year before
        // serialNumber), and a trailing ", " is left before the closing brace.
        return OttDevice.class.getSimpleName() + "={" +
            "constructor=" + constructor + ", "
            + "model=" + model + ", "
            + "year=" + year + ", "
            + "serialNumber=" + serialNumber + ", "
            + "}";
    }

    public static class OttDeviceBuilder implements Builder<OttDevice> {

        /**
         * The builder owns one instance for its whole life, so setters called after build() still
         * change the object build() already returned.
         */
        private OttDevice device;

        protected OttDeviceBuilder() {
            this.device = new OttDevice();
        }

        protected OttDeviceBuilder(OttDevice device) {
            this.device = device;
        }

        public OttDeviceBuilder setConstructor(String constructor) {
            this.device.constructor = constructor;
            return this;
        }

        public OttDeviceBuilder setModel(String model) {
            this.device.model = model;
            return this;
        }

        public OttDeviceBuilder setSerialNumber(String serialNumber) {
            this.device.serialNumber = serialNumber;
            return this;
        }

        public OttDeviceBuilder setYear(String year) {
            this.device.year = year;
            return this;
        }

        @Override
        public OttDevice build() {
            return this.device;
        }

        @Override
        public boolean isInitialized() {
            // Always true, because no field is required; a device built with no setters has all
            // four fields null.
            return true;
        }
    }

}
