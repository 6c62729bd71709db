/*
 * Callback that reports a clicked setting row by its integer index.
 */
package io.belvetia.listeners;

public interface SettingItemClickListenner {

    void onItemClick(int index);

}
