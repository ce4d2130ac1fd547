/*
 * A WebView that loadPage configures and points at a url. loadPage installs a client that shows a
 * progress dialog while a page loads. When the page finishes, the client hides the soft keyboard
 * and runs an optional callback. After some load errors it reloads the stored url, and it asks the
 * user whether to continue after a certificate error. The touch and text-editor overrides let the
 * page's input fields take focus and keyboard input. Only the constructor that takes a url loads
 * anything; with the others, loadPage must be called.
 */
package com.dravanex.checklist.custom_views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import app.resources.StringResources;

import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.TagLogger;

import java.util.HashMap;

public  class LiveWebView extends WebView
{
  private static TagLogger logger;

  /**
   * The last url passed to loadPage. onReceivedError compares the failing url against it and may
   * reload it.
   */
  private String url;
  /**
   * When set, this replaces the reload logic in onReceivedError.
   */
  private Runnable errorCallback;
  /**
   * Runs after each finished page, once the progress dialog is cancelled and the keyboard hidden.
   */
  private Runnable pageFinishedCallback;

  /**
   * Used by the client for dialogs, string resources and the input method service; every
   * constructor sets it.
   */
  Context context;

  public LiveWebView(Context context, String url) {
    super(context);
    this.context = context;
    loadPage(url);
  }
  public LiveWebView(Context context) {
    super(context);
    this.context = context;
  }
  public LiveWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  public void setPageFinishedCallback(Runnable callback)
  {
    this.pageFinishedCallback = callback;
  }

  /**
   * Each call installs a new client with its own progress dialog, replacing the previous one, and
   * the method returns true on every call.
   */
  @SuppressLint("SetJavaScriptEnabled")
  public boolean loadPage(String url)
  {
    setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    setFocusable(true);
    setFocusableInTouchMode(true);
    requestFocus(View.FOCUS_DOWN);

    WebSettings webSettings = this.getSettings();
    webSettings.setSavePassword(false);
    webSettings.setSaveFormData(false);
    webSettings.setJavaScriptEnabled(true);
    webSettings.setSupportZoom(false);
    webSettings.setUseWideViewPort(false);

    HashMap<Integer, Pair> errorMapping = new HashMap<Integer, Pair>();
    errorMapping.put(WebViewClient.ERROR_UNKNOWN, new Pair<String, String>("ERROR_UNKNOWN", "Unknown error"));
    errorMapping.put(WebViewClient.ERROR_HOST_LOOKUP, new Pair<String, String>("ERROR_HOST_LOOKUP", "Server or proxy hostname lookup failed"));
    errorMapping.put(WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME, new Pair<String, String>("ERROR_UNSUPPORTED_AUTH_SCHEME", "Unsupported authentication scheme (not basic or digest)"));
    errorMapping.put(WebViewClient.ERROR_AUTHENTICATION, new Pair<String, String>("ERROR_AUTHENTICATION", "User authentication failed on server"));
    errorMapping.put(WebViewClient.ERROR_CONNECT, new Pair<String, String>("ERROR_CONNECT", "Failed to connect to the server"));
    errorMapping.put(WebViewClient.ERROR_IO, new Pair<String, String>("ERROR_IO", "Failed to read or write to the server"));
    errorMapping.put(WebViewClient.ERROR_TIMEOUT, new Pair<String, String>("ERROR_TIMEOUT", "Connection timed out"));
    errorMapping.put(WebViewClient.ERROR_REDIRECT_LOOP, new Pair<String, String>("ERROR_REDIRECT_LOOP", "Too many redirects"));
    errorMapping.put(WebViewClient.ERROR_UNSUPPORTED_SCHEME, new Pair<String, String>("ERROR_UNSUPPORTED_SCHEME", "Unsupported URI scheme"));
    errorMapping.put(WebViewClient.ERROR_FAILED_SSL_HANDSHAKE, new Pair<String, String>("ERROR_FAILED_SSL_HANDSHAKE", "Failed to perform SSL handshake"));
    errorMapping.put(WebViewClient.ERROR_BAD_URL, new Pair<String, String>("ERROR_BAD_URL", "Malformed URL"));
    errorMapping.put(WebViewClient.ERROR_FILE, new Pair<String, String>("ERROR_FILE", "Generic file error"));
    errorMapping.put(WebViewClient.ERROR_FILE_NOT_FOUND, new Pair<String, String>("ERROR_FILE_NOT_FOUND", "File not found"));
    errorMapping.put(WebViewClient.ERROR_TOO_MANY_REQUESTS, new Pair<String, String>("ERROR_TOO_MANY_REQUESTS", "Too many requests during this load"));

    this.setWebViewClient(new WebViewClient()
    {
      // One dialog per client, reused for every page start while that client is installed.
      ProgressDialog m_ProgressDialog = new ProgressDialog(context);
      @Override
      public void onLoadResource(WebView v, String url)
      {
        getLogger().logDebug("onLoadResource "+url);
      }

      @Override
      public void onPageFinished(WebView v, String url)
      {
        getLogger().logDebug("onPageFinished "+url);

        try
        {
          if(m_ProgressDialog != null) m_ProgressDialog.cancel();
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
        // The keyboard is hidden after each loaded page, even though the view takes focus on
        // touch.
        InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

        if(pageFinishedCallback != null) pageFinishedCallback.run();
      }

      @Override
      public void onPageStarted(WebView v, String url, Bitmap favicon)
      {
        getLogger().logDebug("onPageStarted "+url);

        if(m_ProgressDialog != null)
        {
          m_ProgressDialog.setMessage(context.getResources().getString(StringResources.lade));
          m_ProgressDialog.setIndeterminate(true);
          m_ProgressDialog.setCancelable(true);

          // Showing a dialog can throw, for example when the activity behind the context has
          // finished; the error is only printed.
          try
          {
            m_ProgressDialog.show();
          }
          catch(Exception e)
          {
            e.printStackTrace();
          }
        }
      }

      @Override
      public void onReceivedError(WebView v, int errorCode, String description, String failingUrl)
      {
        getLogger().logDebug("onReceivedError "+errorCode);

        // Without an error callback, a blank stored url or an error for the stored url itself does
        // nothing. An error for any other url reloads the stored url: with "a" stored, an error
        // for "b" reloads "a".
        if(errorCallback != null) errorCallback.run();
        else if(StringUtils.isBlank(LiveWebView.this.url)) return;
        else if(StringUtils.areEqualNullSafe(LiveWebView.this.url, failingUrl)) return; // This is an error for the shown page!
        else v.loadUrl(LiveWebView.this.url);
      }

      @Override
      public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String message = context.getResources().getString(StringResources.ssl_unknown);

        // Codes not handled here keep the generic unknown-error text. Two cases use fixed English
        // text instead of string resources.
        switch (error.getPrimaryError())
        {
          case SslError.SSL_DATE_INVALID:
            message = "Date invalid";
            break;
          case SslError.SSL_EXPIRED:
            message = context.getResources().getString(StringResources.ssl_expired);
            break;
          case SslError.SSL_IDMISMATCH:
            message = context.getResources().getString(StringResources.ssl_idmismatch);
            break;
          case SslError.SSL_INVALID:
            message = "SSL Invalid";
            break;
          case SslError.SSL_NOTYETVALID:
            message = context.getResources().getString(StringResources.ssl_notyetvalid);
            break;
          case SslError.SSL_UNTRUSTED:
            message = context.getResources().getString(StringResources.ssl_untrusted);
            break;
        }

        message += " " + context.getResources().getString(StringResources.ssl_continue_anyway);

        builder.setTitle(context.getResources().getString(StringResources.ssl_certificate_error));
        builder.setMessage(message);
        // Continue lets the WebView go on with the load despite the certificate error; Cancel
        // stops it.
        builder.setPositiveButton(StringResources.fortfahren, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            handler.proceed();
          }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            handler.cancel();
          }
        });
        final Dialog dialog = builder.create();
        try
        {
          dialog.show();
        }
        catch(Exception e) { e.printStackTrace(); }
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView v, WebResourceRequest url)
      {
        getLogger().logDebug("shouldOverrideUrlLoading "+url);
        // Returning false keeps every navigation inside this WebView; both overloads behave the
        // same.
        return false;
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView v, String url)
      {
        getLogger().logDebug("shouldOverrideUrlLoading "+url);
        return false;
      }
    });

    this.url = url;
    this.loadUrl(url);

    return true;
  }

  @Override
  public boolean onCheckIsTextEditor()
  {
    // Returning true tells the input method system that this view takes text, so a keyboard can
    // open for the page's fields.
    return true;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    int action = event.getAction();

    // Taking focus on down and up events lets a field on the page get keyboard input after the
    // view lost focus.
    if((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && !hasFocus())
    {
      requestFocus();
      requestFocusFromTouch();
    }

    return super.onTouchEvent(event);
  }

  public LiveWebView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
  }

  public static TagLogger getLogger()
  {
    // One static logger shared by all instances, created on first use.
    if(logger == null) logger = new TagLogger(LiveWebView.class.getName());
    return logger;
  }
}
