/*
 * Covers UtilityHelper's screen-side jobs: offering to uninstall an older package, mail and the
 * support app, toasts, dialogs whose buttons report back to the game, links that prefer an
 * installed app, and file cleanup. The helpers register packages with the package manager, take
 * the next activity started by the activity, and click a dialog button and then run the main
 * looper so that posted work finishes.
 */
package com.zaltatia.farmnew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class ScreenJobsTest extends FarmTestBase {

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// Only package info is registered, with no activities, which is all checkExistApp needs.
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	private Intent nextStarted() {
		// Each call removes the intent it returns, so successive calls see successive starts.
		return shadowOf(activity).getNextStartedActivity();
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs what the click posted, including any callback to the game.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void oldVersionIsOfferedForUninstallOnce() {
		UtilityHelper.checkAndRemoveOldApp();
		// Without the old package installed, no dialog is shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		install("com.zaltatia.farm");
		assertTrue(UtilityHelper.checkExistApp("com.zaltatia.farm"));
		UtilityHelper.checkAndRemoveOldApp();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button leads to the uninstall request for that package.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent uninstall = nextStarted();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals(Uri.parse("package:com.zaltatia.farm"), uninstall.getData());
		// reset forgets the recorded dialog, so a null below means no new dialog was shown. The
		// package is still installed, so the offer is made only once even while it stays.
		ShadowAlertDialog.reset();
		UtilityHelper.checkAndRemoveOldApp();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void mailAndSupport() {
		UtilityHelper.sendMail("help@farm.test", "Lost cow", "Where is it?");
		Intent chooser = nextStarted();
		// The mail intent is wrapped in a chooser and carried in EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "help@farm.test" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Lost cow", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Where is it?", mail.getStringExtra(Intent.EXTRA_TEXT));

		UtilityHelper.sendToSupportApp("help@farm.test", "Lost cow", "Where is it?");
		// Without the support app installed, the call opens that app's store page instead.
		assertEquals(Uri.parse("market://details?id=vng.cs.td.hotro"), nextStarted().getData());

		install("vng.cs.td.hotro");
		ComponentName support = new ComponentName("vng.cs.td.hotro", "vng.cs.td.hotro.Main");
		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		// An installed package alone has no launchable activity, so a launcher activity is
		// registered for sendToSupportApp to find.
		pm.addActivityIfNotPresent(support);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(support, launcher);
		UtilityHelper.sendToSupportApp("help@farm.test", "Lost cow", "Where is it?");
		Intent opened = nextStarted();
		assertEquals(support, opened.getComponent());
		// Subject and body are joined by a newline, and PackageName carries the game's own
		// package.
		assertEquals("Lost cow\nWhere is it?", opened.getStringExtra("HoTroInterContent"));
		assertEquals("com.zaltatia.farmnew", opened.getStringExtra("PackageName"));
	}

	@Test
	public void toasts() {
		UtilityHelper.showShortToast("Saved");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		UtilityHelper.showLongToast("Harvest done");
		assertEquals("Harvest done", ShadowToast.getTextOfLatestToast());
		// showShortToast and showLongToast differ only in duration.
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void dialogButtonsAnswerTheGame() throws Exception {
		UtilityHelper.showOkDialog("Level up", "You reached level 5", "OK", 7);
		AlertDialog ok = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Level up", shadowOf(ok).getTitle());
		assertEquals("You reached level 5", shadowOf(ok).getMessage());
		click(ok, DialogInterface.BUTTON_NEUTRAL);
		// The id 7 given to showOkDialog comes back as the middle argument, and the OK button
		// gives 1 as the last.
		awaitCall("nativeOnFinishDialog[1, 7, 1]");

		UtilityHelper.showYesNoDialog("Sell", "Sell the cow?", "Yes", "No", 8);
		AlertDialog yesNo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sell the cow?", shadowOf(yesNo).getMessage());
		click(yesNo, DialogInterface.BUTTON_POSITIVE);
		// On a yes/no dialog, the positive button gives 1 as the last argument and the negative
		// gives 0.
		awaitCall("nativeOnFinishDialog[1, 8, 1]");
		UtilityHelper.showYesNoDialog("Sell", "Sell the cow?", "Yes", "No", 8);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		awaitCall("nativeOnFinishDialog[1, 8, 0]");
	}

	@Test
	public void links() {
		UtilityHelper.openLink("http://farm.test/news");
		assertEquals(Uri.parse("http://farm.test/news"), nextStarted().getData());
		UtilityHelper.showLinkPaymentIndo("http://farm.test/pay");
		assertEquals(Uri.parse("http://farm.test/pay"), nextStarted().getData());
		UtilityHelper.openFacebookLink("https://facebook.test/farm", "fb://page/1");
		// Without the Facebook app installed, the web link is opened; after com.facebook.katana is
		// installed, the app link is opened instead.
		assertEquals(Uri.parse("https://facebook.test/farm"), nextStarted().getData());
		install("com.facebook.katana");
		UtilityHelper.openFacebookLink("https://facebook.test/farm", "fb://page/1");
		assertEquals(Uri.parse("fb://page/1"), nextStarted().getData());
	}

	private static File[] write(File dir, String... names) throws Exception {
		File[] files = new File[names.length];
		for (int i = 0; i < names.length; i++) {
			files[i] = new File(dir, names[i]);
			// createNewFile returns false when the file already exists, so a file left over from
			// an earlier run fails the test.
			assertTrue(files[i].createNewFile());
		}
		return files;
	}

	@Test
	public void files() throws Exception {
		File[] data = write(new File(Cocos2dxHelper.getCocos2dxWritablePath()), "save.dat", "farm.png");
		// Every file in the cocos2d-x writable path goes, whatever its type.
		UtilityHelper.cleanFileData();
		assertFalse(data[0].exists() || data[1].exists());

		// In both the internal files directory and the external cache, only .png, .jpg and .jpeg
		// files are deleted, and the .txt file stays.
		for (File dir : new File[] { activity.getFilesDir(), activity.getExternalCacheDir() }) {
			File[] files = write(dir, "a.png", "b.jpg", "c.jpeg", "d.txt");
			UtilityHelper.deleteCacheImage();
			assertFalse(files[0].exists() || files[1].exists() || files[2].exists());
			assertTrue(files[3].exists());
		}
	}
}
