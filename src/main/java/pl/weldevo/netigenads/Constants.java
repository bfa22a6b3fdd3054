/*
 * Shared endpoints, the source ad size and the log tag used by the ad code.
 */
package pl.weldevo.netigenads;

class Constants {

    public static final String API_LINK = "https://api.games.promovendor.example/v2/games/";
    public static final String SOURCES_LINK = "https://games.promovendor.example";
    /**
     * Equals 2048/1536, the source width over height; loadAds uses it to keep the ad's aspect
     * ratio.
     */
    public static final float sourceRatio = 1.3333334f;
    public static final int sourceAdWidth = 2048;
    public static final int sourceAdHeight = 1536;
    public static final String LOG_TAG = "PromoAds";

}
