package com.ws.WinCam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.ws.WinCam.utils.BTService2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {
    private Intent start(boolean location) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (location) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        else shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LogoActivity activity = Robolectric.buildActivity(LogoActivity.class).setup().get();
        activity.findViewById(R.id.tv_start).performClick();
        assertEquals(BTService2.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startOpensMainWithLocationAndPrivacyPolicyWithout() {
        assertEquals(MainActivity.class.getName(), start(true).getComponent().getClassName());
        assertEquals(PrivacyPolicyActivity.class.getName(), start(false).getComponent().getClassName());
    }
}
