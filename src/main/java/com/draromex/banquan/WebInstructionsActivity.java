/*
 * Shows either the user agreement or the privacy policy in a WebView, chosen by the intent's
 * "type" extra. The title text and the page address are set together from that choice, and the
 * title bar's left button closes the screen.
 */
package com.draromex.banquan;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draromex.banquan.base.BaseActivity;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

/**
 * 用户协议 / 隐私政策页面
 */
public class WebInstructionsActivity extends BaseActivity {

    CommonTitleBar titlebar;
    WebView webView;
    /**
     * Read from the intent in initView; 0 selects the agreement, and any other value selects the
     * privacy policy.
     */
    private int type = 0;
    private String strUrl = "";

    @Override
    public int initLayout() {
        return R.layout.activity_web_instructions;
    }

    @Override
    public void initView() {
        titlebar = findViewById(R.id.titlebar);
        webView = findViewById(R.id.webview);

        // A missing extra gives 0, so the agreement is shown; any nonzero value, such as 1 or 5,
        // falls to the else branch.
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            titlebar.getCenterTextView().setText("用户协议");
            strUrl = "https://www.app-portal.example/login/agreement.html?ruid=0";
        } else {
            titlebar.getCenterTextView().setText("隐私政策");
            strUrl = "https://www.app-portal.example/login/privacy.html?ruid=0";
        }

        // Any title bar action other than the left button, such as the right button, leaves the
        // page open.
        titlebar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                // Only the left button closes the page. Every other action is ignored.
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    finish();
                }
            }
        });
        webView.loadUrl(strUrl);
        /*设置WebViewClient，这样可以使url在本WebView中加载，*/
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);//强制在当前WebView中加载url
                return true;//返回true，接管url请求（不再将网址申请请求传递给Android系统）。
            }
        });

    }

    /**
     * Left empty, because the page's content comes entirely from the URL loaded in initView.
     */
    @Override
    public void initData() {

    }
}
