/*
 * Requests a set of runtime permissions for an activity and reports the outcome through
 * PermissionListener. Each group is a two-element array of permission name and readable label:
 * names feed the system request and the checks, and labels build the explanatory dialog.
 * requestPermissions chooses between granting at once, a rationale dialog, a dialog that sends the
 * user to the app's settings screen, and a plain system request. The activity must pass its
 * permission results to onRequestPermissionsResult and its activity results to onSettingsReturn
 * for the listener to hear the outcome. A listener must be set before any of those three methods
 * runs, or they throw IllegalStateException.
 */
package com.taldalor.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Toast;

public class PermissionHelper {

    private Activity activity;
    /**
     * The request codes the activity forwards are matched against these two values, to tell a
     * system permission result from a return from settings.
     */
    private int requestCode = 102;
    private int settingsRequestCode = 103;
    private String[][] permissionGroups;
    private PermissionListener listener;
    /**
     * Set when the settings screen is opened, so onSettingsReturn ignores results carrying the
     * settings code unless this helper launched that screen.
     */
    private boolean returnedFromSettings = false;

    public PermissionHelper(Activity activity, String[]... permissionGroups) {
        this.activity = activity;
        this.permissionGroups = permissionGroups;
    }

    /**
     * Settings returns no grant results, so the decision rechecks the actual permission state: all
     * granted calls onGranted, and anything else calls onDenied.
     */
    public void onSettingsReturn(int requestCode) {
        if (listener != null) {
            if (requestCode == settingsRequestCode && returnedFromSettings) {
                if (!anyPermissionDenied())
                    listener.onGranted();
                else
                    listener.onDenied();
            }
        } else
            throw new IllegalStateException("PermissionListener masih bernilai null");
    }

    /**
     * Results for other request codes are ignored and left to the activity.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (listener != null) {
            if (requestCode == this.requestCode) {
                if (allGranted(grantResults))
                    listener.onGranted();
                else
                    listener.onDenied();
            }
        } else
            throw new IllegalStateException("PermissionListener masih bernilai null");
    }

    /**
     * An empty grantResults array, from an interrupted or cancelled request, counts as denied.
     */
    private boolean allGranted(int[] grantResults) {
        if (grantResults.length == 0)
            return false;
        for (int i : grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public void setPermissionListener(PermissionListener listener) {
        this.listener = listener;
    }

    /**
     * Below Android 6.0 permissions are granted at install, so the listener hears onGranted
     * straight away; the same happens when nothing is denied.
     */
    public void requestPermissions() {
        if (listener != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                listener.onGranted();
            } else {
                if (anyPermissionDenied()) {
                    // A rationale dialog comes first when the system says any permission deserves
                    // an explanation; its Grant button repeats the system request.
                    if (anyShouldShowRationale()) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
                        builder.setTitle("Need Multiple Permissions");
                        builder.setMessage(buildPermissionMessage());
                        builder.setPositiveButton("Grant", this::onGrantRetry);
                        builder.setNegativeButton("Cancel", this::onCancelRequest);
                        builder.show();
                    } else {
                        // The flag is set after the first denied pass, so on a later call with no
                        // rationale due, the dialog offers the app's settings screen instead of
                        // the system prompt.
                        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("preferenceKey", false)) {
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
                            builder.setTitle("Need Multiple Permissions");
                            builder.setMessage(buildPermissionMessage());
                            builder.setPositiveButton("Grant", this::onOpenSettings);
                            builder.setNegativeButton("Cancel", this::onCancelSettings);
                            builder.show();
                        } else
                            android.support.v4.app.ActivityCompat.requestPermissions(activity, getPermissionNames(), requestCode);
                    }
                    // Runs on every path that found a denied permission, including the dialog
                    // paths, before any dialog button is pressed.
                    PreferenceManager
                            .getDefaultSharedPreferences(activity)
                            .edit()
                            .putBoolean("preferenceKey", true)
                            .apply();
                } else {
                    listener.onGranted();
                }
            }
        } else
            throw new IllegalStateException("PermissionListener masih bernilai null");
    }

    private void onGrantRetry(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        android.support.v4.app.ActivityCompat.requestPermissions(activity, getPermissionNames(), requestCode);
    }

    /**
     * Declining either dialog leads to showRequiredDialog, which loops back into
     * requestPermissions or finishes the activity.
     */
    private void onCancelRequest(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        showRequiredDialog();
    }

    /**
     * Opens this package's details screen in system settings, expecting a result with
     * settingsRequestCode, and shows a toast pointing to the permissions section.
     */
    private void onOpenSettings(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        returnedFromSettings = true;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, settingsRequestCode);
        Toast.makeText(activity, "Go to 'Permissions' to Grant Requested Permissions", Toast.LENGTH_LONG).show();
    }

    private void onCancelSettings(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        showRequiredDialog();
    }

    //Permission building tools

    private String buildPermissionMessage() {
        // Lists the labels numbered from 1, e.g. CAMERA then RECORD_AUDIO give the lines "1.
        // Camera" and "2. Record Audio".
        StringBuilder builder = new StringBuilder();
        builder.append("This app needs some permissions, if one or more permissions is not granted, the app can't run normally. " +
                "So Please grant all requested permissions listed bellow: \n");
        for (int i = 0; i < permissionGroups.length; i++)
            builder.append(String.valueOf(i + 1)).append(". ").append(permissionGroups[i][1]).append("\n");
        return builder.toString();
    }

    /**
     * True as soon as one listed permission is not granted; an empty group list counts as nothing
     * denied, which leads to onGranted.
     */
    private boolean anyPermissionDenied() {
        for (String permission : getPermissionNames()) {
            if (android.support.v4.app.ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                return true;
        }
        return false;
    }

    private boolean anyShouldShowRationale() {
        for (String permission : getPermissionNames()) {
            if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                return true;
        }
        return false;
    }

    /**
     * Takes element 0 of each group, so every group must hold the permission name at index 0 and,
     * for the message, a label at index 1.
     */
    private String[] getPermissionNames() {
        String[] permissions = new String[permissionGroups.length];
        for (int i = 0; i < permissions.length; i++)
            permissions[i] = permissionGroups[i][0];
        return permissions;
    }

    /**
     * Offers retrying the whole request or closing the app by finishing the activity.
     */
    private void showRequiredDialog() {
        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(activity);
        dialog.setTitle("Permissions Required!");
        dialog.setMessage("Without required permissions this app cannot start normally");
        dialog.setPositiveButton("Grant Permissions", this::onRetryGrant);
        dialog.setNegativeButton("Close App", this::onCloseApp);
        dialog.show();
    }

    private void onRetryGrant(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        requestPermissions();
    }

    private void onCloseApp(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        activity.finish();
    }

    public interface PermissionListener {
        void onGranted();

        void onDenied();
    }

    /**
     * Static fields initialize in source order, so this must stay above the constants; below them,
     * the built names would start with null.
     */
    private static String PERMISSION_PREFIX = "android.permission.";

    /**
     * Each constant pairs a full permission name with the label shown in the dialog message, in
     * the shape the constructor expects.
     */
    public static final String[] READ_CALENDAR = {PERMISSION_PREFIX + "READ_CALENDAR", "Read Calendar"};
    public static final String[] WRITE_CALENDAR = {PERMISSION_PREFIX + "WRITE_CALENDAR", "Write Calendar"};
    public static final String[] CAMERA = {PERMISSION_PREFIX + "CAMERA", "Camera"};
    public static final String[] READ_CONTACTS = {PERMISSION_PREFIX + "READ_CONTACTS", "Read Contact"};
    public static final String[] WRITE_CONTACTS = {PERMISSION_PREFIX + "WRITE_CONTACTS", "Write Contact"};
    public static final String[] GET_ACCOUNTS = {PERMISSION_PREFIX + "GET_ACCOUNTS", "Get Account"};
    public static final String[] ACCESS_FINE_LOCATION = {PERMISSION_PREFIX + "ACCESS_FINE_LOCATION", "Access Fine Location"};
    public static final String[] ACCESS_COARSE_LOCATION = {PERMISSION_PREFIX + "ACCESS_COARSE_LOCATION", "Access Coarse Location"};
    public static final String[] RECORD_AUDIO = {PERMISSION_PREFIX + "RECORD_AUDIO", "Record Audio"};
    public static final String[] READ_PHONE_STATE = {PERMISSION_PREFIX + "READ_PHONE_STATE", "Read Phone State"};
    public static final String[] READ_PHONE_NUMBERS = {PERMISSION_PREFIX + "READ_PHONE_NUMBERS", "Read Phone Number"};
    public static final String[] CALL_PHONE = {PERMISSION_PREFIX + "CALL_PHONE", "Call Phone"};
    public static final String[] ANSWER_PHONE_CALLS = {PERMISSION_PREFIX + "ANSWER_PHONE_CALLS", "Answer Phone Calls"};
    public static final String[] READ_CALL_LOG = {PERMISSION_PREFIX + "READ_CALL_LOG", "Read Call Log"};
    public static final String[] WRITE_CALL_LOG = {PERMISSION_PREFIX + "WRITE_CALL_LOG", "Write Call Log"};
    public static final String[] ADD_VOICEMAIL = {PERMISSION_PREFIX + "ADD_VOICEMAIL", "Add Voice Mail"};
    public static final String[] USE_SIP = {PERMISSION_PREFIX + "USE_SIP", "Use  SIP"};
    public static final String[] PROCESS_OUTGOING_CALLS = {PERMISSION_PREFIX + "PROCESS_OUTGOING_CALLS", "Process Outgoing Calls"};
    public static final String[] BODY_SENSORS = {PERMISSION_PREFIX + "BODY_SENSORS", "Body Sensors"};
    public static final String[] SEND_SMS = {PERMISSION_PREFIX + "SEND_SMS", "Send SMS"};
    public static final String[] RECEIVE_SMS = {PERMISSION_PREFIX + "RECEIVE_SMS", "Receive SMS"};
    public static final String[] READ_SMS = {PERMISSION_PREFIX + "READ_SMS", "Read SMS"};
    public static final String[] RECEIVE_WAP_PUSH = {PERMISSION_PREFIX + "RECEIVE_WAP_PUSH", "Receive Wap Push"};
    public static final String[] RECEIVE_MMS = {PERMISSION_PREFIX + "RECEIVE_MMS", "Receive MMS"};
    public static final String[] READ_EXTERNAL_STORAGE = {PERMISSION_PREFIX + "READ_EXTERNAL_STORAGE", "Read External Storage"};
    public static final String[] WRITE_EXTERNAL_STORAGE = {PERMISSION_PREFIX + "WRITE_EXTERNAL_STORAGE", "Write External Storage"};

}
