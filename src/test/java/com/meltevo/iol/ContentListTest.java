/*
 * Checks the phone layout of publications, an ExpandableListView fed by ContentExpandableAdapter,
 * against the server with pages of two. Helpers expand a group by clicking its header, find a
 * child's row once bound, and tap it with real touch events. The tests cover paging and order, a
 * page the server spoils, download with progress then opening the viewer, replacing a partial
 * file, and keeping expanded groups across a section switch.
 */
package com.meltevo.iol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.meltevo.iol.adapters.ContentExpandableAdapter;
import com.meltevo.iol.fragments.TaedaFragment;
import com.meltevo.iol.models.ContentModel;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;

public class ContentListTest extends AppHost {

    private ExpandableListView list() {
        return (ExpandableListView) activity.findViewById(R.id.content_expandable_list);
    }

    private void openPublications() throws Exception {
        // Pages of two split the three sample magazines over two pages, so every page must be
        // followed to list them all.
        startServer(2);
        startApp();
        waitLoaded();
        open(R.id.btn_publications);
        waitLoaded();
    }

    private void expand(int group) {
        // Clicking an expanded header would collapse it, so the click is made only when needed.
        if (!list().isGroupExpanded(group)) {
            // A flat position counts headers and shown children. Subtracting the first visible
            // position gives the index among the list's child views: flat 3 with first visible 1
            // picks view 2.
            int flat = list().getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
            list().performItemClick(list().getChildAt(flat - list().getFirstVisiblePosition()), flat, group);
        }
        waitFor(() -> list().isGroupExpanded(group));
    }

    private View child(int group, int child) {
        int flat = list().getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // Rows appear after a layout pass, so this waits until the row exists and is a child row
        // carrying img_flag.
        waitFor(() -> list().getChildAt(flat - list().getFirstVisiblePosition()) != null
                && list().getChildAt(flat - list().getFirstVisiblePosition()).findViewById(R.id.img_flag) != null);
        return list().getChildAt(flat - list().getFirstVisiblePosition());
    }

    /** Touches the row as a finger would, so only a selectable child gets the click. */
    private void tap(int group, int child) {
        View row = child(group, child);
        // Touches at x=10 and the row's vertical middle; a row from 100 to 160 gives y=130.
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, y, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 10, y, 0));
        // Idling a second of looper time lets the list's delayed tap handling run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void showsEveryPageOfMagazinesAndBooksNewestFirst() throws Exception {
        openPublications();
        ContentExpandableAdapter adapter = (ContentExpandableAdapter) list().getExpandableListAdapter();
        // Three magazines over two pages of two, and two books on one page.
        assertEquals(3, adapter.getChildrenCount(0));
        assertEquals(2, adapter.getChildrenCount(1));
        // Newest updated first: Winter heads the magazines and Summer ends them.
        assertEquals("Harbour Quarterly, Winter", adapter.getChildModel(0, 0).getTitle());
        assertEquals("Harbour Quarterly, Summer", adapter.getChildModel(0, 2).getTitle());
        assertEquals("Markets in Brief", adapter.getChildModel(1, 0).getTitle());
    }

    @Test
    public void aPageTheServerSpoilsEndsItsChainAndTheOtherStillShows() throws Exception {
        startServer(2);
        // Serves a body that is not JSON at the magazine list endpoint, spoiling that chain.
        server.addFile("/cms/api/v1/magazine/", "Server error".getBytes());
        startApp();
        waitLoaded();
        open(R.id.btn_publications);
        waitLoaded();
        ContentExpandableAdapter adapter = (ContentExpandableAdapter) list().getExpandableListAdapter();
        // Magazines come back empty while books still load, so one failing chain leaves the other
        // intact.
        assertEquals(0, adapter.getChildrenCount(0));
        assertEquals(2, adapter.getChildrenCount(1));
    }

    @Test
    public void tapDownloadsWithProgressThenOpensTheViewer() throws Exception {
        openPublications();
        expand(0);
        tap(0, 0);
        // The first tap downloads. The flag appears once the file's length matches the reported
        // size.
        waitFor(() -> child(0, 0).findViewById(R.id.img_flag).getVisibility() == View.VISIBLE);
        View row = child(0, 0);
        // The row ends at 100 % with a full bar, and the bar is then hidden.
        assertEquals("100 %", ((TextView) row.findViewById(R.id.progressCount)).getText().toString());
        assertEquals(100, ((ProgressBar) row.findViewById(R.id.progressBar)).getProgress());
        assertEquals(View.GONE, row.findViewById(R.id.progressBar).getVisibility());

        // A second tap on the complete file opens MuPDFActivity on the cached file.
        tap(0, 0);
        ContentModel model = ((ContentExpandableAdapter) list().getExpandableListAdapter()).getChildModel(0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MuPDFActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Harbour Quarterly, Winter", intent.getStringExtra("docTitle"));
        // The file name is TaedaFragment.md5 of the content URL, the same name Cache uses.
        assertEquals(Uri.fromFile(new File(activity.getCacheDir(), TaedaFragment.md5(model.getUrlContent()))), intent.getData());
    }

    @Test
    public void aPartialDownloadIsDeletedAndDownloadedAgain() throws Exception {
        openPublications();
        expand(1);
        ContentModel model = ((ContentExpandableAdapter) list().getExpandableListAdapter()).getChildModel(1, 0);
        File file = new File(activity.getCacheDir(), TaedaFragment.md5(model.getUrlContent()));
        // Writes 10 bytes into the cache file, so it exists but is shorter than the reported size.
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[10]);
        out.close();

        tap(1, 0);
        // No viewer starts on an incomplete file; the tap downloads it again instead.
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
        // The file ends at exactly the reported size, not 10 bytes more.
        waitFor(() -> file.length() == model.getContentSize());
        waitFor(() -> child(1, 0).findViewById(R.id.img_flag).getVisibility() == View.VISIBLE);
    }

    @Test
    public void expandedGroupsStayExpandedWhenTheSectionIsShownAgain() throws Exception {
        openPublications();
        expand(1);
        // Whatever its state, group 0 ends collapsed, so the check covers one expanded and one
        // collapsed group.
        if (list().isGroupExpanded(0)) {
            list().collapseGroup(0);
        }
        open(R.id.btn_news);
        waitLoaded();
        open(R.id.btn_publications);
        // The list fragment built anew by show is expected to restore the same expansion.
        assertTrue(list().isGroupExpanded(1));
        assertFalse(list().isGroupExpanded(0));
    }
}
