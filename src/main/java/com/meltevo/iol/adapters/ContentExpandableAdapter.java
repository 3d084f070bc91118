/*
 * Feeds an expandable list with two fixed groups, built from two lists of publications held by
 * reference. Group headers use the platform's one-line item with a fixed label. Child rows inflate
 * item_content and are filled from the model at the group and position asked for. Whether the
 * download flag shows is worked out from the cache file on every bind, so rebinding a row after a
 * download is enough to update it.
 */
package com.meltevo.iol.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.meltevo.iol.R;
import com.meltevo.iol.models.ContentModel;
import com.meltevo.iol.utils.Cache;

import java.util.List;

/**
 * Group 0 holds the magazines, group 1 the books. A child shows its title and, once its PDF is
 * fully downloaded, img_flag.
 */
public class ContentExpandableAdapter extends BaseExpandableListAdapter {

    protected Context context;
    protected List<ContentModel> magazines;
    protected List<ContentModel> books;

    public ContentExpandableAdapter(Context context, List<ContentModel> magazines, List<ContentModel> books) {
        this.context = context;
        this.magazines = magazines;
        this.books = books;
    }

    @Override
    public List<ContentModel> getGroup(int groupPosition) {
        // Any position other than 0 maps to books, so the lookups depend on the group count
        // staying at 2.
        return groupPosition == 0 ? magazines : books;
    }

    public ContentModel getChildModel(int groupPosition, int childPosition) {
        // Throws IndexOutOfBoundsException when childPosition is past the end of that group's
        // list.
        return getGroup(groupPosition).get(childPosition);
    }

    @Override
    public int getGroupCount() {
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getGroup(groupPosition).size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildModel(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids repeat across groups, since child 0 of magazines and child 0 of books both get 0.
        // They are therefore not stable, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled view is reused as it is, so every field below must be set again on each
            // call.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(groupPosition == 0 ? R.string.magazines : R.string.books);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_content, parent, false);
        }
        ContentModel model = getChildModel(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.txt_title)).setText(model.getTitle());
        // Complete means the cached file's length equals the size the server reported. A missing
        // file gives false, and so does a 10-byte file for a 2000-byte PDF.
        boolean downloaded = Cache.existAndComplete(context, model.getUrlContent(), model.getContentSize());
        // Set in both directions because a recycled row may still show the flag from another
        // child.
        convertView.findViewById(R.id.img_flag).setVisibility(downloaded ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
