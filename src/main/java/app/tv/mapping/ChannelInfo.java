package app.tv.mapping;

/**
 * Read-only view of a stored channel row.
 */
public interface ChannelInfo {
    Boolean isHd();
    String getChannelNumber();
    String getStatus();
    String getChannelId();
    long getTimestamp();
    Boolean isFavorite();
    String getLogoUrl();
    @Deprecated
    String getLegacyLogo();
}
