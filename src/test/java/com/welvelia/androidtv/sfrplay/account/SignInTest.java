/*
 * Robolectric tests of account sign-in against a local back end started once for the class. Most
 * tests go through signIn: an authenticator service is built, its addAccount answer names the
 * login activity, and that activity's guided-step form is filled and sent. The tests then check
 * the account and token in AccountManager, the loaded profile on the home, the message step after
 * a wrong password, the password check of confirmCredentials, or the toast for an empty password.
 * Two tests add an account straight through each store. await runs the main looper up to 400 times
 * until its condition holds.
 */
package com.welvelia.androidtv.sfrplay.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.GuidedActionsStylist;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import account.credentials.storage.AccountManagerStore;
import account.credentials.storage.LocalAccountRepository;
import account.login.fragment.LoginGuidedStepFragment;
import account.login.fragment.MessageStep;
import backend.Backend;
import backend.SystemPart;
import c.a.a.c.a.authenticator.AccountAuthenticatorService;
import com.welvelia.android.sfrplay.R;
import com.dalrera.android.services.account.api.data.BaseAccount;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.welvelia.androidtv.sfrplay.MainActivity;
import com.welvelia.androidtv.sfrplay.PlayApplication;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Sign-in from the system's add-account request, against the stand-in account servers and accounts.json. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Shared by every test of the class; its request log shows whether the form sent anything.
     */
    private static Backend backend;
    /**
     * Set before each test from Robolectric's application.
     */
    private Application app;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startForProgram();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stopForProgram();
    }

    @Before
    public void application() throws Exception {
        // PlayApplication.onCreate has built the account types (AccountManager2) the steps look up.
        app = RuntimeEnvironment.getApplication();
        // Dropped before any activity is built, so view models of this test use this test's
        // Application.
        SystemPart.forgetViewModelFactory();
    }

    @Test
    public void newUserSignsInWithEachAccountType() throws Exception {
        // Each row: the authenticator service, the string resource of its account type, the login
        // and the password. The last row uses the first row's login and password with another
        // account type.
        Object[][] cases = {
                {AuthenticationServiceTvSfr.class, R.string.dalrera_account_sfr_type_sfr, "0612345678", "secret-one"},
                {AuthenticationServiceTvRed.class, R.string.dalrera_account_sfr_type_red, "b.durand@example.com", "secret-two"},
                {AuthenticationServiceTvNc.class, R.string.dalrera_account_nc_type_nc, "c.petit@example.com", "secret-three"},
                {com.welvelia.androidtv.common.login.ThirdLoginApplication.class, R.string.dalrera_account_sfr_type_rmc_sport, "0612345678", "secret-one"},
        };
        for (Object[] c : cases) {
            // The account type is a resource string, so the check depends on the resources, not on
            // a literal.
            String type = app.getString((Integer) c[1]);
            final FragmentActivity activity = signIn((Class<?>) c[0], type, (String) c[2], (String) c[3]);
            // The login activity finishing marks the end of a successful sign-in.
            await(() -> activity.isFinishing());

            Account account = new Account((String) c[2], type);
            // Exactly one account of this type; each row uses its own type, so earlier rows do not
            // count here.
            assertEquals(1, AccountManager.get(app).getAccountsByType(type).length);
            // The token must be 32 lowercase hexadecimal characters.
            assertTrue(AccountManager.get(app).peekAuthToken(account, type).matches("[0-9a-f]{32}"));
        }
    }

    @Test
    public void signedInUserIsLoadedAndShownOnTheHome() throws Exception {
        final FragmentActivity login = signIn(AuthenticationServiceTvSfr.class, app.getString(R.string.dalrera_account_sfr_type_sfr), "0612345678", "secret-one");
        await(() -> login.isFinishing());
        // The profile provider is reached through PlayApplication, so this cast needs the
        // application built for the tests.
        final ProfileProvider provider = ((PlayApplication) app).getProvider(ProfileProvider.class);
        // The profile is loaded after the login activity finishes, so its display name is read
        // only once it is fully done.
        await(() -> provider.getCurrentProfile().isFullyDone());
        assertEquals("Alice Martin", provider.getCurrentProfile().getDisplayName());

        final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home must show the connected-user message formatted with that display name.
        await(() -> texts(home.getWindow().getDecorView()).contains(app.getString(R.string.menu_connected_user_msg, "Alice Martin")));
    }

    @Test
    public void wrongPasswordShowsTheProgramsMessage() throws Exception {
        String type = app.getString(R.string.dalrera_account_sfr_type_sfr);
        final FragmentActivity activity = signIn(AuthenticationServiceTvSfr.class, type, "0612345678", "wrong-one");
        // A wrong password ends on a MessageStep on top of the form rather than finishing the
        // activity.
        await(() -> current(activity) instanceof MessageStep);

        assertEquals(app.getString(R.string.dalrera_account_error_invalid_login_or_password),
                current(activity).getGuidanceStylist().getDescriptionView().getText().toString());
        assertFalse(activity.isFinishing());
        // No account of the type was added.
        assertEquals(0, AccountManager.get(app).getAccountsByType(type).length);
    }

    @Test
    public void signedInUserConfirmsThePassword() throws Exception {
        String type = app.getString(R.string.dalrera_account_sfr_type_sfr);
        final FragmentActivity login = signIn(AuthenticationServiceTvSfr.class, type, "0612345678", "secret-one");
        await(() -> login.isFinishing());

        AccountAuthenticatorService service = Robolectric.buildService(AuthenticationServiceTvSfr.class).create().get();
        // confirmCredentials for the account just added, with no response or options; its bundle
        // names the activity to start, as addAccount did.
        Intent intent = service.createAuthenticator().confirmCredentials(null, new Account("0612345678", type), null).getParcelable(AccountManager.KEY_INTENT);
        @SuppressWarnings("unchecked")
        final FragmentActivity activity = Robolectric.buildActivity(
                (Class<FragmentActivity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        // The form is ready only once its password row is bound, since row gives null before that.
        await(() -> current(activity) instanceof LoginGuidedStepFragment && row(current(activity), 4) != null);
        GuidedStepSupportFragment form = current(activity);
        // Only the password is typed; the login row is left as the form shows it.
        type(form, 4, "secret-one");
        form.onGuidedActionClicked(form.findActionById(5));
        // Either outcome ends the wait, and the next assertion tells them apart.
        await(() -> activity.isFinishing() || current(activity) instanceof MessageStep);

        assertFalse(current(activity) instanceof MessageStep);
        // The account of the first sign-in is still there.
        assertEquals("0612345678", AccountManager.get(app).getAccountsByType(type)[0].name);
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyRequest() throws Exception {
        // Request count before the attempt, to show that none is sent.
        int requests = backend.requests().size();
        signIn(AuthenticationServiceTvSfr.class, app.getString(R.string.dalrera_account_sfr_type_sfr), "0612345678", "");
        // One run of the main looper is enough, since the refusal needs no answer from the back
        // end.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.dalrera_account_error_invalid_login_or_password), ShadowToast.getTextOfLatestToast());
        // The log has the same size, so the form sent no request.
        assertEquals(requests, backend.requests().size());
    }

    @Test
    public void storeAddsTheAccount() throws Exception {
        String type = app.getString(R.string.dalrera_account_sfr_type_sfr);
        // The store writes straight to AccountManager, with no form and no back end.
        new AccountManagerStore(app, type).addAccount(new BaseAccount("0612345678", type));
        assertEquals("0612345678", AccountManager.get(app).getAccountsByType(type)[0].name);
    }

    @Test
    public void localStoreAddsTheAccount() throws Exception {
        String type = app.getString(R.string.dalrera_account_sfr_type_sfr);
        new LocalAccountRepository(app, type).addAccount(new BaseAccount("0612345678", type));
        // Read back through a second instance, so the account is found from the stored data, not
        // from the first object.
        assertEquals("0612345678", new LocalAccountRepository(app, type).getAccount("0612345678").login);
    }

    /** addAccount of the service's authenticator, then the login form of the activity it names, typed in and sent. */
    private static FragmentActivity signIn(Class<?> serviceClass, String type, String login, String password) throws Exception {
        // asSubclass throws if the class given is no AccountAuthenticatorService.
        AccountAuthenticatorService service = (AccountAuthenticatorService) Robolectric.buildService(serviceClass.asSubclass(AccountAuthenticatorService.class)).create().get();
        // addAccount with no response, token type, features or options; the returned bundle holds
        // the intent of the login activity under KEY_INTENT.
        Intent intent = service.createAuthenticator().addAccount(null, type, null, null, null).getParcelable(AccountManager.KEY_INTENT);
        @SuppressWarnings("unchecked")
        final FragmentActivity activity = Robolectric.buildActivity(
                (Class<FragmentActivity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        // The password row must be bound before typing, since type and row read its view holder.
        await(() -> current(activity) instanceof LoginGuidedStepFragment && row(current(activity), 4) != null);
        GuidedStepSupportFragment form = current(activity);
        type(form, 1, login);     // ACTION_USERNAME
        type(form, 4, password);  // ACTION_MAGIC_NUMBER, the password row
        form.onGuidedActionClicked(form.findActionById(5)); // ACTION_CONNECT
        return activity;
    }

    private static GuidedStepSupportFragment current(FragmentActivity activity) {
        // The guided step on top of the activity's fragments, or null when none is shown; the
        // instanceof tests of the callers cover null.
        return GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
    }

    /** Types into the row's editable field and ends the edit with the keyboard's next key. */
    private static void type(GuidedStepSupportFragment step, long actionId, String text) {
        GuidedActionsStylist.ViewHolder row = row(step, actionId);
        // Editable actions take their text in the description view, the others in the title view.
        TextView field = row.getAction().isDescriptionEditable() ? row.getDescriptionView() : row.getTitleView();
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
    }

    private static GuidedActionsStylist.ViewHolder row(GuidedStepSupportFragment step, long actionId) {
        // -1 when the step has no such action.
        int position = step.findActionPositionById(actionId);
        // The view holder is null while the row is not bound, even when the action exists; callers
        // take null as not ready.
        return position < 0 ? null : (GuidedActionsStylist.ViewHolder) step.getGuidedActionsStylist()
                .getActionsGridView().findViewHolderForAdapterPosition(position);
    }

    private static String texts(View view) {
        // Every TextView's text, each followed by a newline, hidden or not; callers use contains,
        // so a part of the text also matches.
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // At most 400 rounds of running the main looper and sleeping 10 ms, counted in rounds, not
        // by a clock.
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last check after the rounds, so a condition reached in the last round still passes.
        assertTrue("condition not reached", done.call());
    }
}
