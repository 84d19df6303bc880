package app.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralverex.GameActivity;
import com.ralverex.R;
import com.ralverex.bridge.NativeBridge;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private static final List<Pair<String, Bundle>> events = FirebaseAnalytics.getLoggedEvents();

    @Before
    public void setUp() {
        Robolectric.buildActivity(GameActivity.class).setup();
        events.clear();
    }

    /** The n-th event Firebase got, as "name {param=value, ...}". */
    private static String event(int n) {
        Pair<String, Bundle> event = events.get(n);
        TreeMap<String, Object> params = new TreeMap<>();
        for (String key : event.second.keySet()) {
            params.put(key, event.second.get(key));
        }
        return event.first + " " + params;
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void customEventReachesFirebaseWithCleanNameAndIsLogged() {
        NativeBridge.ReportCustomEventWithParameterName("Level 1.Complete:a;b", "level", "3");

        assertEquals("Level_1_Complete_a_b {level=3}", event(0));
        assertTrue(logged("FirebaseAnalyticsManager", "ReportEventGeneric: Level_1_Complete_a_b [level = 3]"));
    }

    @Test
    public void otherEventEntriesCarryTheirParametersAndLongNamesAreCut() {
        NativeBridge.ReportCustomEvent("shop_open", "menu");
        NativeBridge.ReportCustomEventWithMap("x".repeat(45), Map.of("k", "v"));
        NativeBridge.ReportEventWithID(0, "tip");

        assertEquals("shop_open {param1=menu}", event(0));
        assertEquals("x".repeat(40) + " {k=v}", event(1));
        assertEquals("GAME_HINT_REQUEST {param1=tip}", event(2));
    }

    @Test
    public void reportEventSendsNoHintRequestAndWarnsOfUnknownIds() {
        NativeBridge.ReportEvent(0);
        NativeBridge.ReportEvent(99);

        assertEquals(0, events.size());
        assertTrue(logged("NativeBridge", "ReportEvent doesn't exists with id = 99"));
    }

    @Test
    public void currencyEventsCarryTheirFields() {
        NativeBridge.ReportEventEarnVirtualCurrency(50, "quest");
        NativeBridge.ReportEventSpendVirtualCurrency(20, "shop");

        assertEquals("earn_virtual_currency {from=quest, value=50, virtual_currency_name=RUBIES}", event(0));
        assertEquals("spend_virtual_currency {scene_name=shop, value=20, virtual_currency_name=RUBIES}", event(1));
    }

    @Test
    public void optionsComeFromTheDefaultFirebaseApp() {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.google_api_key),
                NativeBridge.Firebase_GetOptions("APIKey"));
        assertEquals("", NativeBridge.Firebase_GetOptions("noSuchOption"));
    }

    @Test
    public void trackedPurchaseReachesFirebase() {
        SdkInitializer.getInstance().trackPurchase("gems_100", "USD", 4.99);

        Bundle purchase = events.get(0).second;
        assertEquals("purchase", events.get(0).first);
        assertEquals("USD 4.99", purchase.getString("currency") + " " + purchase.getDouble("value"));
        assertEquals("gems_100", ((Bundle) purchase.getParcelableArray("items")[0]).getString("item_name"));
    }
}
