/*
 * Hands out one FirebaseF2PPrices as the shared F2PPrices, created on the first getInstance call
 * and then cached, for the message-database connection and URL, loading prices and looking up a
 * price by id.
 */
package com.ralverex.firebase;

public abstract class F2PPricesProvider {
    private static F2PPrices instance;

    private static F2PPricesProvider.F2PPrices createFirebaseF2PPrices() {
        return new FirebaseF2PPrices();
    }

    public static F2PPricesProvider.F2PPrices getInstance() {
        if(instance == null) {
            instance = createFirebaseF2PPrices();
        }

        return instance;
    }

    public interface F2PPrices {
        void RequestDatabaseMessageInfoConnection();

        String GetDatabaseMessageURL();

        void LoadF2PDatabasePrices();

        int GetF2PPrice(String id);
    }
}
