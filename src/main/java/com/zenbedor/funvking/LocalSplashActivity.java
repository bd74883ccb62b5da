package com.zenbedor.funvking;

import android.os.Bundle;

import com.zenbedor.ui.social.BrowserActivity;

/** The house splash ad's page: the web page "url" under the title "t". */
public class LocalSplashActivity extends BrowserActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("title", getIntent().getStringExtra("t"));
        super.onCreate(savedInstanceState);
    }
}
