/*
 * Loads integer prices keyed by product id from the root of the default Firebase Realtime
 * Database, and reports the database's connection state to the game through NativeBridge.
 * LoadF2PDatabasePrices fills _priceMap asynchronously and then tells the game thread. GetF2PPrice
 * reads that map and returns 0 for unknown ids. RequestDatabaseMessageInfoConnection starts two
 * independent asynchronous checks, the connection state and a price-table read, and each writes
 * one half of a status message into shared fields. OnResponseDatabaseMessageConnection sends the
 * combined message once the second half is present, then clears both halves.
 */
package com.ralverex.firebase;

import utils.StringUtils;

import logging.Logger;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.ralverex.bridge.NativeBridge;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

@Keep
public class FirebaseF2PPrices implements F2PPricesProvider.F2PPrices {
    private final Map<String, Integer> _priceMap = new HashMap<>();
    private final Logger _log = Logger.getLogger("FirebaseF2PPrices");
    /**
     * First half of the status message, the connection state; it may still be empty when the
     * message is sent.
     */
    private String _messageDatabaseInfoConnection1 = "";
    /**
     * Second half, the price-table state; the message is sent only once this half is set.
     */
    private String _messageDatabaseInfoConnection2 = "";

    private void OnResponseDatabaseMessageConnection() {
        // The connection half can arrive before the price-table half; it is only stored here. For
        // example, if Connected comes first and the read then finds data, the game gets "DATABASE
        // :: FIREBASE : Connected. The price table exist".
        if (StringUtils.isNullOrEmpty(_messageDatabaseInfoConnection2))
            return;

        String message = "";

        if (!StringUtils.isNullOrEmpty(_messageDatabaseInfoConnection1))
            message += _messageDatabaseInfoConnection1;
        else
            message += "DATABASE :: FIREBASE : Verification failed. Please try again";
        message += _messageDatabaseInfoConnection2;

        NativeBridge.callGameFunctionWithString("ResponseDatabaseMessageInfoConnection", message);

        // Both halves are cleared, so later events from the listener, which stays registered, send
        // nothing until a new price-table result arrives.
        _messageDatabaseInfoConnection1 = "";
        _messageDatabaseInfoConnection2 = "";
    }

    @Override
    public String GetDatabaseMessageURL() {
        String message = "DATABASE :: FIREBASE : URL -> " + FirebaseDatabase.getInstance().getReference();
        _log.info(message);
        return message;
    }

    @Override
    public int GetF2PPrice(String productId) {
        // Ids that were never loaded give 0, and so does any id asked for before the load
        // completes.
        Integer price = _priceMap.get(productId);
        if (price != null)
            return price;

        return 0;
    }

    @Override
    public void LoadF2PDatabasePrices() {
        // Clearing first means every price reads 0 until the read finishes; a failed read leaves
        // the map empty and the game is never told.
        _priceMap.clear();

        FirebaseDatabase.getInstance().getReference()
                .child("/")
                .get().addOnCompleteListener(task -> {
                    if (!task.isSuccessful())
                        return;
                    for (DataSnapshot item : task.getResult().getChildren()) {
                        String key = item.getKey();
                        Long longValue = item.getValue(Long.class);
                        // Children whose value is null are skipped.
                        if (longValue != null) {
                            // intValue keeps only the low 32 bits, so a stored value beyond the
                            // int range wraps.
                            int intValue = longValue.intValue();
                            _priceMap.put(key, intValue);
                        }
                    }
                    // Runs only after every child has been stored, so the game can read any price
                    // once this arrives.
                    NativeBridge.callGameFunctionOnGameThread("OnPricesLoadedFromDatabase");
                });
    }

    @Override
    public void RequestDatabaseMessageInfoConnection() {
        if (!NativeBridge.IsInternetConnectionPresent()) {
            _messageDatabaseInfoConnection1 = "DATABASE :: FIREBASE : NO INTERNET";
            _log.info("DATABASE :: FIREBASE : NO INTERNET");
            // Does not return; the listener and the read below still start, and this call sends
            // nothing unless the price-table half is already set.
            OnResponseDatabaseMessageConnection();
        }

        DatabaseReference connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
        connectedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                Object value = snapshot.getValue();
                // A null or non-Boolean value leaves the previous connection half unchanged.
                if (value != null && value instanceof Boolean) {
                    if ((boolean) value) {
                        _messageDatabaseInfoConnection1 = "DATABASE :: FIREBASE : Connected";
                    } else {
                        _messageDatabaseInfoConnection1 = "DATABASE :: FIREBASE : Not connected";
                    }
                }
                OnResponseDatabaseMessageConnection();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                OnResponseDatabaseMessageConnection();
            }
        });

        FirebaseDatabase.getInstance().getReference()
                .child("/")
                .get().addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        // The exception message is appended when there is one; otherwise this half
                        // ends after "error. ".
                        _messageDatabaseInfoConnection2 = ", but the price table gave an error. " + ((task.getException() != null) ? task.getException().getMessage() : "");
                    } else {
                        DataSnapshot snapshot = task.getResult();
                        if (snapshot.exists())
                            _messageDatabaseInfoConnection2 = ". The price table exist";
                        else
                            _messageDatabaseInfoConnection2 = ", but the price table is empty";
                    }
                    _log.info(_messageDatabaseInfoConnection2);
                    OnResponseDatabaseMessageConnection();
                });
    }
}
