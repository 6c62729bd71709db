package io.belvetia.models;

import java.io.Serializable;

/**
 * User object
 */
public class User implements Serializable {

    //region Fields and Objects
    private String id;
    private String email_address;

    // First name can be null if the account is not confirmed yet.
    private String first_name;

    // Last name can be null.
    private String last_name;

    private String access_level;
    //endregion

    public User() {
    }

    public String getId() { return id; }

    public String getEmail() {
        return email_address;
    }

    /**
     * Pending when either name is null or empty.
     */
    public boolean isPending() {
        return first_name == null || first_name.equalsIgnoreCase("") || last_name == null || last_name.equalsIgnoreCase("");
    }

    public String getFullName() {
        if (first_name == null || first_name.equalsIgnoreCase("") || last_name == null || last_name.equalsIgnoreCase(""))
            return first_name;
        return first_name + " " + last_name;
    }

    public String getOwnerName() {
        // Shortens the last name to its initial, so "Jo" and "Smith" give "Jo S."; without a last
        // name only the first name is returned.
        return last_name != null && last_name.length() > 0 ? first_name + " " + last_name.substring(0, 1) + "." : first_name;
    }
}
