/*
 * Describes one row of a settings list: a header, a titled row with a subtitle, or a row with an
 * on/off state. The constructor chosen sets isHeader, and the text fields it does not take default
 * to empty strings.
 */
package io.belvetia.models;

public class SettingItem {

    public int index;
    public String title;
    public String subtitle;
    public String description;
    public boolean isHeader;
    /**
     * Boxed so it can be null: only the third constructor assigns it, so header and subtitle rows
     * start with null.
     */
    public Boolean isActive;

    public SettingItem (int index, String title, String subtitle) {
        this.title = title;
        this.index = index;
        this.isHeader = false;
        this.subtitle = subtitle;
        this.description = "";
    }

    public SettingItem (int index, String headerTitle) {
        this.title = headerTitle;
        this.index = index;
        this.isHeader = true;
        this.subtitle = "";
        this.description = "";
    }

    public SettingItem (int index, String title, boolean isActive) {
        this.title = title;
        this.index = index;
        this.isHeader = false;
        this.subtitle = "";
        this.description = "";
        this.isActive = isActive;
    }

    public int getIndex() {
        return index;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns this so the call can be chained right after construction.
     */
    public SettingItem setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * May return null; unboxing the result into a boolean would then throw NullPointerException.
     */
    public Boolean isActive() {
        return isActive;
    }

    public void setActive(Boolean active) {
        isActive = active;
    }
}
