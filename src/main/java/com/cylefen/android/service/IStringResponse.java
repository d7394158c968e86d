/*
 * Callback interface that hands one String result to its implementer.
 */
package com.cylefen.android.service;

public interface IStringResponse {

	public void gotResponse(String result);
}
