/*
 * Loads the URL passed in its arguments into a WebView, with JavaScript and built-in zoom controls
 * enabled. A loading view is shown when each page starts and hidden when it finishes. If the host
 * activity implements SocialFooterInterface, captured in onAttach, the footer is set to GONE once
 * the view is built.
 */
package ca.solredor.realtor.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ca.solredor.realtor.R;
import ca.solredor.realtor.common.SocialFooterInterface;
import ca.solredor.realtor.views.CREAResourceButton;

/**
 * A simple {@link Fragment} subclass.
 */
public class WebViewFragment extends Fragment {

    View loader;
    WebView creaWebView;
    CREAResourceButton toolbarButton;
    private SocialFooterInterface footerInterface;

    /**
     * Argument key for the URL; getArguments must contain it, because initView reads it without a
     * fallback.
     */
    public static final String KEY_URL = "key_url";

    public WebViewFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);

        initView(view);
        setupUI();
        return view;
    }

    private void setupUI() {
        // onAttach runs before onCreateView, so the interface is already captured when the host
        // implements it; otherwise nothing is hidden.
        if (footerInterface != null) {
            footerInterface.setFooterState(SocialFooterInterface.FOOTER_STATE.GONE);
        }
    }

    private void initView(View view) {
        // Reads the URL from the fragment arguments, so the fragment must be created with a Bundle
        // holding KEY_URL.
        String url = getArguments().getString(KEY_URL);

        creaWebView = (WebView) view.findViewById(R.id.crea_web_view);
        creaWebView.loadUrl(url);
        creaWebView.getSettings().setBuiltInZoomControls(true);
        creaWebView.setWebChromeClient(new WebChromeClient());
        creaWebView.getSettings().setJavaScriptEnabled(true);
        loader = view.findViewById(R.id.web_view_loading);
        // The loader's visibility follows each page load, including redirects and links followed
        // inside the WebView.
        creaWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loader.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loader.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The footer interface is kept only when the host context implements it; it stays null
        // otherwise.
        if (context instanceof SocialFooterInterface) {
            footerInterface = (SocialFooterInterface) context;
        }
    }
}
