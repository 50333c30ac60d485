/*
 * Renders one feed item as an HTML page inside a WebView. The item comes from the constructor or,
 * after the fragment is recreated, from the saved-state bundle. onCreateView restores it before
 * building the page, because the HTML is made from the item's fields. onSaveInstanceState writes
 * it back under the same key so the next recreation can find it.
 */
package com.mellelin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mellelin.R;
import com.mellelin.constant.Constants;
import com.mellelin.data.Item;
import com.mellelin.util.Utils;

public class ItemPageFragment extends Fragment {
    private WebView webView;
    private Item item;
    private ViewGroup rootView;

    public ItemPageFragment() {

    }

    public ItemPageFragment(Item item) {
        this.item = item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(
                R.layout.item_page_fragment, container, false);

        // Must run before initWebView, which reads the item's URL, title, publish time and
        // content.
        recoverFromSavedState(savedInstanceState);
        initWebView();

        return rootView;
    }

    private void recoverFromSavedState(Bundle savedInstanceState) {
        if (savedInstanceState!=null) {
            Item item = savedInstanceState.getParcelable(Constants.ITEM);
            // When the bundle has no entry, the item passed to the constructor stays in place.
            if(item != null) {
                this.item = item;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(Constants.ITEM, item);
    }

    private void initWebView() {
        // Links get the accent colour and the title and date sit flush together. The wildcard rule
        // caps every element at the page width, so wide images scale down instead of scrolling
        // sideways.
        String stylesheet = "a{color: #2c6a2a; text-decoration: none; font-weight: bold} " +
                "#tor-title{margin-bottom: 0px} " +
                "#tor-date{color: #AAAAAA; font-style: italic; font-weight: normal; margin-bottom: 0px} " +
                "#container{overflow-x:hidden; margin-top: 0px; padding-top: 0px} " +
                "*{max-width:100%; height:auto}";

        // Fills the template in this order: stylesheet, link target, link text, relative publish
        // time, then the item's content body.
        String html = String.format("<html><style>%s</style><body><h3 id=\"tor-title\"><a href=\"%s\">%s</a></h3><div id=\"tor-date\">%s</div><div id=\"container\">%s</div></body></html>",
                stylesheet, item.getUrl(), item.getTitle(), Utils.timeAgo(getActivity(), item.getPublished()), item.getContent());
        
        webView = (WebView) rootView.findViewById(R.id.webView);
        // With a null base URL the WebView uses about:blank as the page origin. The data is loaded
        // as UTF-8 HTML text.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

}
