/*
 * Base activity for the phone screens that share a bottom navigation bar and one main fragment
 * container. onCreate inflates the shared layout and builds the bar from the subclass's menu and
 * listener. The show and replace methods then swap fragments in the container, and each reports
 * the new fragment through onFragmentShown. Tab roots clear the back stack while showFragment
 * pushes onto it, and navigateBack pops or, when the stack is empty, finishes the activity.
 */
package com.welvelia.android.sfrplay;

import android.os.Bundle;
import android.support.annotation.MenuRes;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import com.dalrera.android.tv.v2.model.content.Content;

/**
 * Base of the phone version activities with a bottom navigation bar and a main fragment container.
 */
public abstract class PlayBottomNavActivity extends AppCompatActivity {

    protected FragmentManager fragmentManager;
    protected BottomNavigationView bottomNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_bottom_nav_activity);
        // Both fields must be set before refreshNavigation runs, because it and every show method
        // rely on them.
        fragmentManager = getSupportFragmentManager();
        bottomNavigationView = findViewById(R.id.play_navigation);
        // The subclass's getNavigationMenuRes and getNavigationListener are called from here,
        // during onCreate, so they must not depend on state set later.
        refreshNavigation();
    }

    @MenuRes
    protected abstract int getNavigationMenuRes();

    public abstract BottomNavigationView.OnNavigationItemSelectedListener getNavigationListener();

    public abstract void onDownloadSelected(Content content, boolean withMobileNetwork);

    /** Called each time a fragment is put in the main container. */
    protected void onFragmentShown(@NonNull Fragment fragment) {
    }

    /** Rebuilds the bottom bar from the menu of the mode. */
    protected void refreshNavigation() {
        if (bottomNavigationView != null) {
            // Clearing first keeps inflateMenu from appending a second copy of the items when the
            // bar is rebuilt.
            bottomNavigationView.getMenu().clear();
            bottomNavigationView.inflateMenu(getNavigationMenuRes());
            bottomNavigationView.setOnNavigationItemSelectedListener(getNavigationListener());
        }
    }

    protected boolean isOnDemandSelected() {
        // False before the bar exists.
        return bottomNavigationView != null && bottomNavigationView.getSelectedItemId() == R.id.play_navigation_on_demand;
    }

    /** Shows a tab's root screen; the back stack is emptied first. */
    protected void showNavigationFragment(Fragment fragment, String title, String subtitle, boolean clearBackStack, String tag, String level) {
        if (clearBackStack) {
            // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every entry, so the
            // new fragment becomes the tab's root and back leaves the activity.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        fragmentManager.beginTransaction().replace(R.id.play_main_container, fragment, tag).commit();
        setTitle(title);
        onFragmentShown(fragment);
    }

    protected void showFragment(Fragment fragment) {
        // Pushed under a null name so that navigateBack returns to the previous screen; the title
        // is left unchanged.
        fragmentManager.beginTransaction().replace(R.id.play_main_container, fragment).addToBackStack(null).commit();
        onFragmentShown(fragment);
    }

    protected void showFragmentWithTitle(Fragment fragment, String title) {
        showFragment(fragment);
        // commit only queues the transaction, so the title can change before the fragment appears.
        setTitle(title);
    }

    protected void replaceFragment(int containerId, Fragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(containerId, fragment, tag);
        if (addToBackStack) {
            // The tag doubles as the name of the back stack entry.
            transaction.addToBackStack(tag);
        }
        transaction.commit();
        onFragmentShown(fragment);
    }

    protected void navigateBack() {
        // Back first undoes pushed fragments, and only when none remain does it close the
        // activity.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }
}
