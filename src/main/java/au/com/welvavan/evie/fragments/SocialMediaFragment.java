/*
 * Builds a social media screen: a top row of platform buttons, one for each non-empty value
 * configured for the current section, and a content area that shows either a Twitter feed list or
 * a WebView on a platform's mobile site. onCreateView reads those values from AppConfig into
 * sharePlatforms, keyed 160 to 165. It creates one equally weighted button per entry, tagged with
 * its key, then selects the first. onClick sends the back, forward, refresh and compose buttons to
 * the current WebView or to a share intent, and sends platform buttons by tag to a method that
 * clears the content area and refills it. The webView field is null while the feed list shows, and
 * refresh uses that to tell the two modes apart.
 */
package au.com.welvavan.evie.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.Endpoints;
import au.com.welvavan.evie.Models.WebUtils;

import com.reply.xchange.replyportal.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialMediaFragment extends Fragment implements View.OnClickListener {

	private ImageButton backButton;
	private ImageButton forwardButton;
	private ImageButton refreshButton;
	private ImageButton composeButton;
	/**
	 * Current page view; showTwitterFeed sets it to null and each open*Web call replaces it, so
	 * back, forward and refresh act only on the page now shown.
	 */
	private WebView webView;
	private LinearLayout navHolder;
	private LinearLayout buttonHolder;
	/**
	 * Content area that is emptied and refilled on every platform switch.
	 */
	RelativeLayout rootLayout;

	private String facebookName;
	String twitterName;
	private String instagramName;
	private String youtubeName;
	private String googlePlusName;
	/**
	 * Value under key 160; it is the Twitter feed button's entry and also the text passed to the
	 * feed task and the share intent.
	 */
	private String shareText;

	boolean twitterInstalled;
	boolean facebookInstalled;

	/**
	 * Read by openTweetInBrowser to build a status link.
	 */
	JSONObject tweetJson;

	/**
	 * Maps each key from 160 to 165 to its non-empty config value; its size sets the number of
	 * buttons and their weights.
	 */
	private SparseArray<String> sharePlatforms;
	ProgressBar loadingBar;


	/**
	 * Section whose values are read in onCreateView; defaults to 1.
	 */
	private int sectionId = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.social_media, null);

		AppConfig config = AppConfig.getInstance(getActivity());

		// On translucent status bars the button row is pushed down by the status bar height so it
		// is not drawn under the bar. The local buttonHolder here shadows the field, which is
		// assigned just below.
		if(DeviceUtils.hasTranslucentStatusBar()){
			View buttonHolder = layout.findViewById(R.id.social_media_button_holder);
			RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams)buttonHolder.getLayoutParams();
			buttonParams.setMargins(0, DeviceUtils.getStatusBarHeight(getActivity()), 0, 0);
			buttonHolder.setLayoutParams(buttonParams);
		}

		buttonHolder = (LinearLayout)layout.findViewById(R.id.social_media_button_holder);
		// With a weight sum of 1, each button's weight of 1/n gives it an equal share of the row.
		buttonHolder.setWeightSum(1);


		rootLayout = (RelativeLayout)layout.findViewById(R.id.social_media_content_holder);

		navHolder = (LinearLayout) layout.findViewById(R.id.social_media_nav_holder);
		navHolder.setBackgroundColor(config.getColor(8));


		loadingBar = (ProgressBar)layout.findViewById(R.id.social_media_loading);

		backButton = (ImageButton)layout.findViewById(R.id.social_media_back);
		backButton.setOnClickListener(this);
		backButton.setContentDescription(config.getText(AppLog.BACK));
		Picasso.get().load(Endpoints.imageBaseUrl + "bi_71.png")
		.into(backButton);

		forwardButton = (ImageButton)layout.findViewById(R.id.social_media_forward);
		forwardButton.setOnClickListener(this);
		forwardButton.setContentDescription(config.getText(AppLog.FORWARD));
		Picasso.get().load(Endpoints.imageBaseUrl + "bi_72.png")
		.into(forwardButton);

		refreshButton = (ImageButton) layout.findViewById(R.id.social_media_refresh);
		refreshButton.setOnClickListener(this);
		refreshButton.setContentDescription(config.getText(AppLog.REFRESH));
		Picasso.get().load(Endpoints.imageBaseUrl + "bi_73.png")
		.into(refreshButton);

		composeButton = (ImageButton)layout.findViewById(R.id.social_media_compose_tweet);
		composeButton.setOnClickListener(this);
		composeButton.setContentDescription(config.getText(AppLog.COMPOSE_TWEET));
		Picasso.get().load(Endpoints.imageBaseUrl + "bi_74.png")
		.into(composeButton);

		// Each platform value comes from the same lookup, with the section and its own key from
		// 160 to 165. The same key later picks the button's icon, description and tap action.
		shareText = config.getString(135, sectionId, 160);
		twitterName = config.getString(135, sectionId, 161);
		facebookName = config.getString(135, sectionId, 162);
		instagramName = config.getString(135, sectionId, 163);
		youtubeName = config.getString(135, sectionId, 164);
		googlePlusName = config.getString(135, sectionId, 165);

		// twitterInstalled later decides whether the compose button and feed item clicks are
		// offered.
		twitterInstalled = DeviceUtils.isPackageInstalled(getActivity(), "com.twitter.android");
		facebookInstalled = DeviceUtils.isPackageInstalled(getActivity(), "com.facebook.katana");

		// Keys are appended in rising order, so keyAt walks them from 160 upward and the lowest
		// configured key becomes the first button. Empty or null values are left out.
		sharePlatforms = new SparseArray<>();

		if(!TextUtils.isEmpty(shareText))
			sharePlatforms.append(160, shareText);

		if(!TextUtils.isEmpty(twitterName))
			sharePlatforms.append(161, twitterName);

		if(!TextUtils.isEmpty(facebookName))
			sharePlatforms.append(162, facebookName);

		if(!TextUtils.isEmpty(instagramName))
			sharePlatforms.append(163, instagramName);

		if(!TextUtils.isEmpty(youtubeName))
			sharePlatforms.append(164, youtubeName);

		if(!TextUtils.isEmpty(googlePlusName))
			sharePlatforms.append(165, googlePlusName);



		// Example: with three platforms each weight is 1/3. With none, the loop builds nothing,
		// firstButton stays null and the onClick call below returns at once.
		int height = DeviceUtils.dpToPx(65, getActivity());
		float weight = 1f / sharePlatforms.size();
		int padding = DeviceUtils.dpToPx(20, getActivity());

		ImageButton firstButton = null;

		for(int i = 0; i < sharePlatforms.size(); i++) {
			int id = sharePlatforms.keyAt(i);
			ImageButton button = new ImageButton(getActivity());
			button.setBackgroundColor(0xFFDDDDDD);
			Picasso.get().load(Endpoints.imageBaseUrl + getButtonIcon(id))
			.into(button);

			// The tag holds the key as an Integer; onClick unboxes it to choose the action.
			button.setTag(id);
			button.setContentDescription(getButtonDescription(id));
			button.setOnClickListener(this);
			button.setPadding(padding, padding, padding, padding);
			button.setScaleType(ImageView.ScaleType.FIT_CENTER);
			button.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, weight));

			buttonHolder.addView(button);

			if(i == 0)
				firstButton = button;

		}

		// Selecting the first button here highlights it and loads its content, so the screen opens
		// filled whenever any platform is configured.
		onClick(firstButton);

		// Thin shadow strip under the nav row, padding/6 pixels high; for example, 20dp at 2x
		// density is 40px, giving 6px after integer division.
		View view = new View(getActivity());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, padding/6);
		params.addRule(RelativeLayout.BELOW, R.id.social_media_nav_holder);
		view.setLayoutParams(params);
		view.setBackgroundResource(R.drawable.below_shadow);


		layout.addView(view);


		return layout;
	}


	/**
	 * Key 160 is described as the Twitter feed, the other keys map to their own config texts, and
	 * unknown keys fall back to a generic label.
	 */
	private String getButtonDescription(int id) {
		AppConfig config = AppConfig.getInstance(requireContext());
		switch(id) {
		case 160:
			return config.getText(AppLog.TWITTER_FEED);
		case 161:
			return config.getText(46);
		case 162:
			return config.getText(47);
		case 163:
			return config.getText(AppLog.INSTAGRAM);
		case 164:
			return config.getText(48);
		case 165:
			return config.getText(AppLog.GOOGLE_PLUS);
		default:
			return config.getText(AppLog.OTHER_NETWORK);
		}
	}


	/**
	 * Has an effect only if called before onCreateView, which is where sectionId is read.
	 */
	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}


	/**
	 * Uses GONE rather than INVISIBLE, so hidden buttons take no space in the nav row.
	 */
	private void setNavVisible(boolean visible) {
		if(visible) {
			backButton.setVisibility(View.VISIBLE);
			forwardButton.setVisibility(View.VISIBLE);
		} else {
			backButton.setVisibility(View.GONE);
			forwardButton.setVisibility(View.GONE);
		}
	}



	/**
	 * Feed mode: setting webView to null makes refresh rebuild this feed and makes back and
	 * forward do nothing. A fresh ListView is added on each call, and a new TwitterFeedTask is
	 * started with shareText after the loading bar is shown.
	 */
	private void showTwitterFeed() {

		rootLayout.removeAllViews();
		webView = null;
		setNavVisible(false);

		if(twitterInstalled)
			composeButton.setVisibility(View.VISIBLE);
		else
			composeButton.setVisibility(View.GONE);

		ListView list = new ListView(getActivity());
		list.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		list.setDivider(getResources().getDrawable(R.drawable.list_seperator_inset_short));
		list.setDividerHeight(DeviceUtils.dpToPx(4, getActivity()));

		rootLayout.addView(list);


		loadingBar.setVisibility(View.VISIBLE);

		TwitterFeedTask twitterFeedTask = new TwitterFeedTask(this, getActivity(), shareText);
		twitterFeedTask.execute();


		// Item taps are wired only when the Twitter app is present.
		if(twitterInstalled) {
			list.setOnItemClickListener(new TwitterItemClickListener(this));
		}
	}


	/**
	 * The web modes share one pattern: clear the content, show back and forward, hide compose,
	 * build a JavaScript-enabled WebView that fills the area, attach a platform-specific client,
	 * and load the profile URL built from the configured name.
	 */
	private void openTwitterWeb() {

		rootLayout.removeAllViews();
		setNavVisible(true);
		composeButton.setVisibility(View.GONE);

		webView = new WebView(getActivity());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(params);
		webView.getSettings().setJavaScriptEnabled(true);
		rootLayout.addView(webView);

		webView.setWebViewClient(new TwitterWebViewClient(this));
		webView.loadUrl("http://mobile.twitter.com/" + twitterName);


	}


	/**
	 * Same steps as openTwitterWeb, with the Facebook client and mobile URL.
	 */
	public void openFacebookWeb() {

		rootLayout.removeAllViews();
		setNavVisible(true);
		composeButton.setVisibility(View.GONE);

		webView = new WebView(getActivity());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(params);
		webView.getSettings().setJavaScriptEnabled(true);
		rootLayout.addView(webView);

		webView.setWebViewClient(new FacebookWebViewClient(this));
		webView.loadUrl("https://m.facebook.com/" + facebookName);
	}

	/**
	 * Same steps as openTwitterWeb, with the Instagram client and URL.
	 */
	public void openInstagramWeb() {

		rootLayout.removeAllViews();
		setNavVisible(true);
		composeButton.setVisibility(View.GONE);

		webView = new WebView(getActivity());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(params);
		webView.getSettings().setJavaScriptEnabled(true);
		rootLayout.addView(webView);

		webView.setWebViewClient(new InstagramWebViewClient(this));
		webView.loadUrl("http://www.instagram.com/" + instagramName);
	}

	/**
	 * Same steps as openTwitterWeb, with the Google Plus client and basic URL.
	 */
	public void openGooglePlusWeb() {

		rootLayout.removeAllViews();
		setNavVisible(true);
		composeButton.setVisibility(View.GONE);

		webView = new WebView(getActivity());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(params);
		webView.getSettings().setJavaScriptEnabled(true);
		rootLayout.addView(webView);

		webView.setWebViewClient(new GooglePlusWebViewClient(this));
		webView.loadUrl("https://plus.google.com/app/basic/" + googlePlusName);
	}



	/**
	 * Paints every child of the row black; onClick recolours the tapped button right after, so
	 * unselected buttons end up black rather than the initial grey.
	 */
	private void resetButtonColors() {
		for(int i = 0; i < buttonHolder.getChildCount(); i++) {
			buttonHolder.getChildAt(i).setBackgroundColor(Color.BLACK);
		}
	}


	@Override
	public void onClick(View view) {
		// Null arrives here when no platform button was created.
		if(view == null)
			return;

		// The four fixed nav buttons are matched first and return, so only tagged platform buttons
		// reach the tag switch below.
		if(view.equals(backButton)) {
			if(webView != null)
				webView.goBack();
			return;
		}
		if(view.equals(forwardButton)) {
			if(webView != null)
				webView.goForward();
			return;
		}
		if(view.equals(refreshButton)) {
			// In web mode, refresh reloads the page through a JavaScript URL; with no WebView, the
			// feed is rebuilt from scratch.
			if(webView != null)
				webView.loadUrl("javascript:window.location.reload( true )");
			else
				showTwitterFeed();
			return;
		}
		if(view.equals(composeButton)) {
			shareViaTwitter();
			return;
		}

		// Order matters: reset every button first, then colour the tapped one.
		resetButtonColors();

		view.setBackgroundColor(AppConfig.getInstance(getActivity()).getColor(8));

		// Key 164 has no case here, so tapping its button only moves the highlight and leaves the
		// previous content in place.
		switch((Integer)view.getTag()) {
		case 160:
			showTwitterFeed();
			break;
		case 161:
			openTwitterWeb();
			break;
		case 162:
			openFacebookWeb();
			break;
		case 163:
			openInstagramWeb();
			break;
		case 165:
			openGooglePlusWeb();
			break;
		default:
			break;
		}
	}



	/**
	 * Returns file names under Endpoints.imageBaseUrl for each key; unknown keys get a default
	 * icon.
	 */
	private String getButtonIcon(int id) {
		switch(id) {
		case 160:
			return "bi_70.png";
		case 161:
			return "bi_3.png";
		case 162:
			return "bi_1.png";
		case 163:
			return "bi_68.png";
		case 164:
			return "bi_2.png";
		case 165:
			return "bi_69.png";
		default:
			return "bi_45.png";
		}
	}


/**
 * Sends the text straight to the Twitter app. It pins, with setClassName, the first activity that
 * accepts a plain-text ACTION_SEND and whose package starts with com.twitter.android, so no
 * chooser appears. If none matches, a long toast shows the not-installed text instead.
 */
public void shareViaTwitter() {

		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.putExtra(Intent.EXTRA_TEXT, shareText);

		intent.setType("text/plain");
		PackageManager pm = getActivity().getPackageManager();
		List<ResolveInfo> activityList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		boolean foundTwitter = false;
		for(ResolveInfo app : activityList) {
	     if((app.activityInfo.packageName).startsWith("com.twitter.android")){
	        intent.setClassName(app.activityInfo.packageName,app.activityInfo.name);
	        foundTwitter = true;
	        break;
	         }
	    }
	    if(foundTwitter){
	    	startActivity(intent);
	    } else {
			Toast.makeText(getActivity(), AppConfig.getInstance(requireContext()).getText(AppLog.TWITTER_NOT_INSTALLED), Toast.LENGTH_LONG).show();
	    }

}


final void openTweetInBrowser() {
	try {

		String id = tweetJson.getString("id_str");
		JSONObject user = tweetJson.getJSONObject("user");
		String screenName = user.getString("screen_name");

		WebUtils.openUrl(getActivity(), "https://twitter.com/" +  screenName + "/status/" + id);

	} catch (JSONException je){
		return;
	}
}

}
