package com.welvelia.androidtv.common.item;

/**
 * Item to describe a setting in the settings list detailing the section it belongs to.
 */

public class SettingItem extends TypedItem {

    private SettingSection section;

    /**
     * The id is kept as the item's index, and the type is fixed to SETTING.
     */
    public SettingItem(final SettingSection section, String name, int id) {
        super(name, null);
        this.type = ItemType.SETTING;
        this.section = section;
        this.setIndex(id);
    }

    /**
     * Despite its name, this only changes the section; the item type stays untouched.
     */
    public void setType(SettingSection section) {
        this.section = section;
    }

    public SettingSection getSection() {
        return section;
    }

    public enum SettingSection {
        ACCOUNT,
        GENERAL,
        YOUTH,
        ABOUT
    }
}
