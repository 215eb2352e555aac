package dk.tv2.articleengine.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import dk.tv2.articleengine.R;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class ArticleFragment extends MyWebViewFragment implements IArticleFragment, EmbedViewContainer.IEmbedViewContainerListener {
	private IArticle _article;
	public static final String ARTICLE_SECTION_ITEM = "section_item";
	private ISectionItem item;
	private boolean hasArticle;

	protected SimpleDateFormat _dateFormatter;

	private IArticleLoadStateTracker loadTracker;
	private IFragmentVisibilityTracker visibilityTracker;

	private OpenNewListener openNewListener;

	private Activity activity;

	/**
	 * False from the start of renderArticle until onPageFinished; while false,
	 * needToUpdateEmbeddedViews reports that nothing needs doing.
	 */
	private boolean _fullyLoaded;
	/**
	 * One-shot request for an extra round of position updates, consumed by
	 * needToUpdateEmbeddedViews.
	 */
	private boolean _goAgain;
	/**
	 * Display density factor read in onCreateView, used to turn container pixel heights into CSS
	 * pixels.
	 */
	private float density;

	/**
	 * Native views waiting to be added, keyed by the jQuery selector of their placeholder element;
	 * addQueuedEmbeddedViews empties it.
	 */
	private final Map<String, View> queuedPlaceholderViewMap = new HashMap<String, View>();
	/**
	 * Containers already added to the web view, keyed by the same selector strings that are pasted
	 * into the generated JavaScript.
	 */
	private final Map<String, EmbedViewContainer> placedPlaceholderViewMap = new HashMap<String, EmbedViewContainer>();
	/**
	 * Set when a position request is sent; while it is true updateEmbeddedViews returns at once,
	 * so no second request goes out.
	 */
	private boolean _waitingForJS;
	private WebViewEmbedHandler embedHandler = null;
	private WebView webView;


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
	public void embedViewDidChangeSize(View self, int width, int height, int oldWidth, int oldHeight) {
		// Every container is marked, not only the one that changed, because a new placeholder
		// height can move all the placeholders after it.
		resetEmbeddedViewsPosition();
		updateEmbeddedViews();
		// Set after the update so that a later needToUpdateEmbeddedViews call, once nothing else
		// is pending, starts one more full round of position requests.
		_goAgain = true;
	}

	/**
	 * Reset all embedded views.
	 * 
	 */
	private synchronized void resetEmbeddedViewsPosition() {
		// Only flags the containers; the script that asks for positions is sent by the next
		// updateEmbeddedViews call.
		Iterator<Entry<String, EmbedViewContainer>> itForResize = placedPlaceholderViewMap.entrySet().iterator();
		while (itForResize.hasNext()) {
			Entry<String, EmbedViewContainer> pairs = itForResize.next();
			// asks the script for a position update
			pairs.getValue().needsPosition = true;
		}
	}

	/**
	 * Check if it is needed to update any embedded views.
	 * 
	 */
	private boolean needToUpdateEmbeddedViews() {
		// Checks run in order: page loaded, then queued views, then containers with pending work,
		// then the one-shot _goAgain flag.
		if (!_fullyLoaded) {
			return false;
		}

		if (queuedPlaceholderViewMap.size() > 0) {
			return true;
		}

		Iterator<Entry<String, EmbedViewContainer>> itForCheck = placedPlaceholderViewMap.entrySet().iterator();
		while (itForCheck.hasNext()) {
			Entry<String, EmbedViewContainer> pairs = itForCheck.next();
			if (pairs.getValue().needsPosition || pairs.getValue().needsResize) {
				return true;
			}
		}

		// This branch has side effects: it clears _goAgain and marks every container for
		// repositioning, so returning true here leaves position work for the caller.
		if (_goAgain) {
			_goAgain = false;
			resetEmbeddedViewsPosition();
			return true;
		}

		return false;
	}

	/**
	 * Update / add any of the embedded views.
	 * 
	 */
	private synchronized void updateEmbeddedViews() {
		if (_waitingForJS) {
			return;
		}

		if (!needToUpdateEmbeddedViews()) {
			return;
		}

		// Queued views are attached first so that they are in the placed map when the resize and
		// position loops below run.
		addQueuedEmbeddedViews();

		String js = "";

		// Set all sizes
		Iterator<Entry<String, EmbedViewContainer>> itForResize = placedPlaceholderViewMap.entrySet().iterator();
		while (itForResize.hasNext()) {
			Entry<String, EmbedViewContainer> pairs = itForResize.next();
			String placeholder = pairs.getKey();
			EmbedViewContainer container = pairs.getValue();

			if (container.needsResize) {
				container.needsResize = false;
				// Example: a container 600 px tall at density 3.0 gives 200, written as
				// height:200px on its placeholder.
				int height = (int)(container.getHeight() / density);
				js += "$('" + placeholder + "').css({'height':'" + height
						+ "px'});";
			}
		}

		// Get the position of the next element
		Iterator<Entry<String, EmbedViewContainer>> itForPosition = placedPlaceholderViewMap.entrySet().iterator();
		while (itForPosition.hasNext()) {
			Entry<String, EmbedViewContainer> pairs = itForPosition.next();
			String placeholder = pairs.getKey();
			EmbedViewContainer container = pairs.getValue();

			// Only the first container that needs a position is asked about, and the break ends
			// the loop; the others wait for later passes. The page function evalJsForAndroid gets
			// 0 and a string made of the placeholder, a semicolon and its top offset.
			if (!_waitingForJS && container.needsPosition) {
				_waitingForJS = true;
				String returnString = "'" + placeholder + ";'+$('" + placeholder + "').offset().top";
				js += "evalJsForAndroid(0, " + returnString + ");";
				break;
			}

		}

		// Nothing is sent when no container needed a resize or a position.
		if (js.length() > 0) {
			final String jsToRun = js;
			// The script is sent on the UI thread, and the document ready wrapper delays it until
			// the page's DOM is ready.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
                    webView.loadUrl("javascript:$( document ).ready(function() { " + jsToRun + " });");
				}
			});
		}
	}

	/**
	 * Each queued view is wrapped in a new container placed at 0,0 with full width and wrapped
	 * height, with this fragment as its listener, so its size changes come back through
	 * embedViewDidChangeSize. A key that is already placed has its map entry replaced.
	 */
	private synchronized void addQueuedEmbeddedViews() {
		Iterator<Entry<String, View>> itForAdding = queuedPlaceholderViewMap.entrySet().iterator();
		while (itForAdding.hasNext()) {
			Entry<String, View> pairs = itForAdding.next();
			EmbedViewContainer container = new EmbedViewContainer(getActivity());

			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
			container.setLayoutParams(params);
			container.addView(pairs.getValue());
			container.setListener(this);

			webView.addView(container);
			placedPlaceholderViewMap.put(pairs.getKey(), container);
		}
		// Cleared after the loop instead of removing entries inside it, since the loop's iterator
		// is still in use.
		queuedPlaceholderViewMap.clear();
	}





	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Visibility changes are passed on only when a tracker has been set.
		if (visibilityTracker != null) {
			if (isVisibleToUser) {
				visibilityTracker.setBecomeVisible(this);
			} else {
				visibilityTracker.setBecomeInvisible(this);
			}
		}
	}


	/**
	 * Reads the whole raw resource into memory in 4096-byte chunks until read returns -1, closing
	 * the stream in finally even when a read throws. Needs activity, which is set in
	 * onActivityCreated.
	 */
	public byte[] getResource(int id) throws IOException
	{
		Resources r = activity.getResources();
		InputStream is = r.openRawResource(id);
		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		byte[] readBuffer = new byte[4096];
		int read = 0;

		try {
			while((read = is.read(readBuffer, 0, readBuffer.length)) != -1) {
				bout.write(readBuffer, 0, read);
			}
		} finally {
			is.close();
		}

		return bout.toByteArray();
	}

	public String getStringResource(int id, Charset encoding) throws IOException
	{
		return new String(getResource(id), encoding);
	}
	/**
	 * Same as the two-argument form with UTF-8 as the encoding.
	 */
	public String getStringResource(int id) throws IOException
	{
		return new String(getResource(id), Charset.forName("UTF-8"));
	}

	private void renderArticle(IArticle article)
	{
		// Embed updates stay suspended until onPageFinished for this new page sets the flag back
		// to true.
		_fullyLoaded = false;
		_article = article;
		WebView webView = getWebView();

		StringBuilder sb = new StringBuilder();
		
		// If the head resource cannot be read, the error is only printed and the page is built
		// without the head section and opening body tag.
		try {
			String pageHead = getStringResource(R.raw.page_head);
			sb.append(pageHead);
			sb.append("</head><body class=\"android\">");
		} catch (IOException e) {
			e.printStackTrace();
		}

		sb.append("<div id=\"placeholder_top_phone\"></div>");
		
		if (_article.getArticleUrl() != null) {
			sb.append("<div class=\"weblink\"><a href=\""+_article.getArticleUrl()+"\">news.example</a>");
			sb.append("</div>");
		}
		
		sb.append("<div class=\"timing\">"); 
		// Uses the formatter made in onCreateView, so the view must exist before an article is
		// rendered; the pattern follows the default locale.
		sb.append(_dateFormatter.format(_article.getArticleUpdated()));
		if (article.getArticleAuthor() != null) {
			sb.append(" "+article.getArticleAuthor());
		}
		sb.append("</div><hr style=\"clear:both;\"/>");

		// A video takes precedence over the main image, and the main image is added only when the
		// body does not already include images.
		if (_article.getVideoIds() != null && _article.getVideoIds().length > 0) {
			renderArticleVideo(article, sb);
		} else if (!_article.isArticleIncludesImages() && _article.getArticleImageUrl() != null) {
			renderArticleImage(article, sb);
		}

		sb.append("<h1>"+article.getArticleTitle()+"</h1>");

		if (article.getArticleBody() != null) {

			// Embedded image links in the body are turned into inline images
			sb.append("<p>");
			sb.append(correctArticleImglinks(article.getArticleBody()));
			sb.append("</p>");
		}
		
		sb.append("<div id=\"videosContainer\"></div>");
		sb.append("<br style=\"clear:both;\"/>");
		sb.append("<hr/>");
		sb.append("<div id=\"placeholder_body_phone\"></div>");
		
		if (article.getRelatedArticles() != null) {
			sb.append("<br/><strong>LÆS OGSÅ</strong><ul class=\"seealso\">");
			ISectionItem[] items = article.getRelatedArticles();
			for (int i = 0; i < items.length; i++) {
				ISectionItem item = items[i];	
				
				sb.append("<li><a href=\"related://"+Integer.toString(i)+"\">"+item.getTitle() + "</a></li>");
			}
			sb.append("</ul>");
		}
		sb.append("</body></html>");

		Log.i("TV2", "DeCMS id: " + _article.getDeCmsArticleId());
		if (webView != null) {
			// Relative links and resources in the page resolve against this base URL built from
			// the article identifier.
			webView.loadDataWithBaseURL("http://"+ _article.getArticleIdentifier(),
					sb.toString(), "text/html", "UTF-8", null);
		}
		// The end of loading is reported as soon as the page is handed to the web view, not when
		// it finishes rendering.
		if (loadTracker != null) {
			loadTracker.setEndLoad(item);
		}
	}

	private String correctArticleImglinks(String body) {
		
		// Replaces each t2embedr image link with an inline image followed by its own link text as
		// caption
		String pattern = "<a class=\"[t2embedr_uri t2embedr_image_uri|t2embedr_image_uri t2embedr_uri|t2embedr_uri|t2embedr_image_uri]+\" href=\"([A-Za-z\u00c5\u00d8\u00c6\u00e5\u00f8\u00e60-9-_/.:]+)\">((?:(?!</a>).)*[a-zA-Z\u00e6\u00f8\u00e5\u00c6\u00d8\u00c5&;<>/.]+[\\s]*)</a>";
		
		// Group 1 is the link target and group 2 the link text, so each match becomes an img with
		// that source followed by the text in em.
		String articleBody = body.replaceAll(pattern, "<img class='t2embedr_uri t2embedr_image_uri' src='$1'><em>$2</em>");
		// Then every ".editorial" substring is removed, and the result is printed to standard
		// output.
		articleBody = articleBody.replace(".editorial", "");
		System.out.println(articleBody);
			return articleBody;
	}
	
	/**
	 * Appends a fixed-size box holding a video tag for the first video id only; nothing is
	 * appended when there is no web view.
	 */
	private void renderArticleVideo(IArticle article, StringBuilder sb) {
		WebView webView = getWebView();
			if (webView != null) {
				DisplayMetrics metrics = new DisplayMetrics();
				activity.getWindowManager()
				.getDefaultDisplay().getMetrics(metrics);
				float logicalDensity = metrics.densityDpi;
				// Before layout the web view has no width yet, so the display's width is used.
				float webviewWidth = webView.getWidth() > 0 ? webView.getWidth() : metrics.widthPixels;
				// Converts pixels to density-independent units and takes off a 40-unit margin,
				// then keeps a 280:190 ratio: 1080 px at 480 dpi gives 1080 / 3 - 40 = 320 wide
				// and 320 / 280 * 190 = 217 high after truncation.
				double jsWidth = webviewWidth
						/ (logicalDensity / 160) - 40;
				int width = (int) jsWidth;
				int height = (int) ((double) width / 280 * 190);
				sb.append("<div style=\"width:");
				sb.append(width);
				sb.append("px;height:");
				sb.append(height);
				sb.append(
"px;overflow:hidden;\"><video data-guid=\"");
				sb.append(article.getVideoIds()[0]);
				sb.append("\" autoplay=\"true\" width=\"");
				sb.append(width);
				sb.append("\" height=\"");
				sb.append(height);
				sb.append("\" data-runtimes=\"HTML5,Flash\"></video></div>");
			}
	}
	
	private void renderArticleImage(IArticle article, StringBuilder sb) {
		sb.append("<img src=\""+article.getArticleImageUrl()+"\" class=\"mainimage\"/>");
		
		sb.append("<br/>");
		
		// The caption is written only if a description or rights text exists; when both do they
		// are joined by one space, and the rights get the "Kilde: " prefix.
		if (article.getArticleImageDescription() != null || article.getArticleImageRights() != null) {
			sb.append("<p class=\"imagedesc\">");

			if (article.getArticleImageDescription() != null) {
				sb.append(article.getArticleImageDescription());
			}
			
			if (article.getArticleImageRights() != null) {
				if (article.getArticleImageDescription() != null) {
					sb.append(" ");
				}
				sb.append("Kilde: "+article.getArticleImageRights());
			}
			sb.append("</p>");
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
		ISectionItem sectionItem = null;
		Bundle args = getArguments();
		if (args != null) {
			sectionItem = (ISectionItem) args
					.getParcelable(ARTICLE_SECTION_ITEM);
		}
		// An item passed in the arguments under ARTICLE_SECTION_ITEM is opened at once.
		if (sectionItem != null) {
			openItem(sectionItem, activity);
		}
	}

	@Override
	public void openItem(ISectionItem item, Context context) {
		// The context parameter is not read here, and shouldOverrideUrlLoading passes null for it.
		hasArticle = true;
		this.item = item;
		// Begin is reported before loading starts; every path then calls setEndLoad once,
		// including a failed load, so the tracker's count stays balanced.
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
						loadTracker.setEndLoad(ArticleFragment.this.item);
					}
				}
			});
			// Rendering happens in the task's callback, which gets either the article or a
			// failure.
			loader.execute(item);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Created here, which is why renderArticle only works after the view exists.
		_dateFormatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss");

		density = getResources().getDisplayMetrics().density;

		webView = getWebView();

		// The handler is kept when the view is recreated; only its web view and activity are bound
		// again.
		if (embedHandler == null) {
			embedHandler = new WebViewEmbedHandler("$", getWebView(), getActivity());
		} else {
			embedHandler.setWebView(webView);
			embedHandler.setActivity(getActivity());
		}

	
		getWebView().getSettings().setJavaScriptEnabled(true);
		getWebView().getSettings().setPluginState(WebSettings.PluginState.ON);
		
		getWebView().setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				return true;
			}
		});



		getWebView().setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Marks the page as ready, starts the page's video player script, then marks all
				// embeds for repositioning and sends the first update.
				embedHandler.setIsDoneLoading(true);
				_fullyLoaded = true;
				
				getActivity().runOnUiThread(new Runnable() {
			        @Override
			        public void run() {
                        webView.loadUrl("javascript:(function() { TV2.videoplayer(); })()");
			        }
			    });
				
				resetEmbeddedViewsPosition();
				updateEmbeddedViews();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
				
				
				// Every other URL goes to whatever app handles ACTION_VIEW, and returning true
				// keeps the web view on the article; if no app can handle it the exception is only
				// printed.
				Intent myIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(url));
				try {
					startActivity(myIntent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
		});

		return view;
	 }

}
