/*
 * Abstract crash reporter that takes part in activity lifecycle events. Subclasses must supply
 * setKeyValue and recordException. Sending, crash checks, logging and user data are no-ops here,
 * and isCrashReportingEnabled reports false. onStop passes the manager to CrashLifecycleHelper. A
 * static helper finds the current player's profile save file.
 */
package com.ralverex.crashmanager;

import com.ralverex.ActivityLifecycleListener;
import com.ralverex.CrashLifecycleHelper;
import com.ralverex.FriendsApplication;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

abstract public class CrashManagerBase implements ActivityLifecycleListener {
    protected CrashManagerBase() {}

    /**
     * Reads Saves/Players.xml under the data path and takes the Key attribute of the first
     * CurrentProfile element; for example, Key "abc" gives Saves/abc_profile.xml. Returns null
     * when Players.xml is missing, no CurrentProfile exists, the profile file is missing, or
     * parsing throws, which includes a missing Key attribute.
     */
    public static File findProfileFile()
    {
        String savesPath = FriendsApplication.getDataPath() + "/Saves/";

        String playersFilePath = savesPath + "Players.xml";
        File file = new File(playersFilePath);
        if (!file.exists())
            return null;

        Document doc;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.parse(file);
            doc.getDocumentElement().normalize();
            NodeList list = doc.getElementsByTagName("CurrentProfile");
            if (list == null || list.getLength() == 0)
                return null;

            String profileKey = list.item(0).getAttributes().getNamedItem("Key").getTextContent();
            String profileFilePath = savesPath + profileKey + "_profile.xml";

            file = new File(profileFilePath);
            if (!file.exists())
                return null;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return file;
    }

    public void sendPendingReports() {}
    public void checkForCrashes() {}

    public void log(String message) {}
    abstract protected void setKeyValue(String key, String value);
    public void setUserData(String key, String value) {

    }

    /**
     * With false, SplashBaseActivity waits 1000 ms before launching the main activity.
     */
    public boolean isCrashReportingEnabled() {
        return false;
    }

    abstract protected void recordException(String message);

    @Override
    public void onStop() {
        CrashLifecycleHelper.saveStateOnStop(this);
    }
}
