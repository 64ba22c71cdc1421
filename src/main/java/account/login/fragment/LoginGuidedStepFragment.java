/*
 * Drives a TV login form built from Leanback guided actions: it picks a stored account, types a
 * username and password, or waits for a magic-number key to be validated, and reports results to
 * the host activity through LoginView. onCreate reads the factory arguments. Each onResume
 * detaches earlier observers, may request a magic number, clears the password row and, when
 * reloadAccounts is set, loads known accounts, whose observer rebuilds every row through
 * showLoginActions. Clicks go through resolveAccountType and attemptLogin to login2 or
 * confirmLogin, or straight to connectAccount for a stored account. Each request keeps its
 * LiveData and Observer pair in fields so removeObservers can detach it later.
 */
package account.login.fragment;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.Transformations;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import account.manager.AccountManager2;
import account.api.AccountRepository;
import account.api.AccountRepository.KeyValue;
import account.api.AccountRepository.OperationResult;
import account.api.AccountRepository.StringPair;
import account.login.contract.LoginView;
import account.ui.androidtv.login.R;

import com.dalrera.android.services.account.ui.androidtv.login_account_provider.LoginAccountProviderTv;
import com.dalrera.android.services.account.ui.androidtv.utils.ErrorMessages;
import com.dalrera.android.services.account.ui.androidtv.utils.HtmlUtils;
import com.dalrera.android.services.account.ui.androidtv.utils.MagicNumberManager;
import com.dalrera.android.services.account.ui.androidtv.utils.SpinnerUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Guided step form to connect a user to an account.
 */
public class LoginGuidedStepFragment extends GuidedStepSupportFragment {

    /**
     * Bundle keys written by the three factory methods and read back by readArguments; a key
     * changed on one side must change on the other.
     */
    private static final String ARG_LOGIN = "l_bks_login";
    private static final String ARG_SHOW_GO_OFFERS = "l_bkb_show_go_offers";
    private static final String ARG_PASSWORD_CONFIRMATION = "l_bkb_password_confirmation";
    private static final String ARG_MAGIC_NUMBER = "l_bkb_magic_number";
    private static final String ARG_LOGIN_ACCOUNT_PROVIDER = "l_bkp_login_account_provider";
    private static final String ARG_LOGIN_ACCOUNT_PROVIDERS = "l_bkp_login_account_providers";

    /**
     * Row ids. The password row uses ACTION_MAGIC_NUMBER, every stored-account row shares
     * ACTION_ACCOUNT_PROVIDER and is told apart by its title, and ACTION_NONE marks the separator.
     */
    private static final int ACTION_NONE = -1;
    private static final int ACTION_USERNAME = 1;
    private static final int ACTION_SELECT_ACCOUNT = 2;
    private static final int ACTION_ACCOUNT_PROVIDER = 3;
    private static final int ACTION_MAGIC_NUMBER = 4;
    private static final int ACTION_CONNECT = 5;
    private static final int ACTION_DISCOVER = 10;
    private static final int ACTION_FORGOT_PASSWORD = 11;
    private static final int ACTION_FORGOTTEN_LOGIN = 13;
    private static final int ACTION_FIRST_CONNECTION = 14;

    /**
     * Text keyboard with the e-mail variation, used for the rows where a username is typed.
     */
    private static final int INPUT_TYPE_EMAIL = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;

    private static final Logger LOG = LoggerFactory.getLogger(LoginGuidedStepFragment.class);

    /**
     * Filled by readArguments. passwordConfirmation switches the username row to read-only, hides
     * the Discover row and routes attemptLogin to confirmLogin.
     */
    private boolean passwordConfirmation = false;
    private boolean showGoOffers = false;
    private boolean magicNumberEnabled = false;
    /**
     * Starts true so the first onResume loads accounts. onResume sets it to false and
     * connectAccount sets it back to true on status 1, which makes the next onResume rebuild the
     * form.
     */
    private boolean reloadAccounts = true;

    /**
     * login comes from the arguments and is overwritten by attemptLogin and by connectAccount on
     * status 1. magicNumber is the key currently displayed, deleted through MagicNumberManager
     * when it is replaced or the view is destroyed.
     */
    private String login;
    private String magicNumber;

    /**
     * When a single provider is set, it wins over the list in loadAccountTypes, the account
     * mapping, the guidance text and resolveAccountType.
     */
    @Nullable
    private LoginAccountProviderTv accountProvider;
    @Nullable
    private ArrayList<LoginAccountProviderTv> accountProviders;
    /**
     * Built by showLoginActions and read back by getUsernameText and getPasswordText.
     */
    private GuidedAction usernameAction;
    private GuidedAction passwordAction;
    /**
     * Last non-null account list delivered to the account observer; showLoginActions uses it to
     * choose the stored-account layout.
     */
    private List<KeyValue<LoginAccountProviderTv>> availableProviders;
    private LoginView listener;
    /**
     * Each request overwrites its pair, so removeObservers only detaches the most recent observer
     * of each kind.
     */
    private Observer<List<KeyValue<LoginAccountProviderTv>>> accountTypesObserver;
    private LiveData<List<KeyValue<LoginAccountProviderTv>>> accountTypesLiveData;
    private Observer<OperationResult> connectObserver;
    private LiveData<OperationResult> connectLiveData;
    private Observer<OperationResult> loginObserver;
    private LiveData<OperationResult> loginLiveData;
    private Observer<OperationResult> confirmObserver;
    private LiveData<OperationResult> confirmLiveData;

    /**
     * Maps the label shown on a stored-account row to its entry. When two entries produce the same
     * label, the later one wins.
     */
    HashMap<String, KeyValue<LoginAccountProviderTv>> providersByLabel = new HashMap<>();

    /**
     * Remove all observers if needed
     */
    private void removeObservers() {
        // Each pair is null until its request has run once, hence both checks. Called before new
        // observers are attached in onResume and again in onDestroyView.
        if (accountTypesLiveData != null && accountTypesObserver != null) {
            accountTypesLiveData.removeObserver(accountTypesObserver);
        }
        if (loginLiveData != null && loginObserver != null) {
            loginLiveData.removeObserver(loginObserver);
        }
        if (connectLiveData != null && connectObserver != null) {
            connectLiveData.removeObserver(connectObserver);
        }
        if (confirmLiveData != null && confirmObserver != null) {
            confirmLiveData.removeObserver(confirmObserver);
        }
    }

    /**
     * Inner class, so it reads the outer magicNumberEnabled to switch to a layout that holds the
     * magic-number view. Its own magicNumber field holds the key to show when the view is first
     * created.
     */
    public class LoginGuidance extends GuidanceStylist {
        private TextView magicNumberView;
        private String magicNumber = null;

        @Override
        public int onProvideLayoutId() {
            if (magicNumberEnabled) {
                return R.layout.androidtv_login_connection_step_fragment;
            }
            return super.onProvideLayoutId();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, GuidanceStylist.Guidance guidance) {
            View view = super.onCreateView(inflater, container, guidance);
            // The lookup result is null-checked, so getMagicNumberView can return null when the
            // inflated layout has no such view.
            magicNumberView = view.findViewById(R.id.guidance_magic_number);
            if (magicNumberView != null) {
                magicNumberView.setText(magicNumber);
            }

            return view;
        }

        public TextView getMagicNumberView() {
            return magicNumberView;
        }

        public void setMagicNumber(String magicNumber) {
            this.magicNumber = magicNumber;
        }
    }

    /**
     * Clear the text typed in the password action
     */
    private void clearMagicNumber() {
        // Clears the password row, whose id is ACTION_MAGIC_NUMBER, and notifies its position so
        // the row redraws. The magic-number key is left untouched. Does nothing before the rows
        // exist.
        GuidedAction action = findActionById(ACTION_MAGIC_NUMBER);
        if (action != null) {
            action.setDescription("");
            notifyActionChanged(findActionPositionById(ACTION_MAGIC_NUMBER));
        }
    }

    // region [Retrieve action text]
    @Nullable
    private String getUsernameText() {
        // The rows edit their description (descriptionEditable): the edited text takes precedence
        // over the description. The result is null when both are empty or the username row was
        // never built.
        if (usernameAction != null) {
            if (!TextUtils.isEmpty(usernameAction.getEditDescription())) {
                return usernameAction.getEditDescription().toString();
            } else if (!TextUtils.isEmpty(usernameAction.getDescription())) {
                return usernameAction.getDescription().toString();
            }
        }

        return null;
    }

    @Nullable
    private String getPasswordText() {
        // Same precedence as getUsernameText. It reads passwordAction without a null check, so it
        // expects showLoginActions to have built the rows.
        if (!TextUtils.isEmpty(passwordAction.getEditDescription())) {
            return passwordAction.getEditDescription().toString();
        } else if (!TextUtils.isEmpty(passwordAction.getDescription())) {
            return passwordAction.getDescription().toString();
        }
        return null;
    }
    // endregion

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        // Returning true asks Leanback to collapse the open sub-action list. Help rows only notify
        // the listener, a stored-account row starts connectAccount, and the username row inside
        // the account picker copies the typed name to the parent row.
        if (action.getId() == ACTION_FIRST_CONNECTION) {
            if (listener != null) {
                listener.onFirstConnection();
            }
        } else if (action.getId() == ACTION_FORGOTTEN_LOGIN) {
            if (listener != null) {
                listener.onForgottenLogin();
            }
        } else if (action.getId() == ACTION_FORGOT_PASSWORD) {
            if (listener != null) {
                listener.onForgotPassword();
            }
        } else if (action.getId() == ACTION_ACCOUNT_PROVIDER) {
            // Looks up the row by the label that addProviderAction set as its title. The entry key
            // is passed as the login and the provider's account type resource as the type.
            KeyValue<LoginAccountProviderTv> selected = providersByLabel.get(action.getTitle());
            connectAccount(getString(selected.getValue().getAccountType()), selected.getKey());
            return true;
        } else if (action.getId() == ACTION_USERNAME) {
            GuidedAction usernameSpinner = findActionById(ACTION_SELECT_ACCOUNT);
            if (usernameSpinner != null) {
                usernameSpinner.setDescription(getUsernameText());
                notifyActionChanged(findActionPositionById(ACTION_SELECT_ACCOUNT));
            }
        }
        return true;
    }

    @Override
    public void onAttach(Context context) {
        // The host context must implement LoginView, otherwise attaching fails with
        // IllegalArgumentException. onDetach clears the listener, which is why most callbacks
        // check it for null.
        super.onAttach(context);
        try {
            listener = (LoginView) context;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Activity should implements " + LoginView.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before the view and its guidance are created, because
        // onCreateGuidance reads accountProvider and the stylist's layout depends on
        // magicNumberEnabled.
        readArguments(getArguments());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Observers are dropped with the view and the displayed key is deleted, so onResume
        // requests a fresh one.
        removeObservers();

        if (!TextUtils.isEmpty(magicNumber)) {
            MagicNumberManager.deleteMagicNumber(magicNumber);
        }
        this.magicNumber = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        this.listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Detaching first keeps repeated resumes from stacking observers on the same LiveData. A
        // new magic number is requested on every resume while the feature is enabled.
        removeObservers();

        if (magicNumberEnabled) {
            listenMagicNumber();
        }

        if (findActionById(ACTION_MAGIC_NUMBER) != null) {
            clearMagicNumber();
        }

        // Resetting the flag right after the request means accounts load once per set flag, not on
        // every resume.
        if (reloadAccounts) {
            loadAccountTypes();
            reloadAccounts = false;
        }
    }

    /**
     * Display the list of connection actions
     */
    public void showLoginActions() {
        // Rebuilds the whole list and replaces it with setActions. Username row variants:
        // confirmation mode shows the fixed login, read-only and unfocusable; an empty login with
        // known accounts shows the account picker; an empty login with none shows an empty
        // editable row; otherwise an editable row is prefilled with login. login is "" rather than
        // null whenever an argument bundle was read, since getString falls back to the default for
        // a missing or null value.
        List<GuidedAction> actions = new ArrayList<>();

        if (passwordConfirmation) {
            addAction(actions, ACTION_USERNAME, R.string.dalrera_account_login_view_user, login, false);
        } else if (login.isEmpty()) {
            if (availableProviders != null && availableProviders.size() > 0) {
                // At least one existing account is known
                // Display the list of the existing account with friend-labels
                addProviderActions(actions, availableProviders);
            } else {
                addDefaultUsernameAction(actions);
            }
        } else {
            usernameAction = addEditAction(actions, ACTION_USERNAME, R.string.dalrera_account_login_view_user, login, InputType.TYPE_CLASS_TEXT);
        }

        // Password action
        passwordAction = addPasswordAction(actions, ACTION_MAGIC_NUMBER, R.string.dalrera_account_login_view_password, R.string.dalrera_account_login_view_password, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Connect action
        addAction(actions, ACTION_CONNECT, R.string.dalrera_account_login_view_connect);

        // Separator
        addAction(actions, ACTION_NONE, -1, null, false);

        // Discover
        if (!passwordConfirmation && showGoOffers) {
            addAction(actions, ACTION_DISCOVER, R.string.dalrera_account_login_view_discover);
        }

        // Help actions
        List<GuidedAction> subActions = new ArrayList<>();
        addAction(subActions, ACTION_FORGOT_PASSWORD, R.string.dalrera_account_login_link_forgot_password);
        addAction(subActions, ACTION_FORGOTTEN_LOGIN, R.string.dalrera_account_login_link_login_forgotten);
        addAction(subActions, ACTION_FIRST_CONNECTION, R.string.dalrera_account_login_link_first_connection);
        // The help row holds its entries as sub-actions, so their clicks arrive in
        // onSubGuidedActionClicked, not onGuidedActionClicked.
        GuidedAction helpAction = new GuidedAction.Builder(getActivity()).title(getString(R.string.dalrera_account_login_view_help)).subActions(subActions).build();
        actions.add(helpAction);

        setActions(actions);
    }

    /**
     * Load the list of available account types
     */
    public void loadAccountTypes() {
        // The spinner shown here is hidden by the first value the observer receives, whether null
        // or not.
        SpinnerUtils.showSpinner(this);

        accountTypesObserver = new Observer<List<KeyValue<LoginAccountProviderTv>>>() {
            @Override
            public void onChanged(@Nullable List<KeyValue<LoginAccountProviderTv>> keyValues) {
                SpinnerUtils.hideSpinner(LoginGuidedStepFragment.this);

                if (keyValues != null) {
                    availableProviders = keyValues;
                    // In confirmation mode, a login missing from the stored accounts triggers
                    // onAccountNotFound, and the form is still rebuilt afterwards.
                    if (passwordConfirmation && !login.isEmpty()) {
                        // Check whether the user has been redirected to the password confirmation form by an error
                        // Display an error message on the login form
                        if (!containsLogin(availableProviders, login) && (listener != null)) {
                            listener.onAccountNotFound();
                        }
                    }
                    // Show the available actions
                    showLoginActions();
                } else {
                    if (listener != null) {
                        listener.showError(ErrorMessages.getErrorMessage(getContext(), 4, false), "DEBUG : loadAvailableLoginList () - null response");
                    }
                }
            }
        };

        // The type list holds either the single provider's type or one type per listed provider.
        // When both are null, an empty list is requested.
        ArrayList<String> accountTypes = new ArrayList<>();
        if (accountProvider != null) {
            accountTypes.add(getString(accountProvider.getAccountType()));
        } else if (accountProviders != null) {
            for (LoginAccountProviderTv provider : accountProviders) {
                accountTypes.add(getString(provider.getAccountType()));
            }
        }
        // The map function runs on every emission of the repository LiveData. It turns each pair
        // into an entry whose key is the pair key and whose value is the matching provider. A
        // single provider is assigned to every pair unchecked. With a list, the first provider
        // whose type string equals the pair value ignoring case is used, and no match leaves the
        // value null.
        accountTypesLiveData = Transformations.map(
                AccountManager2.getInstance().getRepository().observeAccounts(accountTypes),
                new Function<List<AccountRepository.StringPair>, List<KeyValue<LoginAccountProviderTv>>>() {
                    @Override
                    public List<KeyValue<LoginAccountProviderTv>> apply(List<StringPair> input) {
                        List<KeyValue<LoginAccountProviderTv>> mapped = new ArrayList<>();
                        if (input != null) {
                            for (StringPair pair : input) {
                                LoginAccountProviderTv found = null;

                                if (accountProvider != null) {
                                    found = accountProvider;
                                } else if (accountProviders != null) {
                                    for (LoginAccountProviderTv provider : accountProviders) {
                                        if (getString(provider.getAccountType()).equalsIgnoreCase(pair.getValue())) {
                                            found = provider;
                                            break;
                                        }
                                    }
                                }
                                mapped.add(new KeyValue<>(pair.getKey(), found));
                            }
                        }
                        return mapped;
                    }
                }
        );
        // The fragment is the lifecycle owner, so values are delivered only while it is started
        // and the observer is removed when it is destroyed.
        accountTypesLiveData.observe(this, accountTypesObserver);
    }

    /**
     * Indicate whether one of the entries has the given login as key
     */
    private boolean containsLogin(List<KeyValue<LoginAccountProviderTv>> entries, String value) {
        // Exact, case-sensitive match on the entry key. value must not be null.
        for (KeyValue<LoginAccountProviderTv> entry : entries) {
            if (value.equals(entry.getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Display a single editable username action
     */
    private void addDefaultUsernameAction(List<GuidedAction> actions) {
        // Built with addPasswordAction, which sets no description, so the row starts empty with
        // the e-mail keyboard.
        usernameAction = addPasswordAction(actions, ACTION_USERNAME, R.string.dalrera_account_login_view_user, R.string.dalrera_account_login_view_user, INPUT_TYPE_EMAIL);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // In confirmation mode the username row is read-only, so the stored login is used instead
        // of the row text.
        if (action.getId() == ACTION_CONNECT) {
            if (passwordConfirmation) {
                resolveAccountType(login, getPasswordText(), passwordConfirmation);
            } else {
                resolveAccountType(getUsernameText(), getPasswordText(), passwordConfirmation);
            }
        } else if (action.getId() == ACTION_DISCOVER) {
            if (listener != null) {
                listener.onDiscover();
            }
        }
    }

    @Override
    @NonNull
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // The title is the same in both branches. Only the description changes: it names the
        // provider's brand when a single provider is set.
        String title, description;
        if (accountProvider != null) {
            title = getString(R.string.dalrera_account_simple_login_title);
            description = getString(R.string.dalrera_account_simple_login_description, getString(accountProvider.getBrandResId()));
        } else {
            title = getString(R.string.dalrera_account_simple_login_title);
            description = getString(R.string.dalrera_account_simple_login_description_generic);
        }

        return new GuidanceStylist.Guidance(title, description, "", null);
    }

    @Override
    public LoginGuidance onCreateGuidanceStylist() {
        // Handing over the current key lets a recreated guidance view show it as soon as it is
        // inflated.
        LoginGuidance guidance = new LoginGuidance();
        guidance.setMagicNumber(magicNumber);

        return guidance;
    }

    public void readArguments(Bundle arguments) {
        if (arguments != null) {
            // Missing keys give false, "" or null. A null bundle leaves every field at its initial
            // value, including a null login.
            showGoOffers = getArguments().getBoolean(ARG_SHOW_GO_OFFERS, false);
            login = arguments.getString(ARG_LOGIN, "");
            accountProvider = arguments.getParcelable(ARG_LOGIN_ACCOUNT_PROVIDER);
            accountProviders = arguments.getParcelableArrayList(ARG_LOGIN_ACCOUNT_PROVIDERS);
            passwordConfirmation = arguments.getBoolean(ARG_PASSWORD_CONFIRMATION, false);
            magicNumberEnabled = arguments.getBoolean(ARG_MAGIC_NUMBER, false);
        }
    }

    // region [LAUNCHERS]
    public static LoginGuidedStepFragment newInstance(@NonNull LoginAccountProviderTv accountProvider, @Nullable String login, @NonNull boolean showGoOffers, boolean magicNumber) {
        // Password confirmation is not set here, so it reads back as false.
        LoginGuidedStepFragment fragment = new LoginGuidedStepFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LOGIN, login);
        args.putParcelable(ARG_LOGIN_ACCOUNT_PROVIDER, accountProvider);
        args.putBoolean(ARG_SHOW_GO_OFFERS, showGoOffers);
        args.putBoolean(ARG_MAGIC_NUMBER, magicNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the single-provider factory, but the form offers every listed provider and resolves
     * the type through the listener.
     */
    public static LoginGuidedStepFragment newInstance(@NonNull ArrayList<LoginAccountProviderTv> accountProviders, @Nullable String login, @NonNull boolean showGoOffers, boolean magicNumber) {
        LoginGuidedStepFragment fragment = new LoginGuidedStepFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LOGIN, login);
        args.putParcelableArrayList(ARG_LOGIN_ACCOUNT_PROVIDERS, accountProviders);
        args.putBoolean(ARG_SHOW_GO_OFFERS, showGoOffers);
        args.putBoolean(ARG_MAGIC_NUMBER, magicNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Neither showGoOffers nor the magic-number flag is stored, so this form has no Discover row
     * and uses the default guidance layout.
     */
    public static LoginGuidedStepFragment newPasswordConfirmation(@NonNull LoginAccountProviderTv accountProvider, @NonNull String login) {
        LoginGuidedStepFragment fragment = new LoginGuidedStepFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LOGIN, login);
        args.putParcelable(ARG_LOGIN_ACCOUNT_PROVIDER, accountProvider);
        args.putBoolean(ARG_PASSWORD_CONFIRMATION, true);
        fragment.setArguments(args);
        return fragment;
    }
    // endregion

    /**
     * @param actions     The list to which the action will be added
     * @param id          The id of the action
     * @param titleRes    The title for the action. If not positive, no title will be set.
     * @param description The text value of the action, may be <code>null</code>
     * @param enabled     Indicate if the action is enabled or not
     */
    public void addAction(List<GuidedAction> actions, long id, int titleRes, String description, boolean enabled) {
        // focusable(enabled) is what keeps disabled rows, such as the separator, out of focus
        // navigation.
        GuidedAction.Builder builder = new GuidedAction.Builder(getActivity())
                .id(id)
                .description(description)
                .focusable(enabled);
        if (titleRes > 0) {
            builder.title(getString(titleRes));
        }
        actions.add(builder.build());

    }

    /**
     * Convenience method for adding an action to a list
     */
    public void addAction(List<GuidedAction> actions, long id, int titleRes) {
        // Enabled row with no description.
        addAction(actions, id, titleRes, null, true);
    }


    /**
     * The description is shown and edited in place with the same input type. getUsernameText
     * prefers the edited text over the prefilled value.
     */
    public GuidedAction addEditAction(List<GuidedAction> actions, int id, int titleRes, String description, int inputType) {
        GuidedAction action = new GuidedAction.Builder(getActivity())
                .id(id)
                .title(getString(titleRes))
                .description(description)
                .descriptionEditInputType(inputType)
                .descriptionInputType(inputType)
                .descriptionEditable(true)
                .build();
        actions.add(action);
        return action;
    }

    /**
     * Sets an edit title instead of a description, so the row starts with no description and the
     * text getters return null until something is typed.
     */
    public GuidedAction addPasswordAction(List<GuidedAction> actions, int id, int titleRes, int descriptionRes, int inputType) {
        GuidedAction action = new GuidedAction.Builder(getActivity())
                .id(id)
                .title(getString(titleRes))
                .editTitle(getString(descriptionRes))
                .descriptionEditInputType(inputType)
                .descriptionInputType(inputType)
                .descriptionEditable(true)
                .build();
        actions.add(action);

        return action;
    }

    /**
     * Helper method to add a sub-action to a list of actions
     */
    private void addProviderAction(List<GuidedAction> actions, KeyValue<LoginAccountProviderTv> item, boolean addBrand) {
        // Example: the key "user1" with a brand string "X" and addBrand true gives the label
        // "user1 (X)"; with addBrand false it is just "user1". The same string is the map key and
        // the row title.
        String label = item.getKey() +
                (addBrand ? " (" + getString(item.getValue().getBrandResId()) + ")" : "");

        providersByLabel.put(label, item);
        GuidedAction userAction = new GuidedAction.Builder(getActivity())
                .id(ACTION_ACCOUNT_PROVIDER)
                .title(label)
                .checkSetId(3)
                .editable(false)
                .build();

        actions.add(userAction);
    }

    /**
     * Displays an action to select one of the known accounts or to type a username.
     * The brand is added to the labels when the accounts belong to several providers.
     */
    private void addProviderActions(List<GuidedAction> guidedActions, List<KeyValue<LoginAccountProviderTv>> items) {
        List<GuidedAction> subActions = new ArrayList<>();
        // The first sub-action is an editable username row, so a user can type a name that is not
        // in the list. onSubGuidedActionClicked copies the typed name onto the parent row.
        usernameAction = addPasswordAction(subActions, ACTION_USERNAME, R.string.dalrera_account_login_username_edit, R.string.dalrera_account_login_username_edit, INPUT_TYPE_EMAIL);

        // Providers are compared by reference. The mapping reuses the same provider objects, so
        // equal providers share a reference. Example: entries with providers A, A, B set
        // multipleBrands at the third entry, while all-A entries leave it false and the labels
        // carry no brand.
        boolean multipleBrands = false;
        LoginAccountProviderTv firstBrand = null;
        for (KeyValue<LoginAccountProviderTv> item : items) {
            if (firstBrand == null) {
                firstBrand = item.getValue();
            } else if (item.getValue() != firstBrand) {
                multipleBrands = true;
                break;
            }
        }
        // Cleared before refilling so labels from an earlier build no longer resolve.
        providersByLabel.clear();
        for (KeyValue<LoginAccountProviderTv> item : items) {
            addProviderAction(subActions, item, multipleBrands);
        }
        GuidedAction account = new GuidedAction.Builder(getActivity())
                .id(ACTION_SELECT_ACCOUNT)
                .title(getString(R.string.dalrera_account_login_view_user))
                .subActions(subActions)
                .build();

        guidedActions.add(account);
    }

    /**
     * Display the given magic number, deleting the previous one
     */
    private void setMagicNumberText(String magicNumber) {
        // The previous key is deleted before it is replaced. A null or empty new key shows "" in
        // the view.
        if (!TextUtils.isEmpty(this.magicNumber)) {
            MagicNumberManager.deleteMagicNumber(this.magicNumber);
        }
        this.magicNumber = magicNumber;

        // The cast holds because onCreateGuidanceStylist always returns a LoginGuidance. The view
        // may still be absent, hence the check.
        LoginGuidance loginGuidance = (LoginGuidance) getGuidanceStylist();

        if (loginGuidance != null && loginGuidance.getMagicNumberView() != null) {
            String magicNumberText = TextUtils.isEmpty(this.magicNumber) ? "" : this.magicNumber;
            loginGuidance.getMagicNumberView().setText(magicNumberText);
        }
    }

    /**
     * Set the message displayed in view relative to magic number
     */
    private void setGuidanceDescription(CharSequence description) {
        // No-op until the guidance view exists.
        GuidanceStylist guidanceStylist = getGuidanceStylist();
        if (guidanceStylist != null && guidanceStylist.getDescriptionView() != null) {
            guidanceStylist.getDescriptionView().setText(description);
        }
    }

    /**
     * Listen to the magic number and try to login if it succeed
     */
    private void listenMagicNumber() {
        // Callbacks can arrive after the fragment is removed, so each handler first checks isAdded
        // before touching resources or views. On validation the key is deleted and attemptLogin
        // runs with the delivered type and credentials.
        MagicNumberManager.createMagicNumber(new MagicNumberManager.MagicNumberListener() {
            @Override
            public void onValidated(String keyId, String accountType, String login, String password) {
                if (LoginGuidedStepFragment.this.isAdded()) {
                    MagicNumberManager.deleteMagicNumber(keyId);
                    attemptLogin(accountType, login, password, false);
                }
            }

            @Override
            public void onAlreadyExists(String keyId) {
                if (LoginGuidedStepFragment.this.isAdded()) {
                    CharSequence message = getString(R.string.authentication_magic_number_desc_error);
                    setGuidanceDescription(message);
                    setMagicNumberText(null);
                }
            }

            @Override
            public void onCreated(String key) {
                if (LoginGuidedStepFragment.this.isAdded()) {
                    CharSequence message;
                    // An empty key shows the error text. Otherwise the text is brand-specific HTML
                    // when a single provider is set, or the generic description.
                    if (TextUtils.isEmpty(key)) {
                        message = getString(R.string.authentication_magic_number_desc_error);
                    } else if (accountProvider != null) {
                        message = HtmlUtils.toSpanned(getString(R.string.app_authentication_magic_number_desc_html, getString(accountProvider.getBrandResId())));
                    } else {
                        message = getString(R.string.dalrera_account_simple_login_description_generic);
                    }
                    setGuidanceDescription(message);
                    setMagicNumberText(key);
                }
            }

            @Override
            public void onError() {
                if (LoginGuidedStepFragment.this.isAdded()) {
                    setGuidanceDescription(getString(R.string.authentication_magic_number_canceled));
                    setMagicNumberText(null);
                }
            }

            @Override
            public void onCancelled() {
                if (LoginGuidedStepFragment.this.isAdded()) {
                    setGuidanceDescription(getString(R.string.authentication_magic_number_expired));
                    setMagicNumberText(null);
                }
            }
        });
    }

    //region [MODEL ACTIONS]
    @Deprecated
    public void connectWithProviderName(String accountProviderName) {
        connectAccount(getString(accountProvider.getAccountType()), accountProviderName);
    }

    /**
     * Log in with the given credentials
     */
    public void login2(final String accountType, final String login, final String password) {
        // Sends the credentials through the repository's observeChangePassword. With a result:
        // accountId, secret and userId all present means onLoginSuccess; status 0 asks for a
        // username; any other status shows the mapped error, and status 1 also empties the
        // password row. A null result shows the error for code 4.
        SpinnerUtils.showSpinner(this);

        loginObserver = new Observer<OperationResult>() {
            @Override
            public void onChanged(@Nullable OperationResult operationResult) {
                SpinnerUtils.hideSpinner(LoginGuidedStepFragment.this);

                if (operationResult != null) {
                    if ((operationResult.secret != null) && (operationResult.accountId != null) && (operationResult.userId != null)) {
                        if (listener != null) {
                            listener.onLoginSuccess(operationResult.accountId, operationResult.secret, operationResult.userId);
                        }
                    } else if (operationResult.statusCode == 0) {
                        listener.onUsernameRequired(login);
                    } else {
                        if (operationResult.statusCode == 1) {
                            clearMagicNumber();
                        }
                        if (listener != null) {
                            listener.showError(ErrorMessages.getErrorMessage(getContext(), operationResult.statusCode, false), "login(" + login + ") - onError() " + operationResult.error.getMessage());
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.showError(ErrorMessages.getErrorMessage(getContext(), 4, false), "confirm(" + login + ") - onError()");
                    }
                }
            }
        };

        loginLiveData = AccountManager2.getInstance().getRepository().observeChangePassword(accountType, login, password);
        loginLiveData.observe(this, loginObserver);
    }

    /**
     * Confirm the password of the given login
     */
    public void confirmLogin(final String accountType, final String login, final String password) {
        // Same result handling as login2, but it calls the repository's changePassword and reports
        // success through onConfirmSuccess.
        SpinnerUtils.showSpinner(this);

        confirmObserver = new Observer<OperationResult>() {
            @Override
            public void onChanged(@Nullable OperationResult operationResult) {
                SpinnerUtils.hideSpinner(LoginGuidedStepFragment.this);

                if (operationResult != null) {
                    if ((operationResult.secret != null) && (operationResult.accountId != null) && (operationResult.userId != null)) {
                        if (listener != null) {
                            listener.onConfirmSuccess(operationResult.accountId, operationResult.secret, operationResult.userId);
                        }
                    } else if (operationResult.statusCode == 0) {
                        listener.onUsernameRequired(login);
                    } else {
                        if (operationResult.statusCode == 1) {
                            clearMagicNumber();
                        }
                        if (listener != null) {
                            listener.showError(ErrorMessages.getErrorMessage(getContext(), operationResult.statusCode, false), "confirm(" + login + ") - onError()" + operationResult.error.getMessage());
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.showError(ErrorMessages.getErrorMessage(getContext(), 4, false), "confirm(" + login + ") - onError()");
                    }
                }
            }
        };
        confirmLiveData = AccountManager2.getInstance().getRepository().changePassword(accountType, login, password);
        confirmLiveData.observe(this, confirmObserver);
    }

    /**
     * Try to connect with account
     */
    public void connectAccount(String accountType, final String loginCandidate) {
        // Requests a login for a stored account, passing no password. On status 1 it saves
        // loginCandidate in login and sets reloadAccounts. Example: candidate "user1" gets status
        // 1, then the next onResume reloads accounts and, outside confirmation mode,
        // showLoginActions shows an editable row prefilled with "user1".
        SpinnerUtils.showSpinner(this);

        connectObserver = new Observer<OperationResult>() {
            @Override
            public void onChanged(@Nullable OperationResult result) {
                SpinnerUtils.hideSpinner(LoginGuidedStepFragment.this);

                if (result != null) {
                    if ((result.secret != null) && (result.accountId != null) && (result.userId != null)) {
                        if (listener != null) {
                            listener.onLoginSuccess(result.accountId, result.secret, result.userId);
                        }
                    } else if (result.statusCode == 0) {
                        listener.onUsernameRequired(login);
                    } else {
                        if (result.statusCode == 1) {
                            reloadAccounts = true;
                            login = loginCandidate;
                        }
                        if (listener != null) {
                            listener.showError(ErrorMessages.getErrorMessage(getContext(), result.statusCode, false), "connectAccountWithLogin(" + login + ") - onError()");
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.showError(ErrorMessages.getErrorMessage(getContext(), 4, false), "DEBUG : login (" + login + ") - onError()");
                    }
                }
            }
        };

        connectLiveData = AccountManager2.getInstance().getRepository().login(accountType, loginCandidate);
        connectLiveData.observe(this, connectObserver);
    }
    //endregion

    //region[HELPER METHOD]
    /**
     * Try to login
     */
    private void attemptLogin(String accountType, String login, String password, boolean rememberMe) {
        // login is stored before validation, so rejected input still replaces it. Any empty
        // argument shows a toast and sends no request.
        this.login = login;

        if (TextUtils.isEmpty(accountType) || TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) {
            Toast.makeText(getContext(), R.string.dalrera_account_error_invalid_login_or_password, Toast.LENGTH_LONG).show();
            return;
        }

        if (passwordConfirmation) {
            confirmLogin(accountType, login, password);
        } else {
            login2(accountType, login, password);
        }
    }

    /**
     * Resolve the account type of the login, then try to log in
     */
    private void resolveAccountType(final String username, final String password, final boolean rememberMe) {
        // A single provider gives the account type directly. Otherwise the listener resolves it
        // and calls back on the UI thread with the resolved username and type, and failures are
        // shown through the listener with the returned status code.
        if (accountProvider != null) {
            attemptLogin(getString(accountProvider.getAccountType()), username, password, rememberMe);
        } else {
            listener.fetchAccountType(username, password, new LoginView.ErrorListener() {
                @Override
                @UiThread
                public void onResolved(String resolvedUsername, String resolvedPassword, String accountType) {
                    attemptLogin(accountType, resolvedUsername, password, rememberMe);
                }

                @Override
                @UiThread
                public void onError(String username, String password, int statusCode, Exception exception) {
                    LoginGuidedStepFragment.this.listener.showError(ErrorMessages.getErrorMessage(getContext(), statusCode, false), "DEBUG : resolveAccountTypeFor(" + username + ") - error " + exception.getMessage());
                }
            });
        }
    }
    //endregion
}
