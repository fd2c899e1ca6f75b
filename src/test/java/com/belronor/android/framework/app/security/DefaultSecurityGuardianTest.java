/*
 * Exercises DefaultSecurityGuardian's sign-in and registration against a StandInServer started
 * before each test. Each test checks the outcome a request reports and the credentials kept in the
 * "wsi_security" preferences. Results need time and the main looper, so await alternately sleeps
 * and idles the looper until one arrives. Unbuildable and offline cases come from removing the
 * active network, from a services url that is not a usable URL, and from a settings proxy without
 * a registration URL.
 */
package com.belronor.android.framework.app.security;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.authentication.WSIAppAuthenticationSettings;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DefaultSecurityGuardianTest {
    private final WSIApp mApp = (WSIApp) RuntimeEnvironment.getApplication();
    private StandInServer mServer;
    private DefaultSecurityGuardian mGuardian;
    private final SharedPreferences mKept = mApp.getSharedPreferences("wsi_security", Context.MODE_PRIVATE);

    /** Records the outcome a request reports. */
    private static class Outcome implements SecurityServerRequestCallback {
        /**
         * Null until the request reports; every callback except starting overwrites it with a tag,
         * failures adding the server's message.
         */
        String result;

        public void starting() {
        }

        public void success() {
            result = "success";
        }

        public void failure(String errorMessage) {
            result = "failure: " + errorMessage;
        }

        public void networkOffline() {
            result = "offline";
        }

        public void buildRequestFailed() {
            result = "not built";
        }
    }

    @Before
    public void startServer() throws Exception {
        mServer = StandInServer.start();
        // Each test gets a fresh server, with the app reloaded to use its url.
        restartApp(mServer.getUrl() + "/");
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /** Points the servers' URL elsewhere and starts the app's settings again, as a new start does. */
    private void restartApp(String servicesUrl) {
        // commit, not apply, so the url is written before onCreate reloads the settings; the
        // guardian is built only after, from the reloaded app.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString("services_url", servicesUrl).commit();
        mApp.onCreate();
        mGuardian = new DefaultSecurityGuardian(mApp);
    }

    private static String await(Outcome outcome) throws InterruptedException {
        // At most 250 rounds of 20 ms, about five seconds; null comes back if nothing was
        // reported, which fails the caller's equality check.
        for (int i = 0; i < 250 && outcome.result == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome.result;
    }

    @Test
    public void signInKeepsTheCredentialsAndAFailureClearsThem() throws Exception {
        Outcome outcome = new Outcome();
        mGuardian.authenticateUser("demo@example.com", "sunshine", outcome);
        assertEquals("success", await(outcome));
        // A successful sign-in keeps both credentials; the failure below clears them, so both read
        // as the "" default.
        assertEquals("demo@example.com", mKept.getString("user_name", ""));
        assertEquals("sunshine", mKept.getString("password", ""));

        outcome = new Outcome();
        mGuardian.authenticateUser("demo@example.com", "rain", outcome);
        assertEquals("failure: Wrong user name or password", await(outcome));
        assertEquals("", mKept.getString("user_name", ""));
        assertEquals("", mKept.getString("password", ""));
    }

    @Test
    public void aRegisteredUserCanSignInOnce() throws Exception {
        Outcome outcome = new Outcome();
        mGuardian.registerUser("new@example.org", "snow", outcome);
        assertEquals("success", await(outcome));
        // Registering keeps no credentials; a second registration of the same address is refused,
        // yet the address can then sign in.
        assertEquals("", mKept.getString("user_name", ""));
        outcome = new Outcome();
        mGuardian.registerUser("new@example.org", "snow", outcome);
        assertEquals("failure: This user exists", await(outcome));
        outcome = new Outcome();
        mGuardian.authenticateUser("new@example.org", "snow", outcome);
        assertEquals("success", await(outcome));
    }

    @Test
    public void offlineAndUnbuildableRequestsAreReportedAsSuch() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the request reports offline; the saved network is restored
        // afterwards.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Outcome outcome = new Outcome();
        mGuardian.authenticateUser("demo@example.com", "sunshine", outcome);
        assertEquals("offline", await(outcome));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        restartApp("no server/");
        outcome = new Outcome();
        mGuardian.authenticateUser("demo@example.com", "sunshine", outcome);
        assertEquals("not built", await(outcome));

        WSIAppAuthenticationSettings settings = mApp.getSettingsManager().getSettings(WSIAppAuthenticationSettings.class);
        // Forwards every call to the real settings except getRegUserUrl, which returns null,
        // leaving the registration task no URL to build from.
        WSIAppAuthenticationSettings noUrl = (WSIAppAuthenticationSettings) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WSIAppAuthenticationSettings.class},
                (proxy, method, args) -> method.getName().equals("getRegUserUrl") ? null : method.invoke(settings, args));
        outcome = new Outcome();
        new DefaultUserRegistrationServerRequestTask(outcome, mGuardian, "new@example.org", "snow").execute(noUrl);
        assertEquals("not built", await(outcome));
    }
}
