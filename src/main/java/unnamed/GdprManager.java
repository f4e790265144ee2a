/*
 * Tracks whether GDPR consent applies and what the user granted, holding each flag in a field of
 * one shared instance and persisting it in a PrefsStore under its own key. init must run before
 * any static method: it reads the policy links from the config's "gdpr" object, loads the stored
 * flags, and on the first run only derives the region from the device locale. showPolicyIfNeeded
 * opens a GdprDialog while the policy is unshown and consent is required; otherwise it just marks
 * the policy shown. The open methods launch a VIEW intent for a policy URL.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.st.gdpr.PrivacyActivity;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class GdprManager {

    private static GdprManager instance = new GdprManager();

    /**
     * Preference keys; renaming any of these strings orphans values already stored, so that flag
     * falls back to its default on the next load.
     */
    private static final String KEY_DATA_GRANDED = "key_grand_data";

    private static final String KEY_PERMISSION_GRANDED = "key_grand_permission";

    private static final String KEY_GDPR_REQUIRED = "key_gdpr_flag";

    private static final String KEY_GDPR_UPDATE = "key_gdpr_update";

    private static final String KEY_POLICY_SHOWN = "key_show_policy";

    // Countries where GDPR consent has to be asked for
    private static ArrayList<String> gdprCountries =  new ArrayList(28);

    /**
     * In-memory copies of the stored flags; the setters below change a field and its stored value
     * together so the two stay in step.
     */
    private boolean policyShown;
    private boolean gdprRequired;
    private boolean gdprUpdated;
    private boolean dataGranted;
    private boolean permissionGranted;

    private String ownPolicyLink;
    private String otherPolicyLink;

    private Context context;
    private PrefsStore preferences;

    private GdprManager() {

    }

    /**
     * The instance is created when the class loads, so this returns that same object on every
     * call.
     */
    public static GdprManager getInstance() {
        if (instance == null) {
            synchronized (GdprManager.class) {
                if (instance == null) {
                    instance = new GdprManager();
                }
            }
        }
        return instance;
    }

    static {
        // Upper-case two-letter country codes, matched against the locale's country upper-cased in
        // detectConsentRegion.
        gdprCountries.add("AT");
        gdprCountries.add("BE");
        gdprCountries.add("BG");
        gdprCountries.add("CY");
        gdprCountries.add("HR");
        gdprCountries.add("CZ");
        gdprCountries.add("DK");
        gdprCountries.add("EE");
        gdprCountries.add("FI");
        gdprCountries.add("FR");
        gdprCountries.add("DE");
        gdprCountries.add("GR");
        gdprCountries.add("HU");
        gdprCountries.add("IE");
        gdprCountries.add("IT");
        gdprCountries.add("LV");
        gdprCountries.add("LT");
        gdprCountries.add("LU");
        gdprCountries.add("MT");
        gdprCountries.add("NL");
        gdprCountries.add("PL");
        gdprCountries.add("PT");
        gdprCountries.add("RO");
        gdprCountries.add("SK");
        gdprCountries.add("SI");
        gdprCountries.add("ES");
        gdprCountries.add("SE");
        gdprCountries.add("GB");
    }

    /**
     * Order matters: detectConsentRegion writes through the preferences store that loadPreferences
     * assigns, so preferences must load first.
     */
    public void init(Context context) {
        instance.context = context;
        instance.loadPolicyLinks(context);
        instance.loadPreferences(context);
        instance.detectConsentRegion(context);
    }

    private void loadPolicyLinks(Context context) {
        JSONObject gdprObject = ConfigLoader.loadConfig(context).optJSONObject("gdpr");
        // Missing keys yield an empty link rather than null.
        ownPolicyLink = gdprObject.optString("ownLink", "");
        otherPolicyLink = gdprObject.optString("otherLink", "");
    }

    private void loadPreferences(Context context) {
        preferences = PreferencesCache.get(context);
        policyShown = preferences.getBoolean(KEY_POLICY_SHOWN, false);
        dataGranted = preferences.getBoolean(KEY_DATA_GRANDED, false);
        permissionGranted = preferences.getBoolean(KEY_PERMISSION_GRANDED, false);
        // With nothing stored, consent counts as not granted and GDPR as required.
        gdprRequired = preferences.getBoolean(KEY_GDPR_REQUIRED, true);
        gdprUpdated = preferences.getBoolean(KEY_GDPR_UPDATE, false);
    }

    private static void openUrl(Context context, String link) {
        Uri uri = Uri.parse(link);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, because
        // there is no existing task to join.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    //own
    public static void openOwnPolicy(Context context) {
        openUrl(context, instance.ownPolicyLink);
    }

    protected static void openOtherPolicy(Context context) {
        openUrl(context, instance.otherPolicyLink);
    }

    //third-parties
    public static void openPartnerSitesPolicy(Context context) {
        openUrl(context, "https://policies.google.com/technologies/partner-sites");
    }

    public static void openFacebookPolicy(Context context) {
        openUrl(context, "https://www.facebook.com/about/privacy/update");
    }

    public static void openAppsFlyerPolicy(Context context) {
        openUrl(context, "https://www.appsflyer.com/privacy-policy/");
    }

    public static void openMopubPolicy(Context context) {
        openUrl(context, "https://www.mopub.com/legal/privacy/");
    }

    protected static void openMopubPartners(Context context) {
        openUrl(context, "https://www.mopub.com/legal/partners/");
    }

    protected static void openMopub(Context context) {
        openUrl(context, "https://www.mopub.com");
    }

    /**
     * These getters return the values loaded or set since init, not a fresh read from storage.
     */
    public static boolean isDataGranted() {
        return instance.dataGranted;
    }

    public static boolean isPermissionGranted() {
        return instance.permissionGranted;
    }

    public static boolean isGdprRequired() {
        return instance.gdprRequired;
    }

    public static void showPrivacyPolicy(Activity context) {
        PrivacyActivity.start(context);
    }

    public static void showPolicyIfNeeded(Activity context) {
        GdprManager instance = GdprManager.instance;
        // Once the flag is stored as true the dialog is never offered again, even across restarts.
        if (instance.policyShown) {
            return;
        }

        showPolicyDialog(context);
    }

    private static void showPolicyDialog(Activity context) {
        // Returning here leaves policyShown false, so a later call with a live activity tries
        // again.
        if (context == null || context.isFinishing()) {
            return;
        }

        if (instance.gdprRequired) {
            GdprDialog gdprDialog = new GdprDialog(context);
            gdprDialog.show();
        } else {
            // Without a GDPR requirement there is nothing to ask, so the policy is recorded as
            // shown without any dialog.
            setPolicyShown(true);
        }
    }

    protected static void setPolicyShown(boolean shown) {
        instance.policyShown = shown;
        instance.preferences.put(KEY_POLICY_SHOWN, instance.policyShown);
    }

    private void detectConsentRegion(Context context) {
        GdprManager instance = GdprManager.instance;
        // The gdprUpdated flag is persisted before the locale is read, so detection runs only on
        // the first init; a later locale change does not recompute the region.
        if (!instance.gdprUpdated) {
            instance.gdprUpdated = true;
            preferences.put(KEY_GDPR_UPDATE, true);

            Locale locale = context.getResources().getConfiguration().locale;
            String country = locale.getCountry();

            if (DebugLog.isEnabled()) {
                DebugLog.debugWithMessage("AdModule",
                        "GDPR-null-country:" + country);
            }

            // Outside the listed countries consent is granted by default;
            // an unknown country is treated as requiring consent
            if (!TextUtils.isEmpty(country) && !gdprCountries.contains(country.toUpperCase())) {
                // Example: country "US" is not in the list, so both grants become true and GDPR is
                // marked not required.
                instance.setDataGranted(true);
                instance.setPermissionGranted(true);
                instance.setGdprRequired(false);
            } else {
                // Reached for a listed country, such as "de" upper-cased to "DE", or an empty
                // country; the grant flags keep their stored values.
                instance.setGdprRequired(true);
            }
        }
    }

    private static void setGdprRequired(boolean required) {
        instance.gdprRequired = required;
        instance.preferences.put(KEY_GDPR_REQUIRED, required);
    }

    /**
     * Callers record the user's choice here; it is persisted immediately and needs init to have
     * run.
     */
    public static void setDataGranted(boolean grand) {
        instance.dataGranted = grand;
        instance.preferences.put(KEY_DATA_GRANDED, grand);
    }

    public static void setPermissionGranted(boolean grand) {
        instance.permissionGranted = grand;
        instance.preferences.put(KEY_PERMISSION_GRANDED, grand);
    }
}
