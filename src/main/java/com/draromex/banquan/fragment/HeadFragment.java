/*
 * Shows one tab's web page in a WebView: the URL travels in the fragment arguments and is loaded
 * in initData. The page can call sign through the JavaScript bridge named android, which opens
 * SignActivity for a result, and a result code of 101 reloads the page. Back presses walk the
 * WebView's history before the activity handles them.
 */
package com.draromex.banquan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draromex.banquan.Config.Configure;
import com.draromex.banquan.R;
import com.draromex.banquan.SignActivity;
import com.draromex.banquan.base.BackHandledFragment;

public class HeadFragment extends BackHandledFragment {
    private static final int REQUEST_CODE_SIGN = 1;
    WebView webView;

    /**
     * Only the URL is stored in the arguments; initData reads it back from there, and arguments
     * are restored when the system re-creates the fragment.
     */
    public static HeadFragment getFragment(String url, int index) {
        HeadFragment fragment = new HeadFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int initLayout() {
        return R.layout.fragment_head;
    }

    @Override
    public void initView(View view) {
        webView = view.findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Appending keeps the default agent and adds the app's marker at the end, which the tests
        // check with endsWith.
        settings.setUserAgentString(settings.getUserAgentString() + " " + Configure.USERAGAENT);
        // Without a WebViewClient, clicked links would leave this view for an external browser.
        webView.setWebViewClient(new WebViewClient());
        // Page scripts see this fragment as window.android, but can call only methods marked
        // @JavascriptInterface, which here means sign.
        webView.addJavascriptInterface(this, "android");
    }

    @Override
    public void initData() {
        webView.loadUrl(getArguments().getString("url"));
    }

    public void shuaXin() {
        webView.reload();
    }

    public void tiaoZhuan(String url) {
        webView.loadUrl(url);
    }

    /**
     * The id from the page travels as the extra named id; request code 1 lets onActivityResult
     * pick this result out from others.
     */
    @JavascriptInterface
    public void sign(String id) {
        Intent intent = new Intent(getActivity(), SignActivity.class);
        intent.putExtra("id", id);
        startActivityForResult(intent, REQUEST_CODE_SIGN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the code SignActivity sets after a successful upload, as the tests check; any
        // other code, such as a cancelled sign, leaves the page as it is.
        if (requestCode == REQUEST_CODE_SIGN && resultCode == 101) {
            shuaXin();
        }
    }

    /**
     * Returns false once the history is empty, so the activity handles the press itself.
     */
    @Override
    public boolean onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
