/*
 * Fragment factory that places the brand, mail address and phone number in the arguments Bundle
 * under the keys "brand", "mail" and "phone", where they survive fragment recreation.
 */
package com.dalrera.android.services.core.sfr.ui.settings;

import android.support.v4.app.Fragment;
import android.os.Bundle;

/**
 * Support contact screen.
 */
public class ContactFragment extends Fragment {

    /**
     * Null values are stored as given.
     */
    public static ContactFragment newInstance(String brandName, String mail, String phone) {
        ContactFragment fragment = new ContactFragment();
        Bundle args = new Bundle();
        args.putString("brand", brandName);
        args.putString("mail", mail);
        args.putString("phone", phone);
        fragment.setArguments(args);
        return fragment;
    }
}
