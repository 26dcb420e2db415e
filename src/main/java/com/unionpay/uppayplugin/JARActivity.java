/*
 * Starts a UnionPay payment for the transaction number passed in the launching intent and relays
 * the outcome as a broadcast. onCreate reads the "tn" extra and passes it to
 * UPPayAssistEx.startPay with the fixed mode. The plugin's answer arrives in onActivityResult,
 * which maps its "pay_result" text (success, fail or cancel, compared case-insensitively) to one
 * of the PAY_RESULT_* values, broadcasts it with PAY_RESULT_ACTION and then finishes the activity.
 */
package com.unionpay.uppayplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

import org.json.JSONException;
import org.json.JSONObject;

public class JARActivity extends Activity {

	private final String mMode = "00";
	/**
	 * Extra key under which the broadcast carries one of the three result constants below.
	 */
	public static final String PAY_RESULT = "com.ixtavex.ycxf.pay.result";
	public static final String PAY_RESULT_ACTION = "com.ixtavex.ycxf.pay.result.action";
	public static final String PAY_RESULT_FAILED = "com.ixtavex.ycxf.pay.result.failed.failed";
	public static final String PAY_RESULT_CANCEL = "com.ixtavex.ycxf.pay.result.failed.cancel";
	public static final String PAY_RESULT_SUCCESS = "com.ixtavex.ycxf.pay.result.success";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        String tn = getIntent().getStringExtra("tn");
        UPPayAssistEx.startPay(JARActivity.this, null, null, tn, mMode);
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A null result intent returns early, so no broadcast is sent and the activity is not
        // finished here.
        if (data == null)
            return;
        
        Intent mIntent = new Intent();
        String str = data.getExtras().getString("pay_result");
        if (str.equalsIgnoreCase("success")) {
            if (data.hasExtra("result_data")) {
                String result = data.getExtras().getString("result_data");
                try {
                	JSONObject resultJson = new JSONObject(result);
                	resultJson.getString("sign");
                	resultJson.getString("data");
                } catch (JSONException e) {
                }
            }
            mIntent.putExtra(PAY_RESULT, PAY_RESULT_SUCCESS);
        } else if (str.equalsIgnoreCase("fail")) {
        	mIntent.putExtra(PAY_RESULT, PAY_RESULT_FAILED);
        } else if (str.equalsIgnoreCase("cancel")) {
        	mIntent.putExtra(PAY_RESULT, PAY_RESULT_CANCEL);
        }
        mIntent.setAction(PAY_RESULT_ACTION);
        sendBroadcast( mIntent );
        finish();
    }
}
