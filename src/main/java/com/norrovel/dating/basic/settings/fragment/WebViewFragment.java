/*
 * Shows a server web page in a WebView built in code. The EXTRA_TARGET_PAGE argument that
 * newInstance stores decides which page it is.
 */
package com.norrovel.dating.basic.settings.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.config.PageConfig;
import com.norrovel.dating.lib.http.RestClient;

/**
 * Shows the terms (PAGE_SERVICE_AGREEMENT) or the privacy policy, as the server serves them.
 */
public class WebViewFragment extends BaseFragment implements PageConfig, IntentExtraDataKeyConfig {

    public static WebViewFragment newInstance(Bundle bundle) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        // Setting a WebViewClient keeps links the page follows inside this WebView instead of
        // handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        // Without arguments, page falls back to 0 instead of throwing. Any value other than
        // PAGE_SERVICE_AGREEMENT loads the privacy path.
        int page = getArguments() == null ? 0 : getArguments().getInt(EXTRA_TARGET_PAGE);
        // The path is appended with no separator, so getBaseUrl must already end with a slash.
        webView.loadUrl(RestClient.getBaseUrl() + (page == PAGE_SERVICE_AGREEMENT ? "page/terms" : "page/privacy"));
        return webView;
    }
}
