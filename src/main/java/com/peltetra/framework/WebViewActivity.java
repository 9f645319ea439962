/*
 * Shows a payment page in a WebView and reports the outcome through IAPOnlineWxzfbmerge.result.
 * onCreate builds the view, loads the "url" extra and installs a client that hands non-http links
 * to other apps and, for pages on two payment hosts, records a pay type and a transaction id read
 * from the URL. When the activity resumes with both values set, it posts them with the
 * "server_url" extra to the server through IAPWrapper and finishes on the reply. The mIsPaySuccess
 * and mIsCancelSent flags let onDestroy report a cancel only when neither was set before.
 */
package com.peltetra.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.peltetra.Util.SdkHttpListener;

import java.net.URLDecoder;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled") public class WebViewActivity extends Activity {
	private WebView mView;  
	private Intent mIntent;
	private ImageView mImage;
	/**
	 * Stays empty until shouldOverrideUrlLoading sees one of the two payment hosts; while it or
	 * mTransid is empty, onResume sends nothing.
	 */
	private String mPayType = "";
	private String mTransid = "";
	private String mServerUrl = "";
	private Hashtable mHashtable;
	/**
	 * Set once a success has been reported, so onDestroy does not add a cancel after it.
	 */
	private boolean mIsPaySuccess;
	/**
	 * Set once a cancel has been reported, so onDestroy does not send a second one.
	 */
	private boolean mIsCancelSent;

	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		// initView must come first: initParam calls loadUrl on mView, and setWebViewClient also
		// uses it.
		initView();
		initParam();
		setWebViewClient();
    }
	
	// 初始化视图
    private void initView(){
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	try{
    		// Layout and view ids are resolved by name at runtime through getIdentifier instead of
    		// generated R constants.
    		setContentView(this.getResources().getIdentifier("webviewactivity_xml", "layout", this.getPackageName()));
        	mView = (WebView) findViewById(this.getResources().getIdentifier("webView1", "id", this.getPackageName()));
    		mImage = (ImageView) findViewById(this.getResources().getIdentifier("imageView1", "id", this.getPackageName()));
    	}catch(Exception e){
    		e.printStackTrace();
    	}
		
		// The close image reports a cancel and sets mIsCancelSent before finishing, so onDestroy
		// stays silent.
		mImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IAPOnlineWxzfbmerge.result(2,"PAYRESULT_CANCEL");
				mIsCancelSent = true;
				finish();
			}
		});
		
        WebSettings webSettings = mView.getSettings();
        //设置js设置
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);//启用应用缓存
        webSettings.setDomStorageEnabled(true);
        webSettings.setUserAgentString("User-Agent:Android");//userAgent设置为Android终端
        
        webSettings.setBuiltInZoomControls(true);//显示放大缩小 controler
        // No-cache mode together with the clears below makes each payment page load fresh, with no
        // history or form data carried over.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadsImagesAutomatically(true);//加载图片
        mView.setWebChromeClient(new WebChromeClient());
        mView.clearCache(true);
        mView.clearHistory();
        mView.clearFormData(); 
    }
    
    private void initParam(){
    	mIntent = getIntent();
    	try{
        	// Kept for onResume, which sends it as "server_url" with the transaction data.
        	mServerUrl = mIntent.getStringExtra("server_url");
			Log.d("WebViewActivity", mIntent.getStringExtra("url"));
        	mView.loadUrl(mIntent.getStringExtra("url"));
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    private void setWebViewClient(){
    	mView.setWebViewClient(new WebViewClient(){ 

            @Override  
            public boolean shouldOverrideUrlLoading(WebView view,
            		String url) {  
            	boolean result = false;
            	String scheme = url.substring(0,5);
            	// 非 http/https 链接交给系统处理
            	if(!"http:".equals(scheme) && !"https".equals(scheme)){
            		openInOtherApp(url);
            		// Returning true stops the WebView from loading the link itself; false lets
            		// http and https pages load as usual.
            		result = true;
            	} else {
            		String param = "";
            		if(url.contains("https://mclient.alipay.com")){
    					 mPayType = "zfb";
    					 param = "out_trade_no";
    				}else if(url.contains("https://wx.tenpay.com")){
    					 mPayType = "guolianwx";
    					 param = "transid";
    				}
        			// Decoding turns escaped braces and '=' into literal characters, so getTransid
        			// can find the key or the embedded JSON.
        			String decodedUrl = URLDecoder.decode(url);
        			// On other hosts param stays empty and mPayType keeps its earlier value;
        			// getTransid may still take out_trade_no from JSON in the URL.
        			getTransid(decodedUrl, param);
            	}
                return result; 
            }  
       }); 	
    }
    
    private void getTransid(String url, String key){
		Log.d("WebViewActivity", url);
		// Without the key or braces, it falls back to plain "key=value" text; for example
		// "…?transid=ABC" with key "transid" gives mTransid "ABC", which is everything after
		// "transid=" to the end of the URL.
		if(!url.contains(key) || !url.contains("{") || !url.contains("}")) {
			if(!key.isEmpty() && url.contains(key + "=")){
				String params = url.substring(url.indexOf(key + "=") + key.length() + 1, url.length());
				mTransid = params;
				Log.d("WebViewActivity-----", params);
				return;
			}
			return;
		}
		try{
			// Takes the text from the first "{" to the first "}" and parses it as a JSON object.
			String substring = url.substring(url.indexOf("{"), url.indexOf("}") + 1);
			JSONObject jsonObject = new JSONObject(substring);
			// An empty key means neither payment host matched, so out_trade_no is used when
			// present.
			if(substring.contains("out_trade_no") && key.isEmpty()){
				mTransid = (String) jsonObject.get("out_trade_no");
			}else{
				mTransid = (String) jsonObject.get(key);
				log("getTransid:" + mTransid);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
    
    private void log(String msg){
    	Log.d("WebViewActivity", msg);
    }
    
    private void sendPaymentToServer(Hashtable data, final String payType){
		// A network error counts as a cancel and closes the page.
		IAPWrapper.sendPaymentToServer(WebViewActivity.this, data, true, new SdkHttpListener() {

			@Override
			public void onError() {
				log("pay——————onError");
				IAPOnlineWxzfbmerge.result(2,"PAYRESULT_CANCEL");
				mIsCancelSent = true;
				finish();
			}

			@Override
			public void onResponse(String response) {
				log("onResponse====" + response);
				// For guolianwx, success needs both "ok" and a pay_result of 2 in the reply;
				// otherwise it just finishes and leaves the cancel report to onDestroy.
				if("guolianwx".equals(payType)){
					if(response.contains("ok") && response.contains("pay_result\":\"2")){
						IAPOnlineWxzfbmerge.result(0,"PAYRESULT_SUCCESS");
						mIsPaySuccess = true;
					}
					finish();
				} else {
					if(response.contains("ok")){
						IAPOnlineWxzfbmerge.result(0,"PAYRESULT_SUCCESS");
						mIsPaySuccess = true;
						finish();
					}else {
						IAPOnlineWxzfbmerge.result(2,"PAYRESULT_CANCEL");
						mIsCancelSent = true;
					}
				}
				finish();
			}
			
		});
    }

    private void openInOtherApp(String url){
    	try{
    		// Exceptions, such as no app handling the scheme, are printed and swallowed, leaving
    		// the page open.
    		Intent intent = new Intent(Intent.ACTION_VIEW);
    		Uri uri = Uri.parse(url);
    		intent.setData(uri);
    		startActivity(intent);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
	@Override
	protected void onResume() {
		super.onResume();
		
		log("mPaytype=====" + mPayType);
		log("transid====" + mTransid);
		
		// Resume follows onCreate and also the return from an app opened by openInOtherApp, so the
		// server check runs each time the user comes back with both values set.
		if("".equals(mPayType) || "".equals(mTransid)){
		} else {
			mHashtable = new Hashtable();
			mHashtable.put("server_url", mServerUrl);
			mHashtable.put("transid", mTransid);
			mHashtable.put("pay_type", mPayType);
			sendPaymentToServer(mHashtable, mPayType);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Covers back key, finishing after a guolianwx failure, and any other exit where no result
		// was sent.
		if(!mIsPaySuccess && !mIsCancelSent)
			IAPOnlineWxzfbmerge.result(2,"PAYRESULT_CANCEL");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and onDestroy then reports the cancel if nothing was sent.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			this.finish();
		return false;
	}
}
