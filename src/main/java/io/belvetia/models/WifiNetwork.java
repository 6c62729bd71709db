package io.belvetia.models;

import android.view.View;

/**
 * One row of the controller's network list. The row starts unselected: black name, hidden
 * checkmark.
 */
public class WifiNetwork {

    public String wifiName;
    /**
     * The security label as shown, for example "(WPA2)".
     */
    public String securityType;
    public int visibility = View.INVISIBLE;
    public String color = "#000000";
    public int divider = View.INVISIBLE;
    private boolean bold = false;

    public WifiNetwork(String wifiName, String securityType) {
        this.wifiName = wifiName;
        this.securityType = securityType;
    }

    public String getWifiName() {
        return wifiName;
    }

    public String securityType() {
        return securityType;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public void setDivider(int divider) {
        this.divider = divider;
    }
}
