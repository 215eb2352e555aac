package dk.tv2.articleengine.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import dk.tv2.articleengine.model.ArticleCollection;
import dk.tv2.articleengine.model.ArticleParser;
import dk.tv2.articleengine.model.IArticle;
import dk.tv2.articleengine.model.IParcelableArticleCollection;
import dk.tv2.articleengine.model.ISectionItem;
import dk.tv2.articleengine.model.LoadArticleTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;

public class ChromelessArticleFragment extends MyWebViewFragment implements IArticleFragment {
	private IArticle _article;
	public static final String ARTICLE_SECTION_ITEM = "section_item";
	private ISectionItem item;
	private boolean hasArticle;
	/**
	 * The tag is taken from MyWebViewFragment, not this class, so log lines appear under that
	 * name.
	 */
	private static final String TAG = MyWebViewFragment.class.getName();

	protected SimpleDateFormat _dateFormatter;

	private IArticleLoadStateTracker loadTracker;
	private IFragmentVisibilityTracker visibilityTracker;

	private OpenNewListener openNewListener;

	/**
	 * Set in onActivityCreated; getResource and openFacebookLink use it, so they need that call to
	 * have happened first.
	 */
	private Activity activity;

	/**
	 * Implement this to be asked before a related article is opened.
	 */
	public interface OpenNewListener {

		/**
		 * Called when a related article link is followed.
		 * 
		 * @param item
		 *            The related article that was chosen.
		 * @param pac
		 *            All related articles of the current article.
		 * @return true if this fragment should open the article itself.
		 */
		public boolean openingNew(ISectionItem item, IParcelableArticleCollection pac);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (visibilityTracker != null) {
			if (isVisibleToUser) {
				visibilityTracker.setBecomeVisible(this);
			} else {
				visibilityTracker.setBecomeInvisible(this);
			}
		}
	}

	/**
	 * Reads the raw resource fully in 4096-byte chunks until read returns -1, closing the stream
	 * in finally even when a read throws.
	 */
	public byte[] getResource(int id) throws IOException {
		Resources r = activity.getResources();
		InputStream is = r.openRawResource(id);
		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		byte[] readBuffer = new byte[4096];
		int read = 0;

		try {
			while ((read = is.read(readBuffer, 0, readBuffer.length)) != -1) {
				bout.write(readBuffer, 0, read);
			}
		} finally {
			is.close();
		}

		return bout.toByteArray();
	}

	public String getStringResource(int id, Charset encoding)
			throws IOException {
		return new String(getResource(id), encoding);
	}

	public String getStringResource(int id) throws IOException {
		return new String(getResource(id), Charset.forName("UTF-8"));
	}

	private void renderArticle(IArticle article) {
		_article = article;
		WebView webView = getWebView();

		if (webView != null) {
			// The chromeless URL is preferred; only when it is null is the backend URL built from
			// the article id.
			if (_article.getChromelessUrl() != null) {
				webView.loadUrl( _article.getChromelessUrl());
			} else {
				webView.loadUrl("http://backend.news.example/api/v1/articleviews/"+ _article.getDeCmsArticleId());
			}
				
		}

		// Reported when loading starts in the web view, not when the page finishes, and also when
		// there is no web view.
		if (loadTracker != null) {
			loadTracker.setEndLoad(item);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		// A listener set earlier takes precedence; otherwise the hosting activity is used when it
		// implements OpenNewListener.
		if (openNewListener == null) {
			if (activity instanceof OpenNewListener) {
				openNewListener = (OpenNewListener) activity;
			}
		}
		if (getArguments() != null) {
			ISectionItem sectionItem = (ISectionItem) getArguments().getParcelable(ARTICLE_SECTION_ITEM);
			if (sectionItem != null) {
				openItem(sectionItem, activity);
			}
		}
	}

	@Override
	public void openItem(ISectionItem item, Context context) {
		hasArticle = true;
		this.item = item;
		// Begin is reported first, and both the render path and the failure callback call
		// setEndLoad, so each begin gets one end.
		if (loadTracker != null) {
			loadTracker.setBeginLoad(item);
		}
		// Beep articles are parsed directly instead of being loaded
		if (item.getType() == ISectionItem.SECTIONITEM_BEEP_ARTICLE) {
			renderArticle(new ArticleParser().parse(item, null));
		} else {

			LoadArticleTask loader = new LoadArticleTask();
			loader.setOnArticleLoadDoneListener(new LoadArticleTask.OnArticleLoadDoneListener() {

				@Override
				public void onArticleLoaded(IArticle article) {
					renderArticle(article);
				}

				@Override
				public void onArticleLoadFailed() {
					if (loadTracker != null) {
						loadTracker.setEndLoad(ChromelessArticleFragment.this.item);
					}
				}
			});
			loader.execute(item);
		}
	}

	@Override
	public void onPause() {
		// With ArticleLoadStateDialogTracker this drops the dialog reference, so a load ending
		// while paused will not dismiss that dialog.
		if (loadTracker != null) {
			loadTracker.setNull();
		}
		super.onPause();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);
		_dateFormatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss");

		WebView webView = getWebView();
		webView.getSettings().setJavaScriptEnabled(true);
		// Overview mode together with a wide viewport scales the remote page to fit the screen
		// width.
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setDomStorageEnabled(true);
		
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// On a load error the view is cleared to about:blank instead of showing the error
				// page.
				view.loadUrl("about:blank");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(TAG, "Load URL: " + url);
				if (url.startsWith("related://")) {
					String[] split = url.split("://");
					if (_article.getRelatedArticles() != null
							&& split.length == 2) {
						ISectionItem item = _article.getRelatedArticles()[Integer
								.parseInt(split[1])];
						if (openNewListener != null) {

							if (openNewListener.openingNew(
									item,
									new ArticleCollection(_article.getRelatedArticles()))) {
								openItem(item, null);
							}

							return true;
						}

						openItem(item, null);
						return true;
					}
				}

				// Any other URL is handed to an app that handles ACTION_VIEW, and returning true
				// keeps the web view on the article; if no app can handle it the exception is only
				// printed.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					ChromelessArticleFragment.this.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}				
		});	
		
		webView.setWebChromeClient(new WebChromeClient());

		return view;
	}

	/**
	 * getPackageInfo throws when the named package is not installed; then, or on any other
	 * exception, the intent falls back to the given url, otherwise it targets the page URI built
	 * from ownerId.
	 */
	private void openFacebookLink(String url) {
		String ownerId = "YOUR_FACEBOOK_PAGE_ID";
		Intent intent;
		try{
			PackageManager packageManager = activity.getApplicationContext().getPackageManager();
			packageManager.getPackageInfo("com.facebook.katana", 0);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + ownerId));
		}catch(Exception e){
			Log.e(TAG, "Facebook application info not found", e);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		
		startActivity(intent);
	}
}
