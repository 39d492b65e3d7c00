/*
 * Sets up the main screen. It creates the cocos2d-x GL view as the content, then hands the
 * activity and that view to the helper, billing and social code. Last, it starts the tracker with
 * the app name and version name and registers this activity as the tracker's install-referrer
 * listener. onDestroy lets UtilityHelper close before the activity is torn down.
 */
package com.zaltatia.farmnew;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.zaltatia.social.FacebookMgr;
import com.zaltatia.social.SocialManager;
import com.zaltatia.tracker.GSNTracker;
import com.zaltatia.tracker.IGSNListener;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;

/**
 * The start: sets up the parts that need the Activity or the game view, then tracks the open.
 */
public class FarmActivity extends Activity implements IGSNListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxHelper.init(this);
		GLSurfaceView glSurfaceView = new GLSurfaceView(this);
		glSurfaceView.setRenderer(new Cocos2dxRenderer());
		setContentView(glSurfaceView);

		PhoneUtility.init(this);
		UtilityHelper.setActivity(this);
		UtilityHelper.setGLSurfaceView(glSurfaceView);
		UtilityHelper.setUpBilling();
		SocialManager.setActivity(this);
		SocialManager.setGLSurfaceView(glSurfaceView);
		// The instance is not kept; later work goes through FacebookMgr's static members.
		new FacebookMgr(this, savedInstanceState);
		FacebookMgr.setGLSurfaceView(glSurfaceView);

		GSNTracker.initTracker(this);
		// If the package lookup fails, the stack trace is printed and setAppInfo is skipped, but
		// the listener and sendTracking still run.
		try {
			GSNTracker.setAppInfo(getString(R.string.app_name),
					getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		GSNTracker.setListener(this);
		GSNTracker.sendTracking();
	}

	@Override
	protected void onDestroy() {
		UtilityHelper.onClose();
		super.onDestroy();
	}

	@Override
	public void onInstallReferrer(String source) {
		// TrackingTest checks that after GSNTracker.install this field holds the install source.
		UtilityHelper.referrer = source;
		UtilityHelper.trackerHandle();
	}
}
