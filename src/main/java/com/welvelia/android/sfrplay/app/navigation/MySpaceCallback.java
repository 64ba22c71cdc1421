/*
 * Callback interface for selections on the My Space screen: a section with an element count, one
 * download with a mobile network flag, or the downloads list with its item count. Section ties
 * each section to two string resources, a plain title and a title that shows a count.
 */
package com.welvelia.android.sfrplay.app.navigation;

import com.welvelia.android.sfrplay.R;
import com.dalrera.android.tv.v2.model.content.Content;

/**
 * Selections made on the My Space screen.
 */
public interface MySpaceCallback {

    enum Section {
        ACCOUNT_AND_SETTINGS(R.string.myspace_section_settings, R.string.myspace_section_settings),
        MY_SELECTION(R.string.myspace_section_selection, R.string.myspace_section_selection_count),
        ABOUT(R.string.myspace_section_about, R.string.myspace_section_about),
        CONTINUE_WATCHING(R.string.myspace_section_continue_watching, R.string.myspace_section_continue_watching_count),
        DOWNLOADS(R.string.myspace_section_downloads, R.string.myspace_section_downloads_count),
        YOUTH(R.string.myspace_section_youth, R.string.myspace_section_youth);

        private final int titleRes;
        /**
         * ACCOUNT_AND_SETTINGS, ABOUT and YOUTH pass the same resource twice, so for them the
         * count form and the plain form are one string.
         */
        private final int titleWithCountRes;

        Section(int titleRes, int titleWithCountRes) {
            this.titleRes = titleRes;
            this.titleWithCountRes = titleWithCountRes;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public int getTitleWithCountRes() {
            return titleWithCountRes;
        }
    }

    void onSectionSelected(Section section, int nbElements);

    void onDownloadSelected(Content content, boolean withMobileNetwork);

    void onDownloadsSelected(int downloadItemsCount);
}
