/*
 * Holds one blackbox device's state and its list of doors, and moves it between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor must handle the same fields in the
 * same order. A leading flag byte tells whether the door list exists. isOwner derives ownership by
 * asking each Door in turn.
 */
package io.belvetia.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Device object
 */
public class Device implements Serializable, Parcelable {

    //region Fields and Objects
    private String id;
    /**
     * No setter exists; within this class only the Parcel constructor assigns it, and getCode
     * returns it.
     */
    private String blackbox_code;
    private boolean active;

    private int number_of_entities_controlled;

    private String last_contact;

    private String owner_first_name;

    private String owner_last_name;

    private boolean registered;
    private ArrayList<Door> doors;
    //endregion

    public Device() {
    }

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return blackbox_code;
    }

    public boolean isActive() {
        return active;
    }
    public void setActive(boolean active) {
        this.active = active;
    }

    public int getNumberOfEntitiesControlled() {
        return number_of_entities_controlled;
    }
    public void setNumberOfEntitiesControlled(int n) {
        this.number_of_entities_controlled = n;
    }

    public String getLastContact() {
        return last_contact;
    }
    public void setLastContact(String last_contact) {
        this.last_contact = last_contact;
    }

    public boolean isRegistered() {
        return registered;
    }
    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public ArrayList<Door> getDoors() {
        return doors;
    }
    public void setDoors(ArrayList<Door> doors) {
        this.doors = doors;
    }

    /**
     * Joins first and last name with a space; Java string concatenation turns a null part into the
     * text "null", e.g. first "Ana", last null gives "Ana null".
     */
    public String getOwnerName() {
        return owner_first_name + " " + owner_last_name;
    }

    // region Parcelable Implementation
    public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them; changing one side alone shifts
     * every later read. Booleans come back from single bytes, where any non-zero byte means true.
     */
    protected Device(Parcel in) {
        id = in.readString();
        blackbox_code = in.readString();
        active = in.readByte() != 0;
        number_of_entities_controlled = in.readInt();
        last_contact = in.readString();
        owner_first_name = in.readString();
        owner_last_name = in.readString();
        registered = in.readByte() != 0;
        // Flag byte 0x01 means a door list follows; any other value restores doors as null rather
        // than as an empty list. Passing Door's class loader lets readList find Door.CREATOR.
        if (in.readByte() == 0x01) {
            doors = new ArrayList<Door>();
            in.readList(doors, Door.class.getClassLoader());
        } else {
            doors = null;
        }
    }

    /**
     * Check if at least one door is owned by the current user
     * @return True if current user is owner of the blackbox
     */
    public boolean isOwner() {
        // A null door list means no ownership; otherwise one owned door is enough, so an empty
        // list also yields false.
        if (getDoors() == null)
            return false;
        for (Door door : getDoors()) {
            if (door.isOwner())
                return true;
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(blackbox_code);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeInt(number_of_entities_controlled);
        dest.writeString(last_contact);
        dest.writeString(owner_first_name);
        dest.writeString(owner_last_name);
        dest.writeByte((byte) (registered ? 1 : 0));
        // Writes 0x00 for a null list so the reader can tell null from present; an empty list is
        // written as 0x01 followed by an empty list.
        if (doors == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(doors);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
    //endregion

}
