/*
 * Exercises the tablet grid of publications, where the large qualifier makes MainActivity pick
 * ContentGridFragment. The first test adds seven magazines to the sample data and walks paging,
 * thumbnails, download and opening. The second holds every download and leaves the section while
 * pages, thumbnails or a file are still queued, then checks the grid still works when shown again.
 */
package com.meltevo.iol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltevo.iol.fragments.ContentGridFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;

/**
 * The large screen qualifier is what ContentGridFragment.isTablet must see for the publications
 * button to open the grid.
 */
@Config(qualifiers = "large")
public class ContentGridTest extends AppHost {

    private ViewGroup zines() {
        return (ViewGroup) activity.findViewById(R.id.layout_zines);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void pagesOfEightWithArrowsThumbnailsAndDownload() throws Exception {
        // The server pages by four, independently of the eight items the grid shows per page.
        startServer(4);
        for (int i = 1; i <= 7; i++) {
            // Each added issue reuses one thumbnail and PDF from the sample media.
            server.add("magazine", new JSONObject().put("title", "Back issue " + i).put("updated", "2025-0" + i + "-01")
                    .put("thumbnail", "/media/zine3.png").put("file", "/media/zine3.pdf"));
        }
        startApp();
        waitLoaded();
        assertTrue(open(R.id.btn_publications) instanceof ContentGridFragment);
        waitLoaded();

        // Ten magazines, the three sample ones plus seven added, fill a first grid page of eight
        // and a second of two. The two books fit one page, so their right arrow stays hidden.
        assertEquals(8, zines().getChildCount());
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.layout_books)).getChildCount());
        assertEquals(View.GONE, visibility(R.id.arrow_zines_left));
        assertEquals(View.VISIBLE, visibility(R.id.arrow_zines_right));
        assertEquals(View.GONE, visibility(R.id.arrow_books_right));
        activity.findViewById(R.id.arrow_zines_right).performClick();
        assertEquals(2, zines().getChildCount());
        assertEquals(View.VISIBLE, visibility(R.id.arrow_zines_left));
        assertEquals(View.GONE, visibility(R.id.arrow_zines_right));
        activity.findViewById(R.id.arrow_zines_left).performClick();
        assertEquals(8, zines().getChildCount());

        View item = zines().getChildAt(0);
        ImageView thumb = (ImageView) item.findViewById(R.id.img_thumb);
        // The test treats a LayerDrawable as the loaded thumbnail of an item not yet downloaded,
        // with the progress bar gone once it loads.
        waitFor(() -> thumb.getDrawable() instanceof LayerDrawable);
        assertEquals(View.GONE, item.findViewById(R.id.progressBar).getVisibility());

        // The first click downloads the PDF. Afterwards the item shows a plain drawable, 100 %
        // progress and no download bar.
        item.performClick();
        waitFor(() -> thumb.getDrawable() != null && !(thumb.getDrawable() instanceof LayerDrawable));
        assertEquals("100 %", ((TextView) item.findViewById(R.id.txt_progress)).getText().toString());
        assertEquals(View.GONE, item.findViewById(R.id.progressDownload).getVisibility());

        // A click on a downloaded item opens the viewer. The first item is expected to be the
        // sample issue Harbour Quarterly, Winter, ahead of the added ones.
        item.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Harbour Quarterly, Winter", intent.getStringExtra("docTitle"));
    }

    @Test
    public void leavingBeforePagesThumbnailsOrAFileArriveKeepsTheAppRunning() throws Exception {
        startServer(4);
        startApp();
        waitLoaded();
        // From here every download waits in the executor until drained, so the section is left
        // before any answer arrives.
        PausedExecutorService downloads = holdDownloads();
        open(R.id.btn_publications);
        open(R.id.btn_news);
        // Running the held downloads after the grid is gone must not crash.
        drain(downloads);

        open(R.id.btn_publications);
        // Runs downloads one at a time only until the progress view hides, leaving the rest
        // queued, as the assertion checks.
        while (progress().getVisibility() != View.GONE) {
            downloads.runNext();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(downloads.hasQueuedTasks());
        open(R.id.btn_news);
        drain(downloads);

        open(R.id.btn_publications);
        drain(downloads);
        // Starts the file download for the first item, then leaves before it runs.
        zines().getChildAt(0).performClick();
        open(R.id.btn_news);
        drain(downloads);
        open(R.id.btn_publications);
        drain(downloads);
        // Once back, the first item's thumbnail is expected in its downloaded look, so the file
        // finished although the section was left.
        Drawable thumb = ((ImageView) zines().getChildAt(0).findViewById(R.id.img_thumb)).getDrawable();
        assertTrue(thumb != null && !(thumb instanceof LayerDrawable));
    }
}
