// Stand-in for Firebase core (com.google.firebase.FirebaseOptions): the settings of one Firebase app.
package com.google.firebase;

/**
 * Lacks Firebase's fromResource(Context), equals and hashCode, so FirebaseApp here reads the
 * resources itself.
 */
public final class FirebaseOptions {
    private final String apiKey;
    private final String applicationId;
    private final String databaseUrl;
    private final String gaTrackingId;
    private final String gcmSenderId;
    private final String storageBucket;
    private final String projectId;

    FirebaseOptions(String apiKey, String applicationId, String databaseUrl, String gaTrackingId,
                    String gcmSenderId, String storageBucket, String projectId) {
        this.apiKey = apiKey;
        this.applicationId = applicationId;
        this.databaseUrl = databaseUrl;
        this.gaTrackingId = gaTrackingId;
        this.gcmSenderId = gcmSenderId;
        this.storageBucket = storageBucket;
        this.projectId = projectId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getDatabaseUrl() {
        return databaseUrl;
    }

    public String getGaTrackingId() {
        return gaTrackingId;
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }

    public String getStorageBucket() {
        return storageBucket;
    }

    public String getProjectId() {
        return projectId;
    }

    public static final class Builder {
        private String apiKey;
        private String applicationId;
        private String databaseUrl;
        private String gcmSenderId;
        private String storageBucket;
        private String projectId;

        public Builder setApiKey(String value) {
            // Takes null or empty, whereas Firebase's setApiKey rejects them with
            // IllegalArgumentException.
            apiKey = value;
            return this;
        }

        public Builder setApplicationId(String value) {
            // Takes null or empty and leaves the check to build, whereas Firebase's setter already
            // throws IllegalArgumentException.
            applicationId = value;
            return this;
        }

        public Builder setDatabaseUrl(String value) {
            databaseUrl = value;
            return this;
        }

        public Builder setGcmSenderId(String value) {
            gcmSenderId = value;
            return this;
        }

        public Builder setStorageBucket(String value) {
            storageBucket = value;
            return this;
        }

        public Builder setProjectId(String value) {
            projectId = value;
            return this;
        }

        public FirebaseOptions build() {
            if (applicationId == null || applicationId.trim().isEmpty()) {
                throw new IllegalStateException("ApplicationId must be set.");
            }
            return new FirebaseOptions(apiKey, applicationId, databaseUrl, null, gcmSenderId, storageBucket, projectId);
        }
    }
}
