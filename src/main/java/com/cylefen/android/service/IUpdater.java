/*
 * Interface whose implementers return an Android ProgressBar for callers to use.
 */
package com.cylefen.android.service;

import android.widget.ProgressBar;

public interface IUpdater {
		public ProgressBar progressBar();
}
