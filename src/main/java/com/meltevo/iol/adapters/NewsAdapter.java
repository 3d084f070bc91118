package com.meltevo.iol.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meltevo.iol.R;
import com.meltevo.iol.models.NewsModel;

import java.util.List;

/**
 * A row shows title and date, and the body inside frame_body, whose visibility the fragment
 * toggles on a tap and this adapter leaves alone.
 */
public class NewsAdapter extends ArrayAdapter<NewsModel> {

    public NewsAdapter(Context context, List<NewsModel> list) {
        super(context, R.layout.item_news, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return row(convertView, parent, getItem(position));
    }

    /**
     * Also used by EventAdapter. It inflates only when no recycled view is given. Only the three
     * texts are set, so a recycled row keeps whatever frame_body visibility it had.
     */
    static View row(View view, ViewGroup parent, NewsModel model) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
        }
        ((TextView) view.findViewById(R.id.txt_title)).setText(model.getTitle());
        ((TextView) view.findViewById(R.id.txt_date)).setText(model.getDate());
        ((TextView) view.findViewById(R.id.txt_body)).setText(model.getBody());
        return view;
    }
}
