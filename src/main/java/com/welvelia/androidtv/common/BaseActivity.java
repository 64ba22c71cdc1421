/*
 * Empty abstract base that gives app activities the support-library FragmentActivity behaviour.
 */
package com.welvelia.androidtv.common;

import android.support.v4.app.FragmentActivity;

public abstract class BaseActivity
    extends
    FragmentActivity

{
}
