/*
 * Exposes one LoginAccountProviderTv constant built from string, drawable and color resources,
 * with the last two constructor arguments null. Because the field is static and final, every
 * caller shares the same instance.
 */
package app.common.account.service.core.ui.tv.variant;

import com.dalrera.android.services.account.ui.androidtv.login_account_provider.LoginAccountProviderTv;
import com.welvelia.android.sfrplay.R;

public class NcProviders {

    public static final LoginAccountProviderTv NC_PROVIDER = new LoginAccountProviderTv(
            R.string.dalrera_account_nc_type_nc,
            R.drawable.dalrera_account_nc_logo_nc,
            R.drawable.dalrera_account_nc_logo_nc,
            R.string.dalrera_account_nc_login_nc_name,
            R.string.dalrera_account_nc_login_nc_brand,
            R.color.dalrera_account_nc_cross_link_background_color_nc,
            null,
            null
            );

}
