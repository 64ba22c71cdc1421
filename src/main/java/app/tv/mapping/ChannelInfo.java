/*
 * Getter-only channel rights view returned by getChannel; the Boolean getters are boxed, so
 * nullable.
 */
package app.tv.mapping;

public interface ChannelInfo {
    Boolean getNpvr();
    String getRmcsportStatus();
    String getStatus();
    String getGeoLocation();
    long getLastUpdateMs();
    Boolean getStartover();
    String getRmcsport();
    @Deprecated
    String getRmcsportValue();
}
