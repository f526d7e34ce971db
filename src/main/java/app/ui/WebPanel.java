package app.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import org.apache.http.impl.cookie.BasicClientCookie;

public class WebPanel {
	public ViewGroup container = null;
	public RelativeLayout rootLayout = null;
	public PanelListener listener = null;
	public WebView webView = null;
	public LinearLayout toolbar = null;
	public Button loginButton = null;
	public Button updateButton = null;
	public ImageView iconView = null;
	public LinearLayout overlayLayout = null;
	public ProgressBar progressBar = null;

	public interface PanelListener {
	}

	public WebPanel(Activity activity, ViewGroup group, String url, String buttonText, PanelListener panelListener) {
		container = group;
		listener = panelListener;

		rootLayout = new RelativeLayout(activity);
		container.addView(rootLayout);

		toolbar = new LinearLayout(activity);
		// The WebView's ABOVE rule refers to this id, so the page fills the space over the
		// toolbar; changing one means changing both.
		toolbar.setId(0x3E7);
		// Right gravity packs the reload button, the close button and the icon, in that order,
		// against the right edge.
		toolbar.setGravity(Gravity.RIGHT);
		toolbar.setBackgroundColor(0xFF000000);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rootLayout.addView(toolbar, layoutParams);

		updateButton = new Button(activity);
		updateButton.setText("\u66F4\u65B0");
		updateButton.setTextColor(0xFFFFFFFF);
		updateButton.setBackgroundColor(0xFF000000);
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Show the loading overlay again while the page reloads.
				if (overlayLayout == null) {
					// onPageFinished removes and nulls the overlay, so a new one is built only
					// after a finished load. While a load is still pending, the existing overlay
					// is reused.
					overlayLayout = new LinearLayout(activity);
					overlayLayout.setGravity(Gravity.CENTER);
					overlayLayout.setBackgroundColor(0x00000000);
					RelativeLayout.LayoutParams overlayLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					rootLayout.addView(overlayLayout, overlayLayoutParams);

					LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					progressBar = new ProgressBar(activity);
					overlayLayout.addView(progressBar, progressBarParams);
				}
				webView.reload();
			}
		});
		LinearLayout.LayoutParams updateButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		toolbar.addView(updateButton, updateButtonParams);

		loginButton = new Button(activity);
		loginButton.setText(buttonText);
		loginButton.setTextColor(0xFFFFFFFF);
		loginButton.setBackgroundColor(0xFF000000);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The panel is torn down and bridge.webPanel cleared first. Cookies are then read
				// from the process-wide CookieManager, which is not tied to the destroyed WebView.
				destroy();
				KineticActivityBridge bridge = ((WebPanelListener)listener).owner;
				bridge.webPanel = null;
				// Copy the WebView cookies into the HTTP client's cookie store.
				if (bridge.cookieDomain != null) {
					String cookies = CookieManager.getInstance().getCookie(bridge.cookieDomain);
					if (cookies != null) {
						String[] cookiePairs = cookies.split(";");
						for (int i = 0; i < cookiePairs.length; ++i) {
							// Each entry is trimmed and split at the first '=' only, so " sid=a=b"
							// gives the name sid and the value a=b. Entries without '=' are
							// skipped.
							String[] tokens = cookiePairs[i].trim().split("=", 2);
							if (tokens.length < 2) {
								continue;
							}
							String name = tokens[0];
							String value = tokens[1];
							BasicClientCookie cookie = new BasicClientCookie(name, value);
							// Each cookie gets the bridge's cookie domain and the path "/", so the
							// HTTP client sends it for any path on that domain.
							cookie.setDomain(bridge.cookieDomain);
							cookie.setPath("/");
							bridge.cookieStore.addCookie(cookie);
						}
					}
				}
				CookieSyncManager.getInstance().sync();
			}
		});
		LinearLayout.LayoutParams loginParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		toolbar.addView(loginButton, loginParams);

		iconView = new ImageView(activity);
		iconView.setImageResource(ClientConfig.ICON_RESOURCE);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		toolbar.addView(iconView, iconParams);

		webView = new WebView(activity);
		webView.setBackgroundColor(0xFF000000);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// native:// links are handed to the native side instead of being loaded.
				if (url.startsWith("native://")) {
					KineticActivityBridge bridge = ((WebPanelListener)listener).owner;
					synchronized (bridge.lock) {
						try {
							bridge.nativeInterface.JniWebViewOnUrlLoading(url);
						} catch (Exception e) {
							bridge.showToast(e.toString());
						}
					}
					return true;
				}
				// Any other URL loads normally in this WebView.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The null checks cover a page that finishes after destroy, or after the overlay
				// is already gone.
				if (rootLayout != null && overlayLayout != null) {
					rootLayout.removeView(overlayLayout);
					overlayLayout = null;
				}
			}
		});
		RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		webParams.addRule(RelativeLayout.ABOVE, 0x3E7);
		rootLayout.addView(webView, webParams);

		// Because it is added after the WebView, the overlay is drawn above it. It starts visible,
		// so the first load shows the spinner.
		overlayLayout = new LinearLayout(activity);
		overlayLayout.setGravity(Gravity.CENTER);
		overlayLayout.setBackgroundColor(0x00000000);
		RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rootLayout.addView(overlayLayout, overlayParams);

		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		progressBar = new ProgressBar(activity);
		overlayLayout.addView(progressBar, progressParams);

		webView.loadUrl(url);
	}

	public void destroy() {
		// All of this runs only while rootLayout is set, so a second destroy call only clears
		// container. Child views are removed before their parents are detached, and the WebView is
		// destroyed only after it leaves the layout.
		if (rootLayout != null) {
			if (overlayLayout != null) {
				overlayLayout.removeAllViews();
			}
			if (toolbar != null) {
				toolbar.removeAllViews();
			}
			if (overlayLayout != null) {
				rootLayout.removeView(overlayLayout);
			}
			if (toolbar != null) {
				rootLayout.removeView(toolbar);
			}
			if (webView != null) {
				rootLayout.removeView(webView);
				webView.destroy();
			}
			overlayLayout = null;
			progressBar = null;
			loginButton = null;
			updateButton = null;
			iconView = null;
			toolbar = null;
			webView = null;
			container.removeView(rootLayout);
			rootLayout = null;
		}
		container = null;
	}
}
