/*
 * Callback interface that hands one SettingsResponse result to its implementer.
 */
package com.cylefen.android.service;

public interface ISettingsResponse {

	public void gotResponse(SettingsResponse result);
}
