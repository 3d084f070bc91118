/*
 * Drives the hosted activity through its section buttons and checks, for each, which fragment
 * fills R.id.container, that its list or form view exists and whether the progress view shows; a
 * second test only checks that the PDF view fragment builds a view inside the same container.
 */
package com.meltevo.iol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.meltevo.iol.fragments.ContactFragment;
import com.meltevo.iol.fragments.ContentListFragment;
import com.meltevo.iol.fragments.EventsFragments;
import com.meltevo.iol.fragments.NewsFragment;
import com.meltevo.iol.fragments.PDFViewFragment;

import org.junit.Test;

public class MainActivityTest extends AppHost {

    @Test
    public void startsWithNewsAndSwitchesThroughEverySection() throws Exception {
        startServer(5);
        startApp();
        waitLoaded();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NewsFragment);

        // The three arrays are read by the same index i, so they must keep equal length and
        // matching order; ending on btn_news also checks switching back to the first section.
        int[] buttons = {R.id.btn_events, R.id.btn_publications, R.id.btn_news};
        int[] views = {R.id.list_events, R.id.content_expandable_list, R.id.list_news};
        Class<?>[] sections = {EventsFragments.class, ContentListFragment.class, NewsFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            Object fragment = open(buttons[i]);
            assertTrue(sections[i].isInstance(fragment));
            assertNotNull(activity.findViewById(views[i]));
            // Each list section shows progress straight after opening, before its data arrives;
            // waitLoaded then lets that load finish before the next button is pressed.
            assertEquals(View.VISIBLE, progress().getVisibility());
            waitLoaded();
        }

        assertTrue(open(R.id.btn_contact) instanceof ContactFragment);
        assertNotNull(activity.findViewById(R.id.form_btn_send));
        // The contact form loads nothing, so progress is hidden at once.
        assertEquals(View.GONE, progress().getVisibility());
    }

    @Test
    public void hostsThePdfViewFragment() {
        startApp();
        PDFViewFragment fragment = new PDFViewFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        // Runs the committed replace now, so getView is set before the assertion reads it.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(fragment.getView());
    }
}
