/*
 * Shows either the terms-of-use or the privacy page in a WebView, chosen by the "fromAction" extra
 * that AboutFragment sends. A progress dialog opens before the load and closes when the page
 * finishes. Both the home button and back close the activity.
 */
package com.mivitra.taxi.client.feature.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.mivitra.xcar.R;

import unnamed.BaseActivity;
import unnamed.MessageDialogs;

public class TermOfUseActivity extends BaseActivity {

    @BindView(R.id.wvTermOfUse)
    WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // webView must already be bound when super.onCreate returns, because it is used right
        // here.
        webView.setWebViewClient(new WebViewClient(){
            public void onPageFinished(WebView view, String url) {
                MessageDialogs.closeMessage();
            }
        });
        MessageDialogs.showProgress(TermOfUseActivity.this);
        webView.getSettings().setJavaScriptEnabled(true);
        Intent intent = this.getIntent();
        if(intent != null){
            // Only 1 selects the terms page; any other value, including the default 0 when the
            // extra is missing, loads the privacy page and sets its title.
            int fromAction = intent.getIntExtra("fromAction",0);
            if (fromAction == 1) {
                if("xcar".equals("chofer")) {
                    // This branch passes the terms link as the url parameter of an embedded
                    // document viewer page instead of loading it directly.
                    webView.loadUrl("http://docs.google.com/gview?embedded=true&url="
                            + getString(R.string.link_term));
                }else{
                    webView.loadUrl(getString(R.string.link_term));
                }
            } else {
                setTitle(getString(R.string.privacy));
                webView.loadUrl(getString(R.string.link_privacy));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.term_of_user_activity;
    }
}
