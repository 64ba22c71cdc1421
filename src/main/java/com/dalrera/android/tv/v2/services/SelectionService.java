/*
 * Exposes the selection and its count as LiveData, the count as a Result of an Integer or an
 * Exception; refreshSelection returns nothing.
 */
package com.dalrera.android.tv.v2.services;

import android.arch.lifecycle.LiveData;
import com.dalrera.android.tv.v2.model.Result;
import com.dalrera.android.tv.v2.model.SelectionItem;
import java.util.List;

/**
 * The user's selection (favourites) list.
 */
public interface SelectionService {

    LiveData<List<SelectionItem>> getSelection();

    LiveData<Result<Integer, Exception>> getSelectionCount();

    void refreshSelection();
}
