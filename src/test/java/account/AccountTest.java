package account;

import static com.ralverex.TestStatics.getStatic;
import static com.ralverex.TestStatics.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ralverex.GameActivity;
import com.ralverex.bridge.NativeBridge;
import com.ralverex.firebase.AuthProvider;
import com.ralverex.firebase.FirebaseAuthPlatform;

import gamestub.GameCalls;


import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String MAIL = "player@example.com";
    private static final String LOGIN_ERROR = "nativeGameAppCallFunctionWithString(g_LoginErrorWithCode, ";
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        File data = File.createTempFile("firestore", ".json");
        data.deleteOnExit();
        Files.writeString(data.toPath(), "{\"Users/!TWEAKS\": {\"registrationBonus\": 50, \"startWalletValue\": 20}}");
        System.setProperty("firebase.firestore.data", data.getPath());
        setStatic(AuthProvider.class, "instance", null);
        ((Map<?, ?>) getStatic(FirebaseApp.class, "apps")).clear();
        ((Map<?, ?>) getStatic(FirebaseAuth.class, "instances")).clear();
        ((Map<?, ?>) getStatic(FirebaseFirestore.class, "instances")).clear();
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        NativeBridge.RuntimePlatformMap_Put("FIREBASE_KILLSWITCH", "0");
        NativeBridge.RuntimePlatformMap_Put("GameApp_GetWalletValue", "5");
        idle();
        GameCalls.clear();
    }

    @Test
    public void mailSignInCreatesAndRegistersTheAccount() {
        NativeBridge.Firebase_AuthenticateViaMail(MAIL, "secret1");
        idle();

        String uid = NativeBridge.Firebase_GetUsersUID();
        assertEquals(55L, user(uid).get("gems"));
        String device = NativeBridge.GetDeviceUDID();
        assertEquals(device, NativeBridge.GetDeviceUDID());
        assertNotNull(doc("Users/" + uid + "/devices/" + device).get("platform"));
        assertNotNull(doc("Users/" + uid + "/games/" + game.getPackageName()).get("played"));
        List<String> calls = GameCalls.calls();
        assertTrue(calls.toString(), calls.contains("nativeGameAppCallFunctionWithString(g_LoginCallback, is_first_registration)"));
        assertTrue(calls.toString(), calls.contains("nativeGameAppSetWalletValue(55)"));
        assertFalse(game.getLongOperationUI().isShown());
    }

    @Test
    public void mailSignInErrorsGiveTheirCodes() {
        signUp();
        NativeBridge.Firebase_AuthenticateViaMail(MAIL, "wrong");
        NativeBridge.Firebase_AuthenticateViaMail("not-a-mail", "secret1");
        idle();

        List<String> calls = GameCalls.calls();
        assertTrue(calls.toString(), calls.contains(LOGIN_ERROR + "17009)"));
        assertTrue(calls.toString(), calls.contains(LOGIN_ERROR + "17008)"));
    }

    @Test
    public void signedOutStartShowsTheBonusValues() {
        assertFalse(NativeBridge.Firebase_AuthenticateUser());
        idle();

        assertEquals("None", NativeBridge.Firebase_GetUsersUID());
        assertEquals(List.of("nativeGameAppCallFunctionWithString(g_AuthenticateUserCallback, 0)",
                "nativeGameAppCallFunctionWithString(GetWalletValue, 20)",
                "nativeGameAppCallFunctionWithString(g_setRegistrationBonus, 50)"), GameCalls.callsBesidesConsole());
    }

    @Test
    public void signedInStartLogsInAgainAndSetsTheWallet() throws Exception {
        signUp();
        setStatic(AuthProvider.class, "instance", null);
        NativeBridge.Firebase_AuthenticateUser();
        idle();

        List<String> calls = GameCalls.calls();
        assertTrue(calls.toString(), calls.contains("nativeGameAppCallFunctionWithString(g_AuthenticateUserCallback, 1)"));
        assertTrue(calls.toString(), calls.contains("nativeGameAppSetWalletValue(55)"));
    }

    @Test
    public void walletIsWrittenAndReadBack() {
        String uid = signUp();
        NativeBridge.Firestore_UpdateDBWalletValue(70, 20, 5);
        // A second update while the first write is still on its way.
        NativeBridge.Firestore_UpdateDBWalletValue(80, 10, 0);
        idle();
        Map<String, Object> user = user(uid);
        assertEquals(80L, user.get("gems"));
        assertEquals(30L, user.get("purchasedAll"));
        assertEquals(5L, user.get("spentAll"));

        GameCalls.clear();
        NativeBridge.Firestore_GetDBWalletValue(false);
        idle();
        assertEquals(List.of("nativeGameAppSetWalletValue(80)", "nativeGameAppCallFunction(g_proceedPurchasingHelp)"),
                GameCalls.callsBesidesConsole());
    }

    @Test
    public void aBalanceSpentToZeroElsewhereReachesTheGame() {
        String uid = signUp();
        FirebaseFirestore.getInstance(FirebaseApp.getInstance("Catalog")).collection("Users").document(uid)
                .update("gems", 0L);
        idle();
        assertTrue(GameCalls.calls().toString(), GameCalls.calls().contains("nativeGameAppSetWalletValue(0)"));

        GameCalls.clear();
        NativeBridge.Firestore_GetDBWalletValue(false);
        idle();
        assertEquals(List.of("nativeGameAppSetWalletValue(0)", "nativeGameAppCallFunction(g_proceedPurchasingHelp)"),
                GameCalls.callsBesidesConsole());
    }

    @Test
    public void killSwitchKeepsTheDeltaUntilTheNextRead() {
        String uid = signUp();
        NativeBridge.RuntimePlatformMap_Put("FIREBASE_KILLSWITCH", "1");
        NativeBridge.Firestore_UpdateDBWalletValue(65, 10, 0);
        idle();
        assertEquals(55L, user(uid).get("gems"));
        assertNull(user(uid).get("purchasedAll"));

        NativeBridge.RuntimePlatformMap_Put("FIREBASE_KILLSWITCH", "0");
        NativeBridge.RuntimePlatformMap_Put("GameApp_GetWalletValue", "65");
        NativeBridge.Firestore_GetDBWalletValue(true);
        idle();
        NativeBridge.Firestore_UpdateDBWalletValue(65, 0, 0);
        idle();
        assertEquals(65L, user(uid).get("gems"));
        assertEquals(10L, user(uid).get("purchasedAll"));
    }

    @Test
    public void signOutMarksTheUserDeleted() {
        String uid = signUp();
        NativeBridge.Firebase_SignOutCurrentUser();
        idle();

        assertNotNull(user(uid).get("deleted"));
        assertEquals("None", NativeBridge.Firebase_GetUsersUID());
        assertTrue(GameCalls.calls().toString(), GameCalls.calls().contains("nativeGameAppCallFunction(g_signOutCurrentUser)"));
        assertFalse(game.getLongOperationUI().isShown());
    }

    @Test
    public void googleSignInFailsAndHidesTheWaitUi() {
        NativeBridge.Firebase_AuthenticateViaGoogle();
        idle();
        assertSignInFailed();
    }

    @Test
    public void googleCredentialWithoutTokenOrRefusedHidesTheWaitUi() throws Exception {
        Field platform = AuthProvider.getInstance().getClass().getDeclaredField("_authPlatform");
        platform.setAccessible(true);
        Field client = FirebaseAuthPlatform.class.getDeclaredField("_googleOneTapClient");
        client.setAccessible(true);
        Constructor<SignInCredential> credential = SignInCredential.class.getDeclaredConstructor(String.class);
        credential.setAccessible(true);
        for (String token : new String[] {null, "google-id-token"}) {
            SignInCredential result = credential.newInstance(token);
            client.set(platform.get(AuthProvider.getInstance()), new SignInClient() {
                @Override
                public Task<BeginSignInResult> beginSignIn(BeginSignInRequest request) { return new TaskCompletionSource<BeginSignInResult>().getTask(); }
                @Override
                public SignInCredential getSignInCredentialFromIntent(Intent data) { return result; }
                @Override
                public Task<Void> signOut() { return null; }
            });
            NativeBridge.Firebase_AuthenticateViaGoogle();
            idle();
            assertTrue(game.getLongOperationUI().isShown());
            AuthProvider.getInstance().onActivityResult(421, Activity.RESULT_OK, new Intent());
            idle();
            assertFalse(token, game.getLongOperationUI().isShown());
        }
    }

    @Test
    public void facebookSignInFailsAndHidesTheWaitUi() {
        NativeBridge.Firebase_AuthenticateViaFacebook();
        idle();
        assertSignInFailed();
    }

    @Test
    public void providerSignInWithoutConnectionReportsIt() {
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NativeBridge.Firebase_AuthenticateViaGoogle();
        NativeBridge.Firebase_AuthenticateViaFacebook();
        idle();

        String error = LOGIN_ERROR + "NO_CONNECTION)";
        assertEquals(List.of(error, error), GameCalls.callsBesidesConsole());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    private void assertSignInFailed() {
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(game.getLongOperationUI().isShown());
        assertEquals("None", NativeBridge.Firebase_GetUsersUID());
        assertEquals(List.of(), GameCalls.callsBesidesConsole());
    }

    private String signUp() {
        NativeBridge.Firebase_AuthenticateViaMail(MAIL, "secret1");
        idle();
        GameCalls.clear();
        return NativeBridge.Firebase_GetUsersUID();
    }

    private static Map<String, Object> user(String uid) {
        return doc("Users/" + uid);
    }

    private static Map<String, Object> doc(String path) {
        String[] names = path.split("/");
        DocumentReference document = FirebaseFirestore.getInstance(FirebaseApp.getInstance("Catalog"))
                .collection(names[0]).document(names[1]);
        for (int i = 2; i < names.length; i += 2) {
            document = document.collection(names[i]).document(names[i + 1]);
        }
        Task<DocumentSnapshot> task = document.get();
        idle();
        Map<String, Object> data = task.getResult().getData();
        return (data == null) ? Map.of() : data;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
