/*
 * One static check that answers false for every failure and logs the reason: no key, a signature
 * mismatch, or any exception while decoding or verifying.
 */
package purchasing;

import logging.Logger;

import android.util.Base64;

import com.android.billingclient.api.Purchase;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Local check of a purchase's signature: SHA1withRSA over the purchase's original JSON, verified
 * with the app's base64 (X.509) RSA public key. An empty or unusable key refuses every purchase.
 */
public final class PurchaseValidator {
    private static final Logger log = Logger.getLogger("PurchaseValidator");

    private PurchaseValidator() {
    }

    public static boolean validate(Purchase purchase, String base64PublicKey) {
        if (base64PublicKey == null || base64PublicKey.isEmpty()) {
            log.warn("validate: no public key, purchase refused");
            return false;
        }
        try {
            // Malformed base64 or key bytes throw and land in the catch, so an unusable key
            // refuses the purchase instead of failing the caller.
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(key);
            signature.update(purchase.getOriginalJson().getBytes(StandardCharsets.UTF_8));
            // The purchase's signature is also base64 and is decoded before verify. Only a true
            // result accepts the purchase; false is logged as a warning.
            if (signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT))) {
                return true;
            }
            log.warn("validate: signature does not match");
        } catch (Exception e) {
            log.error("validate", e);
        }
        return false;
    }
}
