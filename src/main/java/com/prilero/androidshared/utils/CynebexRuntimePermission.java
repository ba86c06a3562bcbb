/*
 * Asks the user for one of four runtime permissions (coarse location, external storage write,
 * contacts read, phone call) and reports whether a request had to be started. Each Request method
 * returns notrequired below API 23 or when the permission is already granted. Otherwise it posts
 * work to the UI thread and returns permissionAsking at once, before the user answers. That work
 * either shows an explanatory dialog from ShowRequestPermissionDialog, whose positive button
 * issues the system request, or requests the permission directly. The answer reaches the
 * activity's own permission callback, keyed by request codes read from integer resources.
 */
package com.prilero.androidshared.utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.cynebex.icomfort.root.R;

public class CynebexRuntimePermission {
    /**
     * Only one dialog is tracked at a time, and it acts as a guard: a new dialog request is
     * ignored while this one is showing.
     */
    private AlertDialog PermissionRequestDialog;
    /**
     * Single-permission arrays passed to requestPermissions; each one matches the permission that
     * its Request method checks.
     */
    String[] LocationPermission = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
    String[] ContactPermission = new String[]{Manifest.permission.READ_CONTACTS};
    String[] FilePermission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    String[] PhonePermission = new String[]{Manifest.permission.CALL_PHONE};
    /**
     * Set by ShowRequestPermissionDialog and read later, when the positive button is clicked, so
     * it holds the code of the most recently built dialog.
     */
    int permissionRequestCode;

    /**
     * May be null. The Request methods check for this and treat it as an error, but
     * ShowRequestPermissionDialog and RedirectToAppSetting use it directly.
     */
    Activity currentActivity;

    /**
     * Chooses which resource request code a dialog stores.
     */
    public enum TypeOfPermission {
        location,
        storage,
        contacts,
        phone
    }

    /**
     * initial makes the positive button ask the system again; goToSettings makes it open the app's
     * settings page.
     */
    public enum PermissionPopupType {
        initial,
        goToSettings
    }

    /**
     * Return value of the Request methods: notrequired means nothing was started, permissionAsking
     * means a dialog or a system prompt is coming and the answer arrives later.
     */
    public enum AskRuntimePermission {
        notrequired,
        permissionAsking
    }

    public CynebexRuntimePermission(Activity activity) {
        this.currentActivity = activity;
    }

    /**
     * Does nothing while a dialog from this instance is still showing. Otherwise it stores the
     * request code for requestPermissionType, builds a dialog with the given title and message,
     * sets the positive button by permissionPopupType and the negative button to dismiss, and
     * shows it. It must run on the UI thread, which the Request methods ensure through
     * runOnUiThread.
     */
    public void ShowRequestPermissionDialog(final TypeOfPermission requestPermissionType, PermissionPopupType permissionPopupType, final String[] Permission, String headerMessage, String bodyMessage) {
        if (PermissionRequestDialog == null || !PermissionRequestDialog.isShowing()) {
            switch (requestPermissionType) {
                case location:
                    permissionRequestCode = currentActivity.getResources().getInteger(R.integer.location_request_code);
                    break;
                case storage:
                    permissionRequestCode = currentActivity.getResources().getInteger(R.integer.storage_request_code);
                    break;
                case phone:
                    permissionRequestCode = currentActivity.getResources().getInteger(R.integer.phone_request_code);
                    break;
                case contacts:
                    permissionRequestCode = currentActivity.getResources().getInteger(R.integer.contacts_request_code);
                    break;
            }

            // Each call replaces the old reference, so the guard above only tracks the latest
            // dialog.
            PermissionRequestDialog = new AlertDialog.Builder(currentActivity).create();
            PermissionRequestDialog.setMessage(bodyMessage);
            PermissionRequestDialog.setTitle(headerMessage);


            switch (permissionPopupType) {
                case initial:

                    PermissionRequestDialog.setButton(DialogInterface.BUTTON_POSITIVE, currentActivity.getString(R.string.continueButtonText), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The request code is read from the field when the button is clicked,
                            // not when the dialog is built.
                            currentActivity.requestPermissions(Permission, permissionRequestCode);
                        }
                    });
                    break;
                case goToSettings:
                    PermissionRequestDialog.setButton(DialogInterface.BUTTON_POSITIVE, currentActivity.getString(R.string.settingsText), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            RedirectToAppSetting();
                        }
                    });
                    break;
            }

            // Cancel only dismisses the dialog: no request is made, so no permission callback
            // follows for this attempt.
            PermissionRequestDialog.setButton(DialogInterface.BUTTON_NEGATIVE, currentActivity.getString(R.string.cancelButtonText), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    PermissionRequestDialog.dismiss();
                }
            });

            PermissionRequestDialog.show();

        }
    }


    /**
     * The same flow is used in all four Request methods. For example, on API 23 or later with
     * location denied once before, shouldShowRequestPermissionRationale is true, so the
     * explanatory dialog appears on the UI thread after this method has already returned
     * permissionAsking.
     */
    public AskRuntimePermission RequestLocationPermissions() {
        AskRuntimePermission locationRequestStatus = AskRuntimePermission.notrequired;

        // Below API 23, permissions are granted at install time, so there is no runtime request to
        // make.
        if (Build.VERSION.SDK_INT < 23) {
            return locationRequestStatus;
        }

        try {

            if (currentActivity == null) {
                throw new Exception("Activity is null");
            }


            // Only coarse location is checked and requested here, not fine location.
            int permissionRequestForLocation = ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.ACCESS_COARSE_LOCATION);

            if (permissionRequestForLocation == PackageManager.PERMISSION_GRANTED) {
                locationRequestStatus = AskRuntimePermission.notrequired;
            } else {
                // The decision and any dialog happen later on the UI thread; the status set below
                // does not wait for them.
                currentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            // Joins the allow, app name, first-message, permission and try-again
                            // strings with spaces and a literal "and", and ends with a period.
                            String bodyMsg = currentActivity.getResources().getString(R.string.allow) + " " + currentActivity.getResources().getString(R.string.app_name) + " " + currentActivity.getResources().getString(R.string.permissionFirstMessage) + " " + currentActivity.getResources().getString(R.string.LocationPermision) + " and " + currentActivity.getResources().getString(R.string.tryAgain) + ".";
                            ShowRequestPermissionDialog(TypeOfPermission.location, PermissionPopupType.initial, LocationPermission, currentActivity.getResources().getString(R.string.app_name), bodyMsg);
                        } else {
                            // When no rationale is due, either on the first request or after the
                            // user chose not to be asked again, the system prompt is requested
                            // directly; in the second case the system returns a denial without
                            // showing anything.
                            currentActivity.requestPermissions(LocationPermission, currentActivity.getResources().getInteger(R.integer.location_request_code));
                        }
                    }
                });
                locationRequestStatus = AskRuntimePermission.permissionAsking;
            }
        } catch (Exception e) {
            // Any exception, including the null-activity one thrown above, also returns
            // permissionAsking.
            locationRequestStatus = AskRuntimePermission.permissionAsking;
            Log.e("RequestLocation", e.getMessage());
        }
        return locationRequestStatus;
    }

    /**
     * Follows the location flow for WRITE_EXTERNAL_STORAGE, using FilePermission and the storage
     * request code.
     */
    public AskRuntimePermission RequestStoragePermissions() {
        AskRuntimePermission storageRequestStatus = AskRuntimePermission.notrequired;

        if (Build.VERSION.SDK_INT < 23) {
            return storageRequestStatus;
        }

        try {

            if (currentActivity == null) {
                throw new Exception("Activity is null");
            }

            int permissionRequestForStorage = ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissionRequestForStorage == PackageManager.PERMISSION_GRANTED) {
                storageRequestStatus = AskRuntimePermission.notrequired;
            } else {
                currentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String bodyMsg = currentActivity.getResources().getString(R.string.allow) + " " + currentActivity.getResources().getString(R.string.app_name) + " " + currentActivity.getResources().getString(R.string.permissionFirstMessage) + " " + currentActivity.getResources().getString(R.string.StoragePermission) + " and " + currentActivity.getResources().getString(R.string.tryAgain) + ".";
                            ShowRequestPermissionDialog(TypeOfPermission.storage, PermissionPopupType.initial, FilePermission, currentActivity.getResources().getString(R.string.app_name), bodyMsg);
                        } else {
                            currentActivity.requestPermissions(FilePermission, currentActivity.getResources().getInteger(R.integer.storage_request_code));
                        }
                    }
                });
                storageRequestStatus = AskRuntimePermission.permissionAsking;
            }
        } catch (Exception e) {
            storageRequestStatus = AskRuntimePermission.permissionAsking;
            Log.e("RequestLocation", e.getMessage());
        }
        return storageRequestStatus;
    }

    /**
     * Follows the location flow for READ_CONTACTS, using ContactPermission and the contacts
     * request code.
     */
    public AskRuntimePermission RequestContactPermissions() {
        AskRuntimePermission contactRequestStatus = AskRuntimePermission.notrequired;

        if (Build.VERSION.SDK_INT < 23) {
            return contactRequestStatus;
        }

        try {

            if (currentActivity == null) {
                throw new Exception("Activity is null");
            }

            int permissionRequestForContact = ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.READ_CONTACTS);

            if (permissionRequestForContact == PackageManager.PERMISSION_GRANTED) {
                contactRequestStatus = AskRuntimePermission.notrequired;
            } else {

                currentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, Manifest.permission.READ_CONTACTS)) {
                            String bodyMsg = currentActivity.getResources().getString(R.string.allow) + " " + currentActivity.getResources().getString(R.string.app_name) + " " + currentActivity.getResources().getString(R.string.permissionFirstMessage) + " " + currentActivity.getResources().getString(R.string.ConatactsPermission) + " and " + currentActivity.getResources().getString(R.string.tryAgain) + ".";
                            ShowRequestPermissionDialog(TypeOfPermission.contacts, PermissionPopupType.initial, ContactPermission, currentActivity.getResources().getString(R.string.app_name), bodyMsg);
                        } else {
                            currentActivity.requestPermissions(ContactPermission, currentActivity.getResources().getInteger(R.integer.contacts_request_code));
                        }
                    }
                });
                contactRequestStatus = AskRuntimePermission.permissionAsking;
            }
        } catch (Exception e) {
            contactRequestStatus = AskRuntimePermission.permissionAsking;
            Log.e("RequestLocation", e.getMessage());
        }
        return contactRequestStatus;
    }

    /**
     * Follows the location flow for CALL_PHONE, using PhonePermission and the phone request code.
     */
    public AskRuntimePermission RequestPhonePermissions() {
        AskRuntimePermission phoneRequestStatus = AskRuntimePermission.notrequired;

        if (Build.VERSION.SDK_INT < 23) {
            return phoneRequestStatus;
        }

        try {

            if (currentActivity == null) {
                throw new Exception("Activity is null");
            }


            int permissionRequestForPhone = ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.CALL_PHONE);

            if (permissionRequestForPhone == PackageManager.PERMISSION_GRANTED) {
                phoneRequestStatus = AskRuntimePermission.notrequired;
            } else {

                currentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, Manifest.permission.CALL_PHONE)) {
                            String bodyMsg = currentActivity.getResources().getString(R.string.allow) + " " + currentActivity.getResources().getString(R.string.app_name) + " " + currentActivity.getResources().getString(R.string.permissionFirstMessage) + " " + currentActivity.getResources().getString(R.string.PhonePermission) + " and " + currentActivity.getResources().getString(R.string.tryAgain) + ".";
                            ShowRequestPermissionDialog(TypeOfPermission.phone, PermissionPopupType.initial, PhonePermission, currentActivity.getResources().getString(R.string.app_name), bodyMsg);
                        } else {
                            currentActivity.requestPermissions(PhonePermission, currentActivity.getResources().getInteger(R.integer.phone_request_code));
                        }
                    }
                });
                phoneRequestStatus = AskRuntimePermission.permissionAsking;
            }
        } catch (Exception e) {
            phoneRequestStatus = AskRuntimePermission.permissionAsking;
            Log.e("RequestLocation", e.getMessage());
        }
        return phoneRequestStatus;
    }

    /**
     * Opens this app's details page in the system settings, where the user can grant the
     * permission by hand; the result comes back to the activity with request code 233.
     */
    void RedirectToAppSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI naming this app tells the settings screen which app to show.
        Uri uri = Uri.fromParts("package", currentActivity.getPackageName(), null);
        intent.setData(uri);
        currentActivity.startActivityForResult(intent, 233);
    }


}
