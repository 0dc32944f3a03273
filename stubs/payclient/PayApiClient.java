/*
 * Stand-in for the pay library's client: savePasses starts the save flow for the passes from the
 * calling activity.
 */
package payclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import gmsapi.ApiClientConfig;
import gmsapi.ApiDefaults;

import pay.WalletApis;

public final class PayApiClient {
    public static final String ACTION_SAVE_PASSES = "pay.SAVE_PASSES";

    public final Context context;
    public final Activity activity;
    public final WalletApis api;
    public final ApiDefaults options;
    public final ApiClientConfig config;

    public PayApiClient(Context context, Activity activity, WalletApis api, ApiDefaults options, ApiClientConfig config) {
        this.context = context;
        this.activity = activity;
        this.api = api;
        this.options = options;
        this.config = config;
    }

    public void savePasses(String passes, Activity caller) {
        caller.startActivity(new Intent(ACTION_SAVE_PASSES).putExtra("passes", passes));
    }
}
