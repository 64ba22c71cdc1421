/*
 * Drives the main browse screen: it hosts MainFragment, turns incoming intents into player
 * launches or a deferred jump to the catalog section, and runs a background profile lookup that
 * can sign the user in. Intents are parsed by handleIntent from both onCreate and onNewIntent. A
 * catalog action is only stored there and is acted on in onPostResume, once the fragment can
 * select rows. Login work runs on the presenter selector's network executor and returns through
 * runOnUiThread to update dialogs, the spinner and the fragment. Header transition events from
 * MainFragment are forwarded to listeners registered through addListener.
 */
package com.welvelia.androidtv.sfrplay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v17.leanback.app.BrowseSupportFragment;
import android.support.v17.leanback.widget.PageRow;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dalrera.android.services.core.ui.config.StatusDialogFragment;
import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.model.report.ContentReport;
import com.dalrera.android.tv.v2.provider.ErrorReporter;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.common.config.MenuProvider;
import com.welvelia.androidtv.common.guide.GuideFragment;
import com.welvelia.androidtv.common.util.SpinnerDialogHelper;
import com.welvelia.androidtv.exoplayer.ui.MainPipFragment;
import com.welvelia.androidtv.sfrplay.app.MainFragment;
import com.welvelia.androidtv.sfrplay.app.detail.ProgramDetailActivity;
import com.welvelia.androidtv.sfrplay.app.player.vod.PlayKidsMediaPlayerActivity;
import com.welvelia.androidtv.sfrplay.app.player.vod.PlayMediaPlayerActivity;
import com.welvelia.androidtv.sfrplay.app.replay.CatalogSFRPlayActivity;
import com.welvelia.androidtv.sfrplay.app.replay.ReplayByChannelActivity;
import com.welvelia.androidtv.sfrplay.app.search.PlaySearchActivity;
import com.welvelia.androidtv.sfrplay.app.viewmodel.ReportViewModel;
import com.welvelia.androidtv.sfrplay.card.CardPresenterSelector;
import com.welvelia.androidtv.sfrplay.content.ContentLauncher;
import com.welvelia.androidtv.sfrplay.content.KidsModeHelper;
import com.welvelia.androidtv.sfrplay.settings.PlayMenu;
import com.welvelia.androidtv.vod.ondemand.DiscoverFragment;
import com.welvelia.androidtv.vod.ondemand.OnDemandMyChannelsFragment;
import account.manager.AccountManager2;
import account.api.AccountStore;
import account.error.WrappedException;
import app.ondemand.rows.BrowseRowsFragment;
import app.tv.util.TvIntents;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the guide, discover, my-channels and browse-rows listener interfaces, so those
 * fragments call back into this activity for selection and readiness events.
 */
public class MainActivity extends BaseActivity
        implements GuideFragment.ProgramListener,
        DiscoverFragment.DiscoverListener,
        OnDemandMyChannelsFragment.MyChannelsListener,
        BrowseRowsFragment.CategorySelectedListener {

    /**
     * Intent extra keys for a direct VOD launch. VOD_ID_KEY and VOD_TYPE_KEY also serve as the
     * parameter names that handleIntent matches in deep-link paths.
     */
    public static final String VOD_ID_KEY = "VOD_ID_BUNDLE_KEY";
    public static final String VOD_TYPE_KEY = "VOD_TYPE_BUNDLE_KEY";
    public static final String VOD_CW_ITEM_TO_PLAY_KEY = "VOD_CW_ITEM_TO_PLAY_BUNDLE_KEY";

    public static final String VOD_STORE_ID_KEY = "VOD_STORE_ID_BUNDLE_KEY";

    private static final String LOGIN_VIEW_MSG_KEY = "LOGING_VIEW_MSG_BUNDLE_KEY";

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(MainActivity.class);

    /**
     * Holds the catalog intent from handleIntent until onPostResume handles and clears it. Null
     * means nothing is pending.
     */
    private Intent pendingIntent = null;
    FrameLayout frameLayout;

    MainFragment mainFragment;
    MainPipFragment playerView;

    /**
     * The exit or multi-account dialog most recently built here. Each new builder replaces it, and
     * the button handlers dismiss whatever it refers to.
     */
    private Dialog dialog;
    private ProfileProvider provider;
    /**
     * Receivers of the header transition events forwarded from MainFragment. Filled by addListener
     * and emptied in onStop.
     */
    private List<BrowseSupportFragment.BrowseTransitionListener> listeners = new ArrayList<>();
    /**
     * Static, so it is shared by every instance and outlives activity recreation within the
     * process. It is set when the catalog action arrives, and onBackPressed reads it to leave for
     * the home screen instead of reopening the headers.
     */
    public static boolean catalogRequested = Boolean.FALSE;

    /**
     * Marks the app enabled when the current profile is connected. Otherwise, if the app is not
     * yet enabled, it fetches profiles off the UI thread and offers them through
     * showAccountChooser. When the profile is disconnected but the app is already enabled, nothing
     * happens.
     */
    public void checkSilentLogin() {
        ProfileProvider service = app.getService(ProfileProvider.class);
        // A null current profile counts as logged out.
        boolean loggedIn = service.getCurrentProfile() != null && service.getCurrentProfile().isConnected();
        if (loggedIn) {
            app.setEnabled(true);
        }
        if (!loggedIn && !app.isEnabled()) {
            // The profile lookup runs on the shared network executor, not on the UI thread.
            app.getPresenterSelector().getNetworkExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final List<ProfileProvider.ProfileInfo> profiles = provider.getProfiles();
                        if (profiles != null && profiles.size() > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The activity may have been destroyed while profiles were
                                    // fetched, and a dialog must not be shown on a destroyed
                                    // window, so the chooser is skipped in that case.
                                    if (!isDestroyed()) {
                                        showAccountChooser(profiles);
                                    }
                                }
                            });
                        }
                    } catch (ProfileProvider.ProviderException e) {
                    }
                }
            });
        }
    }

    /**
     * Picks the kids dialog theme when the current profile is a kids profile, so dialogs built
     * through this method match the active mode.
     */
    protected AlertDialog.Builder createDialogBuilder() {
        if (KidsModeHelper.isKidsProfile(getApplication())) {
            return new AlertDialog.Builder(this, R.style.AndroidtvDialog_Kids);
        } else {
            return new AlertDialog.Builder(this, R.style.AndroidtvDialog);
        }
    }

    public MainFragment getMainFragment() {
        return mainFragment;
    }

    public MainPipFragment getPlayerView() {
        return playerView;
    }

    /**
     * Reports a view of the all-channels catalog. ViewModelProviders.of(this) returns the same
     * activity-scoped ReportViewModel on every call.
     */
    public void onDataReady() {
        ViewModelProviders.of(this).get(ReportViewModel.class).sendReport(ContentReport.builder().setContentId("allchannels_catalog").build());
    }

    @Override
    public void onDiscoverReady() {
        ViewModelProviders.of(this).get(ReportViewModel.class).sendReport(ContentReport.builder().setContentId("discover_catalog").build());
    }

    /**
     * Handles three cases. With the headers hidden, it either leaves for the home screen (when a
     * catalog intent was received) or slides the headers back in. With the headers shown and this
     * activity at the task root, it asks for confirmation before finishing. In every other case,
     * default back handling applies.
     */
    @Override
    public void onBackPressed() {
        if (!mainFragment.isShowingHeaders()) {
            if (catalogRequested == Boolean.TRUE) {
                TvIntents.goToHome(this);
            } else {
                mainFragment.startHeadersTransition(true);
            }
        } else if (isTaskRoot()) {
            AlertDialog.Builder adb = createDialogBuilder();
            adb.setTitle(R.string.app_name);
            adb.setMessage(R.string.exit_on_back_pressed_message);
            adb.setPositiveButton(R.string.androidtv_btn_close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if(dialog != null){
                        dialog.dismiss();
                    }
                    // finish() runs even when dialog is null.
                    finish();
                }
            });
            adb.setNegativeButton(R.string.androidtv_btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if(dialog != null){
                        dialog.dismiss();
                    }
                }
            });
            adb.setCancelable(true);
            // Stored in the field so the button handlers above can dismiss it.
            this.dialog = adb.create();
            this.dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached for the login calls, which read it from executor threads.
        provider = app.getService(ProfileProvider.class);
        setContentView(R.layout.play_main_activity);
        // Errors reported to the application (a failed web-service call) show in the error dialog.
        showDialog();
        frameLayout = findViewById(R.id.main_activity_frame);

        // setContentView must run first, because MainFragment is declared in the layout and is
        // looked up here by id.
        this.mainFragment = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment);

        // Parses the launching intent. A catalog action is only stored here and is completed in
        // onPostResume.
        handleIntent(getIntent());

        StatusDialogFragment statusDialogFragment = StatusDialogFragment.newInstance();

        // The status fragment is added without a container view, under the tag upgrade_fragment.
        getSupportFragmentManager().beginTransaction().add(statusDialogFragment, "upgrade_fragment").commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Re-parses each new intent. getIntent() still returns the intent that started the
        // activity, since setIntent is not called.
        handleIntent(intent);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        // Runs after the fragments have resumed, which is why the deferred catalog request is
        // handled here rather than in handleIntent.
        super.onPostResume();
        if (pendingIntent != null) {

            if (pendingIntent.getAction() != null) {
                if (pendingIntent.getAction().equals("com.welvelia.androidtv.sfrplay.SHOW_SFRPLAY_CATALOG")) {

                    Bundle args = new Bundle();
                    // Passes a true bkfd flag in the selection arguments for the catalog category.
                    args.putBoolean("bkfd", true);

                    // A position of -1 means the catalog row is not in the adapter yet. In that
                    // case the rows are built and the catalog fragment is created before the
                    // selection below.
                    if (mainFragment.findRowPosition(PlayMenu.MENU_CATALOG.sectionIndex) == -1) {
                        LOG.info("Catalog fragment does not exist yet");

                        //not exists create it first
                        mainFragment.ensureRows();
                        PageRow row = mainFragment.findRow(PlayMenu.MENU_CATALOG.sectionIndex);

                        if (row != null) {
                            mainFragment.getFragmentFactory().createFragment(row);
                        }
                    } else {
                        LOG.info("Catalog fragment is already created");
                    }

                    MenuProvider.MenuEntry entry = mainFragment.findCategory(PlayMenu.MENU_CATALOG.sectionIndex);
                    // The category is selected only if the fragment is resumed. The pending intent
                    // is cleared either way, so a request that arrives while the fragment is not
                    // resumed is dropped.
                    if (mainFragment.isResumed()) {
                        mainFragment.selectCategoryWithState(entry, args);
                    }
                }
            }
            // Cleared so that a later resume does not repeat the catalog jump.
            pendingIntent = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new forwarding listener is installed on every resume. It walks the listeners list at
        // the time of each event, so listeners added later still receive events.
        mainFragment.setBrowseTransitionListener(new BrowseSupportFragment.BrowseTransitionListener() {
            @Override
            public void onHeadersTransitionStart(boolean isActivated) {
                for (Iterator<BrowseSupportFragment.BrowseTransitionListener> i = listeners.iterator(); i.hasNext(); ) {
                    BrowseSupportFragment.BrowseTransitionListener listener = i.next();
                    listener.onHeadersTransitionStart(isActivated);
                }
            }

            @Override
            public void onHeadersTransitionStop(boolean menuVisible) {
                for (Iterator<BrowseSupportFragment.BrowseTransitionListener> i = listeners.iterator(); i.hasNext(); ) {
                    BrowseSupportFragment.BrowseTransitionListener listener = i.next();
                    listener.onHeadersTransitionStop(menuVisible);
                }
            }
        });

    }

    @Override
    public boolean onSearchRequested() {
        startActivity(new Intent(this, PlaySearchActivity.class));
        // Returning true reports the search request as handled after the app's own search screen
        // is started.
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // If the profile is not a kids one but the menu still has a youth row, the app restarts
        // from PlayDefaultMainAndroidTv in a new task. CLEAR_TASK removes the current task, and
        // this activity finishes.
        if(!KidsModeHelper.isKidsProfile(getApplication())){
            if(mainFragment.findRow(PlayMenu.MENU_YOUTH.sectionIndex) != null){
                Intent intent = new Intent(this, PlayDefaultMainAndroidTv.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Because the list is emptied here, listeners must be added again after the activity stops
        // and restarts.
        listeners.clear();
    }

    @Override
    public void onViewReady() {
        ViewModelProviders.of(this).get(ReportViewModel.class).sendReport(ContentReport.builder().setContentId("mychannels_catalog").build());
    }

    /**
     * Remove a listener
     *
     * @param listener listener to remove
     */
    public void removeListener(BrowseSupportFragment.BrowseTransitionListener listener) {
        // Null is ignored. Removing a listener that is not in the list changes nothing.
        if (listener != null) {
            listeners.remove(listener);
        }
    }


    /**
     * Index of the profile picked in the multi-account dialog. It is reset to 0 each time the
     * chooser opens.
     */
    private int selectedIndex = -1;

    /**
     * With several profiles, shows a single-choice list with the first entry preselected and logs
     * in with the chosen profile on OK. With exactly one profile, shows a small notice for two
     * seconds and logs in right away. In both cases the app is marked enabled as soon as login
     * starts, before its result is known. A null or empty list does nothing.
     */
    public void showAccountChooser(final List<ProfileProvider.ProfileInfo> profiles) {
        selectedIndex = 0;
        if (profiles != null && profiles.size() > 0) {
            if (profiles.size() > 1) {
                String[] profileNames = new String[profiles.size()];
                for (int i = 0; i < profiles.size(); i++) {
                    profileNames[i] = profiles.get(i).name;
                }

                AlertDialog.Builder adb = createDialogBuilder();
                adb.setTitle(R.string.home_instant_login_dialog_multiple_account_message);
                adb.setNegativeButton(R.string.androidtv_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                adb.setPositiveButton(R.string.androidtv_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The handler's parameter named dialog shadows the field, hence the
                        // qualified MainActivity.this.dialog.
                        if (MainActivity.this.dialog != null) {
                            MainActivity.this.dialog.dismiss();
                        }
                        if (selectedIndex >= 0 && selectedIndex <= profiles.size()) {
                            loginWithProfile(profiles.get(selectedIndex));
                        }
                    }
                });

                // Updates selectedIndex as the user moves through the list. If the user never
                // moves, the OK handler uses the preselected index 0.
                adb.setSingleChoiceItems(profileNames, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedIndex = which;
                    }
                });


                adb.setCancelable(true);
                dialog = adb.create();
                dialog.show();
            } else {
                String msg = getString(R.string.home_silent_login_dialog_single_account_message, profiles.get(0).name);
                AlertDialog.Builder adb = new AlertDialog.Builder(this, R.style.AndroidtvDialog_Small);
                adb.setTitle(R.string.app_name);
                adb.setMessage(msg);
                adb.setCancelable(true);

                final AlertDialog dg = adb.create();
                // The window attributes are adjusted before show(): gravity top-right, a y offset
                // of 100 and a width of 200.
                WindowManager.LayoutParams lp = dg.getWindow().getAttributes();
                lp.gravity = Gravity.TOP | Gravity.RIGHT;
                lp.y = 100;
                lp.width = 200;
                dg.show();

                // A one-shot Timer dismisses the notice after 2000 ms and then cancels itself so
                // its thread ends.
                final Timer t = new Timer();
                t.schedule(new TimerTask() {
                    public void run() {
                        if (dg != null) {
                            dg.dismiss();
                        }
                        t.cancel();
                    }
                }, 2000);

                // Login starts immediately, without waiting for the notice to close.
                loginWithProfile(profiles.get(0));
            }
            app.setEnabled(true);
        }
    }

    /**
     * Checks three kinds of intent in order. A VOD_ID_KEY extra starts the player directly. A data
     * URI with this app's authority is parsed for the same id and type as path parameters.
     * Otherwise, the catalog action is stored for onPostResume. pendingIntent is cleared first so
     * that an earlier catalog request does not outlive a newer intent.
     */
    private void handleIntent(Intent intent) {
        pendingIntent = null;
        if (intent.hasExtra(VOD_ID_KEY)) {
            // View a full program

            String vodId = intent.getStringExtra(VOD_ID_KEY);
            // The type defaults to VOD. An unknown or null type string makes valueOf throw, and
            // the catch keeps the default.
            Content.ContentType vodType = Content.ContentType.VOD;
            if (intent.hasExtra(VOD_TYPE_KEY)) {
                try {
                    vodType = Content.ContentType.valueOf(intent.getStringExtra(VOD_TYPE_KEY));
                } catch (Exception ignore) {
                }
            }

            // Optional continue-watching item handed on to the player; null when the extra is
            // absent.
            IContinueWatchingProvider.ContinueWatchingItem vodItem = null;
            if (intent.hasExtra(VOD_CW_ITEM_TO_PLAY_KEY)) {
                vodItem = (IContinueWatchingProvider.ContinueWatchingItem) intent.getSerializableExtra(VOD_CW_ITEM_TO_PLAY_KEY);
            }


            // Kids profiles get the kids player. The extra named FROM_LANCHER_CATEGORY is only
            // tested for presence and passed on as a flag.
            if (KidsModeHelper.isKidsProfile(getApplication())) {
                PlayKidsMediaPlayerActivity.launch(this, vodId, vodType, intent.hasExtra("com.dalrera.androidtv.launcher.FROM_LANCHER_CATEGORY"), vodItem);
            } else {
                PlayMediaPlayerActivity.start(this, vodId, vodType, intent.hasExtra("com.dalrera.androidtv.launcher.FROM_LANCHER_CATEGORY"), vodItem);
            }

        } else if (intent.getData() != null && intent.getData().getAuthority() != null && intent.getData().getAuthority().equals("com.welvelia.androidtv.sfrplay")) {


            // Only the first path segment is read, as key=value pairs joined by '&'. For example,
            // VOD_ID_BUNDLE_KEY=abc&VOD_TYPE_BUNDLE_KEY=VOD splits into [VOD_ID_BUNDLE_KEY, abc]
            // and [VOD_TYPE_BUNDLE_KEY, VOD], giving id abc and type VOD.
            List<String> stringList = intent.getData().getPathSegments();
            String[] splitVodIdParams = stringList.isEmpty() ? new String[0] : stringList.get(0).split("&");
            String[] idParamsSplit = null;
            String[] typeParamsSplit = null;
            if (splitVodIdParams.length > 0) {
                if (!splitVodIdParams[0].isEmpty()) {
                    idParamsSplit = splitVodIdParams[0].split("=");
                }
            }
            if (splitVodIdParams.length > 1) {
                if (!splitVodIdParams[1].isEmpty()) {
                    typeParamsSplit = splitVodIdParams[1].split("=");
                }
            }

            // The id pair must carry a value and its key must be exactly VOD_ID_KEY; otherwise the
            // link is ignored.
            if (idParamsSplit != null && idParamsSplit.length > 1 && idParamsSplit[0].equals(VOD_ID_KEY)) {
                String vodId = idParamsSplit[1];
                Content.ContentType vodType = Content.ContentType.VOD;
                // A type pair without '=' leaves typeParamsSplit with one element. Reading index 1
                // then throws, and the catch keeps VOD.
                if (typeParamsSplit != null && typeParamsSplit[0].equals(VOD_TYPE_KEY)) {
                    try {
                        vodType = Content.ContentType.valueOf(typeParamsSplit[1]);
                    } catch (Exception ignore) {
                    }
                }
                // Deep links carry no continue-watching item, so null is passed.
                if (KidsModeHelper.isKidsProfile(getApplication())) {
                    PlayKidsMediaPlayerActivity.launch(this, vodId, vodType, intent.hasExtra("com.dalrera.androidtv.launcher.FROM_LANCHER_CATEGORY"), null);
                } else {
                    PlayMediaPlayerActivity.start(this, vodId, vodType, intent.hasExtra("com.dalrera.androidtv.launcher.FROM_LANCHER_CATEGORY"), null);
                }
            }
        } else if (intent.getAction() != null) {
            if (intent.getAction().equals("com.welvelia.androidtv.sfrplay.SHOW_SFRPLAY_CATALOG")) {
                // pendingIntent is the intent just assigned, so catalogRequested is set whenever
                // the catalog action arrives.
                pendingIntent = intent;
                if (pendingIntent != null) {
                    catalogRequested = Boolean.TRUE;
                }
            }
        }
    }

    /**
     * Maps the exception class to a TvError code, checking the types in this order and taking the
     * first match. Anything unmatched reports DEFAULT. The application is cast to PlayApplication
     * to reach its ErrorReporter service.
     */
    private void reportLoginError(Exception e) {
        TvError.ErrorCode errorCode = TvError.ErrorCode.DEFAULT;

        if (e instanceof ProfileProvider.DeviceException) {
            errorCode = TvError.ErrorCode.BAD_CREDENTIAL;
        } else if (e instanceof WrappedException) {
            errorCode = TvError.ErrorCode.NETWORK_ERROR;
        } else if (e instanceof AccountStore.MissingAccountException) {
            errorCode = TvError.ErrorCode.ACCOUNT_NOT_AVAILABLE;
        } else if (e instanceof ProfileProvider.NetworkException) {
            errorCode = TvError.ErrorCode.PASSWORD_RESET;
        } else if (e instanceof ProfileProvider.ServerException) {
            errorCode = TvError.ErrorCode.ACCOUNT_LOCKED;
        } else if (e instanceof AccountManager2.AccountNotFoundException) {
            errorCode = TvError.ErrorCode.GET_TOKEN_ERROR;
        }

        TvError error = TvError.builder()
                .withErrorCode(errorCode)
                .build();

        ((PlayApplication) getApplication()).getService(ErrorReporter.class).addError(error);
    }


    /**
     * Add a listener
     *
     * @param listener listener to add
     */
    public void addListener(BrowseSupportFragment.BrowseTransitionListener listener) {
        // Null is ignored. The same listener added twice is notified twice.
        if (listener != null) {
            listeners.add(listener);
        }
    }


    /**
     * Shows the spinner, then selects the profile on the network executor. On success it hides the
     * spinner and re-runs the fragment's onResume. On any of the listed ProfileProvider exceptions
     * it hides the spinner and reports the error. Both follow-ups run on the UI thread and are
     * skipped if the activity is finishing.
     */
    private void loginWithProfile(final ProfileProvider.ProfileInfo profile) {

        SpinnerDialogHelper.showSpinner(this);
        app.getPresenterSelector().getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    provider.selectProfile(profile.name, profile.id);
                    if (!isFinishing()) {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                            }
                        });
                    }

                } catch (ProfileProvider.ProviderException | ProfileProvider.ConnectionException
                         | ProfileProvider.AuthException | ProfileProvider.NetworkException
                         | ProfileProvider.DeviceException | ProfileProvider.TokenException
                         | ProfileProvider.ServerException | ProfileProvider.ProfileException
                         | ProfileProvider.ProfileRightsException e) {
                    if (!isFinishing()) {
                        final Exception failure = e;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleLoginError(failure);
                            }
                        });
                    }
                }
            }
        });
    }


    private void handleLoginError(Exception e) {
        SpinnerDialogHelper.hideSpinner(this);
        reportLoginError(e);
    }

    private void hideProgress() {
        SpinnerDialogHelper.hideSpinner(this);
        // Calls the fragment's onResume directly so its resume logic runs again with the newly
        // selected profile.
        mainFragment.onResume();
    }

    /**
     * A hidden channel opens the program detail screen. Any other channel reports a
     * CONTENT_WITH_NO_RIGHT error instead.
     */
    @Override
    public void onProgramSelected(Channel selectedChannel, Program program) {

        if (selectedChannel.isHidden()) {

            // View a full program
            ProgramDetailActivity.start(this, selectedChannel, program, this);
        } else {
            TvError error = TvError.builder()
                    .withErrorCode(TvError.ErrorCode.CONTENT_WITH_NO_RIGHT)
                    .build();

            // The application context is cast to GridFragmentHost to reach ErrorReporter.
            GridFragmentHost host = (GridFragmentHost) getApplicationContext();
            host.getService(ErrorReporter.class).addError(error);
        }
    }

    @Override
    public void onItemClicked(Object item) {
        ContentLauncher.openItem(this, item);
    }

    /**
     * Returns this app's CardPresenterSelector, a subtype of the common one, bound to the caller's
     * lifecycle owner.
     */
    @Override
    public com.welvelia.androidtv.common.presenters.CardPresenterSelector providePresenter(LifecycleOwner owner) {
        return new CardPresenterSelector(this, owner);

    }

    @Override
    public void onCategorySelected(Asset asset) {
        // Assets in the VOD_CATALOG section open the catalog screen, and every other section opens
        // replay by channel. A null asset or null section does nothing.
        if (asset != null && asset.getSection() != null) {
            switch (asset.getSection()) {
                case VOD_CATALOG:
                    CatalogSFRPlayActivity.start(this, asset, this);
                    break;
                default:
                    ReplayByChannelActivity.start(this, asset, this);
                    break;
            }
        }
    }


}
