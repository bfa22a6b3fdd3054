/*
 * Drives a single interstitial ad through its whole life: fetching a list of ads, picking one,
 * loading its image and showing it. requestAd stores the screen size and starts a download of the
 * ad list for this app's package. xmlLoaded then picks one ad at random and has Picasso load its
 * image, sized to the screen, into adBitmap. showAdDialog places an AdsFragment holding that
 * bitmap. The fragment reports clicks and closes back through getInstance. The loadingActive flag
 * ensures only one load runs at a time.
 */
package pl.weldevo.netigenads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.List;
import java.util.Random;

public class WeldevoAdsEngine {

    /**
     * Created by initialize, returned by getInstance, and set back to null only by destroy.
     */
    private static WeldevoAdsEngine instance;

    private final Context context;
    private final String appPackageName;
    private AdsFragment adsFragment;
    /**
     * Set by requestAd and cleared at every end of a load, whether it succeeds or fails, so a new
     * request can start only after the last one finished.
     */
    private boolean loadingActive;
    private int screenWidth, screenHeight;
    private RequestCreator requestCreator;
    private Target bitmapLoaderListener;
    private Bitmap adBitmap;
    private boolean adReady;
    private ApplicationAd currentApplicationAd;

    private WeldevoAdsEngine(Context context) {
        this.context = context;
        appPackageName = context.getPackageName();
    }

    /**
     * Later calls return the first instance and ignore the context they are given.
     */
    public static WeldevoAdsEngine initialize(Context context) {
        if (instance == null) instance = new WeldevoAdsEngine(context);
        return instance;
    }

    /**
     * Returns null until initialize has run; AdsFragment calls this from its click handlers.
     */
    public static WeldevoAdsEngine getInstance() {
        return instance;
    }

    /**
     * Use in Your activity using ADS
     *
     * @param fragmentManager  activity fragmentManager
     * @param containerViewId  container view the ad fragment is placed in
     * @return true if ready dialog is shown
     */
    public boolean showAdDialog(FragmentManager fragmentManager, int containerViewId) {
        boolean shown = false;
        // A bitmap with zero width counts as not loaded, and nothing is shown.
        if (adBitmap != null && adBitmap.getWidth() > 0) {
            shown = true;
            adsFragment = new AdsFragment();
            // The commit runs later, so the fragment's view does not exist yet; sendAdImageBitmap
            // therefore parks the bitmap until onCreateView.
            fragmentManager.beginTransaction().replace(containerViewId, adsFragment).commitAllowingStateLoss();
            adsFragment.sendAdImageBitmap(adBitmap);
        }
        return shown;
    }

    /***
     * Notify about ad close
     */
    public void adClose() {
    }

    /***
     * Notify about successful ad click
     */
    public void adClick() {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Opens the store page for the chosen ad's package; if starting the activity throws, a
            // short toast is shown instead.
            i.setData(Uri.parse("market://details?id=" + currentApplicationAd.packageName));
            context.startActivity(i);
        } catch (Exception ex) {
            Toast toast = Toast.makeText(context, "browser not found", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /***
     * Destroy all ad related objects
     */
    private void destroy() {
        destroyAd();
        instance = null;
    }

    private void destroyAd() {
        bitmapLoaderListener = null;
        requestCreator = null;

        // Recycling frees the pixel memory, so the bitmap must not be drawn after this.
        if (adBitmap != null) {
            adBitmap.recycle();
            adBitmap = null;
        }
    }

    /**
     * The request URL is the API base followed by this app's package name.
     */
    private void loadXmlData() {
        new DownloadXmlTask().execute(Constants.API_LINK + appPackageName);
    }

    void xmlLoaded(List<ApplicationAd> applicationAds) {
        // A null or empty list ends the load without an ad, which lets requestAd try again.
        if (applicationAds != null && applicationAds.size() > 0) {
            loadAds(applicationAds);
        } else {
            loadingActive = false;
        }
    }

    private void loadAds(List<ApplicationAd> ads) {
        Random r = new Random();
        // Picks one ad uniformly at random from the list.
        int randomAdd = r.nextInt(ads.size());

        currentApplicationAd = ads.get(randomAdd);
        final String adLink = Constants.SOURCES_LINK + currentApplicationAd.fullAdLink;

        Picasso picasso = Picasso.with(context);
        int width, height;

        // Fit the ad into 90% of the screen, keeping the source aspect ratio
        final float screenRatio = ((float) screenWidth) / screenHeight;
        // A screen narrower than 4:3 is limited by its width, otherwise by its height. For
        // example, 1080x1920 gives about 972x729, and 1920x1080 gives about 1296x972.
        if (screenRatio < Constants.sourceRatio) {
            width = (int) (screenWidth * 0.9f);
            height = (int) (width / Constants.sourceRatio);
        } else {
            height = (int) (screenHeight * 0.9f);
            width = (int) (height * Constants.sourceRatio);
        }

        requestCreator = picasso.load(adLink).resize(width, height);
        // Kept in a field because Picasso holds targets only weakly, so a local target could be
        // collected before the bitmap arrives.
        bitmapLoaderListener = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // Ends the load; with adBitmap set, later requestAd calls do nothing until the
                    // bitmap is cleared.
                    loadingActive = false;
                    adReady = true;
                    adBitmap = bitmap;
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    loadingActive = false;
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    // The load goes on until the bitmap or its failure arrives.
                }
        };
        Callback callback = new Callback() {
            @Override
            public void onSuccess() {
                // fetch only downloads into the cache. into then decodes that cached image and
                // delivers it to the target, which ends the load.
                requestCreator.into(bitmapLoaderListener);
            }

            @Override
            public void onError() {
                loadingActive = false;
            }
        };
        requestCreator.fetch(callback);
    }

    /**
     * Send ad request in Your activity.
     * @param display activity defaultDisplay
     */
    public void requestAd(Display display) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);
        requestAd(displaymetrics.widthPixels, displaymetrics.heightPixels);
    }

    public void requestAd(int screenWidth, int screenHeight) {
        // Ignored while an ad bitmap is held or a load is running; the screen size is stored for
        // the sizing in loadAds.
        if (adBitmap == null && !loadingActive) {
            loadingActive = true;
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
            loadXmlData();
        }
    }

    /**
     * Check if ad is ready to show.
     * @return true if ad is ready to show.
     */
    public boolean isAdReady() {
        return adReady;
    }

    /**
     * Ends the load without an ad, so a later requestAd can start again.
     */
    public void xmlLoadError() {
        loadingActive = false;
    }

}
