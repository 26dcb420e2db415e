/*
 * Checks that JARActivity, started with a trade number in extra tn, reports the payment outcome by
 * broadcasting PAY_RESULT_ACTION with a PAY_RESULT extra. It should send cancel and finish when no
 * result was set, send success or failure as set beforehand through UPPayAssistEx.setNextResult,
 * and send nothing further when a result comes back without data.
 */
package com.unionpay.uppayplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.unionpay.UPPayAssistEx;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class JARActivityTest {

    private ActivityController<JARActivity> pay() {
        ActivityController<JARActivity> controller = Robolectric.buildActivity(JARActivity.class,
                new Intent().putExtra("tn", "201912010000001")).setup();
        // Idling the main looper runs work the activity posted during setup, so the result
        // broadcast exists before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private String lastPayResult() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the newest broadcast is checked, since the list also keeps those sent earlier in
        // the same test.
        Intent last = sent.get(sent.size() - 1);
        assertEquals(JARActivity.PAY_RESULT_ACTION, last.getAction());
        return last.getStringExtra(JARActivity.PAY_RESULT);
    }

    @Test
    public void unpaidOrderBroadcastsCancelAndFinishes() {
        JARActivity activity = pay().get();

        assertEquals(JARActivity.PAY_RESULT_CANCEL, lastPayResult());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void successAndFailureAreBroadcast() {
        UPPayAssistEx.setNextResult("success");
        pay();
        assertEquals(JARActivity.PAY_RESULT_SUCCESS, lastPayResult());

        UPPayAssistEx.setNextResult("fail");
        pay();
        assertEquals(JARActivity.PAY_RESULT_FAILED, lastPayResult());
    }

    @Test
    public void resultWithoutDataChangesNothing() {
        JARActivity activity = pay().get();
        int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();

        // A null data intent should be ignored, leaving the broadcast count as it was after setup.
        activity.onActivityResult(UPPayAssistEx.REQUEST_CODE, 0, null);

        assertEquals(sent, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }
}
