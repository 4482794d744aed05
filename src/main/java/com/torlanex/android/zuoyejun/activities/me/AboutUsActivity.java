/*
 * Shows a static about page: it enables the home button, sets the title and loads a bundled HTML
 * page into a WebView. Back navigation simply finishes the activity, and the menu, click and
 * request hooks are left empty.
 */
package com.torlanex.android.zuoyejun.activities.me;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;

public class AboutUsActivity extends BaseActivity
{
    private WebView webView;

    @Override
    protected int getLayoutRes()
    {
        return R.layout.activity_about_us;
    }

    @Override
    protected int getMenuRes()
    {
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        
    }

    @Override
    protected void initView()
    {
        enableHomeButton();
        applyTitle(R.string.me_about_us);
        
        webView = (WebView) findViewById(R.id.webview);
        webView.loadUrl("file:///android_asset/about_us/about_us.html");
    }

    @Override
    protected void initMenu(Menu menu)
    {

    }

    @Override
    protected void onViewClick(View v)
    {

    }

    @Override
    protected void onNavigateBack()
    {
        finish();
    }

    @Override
    protected void onRequestSuccess(int requestCode)
    {

    }

    @Override
    protected void onRequestCancel(int requestCode)
    {

    }
}
