/*
 * Checks PermissionPlugin's request action with CAMERA already granted and READ_PHONE_STATE not.
 * The answer should list only the granted permission, and the activity should be asked for just
 * the missing one.
 */
package com.ixtavex.ycxf.h5plusplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionPluginTest {

    @Test
    public void request_asksForTheMissingOnes_andAnswersThoseGranted() {
        PageWebview page = new PageWebview(Robolectric.setupActivity(Activity.class));
        // The grant is made on the application, so checks made through the activity see CAMERA as
        // held.
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals("[\"android.permission.CAMERA\"]", page.call(new PermissionPlugin(), "request",
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE));
        // Robolectric records the last permission request without showing a dialog or granting
        // anything.
        ShadowActivity.PermissionsRequest asked = shadowOf(page.activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);
    }
}
