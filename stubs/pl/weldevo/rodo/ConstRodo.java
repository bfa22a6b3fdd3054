/*
 * Stand-in for the maker's ad-consent library (pl.weldevo.rodo), which is not to be had. The user
 * counts as in the EEA when the device's country is an EEA country; the consent is kept in the
 * "rodo" preferences.
 */
package pl.weldevo.rodo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.Locale;

public class ConstRodo {

    private static final String[] EEA = { "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE",
            "GR", "HU", "IS", "IE", "IT", "LV", "LI", "LT", "LU", "MT", "NL", "NO", "PL", "PT", "RO", "SK",
            "SI", "ES", "SE" };

    public static boolean isIsInEea() {
        return Arrays.asList(EEA).contains(Locale.getDefault().getCountry());
    }

    /** Forgets the consent and starts the app again at the given splash. */
    public static void resetRodoSetings(Activity activity, Class<? extends Activity> splashClass) {
        activity.getSharedPreferences("rodo", Context.MODE_PRIVATE).edit().clear().apply();
        Intent intent = new Intent(activity, splashClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
