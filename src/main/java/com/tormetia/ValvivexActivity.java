/*
 * Gate shown before the React UI: it checks a fixed list of POS permissions. Only when every one
 * is held does startApp initialise the service manager, turn on logging, open MainActivity and
 * finish. Missing permissions are requested through EasyPermissions with a rationale. The results
 * come back through onRequestPermissionsResult to the callbacks, and @AfterPermissionGranted runs
 * checkPermissions again once the whole request is granted. A denial loops back into
 * checkPermissions, or into system settings when a permission is permanently denied. Declining the
 * rationale ends the task.
 */
package com.tormetia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tormerix.log.LogUtil;
import com.tormerix.services.ServiceManager;
import com.calrafen.cashier.MainActivity;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class ValvivexActivity extends Activity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    public static final int REQUEST_PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * The order matters: the service manager is initialised before MainActivity opens, so the
     * printer that MifareModule.printReceipt uses is ready by the time React code can call it.
     */
    private void startApp() {
        /**
         * Initialize the service manager, which needs to be called before use
         */
        ServiceManager.getInstence().init(getApplicationContext());

        // open log
        LogUtil.openLog();

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @AfterPermissionGranted(REQUEST_PERMISSION)
    private void checkPermissions() {
        // These are the various POS permissions.
        String[] perms = {
        "com.pos.permission.SECURITY",
        "com.pos.permission.ACCESSORY_DATETIME",
        "com.pos.permission.ACCESSORY_LED",
        "com.pos.permission.ACCESSORY_BEEP",
        "com.pos.permission.ACCESSORY_RFREGISTER",
        "com.pos.permission.CARD_READER_ICC",
        "com.pos.permission.CARD_READER_PICC",
        "com.pos.permission.CARD_READER_MAG",
        "com.pos.permission.COMMUNICATION",
        "com.pos.permission.PRINTER"  
            
        };
        // hasPermissions is true only when every listed permission is held; a single missing one
        // leads to a request for the list.
        if (EasyPermissions.hasPermissions(this, perms)) {
            startApp();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(this, REQUEST_PERMISSION, perms)
                            .setRationale("Ignite Manager must have access to the various POS permission to work with POS related features. Allow?")
                            .setNegativeButtonText("No")
                            .setPositiveButtonText("Yes")
                            .build());
        }
    }

    /**
     * Application program permission callback
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding here lets EasyPermissions sort the results into onPermissionsGranted or
        // onPermissionsDenied and run the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // perms may be only part of the request. Once all are granted, EasyPermissions runs the
        // annotated checkPermissions, which starts the app, so starting it here too would start it
        // twice, or without every permission.
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A permanently denied permission can no longer be requested from the app, so the user is
        // sent to system settings instead.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle("Permission Required")
                    .setRationale("Ignite Manager must have access to the various POS permission to work with POS related features")
                    .setPositiveButton("Go To Settings")
                    .build()
                    .show();
        } else {
            // Asking again repeats until everything is granted, a permission is permanently
            // denied, or the user declines the rationale.
            checkPermissions();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the settings screen the check runs again, so permissions granted there
        // lead straight into startApp.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            checkPermissions();
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        // Removing the task closes the app instead of leaving this gate without any way to
        // continue.
        finishAndRemoveTask();
    }

}
