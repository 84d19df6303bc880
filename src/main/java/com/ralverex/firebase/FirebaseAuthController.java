/*
 * Connects a Cocos2d-x game to Firebase Authentication and a Firestore database for sign-in,
 * sign-out and keeping the player's gem wallet in step with the server. Mail sign-in ends in
 * RegisterUserInDBIfNeeded and autologin in AuthenticateUser_Continue. Both merge the in-game
 * wallet into the user document, record the device and game, then attach a snapshot listener that
 * pushes server wallet changes back into the game through NativeBridge. The signed-in uid in
 * _authUserInfo is the shared state that most database steps need, and several methods check it
 * first and throw or return when it is null. Shop and spending deltas stay in SharedPreferences
 * until a write succeeds, and while any are pending the wallet is not loaded from the server. A
 * runtime kill switch makes ListenUserData, GetDBWalletValue and UpdateDBWalletValue return early,
 * and UpdateDBWalletValue still queues its deltas.
 */
package com.ralverex.firebase;

import auth.AuthPlatform;

import account.AuthUserInfo;
import account.Autologin;
import account.AutologinFactory;
import account.LoginType;
import account.FirestoreHelper;

import util.Callbacks;
import util.DeviceIdProvider;
import utils.StringUtils;

import logging.Logger;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.Keep;

import com.ralverex.FriendsApplication;
import com.ralverex.bridge.NativeBridge;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.SetOptions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Implements AuthProvider.AuthController for the game side and is also handed to
 * FirebaseAuthPlatform and AutologinFactory as their controller, so those helpers call back into
 * this same instance.
 */
@Keep
public class FirebaseAuthController implements AuthProvider.AuthController {

    private final Logger _log = Logger.getLogger( "FirebaseAuthController" );

    private final AuthPlatform _authPlatform = new FirebaseAuthPlatform( this );
    private final Autologin _autologin = AutologinFactory.create( this );

    /**
     * Set once the Firebase auth state listener is registered, so repeated global sign-outs do not
     * stack more listeners that would each call the game's sign-out function.
     */
    private boolean _isAuthStateListenerAdded;
    /**
     * Registration of the user-document snapshot listener; kept so RemoveMainListener can detach
     * it before sign-out or before the user document is marked deleted.
     */
    private ListenerRegistration _listenerListenUserData;

    private final String KEY_GEMS = "gems";
    private final String KEY_REGISTRATION_BONUS = "registrationBonus";
    private final String KEY_START_WALLET_VALUE = "startWalletValue";
    /**
     * Document id inside the Users collection that holds shared settings such as the registration
     * bonus and the start wallet value, rather than a real user.
     */
    private final String KEY_TWEAKS = "!TWEAKS";

    /**
     * One-shot flag: set when an autologged user already has a games document for this app, and
     * cleared by the first server snapshot in ListenUserData, which reports the wallet value as
     * earned currency once.
     */
    private boolean _isSendEventEarnRubiesOnAutologin;
    /**
     * Pending shop additions and spending are stored under these keys so they survive an app
     * restart until a database write succeeds.
     */
    private static final String PREFS_WALLET_SYNC = "firebase_wallet_sync";
    private static final String PREF_PENDING_ADD = "pending_add";
    private static final String PREF_PENDING_SUB = "pending_sub";
    private static final String KEY_GAMEAPP_GETWALLETVALUE = "GameApp_GetWalletValue";
    private static final String KEY_FIREBASE_KILLSWITCH = "FIREBASE_KILLSWITCH";

    /**
     * Holds the uid of the signed-in user; a null uid means no user is signed in, and most methods
     * below check this before touching the database.
     */
    private final AuthUserInfo _authUserInfo = new AuthUserInfo();

    /* ------------------------------------------------------------------------------------------ */

    private void GameApp_SetWalletValue( int newValue, String debugText ) {

        // The wallet value is logged with its caller tag so each path that overwrites the game
        // wallet can be told apart.
        _log.log( true, "GameApp_SetWalletValue from " + debugText + " value=" + newValue );
        NativeBridge.setGameWalletValue( newValue );
    }

    private boolean IsFirebaseDisabled() {

        // The switch is on only for the strings "1" or "true" in any letter case; a missing entry
        // or any other value leaves Firebase enabled.
        String safeValue = NativeBridge.RuntimePlatformMap_Get( KEY_FIREBASE_KILLSWITCH );
        if ( safeValue == null ) {

            return false;
        } else {

            return "1".equals( safeValue ) || "true".equalsIgnoreCase( safeValue );
        }
    }

    private SharedPreferences GetWalletPrefs() {

        return FriendsApplication.getAppContext().getSharedPreferences( PREFS_WALLET_SYNC, Context.MODE_PRIVATE );
    }

    private int GetPendingAdd() {

        return GetWalletPrefs().getInt( PREF_PENDING_ADD, 0 );
    }

    private int GetPendingSub() {

        return GetWalletPrefs().getInt( PREF_PENDING_SUB, 0 );
    }

    private boolean HasPendingWalletDelta() {

        return ( GetPendingAdd() != 0 ) || ( GetPendingSub() != 0 );
    }

    /**
     * Adds to the stored totals instead of replacing them. For example, stored add=5 sub=2 plus a
     * call with (10, 3) leaves add=15 sub=3. apply() writes in the background, but later reads
     * through the same SharedPreferences see the new values right away.
     */
    private void AddPendingWalletDelta( int add, int sub ) {

        SharedPreferences wallet_prefs = GetWalletPrefs();
        int current_add = wallet_prefs.getInt( PREF_PENDING_ADD, 0 );
        int current_sub = wallet_prefs.getInt( PREF_PENDING_SUB, 0 );

        int new_add = current_add + add;
        int new_sub = current_sub + sub;

        wallet_prefs.edit()
            .putInt( PREF_PENDING_ADD, new_add )
            .putInt( PREF_PENDING_SUB, new_sub )
            .apply();

        _log.log( true, "Pending wallet delta updated. add=" + new_add + " sub=" + new_sub );
    }

    /**
     * Both counters go back to zero, which makes HasPendingWalletDelta false until the next
     * AddPendingWalletDelta.
     */
    private void ClearPendingWalletDelta() {

        GetWalletPrefs().edit()
            .putInt( PREF_PENDING_ADD, 0 )
            .putInt( PREF_PENDING_SUB, 0 )
            .apply();
    }

    /* ------------------------------------------------------------------------------------------ */

    private int GameApp_GetWalletValue() {

        try {
            // Integer.parseInt throws on a null or non-numeric entry, so a missing or malformed
            // value reads as 0, and any merge that adds this value then adds nothing.
            return Integer.parseInt( NativeBridge.RuntimePlatformMap_Get( KEY_GAMEAPP_GETWALLETVALUE ) );
        } catch ( Exception e ) {
            return 0;
        }
    }

    private boolean IsCurrentUserExist( String preamble ) {

        // Logs the caller tag and hides the long-operation UI, so a flow that stops here does not
        // leave the game's busy overlay on screen.
        if ( _authUserInfo.getUid() == null ) {

            _log.warn( "No user! " + preamble );
            NativeBridge.HideLongOperationUI();
            return false;
        }

        return true;
    }

    /* ------------------------------------------------------------------------------------------ */

    public AuthUserInfo GetAuthUserInfo() {

        return _authUserInfo;
    }

    /**
     * Builds the path Users/{uid}; callers are expected to have checked that a user is signed in,
     * because the uid is passed through unchecked.
     */
    public DocumentReference GetDocumentCurrentUserId() {

        String userUID = _authUserInfo.getUid();
        return GetFirestore().collection( "Users" ).document( userUID );
    }

    public FirebaseFirestore GetFirestore() {

        // Every Firestore access goes through the FirebaseApp named "Catalog", so that app has to
        // be initialized first, which is why the entry points call
        // FirestoreCatalog.ensureFirebaseInitialized.
        return FirebaseFirestore.getInstance( FirebaseApp.getInstance( "Catalog" ) );
    }

    private DocumentReference GetDocumentTweaks() {

        return GetFirestore().collection( "Users" ).document( KEY_TWEAKS );
    }

    private void GetCurrentGameSnapshotFromGames( Callbacks.ValueCallback<DocumentSnapshot> wrapped_OnGot ) {

        String app_package_name = FriendsApplication.getAppContext().getPackageName();
        // The per-game id is the package name with its prefix removed: "com.example.studio.puzzle"
        // becomes "puzzle", and a package without the prefix is used whole.
        String appGameId = app_package_name.replace( "com.example.studio.", "" );

        GetDocumentCurrentUserId()
            .collection( "games" )
            .document( appGameId ).get()
            .addOnCompleteListener( task -> {
                DocumentSnapshot objCurrentUserGameData = null;
                // hasError only logs here; the exception check below decides the result, so the
                // callback always runs and gets null on failure instead of never being called.
                FirestoreHelper.hasError( task, "curGameData: " );
                if ( task.getException() == null ) {

                    objCurrentUserGameData = task.getResult();
                }
                wrapped_OnGot.apply( objCurrentUserGameData );
            } );
    }

    /* ------------------------------------------------------------------------------------------ */

    public void RegisterUserInDBIfNeeded( LoginType loginType ) {

        // The login type is stored on the user info before the asynchronous read, so later steps
        // see it even while the read is still running.
        _log.log( true, "RegisterUserInDBIfNeeded: " + loginType );
        _authUserInfo.setLoginType( loginType );

        GetDocumentCurrentUserId().get()
            .addOnCompleteListener( task -> {
                // checkTask returning false is handled as a failed read: the game gets a
                // connection error and the user is signed out instead of being half registered.
                boolean bError = FirestoreHelper.checkTask( task, "RegisterUserInDBIfNeeded doc get error" );
                if ( !bError ) {

                    NativeBridge.callGameFunctionWithString( "g_LoginErrorWithCode", "NO_CONNECTION" );
                    SignOutCurrentUser_Global();
                    return;
                }

                DocumentSnapshot objUserDoc = task.getResult();

                // A document that still exists but carries a "deleted" field belongs to an account
                // that was signed out from the UI, so this login is refused with code "-1".
                if ( objUserDoc.exists() ) {

                    Object objDeleted = FirestoreHelper.getValue( objUserDoc.getData(), "deleted" );
                    if ( objDeleted != null ) {

                        // the account has been deleted
                        NativeBridge.callGameFunctionWithString( "g_LoginErrorWithCode", "-1" );
                        SignOutCurrentUser_Global();
                        return;
                    }
                }

                // Passes on whether the document existed, which later decides between a
                // first-registration callback and an ordinary login callback.
                RegisterUserInDBIfNeeded_After( loginType, objUserDoc.exists() );
            } );
    }

    private void RegisterUserInDBIfNeeded_After( LoginType loginType, boolean bDocExist ) {

        // Order matters: the login type is saved for autologin, the game's leftover wallet is
        // merged into the server value, then the device and game are recorded, and only then does
        // the listener start pushing the server wallet back into the game.
        _autologin.saveLoginType( loginType );

        // get the possible partial wallet value from the last game
        int now_actual_game_wallet_value = GameApp_GetWalletValue();
        // notify server about authentication and get out actual wallet value
        MergeGems( now_actual_game_wallet_value );

        RegisterDeviceInDB();
        ListenUserData();

        if ( !bDocExist ) {

            // A missing user document means this sign-in created the account, so the game is told
            // it is the first registration; otherwise the plain callback runs on the game thread.
            NativeBridge.callGameFunctionWithString( "g_LoginCallback", "is_first_registration" );
        } else {

            NativeBridge.callGameFunctionOnGameThread( "g_LoginCallback" );
        }
    }

    @Override
    public void AuthenticateUser() {

        FirestoreCatalog.ensureFirebaseInitialized();
        // Firestore settings are applied on the "Catalog" instance before the autologin path
        // starts reading documents through it.
        GetFirestore().setFirestoreSettings( new FirebaseFirestoreSettings.Builder().g( false ).build() );

        // AuthenticateUser_Continue runs only after the autologin attempt finishes, and it reads
        // whatever uid that attempt left in _authUserInfo.
        _autologin.tryAutologin( () -> {

            AuthenticateUser_Continue();
        } );
    }

    private void AuthenticateUser_Continue() {

        _log.info( "AuthenticateUser_Continue" );

        String userUID = _authUserInfo.getUid();
        // The game learns whether a user is signed in ("1") or not ("0") before any database reads
        // start.
        NativeBridge.callGameFunctionWithString( "g_AuthenticateUserCallback", ( userUID != null ) ? "1" : "0" );

        if ( userUID == null ) {

            // --- USER NOT LOGGED IN ---

            // get the start registration bonus value and show it on the screen

            GetDocumentTweaks().get()
                .addOnCompleteListener( task -> {
                    boolean bError = FirestoreHelper.hasError( task, "tweaksDoc: " );
                    if ( bError ) {
                        return;
                    }

                    DocumentSnapshot objTweaksDoc = task.getResult();
                    // Cached snapshots are ignored so the bonus shown before registration comes
                    // from the server; the long-operation UI is hidden only when this server read
                    // succeeds.
                    if ( !objTweaksDoc.exists() || objTweaksDoc.getMetadata().isFromCache() ) {
                        return;
                    }

                    long gems_registration_bonus = FirestoreHelper.getLong(
                        objTweaksDoc.getData(), KEY_START_WALLET_VALUE );
                    long registration_bonus = FirestoreHelper.getLong(
                        objTweaksDoc.getData(), KEY_REGISTRATION_BONUS );

                    NativeBridge.callGameFunctionWithString( "GetWalletValue", Long.toString( gems_registration_bonus ) );
                    NativeBridge.callGameFunctionWithString( "g_setRegistrationBonus", Long.toString( registration_bonus ) );

                    NativeBridge.HideLongOperationUI();
                } );
            return;
        }

        // --- USER IS LOGGED IN ---

        int nowActualGameWalletValue = GameApp_GetWalletValue();

        // RegisterDeviceInDB writes a games document for this app, so the existence check here is
        // true for any later login of this user on the same game.
        GetCurrentGameSnapshotFromGames( objCurrentUserGameData -> {

            if ( ( objCurrentUserGameData != null ) && objCurrentUserGameData.exists() ) {

                _isSendEventEarnRubiesOnAutologin = true;
            } else {

                // well, the user playing for the first time
                // so we need to give the start wallet value

                GetDocumentTweaks().get()
                    .addOnCompleteListener( task -> {
                        boolean bError = FirestoreHelper.hasError( task, "tweaksDoc: " );
                        if ( bError ) {
                            return;
                        }

                        DocumentSnapshot objTweaksDoc = task.getResult();
                        long start_wallet_value = FirestoreHelper.getLong(
                            objTweaksDoc.getData(), KEY_START_WALLET_VALUE );

                        int final_value;

                        // A negative game wallet value is treated as no local value, so the start
                        // value from the settings document is merged instead. For example, game -1
                        // with start 100 merges 100, while game 40 merges 40.
                        if ( nowActualGameWalletValue < 0 ) {

                            final_value = (int)start_wallet_value;
                        } else {

                            final_value = nowActualGameWalletValue;
                        }
                        MergeGems( final_value );
                    } );
            }

            // These run right away without waiting for the settings read above, so the listener
            // may deliver the server value before MergeGems has written its sum.
            RegisterDeviceInDB();
            ListenUserData();
        } );
    }

    private void ListenUserData() {

        if ( IsFirebaseDisabled() ) {

            _log.log( true, "ListenUserData skipped: FIREBASE_KILLSWITCH" );
            return;
        }

        // Loading the server wallet now would overwrite the game value while unsent shop or
        // spending deltas still need to reach the database, so the listener is not attached until
        // they are flushed.
        if ( HasPendingWalletDelta() ) {

            // not a safe situation when you load a data from the DB while still having something to write into it

            _log.log( true, "ListenUserData skipped: pending wallet delta" );
            return;
        }

        String userUID = _authUserInfo.getUid();
        if ( userUID == null ) {

            throw new RuntimeException( "ListenUserData. No user!" );
        }

        // Listen the user wallet amount
        _listenerListenUserData = GetDocumentCurrentUserId()
            .addSnapshotListener( ( snapshot, error ) -> {

                if ( error != null ) {
                    return;
                }
                // Cached snapshots are skipped so the game wallet is only replaced by values
                // confirmed by the server.
                if ( ( snapshot == null ) || snapshot.getMetadata().isFromCache() ) {
                    return;
                }
                if ( !snapshot.exists() ) {
                    return;
                }

                // Another device marking this account deleted reaches this listener too, and signs
                // this device out.
                Object objDeleted = FirestoreHelper.getValue( snapshot.getData(), "deleted" );
                if ( objDeleted != null ) {

                    _log.log( true, "ListenUserData. objDeleted is exist" );
                    SignOutCurrentUser_Global();
                    return;
                }

                long wallet_value_long = FirestoreHelper.getLong( snapshot.getData(), KEY_GEMS );
                // Only a numeric gems field is applied; a missing or non-numeric field leaves the
                // game wallet untouched.
                if ( !( FirestoreHelper.getValue( snapshot.getData(), KEY_GEMS ) instanceof Number ) ) {

                    return;
                }

                // The flag is cleared before reporting, so only the first server snapshot after an
                // autologin is reported as earned currency.
                if ( _isSendEventEarnRubiesOnAutologin ) {
                    _isSendEventEarnRubiesOnAutologin = false;
                    SendEventEarnVirtualCurrencyOnLogin( (int)wallet_value_long, true );
                }

                GameApp_SetWalletValue( (int)wallet_value_long, "ListenUserData" );
                NativeBridge.callGameFunctionOnGameThread( "g_UpdateWalletCounter" );
            } );
    }

    @Override
    public void AuthenticateViaGoogle() {

        _authPlatform.AuthenticateViaGoogle();
    }

    @Override
    public void AuthenticateViaApple() {

        // Only makes sure Firebase is initialized; no sign-in is started on this path.
        FirestoreCatalog.ensureFirebaseInitialized();
    }

    @Override
    public void AuthenticateViaFacebook() {

        _authPlatform.AuthenticateViaFacebook();
    }

    @Override
    public void AuthenticateViaMail( String strLogin, String strPassword ) {

        // The long-operation UI is shown before the request; each path that stops inside the
        // callbacks below either hides it or hands off to RegisterUserInDBIfNeeded.
        NativeBridge.ShowLongOperationUI();

        FirestoreCatalog.ensureFirebaseInitialized();
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance( FirebaseApp.getInstance( "Catalog" ) );

        // Signing in with an unknown email is how a new mail account is created: a "user not
        // found" failure leads to createUserWithEmailAndPassword with the same credentials.
        firebaseAuth.signInWithEmailAndPassword(

            strLogin, strPassword

        ).addOnCompleteListener( task -> {

            String errCodeForUser = "";
            boolean bLoginIfNoUserInFirebase = false;

            if ( !task.isSuccessful() ) {

                Exception exception = task.getException();
                if ( exception != null ) {

                    String firebase_error = "";
                    try {
                        // Rethrowing lets the catch clauses sort the failure by type: an auth
                        // error gives its error code, a network error becomes "NO_CONNECTION", and
                        // anything else leaves the code empty.
                        throw exception;
                    } catch ( FirebaseAuthException e ) {
                        firebase_error = e.getErrorCode();
                    } catch ( FirebaseNetworkException e ) {
                        firebase_error = "NO_CONNECTION";
                    } catch ( Exception e ) {
                        // nothing
                    }

                    if ( firebase_error.equals( "ERROR_USER_NOT_FOUND" ) ) {

                        // its fine in this case. means that user with this email and password does not exist
                        // so the account gets created below
                        bLoginIfNoUserInFirebase = true;

                    } else {

                        // Wrong password and invalid email map to the fixed codes "17009" and
                        // "17008" sent to the game; every other failure, including unknown
                        // exception types, is reported as "NO_CONNECTION".
                        if ( firebase_error.equals( "ERROR_WRONG_PASSWORD" ) ) {

                            errCodeForUser = "17009";

                        } else if ( firebase_error.equals( "ERROR_INVALID_EMAIL" ) ) {

                            errCodeForUser = "17008";

                        } else {

                            errCodeForUser = "NO_CONNECTION";
                        }
                    }

                    if ( !StringUtils.isNullOrEmpty( errCodeForUser ) ) {

                        String errExtMessage = String.format( "[%s] %s", firebase_error, exception.getClass().getName() );
                        _log.info( "signInWithEmailAndPassword error: " + errExtMessage );
                        FirestoreHelper.reportError( exception.getLocalizedMessage() );
                    }
                }
            }

            if ( !StringUtils.isNullOrEmpty( errCodeForUser ) ) {

                NativeBridge.callGameFunctionWithString( "g_LoginErrorWithCode", errCodeForUser );
                NativeBridge.HideLongOperationUI();
                return;
            }

            AuthResult login_auth_result = null;
            if ( task.isSuccessful() ) {

                login_auth_result = task.getResult();
            }

            // Account creation also runs when sign-in succeeded but returned no user, not only for
            // the "user not found" error.
            if ( bLoginIfNoUserInFirebase || ( ( login_auth_result != null ) && ( login_auth_result.getUser() == null ) ) ) {

                firebaseAuth.createUserWithEmailAndPassword( strLogin, strPassword ).addOnCompleteListener( task2 -> {

                    if ( !task2.isSuccessful() ) {

                        String errMessage = "Unknown error";
                        if ( task2.getException() != null ) {
                            errMessage = task2.getException().getLocalizedMessage();
                        }

                        _log.error( "createUserWithEmailAndPassword error - " + errMessage );
                        NativeBridge.callGameFunctionWithString( "g_LoginErrorWithCode", "NO_CONNECTION" );
                        NativeBridge.HideLongOperationUI();
                        return;
                    }

                    AuthResult result2 = task2.getResult();
                    // A new user goes through the same registration path as a signed-in one, which
                    // creates the user document and triggers the first-registration callback.
                    if ( result2.getUser() != null ) {

                        RegisterUserInDBIfNeeded( LoginType.Mail );
                        return;
                    }

                    NativeBridge.HideLongOperationUI();
                } );
                return;
            }

            // if we are here, it means the Firebase authentication has passed
            RegisterUserInDBIfNeeded( LoginType.Mail );
        } );
    }

    private void RegisterDeviceInDB() {

        _log.log( true, "RegisterDeviceInDB" );

        String userUID = _authUserInfo.getUid();
        if ( userUID == null ) {

            throw new RuntimeException( "RegisterDeviceInDB. No user!" );
        }
        DocumentReference userReference =
            GetDocumentCurrentUserId();

        String deviceId = DeviceIdProvider.getDeviceId( Cocos2dxActivity.getInstance() );
        // Each device gets its own document under the user, keyed by the device id from
        // DeviceIdProvider.
        DocumentReference deviceReference = userReference.collection( "devices" ).document( deviceId );

        Context context = FriendsApplication.getAppContext();
        String packageName = context.getPackageName();
        String appGameId = packageName.replace( "com.example.studio.", "" );

        // The device document records which game it was used with (game id mapped to the string
        // "True") and the platform name, reported as "Android" on generic Android builds.
        Map<String, Object> deviceCreationData = new HashMap<String, Object>() {{
            put( appGameId, "True" );
            put( "platform", FriendsApplication.isGenericAndroid() ? "Android" : FriendsApplication.getPlatformName() );
        }};
        FirestoreHelper.write( deviceReference, deviceCreationData, "RegisterDeviceInDB: " );

        Map<String, Object> createdTimeData = Collections.singletonMap(
            "played", Timestamp.now() );

        // This games document is what AuthenticateUser_Continue checks on the next login to decide
        // between an autologin currency event and granting the start wallet value.
        DocumentReference gameDataDoc = userReference.collection( "games" ).document( appGameId );
        FirestoreHelper.write( gameDataDoc, createdTimeData, "" );
    }

    @Override
    public String GetUsersUID() {

        try {

            String uid = _authUserInfo.getUid();
            // "None" means no one is signed in, and "Not initialized" is returned if reading the
            // user info throws.
            return ( uid == null ) ? "None" : uid;

        } catch ( Exception e ) {

            return "Not initialized";
        }
    }

    @Override
    public String GetDeviceUDID() {

        return DeviceIdProvider.getDeviceId( Cocos2dxActivity.getInstance() );
    }

    @Override
    public void GetDBWalletValue( final boolean isFromCurrentGame ) {

        if ( IsFirebaseDisabled() ) {

            _log.log( true, "GetDBWalletValue skipped: FIREBASE_KILLSWITCH" );
            return;
        }

        // With deltas pending, the value is pushed instead of read: the current game wallet is
        // written with no new delta, which also sends the stored deltas, and no read is made this
        // time.
        if ( HasPendingWalletDelta() ) {

            _log.log( true, "GetDBWalletValue pending wallet delta: flushing" );
            UpdateDBWalletValue( GameApp_GetWalletValue(), 0, 0 );
            return;
        }

        String userUID = _authUserInfo.getUid();
        if ( userUID == null ) {

            throw new RuntimeException( "GetDBWalletValue. No user!" );
        }

        GetDocumentCurrentUserId().get()
            .addOnCompleteListener( task -> {
                // Failures are shown to the player as a connection error only when the request did
                // not come from the current game; from the current game they are silent.
                boolean bError = FirestoreHelper.checkTask( task, "GetDBWalletValue doc get error" );
                if ( !bError ) {

                    if ( !isFromCurrentGame ) {
                        NativeBridge.callGameFunctionWithString( "g_LoginErrorWithCode", "NO_CONNECTION" );
                    }
                    return;
                }

                DocumentSnapshot objUserDoc = task.getResult();
                // A missing document or a cache-only result is handled like a failed read, so the
                // game never gets a wallet value the server has not confirmed.
                if ( !task.isSuccessful() || !objUserDoc.exists() || objUserDoc.getMetadata().isFromCache() ) {

                    if ( !isFromCurrentGame ) {
                        NativeBridge.callGameFunctionWithString( "g_LoginErrorWithCode", "NO_CONNECTION" );
                    }
                    return;
                }

                Object objDeleted = FirestoreHelper.getValue( objUserDoc.getData(), "deleted" );
                if ( objDeleted != null ) {

                    _log.log( true, "GetDBWalletValue. objDeleted is exist" );
                    SignOutCurrentUser_Global();
                    return;
                }

                long wallet_value_long = FirestoreHelper.getLong( objUserDoc.getData(), KEY_GEMS );
                if ( !( FirestoreHelper.getValue( objUserDoc.getData(), KEY_GEMS ) instanceof Number ) ) {

                    return;
                }

                GameApp_SetWalletValue( (int)wallet_value_long, "GetDBWalletValue" );

                // Runs only after the server wallet has been copied into the game, so the purchase
                // flow continues with the confirmed value.
                NativeBridge.callGameFunctionOnGameThread( "g_proceedPurchasingHelp" );
            } );
    }

    public void ClearWalletValue() {

        _log.log( true, "ClearWalletValue" );
        // Zeroing the runtime entry makes GameApp_GetWalletValue return 0, so a later merge adds
        // nothing from the game side.
        NativeBridge.RuntimePlatformMap_Put( KEY_GAMEAPP_GETWALLETVALUE, "0" );
    }

    @Override
    public void UpdateDBWalletValue( int count, int countAddedFromShop, int countSpentAll ) {

        if ( IsFirebaseDisabled() ) {

            _log.log( true, "UpdateDBWalletValue skipped: FIREBASE_KILLSWITCH" );
            // While disabled, the deltas are still stored, so spending and purchases made now are
            // sent by the first write after the switch is turned off.
            if ( countAddedFromShop != 0 || countSpentAll != 0 ) {

                AddPendingWalletDelta( countAddedFromShop, countSpentAll );
            }
            return;
        }

        String userUID = _authUserInfo.getUid();
        if ( userUID == null ) {

            throw new RuntimeException( "UpdateDBWalletValue. No user!" );
        }

        if ( countAddedFromShop != 0 || countSpentAll != 0 ) {

            AddPendingWalletDelta( countAddedFromShop, countSpentAll );
        }

        // Stored and new deltas are sent together. For example, stored add=5 plus a call with
        // (count=120, added=10, spent=3) sends gems=120, purchasedAll +15, spentAll +3.
        int pending_add = GetPendingAdd();
        int pending_sub = GetPendingSub();
        // the delta goes out with this write, so a write made before this one ends does not send it again;
        // a failure puts it back
        ClearPendingWalletDelta();

        Map<String, Object> dataToUpdate = new HashMap<>();
        dataToUpdate.put( KEY_GEMS, count );
        // FieldValue.increment applies the delta on the server, so spentAll and purchasedAll add
        // up correctly even if other devices write at the same time, while gems is overwritten
        // with the absolute count.
        dataToUpdate.put( "spentAll", FieldValue.increment( pending_sub ) );
        dataToUpdate.put( "purchasedAll", FieldValue.increment( pending_add ) );

        GetDocumentCurrentUserId().set( dataToUpdate, SetOptions.merge() )
            .addOnSuccessListener( aVoid -> {

                _log.log( true, "UpdateDBWalletValue success."
                    + " gems=" + count
                    + " add=" + pending_add
                    + " sub=" + pending_sub );
            } )
            .addOnFailureListener( e -> {

                // Puts the sent deltas back on top of any added since, so nothing is lost: with
                // 15/3 sent and 2/0 added meanwhile, the store becomes 17/3.
                AddPendingWalletDelta( pending_add, pending_sub );
                _log.warn( "UpdateDBWalletValue failed. Pending kept."
                    + " gems=" + count
                    + " add=" + pending_add
                    + " sub=" + pending_sub
                    + " err=" + e );
            } );
    }

    private void MergeGems( final int nowActualGameWalletValue ) {

        // The uid is checked again after each asynchronous step below, because a sign-out in
        // between clears it and the write would then have no user.
        if ( !IsCurrentUserExist( "MergeGems" ) ) {
            return;
        }

        final DocumentReference documentReference = GetDocumentCurrentUserId();
        documentReference.get()
            .addOnCompleteListener( task1 -> {
                boolean bError = FirestoreHelper.hasError( task1, "RegisterUserInDBIfNeeded: " );
                if ( bError ) {
                    return;
                }

                if ( !IsCurrentUserExist( "MergeGems2" ) ) {
                    return;
                }

                DocumentSnapshot objUserData = task1.getResult();
                if ( objUserData.exists() ) {

                    long db_wallet_value = FirestoreHelper.getLong( objUserData.getData(), KEY_GEMS );
                    // The leftover game wallet is added to the server value, widened to long
                    // first: game 30 plus server 100 writes gems=130.
                    long final_value = ( (long)nowActualGameWalletValue ) + db_wallet_value;

                    Map<String, Object> dataGemsOnly = Collections.singletonMap(
                        KEY_GEMS, final_value );
                    FirestoreHelper.write( GetDocumentCurrentUserId(), dataGemsOnly, "" );

                    NativeBridge.HideLongOperationUI();
                    return;
                }

                // initialize a value taking from the tweaks document

                GetDocumentTweaks().get()
                    .addOnCompleteListener( task2 -> {
                        boolean bError2 = FirestoreHelper.hasError( task2, "tweaksDoc: " );
                        if ( bError2 ) {
                            return;
                        }

                        if ( !IsCurrentUserExist( "MergeGems3" ) ) {
                            return;
                        }

                        DocumentSnapshot objTweaksDoc = task2.getResult();

                        long registration_bonus = FirestoreHelper.getLong(
                            objTweaksDoc.getData(), KEY_REGISTRATION_BONUS );
                        // A user with no document starts from the registration bonus plus the game
                        // wallet: bonus 50 with game 30 writes gems=80, and 50 is reported as
                        // earned currency.
                        long final_value = registration_bonus + ( (long)nowActualGameWalletValue );

                        Map<String, Object> newUserData = Collections.singletonMap(
                            KEY_GEMS, final_value );
                        FirestoreHelper.write( GetDocumentCurrentUserId(), newUserData, "" );

                        // report the registration bonus as earned currency
                        SendEventEarnVirtualCurrencyOnLogin( (int)registration_bonus, false );

                        NativeBridge.HideLongOperationUI();
                    } );
            } );
    }

    private void SendEventEarnVirtualCurrencyOnLogin( int amountGemsOnLogin, boolean bAutologin ) {

        int amount = amountGemsOnLogin;
        String extension = ( bAutologin ) ? "AUTOLOGGED" : "LOGGED";

        // Zero and negative amounts are not reported; the tag is "AUTOLOGGED" for autologin and
        // "LOGGED" otherwise.
        if ( amount > 0 ) {
            NativeBridge.ReportEventEarnVirtualCurrency( amount, extension );
        }
    }

    public void SignOutCurrentUser_Global() {

        _log.log( true, "SignOutCurrentUser_Global" );
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance( FirebaseApp.getInstance( "Catalog" ) );

        // Local state is cleared and the wallet listener removed before Firebase sign-out, so no
        // snapshot for the old user can reach the game afterwards.
        _authUserInfo.clear();

        RemoveMainListener();

        if ( !_isAuthStateListenerAdded ) {
            // The listener also fires for each later auth change; whenever Firebase has no current
            // user, the game's sign-out function is called, including after the signOut below.
            firebaseAuth.addAuthStateListener(

                firebaseAuth1 -> {
                    if ( firebaseAuth.getCurrentUser() == null ) {

                        CallLuaSignOutCurrentUser();
                    }
                }
            );
            _isAuthStateListenerAdded = true;
        }

        firebaseAuth.signOut();
        _authPlatform.LogOut();
    }

    public void SignOutCurrentUser_Global_Immediate() {

        // Clears local state and notifies the game at once, without signing out of Firebase or the
        // auth platform, so the Firebase session stays as it was.
        _log.log( true, "SignOutCurrentUser_Global_Immediate" );

        _authUserInfo.clear();
        RemoveMainListener();
        CallLuaSignOutCurrentUser();
    }

    @Override
    public void SignOutCurrentUserFromUI() {

        _log.log( true, "SignOutCurrentUserFromUI" );

        FirestoreCatalog.ensureFirebaseInitialized();

        String userUID = _authUserInfo.getUid();
        if ( userUID != null ) {

            NativeBridge.ShowLongOperationUI();

            OnFailureListener wrapped_OnFailure = e -> {

                _log.error( "SignOutCurrentUserFromUI: " + e.getLocalizedMessage() );
                NativeBridge.callGameFunctionWithString( "g_LoginErrorWithCode", "NO_CONNECTION" );
                NativeBridge.HideLongOperationUI();
            };

            GetDocumentCurrentUserId().get()
                .addOnCompleteListener( task -> {
                    boolean bError = FirestoreHelper.checkTask( task, "SignOutCurrentUser doc get error" );
                    if ( !bError ) {

                        NativeBridge.callGameFunctionWithString( "g_LoginErrorWithCode", "NO_CONNECTION" );
                        NativeBridge.HideLongOperationUI();
                        return;
                    }

                    DocumentSnapshot objUserData = task.getResult();
                    // Sign-out only goes ahead when the server confirms the user document; a
                    // cached or missing document shows a connection error instead.
                    if ( objUserData.exists() && !objUserData.getMetadata().isFromCache() ) {

                        SignOutCurrentUserFromUI_Continue( wrapped_OnFailure );
                        return;
                    }

                    NativeBridge.HideLongOperationUI();
                    NativeBridge.callGameFunctionWithString( "g_LoginErrorWithCode", "NO_CONNECTION" );
                } );
        }
    }

    private void SignOutCurrentUserFromUI_Continue( OnFailureListener wrapped_OnFailure ) {

        // prepareSignOut may supply a batch with its own writes, or null, in which case a new
        // batch holds only the deletion mark.
        _autologin.prepareSignOut( wrapped_OnFailure,

            batch -> {

                // The listener is detached first, otherwise the "deleted" field written below
                // would reach it and start a second sign-out.
                RemoveMainListener();

                if ( batch == null ) {

                    batch = GetFirestore().batch();
                }

                // mark the user document as deleted
                Map<String, Object> dataToDel = Collections.singletonMap( "deleted", Timestamp.now() );
                // Writing "deleted" with merge keeps the other fields; any later login or listener
                // that sees this field signs the user out.
                batch.set( GetDocumentCurrentUserId(), dataToDel, SetOptions.merge() );

                batch.commit()
                    .addOnFailureListener( wrapped_OnFailure )
                    .addOnFailureListener( e -> {

                        // On failure the error listener reports it to the game, and this second
                        // listener re-attaches the wallet listener that was removed above.
                        ListenUserData();
                    } )
                    .addOnSuccessListener( v -> {

                        // On success the stored autologin data is cleared before the global
                        // sign-out, so the next start does not log this user back in.
                        _autologin.clear();
                        SignOutCurrentUser_Global();
                    } );
            }
        );
    }

    private void CallLuaSignOutCurrentUser() {

        _log.log( true, "CallLuaSignOutCurrentUser" );
        NativeBridge.HideLongOperationUI();
        // Hides the busy overlay and runs the game's sign-out function on the game thread.
        NativeBridge.callGameFunctionOnGameThread( "g_signOutCurrentUser" );
    }

    private void RemoveMainListener() {

        // Safe to call again: after the first call the field is null and the method returns at
        // once.
        if ( _listenerListenUserData == null ) {
            return;
        }

        _listenerListenUserData.remove();
        _listenerListenUserData = null;
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {

        // Passes activity results on to the auth platform, which handles the Google and Facebook
        // sign-in screens it starts.
        _authPlatform.onActivityResult( requestCode, resultCode, data );
    }
}
