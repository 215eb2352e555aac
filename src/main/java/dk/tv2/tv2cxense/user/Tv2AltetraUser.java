package dk.tv2.tv2cxense.user;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;

import com.altetra.dmp.UserExternalData;
import com.altetra.insight.AltetraInsight;

import dk.tv2.tv2cxense.Tv2Altetra;
import dk.tv2.tv2cxense.util.KeyUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds one user's Altetra identifiers and extra data, shared as a single process-wide instance.
 */
public class Tv2AltetraUser {
    private static final String TAG = Tv2AltetraUser.class.getSimpleName();

    private String mUserIdentifier;
    private String mExternalIdentifier;
    private List<UserExternalData> mUserData;

    // Singleton pattern
    private volatile static Tv2AltetraUser instance = null;

    private Tv2AltetraUser(@NonNull Context context) {
        mUserIdentifier = AltetraInsight.getDefaultUserId(context);
    }

    /**
     * Synchronized so only one instance is ever created. Only the first caller's context is read;
     * later contexts are ignored.
     */
    public static synchronized Tv2AltetraUser getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new Tv2AltetraUser(context);
        }

        return instance;
    }

    /**
     * Returns the external identifier.
     *
     * @return the user's external identifier
     */
    @Nullable public String getExternalIdentifier() {
        return mExternalIdentifier;
    }

    /**
     * Sets the external identifier.
     *
     * @param userEmail the {@link String} that will be used when hashing the id.
     */
    public void setExternalIdentifier(@NonNull String userEmail) {
        // The stored value is the hash, not the e-mail. It becomes null if hashing fails.
        mExternalIdentifier = buildHashedId(userEmail);
    }

    /**
     * Returns the user identifier.
     *
     * @return the user's identifier
     */
    public String getUserIdentifier() {
        return mUserIdentifier;
    }

    /**
     * Sets the user identifier.
     *
     * @param androidId the {@link String} that will be used as the id.
     */
    public void setUserIdentifier(@NonNull String androidId) {
        mUserIdentifier = androidId;
    }

    /**
     * Returns the users additional user data.
     *
     * @return the users additional data as a {@link List} of {@link UserExternalData}.
     */
    @Nullable
    public List<UserExternalData> getUserData() {
        return mUserData;
    }

    /**
     * Sets the users additional user data.
     *
     * @param userData the {@link List} of {@link UserExternalData} that will set as the users
     *                 additional data.
     */
    public void setUserData(List<UserExternalData> userData) {
        mUserData = userData;
    }

    /**
     * Builds a hashed id from the users email.
     * <p>
     * E-mail is returned as a HMAC-SHA512 hash in base64.
     * </p><p>
     * It is the first 40 characters, without
     * plus (+) and equal sign (=) and slash (/) characters.
     * </p><p>
     * The hashed e-mail is case-sensitive.
     * </p>
     *
     * @param userEmail the {@link String} that will be used when hashing the id.
     * @return the hashed id
     */
    private String buildHashedId(String userEmail) {
        // Stays null if any of the caught exceptions occurs, and that null is what callers
        // receive.
        String hashedIdentifier = null;

        try {
            Mac sha512HMAC = Mac.getInstance("HmacSHA512");
            // The HMAC key is the UTF-8 bytes of the decoded key. Changing either argument changes
            // every external id produced.
            SecretKey secretKey = new SecretKeySpec(KeyUtils.decode(Tv2Altetra.getShaKey(),
                    "t7HwEN53LLhXvrbu6pw2qUBkUaCaJymBeb7mqhhx").getBytes("utf-8"), "HmacSHA512");

            sha512HMAC.init(secretKey);
            // A 64-byte HMAC-SHA512 digest encodes to 88 Base64 characters. After '+', '/' and '='
            // are removed, only the first 40 are kept.
            hashedIdentifier = Base64.encodeToString(sha512HMAC.doFinal(userEmail.getBytes("utf-8")), Base64.DEFAULT)
                    .replaceAll("[+=/]+", "")
                    .substring(0, 40);
        } catch (NoSuchAlgorithmException nsae) {
            Log.e(TAG, "No such algorithm", nsae);
        } catch (UnsupportedEncodingException uee) {
            Log.e(TAG, "Unsupported encoding", uee);
        } catch (InvalidKeyException ike) {
            Log.e(TAG, "Invalid key", ike);
        }

        return hashedIdentifier;
    }

    @Override
    public String toString() {
        // Both ids are printed, so only log this where exposing them is acceptable.
        return String.format("Tv2AltetraUser { userId: %s, externalId: %s }", mUserIdentifier, mExternalIdentifier);
    }
}
