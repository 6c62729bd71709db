/*
 * Plain holder for a time zone's offset, abbreviation, label and name.
 */
package io.belvetia.models;

public class Timezone {

    public int timezone_offset;
    public String timezone_abbreviation;
    public String timezone_label;
    public String timezone_name;
}
