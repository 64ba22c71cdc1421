package com.dalrera.android.services.common.api.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Model class representing a simple container of either a left value or a right value
 *
 * @param <R> Type of the left value
 * @param <E> Type of the right value
 */
public class Either<R, E> {

    /**
     * Optional left value
     */
    @Nullable
    public final R left;

    /**
     * Optional right value
     */
    @Nullable
    public final E right;

    /**
     * Create a Either result with a known right value
     *
     * @param right The right value to set
     * @param <R>   Type of the left handled in this result type
     * @param <E>   Type of the right value
     * @return Either instance with provide right value
     */
    public static <R, E> Either<R, E> ofRight(E right) {
        // A null right yields an object with neither side set, and isRight then returns false.
        return new Either<>(null, right);
    }

    /**
     * Create a Either result with a known left value
     *
     * @param left The left value to set
     * @param <R>  Type of the left value
     * @param <E>  Type of the right handled in this result type
     * @return Either instance with provide left value
     */
    public static <R, E> Either<R, E> ofLeft(R left) {
        return new Either<>(left, null);
    }

    private Either(@Nullable R left, @Nullable E right) {
        this.left = left;
        this.right = right;
    }

    /**
     * True only when right is non-null; a left-built Either is never right.
     */
    public boolean isRight() {
        return right != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Either.class != o.getClass()) return false;

        Either<?, ?> either = (Either<?, ?>) o;

        if (left != null ? !left.equals(either.left) : either.left != null) return false;
        return right != null ? right.equals(either.right) : either.right == null;
    }

    @Override
    public int hashCode() {
        int result = left != null ? left.hashCode() : 0;
        result = 31 * result + (right != null ? right.hashCode() : 0);
        return result;
    }

    @Override
    @NonNull
    public String toString() {
        return super.toString();
    }
}
