/*
 * Contract with a single callback, run when a backspace press is reported.
 */
package io.belvetia.listeners;

public interface BackspaceListener {

    void onBackspacePressed();

}
