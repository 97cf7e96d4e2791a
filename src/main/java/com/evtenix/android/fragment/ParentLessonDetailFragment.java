/*
 * Shows a web page whose URL comes from the "htmlUrl" intent extra, with a loading view until the
 * page reports full progress. Links open inside the same WebView. The title bar's left button
 * finishes the activity.
 */
package com.evtenix.android.fragment;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtenix.android.R;
import com.evtenix.android.view.TitleBar;

public class ParentLessonDetailFragment extends BaseFragment implements View.OnClickListener {

	private WebView mWebView;
	
	private TitleBar mTitleBar;
	
	@Override
	protected int setLayoutId() {
		return R.layout.parents_lesson_detail_fragment;
	}

	@Override
	protected void findViews() {
		String htmlUrl = getActivity().getIntent().getStringExtra("htmlUrl");
		mTitleBar = (TitleBar) mHolder.findViewById(R.id.title_bar);
		mWebView = (WebView) mHolder.findViewById(R.id.webview);
		WebSettings settings = mWebView.getSettings();
        // No form data or passwords are stored, and file access is off. JavaScript is enabled for
        // the page.
        settings.setSaveFormData(false); 
        settings.setSavePassword(false); 
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);  
        settings.setBuiltInZoomControls(true);  
        settings.setLightTouchEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
         //对中文进行支持 
        settings.setDefaultTextEncodingName("gbk");//设置字符编码
        mWebView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every link inside this WebView.
				view.loadUrl(url);
				return true;
			}
        });
        
        mWebView.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Only full progress switches back from the loading view.
				if (progress == 100) {
					showNormalView();
				}
			}
        });
        
        showLoadingView();
        mWebView.loadUrl(htmlUrl);
	}

	@Override
	protected void setOnClickListener() {
		mTitleBar.mLeftLayout.setOnClickListener(this);
	}

	@Override
	protected void dealBusinessLogic() {
		// Sets only the centre title to the parents-class string.
		mTitleBar.setViewText(false, null, getString(R.string.parents_class_main), null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_view_parent:
				getActivity().finish();
				break;
		}
	}

}
