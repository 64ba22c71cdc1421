/*
 * Immutable value holding a kind code, a stage code, a level and an optional label, created only
 * through DeliveryStateBuilder. Each builder method sets one kind and stage pair and marks the
 * builder as configured. build copies the builder's current fields into a new instance and fails
 * if none of those methods ran. Only withLevel writes the level and label, so a later pair method
 * keeps them: builder().withLevel(7, "a").withKind2Stage2().build() yields kind 2, stage 2, level
 * 7, label "a".
 */
package com.dalrera.android.services.common.api.data;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class DeliveryState {


    /**
     * Source-retained codes, so only lint checks the values passed as a kind; nothing at runtime
     * restricts the stored int.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({KindType.KIND_FIRST, KindType.KIND_SECOND, KindType.KIND_THIRD})
    public @interface KindType {
        int KIND_FIRST = 0;
        int KIND_SECOND = 1;
        int KIND_THIRD = 2;
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({StageType.STAGE_FIRST, StageType.STAGE_SECOND, StageType.STAGE_THIRD})
    public @interface StageType {
        int STAGE_FIRST = 0;
        int STAGE_SECOND = 1;
        int STAGE_THIRD = 2;
    }

    /**
     * The last pair method called decides kind and stage; level and label stay at 0 and null
     * unless withLevel runs.
     */
    public static class DeliveryStateBuilder {

        private static final int MIN_LEVEL = 0;

        private static final int MAX_LEVEL = 10;

        private boolean configured = false;

        private int level = 0;

        private String label = null;

        private int kind;

        private int stage;

        @NonNull
        public DeliveryState.DeliveryStateBuilder withLevel(int level, @Nullable String label) {
            // Also resets kind and stage to their first values, so call withLevel before a pair
            // method, not after, to keep that pair.
            this.kind = KindType.KIND_FIRST;
            this.stage = StageType.STAGE_FIRST;
            // Clamps into 0..10: 15 becomes min(15, 10) = 10, and -3 becomes max(-3, 0) = 0.
            this.level = Math.max(Math.min(level, DeliveryState.DeliveryStateBuilder.MAX_LEVEL), DeliveryState.DeliveryStateBuilder.MIN_LEVEL);
            this.label = label;
            configured = true;
            return this;
        }

        @NonNull
        public DeliveryState.DeliveryStateBuilder withKind2Stage0() {
            this.kind = KindType.KIND_THIRD;
            this.stage = StageType.STAGE_FIRST;
            configured = true;
            return this;
        }

        @NonNull
        public DeliveryState.DeliveryStateBuilder withKind2Stage2() {
            this.kind = KindType.KIND_THIRD;
            this.stage = StageType.STAGE_THIRD;
            configured = true;
            return this;
        }

        @NonNull
        public DeliveryState.DeliveryStateBuilder withKind0Stage1() {
            this.kind = KindType.KIND_FIRST;
            this.stage = StageType.STAGE_SECOND;
            configured = true;
            return this;
        }

        @NonNull
        public DeliveryState.DeliveryStateBuilder withKind0Stage2() {
            this.kind = KindType.KIND_FIRST;
            this.stage = StageType.STAGE_THIRD;
            configured = true;
            return this;
        }

        @NonNull
        public DeliveryState.DeliveryStateBuilder withKind1Stage0() {
            this.kind = KindType.KIND_SECOND;
            this.stage = StageType.STAGE_FIRST;
            configured = true;
            return this;
        }

        @NonNull
        public DeliveryState.DeliveryStateBuilder withKind1Stage2() {
            this.kind = KindType.KIND_SECOND;
            this.stage = StageType.STAGE_THIRD;
            configured = true;
            return this;
        }

        private DeliveryStateBuilder() {
        }

        @NonNull
        public DeliveryState build() {
            // Rejects a builder no method has touched; every with method sets this flag, so any
            // single call is enough.
            if (!configured) {
                throw new IllegalStateException();
            }
            DeliveryState deliveryState = new DeliveryState();
            deliveryState.kind = kind;
            deliveryState.stage = stage;
            deliveryState.level = level;
            deliveryState.label = label;
            return deliveryState;
        }
    }

    /**
     * Returns a fresh builder on each call, so no state is shared between builds.
     */
    public static DeliveryState.DeliveryStateBuilder builder() {
        return new DeliveryState.DeliveryStateBuilder();
    }

    /**
     * Private so instances come only from build.
     */
    private DeliveryState() {
    }

    private int kind;

    private int stage;

    private int level;

    @Nullable
    private String label;

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public int getKind() {
        return kind;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public int getStage() {
        return stage;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public int getLevel() {
        return level;
    }

    @Nullable
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return "";
    }
}
