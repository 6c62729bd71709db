/*
 * Callbacks through which a stepped setup reports each change: the current SetupStep, and every
 * value gathered along the way, from door name and Wi-Fi credentials to account details and device
 * registration. Extending Serializable lets an implementer be carried inside serialized objects.
 */
package io.belvetia.listeners;

import io.belvetia.util.SetupStep;

import java.io.Serializable;

public interface SetupStateChangeListener extends Serializable {

    void onStepChanged(SetupStep step);

    void onDoorNameChanged(String doorName);

    void onWifiCredentialsChanged(String SSID, String password, String security);

    void onSensorCodeChanged(String sensorCode);

    void onBlackboxCodeChanged(String blackboxCode);

    void onAccountInfoChanged(String email, String firstName, String lastName, String phone);

    void onDeviceVerification(Boolean verified);

    void onNetlistChanged(String netlist);

    void onDeviceIdChanged(String id);

    void onDeviceVersionChanged(String version);

    void onDeviceRegistered(Boolean isRegistered);
}
