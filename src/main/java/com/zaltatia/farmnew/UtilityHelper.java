/*
 * Static bridge between a native game engine and Android: setActivity and setGLSurfaceView store
 * the shared Activity and render view, and nearly every other method dereferences them, so those
 * two must be called first. UI work (toasts, dialogs, intents) is posted to the UI thread, while
 * dialog results and device info go back to native code on the GL thread through queueEvent.
 * Billing is a rendezvous: setUpBilling starts IabHelper setup and consumeBegin marks assets
 * loaded, and whichever finishes second calls consumeBeginStart, which queries the inventory once
 * and forwards owned purchases to native code, which later asks consumePurchase to consume them.
 * Local notifications are stored through NotifyAdapter and applied by starting NotifyService with
 * an action string.
 */
package com.zaltatia.farmnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.zaltatia.farm.notification.NotifyAdapter;
import com.zaltatia.farm.notification.NotifyItem;
import com.zaltatia.farm.notification.NotifyService;
import com.zaltatia.tracker.GSNTracker;

import java.io.File;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;

public class UtilityHelper {

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String PREF_FILE_NAME = "UtilityPrefs";
	
	private static final String SKU_1 = "sku_1";
	private static final String SKU_2 = "sku_2";
	private static final String SKU_3 = "sku_3";
	
	static final String TAG = "FarmMobile"; 
	/**
	 * Created in setUpBilling; every billing listener treats null as no helper, resets the native
	 * dealing state and returns.
	 */
	public static IabHelper mHelper;
	private static String packageHotro = "vng.cs.td.hotro";
	private static String keyContent = "HoTroInterContent";
	private static String keyMyPackage = "PackageName";

	/**
	 * Starts true so that consumeBegin does not report a failure before setup has actually
	 * finished; only a failed setup or showToastSetupNotSucess sets it false.
	 */
	static boolean setupBillingSuccess = true;
	static Activity mActivity = null;
	static GLSurfaceView mGLSurfaceView = null;
	
	private static long zingMeSessionCallback = 0; 
	private static int id = 0;
	public static boolean readyHandle = false;
	public static String referrer = "";
	public static boolean hadSendTrack = false;
	private static NotifyAdapter mDbAdapter = null;
	/**
	 * Must equal the length of sku_id_strings (12 entries: six gold, six ruby), because the
	 * inventory loop indexes the array up to this bound.
	 */
	private static int ITEM_MAX = 12;
	private static String[] sku_id_strings = { "sku_gold_1", "sku_gold_2", "sku_gold_3",
		"sku_gold_4", "sku_gold_5", "sku_gold_6", "sku_ruby_1",
		"sku_ruby_2", "sku_ruby_3", "sku_ruby_4", "sku_ruby_5",
		"sku_ruby_6" };

	private static final int NOTIFY_ME_ID = 1987;

	boolean mIsPremium = false;

	/**
	 * The adapter is created and opened only on the first call; later calls replace mActivity but
	 * keep the adapter built from the first activity.
	 */
	public static void setActivity(Activity activity){
		mActivity = activity;
		if (mDbAdapter == null) {
			mDbAdapter = new NotifyAdapter(activity);
			mDbAdapter.open();
		}
	}
	/**
	 * These two flags meet in the middle: setupBillingDone is set by the setup callback,
	 * loadAssetDone by consumeBegin, and each side checks the other before calling
	 * consumeBeginStart.
	 */
	static boolean setupBillingDone = false;
	static boolean loadAssetDone = false;
	public static void setUpBilling () {
		
		String base64EncodePublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		mHelper = new IabHelper(mActivity, base64EncodePublicKey);
		mHelper.enableDebugLogging(true);
		Log.d(TAG, "Starting setup.");
		
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			// On failure, native code is told right away only if assets are already loaded;
			// otherwise consumeBegin reports it later by reading setupBillingSuccess. The toast is
			// posted to the UI thread.
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");
				if (!result.isSuccess()) {
					Log.d(TAG, "result is not sussess: " + result.getMessage());
					setupBillingSuccess = false;
					
					if (loadAssetDone) {
						nativeSetupNotSuccess();
					}
					
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(mActivity,
									"Insert your Google account",
									Toast.LENGTH_LONG).show();
							
						}
					});
					return;
				}
				
				if (mHelper == null)
					return;
				// Marked done before the check so that a later consumeBegin can still start the
				// inventory query if assets are not loaded yet.
				setupBillingDone = true;
				if (loadAssetDone) {
					consumeBeginStart();
				}
			}
		});
	}
	
	/**
	 * Setting the flag also makes a later consumeBegin call nativeSetupNotSuccess.
	 */
	public static void showToastSetupNotSucess() {
		setupBillingSuccess = false;
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(mActivity,
						"Insert your Google account",
						Toast.LENGTH_LONG).show();
				
			}
		});
	}

	public static void setGLSurfaceView(GLSurfaceView view) {
		mGLSurfaceView = view;
	}

	/**
	 * The time argument is multiplied by 1000 before storage, so 60 is saved as 60000; any
	 * exception, including a null adapter before setActivity, is only printed.
	 */
	public static void addNotify(String content, long time) {
		Log.i("showNotify", content + ":" + time);
		try {
			NotifyItem item = mDbAdapter.getNewAlarm();
			item.set("_content", content);
			item.set("_time", 1000L * time);
			
			Log.i("showNotify",
					"ID: " + item.getInt("_id") + "time: "
							+ item.getTimeString() + ", "
							+ item.getContentText());
			mDbAdapter.saveNotification(item);
			
			if (item != null) {
				mDbAdapter.saveNotification(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void showLinkPaymentIndo(String link) {
		if (mActivity == null)
			return;
		openLink(link);
	}
	
	/**
	 * The preference is written before the dialog is shown, so the prompt appears at most once for
	 * this preference file whichever button the user presses.
	 */
	public static void checkAndRemoveOldApp(){
		SharedPreferences prefs = mActivity.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		boolean notRemoveOldApp = prefs.getBoolean("_keyCheckOldVersion", false);
		if (!notRemoveOldApp && checkExistApp("com.zaltatia.farm")) {
			SharedPreferences.Editor spe = mActivity.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();
			spe.putBoolean("_keyCheckOldVersion", true);
			spe.commit();
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(mActivity)
					.setTitle("Unintall the old version")
					.setMessage("You are using a old version, Do you want to unintall it? ")
					.setPositiveButton("Unintall the old version", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							removeApp("com.zaltatia.farm");
						}
					})
					.setNegativeButton("Bỏ qua", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// do nothing
						}
					}).create().show();
				}
			});
			
		}
	}

	/**
	 * Runs on the UI thread; the chooser limits targets to mail-type handlers, and a missing
	 * handler ends in a short toast instead of a crash.
	 */
	public static void sendMail(final String receiver, final String subject, final String body) {

		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { receiver });
				i.putExtra(Intent.EXTRA_SUBJECT, subject);
				i.putExtra(Intent.EXTRA_TEXT, body);
				try {
					mActivity.startActivity(Intent.createChooser(i,
							"Send mail..."));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(mActivity,
							"There are no email clients installed.",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	private static boolean isAppInstalled(String uri) {
		PackageManager pm = mActivity.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * The launcher-activity scan finds the class name to start in packageHotro; if several match,
	 * the last one wins, and if none match, name stays empty. The receiver argument is not put
	 * into the intent.
	 */
	public static void sendToSupportApp(String receiver, String subject,
			String body) {
		String name = "";

		Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
		launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		List<ResolveInfo> resolveInfoList = mActivity.getPackageManager()
				.queryIntentActivities(launcherIntent, 0);
		for (ResolveInfo info : resolveInfoList) {
			if (info.activityInfo.packageName
					.equalsIgnoreCase(packageHotro)) {
				name = info.activityInfo.name;
			}
		}

		if (!isAppInstalled(packageHotro)) {
			// Support app missing: open its store page instead
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + packageHotro));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mActivity.startActivity(intent);
		} else {

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(new ComponentName(packageHotro, name));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Subject and body travel as one extra joined by a newline, and the caller's own
			// package name is sent under keyMyPackage.
			String sendContent = subject + "\n" + body;
			intent.putExtra(keyContent, sendContent);
			System.out.print(sendContent);
			
			intent.putExtra(keyMyPackage, mActivity.getPackageName());
			mActivity.startActivity(intent);
		}
	}
	
	/**
	 * ACTION_DELETE with a package: URI opens the system uninstall prompt; the user still has to
	 * confirm it.
	 */
	public static void removeApp(String oldPackage){
		Uri packageURI = Uri.parse("package:" + oldPackage);
		Intent uninstallIntent =
		    new Intent(Intent.ACTION_DELETE, packageURI);
		mActivity.startActivity(uninstallIntent);
	}

	public static boolean checkExistApp(String appPackage) {
		PackageManager pm = mActivity.getApplicationContext()
				.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getApplicationInfo(appPackage, 0);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	public static void showShortToast(final String msg) {
		Log.i("showShortToast", msg);
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(mActivity.getApplicationContext(), msg,
						Toast.LENGTH_SHORT).show();

			}
		});
	}

	public static void showLongToast(final String msg) {
		Log.i("showLongToast", msg);
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(mActivity.getApplicationContext(), msg,
						Toast.LENGTH_LONG).show();

			}
		});
	}

	/**
	 * Only sends the change_notification action; the service decides what to show from the stored
	 * rows.
	 */
	public static void showNotify() {
		Intent i = new Intent(mActivity, NotifyService.class);
		i.setAction("change_notification");
		mActivity.startService(i);
	}

	public static void cancelAllNotification() {
		try {
			Log.i("cancelAllNotification", "cancelAllNotification");
			// Rows are deleted before the stop action is sent, so the service finds nothing to
			// reschedule.
			mDbAdapter.deleteAllNotification();
			Intent i = new Intent(mActivity, NotifyService.class);
			i.setAction("stop_notification");
			mActivity.startService(i);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onClose() {
		try {
			mDbAdapter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog is built on the UI thread, but the button callback is queued onto the GL thread
	 * so that native code runs on the render thread. The long type is narrowed to int, and the tag
	 * is 1. Because no cancel listener is set, dismissing the dialog with the back button sends no
	 * callback.
	 */
	public static void showOkDialog(final String title, final String message,
			final String ok, final long type) {
		Log.i("showOkDialog", title + "," + message);
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new AlertDialog.Builder(mActivity).setTitle(title)
						.setMessage(message)
						.setNeutralButton(ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								mGLSurfaceView.queueEvent(new Runnable() {
									public void run() {
										nativeOnFinishDialog(1L, (int) type, 1);
									}
								});
							}
						}).create().show();
			}
		});

	}

	/**
	 * Same threading as showOkDialog. The positive button reports tag 1 and the negative button
	 * tag 0; a back-button dismissal reports nothing.
	 */
	public static void showYesNoDialog(final String title,
			final String message, final String yes, final String no,
			final long type) {
		Log.i("showYesNoDialog", title + "," + message);
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				Log.i("showYesNoDialog", "run");
				new AlertDialog.Builder(mActivity).setTitle(title)
						.setMessage(message)
						.setPositiveButton(yes, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								mGLSurfaceView.queueEvent(new Runnable() {
									public void run() {
										nativeOnFinishDialog(1L, (int) type, 1);
									}
								});
							}
						})
						.setNegativeButton(no, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								mGLSurfaceView.queueEvent(new Runnable() {
									public void run() {
										nativeOnFinishDialog(1L, (int) type, 0);
									}
								});
							}
						}).create().show();
			}
		});

	}

	/**
	 * Any failure, such as no activity able to handle the URI, is swallowed and nothing is shown
	 * to the user.
	 */
	public static void openLink(String link) {
		Log.i("openLink", link);

		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mActivity.startActivity(i);
		} catch (Exception e) {
		}
	}
	
	/**
	 * If the package probe succeeds, appLink is opened; if the probe or that launch throws, the
	 * plain link is tried, and a second failure is ignored.
	 */
	public static void openFacebookLink(String link, String appLink) {
	    try {
	        // Throws if the Facebook app is not installed
	        mActivity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
	        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appLink)));
	    } catch (Exception e) {
	        try {
	        	mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	        }catch (Exception e1) {
	        }
	    }
	}
	
	/**
	 * Runs on the GL thread; each null from PhoneUtility is replaced with an empty string, so
	 * native code always receives three non-null strings.
	 */
	public static void setDeviceInfos(final Activity activity) {
		
		mGLSurfaceView.queueEvent(new Runnable() {
			public void run() {
				

				String phoneNumber = PhoneUtility.getPhoneNumber();
				if (phoneNumber == null) {
					phoneNumber = "";
				}
				
				String mail = PhoneUtility.getMailAccount();
				if (mail == null) {
					mail = "";
				}
				
				String imei = PhoneUtility.getIMEI();
				if (imei == null) {
					imei = "";
				}
				
				nativeSetDeviceInfo(phoneNumber, mail, imei);
			}
		});
	}
	
	/**
	 * Deletes only the direct entries of the writable path; File.delete fails on non-empty
	 * directories, so those remain. A null listing throws inside the try and is ignored.
	 */
	public static void cleanFileData() {
		try {
			File folder = new File(Cocos2dxHelper.getCocos2dxWritablePath());
			File[] arrFile = folder.listFiles();
			for (int i = 0; i < arrFile.length; i++) {
				File file = arrFile[i];
				file.delete();
			}
		} catch (Exception e) {
		}

	}
	
	public static String getExternalDataPath() {
		return PhoneUtility.getExternalDataPath();
	}
	
	/**
	 * Compares the suffix from the last dot, case-sensitively: "a.png" gives ".png" and matches,
	 * "a.JPG" does not match, and a path with no dot gives "".
	 */
	private static boolean isFileImage(String path) {
		int index = path.lastIndexOf(".");
		String extension = index < 0 ? "" : path.substring(index);
		Log.d("file image", extension);
		if (extension.equals(".jpg") || extension.equals(".jpeg") || extension.equals(".png")) {
			return true;
		}

		return false;
	}

	/**
	 * Only top-level regular files with image suffixes are removed; subdirectories are skipped,
	 * not traversed.
	 */
	private static void deleteFileImageCache(File files[]) {
		try {
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory())
						continue;
					String path = file.getPath();
					if (isFileImage(path)) {
						Log.d("delete file %s", path);
						file.delete();
					}

				}
			}
		} catch (Exception e) {
		}

	}
	
	/**
	 * Cleans two places, the internal files directory and the external cache directory; either may
	 * be null and is then skipped.
	 */
	public static void deleteCacheImage() {
		try {
			File cacheDir = mActivity.getApplicationContext().getFilesDir();
			if (cacheDir != null) {
				File files[] = cacheDir.listFiles();
				deleteFileImageCache(files);
			}
			File extF = mActivity.getExternalCacheDir();
			if (extF != null) {
				File files[] = extF.listFiles();
				deleteFileImageCache(files);
			}

		} catch (Exception e) {

		}
	}
	
	public static void sendLogLogin(final String acountId, final String acountType, final String openAccount, final String zingName){
		GSNTracker.login(acountId, acountType, openAccount, zingName);
	}
	
	public static void sendReadyHandle() {
		readyHandle = true;
		trackerHandle();
	}
	
	/**
	 * Sends the referrer at most once, and only after sendReadyHandle and once referrer holds a
	 * value. hadSendTrack blocks repeats, so calling this again after a send does nothing.
	 */
	public static void trackerHandle() {
		if (readyHandle && referrer != "" && !hadSendTrack) {
			Log.i("sendSourceDownload", "Refferrer duoc gui " + referrer);
			nativeSendSourceDownload(referrer);
			hadSendTrack = true;
			return;
		}
	}
	public static native void nativeSendSourceDownload(String source);
	public static native void nativeSendReferrer(String refferrer);
	
	
	//Google Billing

	public static void sendBuyItemGooglePlay( final String type) {
		// Purchase requests made before setup succeeds are dropped silently. The type argument is
		// passed as the SKU, with request code 10001 and an empty payload.
		if (!setupBillingDone)
			return;
		
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mHelper != null) {
						try {
							mHelper.launchPurchaseFlow(mActivity,
									type, 10001,
									mPurchaseFinishedListener, "");
							
						} catch (Exception e) {
							e.printStackTrace();

						}
				}
			}
		});

	}
	
	/**
	 * Every non-success path calls nativeResetDealing so native code can leave its payment-loading
	 * state; on success the item type, original JSON and signature go to native code, and no reset
	 * is sent from here.
	 */
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) {
				nativeResetDealing();
				return;
			}

			if (result.isFailure()) {
				nativeResetDealing(); // reset loading thanh toan
				Log.d(TAG, "Error purchasing");
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				nativeResetDealing(); // reset loading thanh toan
				Log.d("TAG", "Error purchasing. Authenticity verification failed.");
				return;
			}
			
			Log.d(TAG, "Purchase successful.");
			nativeSendBuyItemToServer(purchase.getItemType(), purchase.getOriginalJson(), purchase.getSignature());
		}
	};
	

	static boolean verifyDeveloperPayload(Purchase p) {
		// The developer payload is not checked; every purchase is accepted.
		return true;
	}
	
	
	private static boolean consumBegined = false;	
	
	/**
	 * The consumBegined guard keeps the inventory query to one per process, because both the setup
	 * callback and consumeBegin can reach this method.
	 */
	public static void consumeBeginStart () {
		
		if (consumBegined)
			return;
		consumBegined = true;
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
					if (mHelper != null) {
						Log.d(TAG, "Setup successful. Querying inventory.");
						// Native code is put into the dealing state before the query; the
						// inventory listener ends it either by sending purchases or by calling
						// nativeResetDealing.
						nativeSetupDealing();
						Log.d(TAG, "Set is dealing google  ");
						try {
							mHelper.queryInventoryAsync(mGotInventoryListener);
						} catch (Exception e) {
							e.printStackTrace();

						}
					}
			}
		});
		
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// takeOneSend counts forwarded purchases: owning sku_gold_2 and sku_ruby_1 gives two sends
		// and no reset, while owning nothing gives zero and a reset.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			if (mHelper == null) {nativeResetDealing();return;}
			// Is it a failure?
			if (result.isFailure()) {
				nativeResetDealing();
				Log.d(TAG, "Failed to query inventory");
				return;
			}

			Log.d(TAG, "Query inventory was successful.");
			int takeOneSend = 0;
			/*
			 * Check for items we own. Notice that for each purchase, we check
			 * the developer payload to see if it's correct! See
			 * verifyDeveloperPayload().
			 */
			
			for (int i = 0; i < ITEM_MAX; i++) {
				boolean purchasedSkuValid = false;
				Purchase purchase = inventory.getPurchase(sku_id_strings[i]);// null if not purchased
				purchasedSkuValid = purchase != null && verifyDeveloperPayload(purchase);
				if (purchasedSkuValid) {
					takeOneSend++;
					String itemType = purchase.getItemType();
					String purchaseData = purchase.getOriginalJson();
					String signature = purchase.getSignature();
					Log.d("purchaseData", purchaseData);
					nativeSendBuyItemToServer(itemType, purchaseData, signature);//for google playmarket//
				}
				
			}
			
			if (takeOneSend == 0) {
				nativeResetDealing();
			}
		}
	};
	
	/**
	 * Trace: if setup finishes first, its callback sees loadAssetDone false and waits, and this
	 * call then starts the query. If this runs first, the setup callback starts the query instead.
	 * A failed setup is reported here when it happened before assets loaded.
	 */
	public static void consumeBegin () {
		loadAssetDone = true;
		if (!setupBillingSuccess) {
			nativeSetupNotSuccess();
		}
		if (setupBillingDone) {
			consumeBeginStart();
		}
	}
	
	public static void consumePurchase (final String dataPurchase, final String signature) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// The purchase is rebuilt with the fixed inapp type from the JSON and
					// signature that native code received earlier; malformed JSON is only printed.
					Purchase purchase = new Purchase(ITEM_TYPE_INAPP, dataPurchase, signature);
					Log.d("itemType", ITEM_TYPE_INAPP);
					Log.d("dataPurchase", dataPurchase);
					Log.d("signature", signature);
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) {nativeResetDealing(); return;}// reset loading thanh toan
			
			// Both outcomes reset the native dealing state; success and failure differ only in the
			// log.
			if (result.isSuccess()) {
				nativeResetDealing();
			} else {
				nativeResetDealing();
				
			}
			Log.d(TAG, "End consumption flow.");
		}
	};
	
	public static Activity getMActivity(){
		return mActivity;
	}
	
	/**
	 * The dialog methods in this class always pass 1L as the first argument, along with the
	 * narrowed type and a 0 or 1 tag.
	 */
	static native void nativeOnFinishDialog(long cptrlistener, int type, int tag);
	public static native void nativeSendBuyItemToServer(String itemType, String purchaseData, String signature);
	public static native void nativeSetupDealing();
	public static native void nativeResetDealing();
	public static native void nativeSetupNotSuccess();
	private static native void nativeSetDeviceInfo(String phoneNumber, String MailAddress, String ImeiNumber);
	//end google Billing
}
