/*
 * Provides one shared Catalog, the interface for reading catalog items and list entries by index,
 * writing user fields and starting the two catalog loads. getInstance builds it on the first call
 * and keeps it in a static field. NoOpCatalog answers every read with 0 or an empty string and
 * ignores every write and load.
 */
package com.ralverex.firebase;

import com.ralverex.FriendsApplication;

public abstract class CatalogProvider {
    private static Catalog instance;

    private static CatalogProvider.Catalog createCatalog() {
        // The choice is made once, on the first getInstance call: NoOpCatalog when the application
        // reports the catalog disabled, and FirestoreCatalog otherwise. A later change of that
        // setting has no effect on the cached instance.
        return (Catalog) (FriendsApplication.isCatalogDisabled()
                ? new CatalogProvider.NoOpCatalog()
                : new FirestoreCatalog()
        );
    }

    public static CatalogProvider.Catalog getInstance() {
        if (instance == null)
            instance = createCatalog();
        return instance;
    }

    public interface Catalog {
        String getItemAt(int index);

        int getItemCount();

        void setUserBoolean(String key, boolean value);

        int getListCount();

        String getListItemAt(int index);

        void incrementUserCounter(String key);

        void ensureUserDocument(String key);

        void loadCatalog();

        void setUserString(String key, String value);

        void loadGamesCatalog();
    }

    public static class NoOpCatalog implements CatalogProvider.Catalog {
        public NoOpCatalog() {
        }

        @Override
        public String getItemAt(int index) {
            return "";
        }

        @Override
        public int getItemCount() {
            return 0;
        }

        @Override
        public void setUserBoolean(String key, boolean value) {
        }

        @Override
        public int getListCount() {
            return 0;
        }

        @Override
        public String getListItemAt(int index) {
            return "";
        }

        @Override
        public void incrementUserCounter(String key) {
        }

        @Override
        public void ensureUserDocument(String key) {
        }

        @Override
        public void loadCatalog() {
        }

        @Override
        public void setUserString(String key, String value) {
        }

        @Override
        public void loadGamesCatalog() {
        }
    }
}
