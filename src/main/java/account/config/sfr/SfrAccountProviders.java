/*
 * Defines three shared, static login provider descriptions. Each is built from resource ids:
 * strings, two drawables, a color and a list of four login links, with null in the sixth and last
 * arguments. All three use the same two label resources for their first two links and differ in
 * their other resources. Arrays.asList returns a fixed-size list, so calling add or remove on a
 * provider's link list throws UnsupportedOperationException.
 */
package account.config.sfr;

import com.welvelia.android.sfrplay.R;
import com.dalrera.android.services.account.ui.model.LoginAccountProvider;

import java.util.Arrays;

/**
 * List of common providers available (account)
 */
public class SfrAccountProviders {

    /**
     * The first two links take only a label string through createForgotPasswordLink. The last two
     * pair a label with a string-array resource through createHelpLink.
     */
    public static final LoginAccountProvider RED_PROVIDER = new LoginAccountProvider(
            R.string.dalrera_account_sfr_type_red,
            R.drawable.dalrera_account_sfr_welcome_red,
            R.drawable.dalrera_account_sfr_link_red_white,
            R.string.dalrera_account_sfr_login_red_name,
            R.string.dalrera_account_sfr_login_red_brand,
            null,
            Arrays.asList(
                    LoginAccountProvider.LoginLink.createForgotPasswordLink(R.string.dalrera_account_login_link_forgot_password),
                    LoginAccountProvider.LoginLink.createForgotPasswordLink(R.string.dalrera_account_login_link_account_blocked),
                    LoginAccountProvider.LoginLink.createHelpLink(R.string.dalrera_account_login_link_login_forgotten, R.array.dalrera_account_sfr_login_help_lost_red),
                    LoginAccountProvider.LoginLink.createHelpLink(R.string.dalrera_account_login_link_first_connection, R.array.dalrera_account_sfr_login_help_first_red)
            ),
            R.color.dalrera_account_sfr_cross_link_background_color_red,
            null
    );

    /**
     * Same shape as RED_PROVIDER, but it uses the _sfr variants of the drawables, help arrays,
     * strings and color.
     */
    public static final LoginAccountProvider SFR_PROVIDER = new LoginAccountProvider(
            R.string.dalrera_account_sfr_type_sfr,
            R.drawable.dalrera_account_sfr_welcome_sfr,
            R.drawable.dalrera_account_sfr_link_sfr_white,
            R.string.dalrera_account_sfr_login_sfr_name,
            R.string.dalrera_account_sfr_login_sfr_brand,
            null,
            Arrays.asList(
                    LoginAccountProvider.LoginLink.createForgotPasswordLink(R.string.dalrera_account_login_link_forgot_password),
                    LoginAccountProvider.LoginLink.createForgotPasswordLink(R.string.dalrera_account_login_link_account_blocked),
                    LoginAccountProvider.LoginLink.createHelpLink(R.string.dalrera_account_login_link_login_forgotten, R.array.dalrera_account_sfr_login_help_lost_sfr),
                    LoginAccountProvider.LoginLink.createHelpLink(R.string.dalrera_account_login_link_first_connection, R.array.dalrera_account_sfr_login_help_first_sfr)
            ),
            R.color.dalrera_account_sfr_cross_link_background_color_sfr,
            null
    );

    /**
     * Reuses SFR_PROVIDER's two help arrays, R.array.dalrera_account_sfr_login_help_lost_sfr and
     * ..._first_sfr, so editing either of them changes both providers. Only its strings, drawables
     * and color are its own.
     */
    public static final LoginAccountProvider RMC_SPORT_PROVIDER = new LoginAccountProvider(
            R.string.dalrera_account_sfr_type_rmc_sport,
            R.drawable.dalrera_account_sfr_welcome_rmc_sport,
            R.drawable.dalrera_account_sfr_link_rmc_sport_white,
            R.string.dalrera_account_sfr_login_rmc_sport_name,
            R.string.dalrera_account_sfr_login_rmc_sport_brand,
            null,
            Arrays.asList(
                    LoginAccountProvider.LoginLink.createForgotPasswordLink(R.string.dalrera_account_login_link_forgot_password),
                    LoginAccountProvider.LoginLink.createForgotPasswordLink(R.string.dalrera_account_login_link_account_blocked),
                    LoginAccountProvider.LoginLink.createHelpLink(R.string.dalrera_account_login_link_login_forgotten, R.array.dalrera_account_sfr_login_help_lost_sfr),
                    LoginAccountProvider.LoginLink.createHelpLink(R.string.dalrera_account_login_link_first_connection, R.array.dalrera_account_sfr_login_help_first_sfr)
            ),
            R.color.dalrera_account_sfr_cross_link_background_color_rmc_sport,
            null
    );

}
