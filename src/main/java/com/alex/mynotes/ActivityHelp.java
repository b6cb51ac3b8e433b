/*
 * Shows the help layout in a plain activity whose action bar, when one exists, gets an up arrow
 * that finishes it.
 */
package com.alex.mynotes;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

// Экран справки: текст помощи, стрелка панели закрывает его
public class ActivityHelp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        // The home item finishes the activity yet still falls through, so the result is whatever
        // the superclass returns.
        return super.onOptionsItemSelected(item);
    }
}
