/*
 * Serializable record of setup wizard progress and the data entered along the way. Flags are
 * stored as "true"/"false" strings, and the step is stored as its enum text. Each flag getter
 * treats null as false, so an unset flag reads the same as false. getCurrentStep treats a missing
 * step as NO_SETUP. clearSensitiveInfo marks the setup as finished and drops the password, device
 * and door fields, while names, email and the other fields are kept.
 */
package io.belvetia.util;

import java.io.Serializable;

public class SetupState implements Serializable {
    /**
     * Private so the step is only set through setCurrentStep and read back through getCurrentStep.
     */
    private String currentStep; // enum stored as string
    public String netlist;
    public String blackboxCode;
    public String wifiName;
    public String wifiPassword;
    public String wifiSecurity;
    public String firstName;
    public String lastName;
    public String email;
    public String password;
    public String sensorCode;
    public String doorName;
    public String deviceId;
    public String deviceVersion; // "v2" or "v3"
    private String addingAnother; // true or false
    public String addingfromMenu; // true or false
    public String updatingV3WiFi;
    public void setCurrentStep(SetupStep step) {
        currentStep = step.toString();
    }
    public String verification;
    /**
     * Passing a null Boolean throws NullPointerException on unboxing; the same holds for the other
     * Boolean setters.
     */
    public void setAddingFromMenu(Boolean value) {
        addingfromMenu = (value) ? "true" : "false";
    }
    public boolean isAddingFromMenu() {
        return addingfromMenu != null && addingfromMenu.equals("true");
    }

    public void setUpdatingV3WiFi(boolean value) {
        updatingV3WiFi = (value) ? "true" : "false";
    }
    public boolean isUpdatingV3WiFi() {
        return updatingV3WiFi != null && updatingV3WiFi.equals("true");
    }

    public void setVerification(Boolean value) {
        verification = (value) ? "true" : "false";
    }

    public boolean isVerified() {
        return verification != null && verification.equals("true");
    }

    public  void setRegistered(Boolean value) {
        registered = (value) ? "true" : "false";
    }
    public boolean isRegistered() {
        return registered != null && registered.equals("true");
    }
    public String registered;
    public SetupStep getCurrentStep() {
        // if currentStep was never set, or is empty, return NO_SETUP
        if (currentStep == null || currentStep.length() == 0) {
            return SetupStep.NO_SETUP;
        }
        // The stored text comes from SetupStep.toString, so toEnum must accept that form.
        return SetupStep.toEnum(currentStep);
    }
    public Boolean isAddingAnother() {
        return addingAnother != null && addingAnother.equals("true");
    }
    public void setAddingAnother(Boolean value) {
        addingAnother = (value) ? "true" : "false";
    }

    /**
     * True from the moment any step is set, including FINISH after clearSensitiveInfo.
     */
    public boolean isSettingUp() {
        return getCurrentStep() != SetupStep.NO_SETUP;
    }

    public boolean isSetupNotFinish() {
        return getCurrentStep() != SetupStep.FINISH;
    }

    public void clearSensitiveInfo() {
        // Setting FINISH makes isSetupNotFinish false, and isSettingUp stays true.
        currentStep = SetupStep.FINISH.toString();
        wifiPassword = null;
        password = null;
        deviceId = null;
        doorName = null;
        deviceVersion = null;
    }

    /**
     * With deviceVersion null, both isDeviceV3 and isDeviceV2 return false; any value other than
     * "v2" or "v3" also makes both false.
     */
    public boolean isDeviceV3() {
        if (deviceVersion == null) return false;
        return deviceVersion.equals("v3");
    }

    public boolean isDeviceV2() {
        return "v2".equals(deviceVersion);
    }

    @Override
    public String toString() {
        return "step = " + currentStep +
                " blackbox = " + blackboxCode +
                " wifiName = " + wifiName +
                " wifiPassword = " + wifiPassword +
                " firstName = " + firstName +
                " lastName = " + lastName +
                " email = " + email +
                " password = " + password +
                " sensorCode = " + sensorCode +
                " doorName = " + doorName +
                " deviceId = " + deviceId +
                " deviceVersion = " + deviceVersion;
    }
}
