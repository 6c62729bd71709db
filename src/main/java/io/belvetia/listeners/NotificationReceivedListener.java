/*
 * Empty class in the listeners package; it declares no members or behavior.
 */
package io.belvetia.listeners;

public class NotificationReceivedListener {
}
