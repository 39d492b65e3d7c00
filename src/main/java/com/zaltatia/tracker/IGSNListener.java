package com.zaltatia.tracker;

/**
 * Called by GSNTracker.install with the download source, before it is sent.
 */
public interface IGSNListener {
	void onInstallReferrer(String source);
}
