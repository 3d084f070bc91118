/*
 * Lists events with the item_news layout, filling each row through NewsAdapter.row. This works
 * because EventModel extends NewsModel, and the date shown is whichever date the model read.
 */
package com.meltevo.iol.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.meltevo.iol.R;
import com.meltevo.iol.models.EventModel;

import java.util.List;

/**
 * Event rows, laid out as news rows.
 */
public class EventAdapter extends ArrayAdapter<EventModel> {

    public EventAdapter(Context context, List<EventModel> list) {
        super(context, R.layout.item_news, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return NewsAdapter.row(convertView, parent, getItem(position));
    }
}
