/*
 * Defines one shared, static login provider description built only from Android resource ids, with
 * null in the sixth and last arguments.
 */
package account.config.nc;

import com.welvelia.android.sfrplay.R;
import com.dalrera.android.services.account.ui.model.LoginAccountProvider;

import java.util.Collections;

/**
 * List of common providers available (account)
 */
public class NcAccountProvider {

    /**
     * The same drawable fills both drawable arguments. Its only link comes from createBrowserLink
     * with two string resources, and Collections.singletonList makes that list immutable.
     */
    public static final LoginAccountProvider NC_PROVIDER = new LoginAccountProvider(
            R.string.dalrera_account_nc_type_nc,
            R.drawable.dalrera_account_nc_logo_nc,
            R.drawable.dalrera_account_nc_logo_nc,
            R.string.dalrera_account_nc_login_nc_name,
            R.string.dalrera_account_nc_login_nc_brand,
            null,
            Collections.singletonList(LoginAccountProvider.LoginLink.createBrowserLink(R.string.dalrera_account_login_view_help, R.string.dalrera_account_nc_login_nc_web_selfcare)),
            R.color.dalrera_account_nc_cross_link_background_color_nc,
            null
    );

}
