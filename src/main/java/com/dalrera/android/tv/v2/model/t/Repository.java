/*
 * Contract for loading a Timestamped value for an Item. It offers LiveData of a Result typed with
 * RepositoryException, or blocking calls that throw that exception.
 */
package com.dalrera.android.tv.v2.model.t;

import android.arch.lifecycle.LiveData;

import com.dalrera.android.tv.v2.model.Item;
import com.dalrera.android.tv.v2.model.Result;

public interface Repository {

    class RepositoryException extends Exception {
    }

    LiveData<Result<Timestamped, RepositoryException>> observe(Item item);

    Timestamped fetch(Item item) throws RepositoryException;

    LiveData<Result<Timestamped, RepositoryException>> observeRefresh(Item item);

    Timestamped refresh(Item item) throws RepositoryException;

}
