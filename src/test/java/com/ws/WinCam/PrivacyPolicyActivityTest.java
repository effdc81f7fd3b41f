/*
 * Checks the privacy screen's three outcomes: accept asks for fine location, then starts
 * MainActivity when the permission is granted or finishes when it is refused, and deny finishes
 * straight away. No user answers the system prompt under Robolectric, so the result is fed back by
 * hand.
 */
package com.ws.WinCam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 3: accept asks for fine location; granted opens MainActivity, refused closes the task. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Builds a fresh activity on each call, so the granted and refused cases share no state; it
     * checks that only fine location was requested and replies with that request's own code and
     * the given result.
     */
    private PrivacyPolicyActivity accept(int result) {
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        policy.findViewById(R.id.tv_ppn_accept).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(policy).getLastRequestedPermission();
        assertArrayEquals(LOCATION, request.requestedPermissions);
        policy.onRequestPermissionsResult(request.requestCode, LOCATION, new int[]{result});
        return policy;
    }

    @Test
    public void grantedOpensMainRefusedClosesTheTaskDenyFinishes() {
        assertEquals(MainActivity.class.getName(),
                shadowOf(accept(PackageManager.PERMISSION_GRANTED)).getNextStartedActivity().getComponent().getClassName());
        assertTrue(accept(PackageManager.PERMISSION_DENIED).isFinishing());

        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        policy.findViewById(R.id.tv_ppn_deny).performClick();
        assertTrue(policy.isFinishing());
    }
}
