/*
 * Callback interface that hands one LoginResponse result to its implementer.
 */
package com.cylefen.android.service;

public interface ILoginResponse {

	public void gotResponse(LoginResponse result);
}
