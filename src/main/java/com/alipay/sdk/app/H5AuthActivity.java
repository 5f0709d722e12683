/*
 * Hosts a web page for an authorization step: onCreate reads a "url" extra, checks it with i.b,
 * builds a full-screen WebView and loads it, or finishes at once if the extra is missing or
 * rejected. H5WebViewClient drives the rest. It shows a loading dialog and arms the 30-second
 * timeoutTask on each page start, and cancels both when the page finishes. It also records load
 * errors in hasLoadError and intercepts every navigation. Back presses and quit URLs store an
 * outcome in p.a, and finish() then notifies the lock object AuthTask.a_3.
 */
package com.alipay.sdk.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.alipay.sdk.util.i;

import java.lang.reflect.Method;
import java.net.URLDecoder;

/**
 * H5 授权页面
 */
@SuppressLint("DefaultLocale")
public class H5AuthActivity extends Activity {
    /**
     * 用户用来授权的web view
     */
    private WebView webView;

    /**
     * 页面加载是否出错
     */
    private boolean hasLoadError;

    /**
     * 忽略 ssl 证书错误
     */
    boolean ignoreSslError;

    /**
     * 网页加载等待界面
     */
    com.alipay.sdk.widget.a loadingDialog;

    /**
     * Bound to the main looper in onCreate; onPageStarted posts timeoutTask on it and
     * onPageFinished removes it.
     */
    private Handler handler;

    /**
     * 网页加载超时
     */
    private Runnable timeoutTask = new d(this);

    /**
     * A missing bundle, an exception while reading extras, or a url that i.b rejects each end the
     * activity before any view exists, so the WebView is only built for a url that passed the
     * check.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url;
        try {
            Bundle extras = getIntent().getExtras();

            if (extras == null) {
                finish();
                return;
            }

            url = extras.getString("url");
        } catch (Exception e) {
            finish();
            return;
        }

        if (!i.b(url)) {
            finish();
            return;
        }

        // Must precede setContentView below, since window features cannot be requested once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        handler = new Handler(getMainLooper());

        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(linearLayout, linearLayoutParams);

        // H5布局
        webView = new WebView(getApplicationContext());
        linearLayoutParams.weight = 1.0F;
        webView.setVisibility(View.VISIBLE);
        linearLayout.addView(webView, linearLayoutParams);

        WebSettings webSettings = webView.getSettings();
        webSettings.setUserAgentString(
                webSettings.getUserAgentString() + i.c(getApplicationContext()));

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSupportMultipleWindows(true);

        webSettings.setJavaScriptEnabled(true);

        webSettings.setSavePassword(false); // 不保存密码

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 最小字号
        webSettings.setMinimumFontSize(webSettings.getMinimumFontSize() + 8);

        webSettings.setAllowFileAccess(false); // 禁止访问文件系统

        webSettings.setTextSize(WebSettings.TextSize.NORMAL);

        webView.setVerticalScrollbarOverlay(true);

        // The client is installed before loadUrl so the very first page already gets the loading
        // dialog and timeout.
        webView.setWebViewClient(new H5WebViewClient());

        webView.setDownloadListener(new b(this));

        webView.loadUrl(url);

        webView.setDownloadListener(new c(this));

        // Looked up reflectively so a build without setDomStorageEnabled only leaves DOM storage
        // at its default; any exception is swallowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            try {
                Method method = webView.getSettings().getClass()
                        .getMethod("setDomStorageEnabled", boolean.class);
                if (method != null) {
                    method.invoke(webView.getSettings(), true);
                }
            } catch (Exception e) {
            }
        }

        // Removes three JavaScript interface names; if the direct call throws, a reflective
        // attempt follows, and any failure there is ignored so setup continues.
        try {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        } catch (Throwable e) {
            try {
                Method method = webView.getClass()
                        .getMethod("removeJavascriptInterface");
                if (method != null) {
                    method.invoke(webView, "searchBoxJavaBridge_");
                    method.invoke(webView, "accessibility");
                    method.invoke(webView, "accessibilityTraversal");
                }
            } catch (Throwable e2) {
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    /**
     * With no history, p.a is assigned from p.a() and the activity ends. With history, it ends
     * only after a load error, with a result built from q.NETWORK_ERROR. With history and no
     * error, nothing happens.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            if (hasLoadError) {

                q status = q
                        .a(q.NETWORK_ERROR.a());
                p.a = p.a(status.a(),
                        status.b(), "");

                finish();
            }
        } else {
            p.a = p.a();
            finish();
        }
    }

    /**
     * notify() must be called while holding the monitor of AuthTask.a_3, hence the synchronized
     * block. The back-press and plain-quit paths assign p.a before they reach this, so a thread
     * woken here sees that value.
     */
    @Override
    public void finish() {
        Object obj = AuthTask.a_3;
        synchronized (obj) {
            try {
                obj.notify();
            } catch (Exception e) {
            }
        }
        super.finish();
    }

    // 通知等待中的 AuthTask
    private static void notifyAuthTask() {
        Object obj = AuthTask.a_3;
        synchronized (obj) {
            try {
                obj.notify();
            } catch (Exception e) {
            }
        }
    }

    // 加载界面
    private void showLoading() {
        // The dialog is created lazily and reused; if showing it throws, the reference is dropped
        // so the next page start builds a new one.
        if (loadingDialog == null) {
            loadingDialog = new com.alipay.sdk.widget.a(this, "正在加载");
        }

        try {
            loadingDialog.a();
        } catch (Exception e) {
            loadingDialog = null;
        }
    }

    // 加载界面消失
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.b();
        }

        loadingDialog = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // webView is still null when onCreate ended early. Failures from destroy() are ignored,
        // and the field is cleared either way.
        if (webView != null) {
            webView.removeAllViews();

            try {
                webView.destroy();
            } catch (Throwable e) {
            }

            webView = null;
        }
    }

    /**
     * Runs on the UI thread with the WebView callbacks and shares the outer fields hasLoadError,
     * ignoreSslError, handler and timeoutTask.
     */
    final class H5WebViewClient extends WebViewClient {
        /**
         * 底层错误
         */
        @Override
        public final void onReceivedError(WebView webView, int errorCode, String des, String url) {
            // Only ever set to true; onBackPressed reads it to decide whether a back press with
            // history ends the activity.
            hasLoadError = true;
            super.onReceivedError(webView, errorCode, des, url);
        }

        /**
         * 处理证书错误
         */
        @Override
        public final void onReceivedSslError(WebView webView, SslErrorHandler handler,
                SslError error) {
            com.alipay.sdk.app.statistic.a.a("net",
                    "SSLAUTHError", "证书错误");

            // ignoreSslError lets exactly one error proceed and is then cleared, so the next error
            // goes to e with its SslErrorHandler on the UI thread.
            if (ignoreSslError) {
                handler.proceed();
                ignoreSslError = false;
            } else {
                H5AuthActivity.this.runOnUiThread(new e(this, handler));
            }
        }

        /**
         * 拦截 URL 进行处理
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every branch returns true, so the WebView never navigates on its own; the last
            // branch loads ordinary URLs explicitly.
            if (TextUtils.isEmpty(url)) {
                return true;
            }

            if (url.toLowerCase().startsWith(
                    "alipays://platformapi/startApp?".toLowerCase())
                    || url.toLowerCase().startsWith(
                    "intent://platformapi/startapp?".toLowerCase())) {
                try {
                    // Nothing is launched if i.a returns null for the package named here. The url
                    // is started as an ACTION_VIEW intent only when the signature string from i.a
                    // is null or equals the constant. A mismatch is only logged, and any Throwable
                    // is swallowed.
                    i.a alipayApp = i.a(H5AuthActivity.this,
                            "com.eg.android.AlipayGphone");
                    if (alipayApp != null) {
                        String signT = i.a(alipayApp.a);
                        if (signT != null
                                && (!TextUtils.equals(signT,
                                "b6cbad6cbd5ed0d209afc69ad3b7a617"
                                        + "efaae9b3c47eabe0be42d924936fa78c8001b1fd74b079e5ff9690061"
                                        + "dacfa4768e981a526b9ca77156ca36251cf2f906d105481374998a7e"
                                        + "6e6e18f75ca98b8ed2eaf86ff402c874cca0a263053f22237858206867"
                                        + "d210020daa38c48b20cc9dfd82b44a51aeb5db459b22794e2d649"))) {
                            com.alipay.sdk.app.statistic.a.a(
                                    "biz", "ClientSignError", signT);
                            // 验签不通过
                        } else {
                            if (url.startsWith("intent://platformapi/startapp")) {
                                url = url.replaceFirst("intent://platformapi/startapp\\?",
                                        "alipays://platformapi/startApp?");
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }
                    }
                } catch (Throwable e) {
                }
            } else if (TextUtils.equals(url, "sdklite://h5quit")
                    || TextUtils.equals(url, "http://m.alipay.com/?action=h5quit")) {
                p.a = p.a();

                finish();
            }
            // 带结果返回
            else if (url.startsWith("sdklite://h5quit?result=")) {
                try {
                    String backUrl = url.substring(url.indexOf("sdklite://h5quit?result=")
                            + "sdklite://h5quit?result=".length());
                    String resultCodeStr = backUrl.substring(
                            backUrl.lastIndexOf("&end_code=") + "&end_code=".length());// 获取 &end_code= 之后的结果码

                    int resultCode = Integer.parseInt(resultCodeStr);

                    if (resultCode == q.SUCCEEDED.a()) { // success
                        // The whole url is decoded before slicing, so in the example the stored
                        // result text becomes a=b.
                        String res = URLDecoder.decode(url);
                        String callBackResult = res.substring(res.indexOf("sdklite://h5quit?result=")
                                + "sdklite://h5quit?result=".length(), res.lastIndexOf("&end_code="));// result= 与 &end_code= 之间的字符串

                        q r = q.a(resultCode);
                        p.a = p.a(r.a(), r.b(),
                                callBackResult);
                    } else {
                        // Any non-success code, whatever its value, is mapped to q.FAILED with an
                        // empty result.
                        q r = q.a(q.FAILED.a());

                        p.a = p.a(r.a(), r.b(), "");
                    }
                } catch (Exception e) {
                    // Parse failures, such as a non-numeric end code, store p.b() instead.
                    p.a = p.b();
                }

                // h is posted to the UI thread after every outcome of this branch, including the
                // parse failure.
                Runnable callback = new h(this);

                H5AuthActivity.this.runOnUiThread(callback);
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public final void onPageStarted(WebView webView, String url,
                Bitmap favicon) {
            // A start that never finishes lets timeoutTask run after 30000 ms.
            showLoading();

            H5AuthActivity.this.handler.postDelayed(H5AuthActivity.this.timeoutTask, 30000L);
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public final void onPageFinished(WebView webView, String url) {
            dismissLoading();
            // removeCallbacks drops every pending post of this Runnable, so repeated page starts
            // leave none behind once a page finishes.
            H5AuthActivity.this.handler.removeCallbacks(H5AuthActivity.this.timeoutTask);
        }
    }
}
