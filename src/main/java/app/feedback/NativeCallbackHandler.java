/*
 * Implements Platform on Android: alerts, store and web links, analytics events, locale switching,
 * preference storage, save backup and feedback email. The feedback path runs sendFeedbackEmail,
 * then collectAttachments, then attachFile and mergeLogs, then sendEmailWithChooser and
 * buildEmailIntent. Along the way it copies saves and logs into the external cache dir and shares
 * them as content or file Uris. Two pieces of state steer it: pendingReport selects the report
 * with attachments and is cleared on each such send, and the in-memory dataMap's ReportABug_QA
 * entry upgrades one report to a full one.
 */
package app.feedback;

import logging.Logger;
import platform.EventType;
import platform.Platform;
import app.permissions.StoragePermission;
import app.util.FileUtils;
import app.util.ListStream;
import utils.StringUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.webkit.MimeTypeMap;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.ralverex.FriendsApplication;
import com.ralverex.R;
import com.ralverex.bridge.NativeBridge;
import com.ralverex.crashmanager.CrashManagerBase;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class NativeCallbackHandler implements Platform {
    private static final Logger LOG = Logger.getLogger("NativeToJavaFunctions");
    /**
     * In-memory string map behind putData and getData; nothing persists it. collectAttachments
     * reads and resets its ReportABug_QA entry.
     */
    private final Map dataMap;
    private final String prefsName;
    private boolean strictModeDisabled;
    private String text;
    /**
     * Set by setPendingReport or resumeSend. When true, the next sendFeedbackEmail builds the
     * report with attachments and clears the flag again.
     */
    private boolean pendingReport = false;

    public NativeCallbackHandler() {
        this.text = "";
        this.prefsName = "UserDefaults";
        this.dataMap = new HashMap();
    }

    /**
     * Copies file into the external cache dir under name and appends a shareable Uri for the copy
     * to attachments. A missing file, a missing cache dir or a failed copy adds nothing. sizeLimit
     * caps how much of the file is copied, and fullReport changes the naming.
     */
    private void attachFile(ArrayList<Uri> attachments, File file, String name, Integer sizeLimit, boolean fullReport) {
        if (file != null && file.exists()) {
            int sdkInt = Build.VERSION.SDK_INT;
            Uri uri = null;
            if (sdkInt >= 24 && !this.strictModeDisabled) {
                this.strictModeDisabled = true;
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                try {
                    StrictMode.class.getMethod("disableDeathOnFileUriExposure", null).invoke(null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // In a full report only .txt files keep the given name
            if (fullReport && !file.getName().endsWith(".txt")) {
                name = null;
            }
            // A null name keeps the file's own name; for example, Log.txt passed with null is
            // attached as Log.txt.
            if (name == null) {
                name = file.getName();
            }
            File copy;
            try {
                // Copies go only into the external cache dir; when that dir is unavailable, this
                // file is not attached.
                File externalCacheDir = Cocos2dxActivity.getInstance().getExternalCacheDir();
                if (externalCacheDir != null) {
                    copy = new File(externalCacheDir, name);
                    // Removes a copy left by an earlier report before copying again.
                    if (copy.exists()) {
                        copy.delete();
                    }
                    // Bytes over the size limit are skipped from the start of the file
                    Integer skipBytes;
                    if (sizeLimit != null) {
                        // Example: an 800000-byte log with limit 500000 gives 300000 to skip. A
                        // 400000-byte log gives -100000, so skipBytes becomes null and the whole
                        // file is copied.
                        int excess = (int) (file.length() - sizeLimit.intValue());
                        skipBytes = excess;
                        if (excess <= 0) {
                            skipBytes = null;
                        }
                    } else {
                        skipBytes = null;
                    }
                    FileUtils.copyFile(file, copy, skipBytes);
                } else {
                    copy = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                copy = null;
            }
            if (copy != null) {
                // From API 28 the copy is shared as a content Uri from the app's FileProvider,
                // with authority packageName + ".provider". If that lookup fails, the file is left
                // out rather than falling back to a file Uri.
                if (Build.VERSION.SDK_INT >= 28) {
                    Context context = Cocos2dxActivity.getInstance();
                    try {
                        uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", copy);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (uri != null) {
                        attachments.add(uri);
                    }
                    return;
                }
                // Below API 28 a plain file Uri for the copy is attached.
                attachments.add(Uri.fromFile(copy));
            }
        }
    }

    /**
     * Gathers the report files as Uris. When none could be attached, it writes their contents into
     * attachmentInfo instead, for the caller to put into the mail body.
     */
    private ArrayList<Uri> collectAttachments(StringBuilder attachmentInfo) {
        ArrayList<Uri> attachments = new ArrayList<>();
        String qaFlag = getData("ReportABug_QA");
        // The QA flag is one-shot: reading it as "1" sets it back to "0", so only this report is
        // upgraded.
        boolean qaReport = qaFlag != null && qaFlag.equals("1");
        if (qaReport) {
            putData("ReportABug_QA", "0");
        }
        // A full report uses the larger log limit and keeps more saves. It also adds .tmp saves
        // and players.xml, and makes attachFile rename every non-.txt file back to its own name.
        boolean fullReport = qaReport || FriendsApplication.getConfig().isDebug();
        File mainSave = CrashManagerBase.findProfileFile();
        String mainSaveName = mainSave != null ? mainSave.getName().toLowerCase() : null;
        attachFile(attachments, mainSave, "main__", null, fullReport);
        // Limits are in bytes: 3000000 for a full report, 500000 otherwise.
        int logSizeLimit = fullReport ? 3000000 : 500000;
        LOG.info("AttachPlayerFilesToEmail LogSizeLimit = " + logSizeLimit);
        String filesPath = FriendsApplication.getFilesPath();
        attachFile(attachments, new File(filesPath, "Log.txt"), null, logSizeLimit, fullReport);
        // The old and current Java logs are merged into one file. Whichever file results ends in
        // .txt, so it is always attached as LogJava.txt.
        attachFile(attachments, mergeLogs(new File(filesPath, "LogJava.old.txt"), new File(filesPath, "LogJava.txt"), "LogJava_backup.txt"), "LogJava.txt", logSizeLimit, fullReport);
        int maxSaves = fullReport ? 100000 : 5;
        File savesDir = new File(filesPath, "Saves");
        if (savesDir.exists() && savesDir.isDirectory()) {
            File[] listedFiles = savesDir.listFiles();
            // listFiles returns null on an I/O error; that case is treated as an empty folder.
            File[] saveFiles = listedFiles == null ? new File[0] : listedFiles;
            int corruptedCount = 0;
            // Regular saves are numbered from 3 because the counter is raised before use. With
            // maxSaves 5 they become save3 and save4, and a third one breaks the loop, which also
            // skips any corrupted files listed after it.
            int saveIndex = 2;
            for (File saveFile : saveFiles) {
                if (saveFile.isFile()) {
                    String fileName = saveFile.getName().toLowerCase();
                    // The main save is skipped here because it was already attached as main__.
                    boolean isMainSave = mainSaveName != null && fileName.equals(mainSaveName);
                    boolean isPlayers = fileName.equals("players.xml");
                    if (fullReport) {
                        isPlayers = false;
                    }
                    if (!isMainSave && !isPlayers) {
                        String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
                        boolean attach = extension.equals("xml");
                        // Corrupted files are attached whatever their extension, and they do not
                        // count toward maxSaves.
                        boolean corrupted = fileName.contains(".corrupted");
                        if (fullReport) {
                            attach = attach || extension.equals("tmp");
                        }
                        if (attach || corrupted) {
                            if (corrupted) {
                                corruptedCount++;
                            } else {
                                saveIndex++;
                                if (saveIndex >= maxSaves) {
                                    break;
                                }
                            }
                            String attachName = String.format("save%d", saveIndex);
                            if (corrupted) {
                                // Example: players.xml.corrupted is attached as players.corrupted,
                                // and other corrupted files as save_corrupted_1, save_corrupted_2
                                // and so on. In a full report attachFile replaces these names with
                                // the file names.
                                attachName = fileName.contains("players") ? fileName.replace(".xml", "")
                                        : String.format("save_corrupted_%d", corruptedCount);
                            }
                            attachFile(attachments, saveFile, attachName, null, fullReport);
                        }
                    }
                }
            }
        }
        // Without attachments the file contents go into the message text
        if (attachments.isEmpty()) {
            File[] files = {mainSave, new File(filesPath, "Log.txt"), new File(filesPath, "LogJava.txt")};
            for (int i = 0; i < 3; i++) {
                File file = files[i];
                // No profile save means no main save to quote.
                if (file == null) {
                    continue;
                }
                // An .xml main save is titled main__.xml and the logs keep their file names; each
                // file's text follows a [[[[title]]]] header.
                String title = file.getName().endsWith(".xml") ? "main__.xml" : file.getName();
                attachmentInfo.append("\n\n[[[[");
                attachmentInfo.append(title);
                attachmentInfo.append("]]]]\n\n");
                attachmentInfo.append(StringUtils.readFile(file, false));
            }
        }
        return attachments;
    }

    /**
     * Same as buildEmailIntent, but pinned to the package of one resolved email activity.
     */
    private static Intent buildIntentForPackage(String address, String subject, String body, List attachments, ResolveInfo resolveInfo) {
        return buildEmailIntent(address, subject, body, attachments, resolveInfo.activityInfo.packageName);
    }

    /**
     * Builds a message/rfc822 send intent with a single recipient. The first Uri is set as the
     * stream and the rest are added after it, working on a copy so the caller's list is not
     * emptied. A non-null packageName limits the intent to that app.
     */
    private static Intent buildEmailIntent(String address, String subject, String body, List attachments, String packageName) {
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(Cocos2dxActivity.getInstance()).setType("message/rfc822").setEmailTo(new String[]{address}).setSubject(subject).setText(body);
        if (attachments != null && !attachments.isEmpty()) {
            ArrayList uris = new ArrayList(attachments);
            builder.setStream((Uri) uris.remove(0));
            Iterator it = uris.iterator();
            while (it.hasNext()) {
                builder.addStream((Uri) it.next());
            }
        }
        Intent intent = builder.getIntent();
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        return intent;
    }

    private static void onDismissCancelled(DialogInterface dialogInterface) {
        NativeBridge.postStubAction(false);
    }

    /**
     * Dismisses the dialog and posts the same false action as a cancel, so both ways out of the
     * alert end alike.
     */
    private static void onDismissClicked(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        NativeBridge.postStubAction(false);
    }

    private static boolean samePackage(ResolveInfo resolveInfo, ResolveInfo otherResolveInfo) {
        return resolveInfo.activityInfo.packageName.equals(otherResolveInfo.activityInfo.packageName);
    }

    /**
     * True when any entry in resolveInfos has the same package name as resolveInfo.
     */
    private static boolean matchesAny(List resolveInfos, ResolveInfo resolveInfo) {
        return ListStream.from(resolveInfos).any(other -> samePackage(resolveInfo, (ResolveInfo) other));
    }

    private static String packageNameOf(ResolveInfo resolveInfo) {
        return resolveInfo.activityInfo.packageName;
    }

    /**
     * Offers the email through a chooser that lists only apps which both accept message/rfc822 and
     * handle mailto:. Returns false when no app qualifies, so the caller can fall back to its own
     * intent.
     */
    private static boolean sendEmailWithChooser(String address, String subject, String body, List attachments) {
        Cocos2dxActivity activity = Cocos2dxActivity.getInstance();
        PackageManager packageManager = activity.getPackageManager();
        Intent emailIntent = buildEmailIntent(address, subject, body, attachments, null);
        Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("mailto:"));
        List emailActivities = packageManager.queryIntentActivities(emailIntent, 0);
        List mailtoActivities = packageManager.queryIntentActivities(intent, 0);
        // Only apps that also handle mailto: are offered, one intent per package
        ArrayList intents = ListStream.from(emailActivities)
                .filter(info -> matchesAny(mailtoActivities, (ResolveInfo) info))
                .distinctBy(info -> packageNameOf((ResolveInfo) info))
                .map(info -> buildIntentForPackage(address, subject, body, attachments, (ResolveInfo) info))
                .toList();
        if (!intents.isEmpty()) {
            // The first intent becomes the chooser's main target, and the rest are shown beside it
            // through EXTRA_INITIAL_INTENTS, which is set only when more than one app qualified.
            Intent firstIntent = (Intent) intents.remove(0);
            Intent[] initialIntents = (Intent[]) intents.toArray(new Intent[intents.size()]);
            Intent chooser = Intent.createChooser(firstIntent, activity.getString(R.string.email_chooser_title));
            if (initialIntents.length > 0) {
                chooser.putExtra("android.intent.extra.INITIAL_INTENTS", initialIntents);
            }
            activity.startActivity(chooser);
            return true;
        }
        return false;
    }

    /**
     * Sends the event through SdkInitializer with a one-entry parameter map; an Exception is
     * logged, not rethrown.
     */
    private static void reportEvent(String eventName, String paramName, String paramValue, boolean flag) {
        try {
            SdkInitializer.getInstance().reportEvent(eventName, StringUtils.mapOf(paramName, paramValue), flag);
        } catch (Exception e) {
            LOG.error("ReportEventInternal", e);
        }
    }

    /**
     * Permission callback for sendFeedbackEmail. That method cleared pendingReport before asking,
     * so the flag is set again here to rebuild the full report; on denial nothing is sent.
     */
    private void resumeSend(String address, String subject, String body, boolean granted) {
        if (granted) {
            this.pendingReport = true;
            sendFeedbackEmail(address, subject, body);
        }
    }

    @Override
    public void runOnMainThread(Runnable runnable) {
        Cocos2dxActivity.getInstance().runOnUiThread(runnable);
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void showAlert(int messageId, int titleId) {
        // NativeBridge is notified before the dialog appears, and again with false when either the
        // OK button or a cancel closes it.
        NativeBridge.postNoArgsStubAction();
        AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxActivity.getInstance());
        builder.setMessage(messageId).setTitle(titleId);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                NativeCallbackHandler.onDismissClicked(dialogInterface, which);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                NativeCallbackHandler.onDismissCancelled(dialogInterface);
            }
        });
        builder.create().show();
    }

    @Override
    public void openPrivacyPolicy() {
        Cocos2dxHelper.openURL("http://developer.example/privacy-policy/");
    }

    @Override
    public void openSupport() {
        Cocos2dxHelper.openURL("http://developer.example/support/");
    }

    @Override
    public void onRateTriggered() {
        showRateDialog();
    }

    @Override
    public String getConfigValue(String key) {
        // The value is the app's string resource of that name; "" when there is none.
        Context context = FriendsApplication.getInstance();
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    @Override
    public void showRateDialog() {
        // Without a connection the rate dialog is simply not shown.
        if (NativeBridge.IsInternetConnectionPresent()) {
            AppInfoProvider.getInstance().getHost().ShowRateDialog();
        }
    }

    @Override
    public void sendEvent(String eventName, String paramValue, boolean flag) {
        // The single value is sent under the key param1.
        reportEvent(eventName, "param1", paramValue, flag);
    }

    @Override
    public String backupSaves(boolean fromExternal, boolean toInternal, boolean clearExisting) {
        FriendsApplication application = FriendsApplication.getInstance();
        if (StoragePermission.isGranted(application)) {
            File filesDir = application.getFilesDir();
            File externalDir = FriendsApplication.getExternalDir(application);
            if (externalDir == null) {
                return "External storage is not exist";
            }
            if (fromExternal) {
                if (toInternal) {
                    File externalSaves = new File(externalDir, "Saves");
                    File internalSaves = new File(filesDir, "Saves");
                    if (!externalSaves.exists()) {
                        return String.format("External directory with 'Saves' folder is not exist (%s).", externalSaves);
                    }
                    // The internal Saves folder is created if missing. An external folder without
                    // .xml files is reported before anything internal is deleted.
                    if (internalSaves.exists() || internalSaves.mkdirs()) {
                        if (FileUtils.listFiles(externalSaves, ".xml").length == 0) {
                            return String.format("No xml files found in external directory with Saves (%s)", externalSaves.getAbsolutePath());
                        }
                        try {
                            // With clearExisting, the internal .xml saves are deleted before the
                            // copy, so saves that exist only internally do not remain.
                            if (clearExisting) {
                                FileUtils.deleteFiles(internalSaves, ".xml", true);
                            }
                            FileUtils.copyFiles(externalSaves, internalSaves, ".xml", true);
                            return "";
                        } catch (Exception e) {
                            // A copy failure is returned as its message instead of being thrown.
                            return e.getMessage();
                        }
                    }
                    return String.format("Cannot create 'Saves' folder in internal directory (%s)", internalSaves.getAbsolutePath());
                }
                throw new RuntimeException("Not implemented");
            }
            throw new RuntimeException("Not implemented");
        }
        return "NO_PERMISSION";
    }

    @Override
    public boolean ensureNetwork(boolean showAlert) {
        if (!isNetworkAvailable()) {
            if (showAlert) {
                NativeBridge.getPlatform().showAlert(R.string.no_connection_message, R.string.no_connection_title);
            }
            return false;
        }
        return true;
    }

    @Override
    public String getBundleSuffix() {
        // Example: package com.example.store.puzzle gives puzzle; a package without that prefix is
        // returned whole.
        return FriendsApplication.getInstance().getPackageName().replace("com.example.store.", "");
    }

    @Override
    public String getExternalStoragePath() {
        FriendsApplication application = FriendsApplication.getInstance();
        if (!StoragePermission.isGranted(application)) {
            return "NO_PERMISSION";
        }
        File externalDir = FriendsApplication.getExternalDir(application);
        if (externalDir == null) {
            return "Cannot use external dir";
        }
        return externalDir.getAbsolutePath();
    }

    @Override
    public String getStoragePermissionStatus() {
        Cocos2dxActivity activity = Cocos2dxActivity.getInstance();
        // The granted text is returned both when the permission is already held and when
        // requestPermission(null) returns true; otherwise the request is reported as still in
        // process.
        return StoragePermission.isGranted(activity) ? "WRITE_EXTERNAL_STORAGE is already granted" : activity.getPermissionRequester().requestPermission(null) ? "WRITE_EXTERNAL_STORAGE is already granted" : "In process: WRITE_EXTERNAL_STORAGE";
    }

    @Override
    public boolean canSendEmail() {
        Context context = FriendsApplication.getInstance();
        Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("mailto:"));
        // True when at least one installed activity handles a mailto: SENDTO intent.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    @Override
    public void sendFeedbackEmail(String address, String subject, String body) {
        Cocos2dxActivity activity = Cocos2dxActivity.getInstance();
        Intent intent;
        if (this.pendingReport) {
            this.pendingReport = false;
            File externalCacheDir = activity.getExternalCacheDir();
            boolean accessible = FileUtils.isAccessible(externalCacheDir);
            boolean granted = StoragePermission.isGranted(activity);
            final String originalBody = body;
            // Ask for the storage permission first and send once it is granted
            if (externalCacheDir != null && !accessible && !granted
                    && !activity.getPermissionRequester().requestPermission(result -> resumeSend(address, subject, originalBody, result))) {
                // The send stops here; resumeSend, passed as the callback, reruns it with the
                // permission result.
                return;
            }
            // In debug mode the user and device identifiers are written to the log.
            if (FriendsApplication.isDebugMode()) {
                String usersUid = NativeBridge.Firebase_GetUsersUID();
                String deviceUdid = NativeBridge.GetDeviceUDID();
                LOG.info(String.format("UsersUID = %s; DeviceUDID = %s", usersUid, deviceUdid));
            }
            StringBuilder attachmentInfo = new StringBuilder();
            ArrayList<Uri> attachments = collectAttachments(attachmentInfo);
            // With nothing attached, a placeholder for the user's description and the file
            // contents gathered in attachmentInfo are appended to the body.
            if (attachments.isEmpty()) {
                body = body + "\n[[Please describe a problem here]]\n\n-------------------------\nAttachment information:"
                        + attachmentInfo.toString();
            }
            if (sendEmailWithChooser(address, subject, body, new ArrayList<>(attachments))) {
                return;
            }
            // Fallback when no app passes the chooser filter: a text/plain SEND_MULTIPLE that
            // carries the same Uris.
            intent = new Intent("android.intent.action.SEND_MULTIPLE");
            intent.setType("text/plain");
            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", new ArrayList<>(attachments));
        } else {
            if (sendEmailWithChooser(address, subject, body, null)) {
                return;
            }
            // Without a pending report only a mailto: intent is used, with no attachments.
            intent = new Intent("android.intent.action.SENDTO");
            intent.setData(Uri.parse("mailto:"));
        }
        // Both fallbacks share these extras and the chooser title.
        intent.putExtra("android.intent.extra.EMAIL", new String[]{address});
        intent.putExtra("android.intent.extra.SUBJECT", subject);
        intent.putExtra("android.intent.extra.TEXT", body);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.email_chooser_title)));
    }

    @Override
    public void setLanguage(int languageIndex) {
        String languageCode;
        switch (languageIndex) {
            case 1:
                languageCode = "fr";
                break;
            case 2:
                languageCode = "de";
                break;
            case 3:
                languageCode = "ru";
                break;
            case 4:
                languageCode = "ja";
                break;
            default:
                languageCode = "en";
                break;
        }
        String language = Locale.getDefault().getLanguage();
        // Returns early when the default locale already has that language, so no resource update
        // or UI refresh happens.
        if (language.equals(languageCode)) {
            return;
        }
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        // The base context's resources get the new locale so that later string lookups use it, and
        // then the long-operation UI is refreshed.
        Resources resources = FriendsApplication.getInstance().getBaseContext().getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        Cocos2dxActivity.getInstance().getLongOperationUI().refresh();
    }

    @Override
    public boolean isNetworkAvailable() {
        return isNetworkConnected();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void setPendingReport(boolean pendingReport) {
        this.pendingReport = pendingReport;
    }

    @Override
    public void reportSimpleEvent(EventType event) {
        // Hint requests are not reported; every other event is sent without a parameter.
        if (event == EventType.GAME_HINT_REQUEST) {
            return;
        }
        reportEvent(event.toString(), null, null, false);
    }

    @Override
    public String loadString(String key) {
        // Reads from the private UserDefaults preferences; a missing key gives "".
        return Cocos2dxActivity.getInstance().getSharedPreferences("UserDefaults", 0).getString(key, "");
    }

    @Override
    public void onPause() {
    }

    @Override
    public void reportEventWithParam(EventType event, String paramValue) {
        reportEvent(event.toString(), "param1", paramValue, false);
    }

    @Override
    public void openTerms() {
        Cocos2dxHelper.openURL("http://developer.example/terms-and-conditions/");
    }

    @Override
    public String getText() {
        return this.text;
    }

    /**
     * Stored only in the in-memory map; getData returns null for a key that was never put.
     */
    @Override
    public void putData(String key, String value) {
        this.dataMap.put(key, value);
    }

    private boolean isNetworkConnected() {
        // A connection requires an active network that reports isConnected; no active network
        // counts as offline.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) FriendsApplication.getInstance().getSystemService("connectivity")).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void openAppPage(String url) {
        if (!ensureNetwork(true)) {
            return;
        }
        String lowerCase = url.toLowerCase();
        String packagePrefix = "com.example.store.";
        int indexOf = lowerCase.indexOf("com.example.store.");
        // The prefix is searched case-insensitively, but the id is cut from the original url, so
        // its case is kept; 18 is the prefix length. Example: a url ending in
        // Com.Example.Store.Puzzle gives Puzzle.
        String appName = indexOf != -1 ? url.substring(indexOf + 18) : "";
        if (appName.isEmpty()) {
            Cocos2dxHelper.openURL(url);
            return;
        }
        Activity activity = Cocos2dxActivity.getInstance();
        try {
            if (FriendsApplication.getConfig().isAmazon()) {
                Cocos2dxHelper.openURL("amzn://apps/android?p=" + packagePrefix + appName);
            } else {
                try {
                    // If the market: scheme cannot be opened, the Google Play web page for the
                    // same id is tried.
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packagePrefix + appName)));
                } catch (Exception e) {
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packagePrefix + appName)));
                }
            }
        } catch (Exception e) {
            // Any other failure opens the original url.
            Cocos2dxHelper.openURL(url);
        }
    }

    @Override
    public String getData(String key) {
        return (String) this.dataMap.get(key);
    }

    @Override
    public void openStore() {
        Activity activity = Cocos2dxActivity.getInstance();
        try {
            if (FriendsApplication.getConfig().isAmazon()) {
                Cocos2dxHelper.openURL("amzn://apps/android?s=example+developer");
            } else {
                activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")));
            }
        } catch (Exception e) {
            Cocos2dxHelper.openURL("http://developer.example/hubs/hub-android/");
        }
    }

    @Override
    public void saveString(String key, String value) {
        // commit writes synchronously, so the value is saved when this returns.
        Cocos2dxActivity.getInstance().getSharedPreferences("UserDefaults", 0).edit().putString(key, value).commit();
    }

    /**
     * Picks the file to attach for the Java logs. Returns null if neither log exists, the one
     * existing log as is, or a new file in the external cache dir with the old log and then the
     * current one, each under a line with its file name. Returns null if there is no cache dir or
     * writing fails, and treats an unreadable log as empty.
     */
    private static File mergeLogs(File oldLog, File currentLog, String mergedName) {
        if (!oldLog.exists() && !currentLog.exists()) {
            return null;
        }
        if (!oldLog.exists()) {
            return currentLog;
        }
        if (!currentLog.exists()) {
            return oldLog;
        }
        File externalCacheDir = Cocos2dxActivity.getInstance().getExternalCacheDir();
        if (externalCacheDir == null) {
            return null;
        }
        StringBuilder oldText = StringUtils.readFile(oldLog, false);
        StringBuilder currentText = StringUtils.readFile(currentLog, false);
        if (oldText == null) {
            oldText = new StringBuilder();
        }
        if (currentText == null) {
            currentText = new StringBuilder();
        }
        File merged = new File(externalCacheDir, mergedName);
        try {
            if (merged.exists()) {
                merged.delete();
            }
            try (PrintWriter printWriter = new PrintWriter(merged)) {
                printWriter.write(oldLog.getName() + "\n");
                printWriter.write(oldText.toString());
                printWriter.write(currentLog.getName() + "\n");
                printWriter.write(currentText.toString());
            }
            return merged;
        } catch (Exception e) {
            return null;
        }
    }
}
