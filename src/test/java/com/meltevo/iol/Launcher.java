/*
 * Walks every section in order, news, events, publications and contact, printing what each shows,
 * with the server paging by five. Lists are read by asking each adapter for fresh row views rather
 * than from the screen, so every item prints even when it would not fit. Publications print each
 * group label and child title. Contact prints a heading, the field hints and the send button's
 * label.
 */
package com.meltevo.iol;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/**
 * Starts the app as a user would: the CMS server replacement with the sample data in stubs/data,
 * then MainActivity under Robolectric (the Android host here), pointed at it. Prints what each
 * section shows once loaded. Run with: mvn -q test -Dtest=Launcher
 */
public class Launcher extends AppHost {

    @Test
    public void run() throws Exception {
        startServer(5);
        // Prints the address startServer stored in the iol.server property.
        System.out.println("CMS server replacement at " + System.getProperty("iol.server"));
        startApp();
        waitLoaded();
        printList("News", R.id.list_news);
        open(R.id.btn_events);
        waitLoaded();
        printList("Events", R.id.list_events);
        open(R.id.btn_publications);
        waitLoaded();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.content_expandable_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        System.out.println("== Publications");
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            // Passing null as the recycled view makes the adapter inflate a new view for each
            // group and child.
            System.out.println("-- " + text(adapter.getGroupView(group, true, null, list)));
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                System.out.println("   " + text(adapter.getChildView(group, child, false, null, list), R.id.txt_title));
            }
        }
        open(R.id.btn_contact);
        System.out.println("== " + text(activity.findViewById(R.id.textView77)));
        for (int id : new int[] {R.id.form_email_field, R.id.form_msg}) {
            System.out.println("   [" + ((TextView) activity.findViewById(id)).getHint() + "]");
        }
        System.out.println("   (" + text(activity.findViewById(R.id.form_btn_send)) + ")");
    }

    private void printList(String title, int id) {
        // The ListView is the first child of the list_news or list_events view, not that view
        // itself.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(id)).getChildAt(0);
        ListAdapter adapter = list.getAdapter();
        System.out.println("== " + title);
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Each row prints as date, then title, then body.
            System.out.println("   " + text(row, R.id.txt_date) + "  " + text(row, R.id.txt_title) + ": " + text(row, R.id.txt_body));
        }
    }

    private static String text(View view, int id) {
        return text(view.findViewById(id));
    }

    private static String text(View view) {
        // Casts to TextView, so a view of another type throws ClassCastException.
        return ((TextView) view).getText().toString();
    }
}
