/*
 * Shows a web page in its own screen. The title and address come from the starting intent's
 * "Title" and "Url" extras, and the back button closes the screen.
 */
package com.jaldeto.xz.admin;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import idiom.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.lay_web)
public class WebActivity extends BaseActivity {

    @ViewInject(R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(R.id.t_title)
    private TextView t_title;
    @ViewInject(R.id.web_view)
    private WebView web_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields, so it has to run before any of them is used below.
        x.view().inject(this);
        btn_back.setOnClickListener(this);
        t_title.setText(getIntent().getStringExtra("Title"));
        // A plain WebViewClient keeps the links the page follows loading inside this WebView
        // rather than in an outside browser.
        web_view.setWebViewClient(new WebViewClient());
        web_view.loadUrl(getIntent().getStringExtra("Url"));
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
