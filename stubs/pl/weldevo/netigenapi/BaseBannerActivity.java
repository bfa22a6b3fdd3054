/*
 * Stand-in for the maker's banner library (pl.weldevo.netigenapi), which is not to be had. It sets
 * the subclass's content view before the subclass's onCreate goes on; no banner is shown.
 */
package pl.weldevo.netigenapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

public abstract class BaseBannerActivity extends Activity {

    public abstract int getContentViewID();

    public abstract RelativeLayout getBannerRelativeLayout();

    public abstract String getAdmobAppID();

    public abstract String getBannerId();

    public abstract String getFullScreenId();

    public abstract boolean isMultiFullScreenApp();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewID());
    }
}
