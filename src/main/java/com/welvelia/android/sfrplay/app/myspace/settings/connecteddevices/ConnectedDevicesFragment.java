package com.welvelia.android.sfrplay.app.myspace.settings.connecteddevices;

import android.support.v4.app.Fragment;

/**
 * Connected devices screen.
 */
public class ConnectedDevicesFragment extends Fragment {
}
