/*
 * Callback that takes a list of Notification objects and, through IUpdater, also supplies a
 * ProgressBar.
 */
package com.cylefen.android.service;

import java.util.ArrayList;

public interface INotificationResponse extends IUpdater {

	public void gotNotifications(ArrayList<Notification> result);
}
