/*
 * Generic holder of three item lists: active, completed and failed.
 */
package com.dalrera.android.tv.v2.model.download;

import java.util.List;

public class DownloadGroup<T> {

    List<T> active;
    List<T> completed;
    List<T> failed;
}
