/*
 * Lists events from the CMS API in a pull-to-refresh list. Events cached earlier are shown first
 * and are replaced by the first page fetched from the network. Each load requests nextUrl and
 * parses the meta and objects of the JSON reply. It then moves nextUrl to the server's next page,
 * or to null when there is none, and merges the parsed models into the sorted list. The list is
 * written to a cache file on pause and read back by preLoad the next time the view is created.
 */
package com.meltevo.iol.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;
import com.meltevo.iol.R;
import com.meltevo.iol.adapters.EventAdapter;
import com.meltevo.iol.models.EventModel;
import com.meltevo.iol.utils.AsyncDownloader;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventsFragments extends TaedaFragment {

    protected PullToRefreshListView listView;
    protected ArrayList<EventModel> list;
    protected EventAdapter adapter;
    /**
     * Starts at the first page and becomes null once the server reports no further page. After
     * that, loads do nothing.
     */
    protected String nextUrl;

    protected final String START_URL = "/cms/api/v1/event/?format=json&order_by=-created";
    protected final String FILE_EVENTS = "taedaEvents";

    /**
     * Set by preLoad so the first network page discards the cached entries instead of appending to
     * them.
     */
    protected boolean isPreload;

    @Override
    public int getLayoutId() {
        return R.layout.events;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Inflate and get handler
        root = super.onCreateView(inflater,container,savedInstanceState);

        //List and Adapter
        list = new ArrayList<EventModel>();
        listView = (PullToRefreshListView) findViewById(R.id.list_events);
        adapter = new EventAdapter(getActivity(),list);
        listView.setAdapter(adapter);

        //Other Styling things
        setFont((TextView) findViewById(R.id.textView77),FONT_CHALET);

        // A pull fetches nextUrl, so each pull loads the following page, not the first page again.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping a row toggles its frame_body between VISIBLE and GONE, then refreshes
                // the adapter.
                View frameBody = view.findViewById(R.id.frame_body);
                int visibility = frameBody.getVisibility();
                int showValue = (visibility == View.VISIBLE) ? View.GONE : View.VISIBLE;
                frameBody.setVisibility(showValue);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
        //Load initial URL
        nextUrl = getServerUrl(START_URL);

        // preLoad must run before loadData so that isPreload is already set when the first page
        // arrives. The cached items stay visible until then.
        preLoad();

        loadData();

        return root;
    }

    protected void loadData() {

        // Both early returns stop the spinner and the pull indicator. No request is made when
        // offline or when every page has been fetched.
        if (!isNetworkAvailable()) {
            setProgress(false);
            listView.onRefreshComplete();
            Toast.makeText(getActivity(), getString(R.string.noInternet), Toast.LENGTH_SHORT).show();
            return;
        }

        if (nextUrl == null) {
            setProgress(false);
            listView.onRefreshComplete();
            return;
        }

        setProgress(true);

        AsyncDownloader downloader = AsyncDownloader.instance();
        AsyncDownloader.StringResponseCallback callback = new AsyncDownloader.StringResponseCallback() {
            @Override
            public void onStringResponse(String response) {
                loadObjects(response);
                setProgress(false);
                listView.onRefreshComplete();
            }
        };

        downloader.downloadString(nextUrl,callback);
    }

    /**
     * A JSON null for meta.next is read by getString as the text "null", so that text ends paging.
     * Any other value is taken as a path and appended to SERVER. Items that fail to parse are
     * skipped one by one; a failure on meta or objects drops the whole response.
     */
    protected void loadObjects(String response) {

        try {
            JSONObject json = new JSONObject(response);

            JSONObject meta = json.getJSONObject("meta");

            String next = meta.getString("next");

            if (next == null || next.equalsIgnoreCase("null") || meta.getString("next").trim().length() == 0) {
                nextUrl = null;
            } else {
                nextUrl = getServerUrl(meta.getString("next"));
            }

            JSONArray objects = json.getJSONArray("objects");

            ArrayList<EventModel> newList = new ArrayList<EventModel>();

            for (int i = 0; i < objects.length(); i++) {

                try {
                    JSONObject object = objects.getJSONObject(i);
                    EventModel model = new EventModel(object);
                    newList.add(model);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            addObjects(newList);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorted with EventModel's natural order after every merge, so successive pages form one
     * ordered list.
     */
    protected void addObjects(ArrayList<EventModel> objects) {
        if (isPreload) {
            isPreload = false;
            list.removeAll(list);
        }
        list.addAll(objects);
        Collections.sort(list);
    }

    protected JSONArray serialize() {
        JSONArray array = new JSONArray();
        for (EventModel event:list) {
            JSONObject object = event.toJson();
            array.put(object);
        }
        return array;
    }

    protected void saveObjects() {
        String json = serialize().toString();
        saveToCache(FILE_EVENTS,json);
    }

    /**
     * A missing or unreadable cache file ends in the empty catch and adds no entries. isPreload
     * stays set either way.
     */
    protected void preLoad() {

        isPreload = true;
        try {
            String cache = getFromCache(FILE_EVENTS);
            JSONArray array = new JSONArray(cache);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                EventModel model = new EventModel(json);
                list.add(model);
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on every pause keeps the cache in step with the merged list, including pages
        // fetched during this session.
        saveObjects();
    }
}
