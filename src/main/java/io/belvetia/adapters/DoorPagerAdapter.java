/*
 * Builds one DoorFragment per door across all devices when constructed, splitting doors and their
 * fragments into owned and invited lists, and pages through whichever pair is active, starting
 * with owned. showOwnedDoors and showInvitedDoors swap mDoors and mFragments together and refresh.
 * getItemPosition returning POSITION_NONE makes the pager drop and request every page again on
 * each refresh, so a swap replaces all visible pages. The active door and fragment lists stay
 * parallel, so one index picks a door and its fragment.
 */
package io.belvetia.adapters;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import io.belvetia.models.Device;
import io.belvetia.models.Door;
import io.belvetia.ui.fragments.doors.DoorFragment;

import java.util.ArrayList;

public class DoorPagerAdapter extends FragmentStatePagerAdapter {

    public DoorPagerAdapter(FragmentManager fm, ArrayList<Device> devices) {
        super(fm);
        mDevices = devices;
        mDoors = new ArrayList<>();
        mOwnedDoors = new ArrayList<>();
        mInvitedDoors = new ArrayList<>();

        mFragments = new ArrayList<>();
        mOwnedDoorFragments = new ArrayList<>();
        mInvitedDoorFragments = new ArrayList<>();

        for (Device device : mDevices) {
            for (Door door : device.getDoors()) {
                DoorFragment fragment = new DoorFragment();
                fragment.setDevice(device);
                fragment.setDoor(door);
                if (door.isOwner()) {
                    mOwnedDoors.add(door);
                    mOwnedDoorFragments.add(fragment);
                } else {
                    mInvitedDoors.add(door);
                    mInvitedDoorFragments.add(fragment);
                }
            }
        }
        // Owned doors are shown first; the lists created above are replaced here.
        mDoors = mOwnedDoors;
        mFragments = mOwnedDoorFragments;
    }

    public boolean showOwnedDoors() {
        mDoors = mOwnedDoors;
        mFragments = mOwnedDoorFragments;
        notifyDataSetChanged();
        // Returns true only if the newly chosen list has at least one door.
        return mFragments.size() > 0;
    }

    public boolean showInvitedDoors() {
        mDoors = mInvitedDoors;
        mFragments = mInvitedDoorFragments;
        notifyDataSetChanged();
        return mFragments.size() > 0;
    }

    public void update() {
        notifyDataSetChanged();
    }

    @Override
    public DoorFragment getItem(int i) {
        try {
            // An empty list or an out-of-range index yields a blank DoorFragment instead of
            // throwing.
            if (mFragments == null || mFragments.size() == 0) return new DoorFragment();
            if (0 <= i && i < mFragments.size()) return mFragments.get(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new DoorFragment();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    /**
     * Searches every device, not only the active list, comparing door ids ignoring case. Returns
     * null when no door matches.
     */
    public Device getDeviceForDoor(Door door) {
        for (Device device : mDevices) {
            for (Door doorCompare : device.getDoors()) {
                if (doorCompare.getId().equalsIgnoreCase(door.getId())) return device;
            }
        }

        return null;
    }

    public Door getDoorAtIndex(int index) {
        if (mDoors != null && mDoors.size() > 0) {
            // An index one past the end maps to the last door. Example: with 3 doors, index 3
            // returns the door at 2. Any other out-of-range index throws from get, and with no
            // doors a new empty Door is returned.
            if (index == mDoors.size()) return mDoors.get(Math.max(index - 1, 0));
            else return mDoors.get(index);
        }

        return new Door();
    }

    private ArrayList<Device> mDevices;
    private ArrayList<Door> mDoors, mOwnedDoors, mInvitedDoors;
    private ArrayList<DoorFragment> mFragments, mOwnedDoorFragments, mInvitedDoorFragments;
}
