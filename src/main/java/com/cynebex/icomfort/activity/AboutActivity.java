/*
 * Shows an about page: it styles the support action bar with the title_bar bitmap and a custom
 * title layout, then asks the web API for the about entity and loads the URL it carries into a
 * WebView. The request runs on a CynebexAsyncWebRequestTask. Its result comes back as a Message to
 * webRequestHandler, which passes it on to aboutWebRequestResponse. initUi must run before the
 * request is sent, because the response path writes to aboutWebView.
 */
package com.cynebex.icomfort.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import com.cynebex.icomfort.asynctasks.CynebexAsyncWebRequestTask;
import com.cynebex.icomfort.builder.AboutBuilder;
import com.cynebex.icomfort.model.About;
import com.cynebex.icomfort.restapi.CynebexRequestAbout;
import com.cynebex.icomfort.restapi.CynebexWebResult;
import com.cynebex.icomfort.root.R;
import com.prilero.androidshared.utils.MMLogger;

public class AboutActivity extends BaseActivity
{

	private WebView aboutWebView = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//  setting the Layout for current activity
		setContentView(R.layout.settings_about);
		Bitmap bMap = BitmapFactory.decodeResource(getResources(), R.drawable.title_bar);
		BitmapDrawable actionBarBackground = new BitmapDrawable(getResources(), bMap);
		getSupportActionBar().setBackgroundDrawable(actionBarBackground);
		// show the custom title view
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// initUi, called next, looks up the title TextView inside this custom view, so the view
		// has to be set first.
		getSupportActionBar().setCustomView(R.layout.action_bar_title);

		initUi();

		sendAboutRequest();

	}

	private void sendAboutRequest()
	{
		try
		{
			CynebexRequestAbout request = new CynebexRequestAbout();
			request.requestType = AboutBuilder.WebRequestTypeAbout.GetAbout;
			request.requestDelegate = new AboutBuilder();
			// The request runs off the calling thread and its result arrives later through
			// webRequestHandler, so this method returns at once.
			new CynebexAsyncWebRequestTask(true, this, webRequestHandler, getProgressBar()).execute(request);
		}
		catch (Exception e)
		{
			MMLogger.logError(this, "iComfort", "Exception occured in validateUser", e);
		}
	}

	/**
	 * This Handler is built with the no-argument constructor while the activity is constructed, so
	 * it is bound to that thread's looper. handleMessage therefore runs on that thread, where the
	 * WebView may be touched.
	 */
	private Handler webRequestHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Expects msg.obj to be a CynebexWebResult carrying an About entity.
			aboutWebRequestResponse((CynebexWebResult<About>) msg.obj);
		}
	};

	private void aboutWebRequestResponse(CynebexWebResult<About> webResult)
	{
		MMLogger.logInfo("AboutResponse", webResult.entity.aboutURLString);
		aboutWebView.loadUrl(webResult.entity.aboutURLString);
	}

	// No options menu on this screen
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return false;
	}

	/*
		 * This method will initialise all the UI components in the activity
		 */
	private void initUi()
	{
		setTitleBarText(getString(R.string.about_label_txt));

		// The title is set both through setTitleBarText and directly on ab_title_bar in the custom
		// action bar layout. getCustomView returns that layout only because onCreate set it before
		// calling initUi.
		TextView tv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.ab_title_bar);
		tv.setText(getString(R.string.about_label_txt));
		initialiseTitleProgressBar();
		aboutWebView = (WebView) findViewById(R.id.about_webview);
	}
}
