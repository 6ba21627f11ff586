package com.valtenia.tecnologia.SICITE.Activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Sets the subclass's layout and shows the action bar with its Up arrow, which each subclass
 * handles as android.R.id.home.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    protected abstract int getLayoutResource();

    public void setActionBarTitle(int title) {
        setTitle(title);
    }

    public void setActionBarTitle(String title) {
        setTitle(title);
    }
}
