/*
 * Callbacks reporting a PIN entry's outcome: success, failure, or a reset carrying the PIN.
 */
package io.belvetia.listeners;

public interface OnPinCodeEnteredListener {
    void onPinCodeSuccess();
    void onPinCodeFailed();

    void onPinNeedsReset(String pin);
}
