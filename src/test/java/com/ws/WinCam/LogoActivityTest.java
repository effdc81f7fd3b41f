/*
 * Checks the splash screen. Its start button starts BTService2, finishes the splash, and opens
 * MainActivity when fine location is granted or PrivacyPolicyActivity when it is denied. Its links
 * open a browser and NavigationActivity, and refusing the storage permissions it asks for on
 * creation finishes it.
 */
package com.ws.WinCam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.ws.WinCam.utils.BTService2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Job 1: the splash screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {
    /**
     * Builds a fresh LogoActivity with storage granted and fine location granted or denied, then
     * taps start. It checks that the service started and the splash is finishing, and returns the
     * activity intent the splash launched.
     */
    private Intent start(boolean location) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (location) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        else shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LogoActivity activity = Robolectric.buildActivity(LogoActivity.class).setup().get();
        activity.findViewById(R.id.tv_start).performClick();
        // getNextStartedService takes the recorded start off the queue, so each call of start
        // checks only its own service start.
        assertEquals(BTService2.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startOpensMainWithLocationAndPrivacyPolicyWithout() {
        assertEquals(MainActivity.class.getName(), start(true).getComponent().getClassName());
        assertEquals(PrivacyPolicyActivity.class.getName(), start(false).getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "zh")
    public void refusedStorageClosesTheAppAndTheLinksOpen() {
        // With the zh qualifier the website link is expected to be visible, and creating the
        // activity requests permissions with storage first.
        LogoActivity activity = Robolectric.buildActivity(LogoActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        View website = activity.findViewById(R.id.tv_website);
        assertEquals(View.VISIBLE, website.getVisibility());
        website.performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com", browser.getDataString());
        activity.findViewById(R.id.tv_navi).performClick();
        assertEquals(NavigationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Two denials, one for each permission the request is expected to carry; refusing storage
        // finishes the splash.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }
}
