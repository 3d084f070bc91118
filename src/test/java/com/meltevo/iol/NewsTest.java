/*
 * Runs the news and events lists against the test server: first page contents and order, pulling
 * the list down to append the next page until meta.next runs out, opening a row's body on tap, the
 * toast when there is no network, and a cached list shown on the next start until the fresh first
 * page replaces it.
 */
package com.meltevo.iol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.meltevo.iol.models.EventModel;
import com.meltevo.iol.models.NewsModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NewsTest extends AppHost {

    private ListView list(int id) {
        // The id names the pull-to-refresh wrapper, whose first child is the ListView it adds in
        // its constructor.
        return (ListView) ((ViewGroup) activity.findViewById(id)).getChildAt(0);
    }

    private String title(int position) {
        // Reads the adapter's item rather than a row view, so positions that are not laid out
        // still work.
        return ((NewsModel) list(R.id.list_news).getAdapter().getItem(position)).getTitle();
    }

    /**
     * Sends a drag to the wrapper: down at y 10, moves to 40 and 300, up at 300, a millisecond
     * apart. At density 1 the move to 40 (30 px, over a quarter of 64) makes the wrapper take the
     * gesture, and the 290 px drag ends past the 64 px threshold, so onRefresh fires once,
     * provided the list was at its top on the down event.
     */
    private void pull(View view) {
        long time = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        int[] ys = {10, 40, 300, 300};
        for (int i = 0; i < actions.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, actions[i], 50, ys[i], 0));
        }
    }

    @Test
    public void showsFirstPageNewestFirstAndPullingAddsPagesUntilTheLast() throws Exception {
        startServer(5);
        startApp();
        waitLoaded();
        // Page size 5 gives five rows on the first page.
        assertEquals(5, list(R.id.list_news).getAdapter().getCount());
        assertEquals("Office opens on Saturdays", title(0));
        assertEquals("App update", title(4));

        pull(activity.findViewById(R.id.list_news));
        // The count reaching 6 shows the next page is appended to the rows already shown, not
        // swapped in.
        waitFor(() -> list(R.id.list_news).getAdapter().getCount() == 6);
        assertEquals("Holiday hours", title(5));
        // Lets the load finish so the next pull is not ignored as still refreshing.
        waitLoaded();

        // meta.next was null: a further pull asks for nothing and keeps the list
        pull(activity.findViewById(R.id.list_news));
        // Progress still hidden right after the pull shows no request was started.
        assertEquals(View.GONE, progress().getVisibility());
        assertEquals(6, list(R.id.list_news).getAdapter().getCount());
    }

    @Test
    public void tappingARowShowsAndHidesItsBody() throws Exception {
        startServer(5);
        startApp();
        waitLoaded();
        ListView list = list(R.id.list_news);
        View row = list.getChildAt(0);
        View body = row.findViewById(R.id.frame_body);
        assertEquals(View.GONE, body.getVisibility());
        list.performItemClick(row, 0, 0);
        // The row is looked up again on each check because the list may rebind or replace its
        // child views after the click.
        waitFor(() -> list.getChildAt(0).findViewById(R.id.frame_body).getVisibility() == View.VISIBLE);
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> list.getChildAt(0).findViewById(R.id.frame_body).getVisibility() == View.GONE);
    }

    @Test
    public void withoutNetworkShowsNoInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the app report no connection on start, before any request, so
        // progress never shows.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        startApp();
        assertEquals(activity.getString(R.string.noInternet), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, progress().getVisibility());
    }

    @Test
    public void cachedListShowsOnTheNextStartUntilTheFirstPageReplacesIt() throws Exception {
        startServer(5);
        startApp();
        waitLoaded();
        pull(activity.findViewById(R.id.list_news));
        waitFor(() -> list(R.id.list_news).getAdapter().getCount() == 6);
        controller.pause();
        // Pausing and stopping the server leaves the next start only the cached data to show.
        server.stop();

        startApp();
        // Six rows with the newest first: the cache holds both pages in their shown order.
        assertEquals(6, list(R.id.list_news).getAdapter().getCount());
        assertEquals("Office opens on Saturdays", title(0));

        startServer(5);
        startApp();
        // With the server back the first page of five replaces the six cached rows rather than
        // being added to them.
        waitFor(() -> list(R.id.list_news).getAdapter().getCount() == 5);
        waitLoaded();
        assertEquals(5, list(R.id.list_news).getAdapter().getCount());
    }

    @Test
    public void eventsShowNewestCreatedFirstAndPage() throws Exception {
        // Page size 2, so the third event only appears after a pull; the titles then run newest
        // created first.
        startServer(2);
        startApp();
        open(R.id.btn_events);
        waitLoaded();
        assertEquals(2, list(R.id.list_events).getAdapter().getCount());
        pull(activity.findViewById(R.id.list_events));
        waitFor(() -> list(R.id.list_events).getAdapter().getCount() == 3);
        String[] titles = {"Investor breakfast", "Pension workshop", "Open day"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((EventModel) list(R.id.list_events).getAdapter().getItem(i)).getTitle());
        }
    }
}
