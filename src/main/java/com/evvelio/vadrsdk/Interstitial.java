/*
 * Loads a full-screen 360 interstitial into a hidden WebView and opens it in
 * InterstitialAdActivity on request. loadAd checks the mode, builds the JSON request and passes it
 * to fetchAd; loadAdResources loads the returned URL and registers the WebView in AdBrowser under
 * a random key. The page reports adLoaded through the JavaScriptInterface bridge, after which
 * displayAd starts the activity with that key and fires onAdDisplayed. Close, completion, click
 * and error calls from the page reach the listener on the main thread.
 */
package com.evvelio.vadrsdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class Interstitial{

	private Context ctx;
	private WebView webView;

	private String AD_BROWSER_KEY = "adBrowserKey";
	private JavaScriptInterface JSInterface;
	private AdEventListener adEventListener;
	/**
	 * Set on the bridge thread and read by app code, hence volatile; displayAd clears it so one
	 * load backs one display.
	 */
	private volatile boolean isLoaded;
	/**
	 * AdBrowser key of the last loaded WebView; null until a URL has been loaded.
	 */
	private String key;
	private String origin;
	private String adType;
	Device device;
	Interstitial self;
	FetchAd fetchAd;

	/**
	 * Only stores the context and request constants; nothing is fetched until loadAd.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public Interstitial(Context context) {

		ctx = context;
		device = Device.getInstance(ctx);
		adType = AdConfig.INTERSTITIAL360;
		origin = AdConfig.SDK;
		fetchAd = new FetchAd();
		self = this;
	}
	
	public void setAdListeners(AdEventListener eventListener){
		adEventListener = eventListener;
	}
	
	public boolean isAdLoaded(){
		return isLoaded;
	}

	public void loadAd(String mode, String adId, boolean testMode) {

		// Only VR or NORMAL is accepted; any other mode logs and returns without a listener call.
		if (!mode.equals(AdConfig.VR) && !mode.equals(AdConfig.NORMAL)) {
			Log.e("VadR Interstitial Ad", "Invalid mode provided");
			return;
		}

		JSONObject request = new JSONObject();
		JSONObject deviceObj = device.getDeviceJson();
		JSONObject locationObj = device.getLocationJson();

		try {
			request.put("adid", adId);
			request.put("adtype", adType);
			request.put("origin", origin);
			request.put("mode", mode);
			request.put("host", "evvelio.com");

			// The test key is sent only when true and is otherwise absent.
			if (testMode) {
				request.put("test", true);
			}

			if (deviceObj != null) {
				request.put("device", deviceObj);
			}

			if (locationObj != null) {
				request.put("location", locationObj);
			}

			fetchAd.fetch_360_ad(request, new FetchAdCallback(){
				@Override
				public void callback(String adUrl) {
					self.loadAdResources(adUrl);
				}

				@Override
				public void error(String errorMessage){
					Log.w("VadR Error", errorMessage);
					if(adEventListener != null){
						adEventListener.onAdLoadError(errorMessage);
					}
				}
			});
		} catch (JSONException e) {
			// A JSON failure is only printed; no request is sent and the listener hears nothing.
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new WebView and bridge for each URL; the WebView is not added to a layout here and
	 * stays GONE, so the page loads off screen until the activity shows it.
	 */
	private void loadAdResources(final String adUrl) {

		JSInterface = new JavaScriptInterface(self.ctx, self);

		webView = new WebView(self.ctx);

		// Open external links in a browser and close the ad
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean override = false;
				// External links open in a browsable activity and CLOSE_ACTION closes the ad;
				// returning true stops the WebView from following them, while ad-load links load
				// in place.
				if (url != null && !url.contains(AdConfig.AD_LOAD_LINK)) {
					Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
					view.getContext().startActivity(viewIntent);

					Intent i = new Intent();
					i.setAction(AdConfig.CLOSE_ACTION);
					self.ctx.sendBroadcast(i);

					override = true;
				} else {
					override = false;
				}
				return override;
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// Gated on API 23 (M) opposite to the int overload so each failure is reported
				// once.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					String errorMessage = getErrorMessage(error.getErrorCode());
					JSInterface.adError(errorMessage);
				}
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					String errorMessage = getErrorMessage(errorCode);
					JSInterface.adError(errorMessage);
				}
			}

			// Maps an error code to listener text, for example ERROR_CONNECT and
			// ERROR_FAILED_SSL_HANDSHAKE both give "Unable to connect to the server." and unlisted
			// codes give "Unknown Error".
			private String getErrorMessage(int errorCode) {
				String errorMessage = "";
				if (errorCode == WebViewClient.ERROR_AUTHENTICATION) {
					errorMessage = "Unable to authenticate.";
				} else if (errorCode == WebViewClient.ERROR_BAD_URL) {
					errorMessage = "The Ad resource is not proper.";
				} else if (errorCode == WebViewClient.ERROR_CONNECT) {
					errorMessage = "Unable to connect to the server.";
				} else if (errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE) {
					errorMessage = "Unable to connect to the server.";
				} else if (errorCode == WebViewClient.ERROR_FILE_NOT_FOUND) {
					errorMessage = "Ad Resource not Found.";
				} else if (errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION) {
					errorMessage = "Error in Authenticating Proxy.";
				} else if (errorCode == WebViewClient.ERROR_REDIRECT_LOOP) {
					errorMessage = "Caught in Redirect Loop.";
				} else if (errorCode == WebViewClient.ERROR_TIMEOUT) {
					errorMessage = "Timeout in fetching Ad";
				} else {
					errorMessage = "Unknown Error";
				}

				return errorMessage;
			}

		});
		// 1024 * 1024 * 10 = 10,485,760 bytes, that is 10 MB.
		webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);
		webView.addJavascriptInterface(JSInterface, "Android");
		webView.setVisibility(WebView.GONE);

		// enable JavaScript for Web View
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

		// load the URL into the web view
		webView.loadUrl(adUrl);

		// Registered as soon as loading starts, before the page reports adLoaded; isAdLoaded tells
		// the caller when it is ready.
		self.key = generateKey();

		AdBrowser.getInstance().addBrowser(self.key, webView);
	}

	/**
	 * Starts InterstitialAdActivity with the key as an extra, then sends onAdDisplayed on the
	 * caller's thread; the bridge is created here when no load has built one yet.
	 */
	public void displayAd() {
		isLoaded = false;

		Intent intent = new Intent(self.ctx, InterstitialAdActivity.class);
		intent.putExtra(AD_BROWSER_KEY, key);
		self.ctx.startActivity(intent);

		if (JSInterface == null)
			JSInterface = new JavaScriptInterface(self.ctx, self);

		JSInterface.adDisplayed();
	}

	public String generateKey() {
		SecureRandom random = new SecureRandom();
		// 130 random bits written in base 32 give at most 26 digits, each carrying 5 bits.
		return new BigInteger(130, random).toString(32);
	}

	/**
	 * Annotated methods run on a WebView thread, so listener calls are posted through mainHandler
	 * to the main thread.
	 */
	public class JavaScriptInterface {

		Context mContext;
		Interstitial interstitial;
		Handler mainHandler;

		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context c, Interstitial i) {
			mContext = c;
			interstitial = i;
			mainHandler = new Handler(c.getMainLooper());
		}

		@JavascriptInterface
		public void adLoaded() {
			// Set before the notice is posted, so a listener reading isAdLoaded in onAdLoaded sees
			// true.
			interstitial.isLoaded = true;

			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if(interstitial.adEventListener != null){
						interstitial.adEventListener.onAdLoaded();
					}
				}
			});
		}

		public void adDisplayed() {
			if(interstitial.adEventListener != null){
				interstitial.adEventListener.onAdDisplayed();
			}
		}

		public void adError(final String message) {
			if(interstitial.adEventListener != null){
				interstitial.adEventListener.onAdLoadError(message);
			}
		}

		@JavascriptInterface
		public void close() {
			// Broadcasts CLOSE_ACTION, then posts onAdDismissed; unlike the inline bridge, nothing
			// is reloaded.
			Intent i = new Intent();
			i.setAction(AdConfig.CLOSE_ACTION);
			mContext.sendBroadcast(i);

			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if(interstitial.adEventListener != null){
						interstitial.adEventListener.onAdDismissed();
					}
				}
			});
		}

		@JavascriptInterface
		public void adCompleted() {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if(interstitial.adEventListener != null){
						interstitial.adEventListener.onAdCompleted();
					}
				}
			});
		}

		@JavascriptInterface
		public void clicked() {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if(interstitial.adEventListener != null){
						interstitial.adEventListener.onAdClicked();
					}
				}
			});
		}

		@JavascriptInterface
		public void setNotification(String title, String description, String imageUrl, String redirectUrl) {
			// Forwards the page's four strings to NotificationUtil with the interstitial's
			// context.
			NotificationUtil notification = new NotificationUtil(self.ctx);
			notification.setNotification(title, description, imageUrl, redirectUrl, self.ctx);
		}

		@JavascriptInterface
		public void error() {
			// Page-reported failure, delivered to the listener as a fixed message on the main
			// thread.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if(interstitial.adEventListener != null){
						interstitial.adEventListener.onAdLoadError("Some Error occurred in fetching ad.");
					}
				}
			});
		}

	}

}
