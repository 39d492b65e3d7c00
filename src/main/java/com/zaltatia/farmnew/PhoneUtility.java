/*
 * Collects device and app details for the game, mostly once in init. Telephony identifiers, the
 * first account name shaped like an e-mail address, and an external storage folder it creates are
 * cached in static strings that the getters return. Memory, version code and network operator are
 * read from the system on each call through the activity stored by init, so init must run before
 * those three. Each failure is caught, which leaves a cached value at its earlier value (empty
 * string by default) or makes the method return 0.
 */
package com.zaltatia.farmnew;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Patterns;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import java.io.File;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxHelper;

public class PhoneUtility {
    private static Activity mActivity;

    private static Cocos2dxHelper.Cocos2dxHelperListener sCocos2dxHelperListener;
    private static String imei = "";
    private static String phoneNumber = "";
    private static String mailAccount = "";
    private static String externalDataPath = "";
    private static Context sContext = null;
    /**
     * Public and mutable; getmWorkRefCode returns whatever has been assigned here, and an empty
     * string until then.
     */
    public static String mWorkRefcode = "";

    public static void init(final Activity pActivity) {
        mActivity = pActivity;
        // If getDeviceId throws, both fields keep their earlier values; if only getLine1Number
        // throws, imei is already updated.
        try {
            TelephonyManager manager = (TelephonyManager) pActivity.getSystemService(Context.TELEPHONY_SERVICE);
            imei = manager.getDeviceId();
            phoneNumber = manager.getLine1Number();
        } catch (Exception ex) {
        }

        try {
            // Cleared first, so calling init again on a device with no matching account leaves it
            // empty rather than holding an older name.
            mailAccount = "";
            // Use the first device account whose name is an e-mail address
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            Account[] accounts = AccountManager.get(pActivity).getAccounts();
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    mailAccount = account.name;
                    break;
                }
            }

        } catch (Exception ex) {
        }

        try {
            File dir = Environment.getExternalStorageDirectory();
            File writeDirectory = new File(
                    dir.getAbsolutePath() + "/android/farmery");
            // The path is stored whether or not mkdirs succeeds, so callers get a path that may
            // not exist.
            if (!writeDirectory.exists()) {
                writeDirectory.mkdirs();
            }
            externalDataPath = writeDirectory.getAbsolutePath();
        } catch (Exception ex) {

        }

    }

    public static String getIMEI() {
        return imei;
    }

    public static String getPhoneNumber() {
        return phoneNumber;
    }

    public static String getmWorkRefCode() {
        return mWorkRefcode;
    }

    public static String getMailAccount() {
        return mailAccount;
    }

    public static String getExternalDataPath() {
        return externalDataPath;
    }

    public static String getDeviceModel() {

        return Build.MODEL;
    }

    /**
     * Returns MemoryInfo.availMem in bytes, or 0 on any exception.
     */
    public static long getAvailableMemory() {
        try {
            ActivityManager activityManager = (ActivityManager) mActivity
                    .getSystemService(Activity.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);
            return mi.availMem;
        } catch (Exception ex) {
        }
        return 0;
    }

    /**
     * Only NameNotFoundException is caught, which leaves the result at 0; other exceptions reach
     * the caller.
     */
    public static int getVersionCode() {
        int versionCode = 0;
        try {
            PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(
                    mActivity.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getMccMncNetwork() {
        int Mccmnc = 0;
        try {
            TelephonyManager tel = (TelephonyManager) mActivity
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = tel.getNetworkOperator();
            // The operator string is the MCC followed by the MNC, so "45204" becomes 45204.
            // Leading zeros are lost, so "00101" becomes 101. An empty or non-numeric string
            // throws NumberFormatException, which is caught, and the method returns 0.
            Mccmnc = Integer.parseInt(networkOperator);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return Mccmnc;
    }

    /**
     * Public and non-final event token that callers pass to addEventAdjustLib.
     */
    public static String EVENT_PAYMENT_ADJUST_SUCESS_FARMEY_IN_ZALO = "kaut69";

    /**
     * Wraps the token in an AdjustEvent and tracks it; any exception is swallowed, so tracking
     * never fails the caller.
     */
    public static void addEventAdjustLib(String event) {
        try {

            AdjustEvent adEvent = new AdjustEvent(event);

            Adjust.trackEvent(adEvent);
        } catch (Exception ex) {
        }
    }
}
