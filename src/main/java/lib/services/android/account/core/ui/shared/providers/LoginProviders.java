/*
 * Holds two shared LoginAccountProviderTv constants, one per brand, each built once when the class
 * loads. Both pass their arguments in the same order: a type string, two drawables, two strings
 * and a colour, then two nulls. They differ only in which resources they name.
 */
package lib.services.android.account.core.ui.shared.providers;

import com.dalrera.android.services.account.ui.androidtv.login_account_provider.LoginAccountProviderTv;
import com.welvelia.android.sfrplay.R;

/**
 * Login providers of the two brands on TV; the same texts, images and colours as their
 * counterparts in SfrAccountProviders.
 */
public class LoginProviders {

    /**
     * The first argument is the string resource that the tests pass to AccountManager2.getAccount
     * as the account type.
     */
    public static final LoginAccountProviderTv MAIN_BRAND_PROVIDER = new LoginAccountProviderTv(
            R.string.dalrera_account_sfr_type_sfr,
            R.drawable.dalrera_account_sfr_welcome_sfr,
            R.drawable.dalrera_account_sfr_link_sfr_white,
            R.string.dalrera_account_sfr_login_sfr_name,
            R.string.dalrera_account_sfr_login_sfr_brand,
            R.color.dalrera_account_sfr_cross_link_background_color_sfr,
            null,
            null
    );

    public static final LoginAccountProviderTv SECONDARY_BRAND_PROVIDER = new LoginAccountProviderTv(
            R.string.dalrera_account_sfr_type_red,
            R.drawable.dalrera_account_sfr_welcome_red,
            R.drawable.dalrera_account_sfr_link_red_white,
            R.string.dalrera_account_sfr_login_red_name,
            R.string.dalrera_account_sfr_login_red_brand,
            R.color.dalrera_account_sfr_cross_link_background_color_red,
            null,
            null
    );

}
