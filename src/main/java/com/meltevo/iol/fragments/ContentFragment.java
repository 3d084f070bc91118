/*
 * Base class for screens that list magazines and books taken from a paged JSON API. preload fills
 * both lists from the local cache and sets a flag, so the first network page replaces the cached
 * entries instead of adding to them. loadContent then fetches each list page by page, following
 * meta.next until there are no more pages. Each parsed page is handed to the subclass through
 * updateZineView or updateBookView. loadDone turns the progress off once both chains have
 * finished. onPause writes both lists back to the same cache files that preload reads.
 * onCreateView must run first, because it creates the lists and the first-page URLs.
 */
package com.meltevo.iol.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.meltevo.iol.R;
import com.meltevo.iol.models.BookModel;
import com.meltevo.iol.models.ContentModel;
import com.meltevo.iol.models.MagazineModel;
import com.meltevo.iol.utils.AsyncDownloader;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ContentFragment extends TaedaFragment {

    /**
     * Relative first-page URLs, newest updated first, turned into full URLs by getServerUrl.
     */
    public static final String URL_BOOK = "/cms/api/v1/book/?format=json&order_by=-updated";
    public static final String URL_MAGAZINE = "/cms/api/v1/magazine/?format=json&order_by=-updated";

    public static final String FILE_BOOKS = "contentBooks";
    public static final String FILE_MAGAZINES = "contentMagazines";

    protected ArrayList<ContentModel> magazines;
    protected ArrayList<ContentModel> books;

    /**
     * Set true only when a page chain reaches its end; loadDone needs both.
     */
    protected boolean updatedBooks;
    protected boolean updatedZines;

    /**
     * Set by preload so the first addZines or addBooks call drops the cached entries.
     */
    protected boolean isPreloadBooks;
    protected boolean isPreloadZines;

    /**
     * Null means there are no more pages to fetch for that list.
     */
    protected String nextBookUrl;
    protected String nextZineUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = super.onCreateView(inflater, container, savedInstanceState);

        magazines = new ArrayList<ContentModel>();
        books = new ArrayList<ContentModel>();
        nextBookUrl = getServerUrl(URL_BOOK);
        nextZineUrl = getServerUrl(URL_MAGAZINE);

        return root;
    }

    protected void preload() {
        preloadZines();
        preloadBooks();
    }

    protected void loadContent() {
        // Without a network, neither chain starts and the updated flags keep their old values.
        if (! isNetworkAvailable()) {
            setProgress(false);
            Toast.makeText(getActivity(), getString(R.string.noInternet), Toast.LENGTH_SHORT).show();
        } else {
            setProgress(true);
            // Reset before either chain starts so loadDone waits for both.
            updatedBooks = false;
            updatedZines = false;

            loadZines();
            loadBooks();
        }
    }

    protected void loadDone() {
        if (updatedBooks && updatedZines) {
            setProgress(false);
        }
    }

    /**
     * Downloads one page, parses it, then calls itself with the next URL set by the parser; three
     * pages mean three downloads, and the fourth call finds null and marks the chain done.
     */
    protected void loadZines() {
        if (nextZineUrl == null) {
            updatedZines = true;
            loadDone();
        } else {
            AsyncDownloader.instance().downloadString(nextZineUrl, new AsyncDownloader.StringResponseCallback() {
                @Override
                public void onStringResponse(String string) {
                    // A detached fragment stops the chain here, so updatedZines stays false.
                    if (!isAdded()) return;
                    parseZineResponse(string);
                    loadZines();
                }
            });
        }
    }

    /**
     * Same page chain as loadZines, driven by nextBookUrl.
     */
    protected void loadBooks() {
        if (nextBookUrl == null) {
            updatedBooks = true;
            loadDone();
        } else {
            AsyncDownloader.instance().downloadString(nextBookUrl, new AsyncDownloader.StringResponseCallback() {
                @Override
                public void onStringResponse(String string) {
                    if (!isAdded()) return;
                    parseBookResponse(string);
                    loadBooks();
                }
            });
        }
    }

    protected abstract void updateZineView();
    protected abstract void updateBookView();

    /**
     * Also accepts the literal text "null" or a blank string in meta.next as the end of the pages,
     * and so does a page that can't be read. An entry that fails to build is skipped, and the rest
     * of the page is still added.
     */
    protected void parseZineResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            String next = json.getJSONObject("meta").getString("next");
            if (next == null || next.equalsIgnoreCase("null") || next.trim().length() == 0) {
                nextZineUrl = null;
            } else {
                // meta.next is relative too and goes through getServerUrl like the first URL.
                nextZineUrl = getServerUrl(next);
            }
            JSONArray list = json.getJSONArray("objects");
            ArrayList<MagazineModel> newzines = new ArrayList<MagazineModel>();
            for (int i = 0; i < list.length(); i++) {
                try {
                    JSONObject zine = list.getJSONObject(i);
                    MagazineModel mm = new MagazineModel(zine);
                    newzines.add(mm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            addZines(newzines);
            updateZineView();
        } catch (Exception e) {
            e.printStackTrace();
            // A page that can't be read ends the chain, since loadZines then sees a null URL.
            nextZineUrl = null;
        }
    }

    /**
     * Same parsing as parseZineResponse, writing nextBookUrl and building BookModel entries.
     */
    protected void parseBookResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            String next = json.getJSONObject("meta").getString("next");
            if (next == null || next.equalsIgnoreCase("null") || next.trim().length() == 0) {
                nextBookUrl = null;
            } else {
                nextBookUrl = getServerUrl(next);
            }
            JSONArray list = json.getJSONArray("objects");
            ArrayList<BookModel> newbooks = new ArrayList<BookModel>();
            for (int i = 0; i < list.length(); i++) {
                try {
                    JSONObject book = list.getJSONObject(i);
                    BookModel bm = new BookModel(book);
                    newbooks.add(bm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            addBooks(newbooks);
            updateBookView();
        } catch (Exception e) {
            e.printStackTrace();
            nextBookUrl = null;
        }
    }

    /**
     * The first call after preload empties the cached entries: 10 cached, then a first page of 20,
     * gives 20; a second page of 20 makes 40. The list is re-sorted by the models' natural order
     * after each page.
     */
    protected void addZines(ArrayList<MagazineModel> items) {
        if (isPreloadZines) {
            // Removing the list's own contents empties it.
            magazines.removeAll(magazines);
            isPreloadZines = false;
        }

        magazines.addAll(items);
        Collections.sort(magazines);
    }

    protected void addBooks(ArrayList<BookModel> items) {
        if (isPreloadBooks) {
            books.removeAll(books);
            isPreloadBooks = false;
        }

        books.addAll(items);
        Collections.sort(books);
    }

    protected void preloadZines() {
        // Set before reading the cache, so even when the cache is missing or unreadable the first
        // network page still clears the list; entries read before a failure stay in it.
        isPreloadZines = true;

        try {
            String cache = getFromCache(FILE_MAGAZINES);
            JSONArray array = new JSONArray(cache);

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                MagazineModel mm = new MagazineModel(object);
                magazines.add(mm);
            }

            Collections.sort(magazines);
        } catch (Exception e) {
        }
    }

    protected void preloadBooks() {
        isPreloadBooks = true;

        try {
            String cache = getFromCache(FILE_BOOKS);
            JSONArray array = new JSONArray(cache);

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                BookModel bm = new BookModel(object);
                books.add(bm);
            }

            Collections.sort(books);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serialises each full list through toJson into the cache files that preloadBooks and
     * preloadZines parse.
     */
    protected void saveObjects() {
        JSONArray jsonBooks = new JSONArray();
        for (ContentModel model : books) {
            JSONObject bookJson = model.toJson();
            jsonBooks.put(bookJson);
        }

        String strBooks = jsonBooks.toString();
        saveToCache(FILE_BOOKS, strBooks);

        JSONArray jsonZines = new JSONArray();
        for (ContentModel model : magazines) {
            JSONObject zineJson = model.toJson();
            jsonZines.put(zineJson);
        }

        String strZines = jsonZines.toString();
        saveToCache(FILE_MAGAZINES, strZines);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saving on each pause means the next preload sees the latest lists.
        saveObjects();
    }
}
