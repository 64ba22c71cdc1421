/*
 * A key and value string pair built through Builder, which can also wrap an existing Label to
 * change it in place.
 */
package com.dalrera.android.tv.v2.model.u;

public class Label {

    public static Builder builder() {
        return new Builder();
    }

    public static Builder toBuilder(Label origin) {
        return new Builder(origin);
    }

    protected String key;
    protected String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "";
    }

    public Label() {
        super();
    }

    public static class Builder implements com.dalrera.android.tv.v2.model.Builder<Label> {

        private Label label;

        protected Builder() {
            label = new Label();
        }

        public Builder(Label origin) {
            // Keeps the given Label itself, so setters edit it directly.
            this.label = origin;
        }

        public Builder setKey(String key) {
            label.key = key;
            return this;
        }
        public Builder setValue(String value) {
            label.value = value;
            return this;
        }

        @Override
        public boolean isInitialized() {
            // The key must be non-null and contain something other than whitespace: "  " trims to
            // nothing and fails, while " a " passes. The value is not checked.
            return label.key != null && !label.key.trim().equalsIgnoreCase("");
        }

        @Override
        public Label build() {
            return label;
        }

    }

}
