/*
 * Gives the splash screen base class its ad unit IDs from Const and its ad display flags. It also
 * names MetronomeActivity as the activity to launch next and sends the purchase click to that
 * activity's pro link.
 */
package com.weldevo.metronomedemo;

import android.content.Intent;

import pl.weldevo.netigenapi.BaseSplashActivity;

public class SplashActivity extends BaseSplashActivity {

    @Override
    public String getAdmobAppID() {
        return Const.ADMOB_APP_ID;
    }

    @Override
    public String getBannerId() {
        return Const.BANNER_ID;
    }

    @Override
    public boolean setUpLoaderClass() {
        return false;
    }

    @Override
    public boolean isMultiFullScreenApp() {
        return true;
    }

    @Override
    public String getFullScreenId() {
        return Const.FULL_SCREEN_ID;
    }

    @Override
    public boolean isNoAdsPaymentAvailable() {
        return true;
    }

    @Override
    public Intent getIntentToLaunch() {
        return new Intent(this, MetronomeActivity.class);
    }

    @Override
    protected void onInit() {

    }

    /**
     * Uses this splash activity as the context for MetronomeActivity.openProLink.
     */
    @Override
    public void clickPay() {
        MetronomeActivity.openProLink(this);
    }

}
