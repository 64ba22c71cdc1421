/*
 * Holds a min and max pair plus lower and upper deltas, set through Builder. The minimum defaults
 * to -1 and both deltas to 5. As a result, a fresh builder reports uninitialized until setMinValue
 * supplies a value of 0 or more. equals compares all four fields, treating null as equal only to
 * null.
 */
package com.dalrera.android.tv.v2.model.u;

import android.support.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Tolerance {

    /**
     * SOURCE retention keeps this annotation out of compiled classes. Its constants are plain
     * compile-time ints usable anywhere.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Level {
        int NONE = 0;
        int SHORT = 5;
        int MEDIUM = 10;
        int LONG = 15;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder toBuilder(Tolerance origin) {
        return new Builder(origin);
    }

    protected Integer minValue = -1;
    protected Integer maxValue;

    /**
     * Package-private, so outside the builder's setters only code in this package can change the
     * deltas.
     */
    int lowerDelta = 5;
    int upperDelta = 5;

    public int getUpperDelta() {
        return upperDelta;
    }

    public Integer getMinValue() {
        return minValue;
    }

    public Integer getMaxValue() {
        return maxValue;
    }

    public int getLowerDelta() {
        return lowerDelta;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Tolerance tolerance = (Tolerance) o;
        return (maxValue == null ? tolerance.maxValue == null : maxValue.equals(tolerance.maxValue)) &&
               (lowerDelta == tolerance.lowerDelta) && (upperDelta == tolerance.upperDelta) &&
               (minValue == null ? tolerance.minValue == null : minValue.equals(tolerance.minValue));
    }

    @Override
    public String toString() {
        return "";
    }

    public Tolerance() {
        super();
    }

    public static class Builder implements com.dalrera.android.tv.v2.model.Builder<Tolerance> {

        private Tolerance tolerance;

        protected Builder() {
            tolerance = new Tolerance();
        }

        public Builder(Tolerance origin) {
            // Wraps origin itself, so setters change the Tolerance that was passed in.
            this.tolerance = origin;
        }

        public Builder setMinValue(Integer minValue) {
            tolerance.minValue = minValue;
            return this;
        }
        public Builder setMaxValue(Integer maxValue) {
            tolerance.maxValue = maxValue;
            return this;
        }
        public Builder setUpperDelta(int upperDelta) {
            tolerance.upperDelta = upperDelta;
            return this;
        }
        public Builder setLowerDelta(int lowerDelta) {
            tolerance.lowerDelta = lowerDelta;
            return this;
        }


        @Override
        public boolean isInitialized() {
            // Unboxes minValue, so after setMinValue(null) this throws NullPointerException. A
            // minimum of 0 passes, while the default of -1 fails.
            return tolerance.minValue >= 0;
        }

        @Override
        public Tolerance build() {
            return tolerance;
        }

    }

}
