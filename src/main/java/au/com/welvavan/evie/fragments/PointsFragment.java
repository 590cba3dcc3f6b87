package au.com.welvavan.evie.fragments;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.reply.xchange.replyportal.R;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.BitmapUtils;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.Endpoints;
import au.com.welvavan.evie.Models.mapping.ExternalSettingsView;
import au.com.welvavan.evie.Models.places.MappingLoader;

/**
 * Shows the leaderboard and achievements web pages on one screen with two tab buttons. Only one
 * web view is visible at a time, and the achievements page is fetched only the first time its tab
 * is opened.
 */
public class PointsFragment extends MapFragment2 {
	View rootView2;
	private int mapId; // id passed in through setMapId
	WebView leaderboardWebView; // loaded by default
	WebView achievementWebView; // loaded on demand

	RelativeLayout mainLayout;
	RelativeLayout achievementButton; // button for displaying achievements
	RelativeLayout leaderboardButton; // button for displaying leaderboard
	ImageView feedIcon;
	ImageView notificationsIcon;
	private View pageIndicator; // small line animated under the selected tab
								// button

	Tab tab = Tab.LEADERBOARD; // always load leaderboard first

	public PointsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// inflate the view!
		rootView2 = inflater.inflate(R.layout.points_fragment, null, false);
		registerHostView(rootView2);
		mainLayout = (RelativeLayout) rootView2.findViewById(R.id.main_layout);
		leaderboardButton = (RelativeLayout) rootView2
				.findViewById(R.id.leaderboard_button_holder);
		achievementButton = (RelativeLayout) rootView2
				.findViewById(R.id.achievement_button_holder);
		feedIcon = (ImageView) rootView2.findViewById(R.id.feed_button_icon);
		notificationsIcon = (ImageView) rootView2
				.findViewById(R.id.notifications_button_icon);
		pageIndicator = rootView2.findViewById(R.id.page_indicator);

		final AppConfig config = AppConfig.getInstance(requireContext());

		TextView errorTxtView = (TextView) rootView2
				.findViewById(R.id.points_page_error);
		errorTxtView.setText(config.getText(301));

		// check whether achievement mappings exist and adjust achievements
		// button if required
		final int achievementMappingCount = MappingLoader.loadMappings(getActivity(), 236).size();
		// With zero achievement mappings the button is dimmed and disabled. Its click listener
		// checks the same count, so the tab cannot be opened in that case.
		if (achievementMappingCount == 0) {
			// disable the achievements button
			achievementButton.setEnabled(false);
			achievementButton.setAlpha(0.3f); // set button to be 30% alpha
												// (this will help indicate its
												// disabled)
		}

		leaderboardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(Tab.LEADERBOARD);
			}
		});
		achievementButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count is read once when the view is created, so mappings that appear later
				// do not enable the tab until the view is built again.
				if (achievementMappingCount == 0) {
					return; // if no achievement mappings are loaded then do not
							// respond to click events
				}
				switchTab(Tab.ACHIEVEMENTS);
			}
		});

		// set some style elements: colours and text from the content provider
		final int mainTextColor = config.getColor(9);
		TextView pageNameView = (TextView) rootView2
				.findViewById(R.id.page_name);
		pageNameView.setText(config.getText(203));
		pageNameView.setTextColor(mainTextColor);
		TextView leaderboardButtonView = (TextView) rootView2
				.findViewById(R.id.leaderboard_button_text);
		leaderboardButtonView.setText(config.getText(203));
		leaderboardButtonView.setTextColor(mainTextColor);
		TextView achievementButtonView = (TextView) rootView2
				.findViewById(R.id.achievements_button_text);
		achievementButtonView.setText(config.getText(201));
		achievementButtonView.setTextColor(mainTextColor);
		feedIcon.setImageBitmap(BitmapUtils.getTintedBitmap(getActivity(),
				R.drawable.leaderboard_ranking_icon, mainTextColor));
		notificationsIcon.setImageBitmap(BitmapUtils.getTintedBitmap(getActivity(),
				R.drawable.leaderboard_achievement_icon, mainTextColor));
		pageIndicator.setBackgroundColor(mainTextColor);

		RelativeLayout pageDetailsView = (RelativeLayout) rootView2
				.findViewById(R.id.page_details);
		pageDetailsView.setBackgroundColor(config.getColor(8));

		// Pushes the header below a translucent status bar by the bar height plus 10dp. For
		// example, where 10dp is 30px and the bar is 72px, the top padding is 102px.
		if (DeviceUtils.hasTranslucentStatusBar()) {
			int px10dp = DeviceUtils.dpToPx(10, getActivity());
			int statusBarHeight = DeviceUtils.getStatusBarHeight(getActivity());
			pageDetailsView
					.setPadding(0, px10dp + statusBarHeight, 0, 0);
		}

		leaderboardWebView = (WebView) rootView2
				.findViewById(R.id.leaderboard_webview);
		achievementWebView = (WebView) rootView2
				.findViewById(R.id.achievement_webview);

		new ExternalSettingsView(requireContext(), null,
				rootView2.findViewById(R.id.web_fragment_refresh_external_settings),
				new ExternalSettingsTapListener(this));

		configureWebView(leaderboardWebView);
		configureWebView(achievementWebView);

		// The indicator's offset depends on the button width, which is only known after layout, so
		// positioning waits for a global layout pass.
		ViewTreeObserver vto = achievementButton.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new IndicatorLayoutListener(this));

		// hide the achievements webview
		achievementWebView.setVisibility(View.GONE);

		// Leaderboard is the starting tab, so only its page is loaded up front. The query string
		// comes from the app config URL parameters.
		leaderboardWebView.loadUrl(Endpoints.getLeaderboardUrl() + "?"
				+ AppConfig.getInstance(requireContext()).getUrlParameters(requireContext()));
		return rootView2;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	// 'setDatabasePath()' was deprecated in version 19... this is accounted for
	// in an if condition
	private void configureWebView(WebView wv) {
		try {
			wv.setInitialScale(50);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setSupportZoom(true);
			wv.getSettings().setUseWideViewPort(true);
			wv.getSettings().setBuiltInZoomControls(true);
			wv.getSettings().setUserAgentString(DeviceUtils.getUserAgent(wv)); // set
																	// correct
																	// user
																	// agent for
																	// device
			wv.setWebViewClient(new PointsWebViewClient(this));

			wv.getSettings().setDomStorageEnabled(true);
			wv.getSettings().setDatabaseEnabled(true);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				wv.getSettings().setDatabasePath(
						"/data/data/" + wv.getContext().getPackageName()
								+ "/databases/");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// slides the page indicator under the button of the current tab
	final void slidePageIndicator() {
		pageIndicator.setVisibility(View.VISIBLE);

		int[] topLeft = new int[2];
		pageIndicator.getLocationOnScreen(topLeft);

		// The following section moves the pageIndicator between beneath the
		// achievements button and leaderboard button
		if (tab == Tab.LEADERBOARD) {
			// Translate offsets are relative to the view's laid-out position. This moves the
			// indicator left by one button width, e.g. a 540px button gives an end offset of
			// -540px.
			TranslateAnimation transAnim = new TranslateAnimation(0, 0
					- achievementButton.getWidth(), 0, 0);
			transAnim.setDuration(100);
			transAnim.setFillAfter(true); // This ensures the view will stay at
											// the offset it was initially moved
											// to
			pageIndicator.startAnimation(transAnim);
		} else if (tab == Tab.ACHIEVEMENTS) {
			// The end offset is the button width minus the indicator's current on-screen x. For
			// example, a 540px button with the indicator at x=0 gives +540px.
			TranslateAnimation transAnim = new TranslateAnimation(0,
					achievementButton.getWidth() - topLeft[0], 0, 0);
			transAnim.setDuration(100);
			transAnim.setFillAfter(true); // This ensures the view will stay at
											// the offset it was initially moved
											// to
			pageIndicator.startAnimation(transAnim);
		}
	}

	/**
	 * Selecting the tab that is already current returns early, so nothing reloads or animates.
	 */
	private void switchTab(Tab newTab) {
		if (tab == newTab) {
			return; // if it's the current tab then do nothing...
		}
		tab = newTab;

		if (tab == Tab.LEADERBOARD) {
			leaderboardWebView.setVisibility(View.VISIBLE);
			achievementWebView.setVisibility(View.GONE);
		} else {
			// The achievements page is loaded only while the web view has no URL. Later switches
			// just toggle visibility.
			if (TextUtils.isEmpty(achievementWebView.getUrl())) {
				achievementWebView.loadUrl(Endpoints.getAchievementsUrl() + "?"
						+ (AppConfig.getInstance(requireContext()).getUrlParameters(requireContext())));
				registerHostView(rootView2);
			}
			leaderboardWebView.setVisibility(View.GONE);
			achievementWebView.setVisibility(View.VISIBLE);
		}
		// Runs after tab is updated, because the animation direction is chosen from tab.
		slidePageIndicator();
	}

	@Override
	public void setMapId(int mapId) {
		this.mapId = mapId;
	}
}
