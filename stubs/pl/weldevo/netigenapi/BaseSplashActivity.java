/*
 * Stand-in for the maker's splash library (pl.weldevo.netigenapi), which is not to be had.
 * Ads and the no-ads purchase are not rebuilt: the purchase answers unpaid, so the no-ads button
 * shows wherever the app offers the payment. The splash shows for a moment, then starts
 * getIntentToLaunch() and finishes, as the library's splash hands over on a device.
 */
package pl.weldevo.netigenapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class BaseSplashActivity extends Activity {

    /** How long the splash shows before it hands over. */
    public static final long SPLASH_TIME = 1000;

    public abstract String getAdmobAppID();

    public abstract String getBannerId();

    public abstract boolean setUpLoaderClass();

    public abstract boolean isMultiFullScreenApp();

    public abstract String getFullScreenId();

    public abstract boolean isNoAdsPaymentAvailable();

    public abstract Intent getIntentToLaunch();

    protected abstract void onInit();

    public abstract void clickPay();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onInit();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView name = new TextView(this);
        name.setText(getApplicationInfo().loadLabel(getPackageManager()));
        name.setTextSize(32);
        layout.addView(name);
        if (isNoAdsPaymentAvailable()) {
            Button noAds = new Button(this);
            noAds.setText("No ads");
            noAds.setOnClickListener(v -> clickPay());
            layout.addView(noAds);
        }
        setContentView(layout);
        new Handler().postDelayed(() -> {
            startActivity(getIntentToLaunch());
            finish();
        }, SPLASH_TIME);
    }
}
