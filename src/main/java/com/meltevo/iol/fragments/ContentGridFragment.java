/*
 * Shows magazines and books as two rows of pages, BLOCK items each: 8 on large screens and 2 on
 * others. Arrows step the pages back and forward. On creation it wires the arrows, preloads both
 * lists from the cache, starts the network load and draws the first page of each row from the
 * cached data. Each network page that is parsed resets its row to the first page and redraws it
 * through handler. Tapping an item opens its PDF in the viewer activity once the file is fully
 * cached. Otherwise the tap downloads the file into the cache directory, shows its progress on
 * that item and refreshes the item when the download ends.
 */
package com.meltevo.iol.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.meltevo.iol.R;
import com.meltevo.iol.models.ContentModel;
import com.meltevo.iol.utils.AsyncDownloader;
import com.meltevo.iol.utils.Cache;

import java.io.File;

public class ContentGridFragment extends ContentFragment {

    /**
     * Page size; it is set back to 2 on each view creation on small screens.
     */
    public int BLOCK = 8;

    protected View root;

    protected LinearLayout layoutZines;
    protected LinearLayout layoutBooks;

    /**
     * Index of the first item shown in each row; stays a multiple of BLOCK through the arrow
     * methods.
     */
    protected int startBooks;
    protected int startZines;

    protected ImageView arrowBookLeft;
    protected ImageView arrowBookRight;
    protected ImageView arrowZineLeft;
    protected ImageView arrowZineRight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = super.onCreateView(inflater, container, savedInstanceState);

        Context contextThemeWrapper = container.getContext();

        if (!isTablet(contextThemeWrapper)) {
            BLOCK = 2;
        }

        startBooks = 0;
        startZines = 0;

        layoutZines = (LinearLayout) findViewById(R.id.layout_zines);
        layoutBooks = (LinearLayout) findViewById(R.id.layout_books);

        // Must come before loadViewZines and loadViewBooks, which set the arrows' visibility.
        setupArrows();
        preload();
        loadContent();
        // Draws whatever preload put in the lists; network pages redraw through updateZineView and
        // updateBookView.
        loadViewZines();
        loadViewBooks();

        return root;
    }

    public static boolean isTablet(Context context) {
        // SIZE_MASK keeps only the screen-size bits; the large and extra-large sizes count as a
        // tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    protected void setupArrows() {
        arrowZineLeft = (ImageView) findViewById(R.id.arrow_zines_left);
        arrowZineLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zineGoBack();
            }
        });

        arrowZineRight = (ImageView) findViewById(R.id.arrow_zines_right);
        arrowZineRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zineGoNext();
            }
        });

        arrowBookLeft = (ImageView) findViewById(R.id.arrow_books_left);
        arrowBookLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                booksGoBack();
            }
        });

        arrowBookRight = (ImageView) findViewById(R.id.arrow_books_right);
        arrowBookRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                booksGoNext();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.content_grid;
    }

    @Override
    protected void updateZineView() {
        // A new network page sends the row back to its first block, and the redraw is posted
        // through handler rather than run inline.
        startZines = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadViewZines();
            }
        });
    }

    @Override
    protected void updateBookView() {
        startBooks = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadViewBooks();
            }
        });
    }

    protected void loadViewZines() {
        int start = startZines;
        // With BLOCK 8, start 8 and 13 magazines, end is 13, so five items show, the right arrow
        // hides and the left one shows.
        int end = Math.min(BLOCK + start, magazines.size());

        layoutZines.removeAllViews();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        for (int i = start; i < end; i++) {
            final View item = inflater.inflate(R.layout.item_taeda, null);

            ContentModel model = magazines.get(i);
            updateItemView(item, model);

            layoutZines.addView(item);
        }

        // Full when the last shown item is the end of the list.
        boolean full = end >= magazines.size();

        arrowZineLeft.setVisibility(startZines == 0 ? View.GONE : View.VISIBLE);
        arrowZineRight.setVisibility(full ? View.GONE : View.VISIBLE);
    }

    /**
     * Same paging as loadViewZines, driven by startBooks and books.
     */
    protected void loadViewBooks() {
        int start = startBooks;
        int end = Math.min(BLOCK + start, books.size());

        layoutBooks.removeAllViews();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        for (int i = start; i < end; i++) {
            final View item = inflater.inflate(R.layout.item_taeda, null);

            ContentModel book = books.get(i);
            updateItemView(item, book);

            layoutBooks.addView(item);
        }

        boolean full = end >= books.size();

        arrowBookLeft.setVisibility(startBooks == 0 ? View.GONE : View.VISIBLE);
        arrowBookRight.setVisibility(full ? View.GONE : View.VISIBLE);
    }

    protected void updateItemView(final View view, final ContentModel model) {
        ImageView thumb = (ImageView) view.findViewById(R.id.img_thumb);
        View pg = view.findViewById(R.id.progressBar);
        // True when the PDF is not yet fully cached; passed on to setRemoteBitmap together with
        // the thumbnail URL.
        boolean download = !Cache.existAndComplete(getActivity(), model.getUrlContent(), model.getContentSize());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(view, model);
            }
        });

        setRemoteBitmap(thumb, pg, model.getUrlThumb(), download);
    }

    protected void zineGoBack() {
        // Clamps at 0, so going back from the first block has no effect.
        startZines = Math.max(startZines - BLOCK, 0);
        loadViewZines();
    }

    protected void zineGoNext() {
        // There is no upper bound here; the right arrow is hidden once the last block shows, so it
        // can't be tapped past the end.
        startZines += BLOCK;
        loadViewZines();
    }

    protected void booksGoBack() {
        startBooks = Math.max(startBooks - BLOCK, 0);
        loadViewBooks();
    }

    protected void booksGoNext() {
        startBooks += BLOCK;
        loadViewBooks();
    }

    protected void onItemClick(final View view, final ContentModel model) {
        // The file name is the md5 of the content URL inside the cache directory; the download
        // below writes to this same file.
        String fileName = md5(model.getUrlContent());
        File pdfFile = new File(getActivity().getCacheDir(), fileName);

        if (Cache.existAndComplete(getActivity(), model.getUrlContent(), model.getContentSize())) {
            Uri uri = Uri.fromFile(pdfFile);

            Intent mupdf = new Intent(getActivity(), MuPDFActivity.class);
            mupdf.setAction(Intent.ACTION_VIEW);
            mupdf.putExtra("docTitle", model.getTitle());
            mupdf.setData(uri);
            startActivity(mupdf);
        } else {
            // A partial file is deleted before the download restarts.
            if (Cache.exist(getActivity(), model.getUrlContent())) {
                Cache.delete(getActivity(), model.getUrlContent());
            }

            AsyncDownloader.instance().downloadFile(model.getUrlContent(), new AsyncDownloader.FileResponseCallback () {

                @Override
                public void onProgressUpdate(Integer percentage) {
                    // Progress is shown on the tapped item's own view.
                    TextView progress = (TextView) view.findViewById(R.id.txt_progress);
                    progress.setVisibility(View.VISIBLE);
                    progress.setText(percentage + " %");

                    ProgressBar progressDownload = (ProgressBar) view.findViewById(R.id.progressDownload);
                    progressDownload.setVisibility(View.VISIBLE);
                    progressDownload.setProgress(percentage);
                }

                @Override
                public void onFileResponse(File file) {
                    // A detached fragment skips the UI update.
                    if (!isAdded()) return;
                    TextView progress = (TextView) view.findViewById(R.id.txt_progress);
                    progress.setVisibility(View.GONE);

                    ProgressBar progressDownload = (ProgressBar) view.findViewById(R.id.progressDownload);
                    progressDownload.setVisibility(View.GONE);

                    // Redraws the item so the download flag passed to setRemoteBitmap is worked
                    // out again now that the file exists.
                    updateItemView(view, model);
                }
            }, pdfFile);
        }
    }
}
