/*
 * Shows an about page in a WebView with JavaScript enabled, plus a back label that closes the
 * screen. Links followed inside the page load in the same WebView.
 */
package com.bellenor.main;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bellenor.ddup.R;

public class About_Activity extends BaseActivity implements View.OnClickListener {
    private TextView about_tv_back;
    private WebView about_wv_web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initWebView dereferences about_wv_web, which only initView assigns. It therefore relies
        // on initView having run by the time super.onCreate returns.
        initWebView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_tv_back:
                finish();
                break;

            default:
                break;
        }
    }

    private void initWebView() {
        about_wv_web.setWebViewClient(new webViewClient());
        about_wv_web.getSettings().setJavaScriptEnabled(true);
        about_wv_web.loadUrl("http://www.company.example/about-us");
    }

    @Override
    public void setView() {
        setContentView(R.layout.activity_about);
    }

    @Override
    public void initView() {
        about_tv_back = (TextView)findViewById(R.id.about_tv_back);
        about_wv_web = (WebView)findViewById(R.id.about_wv_web);
    }

    @Override
    public void setListener() {
        about_tv_back.setOnClickListener(this);
    }

    class webViewClient extends WebViewClient {

        // 所有链接都在当前WebView中打开
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView the load was handled here, so no other app is asked
            // to open the URL.
            view.loadUrl(url);
            return true;
        }
    }

}
