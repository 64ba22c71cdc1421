/*
 * A question and answer pair that can be created directly, through Builder, or rebuilt from a
 * Parcel via CREATOR. Either field may be null. equals and hashCode treat two nulls as equal and
 * otherwise compare the strings, so items with the same text match. writeToParcel and the Parcel
 * constructor keep the order question, then answer.
 */
package com.dalrera.android.tv.v2.model.sport.settings;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class FaqItem implements Parcelable {

    public static Builder builder() {
        return new Builder();
    }

    public static final Creator<FaqItem> CREATOR = new Creator<FaqItem>() {
        @Override
        public FaqItem createFromParcel(Parcel source) {
            return new FaqItem(source);
        }

        @Override
        public FaqItem[] newArray(int size) {
            return new FaqItem[size];
        }
    };

    @Nullable
    protected String question;

    @Nullable
    protected String answer;

    public FaqItem() {
        super();
    }

    public FaqItem(@Nullable String question, @Nullable String answer) {
        this.question = question;
        this.answer = answer;
    }

    /**
     * Must read question before answer, the order writeToParcel uses. readString gives back null
     * wherever a null was written.
     */
    protected FaqItem(Parcel in) {
        this.question = in.readString();
        this.answer = in.readString();
    }

    @Nullable
    public String getAnswer() {
        return answer;
    }

    @Nullable
    public String getQuestion() {
        return question;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FaqItem faqItem = (FaqItem) o;

        if (question != null ? !question.equals(faqItem.question) : faqItem.question != null)
            return false;
        return answer != null ? answer.equals(faqItem.answer) : faqItem.answer == null;

    }

    @Override
    public int hashCode() {
        // A null string adds 0, so an item with both fields null hashes to 0. This is consistent
        // with equals treating null as equal to null.
        int result = question != null ? question.hashCode() : 0;
        result = 31 * result + (answer != null ? answer.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Produces FAQ {Q=<question>/R=<answer>}. String concatenation prints a null field as
        // null.
        return "FAQ" + " {" +
                "Q=" + question +
                '/' + "R=" + answer +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.question);
        dest.writeString(this.answer);
    }

    public static class Builder {

        private FaqItem item;

        protected Builder() {
            item = new FaqItem();
        }

        @NonNull
        public Builder setAnswer(@Nullable String answer) {
            item.answer = answer;
            return this;
        }

        @NonNull
        public Builder setQuestion(@Nullable String question) {
            item.question = question;
            return this;
        }

        @NonNull
        public FaqItem build() {
            // Hands back the instance the builder has been filling, not a copy, so further setter
            // calls change it.
            return item;
        }
    }
}
