package app.common.account.service.core.ui.tv.variant;

import com.dalrera.android.services.account.ui.androidtv.login_account_provider.LoginAccountProviderTv;

public class NcProviders {

    /**
     * The only provider defined for this variant. The same drawable fills both logo slots, and the
     * last two arguments are left null.
     */
    public static final LoginAccountProviderTv NC_PROVIDER = new LoginAccountProviderTv(
            NcResources.StringRes.dalrera_account_nc_type_nc,
            NcResources.Drawable.dalrera_account_nc_logo_nc,
            NcResources.Drawable.dalrera_account_nc_logo_nc,
            NcResources.StringRes.dalrera_account_nc_login_nc_name,
            NcResources.StringRes.dalrera_account_nc_login_nc_brand,
            NcResources.Color.dalrera_account_nc_cross_link_background_color_nc,
            null,
            null
            );

}
