/*
 * Checks the catalog, user-document and price loads behind the native bridge. The database,
 * Firestore and storage content they read comes from files named by system properties. setUp
 * starts the game, points the Catalog storage bucket at a temporary folder, and works out the
 * device id and user document path. It also clears the cached catalog and price providers and
 * Firebase's static app, database and Firestore maps, so no loaded data carries over between
 * tests. data and firestore write JSON to temporary files and register them. Each test then calls
 * a bridge method, idles the main looper and inspects the game calls, the downloads folder, the
 * catalog_version2 preferences or the stored documents.
 */
package com.ralverex.firebase;

import static com.ralverex.TestStatics.getStatic;
import static com.ralverex.TestStatics.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ralverex.GameActivity;
import com.ralverex.bridge.NativeBridge;

import gamestub.GameCalls;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import util.DeviceIdProvider;

@RunWith(RobolectricTestRunner.class)
public class CatalogAndPricesTest {
    /**
     * LOADED and FAILED are the exact recorded forms of the two catalog outcomes reported to the
     * game.
     */
    private static final String LOADED = "nativeGameAppCallFunction(OnCatalogLoadedFromFirebase)";
    private static final String FAILED = "nativeGameAppCallFunction(OnCatalogLoadingFailed)";
    /**
     * Hashes 11 and 22 are compared with the saved hash_zip and hash_csv preferences. A match
     * keeps the downloaded file; a difference fetches it again and saves the new value.
     */
    private static final String HASHES = "{\"CatalogVersion2\": {\"hash\": {\"android\": 11, \"csv\": 22}}}";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private GameActivity game;
    private File bucket;
    private File downloads;
    private String device;
    private String userDoc;

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        GameCalls.clear();
        // clearProperties also runs after each test; calling it here too removes properties a test
        // left behind if it stopped early.
        clearProperties();
        bucket = tmp.newFolder();
        // Storage reads for the Catalog app come from this folder, so files written under bucket
        // act as the remote content.
        System.setProperty("firebase.storage.dir.Catalog", bucket.getPath());
        downloads = new File(game.getFilesDir(), "downloads");
        device = DeviceIdProvider.getDeviceId(game);
        // The user document path is Android/<device id>/game, where the field tests below read
        // merged values back.
        userDoc = "Android/" + device + "/game";
        // Both providers keep a static instance; dropping it means data loaded by an earlier test
        // is not seen by this one.
        setStatic(CatalogProvider.class, "instance", null);
        setStatic(F2PPricesProvider.class, "instance", null);
        // Emptying these static maps means no database, Firestore or app instance from an earlier
        // test is still registered when this one runs.
        for (Class<?> type : new Class<?>[] {FirebaseDatabase.class, FirebaseFirestore.class}) {
            ((Map<?, ?>) getStatic(type, "instances")).clear();
        }
        ((Map<?, ?>) getStatic(FirebaseApp.class, "apps")).clear();
    }

    @After
    public void clearProperties() {
        // These are the property names the tests in this class set, so clearing them leaves none
        // for the next test.
        for (String name : new String[] {"firebase.firestore.data", "firebase.database.data.Catalog",
                "firebase.database.data.[DEFAULT]", "firebase.storage.dir.Catalog"}) {
            System.clearProperty(name);
        }
    }

    @Test
    public void gamesCatalogListsGamesAndUserDataAndFetchesChangedFiles() throws Exception {
        data("Catalog", "{\"Android\": {\"g1\": {\"title\": \"One\"}, \"g2\": {\"title\": \"Two\"}}}");
        firestore("{\"Android/" + device + "\": {\"game\": \"level5\"}}");
        write(new File(bucket, "Android/Icons.png"), "new icons");
        write(new File(bucket, "Android/same.txt"), "abc");
        // same.txt is already in downloads, and the assertions expect it to keep its local content
        // xyz rather than the bucket's abc. Android/Icons.png is expected to arrive as icons.png.
        write(new File(downloads, "same.txt"), "xyz");

        NativeBridge.Firestore_LoadGamesCatalog();
        ShadowLooper.idleMainLooper();

        assertTrue(GameCalls.calls().toString(), GameCalls.calls().contains(LOADED));
        // Games are flattened into id, field name and value in order, so two games with one field
        // each give six entries; the user data gives field name and value.
        assertEquals(List.of("g1", "title", "One", "g2", "title", "Two"), items(true));
        assertEquals(List.of("game", "level5"), items(false));
        assertEquals("new icons", read(new File(downloads, "icons.png")));
        assertEquals("xyz", read(new File(downloads, "same.txt")));
    }

    @Test
    public void catalogVersion2FetchesPlatformFilesOnNewHashesAndSavesThem() throws Exception {
        data("Catalog", HASHES);
        write(new File(bucket, "CatalogVersion2/zipfiles/android.zip"), "zip");
        write(new File(bucket, "CatalogVersion2/zipfiles/catalog_free_table.csv"), "csv");

        // With no saved hashes both files are fetched: android.zip is saved as icons.zip,
        // catalog_free_table.csv keeps its name, and the hashes 11 and 22 are stored.
        NativeBridge.Firebase_LoadGamesCatalogVersion2();
        ShadowLooper.idleMainLooper();

        assertTrue(GameCalls.calls().toString(), GameCalls.calls().contains(LOADED));
        assertEquals("zip", read(new File(downloads, "icons.zip")));
        assertEquals("csv", read(new File(downloads, "catalog_free_table.csv")));
        assertEquals(11L, prefs().getLong("hash_zip", 0));
        assertEquals(22L, prefs().getLong("hash_csv", 0));
    }

    @Test
    public void catalogVersion2KeepsFilesWhoseSavedHashesMatch() throws Exception {
        data("Catalog", HASHES);
        // commit writes the hashes synchronously, so they are in place before the load reads them.
        // Since they equal the catalog's values, neither file is fetched and old stays.
        prefs().edit().putLong("hash_zip", 11).putLong("hash_csv", 22).commit();
        write(new File(downloads, "icons.zip"), "old");
        write(new File(downloads, "catalog_free_table.csv"), "old");

        NativeBridge.Firebase_LoadGamesCatalogVersion2();
        ShadowLooper.idleMainLooper();

        assertTrue(GameCalls.calls().contains(LOADED));
        assertEquals("old", read(new File(downloads, "icons.zip")));
    }

    @Test
    public void catalogVersion2SavesNoHashesWhenADownloadFails() throws Exception {
        data("Catalog", HASHES);
        // Only the zip is in the bucket, so the csv download finds nothing. The load must report
        // FAILED and leave even the zip's hash unsaved at 0.
        write(new File(bucket, "CatalogVersion2/zipfiles/android.zip"), "zip");

        NativeBridge.Firebase_LoadGamesCatalogVersion2();
        ShadowLooper.idleMainLooper();

        assertTrue(GameCalls.calls().contains(FAILED));
        assertFalse(GameCalls.calls().contains(LOADED));
        assertEquals(0L, prefs().getLong("hash_zip", 0));
    }

    @Test
    public void gamesCatalogFailsWhenStorageFails() {
        // Removing the storage folder property leaves the load no storage to read, which must end
        // in FAILED and never LOADED.
        System.clearProperty("firebase.storage.dir.Catalog");

        NativeBridge.Firestore_LoadGamesCatalog();
        ShadowLooper.idleMainLooper();

        assertTrue(GameCalls.calls().contains(FAILED));
        assertFalse(GameCalls.calls().contains(LOADED));
    }

    @Test
    public void catalogLoadsFailAtOnceWithoutConnection() {
        // With no active network both loads report FAILED, and callsBesidesConsole shows they send
        // the game nothing else.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        NativeBridge.Firestore_LoadGamesCatalog();
        NativeBridge.Firebase_LoadGamesCatalogVersion2();
        ShadowLooper.idleMainLooper();

        assertEquals(List.of(FAILED, FAILED), GameCalls.callsBesidesConsole());
    }

    @Test
    public void setUserDataWritesTheGameKeyIntoTheDeviceDocument() throws Exception {
        // The key is expected in field game of document Android/<device id>.
        NativeBridge.Firestore_SetUserData("key7");
        ShadowLooper.idleMainLooper();

        assertEquals("key7", doc("Android", device).get("game"));
    }

    @Test
    public void setUserDocumentBoolFieldMergesTheField() throws Exception {
        NativeBridge.Firestore_SetUserDocumentBoolField("sound", true);
        ShadowLooper.idleMainLooper();

        // Bool and string fields are expected merged into the user_document document under the
        // user path.
        assertEquals(true, doc(userDoc, "user_document").get("sound"));
    }

    @Test
    public void setUserDocumentStringFieldMergesTheField() throws Exception {
        NativeBridge.Firestore_SetUserDocumentStringField("name", "Ann");
        ShadowLooper.idleMainLooper();

        assertEquals("Ann", doc(userDoc, "user_document").get("name"));
    }

    @Test
    public void incUserDocumentNumFieldAddsOne() throws Exception {
        // Starting from launches = 1, the increment must store 2, read back as a Long.
        firestore("{\"" + userDoc + "/user_document\": {\"launches\": 1}}");

        NativeBridge.Firestore_IncUserDocumentNumField("launches");
        ShadowLooper.idleMainLooper();

        assertEquals(2L, doc(userDoc, "user_document").get("launches"));
    }

    @Test
    public void f2pPricesLoadAndUnknownOnesCostNothing() throws Exception {
        // Only numeric entries count as prices: gems_100 gives 50, while the text entry note and
        // an id missing from the table both give 0.
        data("[DEFAULT]", "{\"gems_100\": 50, \"note\": \"text\"}");

        NativeBridge.Firebase_LoadF2PDatabasePrices();
        ShadowLooper.idleMainLooper();

        assertTrue(GameCalls.calls().contains("nativeGameAppCallFunction(OnPricesLoadedFromDatabase)"));
        assertEquals(50, NativeBridge.Firebase_GetF2PPrice("gems_100"));
        assertEquals(0, NativeBridge.Firebase_GetF2PPrice("note"));
        assertEquals(0, NativeBridge.Firebase_GetF2PPrice("unknown"));
    }

    @Test
    public void databaseMessageTellsConnectionAndPriceTable() throws Exception {
        data("[DEFAULT]", "{\"gems_100\": 50}");

        // The answer reports connection state and whether the price table is present, as one
        // string call to the game.
        NativeBridge.Firebase_RequestDatabaseMessageInfoConnection();
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("nativeGameAppCallFunctionWithString(ResponseDatabaseMessageInfoConnection, "
                + "DATABASE :: FIREBASE : Connected. The price table exist)"), GameCalls.callsBesidesConsole());
    }

    @Test
    public void databaseMessageWithNoNetworkSaysNotConnected() throws Exception {
        data("[DEFAULT]", "{\"gems_100\": 50}");
        // Same table but no network: the message must say Not connected while still reporting that
        // the table exists.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        NativeBridge.Firebase_RequestDatabaseMessageInfoConnection();
        ShadowLooper.idleMainLooper();

        assertFalse(GameCalls.calls().toString(), GameCalls.callsBesidesConsole().toString().contains("Connected"));
        assertTrue(GameCalls.calls().toString(), GameCalls.calls().contains("nativeGameAppCallFunctionWithString("
                + "ResponseDatabaseMessageInfoConnection, DATABASE :: FIREBASE : Not connected. The price table exist)"));
    }

    @Test
    public void databaseMessageTellsAnUnreadablePriceTable() throws Exception {
        // A table that is not JSON gives the verification-failed message, of which only the start
        // is checked.
        data("[DEFAULT]", "not json");

        NativeBridge.Firebase_RequestDatabaseMessageInfoConnection();
        ShadowLooper.idleMainLooper();

        assertTrue(GameCalls.calls().toString(), GameCalls.callsBesidesConsole().get(0).startsWith(
                "nativeGameAppCallFunctionWithString(ResponseDatabaseMessageInfoConnection, DATABASE :: FIREBASE :"
                        + " Verification failed. Please try again, but the price table gave an error."));
    }

    @Test
    public void databaseMessageUrlNamesTheDefaultDatabase() {
        // The URL message is built from the firebase_database_url string resource.
        assertEquals("DATABASE :: FIREBASE : URL -> " + game.getString(com.ralverex.R.string.firebase_database_url),
                NativeBridge.Firebase_GetDatabaseMessageURL());
    }

    private void data(String app, String json) throws Exception {
        File file = tmp.newFile();
        write(file, json);
        // Each call makes a new temporary file, so calling again for the same app repoints its
        // property at the newest JSON.
        System.setProperty("firebase.database.data." + app, file.getPath());
    }

    private void firestore(String json) throws Exception {
        File file = tmp.newFile();
        write(file, json);
        System.setProperty("firebase.firestore.data", file.getPath());
    }

    private SharedPreferences prefs() {
        return game.getSharedPreferences("catalog_version2", Context.MODE_PRIVATE);
    }

    /**
     * Reads each element by index up to the count the bridge reports, from the games list when
     * games is true and from the user data otherwise.
     */
    private static List<String> items(boolean games) {
        List<String> items = new ArrayList<>();
        int count = games ? NativeBridge.Firestore_GetGamesDataCount() : NativeBridge.Firestore_GetUserDataCount();
        for (int i = 0; i < count; i++) {
            items.add(games ? NativeBridge.Firestore_GetGamesDataElement(i) : NativeBridge.Firestore_GetUserDataElement(i));
        }
        return items;
    }

    private static Map<String, Object> doc(String collection, String id) {
        // Documents are read back through the Catalog app's Firestore. The looper is idled so the
        // get task has completed before getResult is called.
        Task<DocumentSnapshot> task = FirebaseFirestore.getInstance(FirebaseApp.getInstance("Catalog"))
                .collection(collection).document(id).get();
        ShadowLooper.idleMainLooper();
        return task.getResult().getData();
    }

    private static void write(File file, String text) throws Exception {
        // Parent folders are created first, since tests write into nested bucket paths and into a
        // downloads folder that may not exist yet.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    private static String read(File file) throws Exception {
        return Files.readString(file.toPath());
    }
}
