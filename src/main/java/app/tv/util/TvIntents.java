package app.tv.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * intents (deep links), actions and extras used to interact with the other TV apps,
 * collected at one place.
 */
public class TvIntents {

	private static final String ACTION_SETTINGS_ACCOUNT = "com.welvelia.androidtv.selfcare.SHOW_SETTINGS_ACCOUNT";
	private static final String ACTION_SETTINGS_LOGIN = "com.welvelia.androidtv.selfcare.SHOW_SETTINGS_LOGIN";
	private static final String ACTION_SETTINGS_LOGIN_OR_CREATE = "com.welvelia.androidtv.selfcare.SHOW_SETTINGS_LOGIN_OR_CREATE";
	private static final String ACTION_SETTINGS_SUBSCRIPTION = "com.welvelia.androidtv.selfcare.SHOW_SETTINGS_SUBSCRIPTION";
	private static final String ACTION_SETTINGS_SUBSCRIPTION_NO_RIGHT = "com.welvelia.androidtv.selfcare.SHOW_SETTINGS_SUBSCRIPTION_NO_RIGHT";
	private static final String ACTION_SETTINGS_EQUIPMENT = "com.welvelia.androidtv.selfcare.SHOW_SETTINGS_EQUIPMENT";
	private static final String ACTION_MAX_DEVICES = "com.welvelia.androidtv.selfcare.SHOW_MAX_DEVICES";

	private static final String CATEGORY_SELFCARE = "com.welvelia.androidtv.CATEGORY_SELFCARE";
	public static final String SELFCARE_PACKAGE = "com.welvelia.androidtv.selfcare";
	public static final String SELFCARE_PROVIDER_SERVICE_ACTION = "com.welvelia.androidtv.selfcare.service.BIND_PROVIDER_SERVICE";
	public static final String SELFCARE_USER_PROFILE_SERVICE = "com.welvelia.androidtv.selfcare.service.SelfcareUserProfileService";


	private static final String EXTRA_MAGIC_NUMBER = "la_bkb_magic_number";
	private static final String EXTRA_CONGRAT_SCREEN = "la_bkb_congrat_screen";
	private static final String EXTRA_OFFERS_ACTION = "la_bkb_offers_action";
	private static final String EXTRA_CONFIRM = "la_bkb_confirm";

	// play app catalog
	public static final String ACTION_PLAY_CATALOG = "com.welvelia.androidtv.sfrplay.SHOW_SFRPLAY_CATALOG";
	private static final String CATEGORY_PLAY = "com.welvelia.androidtv.CATEGORY_SFRPLAY";

	// TV box device models
	private static final String MODEL_DV8219 = "DV8219";
	private static final String MODEL_DV8219_OPERATOR = "DV8219_SFR";
	private static final String MODEL_AMPERE = "Ampere";
	private static final String MODEL_SDMC1821 = "SDMC1821";

	public static final String TV_CHANNEL_SERVICE_ID_KEY = "CHANNEL_SERVICE_ID";

	public static final String ACTION_LAUNCHER_FROM_CATEGORY = "com.dalrera.androidtv.launcher.FROM_LANCHER_CATEGORY";
	public static final String ACTION_LAUNCHER_TVHUB_ITEM = "com.dalrera.androidtv.launcher.TVHUBITEM";

	public static final String HOST_TVGUIDE = "TVGUIDE";
	public static final String HOST_REPLAY = "REPLAY";


	// deep link to the TV app
	private static final String URI_SCHEME = "sfrtv";
	private static final String URI_AUTHORITY_CHANNEL = "channel";
	public static final boolean ENABLED_FLAG = false;

	public final static String TV_SERVICE_BIND_ACTION = "BIND_TV_SERVICE";
	public final static String ACTION_START_CHANNEL = "com.welvelia.androidtv.sfrtv.START_CHANNEL";

	/**
	 * Intent action name of a provider service binding intent.
	 */
	public final static String PROVIDER_SERVICE_ACTION = "BIND_PROVIDER_SERVICE";
	/**
	 * Key in the extras that contains Channel Service ID.
	 */
	public final static String EXTRA_CHANNEL_SERVICE_ID = "CHANNEL_SERVICE_ID";

	/**
	 * Intent action name of a provider service binding intent.
	 */
	public final static String PROVIDER_SERVICE_ACTION_ALT = "BIND_PROVIDER_SERVICE";

	public static final String ACTION_USER_PROFILE_CHANGED = "com.welvelia.androidtv.selfcare.ACTION_SELFCARE_USER_PROFILE_CHANGED";
	public static final String TV_PACKAGE = "com.welvelia.androidtv.tv";
	public static final String EXTRA_USER_PROFILE_LOGIN = "USER_PROFILE_LOGIN";
	public final static String TV_BIND_TV_SERVICE_ACTION = "com.welvelia.androidtv.tv.app.service.BIND_TV_SERVICE";
	public static final String TV_HOME_TV_SERVICE = "com.welvelia.androidtv.tv.app.service.TvHomeTvService";
	public final static String TV_BIND_PROVIDER_ACTION = "com.welvelia.androidtv.tv.app.service.BIND_PROVIDER_SERVICE";
	public static final String TV_HOME_RECO_SERVICE = "com.welvelia.androidtv.tv.app.service.TvHomeRecoService";

	public final static String SPORT_PACKAGE = "com.welvelia.android.sfrsport";
	public final static String SPORT_BIND_PROVIDER_ACTION = "com.welvelia.androidtv.sfrsport.app.service.BIND_PROVIDER_SERVICE";
	public final static String SPORT_RECO_SERVICE = "com.welvelia.androidtv.sfrsport.app.service.SportRecoService";
	public final static String SPORT_BIND_TV_ACTION = "com.welvelia.androidtv.sfrsport.app.service.BIND_TV_SERVICE";
	public final static String SPORT_TV_SERVICE = "com.welvelia.androidtv.sfrsport.app.service.SportTvService";

	public final static String PLAY_PACKAGE = "com.welvelia.android.sfrplay";
	public final static String PLAY_BIND_PROVIDER_ACTION = "com.welvelia.androidtv.sfrplay.app.service.BIND_PROVIDER_SERVICE";
	public final static String PLAY_RECO_SERVICE = "com.welvelia.androidtv.sfrplay.app.service.PlayRecoService";


	public final static String PLAY_PACKAGE_ALT = "com.welvelia.android.sfrplay";
	public final static String PLAY_BIND_PROVIDER_ACTION_ALT = "com.welvelia.androidtv.sfrplay.app.service.BIND_PROVIDER_SERVICE";
	public final static String PLAY_RECO_SERVICE_ALT = "com.welvelia.androidtv.sfrplay.app.service.PlayRecoService";

	public final static String SPORT_PACKAGE_ALT="com.welvelia.android.sfrsport";
	public final static String SPORT_BIND_PROVIDER_ACTION_ALT="com.welvelia.androidtv.sfrsport.app.service.BIND_PROVIDER_SERVICE";
	public final static String SPORT_RECO_SERVICE_ALT = "com.welvelia.androidtv.sfrsport.app.service.SportRecoService";

	public final static String PLAY_BIND_TV_ACTION = "com.welvelia.androidtv.sfrplay.app.service.BIND_TV_SERVICE";
	public final static String PLAY_TV_SERVICE = "com.welvelia.androidtv.sfrplay.app.service.PlayTvService";

	private static final Logger LOG = LoggerFactory.getLogger(TvIntents.class);

	/**
	 * Opens the given channel in the TV app, if this is a TV box with the TV app installed.
	 *
	 * @return true if the channel activity was started
	 */
	public static boolean openChannelOnTv(Activity activity, String serviceId) {
		// Checking the device model before the package manager means that on any other model no
		// package lookup happens and the method returns false at once.
		try {
			boolean tvAppInstalled = isTvBoxDevice();
			if (tvAppInstalled) {
				// Either the release TV package or its ".dev" variant counts as installed, so the
				// deep link also works on boxes that carry the development build.
				tvAppInstalled = isPackageInstalled(activity, TV_PACKAGE) || isPackageInstalled(activity, "com.welvelia.androidtv.tv.dev");
			}
			if (tvAppInstalled) {
				final Uri channelUri = new Uri.Builder().scheme(URI_SCHEME).authority(URI_AUTHORITY_CHANNEL)
						.appendPath(serviceId).build();
				activity.startActivity(new Intent(Intent.ACTION_VIEW, channelUri));
				return true;
			}
		} catch (ActivityNotFoundException afe) {
			// do nothing
		}
		return false;
	}

	/**
	 * {@link Intent} builder for building the intent to start the selfcare account settings.
	 *
	 * @return according Settings {@link Intent}
	 */
	public static Intent createAccountSettingsIntent() {
		final Intent intent = new Intent(ACTION_SETTINGS_ACCOUNT);
		intent.addCategory(CATEGORY_SELFCARE);
		return intent;
	}

	/**
	 * Returns true only when the package manager finds the package. Any lookup failure is treated
	 * as "not installed".
	 */
	private static boolean isPackageInstalled(final Context application, final String packageName) {
		try {
			application.getPackageManager().getPackageInfo(packageName, 0);
		} catch (final PackageManager.NameNotFoundException pEx) {
			return false;
		}
		return true;
	}

	/**
	 * Start the login or create account settings activity.
	 *
	 * @param context the current application context
	 */
	public static void startLoginOrCreate(final Context context) throws ActivityNotFoundException {
		context.startActivity(createLoginOrCreateIntent(), null);
	}

	/**
	 * Prepare the intent for starting the login settings activity.
	 *
	 * @return the prepared intent
	 */
	public static Intent createLoginIntent() {
		final Intent intent = new Intent(ACTION_SETTINGS_LOGIN);
		intent.addCategory(CATEGORY_SELFCARE);
		return intent;
	}

	/**
	 * Prepare the intent for starting the login or create account settings activity.
	 *
	 * @return the prepared intent
	 */
	public static Intent createLoginOrCreateIntent() {
		final Intent intent = new Intent(ACTION_SETTINGS_LOGIN_OR_CREATE);
		intent.addCategory(CATEGORY_SELFCARE);
		// FLAG_ACTIVITY_NEW_TASK lets startLoginOrCreate work with a non-activity context such as
		// the application context. The other selfcare intents lack it, so they need an activity
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * Prepare the intent for starting the account settings activity.
	 *
	 * @return the prepared intent
	 */
	public static Intent createAccountIntent() {
		final Intent intent = new Intent(ACTION_SETTINGS_ACCOUNT);
		intent.addCategory(CATEGORY_SELFCARE);
		return intent;
	}

	/**
	 * The match is exact and case-sensitive against Build.MODEL. A new box model must be added
	 * here, or channel opening and the channel broadcast both stay disabled on it.
	 */
	public static boolean isTvBoxDevice() {
		return Build.MODEL.equals(MODEL_DV8219) || Build.MODEL.equals(MODEL_DV8219_OPERATOR)
				|| Build.MODEL.equals(MODEL_AMPERE) || Build.MODEL.equals(MODEL_SDMC1821);
	}
	
	public static Intent createEquipmentIntent() {
		final Intent intent = new Intent(ACTION_SETTINGS_EQUIPMENT);
		intent.addCategory(CATEGORY_SELFCARE);
		return intent;
	}

	/**
	 * Opens the account settings in Selfcare app.
	 *
	 * @param context The application or activity context.
	 */
	public static void startAccountSettings(final Context context) throws ActivityNotFoundException {
		context.startActivity(createAccountSettingsIntent(), null);
	}

	public static void startLoginActivity(Context context) throws ActivityNotFoundException {
		context.startActivity(createLoginIntent(), null);
	}

	/**
	 * Open Account screen.
	 */
	public static void startAccountIntent(Context context) throws ActivityNotFoundException {
		context.startActivity(createAccountIntent(), null);
	}
	
	public static void broadcastStartChannel(final Context context, final String channelId) {
		// Sends nothing off a TV box, or when channelId is null or empty, so receivers never get a
		// blank service ID.
		if ((isTvBoxDevice()) && (!TextUtils.isEmpty(channelId))) {
			Intent intent = new Intent();
			intent.setAction(TvIntents.ACTION_START_CHANNEL);
			intent.putExtra(TvIntents.EXTRA_CHANNEL_SERVICE_ID, channelId);
			// This is an implicit broadcast with no package set, so any receiver registered for
			// ACTION_START_CHANNEL gets it.
			context.sendBroadcast(intent);
		}
	}

	public static Intent createLoginConfirmIntent() {
		final Intent intent = new Intent(ACTION_SETTINGS_LOGIN);
		intent.addCategory(CATEGORY_SELFCARE);
		// Same action and category as createLoginIntent; only the EXTRA_CONFIRM flag tells the
		// selfcare app to show its confirm variant.
		intent.putExtra(EXTRA_CONFIRM, true);
		return intent;
	}

	/**
	 * Intent to start an activity to show the play app catalog
	 *
	 * @return the catalog intent
	 */
	public static Intent createPlayCatalogIntent() {
		final Intent intent = new Intent(ACTION_PLAY_CATALOG);
		intent.addCategory(CATEGORY_PLAY);
		return intent;
	}

	public static void startPlayCatalog(final Context context) throws ActivityNotFoundException {
		context.startActivity(createPlayCatalogIntent(), null);
	}

	/**
	 * Go to Android home (moves the current app to the background)
	 *
	 * @param activity the current activity to pass the home intent to
	 */
	public static void goToHome(final Activity activity) {
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.addCategory(Intent.CATEGORY_HOME);
		activity.startActivity(intent);
	}


	/**
	 * All three flags are always put as boolean extras, so the receiver sees an explicit false
	 * rather than an absent key.
	 */
	public static Intent createLoginIntentWithOptions(
			final boolean offersAction,
			final boolean congratScreen,
			final boolean magicNumber
	) {
		final Intent intent = new Intent(ACTION_SETTINGS_LOGIN);
		intent.addCategory(CATEGORY_SELFCARE);
		intent.putExtra(EXTRA_OFFERS_ACTION, offersAction);
		intent.putExtra(EXTRA_CONGRAT_SCREEN, congratScreen);
		intent.putExtra(EXTRA_MAGIC_NUMBER, magicNumber);

		return intent;
	}

	/**
	 * {@link Intent} builder for building the intent to show the subscription settings page.
	 *
	 * @param showSubscribeButton true for the subscription page, false for its "no right" variant
	 * @return the {@link Intent} for the subscription page.
	 */
	public static Intent createSubscriptionIntent(final boolean showSubscribeButton) {
		final Intent intent;
		if (showSubscribeButton) {
			intent = new Intent(ACTION_SETTINGS_SUBSCRIPTION);
		} else {
			intent = new Intent(ACTION_SETTINGS_SUBSCRIPTION_NO_RIGHT);
		}
		// The NEW_TASK flag is added for both the subscribe and the "no right" variants, so either
		// can be started from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(CATEGORY_SELFCARE);
		return intent;
	}

	public static void startSubscriptionActivity(final Context context, final boolean showSubscribeButton) throws ActivityNotFoundException {
		context.startActivity(createSubscriptionIntent(showSubscribeButton), null);
	}

	/**
	 * broadcast the new user profile
	 *
	 * @param context          context to use
	 * @param userProfileLogin current logged in user profile ID
	 */
	public static void broadcastUserProfileChanged(final Context context, final String userProfileLogin) {
		final Intent intent = new Intent();
		intent.setAction(TvIntents.ACTION_USER_PROFILE_CHANGED);
		// A null login is still broadcast as a null extra. Receivers must handle the case where
		// there is no logged-in profile.
		intent.putExtra(TvIntents.EXTRA_USER_PROFILE_LOGIN, userProfileLogin);
		context.sendBroadcast(intent);
	}
}
