/*
 * Sets up the main layout, wires the four section buttons to one click handler, and swaps the
 * fragment in the container on each tap. On a fresh start the news section is shown. After a
 * restore, the fragment manager brings back whatever section was shown. A public method shows or
 * hides the layout's progress view.
 */
package com.meltevo.iol.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.meltevo.iol.R;
import com.meltevo.iol.fragments.ContactFragment;
import com.meltevo.iol.fragments.ContentGridFragment;
import com.meltevo.iol.fragments.ContentListFragment;
import com.meltevo.iol.fragments.EventsFragments;
import com.meltevo.iol.fragments.NewsFragment;

/**
 * Hosts one section at a time in the container; the buttons above it switch sections.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        findViewById(R.id.btn_news).setOnClickListener(this);
        findViewById(R.id.btn_events).setOnClickListener(this);
        findViewById(R.id.btn_publications).setOnClickListener(this);
        findViewById(R.id.btn_contact).setOnClickListener(this);

        // Only on a first start. After a recreation the fragment manager restores the fragment
        // already in the container, and adding a new one here would replace it.
        if (savedInstanceState == null) {
            show(new NewsFragment());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_news) {
            show(new NewsFragment());
        } else if (id == R.id.btn_events) {
            show(new EventsFragments());
        } else if (id == R.id.btn_publications) {
            // Tablets get the grid of publications and other devices the expandable list, decided
            // again on every tap.
            show(ContentGridFragment.isTablet(this) ? new ContentGridFragment() : new ContentListFragment());
        } else {
            show(new ContactFragment());
        }
    }

    protected void show(Fragment fragment) {
        // replace drops whatever fragment is in the container, so only one section exists at a
        // time. commit schedules the change rather than running it at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
        findViewById(R.id.progress).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
