/*
 * Pairs each device type with a text label and an integer code, both public fields.
 */
package app.ott.ws.device;

public enum DeviceType {

    MOBILE("mobile", 10),
    ANDROID_TV("tv-android", 20);

    public String label;

    public int code;

    DeviceType(String label, int code) {
        this.label = label;
        this.code = code;
    }
}
