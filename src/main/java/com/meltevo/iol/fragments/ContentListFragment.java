/*
 * Shows magazines and books in a two-group expandable list. Tapping a child either opens its
 * cached PDF in MuPDFActivity or downloads it into the cache directory, with progress shown on the
 * tapped row. The adapter is built on the parent's magazines and books collections, and the
 * parent's update hooks are overridden here to refresh it through the handler. The expand and
 * collapse state of both groups lives in static fields, so it outlives each fragment instance and
 * is reapplied whenever the view is created.
 */
package com.meltevo.iol.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.meltevo.iol.R;
import com.meltevo.iol.adapters.ContentExpandableAdapter;
import com.meltevo.iol.models.ContentModel;
import com.meltevo.iol.utils.AsyncDownloader;
import com.meltevo.iol.utils.Cache;

import java.io.File;

public class ContentListFragment extends ContentFragment {

    public static final String EXPANDED = "listExpanded";

    protected ExpandableListView list;
    protected ContentExpandableAdapter adapter;

    /**
     * Static, so the state carries over when the fragment's view is rebuilt. Only groups 0 and 1
     * are tracked.
     */
    protected static boolean group0Expanded = false;
    protected static boolean group1Expanded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        root = super.onCreateView(inflater, container, savedInstanceState);

        list = (ExpandableListView) findViewById(R.id.content_expandable_list);
        // The update hooks below pass the adapter no new data and only call notifyDataSetChanged.
        adapter = new ContentExpandableAdapter(getActivity(),magazines,books);
        list.setAdapter(adapter);

        list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                OnClickElement(groupPosition,childPosition,v);
                // Returning true marks the child click as handled.
                return  true;
            }
        });

        list.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                saveState(groupPosition,false);
            }
        });

        list.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                saveState(groupPosition,true);
            }
        });

        // The listeners are already attached, so these calls also run saveState with the value
        // just read, which leaves the flags unchanged. With neither flag set, both groups start
        // collapsed.
        if (group0Expanded) { list.expandGroup(0);} else { list.collapseGroup(0);}
        if (group1Expanded) { list.expandGroup(1);} else { list.collapseGroup(1);}

       // Get Book and Zines in Sync Thread;
        preload();

        //Execute Network
        loadContent();

        return root;
    }

    @Override
    public int getLayoutId() {
        return R.layout.content_list;
    }

    @Override
    protected void updateZineView() {
        // Posted through the handler so the adapter refresh runs on the handler's thread,
        // whichever thread reported the update.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void updateBookView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The item's cache file is named by the MD5 hex of its content URL. If Cache reports that file
     * present with the expected content size, it is opened in MuPDFActivity with the title as the
     * docTitle extra. Otherwise the download restarts into the same file, and progress is drawn on
     * the row view passed in.
     */
    public void OnClickElement(int groupPosition, int childPosition,  final View view) {

        ContentModel model = adapter.getChildModel(groupPosition,childPosition);
        String filename = md5(model.getUrlContent());
        File file = new File(getActivity().getCacheDir(), filename);
        Log.d("Mensaje","ClickSobreGroup:"+groupPosition+"Position:"+childPosition);
        boolean isComplete = Cache.existAndComplete(getActivity(),model.getUrlContent(),model.getContentSize());

        if (isComplete) {
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(getActivity(),MuPDFActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("docTitle", model.getTitle());
            intent.setData(uri);
            startActivity(intent);
        } else {
            // A file that exists but failed the size check is deleted before the download starts,
            // so no partial copy is left in place.
            if (Cache.exist(getActivity(),model.getUrlContent())) {
                Cache.delete(getActivity(),model.getUrlContent());
            }
            AsyncDownloader downloader = AsyncDownloader.instance();
            AsyncDownloader.FileResponseCallback callback = new AsyncDownloader.FileResponseCallback() {
                @Override
                public void onProgressUpdate(Integer progress) {
                    TextView txtProgress = (TextView) view.findViewById(R.id.progressCount);
                    txtProgress.setVisibility(View.VISIBLE);
                    txtProgress.setText(progress + " %");
                    ProgressBar progressDownload = (ProgressBar) view.findViewById(R.id.progressBar);
                    progressDownload.setVisibility(View.VISIBLE);
                    progressDownload.setProgress(progress);
                }

                @Override
                public void onFileResponse(File file) {
                    TextView txtProgress = (TextView) view.findViewById(R.id.progressCount);
                    txtProgress.setVisibility(View.GONE);
                    ProgressBar progressDownload = (ProgressBar) view.findViewById(R.id.progressBar);
                    progressDownload.setVisibility(View.GONE);
                    ImageView img = (ImageView)view.findViewById(R.id.img_flag);
                    img.setVisibility(View.VISIBLE);
                }
            };
            downloader.downloadFile(model.getUrlContent(),callback,file);
        }

    }

    /**
     * Any group index other than 0 or 1 is ignored.
     */
    protected void saveState(int group, boolean expand) {
        if (group == 0) { group0Expanded = expand; }
        if (group == 1) { group1Expanded = expand; }
    }


}
