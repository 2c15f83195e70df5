/*
 * Wraps one private SharedPreferences file as a process-wide singleton. Each getter reads one key
 * with a default, and each setter writes it with apply, which saves in the background without
 * blocking. getInstance returns whatever init last built, so it is null before init runs, and a
 * second init replaces it. Boolean defaults differ by key: firstTime is true, the two preferred
 * flags are false. The default card is kept as a JSON string through Gson.
 */
package com.soldalix.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.soldalix.bean.StripeCard;

/**
 * The app's stored settings and signed-in user. ZalleliaApp.onCreate calls init before any screen
 * is made; string getters give "" when unset.
 */
public class UserPreference
{
    /**
     * Static and unsynchronized; only init assigns it.
     */
    private static UserPreference instance;
    private final SharedPreferences prefs;

    /**
     * Private, so instances come only from init.
     */
    private UserPreference(Context context) {
        prefs = context.getSharedPreferences("zallelia_prefs", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Uses the application context, so the singleton does not keep alive whatever Activity
        // passed its own context.
        instance = new UserPreference(context.getApplicationContext());
    }

    public static UserPreference getInstance() {
        return instance;
    }

    /**
     * Logout: the intro stays a first-run screen.
     */
    public void clearAllData() {
        // clear and the firstTime write share one editor, so after apply firstTime reads false,
        // not its default true. Every other key goes back to its default, and getDeepLink goes
        // back to null.
        prefs.edit().clear().putBoolean("firstTime", false).apply();
    }

    /**
     * Returns "" rather than null when unset, like the other string getters except getDeepLink, so
     * callers test for emptiness.
     */
    public String getAccessToken() {
        return prefs.getString("accessToken", "");
    }

    public void setAccessToken(String value) {
        prefs.edit().putString("accessToken", value).apply();
    }

    public String getAmazon() {
        return prefs.getString("amazon", "");
    }

    public void setAmazon(String value) {
        prefs.edit().putString("amazon", value).apply();
    }

    public String getCustomerID() {
        return prefs.getString("customerID", "");
    }

    public void setCustomerID(String value) {
        prefs.edit().putString("customerID", value).apply();
    }

    public String getEmail() {
        return prefs.getString("email", "");
    }

    public void setEmail(String value) {
        prefs.edit().putString("email", value).apply();
    }

    public String getFirstName() {
        return prefs.getString("firstName", "");
    }

    public void setFirstName(String value) {
        prefs.edit().putString("firstName", value).apply();
    }

    public String getLastName() {
        return prefs.getString("lastName", "");
    }

    public void setLastName(String value) {
        prefs.edit().putString("lastName", value).apply();
    }

    public String getPaypal() {
        return prefs.getString("paypal", "");
    }

    public void setPaypal(String value) {
        prefs.edit().putString("paypal", value).apply();
    }

    public String getProfilePic() {
        return prefs.getString("profilePic", "");
    }

    public void setProfilePic(String value) {
        prefs.edit().putString("profilePic", value).apply();
    }

    public String getTikTokRToken() {
        return prefs.getString("tikTokRToken", "");
    }

    public void setTikTokRToken(String value) {
        prefs.edit().putString("tikTokRToken", value).apply();
    }

    public String getUserID() {
        return prefs.getString("userID", "");
    }

    public void setUserID(String value) {
        prefs.edit().putString("userID", value).apply();
    }

    public String getUserName() {
        return prefs.getString("userName", "");
    }

    public void setUserName(String value) {
        prefs.edit().putString("userName", value).apply();
    }

    /**
     * The stored key is userAuthId, without the m in the method name.
     */
    public String getmUserAuthId() {
        return prefs.getString("userAuthId", "");
    }

    public void setmUserAuthId(String value) {
        prefs.edit().putString("userAuthId", value).apply();
    }

    /**
     * Write-only here: this class has no getter for tikTokAToken.
     */
    public void setTikTokAToken(String value) {
        prefs.edit().putString("tikTokAToken", value).apply();
    }

    /**
     * Write-only here: this class has no getter for tikTokID.
     */
    public void setTikTokID(String value) {
        prefs.edit().putString("tikTokID", value).apply();
    }

    /**
     * Stored as given; getMM, getDD and getYYYY split it on "/" and need exactly three parts.
     */
    public void setBirthday(String value) {
        prefs.edit().putString("birthday", value).apply();
    }

    /**
     * This class has no setter for chatImage, so this returns "" unless some other writer stored
     * that key.
     */
    public String getChatImage() {
        return prefs.getString("chatImage", "");
    }

    /**
     * The campaign id a link opened the app with; null when none.
     */
    public String getDeepLink() {
        // Defaults to null, unlike the other string getters, so a missing link is told apart from
        // a stored empty string.
        return prefs.getString("deepLink", null);
    }

    public void setDeepLink(String value) {
        prefs.edit().putString("deepLink", value).apply();
    }

    /**
     * setBirthday stores the birthday as "MM/DD/YYYY"; these give its parts, "" when unset.
     */
    private String birthdayPart(int index) {
        // Example: "1/2/3" splits into "1", "2", "3". An unset value gives "", which splits into
        // one part. "1/2/" gives two parts because split drops trailing empty strings. Both then
        // yield "".
        String[] parts = prefs.getString("birthday", "").split("/");
        // The only callers pass 0, 1 or 2, so the length check keeps the index in range. "1//3"
        // still has three parts, so getDD returns "" there.
        return parts.length == 3 ? parts[index] : "";
    }

    public String getMM() {
        return birthdayPart(0);
    }

    public String getDD() {
        return birthdayPart(1);
    }

    public String getYYYY() {
        return birthdayPart(2);
    }

    public boolean getFirstTime() {
        // Defaults to true, so a fresh install counts as a first run.
        return prefs.getBoolean("firstTime", true);
    }

    public void setFirstTime(boolean value) {
        prefs.edit().putBoolean("firstTime", value).apply();
    }

    /**
     * Uses the facebookPreferred key; clearAllData resets it to false.
     */
    public boolean getmIsFacebookPreferred() {
        return prefs.getBoolean("facebookPreferred", false);
    }

    public void setmIsFacebookPreferred(boolean value) {
        prefs.edit().putBoolean("facebookPreferred", value).apply();
    }

    /**
     * Getter and setter names differ, getIsInstaPreferred against setmIsInstagramPreferred, but
     * both use the instagramPreferred key.
     */
    public boolean getIsInstaPreferred() {
        return prefs.getBoolean("instagramPreferred", false);
    }

    public void setmIsInstagramPreferred(boolean value) {
        prefs.edit().putBoolean("instagramPreferred", value).apply();
    }

    public StripeCard getDefaultCard() {
        // With no stored card, getString gives null, and Gson's fromJson returns null for a null
        // string. Callers get null, not an exception.
        return new Gson().fromJson(prefs.getString("defaultCard", null), StripeCard.class);
    }

    public void setDefaultCard(StripeCard card) {
        // Gson writes the fields by reflection. Passing null stores the text "null", which
        // fromJson reads back as null.
        prefs.edit().putString("defaultCard", new Gson().toJson(card)).apply();
    }
}
