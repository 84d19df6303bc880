// Stand-in for the game's native library (see stubs/native/game.c): the Java side of each native
// call. It prints the call and keeps it for runs and tests to read. IAP ids come from the system
// property game.iap.ids ("id" or "id:consumable", comma separated).
package gamestub;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class GameCalls {
    private static final List<String> calls = new ArrayList<>();
    private static final Set<String> purchased = new LinkedHashSet<>();
    private static int walletValue;

    private GameCalls() {}

    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** The calls other than console lines (nativeLogToConsole and nativeLogToConsoleOnly). */
    public static synchronized List<String> callsBesidesConsole() {
        List<String> result = new ArrayList<>();
        for (String call : calls) {
            if (!call.startsWith("nativeLogToConsole")) {
                result.add(call);
            }
        }
        return result;
    }

    public static synchronized void clear() {
        calls.clear();
        purchased.clear();
        walletValue = 0;
    }

    public static synchronized int walletValue() {
        return walletValue;
    }

    private static synchronized void record(String call) {
        calls.add(call);
        System.out.println("[game] " + call);
    }

    private static String[] iapEntries() {
        String setting = System.getProperty("game.iap.ids", "").trim();
        return setting.isEmpty() ? new String[0] : setting.split("\\s*,\\s*");
    }

    static String[] nativeIAPHandlerGetAllIds() {
        String[] entries = iapEntries();
        String[] ids = new String[entries.length];
        for (int i = 0; i < entries.length; i++) {
            ids[i] = entries[i].split(":")[0];
        }
        return ids;
    }

    static boolean nativeIAPHandlerIsIdConsumable(String id) {
        for (String entry : iapEntries()) {
            if (entry.equals(id + ":consumable")) {
                return true;
            }
        }
        return false;
    }

    static synchronized boolean nativeIsPurchased() {
        return !purchased.isEmpty();
    }

    static void nativeIAPHandlerConfirmId(String id) {
        record("nativeIAPHandlerConfirmId(" + id + ")");
    }

    static synchronized void nativeIAPHandlerOnPurchaseCallback(String id, boolean ok, String extendedId, String price) {
        if (ok) {
            purchased.add(id);
        }
        record("nativeIAPHandlerOnPurchaseCallback(" + id + ", " + ok + ", " + extendedId + ", " + price + ")");
    }

    static void nativeIAPHandlerOnInAppPurchaseManagerInited() {
        record("nativeIAPHandlerOnInAppPurchaseManagerInited()");
    }

    static void nativeOnPurchaseCompleted(String id) {
        record("nativeOnPurchaseCompleted(" + id + ")");
    }

    static void nativeOnPurchaseFailed(String id) {
        record("nativeOnPurchaseFailed(" + id + ")");
    }

    static void nativeGameAppCallFunction(String func) {
        record("nativeGameAppCallFunction(" + func + ")");
    }

    static void nativeGameAppCallFunctionWithString(String func, String arg) {
        record("nativeGameAppCallFunctionWithString(" + func + ", " + arg + ")");
    }

    static synchronized void nativeGameAppSetWalletValue(int value) {
        walletValue = value;
        record("nativeGameAppSetWalletValue(" + value + ")");
    }

    static void nativeLogToConsole(String text) {
        record("nativeLogToConsole(" + text + ")");
    }

    static void nativeLogToConsoleOnly(String text) {
        record("nativeLogToConsoleOnly(" + text + ")");
    }
}
