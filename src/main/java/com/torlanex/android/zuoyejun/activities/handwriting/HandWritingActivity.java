/*
 * Lets the user draw on a web page canvas and returns the page's result to the screen that started
 * it. startActivity passes a group position and a question index; initData keeps them, and the
 * done path sends them back unchanged. On the first window focus the bar height is measured and
 * loadWebView loads the page, exposing this activity as "HandwritingData" and a
 * HandwritingJsBridge as "demo". Menu items and rotation drive the page through javascript: URLs.
 * The page answers through getString, which moves to the main thread before it shows a toast or
 * finishes with RESULT_OK.
 */
package com.torlanex.android.zuoyejun.activities.handwriting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torlanex.android.zuoyejun.listeners.MenuItemClickListener;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.lm.android.utils.BarUtils;

@SuppressLint("JavascriptInterface")
public class HandWritingActivity extends BaseActivity {
    private WebView webView;
    /**
     * Pixels per dp from the display metrics; every size sent to the page is divided by it.
     */
    private float density;
    private int screenWidth;
    private int screenHeight;
    /**
     * Action bar plus status bar height in pixels, taken off the screen height before conversion;
     * it is set in onWindowFocusChanged, so loadWebView must run after that.
     */
    private int barHeight;
    private HandwritingData handwritingData;
    private int groupPosition;  // 作业组号
    private int pointIndex;     // 第几个小问
    private MenuItem cleanItem;
    private MenuItem undoItem;
    private MenuItem redoItem;
    private MenuItem doneItem;
    /**
     * Limits the page load to the first focus change.
     */
    private boolean webViewPending = true;
    /**
     * 1 for portrait and 0 for landscape, as sent to initialCanvas; any other configuration
     * orientation keeps the last value.
     */
    private int orientation = 1;
    /**
     * Created during activity construction on the main thread, so runnables posted from the
     * JavaScript bridge run there.
     */
    private Handler handler = new Handler();
    /**
     * Last text received from the page; it becomes empty when the page sends "sorry" or calls
     * initCanvas.
     */
    public String resultstr = "";

    /**
     * The extras "groupPosition" and "pt" are read by initData and returned unchanged in the
     * result Intent, so the caller can match the answer to its question in onActivityResult under
     * requestCode.
     */
    public static void startActivity(Activity activity, int requestCode, int groupPosition, int pt) {
        Intent intent = new Intent(activity, HandWritingActivity.class);
        intent.putExtra("groupPosition", groupPosition);
        intent.putExtra("pt", pt);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_hand_writing_web;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.activity_teacher_paper;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() == null) {
            return;
        }

        // Missing extras default to 0.
        groupPosition = getIntent().getIntExtra("groupPosition", 0);
        pointIndex = getIntent().getIntExtra("pt", 0);
    }

    @Override
    protected void initView() {
        enableHomeButton();
        applyTitle(R.string.homework_hand_writing_title);

        webView = (WebView) findViewById(R.id.content);

        // The screen size is measured once here; onConfigurationChanged measures it again after
        // rotation.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        webView.getSettings().setJavaScriptEnabled(true);
        // Hides the loading indicator that loadWebView shows before it loads the page.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissLoading();
            }
        });
    }

    @Override
    @JavascriptInterface
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        barHeight = BarUtils.getActionBarHeight(activity) + BarUtils.getStatusBarHeight(activity);
        // Focus can change many times, so barHeight is refreshed on every call but the page loads
        // only on the first.
        if (webViewPending) {
            loadWebView();
            webViewPending = false;
        }
    }

    @Override
    @JavascriptInterface
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The old and new sizes are both passed to rotate in dp.
        int oldScreenWidth = screenWidth;
        int oldScreenHeight = screenHeight;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        int nowScreenWidth = screenWidth;
        int nowScreenHeight = screenHeight;

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = 0;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = 1;
        }
        // The canvas height is the usable height in dp minus 65, as in loadWebView. For example, a
        // 1920 px screen with 216 px of bars at density 3 gives 1704 / 3 - 65 = 503. Float
        // division makes these values print with a decimal part, such as 360.0.
        webView.loadUrl("javascript:initialCanvas(" + (screenWidth / density) + "," + ((screenHeight - barHeight) / density - 65) + ",65," + orientation + ")");

        webView.loadUrl("javascript:rotate(" + (oldScreenWidth / density) + "," + ((oldScreenHeight - barHeight) / density - 65) + "," +
                (nowScreenWidth / density) + "," + ((nowScreenHeight - barHeight) / density - 65) + ")");
    }

    @Override
    protected void initMenu(Menu menu) {
        // Each item only runs a page function through a javascript: URL and changes no Java state.
        cleanItem = menu.findItem(R.id.clean);
        undoItem = menu.findItem(R.id.undo);
        redoItem = menu.findItem(R.id.redo);
        doneItem = menu.findItem(R.id.done);

        cleanItem.setOnMenuItemClickListener(new MenuItemClickListener(activity, tag) {
            @Override
            public void onMenuItemClicked(MenuItem item) {
                webView.loadUrl("javascript:clean()");
            }
        });

        undoItem.setOnMenuItemClickListener(new MenuItemClickListener(activity, tag) {
            @Override
            public void onMenuItemClicked(MenuItem item) {
                webView.loadUrl("javascript:undo()");
            }
        });

        redoItem.setOnMenuItemClickListener(new MenuItemClickListener(activity, tag) {
            @Override
            public void onMenuItemClicked(MenuItem item) {
                webView.loadUrl("javascript:redo()");
            }
        });

        doneItem.setOnMenuItemClickListener(new MenuItemClickListener(activity, tag) {
            @Override
            public void onMenuItemClicked(MenuItem item) {
                webView.loadUrl("javascript:insert()");
            }
        });
    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected void onNavigateBack() {
        // Finishes without setResult, so the caller receives RESULT_CANCELED and no result.
        finish();
    }

    @Override
    protected void onRequestSuccess(int requestId) {

    }

    @Override
    protected void onRequestCancel(int requestId) {

    }

    @JavascriptInterface
    private void loadWebView() {
        // Sizes go to the page in dp: a width of 1080 px at density 3 gives 360. The height is
        // cast to int before 65 is taken off, and orientation starts as 1.
        handwritingData = new HandwritingData(
                (int) (screenWidth / density),
                (int) ((screenHeight - barHeight) / density) - 65,
                65,
                1);
        // Exposes this activity itself, so the page can call getHandwritingData and initCanvas
        // under the name HandwritingData.
        webView.addJavascriptInterface(HandWritingActivity.this, "HandwritingData");
        showLoading();

        webView.loadUrl(Urls.handwriting);
        // The bridge object receives the page's coded results under the name demo.
        webView.addJavascriptInterface(new HandwritingJsBridge(), "demo");
    }

    /**
     * Canvas sizes handed to the page, fixed when created; rotation reaches the page through
     * initialCanvas instead.
     */
    class HandwritingData {

        int width;
        int height1;
        int height2;
        int orientation;

        public HandwritingData(final int width, final int height1, final int height2, final int orientation) {
            this.width = width;
            this.height1 = height1;
            this.height2 = height2;
            this.orientation = orientation;
        }

        @JavascriptInterface
        public int getHandwritingWidth() {
            return width;
        }

        @JavascriptInterface
        public int getHandwritingHeight1() {
            return height1;
        }

        @JavascriptInterface
        public int getHandwritingHeight2() {
            return height2;
        }

        @JavascriptInterface
        public int getScreen() {
            return orientation;
        }
    }

    @JavascriptInterface
    public HandwritingData getHandwritingData() {
        return handwritingData;
    }

    @JavascriptInterface
    public void initCanvas() {
        // Page-callable reset of the stored result text.
        resultstr = "";
    }

    final class HandwritingJsBridge {
        /**
         * JavaScript interface methods are called off the main thread, so all work is posted to
         * handler before it touches toasts or finishes the activity.
         */
        @JavascriptInterface
        public void getString(final int code, final String result, final String index) {
            handler.post(new Runnable() {
                @Override
                @JavascriptInterface
                public void run() {
                    // "sorry" counts as no result, so a code 2 carrying it shows the invalid toast
                    // instead of returning.
                    if (result.equals("sorry")) {
                        resultstr = "";
                    } else {
                        resultstr = result;
                    }

                    // Codes 0 and 1 only show a toast, and 2 returns the result when it is not
                    // empty; any other code only updates resultstr.
                    switch (code) {
                        case 0:
                            ToastUtils.showResToast(activity, R.string.hand_writing_nothing);
                            break;
                        case 1:
                            ToastUtils.showResToast(activity, R.string.hand_writing_waiting);
                            break;
                        case 2:
                            if (!resultstr.equals("")) {
                                Intent intent = new Intent();
                                // The result is the formula base URL with the page's text
                                // appended, returned with the unchanged group and question
                                // indices.
                                intent.putExtra("result", Urls.FORMULA_BASE_URL + resultstr);
                                intent.putExtra("groupPosition", groupPosition);
                                intent.putExtra("pt", pointIndex);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                ToastUtils.showResToast(activity, R.string.hand_writing_invalid);
                            }
                            break;
                    }
                }
            });
        }
    }
}
