/*
 * Holds six public string fields, each with a setter that stores its argument unchanged. Nothing
 * is checked or defaulted, so any field that is never set stays null.
 */
package config;

/**
 * The "Catalog" Firebase app's settings, collected before FirebaseOptions.Builder is filled.
 */
public class FirebaseConfig {
    /**
     * The fields are public, so callers may read or assign them directly as well as through the
     * setters; both routes give the same result.
     */
    public String applicationId;
    public String gcmSenderId;
    public String apiKey;
    public String projectId;
    public String databaseUrl;
    public String storageBucket;

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setGcmSenderId(String gcmSenderId) {
        this.gcmSenderId = gcmSenderId;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setDatabaseUrl(String databaseUrl) {
        this.databaseUrl = databaseUrl;
    }

    public void setStorageBucket(String storageBucket) {
        this.storageBucket = storageBucket;
    }
}
