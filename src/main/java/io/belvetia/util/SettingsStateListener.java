package io.belvetia.util;

import io.belvetia.models.Device;
import io.belvetia.models.Door;
import io.belvetia.models.DoorSettings;
import io.belvetia.ui.fragments.doors.DoorSettingsFragment;

/**
 * Callback that a settings page uses to ask its host to show another settings state with the given
 * position, device, door and settings, or to go back.
 */
public interface SettingsStateListener {
    void onPageRequested(DoorSettingsFragment.SettingsState newState,
                         int position,
                         Device device,
                         Door door,
                         DoorSettings doorSettings);
    void onBackRequested();
}
