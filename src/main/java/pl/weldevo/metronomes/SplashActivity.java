/*
 * Supplies the settings that a base splash class reads: ads are switched off, the ad id getters
 * return the interface defaults, the config builder gets debug off and a store flag, and an intent
 * leads to the main screen.
 */
package pl.weldevo.metronomes;

import android.content.Intent;

import com.weldevo.metronomedemo.R;

import kotlin.text.StringsKt;

import lib.core.splash.BaseSplashActivity;
import lib.core.splash.ConfigBuilder;

import pl.weldevo.metronomes.main.MainActivity;

public final class SplashActivity extends BaseSplashActivity implements AdIdsProvider {
    @Override
    public boolean isAdsEnabled() {
        return false;
    }

    @Override
    public String getBannerAdId() {
        // Returns the interface's default value, since this class sets no ad ids of its own.
        return AdIdsProvider.DefaultImpls.getBannerAdId(this);
    }

    @Override
    public String getInterstitialAdId() {
        return AdIdsProvider.DefaultImpls.getInterstitialAdId(this);
    }

    @Override
    public String getAppId() {
        return AdIdsProvider.DefaultImpls.getAppId(this);
    }

    @Override
    public ConfigBuilder createConfigBuilder() {
        // The store check below compares two fixed strings: "play" does not contain "samsung", so
        // the Samsung flag is set to false.
        ConfigBuilder builder = new ConfigBuilder();
        builder.setDebug(false);
        // "play" is the build flavor; only Samsung store builds set the Samsung flag
        builder.setSamsung(StringsKt.contains("play", "samsung", false));
        return builder;
    }

    @Override
    public int getLayoutId() {
        return R.layout.splash_activity;
    }

    @Override
    public void onInitialized() {}

    @Override
    public Intent createMainIntent() {
        // Built against this activity as the context and handed back to the base class.
        return new Intent(this, MainActivity.class);
    }
}
