/*
 * Displays one web page in a WebView, with zoom, back, forward, copy, share and exit controls. The
 * URL, the company name and the JavaScript flag come from the launching intent. onCreate picks a
 * light or dark layout from AppSettings, sets the title and starts the load. Progress callbacks
 * drive the progress bar and whether the navigation buttons are enabled. startClose sets the
 * closing flag and shows a wait indicator; about a second later the WebView is destroyed and the
 * activity finishes with RESULT_OK.
 */
package com.lorrilix.yourstock.yoo.webview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorrilix.yourstock.yoo.R;

import common.AppConstants;
import common.AppSettings;

public class yWebViewActivity extends AppCompatActivity {

   private ProgressBar progressBar;
   private WebView webView;
   private Button backButton, forwardButton;
   /**
    * This flag is read by loadUrl, so onCreate must copy the intent's isJavaScript extra into it
    * before calling loadUrl.
    */
   private boolean javaScriptEnabled = false;
   /**
    * The flag is set once by startClose; after that, back presses are ignored and the progress bar
    * stays hidden.
    */
   private boolean closing = false;
   /**
    * While this is false, a back press closes the activity instead of moving back through the page
    * history.
    */
   private boolean loaded;


   /**
    * The try block swallows any failure, such as a missing view, so a close that fails part way
    * leaves the screen as it was at that point.
    */
   private void startClose(){
      try {
         closing = true;
         findViewById(R.id.waitProgress).setVisibility(View.VISIBLE);
         findViewById(R.id.waitText).setVisibility(View.VISIBLE);
         if (progressBar != null)
            progressBar.setVisibility(View.GONE);
         if (webView != null)
            webView.setVisibility(View.GONE);
         findViewById(R.id.bannerContainer).setVisibility(View.GONE);
         findViewById(R.id.bottomControl).setVisibility(View.GONE);
         // Called on the UI thread, this runs finishDelayed at once, and finishDelayed only
         // schedules the real finish.
         runOnUiThread(this::finishDelayed);
      }catch(Exception ignored){}
   }

   private void destroyWebView(){
      try {
            if (webView != null) {
               ((ConstraintLayout) findViewById(R.id.webLayout)).removeView(webView);
               webView.clearFormData();
               webView.clearHistory();
               webView.clearSslPreferences();
               webView.clearCache(true);
               webView.removeAllViews();
               webView.onPause();
               webView.stopLoading();
               webView.destroyDrawingCache();
               webView.destroy();
            }
      }catch(Exception ignored){}
   }

   private void finishActivity(){
      destroyWebView();
      // RESULT_OK is returned to the caller however the close was started.
      setResult(RESULT_OK); 
      finish();
   }

   private void finishDelayed(){
      // The Handler is bound to the calling thread's looper, which is the main thread here, and
      // the 1000 ms delay keeps the wait indicator on screen.
      new Handler().postDelayed(this::finishActivity,  1000);
   }

   /**
    * Any failure here is swallowed, so the page simply stays blank.
    */
   private void loadUrl(String url){
      try {
         webView = findViewById(R.id.webView);
         WebSettings settings = webView.getSettings();
         settings.setDisplayZoomControls(false);
         settings.setJavaScriptEnabled(javaScriptEnabled);
         settings.setSupportZoom(true);
         settings.setBuiltInZoomControls(true);
         settings.setLoadWithOverviewMode(true);
         settings.setUseWideViewPort(true);
         // A plain WebViewClient keeps followed links inside this WebView instead of passing them
         // to another app.
         webView.setWebViewClient(new WebViewClient());
         webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
               progressBar.setProgress(newProgress);
               // The bar is visible only while loading is under 100 and no close has begun; for
               // example, 40 shows it and 100 hides it.
               if (newProgress < 100 && !closing) {
                  progressBar.setVisibility(View.VISIBLE);
               } else {
                  progressBar.setVisibility(View.GONE);
               }
               // Button states are recomputed on every progress callback: a button is enabled and
               // colored when that direction of history exists, and disabled and gray otherwise.
               if(view.canGoForward()){
                  forwardButton.setEnabled(true);
                  forwardButton.setTextColor(-14774017);
               }else{
                  forwardButton.setEnabled(false);
                  forwardButton.setTextColor(Color.GRAY);
               }
               if(view.canGoBack()){
                  backButton.setEnabled(true);
                  backButton.setTextColor(-14774017);
               }else{
                  backButton.setEnabled(false);
                  backButton.setTextColor(Color.GRAY);
               }
            }
         });
         webView.loadUrl(url);
      }catch(Exception ignored){}

   }

   @Override
   public void onBackPressed(){
      // This guard stops a second startClose while the delayed finish is pending.
      if(closing)
         return;
      if(!loaded)
         startClose();
      else {
         // Once the first page of the history is reached, a back press closes the activity.
         if (webView!=null && webView.canGoBack())
             webView.goBack();
         else
            startClose();
      }
   }

   /**
    * This is a click handler; it copies the current page URL to the clipboard and shows it in a
    * toast after the copyUrl label.
    */
   public void onCopy(View view){
      if(webView!=null) {
         String url = webView.getUrl();
         ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
         ClipData clip = ClipData.newPlainText("webview_url", url);
         clipboard.setPrimaryClip(clip);
         Toast.makeText(this, getString(R.string.copyUrl)+url, Toast.LENGTH_LONG).show();
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      AppSettings appSettings = new AppSettings(this);
      if(appSettings.getThemeMode()==AppConstants.LIGHT)
         setContentView(R.layout.activity_web);
      else
         setContentView(R.layout.activity_web_dark);

      // The launching intent must carry extras, or getString throws a NullPointerException; a
      // missing isJavaScript extra reads as false.
      Bundle extras = getIntent().getExtras();
      String url = extras.getString("url");
      String company = extras.getString("company");
      javaScriptEnabled = extras.getBoolean("isJavaScript");
      loaded = true;
      ((TextView)findViewById(R.id.webTitle)).setText(getString(R.string.comp)+": "+company+getString(R.string.transl));

      forwardButton = findViewById(R.id.webForwardBtn);
      backButton = findViewById(R.id.webBackBtn);
      // Both buttons stay disabled until the first progress callback reports any history.
      forwardButton.setEnabled(false);
      backButton.setEnabled(false);
      progressBar = findViewById(R.id.progressBar);
      progressBar.setProgress(0);
      loadUrl(url);
   }

   @Override
   public void onDestroy(){
      // This also covers finishes that do not go through startClose, such as the system ending the
      // activity.
      destroyWebView();
      super.onDestroy();
   }

   public void onExit(View view){
      startClose();
   }

   /**
    * Click handlers step through history only when the WebView reports there is a page to go to.
    */
   public void onLast(View view){
      if(webView!=null && webView.canGoBack())
         webView.goBack();
   }

   public void onNext(View view){
      if(webView!=null && webView.canGoForward())
         webView.goForward();
   }

   @Override
   public void onPause(){
      super.onPause();
   }

   @Override
   public void onResume(){
      super.onResume();
   }

   /**
    * Offers the current URL through a share chooser, using the sendOut string as both the subject
    * and the chooser title.
    */
   public void onShare(View view){
      if(webView!=null) {
         String url = webView.getUrl();
         Intent sendIntent = new Intent();
         sendIntent.setAction(Intent.ACTION_SEND);
         sendIntent.setType("text/plain");
         sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sendOut));
         sendIntent.putExtra(Intent.EXTRA_TEXT, url);
         startActivity(Intent.createChooser(sendIntent, getString(R.string.sendOut)));
      }
   }
}
