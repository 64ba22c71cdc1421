package com.dalrera.android.tv.v2.provider;

/**
 * A provider that hands out the application's own configuration (urls, sizes, resources); it is
 * reached through getProvider like any other provider.
 */
public interface ConfigProvider extends Provider {
}
