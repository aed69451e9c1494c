/*
 * Checks MainActivity's start state with the device offline: the bottom bar's tab count and
 * selected tab, the fragment in the main container, and the row count of the content tab's list
 * after switching to it. The activity is built through Robolectric, and the main looper is idled
 * after each step so queued fragment work lands before the assertions.
 */
package com.br.daldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.br.daldatia.fragments.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends ServerTestBase {

    @Test
    public void startShowsFourTabsWithHomeAndTheContentTabListsTheSeededArticles() {
        // offline, so the start sync brings no new article
        goOffline();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs tasks posted during setup, such as fragment transactions, before anything is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, activity.bottomBar.getTabCount());
        assertEquals(0, activity.bottomBar.getCurrentTabPosition());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof HomeFragment);

        // Selecting tab 1 swaps the content fragment in, so its RecyclerView exists only after the
        // following idle.
        activity.bottomBar.selectTabAtPosition(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.fragment_content_recycleview);
        // Thirteen rows come from the seeded local articles only, because no sync can add any
        // while offline.
        assertEquals(13, list.getAdapter().getItemCount());
    }
}
