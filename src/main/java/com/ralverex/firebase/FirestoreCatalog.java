/*
 * Loads catalog data through a secondary Firebase app named Catalog and writes per-device user
 * fields to Firestore. loadCatalog and loadGamesCatalog start several asynchronous requests at
 * once and track them in the shared pendingTasks count. Each load request takes a slot before it
 * starts, and its callback releases that slot through completeStep, so finishLoading notifies the
 * game through NativeBridge when the count reaches zero or a step fails. Results land in the flat
 * lists databaseItems and firestoreItems, which the Catalog getters read by index. Downloaded
 * files live in a downloads folder, guarded by zip and csv hashes cached in shared preferences.
 */
package com.ralverex.firebase;

import util.DeviceIdProvider;
import util.Functions;
import app.util.ListStream;
import utils.StringUtils;

import logging.Logger;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralverex.FriendsApplication;
import com.ralverex.bridge.NativeBridge;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

import config.FirebaseConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import platform.Platform;

public class FirestoreCatalog implements CatalogProvider.Catalog {
    private final Logger logger = Logger.getLogger("FirestoreCatalog");
    final String storagePath;
    final String platformName;
    /**
     * Local name of the downloaded csv. It is also the remote name, because downloadCatalogFiles
     * renames only the zip.
     */
    final String csvFileName = "catalog_free_table.csv";
    /**
     * Local name for the zip whatever platform it came from. The remote zip is named by
     * getZipFileName, so for platform X the file x.zip is saved here as icons.zip.
     */
    final String zipFileName = "icons.zip";

    /**
     * Set by verifyDownloads only when files must be fetched. finishLoading runs it once when the
     * count reaches zero and clears it on error, so hashes are saved only after every download of
     * that load has succeeded.
     */
    private Runnable onLoadedCallback;
    /**
     * Mirrors the Realtime Database connection state through the listener that observeConnection
     * registers. It is false until the first update and after a cancellation.
     */
    public static boolean connected = false;

    /**
     * Filled by onDatabaseListLoaded as one flat sequence of child keys, each followed by its key
     * and value strings.
     */
    private final List databaseItems = new ArrayList<>();
    /**
     * Filled by the Firestore device-document callbacks as alternating key and value strings, so
     * each field name sits at an even index with its value right after it.
     */
    private final List firestoreItems = new ArrayList<>();

    /**
     * Number of open async steps in the current load. loadCatalog and loadGamesCatalog reset it to
     * zero, and finishLoading parks it at Integer.MIN_VALUE once the load has been reported.
     */
    private int pendingTasks =0;

    /**
     * Pair of remote version numbers, one for the zip and one for the csv, where 0 means no value
     * was found.
     */
    private static class VersionHash{
        private long zipHash;
        private long csvHash;
        /**
         * The first argument is the zip hash and the second the csv hash; getCachedVersion passes
         * them in that order.
         */
        public VersionHash(long ch, long zh){
            zipHash=ch;csvHash=zh;
        }

        /**
         * Takes raw Realtime Database values. A null becomes 0, and any other value is unboxed as
         * a Long, so a non-Long value throws ClassCastException.
         */
        public VersionHash(Object ch, Object zh){
            zipHash=(ch!=null)?(long)ch:0;
            csvHash=(zh!=null)?(long)zh:0;
        }

        public boolean isEmpty(){
            return zipHash==0 && csvHash==0;
        }

        /**
         * Two pairs match only if neither is all zero and both hashes agree. A first run with no
         * cached hashes, or a remote entry holding neither hash, therefore always counts as
         * changed and forces a download. Example: cached (0, 0) against remote (5, 7) gives false.
         */
        public boolean isSameAs(VersionHash hash){
            if(this.isEmpty() || hash.isEmpty())
                return false;
            return this.zipHash==hash.zipHash && this.csvHash==hash.csvHash;
        }

        static long getCsvHash(VersionHash hash){
            return hash.csvHash;
        }
        static long getZipHash(VersionHash hash){
            return hash.zipHash;
        }
    }

    public FirestoreCatalog(){
        // Both names follow the platform. The default platform uses storage folder /Android/ and
        // collection Android, while a platform named X uses /X/ and X.
        storagePath = FriendsApplication.isDefaultPlatform() ? "/Android/" : String.format("/%s/",FriendsApplication.getPlatformName());
        platformName = FriendsApplication.isDefaultPlatform()?"Android":FriendsApplication.getPlatformName();
    }

    /**
     * Remote zip name derived from the platform; for example, Android gives android.zip.
     */
    private String getZipFileName(){
        return getPlatformNameLower()+".zip";
    }

    private String getPlatformNameLower(){
        return platformName.toLowerCase();
    }

    private void startStorageListing(){
        StorageReference lst = FirebaseStorage.getInstance(FirebaseApp.getInstance("Catalog")).getReference().child(storagePath);
        File downloadsDir = getDownloadsDir();
        // The slot is taken before the listing starts, so the load cannot count as finished while
        // the listing is in flight. The downloads folder is resolved once and shared with every
        // item callback.
        incrementPending();
        lst.listAll().addOnCompleteListener(task->onStorageListed(downloadsDir,task));
    }

    // Singleton initialization

    public static void ensureFirebaseInitialized(){
        // Counts the apps already created, and fewer than two is taken to mean the Catalog app
        // does not exist yet. With only the default app (one), the Catalog app is created and its
        // connection listener registered; with two or more, nothing happens.
        final FriendsApplication activity = FriendsApplication.getInstance();
        if(FirebaseApp.getApps(activity).size()<2){
            FirebaseApp.initializeApp(activity,
                    buildFirebaseOptions(), "Catalog");
            observeConnection();
        }
    }

    private void log(String msg){
        logger.debug(msg);
    }

    /**
     * Callback for each file started by downloadCatalogFiles. A failure ends the whole load with
     * an error, and a success releases that file's slot.
     */
    private void onDownloadComplete(String fName, Task task){
        if(!checkTaskSuccess(task, "Downloading item error: "+fName)){
            finishLoading(true);
        }
        else {
            completeStep();
        }
    }

    /**
     * Logs the task's exception, or only the message when there is none, and returns false for a
     * failed task. Every callback checks this before reading the result.
     */
    private boolean checkTaskSuccess(Task task, String msg) {
        if (!task.isSuccessful()) {
            Exception ex = task.getException();
            logger.error(msg + " - " + (ex!=null?ex.toString():""));
            return false;
        }
        return true;
    }

    private void onRemoteHashesLoaded(String platformLow, Task task){
        VersionHash remoteHashes;
        if(checkTaskSuccess(task, "LoadRemoteHashes()")){
            DataSnapshot snapshot = (DataSnapshot)task.getResult();
            // The remote zip hash is stored under the lower-case platform name, such as android,
            // and the csv hash under csv.
            remoteHashes = new VersionHash(snapshot.child(platformLow).getValue(),
                    snapshot.child("csv").getValue());
            verifyDownloads(remoteHashes);
        }
        else {
            finishLoading(true);
            return;
        }
        // Released after verifyDownloads so that any download slots it takes are counted first;
        // releasing earlier could let the count hit zero before the files arrive. Example in
        // loadCatalog with the Firestore read still open: the count goes 2, then 4 after two
        // downloads are added, then 3 here.
        completeStep();
    }

    private void verifyDownloads(VersionHash remoteHashes){
        // Files are fetched when the hashes differ from the cached ones or either local file is
        // missing. Otherwise no slot is added, and the load finishes on its remaining steps alone.
        boolean hashesAreSame = remoteHashes.isSameAs(getCachedVersion());
        File downloadsDir = getDownloadsDir();
        boolean filesDownloaded = ListStream
                .of(new String[]{zipFileName, csvFileName})
                .allMatch(s-> fileExists(downloadsDir, (String) s));
        if(hashesAreSame)
            log("Loaded Remote Hashes. Hashes are same");
        else
            log("Loaded Remote Hashes. Hashes are not same. Need to download files");
        if(!filesDownloaded)
            log("Files in 'downloads' are not exist");

        if(!hashesAreSame || !filesDownloaded){
            // Hashes are saved only from this callback, after the count reaches zero without
            // error, so a failed download keeps the old cached hashes and the next load retries.
            onLoadedCallback = () -> onFilesDownloaded(remoteHashes);
            downloadCatalogFiles();
        }
    }

    private static boolean fileExists(File downloadsDir, String f){
        File file = new File(downloadsDir, f);
        return file.exists();
    }

    private void onFilesDownloaded(VersionHash remoteHashes){
        log("Files are downloaded");
        saveHashes(remoteHashes);
    }

    private void saveHashes(VersionHash remoteHashes) {
        final FriendsApplication activity = FriendsApplication.getInstance();
        // Written to the same preference file and keys that getCachedVersion reads; commit writes
        // synchronously before returning.
        activity.getSharedPreferences("catalog_version2", Context.MODE_PRIVATE)
                .edit()
                .putLong("hash_zip", VersionHash.getZipHash(remoteHashes))
                .putLong("hash_csv", VersionHash.getCsvHash(remoteHashes))
                .commit();
    }

    /**
     * Result of incrementUserCounter. Like the other write callbacks, it only logs and never
     * touches pendingTasks, because user writes are not part of a load.
     */
    private void onUploadResult(Task task){
        if(!checkTaskSuccess(task, "Uploading error"))
            return;
        logger.info("Document successfully written!");
    }

    private void onItemDownloaded(String fName, Task task){
        if(!checkTaskSuccess(task, "Downloading item error: "+fName)){
            finishLoading(true);
        }
        else {
            completeStep();
        }
    }

    private void onMetadataFetched(String fName, File dstFile, StorageReference ref, Task task){
        if(!checkTaskSuccess(task, "Metadata error: "+fName)){
            finishLoading(true);
        }
        else {
            // A missing local file counts as size 0, so it differs from any non-empty remote file
            // and gets downloaded.
            long localFileSize = (dstFile.exists()?dstFile.length():0);
            if(localFileSize != ((StorageMetadata)task.getResult()).getSizeBytes()) {
                // The download slot is taken before this callback's closing completeStep, so the
                // count never passes through zero between the two.
                incrementPending();
                ref.getFile(dstFile).addOnCompleteListener(downloadTask -> onItemDownloaded(fName, downloadTask));
            }
            else {
                // When the sizes match, a slot is taken and released at once, so the count is
                // unchanged and only the closing completeStep below has an effect.
                incrementPending();
                completeStep();
            }
        }
        // Releases the slot that onStorageListed took for this item. It also runs on the error
        // path, after finishLoading has already parked the count.
        completeStep();
    }

    private void onStorageListed(File downloadsDir, Task task){
        // The listing slot is held until each listed item has taken its own slot, and is then
        // released by the completeStep at the end.
        if(!checkTaskSuccess(task, "Downloading list error")){
            finishLoading(true);
            return;
        }

        ListResult lst = (ListResult)task.getResult();
        if(lst==null) {
            logger.error("Downloading list error - result = null");
            finishLoading(true);
            return;
        }
        for (StorageReference item : lst.getItems()) {
            // Local names are lower-cased, so remote names that differ only in case map to the
            // same local file.
            String fName = item.getName().toLowerCase();
            File dstFile = new File(downloadsDir, fName);
            incrementPending();
            item.getMetadata().addOnCompleteListener(metadataTask -> onMetadataFetched(fName, dstFile, item, metadataTask));
        }
        completeStep();
    }

    private void onDatabaseListLoaded(Task task){
        if(!checkTaskSuccess(task, "databaseref child")){
            finishLoading(true);
            return;
        }
        {
            // Rebuilt from scratch on each load. Example: a child games holding {a: x} adds games,
            // a and x in that order.
            databaseItems.clear();
            final DataSnapshot ds = (DataSnapshot) task.getResult();
            for (final DataSnapshot snapshot : ds.getChildren()) {
                databaseItems.add(snapshot.getKey());
                // Each child's value is cast to a Map, and each of its keys and values to String,
                // so a child whose value is not a map throws ClassCastException.
                final Map val = (Map) snapshot.getValue();
                for (final Object key : val.keySet()) {
                    final String keyValue = (String) key;
                    final String keyName = (String) val.get(keyValue);
                    databaseItems.add(keyValue);
                    databaseItems.add(keyName);
                }
            }
        }

        completeStep();
    }

    /**
     * Fills firestoreItems with key/value pairs. Every value is cast to String.
     */
    private void onFirestoreListLoaded(Task task){
        if(!checkTaskSuccess(task, "")){
            finishLoading(true);
            return;
        }

        firestoreItems.clear();
        DocumentSnapshot lst = (DocumentSnapshot)task.getResult();
        // A device with no document leaves the list empty after the clear above; otherwise each
        // field adds its key and then its value.
        if(lst.exists()) {
            Map keyMap = lst.getData();
            for (Object keyObj : keyMap.keySet()) {
                String key = (String) keyObj;
                firestoreItems.add(key);
                Object value = keyMap.get(key);
                firestoreItems.add((String)value);
            }
        }

        completeStep();
    }

    /**
     * Used by loadCatalog. Unlike onFirestoreListLoaded, it tolerates a null snapshot or null data
     * and skips values that are not strings. Example: {name: a, count: 3} yields only name, a.
     */
    private void onFirestoreListReplaced(Task task){
        if(!checkTaskSuccess(task, "")){
            finishLoading(true);
            return;
        }

        firestoreItems.clear();
        DocumentSnapshot lst = (DocumentSnapshot)task.getResult();

        if(lst!=null && lst.exists()) {
            Map keyMap = lst.getData();
            if(keyMap!=null) {
                for (Object keyObj : keyMap.keySet()) {
                    Object value = keyMap.get(keyObj);
                    if (value instanceof String) {
                        firestoreItems.add((String) keyObj);
                        firestoreItems.add((String) value);
                    }
                }
            }
        }

        completeStep();
    }

    private void onWriteDone(Task task){
        if (!checkTaskSuccess(task, "Uploading error"))
            return;
        logger.info("Document successfully written!");
    }

    private void onDocumentReferenceResolved(FirebaseFirestore db, String uniqueIdentifier, DocumentReference usersDocuments, String gameAlias, String userKey, Task task){
        // The device document is read first, and if the read fails nothing is written.
        if (!checkTaskSuccess(task, "GetDocumentReference"))
            return;
        DocumentSnapshot snapshot = (DocumentSnapshot)task.getResult();

        if(snapshot!=null && !snapshot.exists())  // doesn't already exists
        {
            db.collection(platformName).document(uniqueIdentifier);  // auto-setup document reference
        }

        // Merges one field, keyed by the current game alias and holding userKey, into the device
        // document itself while keeping its other fields. A set with merge also creates the
        // document when it does not exist.
        Map<String, Object> user = Collections.singletonMap(gameAlias, userKey);

        usersDocuments.set(user, SetOptions.merge())
                .addOnCompleteListener(this::onWriteDone);
    }

    private void onSetDone(Task task){
        if(!checkTaskSuccess(task, "Uploading error"))
            return;
        logger.info("Document successfully written!");
    }

    private void onUpdateDone(Task task){
        if(!checkTaskSuccess(task, "Uploading error"))
            return;
        logger.info("Document successfully written!");
    }

    /**
     * Releases one slot as a successful step; every success path of a load callback ends here.
     */
    private void completeStep(){
        finishLoading(false);
    }

    /**
     * Runs at the end of every step. An error is reported even when it ends the last step. Both
     * branches set the count to Integer.MIN_VALUE, so late callbacks from the same load stay far
     * from zero and cannot report the load a second time. Decrementing it wraps to
     * Integer.MAX_VALUE, which is also far from zero.
     */
    private void finishLoading(boolean hasError){
        decrementPending();
        if(!hasError && pendingTasks==0){
            // The callback runs before the game is told, so the hashes are already stored when
            // OnCatalogLoadedFromFirebase arrives.
            if(onLoadedCallback!=null) {
                onLoadedCallback.run();
                onLoadedCallback = null;
            }
            pendingTasks = Integer.MIN_VALUE;
            NativeBridge.HideLongOperationUI();
            NativeBridge.callGameFunctionOnGameThread("OnCatalogLoadedFromFirebase");
        } else if (hasError){
            // Dropping the callback leaves the new hashes unsaved, so the next load sees them as
            // different and downloads again.
            onLoadedCallback = null;
            pendingTasks = Integer.MIN_VALUE;
            NativeBridge.HideLongOperationUI();
            log("Some errors when loading; using offline version");
            NativeBridge.callGameFunctionOnGameThread("OnCatalogLoadingFailed");
        }
    }
    private void incrementPending(){
        pendingTasks++;
    }
    private void decrementPending(){
        pendingTasks--;
    }

    /**
     * The hash read takes its own slot; any downloads it triggers are added later, from its
     * callback.
     */
    private void fetchRemoteHashes(){
        final String platformLow = getPlatformNameLower();
        incrementPending();
        FirebaseDatabase.getInstance(FirebaseApp.getInstance("Catalog")).getReference()
                .child("/CatalogVersion2/hash/").get().addOnCompleteListener(task -> onRemoteHashesLoaded(platformLow, task));
    }

    private VersionHash getCachedVersion(){
        final FriendsApplication activity = FriendsApplication.getInstance();
        SharedPreferences prefs = activity.getSharedPreferences("catalog_version2", Context.MODE_PRIVATE);
        // Missing preferences read as 0, giving the all-zero pair that isSameAs never matches.
        long hash_zip = prefs.getLong("hash_zip", 0);
        long hash_csv = prefs.getLong("hash_csv",0);
        return new VersionHash(hash_zip, hash_csv);
    }

    private File getDownloadsDir(){
        final FriendsApplication activity = FriendsApplication.getInstance();
        File internalFilesDir = activity.getFilesDir();
        // Uses the custom folder when FriendsApplication asks for one, and internal app storage
        // otherwise; the downloads subfolder is created on demand.
        File filesDir = FriendsApplication.useCustomFilesDir() ? new File(FriendsApplication.getCustomFilesDir())
                :internalFilesDir;
        File dirDownloads = new File(filesDir, "downloads");
        if (!dirDownloads.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dirDownloads.mkdirs();
        }
        return dirDownloads;
    }

    private void downloadCatalogFiles(){
        StorageReference ref = FirebaseStorage.getInstance(FirebaseApp.getInstance("Catalog")).getReference();
        File downloadsDir = getDownloadsDir();
        StorageReference cSub = ref.child("/CatalogVersion2/zipfiles/");
        // Fetches both files from /CatalogVersion2/zipfiles/ regardless of local sizes, and each
        // file takes a slot before its request starts.
        String[] items = new String[]{getZipFileName(), csvFileName};
        for (String sName : items){
            incrementPending();
            // Only the zip is renamed: for Android, android.zip is saved as icons.zip, while
            // catalog_free_table.csv keeps its name.
            String dName = sName.endsWith(".zip")?zipFileName:sName;
            File dstFile = new File(downloadsDir,dName);
            cSub.child("/"+sName).getFile(dstFile).addOnCompleteListener(task->onDownloadComplete(sName,task));
        }
    }

    // CatalogProvider.Catalog
    @Override
    public String getItemAt(int value) {
        // A plain index into the flattened list. Before a load the list is empty, and an index
        // outside 0 to getItemCount() - 1 throws IndexOutOfBoundsException.
        return (String) databaseItems.get(value);
    }

    @Override
    public int getItemCount() {
        return databaseItems.size();
    }

    @Override
    public void setUserBoolean(String key, boolean trueValue) {
        final FriendsApplication activity = FriendsApplication.getInstance();
        ensureFirebaseInitialized();

        FirebaseFirestore db = FirebaseFirestore.getInstance(FirebaseApp.getInstance("Catalog"));

        String uniqueIdentifier = DeviceIdProvider.getDeviceId(activity);
        String gameAlias = NativeBridge.GetCurrentGameAlias();
        logger.info("CATALOG :: uniqueIdentifier = " + uniqueIdentifier);
        // Writes go to collection platformName, then the device document, then the subcollection
        // named by the game alias, then the document user_document.
        DocumentReference usersDocuments = db.collection(platformName).document(uniqueIdentifier);
        DocumentReference usersDocument = usersDocuments.collection(gameAlias).document("user_document");
        Map<String, Object> user = new HashMap<>();
        user.put(key, trueValue);

        // The merge keeps the document's other fields and creates it if missing, so this can be
        // the first write for a device.
        usersDocument.set(user, SetOptions.merge())
                .addOnCompleteListener(this::onSetDone);
    }

    @Override
    public int getListCount() {
        return firestoreItems.size();
    }

    @Override
    public String getListItemAt(int index) {
        return (String)firestoreItems.get(index);
    }

    @Override
    public void incrementUserCounter(String key) {
        final FriendsApplication activity = FriendsApplication.getInstance();
        ensureFirebaseInitialized();

        FirebaseFirestore db = FirebaseFirestore.getInstance(FirebaseApp.getInstance("Catalog"));

        String uniqueIdentifier = DeviceIdProvider.getDeviceId(activity);
        String gameAlias = NativeBridge.GetCurrentGameAlias();
        logger.info("CATALOG :: uniqueIdentifier = " + uniqueIdentifier);

        DocumentReference usersDocuments = db.collection(platformName).document(uniqueIdentifier);

        // Unlike set with merge, update fails when user_document does not exist yet, so the
        // counter works only after a set call such as setUserBoolean has created it.
        // FieldValue.increment adds 1 on the server and treats a missing field as 0.
        usersDocuments.collection(gameAlias).document("user_document")
                .update(key,FieldValue.increment(1))
                .addOnCompleteListener(this::onUploadResult);
    }

    @Override
    public void ensureUserDocument(String userKey) {
        final FriendsApplication activity = FriendsApplication.getInstance();
        ensureFirebaseInitialized();
        FirebaseFirestore db = FirebaseFirestore.getInstance(FirebaseApp.getInstance("Catalog"));
        String uniqueIdentifier = DeviceIdProvider.getDeviceId(activity);
        String gameAlias = NativeBridge.GetCurrentGameAlias();

        logger.info("CATALOG :: uniqueIdentifier = " + uniqueIdentifier);

        DocumentReference usersDocuments = db.collection(platformName).document(uniqueIdentifier);

        // The write happens in the read's callback, against the same device document reference.
        usersDocuments.get()
                .addOnCompleteListener(task->onDocumentReferenceResolved(db, uniqueIdentifier, usersDocuments, gameAlias, userKey, task));
    }

    @Override
    public void loadCatalog() {
        // Without a connection the game is told of the failure directly, and the long-operation UI
        // is never shown.
        if(!NativeBridge.IsInternetConnectionPresent()) {
            log("No internet; using offline version");
            NativeBridge.callGameFunctionOnGameThread("OnCatalogLoadingFailed");
            return;
        }

        NativeBridge.ShowLongOperationUI();
        // Reset before anything is counted, so a count parked at Integer.MIN_VALUE by an earlier
        // load cannot keep this one from reaching zero.
        pendingTasks = 0;
        ensureFirebaseInitialized();
        final FriendsApplication activity = FriendsApplication.getInstance();

        FirebaseFirestore db = FirebaseFirestore.getInstance(FirebaseApp.getInstance("Catalog"));

        // Two slots are open when this method returns: the device document read and the hash read.
        // If no files need fetching, those two releases bring the count to 0 and success is
        // reported.
        incrementPending();
        String uniqueIdentifier = DeviceIdProvider.getDeviceId(activity);
        db.collection(platformName).document(uniqueIdentifier)
                .get().addOnCompleteListener(this::onFirestoreListReplaced);

        fetchRemoteHashes();
    }

    @Override
    public void setUserString(String key, String trueValue) {
        final FriendsApplication activity = FriendsApplication.getInstance();
        ensureFirebaseInitialized();

        FirebaseFirestore db = FirebaseFirestore.getInstance(FirebaseApp.getInstance("Catalog"));

        String uniqueIdentifier = DeviceIdProvider.getDeviceId(activity);
        String gameAlias = NativeBridge.GetCurrentGameAlias();
        logger.info("CATALOG :: uniqueIdentifier = " + uniqueIdentifier);

        DocumentReference usersDocuments = db.collection(platformName).document(uniqueIdentifier);

        DocumentReference usersDocument = usersDocuments.collection(gameAlias).document("user_document");

        Map<String, Object> user = new HashMap<>();
        user.put(key, trueValue);

        // Same path and merge as setUserBoolean but with a string value; both write to
        // user_document, whereas ensureUserDocument writes to the device document itself.
        usersDocument.set(user, SetOptions.merge())
                .addOnCompleteListener(this::onUpdateDone);
    }

    @Override
    public void loadGamesCatalog() {
        if(!NativeBridge.IsInternetConnectionPresent()) {
            log("No internet; using offline version");
            NativeBridge.callGameFunctionOnGameThread("OnCatalogLoadingFailed");
            return;
        }
        log("LoadGamesCatalog");

        final FriendsApplication activity = FriendsApplication.getInstance();
        ensureFirebaseInitialized();

        FirebaseApp opt = FirebaseApp.getInstance("Catalog");
        FirebaseDatabase db = FirebaseDatabase.getInstance(opt);

        FirebaseFirestore firestore = FirebaseFirestore.getInstance(opt);

        DatabaseReference databaseRef = db.getReference();
        NativeBridge.ShowLongOperationUI();

        // Three requests start together, so the count reaches 3. Example with one listed file that
        // needs downloading: the listing and metadata callbacks each add and release one slot, the
        // database and Firestore callbacks release one each, and the download's release brings the
        // count to 0, which reports success.
        pendingTasks = 0;
        startStorageListing();
        incrementPending();
        databaseRef.child(storagePath)
                .get().addOnCompleteListener(this::onDatabaseListLoaded);

        incrementPending();
        String uniqueIdentifier = DeviceIdProvider.getDeviceId(activity);
        // Fills firestoreItems through onFirestoreListLoaded rather than the
        // onFirestoreListReplaced callback that loadCatalog uses.
        firestore.collection(platformName).document(uniqueIdentifier)
                .get().addOnCompleteListener(this::onFirestoreListLoaded);
    }

    private static void observeConnection(){
        FirebaseApp opt = FirebaseApp.getInstance("Catalog");
        FirebaseDatabase database = FirebaseDatabase.getInstance(opt);
        // .info/connected is the Realtime Database path that reports whether this client is
        // connected; this listener is registered only from ensureFirebaseInitialized, and a null
        // value counts as disconnected.
        database.getReference(".info/connected").addValueEventListener(new ValueEventListener() {

            @Override
            public void onCancelled(DatabaseError error) {
                connected=false;
                Log.i("FirestoreCatalog", "Connected status: "+connected);
            }
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Boolean value = snapshot.getValue(Boolean.class);
                connected=value!=null && value;
                Log.i("FirestoreCatalog", "Connected status: "+connected);
            }
        });
    }

    private static FirebaseOptions buildFirebaseOptions(){
        FirebaseConfig options = new FirebaseConfig();

        // Maps each config key to the setter for one FirebaseConfig field, so the loop below fills
        // all six from the platform config. Iteration order does not matter, because each key sets
        // a different field.
        Map<String, Functions.Setter> funcs = new HashMap<String, Functions.Setter>(){
            {
                put("Firebase_ApplicationId", value -> options.setApplicationId((String) value));
                put("Firebase_GcmSenderId", value -> options.setGcmSenderId((String) value));
                put("Firebase_ApiKey", value -> options.setApiKey((String) value));
                put("Firebase_ProjectId", value -> options.setProjectId((String) value));
                put("Firebase_DatabaseUrl", value -> options.setDatabaseUrl((String) value));
                put("Firebase_StorageBucket", value -> options.setStorageBucket((String) value));
            }
        };

        Platform platform = NativeBridge.getPlatform();

        for (String key : funcs.keySet()) {
            String value = platform.getConfigValue(key);
            StringUtils.checkNotEmpty(value);
            funcs.get(key).apply(value);
        }

        return new FirebaseOptions.Builder()
                .setApplicationId(options.applicationId)
                .setGcmSenderId(options.gcmSenderId)
                .setApiKey(options.apiKey)
                .setStorageBucket(options.storageBucket)
                .setDatabaseUrl(options.databaseUrl)
                .setProjectId(options.projectId)
                .build();
    }
}
