/*
 * Checks models and the download cache under Robolectric, without the UI: a magazine survives a
 * Parcel round trip, the book, news and event lists sort newest first on their own date field, and
 * Cache tells a file of the expected byte length from a shorter one.
 */
package com.meltevo.iol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import com.meltevo.iol.fragments.TaedaFragment;
import com.meltevo.iol.models.BookModel;
import com.meltevo.iol.models.EventModel;
import com.meltevo.iol.models.MagazineModel;
import com.meltevo.iol.models.NewsModel;
import com.meltevo.iol.utils.Cache;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    @Test
    public void aMagazineReadsBackFromItsParcel() throws Exception {
        MagazineModel magazine = new MagazineModel(new JSONObject().put("title", "Winter").put("updated", "2026-12-01")
                .put("thumbnail", "http://h/t.png").put("file", "http://h/f.pdf").put("file_size", 600));
        Parcel parcel = Parcel.obtain();
        magazine.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the parcel; without rewinding,
        // createFromParcel would start reading past the data.
        parcel.setDataPosition(0);
        MagazineModel copy = MagazineModel.CREATOR.createFromParcel(parcel);
        // Comparing the toJson text means every field written to the parcel must be read back into
        // the same field.
        assertEquals(magazine.toJson().toString(), copy.toJson().toString());
    }

    @Test
    public void listsSortNewestFirstByTheServersOrderField() throws Exception {
        List<BookModel> books = new ArrayList<BookModel>();
        List<NewsModel> news = new ArrayList<NewsModel>();
        List<EventModel> events = new ArrayList<EventModel>();
        // Dates go in out of order; the title repeats the date so the sorted order can be read off
        // the titles.
        for (String date : new String[] {"2026-01-02", "2026-03-04", "2025-12-31"}) {
            books.add(new BookModel(new JSONObject().put("title", date).put("updated", date)));
            news.add(new NewsModel(new JSONObject().put("title", date).put("updated", date).put("created", "x")));
            // Events carry the date in created and news and books in updated, with the other field
            // set to "x", so each list only sorts right if its model compares on its own field.
            events.add(new EventModel(new JSONObject().put("title", date).put("created", date).put("updated", "x")));
        }
        Collections.sort(books);
        Collections.sort(news);
        Collections.sort(events);
        // In yyyy-MM-dd form, descending string order is also descending date order: 2026-03-04,
        // 2026-01-02, 2025-12-31.
        String[] order = {"2026-03-04", "2026-01-02", "2025-12-31"};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], books.get(i).getTitle());
            assertEquals(order[i], news.get(i).getTitle());
            assertEquals(order[i], events.get(i).getTitle());
        }
    }

    @Test
    public void cacheFindsTheDownloadAndTellsAPartialOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String url = "http://h/f.pdf";
        // The file is written under TaedaFragment.md5(url) in the cache dir; Cache finding it
        // shows it looks up downloads by that same name.
        File file = new File(context.getCacheDir(), TaedaFragment.md5(url));
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[600]);
        out.close();
        assertTrue(Cache.existAndComplete(context, url, 600));
        // 600 bytes on disk against an expected 601 counts as a partial download.
        assertFalse(Cache.existAndComplete(context, url, 601));
        Cache.delete(context, url);
        assertFalse(Cache.exist(context, url));
    }
}
