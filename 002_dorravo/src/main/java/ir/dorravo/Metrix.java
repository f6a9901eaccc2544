package ir.dorravo;

import androidx.annotation.NonNull;

import ir.dorravo.messaging.RevenueCurrency;
import ir.dorravo.session.SessionIdListener;
import ir.dorravo.session.SessionNumberListener;

import java.util.Map;

/**
 * Static entry points to the SDK.
 * <p>
 * Every method here delegates to the {@link MetrixApi} instance.
 */
public class Metrix {
    /**
     * Current session number.
     *
     * @return -1 when the Metrix component is not available.
     */
    public static int getSessionNum() {
        return MetrixApi.INSTANCE.getSessionNum();
    }

    /**
     * Current session id stored by Metrix.
     *
     * @return empty string when the Metrix component or the session id is not available.
     */
    public static String getSessionId() {
        return MetrixApi.INSTANCE.getSessionId();
    }

    // region Global Setters
    /**
     * Sets a new sessionNumberListener
     *
     * @param sessionNumberListener The instance of {@link SessionNumberListener}
     */

    public static void setSessionNumberListener(SessionNumberListener sessionNumberListener) {
        // Like every setter here, this only forwards to the shared MetrixApi.INSTANCE.
        MetrixApi.INSTANCE.setSessionNumberListener(sessionNumberListener);
    }

    /**
     * Sets a new sessionId listener
     *
     * @param sessionIdListener The instance of {@link SessionIdListener}
     */

    public static void setSessionIdListener(SessionIdListener sessionIdListener) {
        MetrixApi.INSTANCE.setSessionIdListener(sessionIdListener);
    }

    /**
     * Tracks a new event with the given eventSlug, without custom attributes
     *
     * @param eventSlug The eventSlug of the event
     */
    public static void newEvent(@NonNull String eventSlug) {
        // The one-argument form passes null as the attribute map, so both overloads end in the
        // same MetrixApi call.
        Metrix.newEvent(eventSlug, null);
    }

    /**
     * Tracks a new event with the given eventSlug and custom attributes
     *
     * @param eventSlug         The eventSlug of the event
     * @param customAttributes  Custom attributes of the event
     */
    public static void newEvent(@NonNull String eventSlug, Map<String, String> customAttributes) {
        // customAttributes may be null; this method forwards it unchanged.
        MetrixApi.INSTANCE.newEvent(eventSlug, customAttributes);
    }

    /**
     * Tracks a new revenue with default currency as IRR
     *
     * @param eventSlug      The eventSlug of the event
     * @param revenueAmount  The amount of the revenue
     */
    public static void newRevenue(@NonNull String eventSlug, @NonNull Double revenueAmount) {
        // Defaults to IRR, then reaches the four-argument form through the three-argument
        // overload, which adds a null orderId.
        Metrix.newRevenue(eventSlug, revenueAmount, RevenueCurrency.IRR);
    }

    /**
     * Tracks a new revenue with the given currency
     *
     * @param eventSlug         The eventSlug of the event
     * @param revenueAmount     The amount of the revenue
     * @param revenueCurrency   Currency of the amount
     */
    public static void newRevenue(@NonNull String eventSlug, @NonNull Double revenueAmount, @NonNull RevenueCurrency revenueCurrency) {
        // orderId is optional, so null is passed when only a currency is given.
        Metrix.newRevenue(eventSlug, revenueAmount, revenueCurrency, null);
    }

    /**
     * Tracks a new revenue with default currency as IRR and an orderId
     *
     * @param eventSlug      The eventSlug of the event
     * @param revenueAmount  The amount of the revenue
     * @param orderId        The order ID of the revenue
     */

    public static void newRevenue(@NonNull String eventSlug, @NonNull Double revenueAmount, @NonNull String orderId) {
        // Calls the four-argument form directly, pairing the given orderId with the IRR default.
        newRevenue(eventSlug, revenueAmount, RevenueCurrency.IRR, orderId);
    }

    /**
     * Tracks a new revenue with the given currency and an orderId
     *
     * @param eventSlug        The eventSlug of the event
     * @param revenueAmount    The amount of the revenue
     * @param revenueCurrency  Currency of the amount
     * @param orderId          An optional order ID of the revenue
     */
    public static void newRevenue(@NonNull String eventSlug, @NonNull Double revenueAmount, @NonNull RevenueCurrency revenueCurrency, String orderId) {
        // Every newRevenue overload ends here, so a change to revenue handling belongs in
        // MetrixApi rather than in these wrappers.
        MetrixApi.INSTANCE.newRevenue(eventSlug, revenueAmount, revenueCurrency, orderId);
    }

    /**
     * Sets a default tracker
     *
     * @param defaultTrackerToken The default tracker token
     */
    public static void setDefaultTracker(@NonNull String defaultTrackerToken) {
        MetrixApi.INSTANCE.setDefaultTracker(defaultTrackerToken);
    }

    /**
     * Sets your app secret
     *
     * @param secretId the id of the secret
     * @param info1 the first long part of the secret
     * @param info2 the second long part of the secret
     * @param info3 the third long part of the secret
     * @param info4 the fourth long part of the secret
     */
    public static void setAppSecret(int secretId, long info1, long info2, long info3, long info4) {
        // The secret is handed over as one int id and four long parts, in the order given; the
        // parts are not checked here.
        MetrixApi.INSTANCE.setAppSecret(secretId, info1, info2, info3, info4);
    }

    /**
     * Sets your app secret
     *
     * @param appSecretString Your App Secret as a string
     */
    public static void setAppSecret(String appSecretString) {
        // Alternative to the five-part form, passing the whole secret as one string.
        MetrixApi.INSTANCE.setAppSecret(appSecretString);
    }

    /**
     * Sets your store name
     *
     * @param store Store you have published your application on
     */
    public static void setStore(@NonNull String store) {
        MetrixApi.INSTANCE.setStore(store);
    }

    /**
     * Adds custom user attributes
     *
     * @param customUserAttributes user attributes to add
     */
    public static void addUserAttributes(Map<String, String> customUserAttributes) {
        // The map is forwarded as given; null is not rejected here.
        MetrixApi.INSTANCE.addUserAttributes(customUserAttributes);
    }

    /**
     * Sets a new attribution change listener.
     *
     * @param listener The instance of {@link OnAttributionChangeListener}
     */
    public static void setOnAttributionChangedListener(OnAttributionChangeListener listener) {
        MetrixApi.INSTANCE.setOnAttributionChangedListener(listener);
    }

    /**
     * Sets a new deeplink response listener.
     *
     * @param onDeeplinkResponseListener The instance of {@link OnDeeplinkResponseListener}
     */

    public static void setOnDeeplinkResponseListener(OnDeeplinkResponseListener onDeeplinkResponseListener) {
        MetrixApi.INSTANCE.setOnDeeplinkResponseListener(onDeeplinkResponseListener);
    }

    /**
     * Sets a new userId Listener
     *
     * @param userIdListener The instance of {@link UserIdListener}
     */
    public static void setUserIdListener(UserIdListener userIdListener) {
        MetrixApi.INSTANCE.setUserIdListener(userIdListener);
    }

    /**
     * Sets the push token of the application
     *
     * @param pushToken Push token of your application
     */
    public static void setPushToken(String pushToken) {
        MetrixApi.INSTANCE.setPushToken(pushToken);
    }
    // endregion

}
