/*
 * Builds a new WebView each time the fragment's view is created and keeps it for getWebView.
 */
package dk.tv2.articleengine.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * A fragment whose view is one WebView.
 */
public class MyWebViewFragment extends Fragment {

	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new WebView(getActivity());
		return webView;
	}

	/**
	 * Null before onCreateView has run; after the view is recreated, it is the newest WebView.
	 */
	public WebView getWebView() {
		return webView;
	}
}
