/*
 * Builds a badge page from configuration. It reads the page name, background colours and four
 * styled text lines from AppConfig, keyed by a BadgeModel made from the badge id and page type,
 * and then shows a QR code image. If a cached image file exists, Picasso loads it at once;
 * otherwise a BadgeLayoutListener builds the image after layout. registerView shows the host's
 * loading state at the start, and unregisterView hides it only on the cached-image path.
 * setBadgeId must run before onCreateView, because getPageId feeds the BadgeModel.
 */
package au.com.welvavan.evie.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.reply.xchange.replyportal.R;
import com.squareup.picasso.Picasso;

import au.com.welvavan.evie.Core.activities.ContentHost;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.places.BadgeModel;
import au.com.welvavan.evie.Models.places.PageHost;

import java.io.File;

public class BadgeFragment extends Fragment implements PageHost {
	View rootView;
	/**
	 * Returned by getPageId and so used to build the BadgeModel; it stays 0 unless setBadgeId runs
	 * before the view is created.
	 */
	int badgeId;
	BadgeModel badge;
	private int pageNumber;
	boolean forceReload = false;

	public BadgeFragment() {
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final AppConfig config;
		final String[] badgeTextVals;
		final String[] badgeTextColours;
		final int[] badgeTextSize;

		rootView = inflater.inflate(R.layout.badge_fragment, null, false);
		registerView();

		badge = new BadgeModel(getPageId(), getPageType());

		// Display the badges content on the page
		config = AppConfig.getInstance(requireContext());

		final String badgeName = config.getPageString(badge, 1); // shown as
																	// the page
																	// name

		final int mainTextColor = config.getColor(9);
		final int mainBackground = config.getColor(8);
		// set some style elements: colours and text from the content provider
		TextView pageNameView = (TextView) rootView
				.findViewById(R.id.badge_page_name);
		pageNameView.setText(badgeName);
		pageNameView.setTextColor(mainTextColor);
		View pageDetailsView = rootView.findViewById(R.id.badge_page_details);
		pageDetailsView.setBackgroundColor(mainBackground);

		if (DeviceUtils.hasTranslucentStatusBar()) {
			int px10dp = DeviceUtils.dpToPx(10, getActivity());
			int statusBarHeight = DeviceUtils.getStatusBarHeight(getActivity());
			pageDetailsView.setPadding(px10dp, statusBarHeight + px10dp, px10dp,
					px10dp);
		}

		// There are four text slots, each drawn from three page strings: slot i reads its text key
		// at i + 10, its colour at i + 20 and its size at i + 30, so slot 2 reads strings 12, 22
		// and 32.
		badgeTextVals = new String[4];
		badgeTextColours = new String[4];
		badgeTextSize = new int[4];

		for (int i = 0; i < 4; i++) {
			badgeTextVals[i] = config.getPageString(badge,
					i + 10);
			badgeTextColours[i] = config.getPageString(badge,
					i + 20);
			// A colour without a leading '#' gets one and is test-parsed, falling back to black if
			// invalid: "ff0000" becomes "#ff0000", while "red" becomes "#red" and then "#000000".
			// Values that already start with '#' are first parsed when they are styled below.
			if (!badgeTextColours[i].startsWith("#")) {
				badgeTextColours[i] = "#" + badgeTextColours[i];
				try {
					Color.parseColor(badgeTextColours[i]);
				} catch (IllegalArgumentException e) {
					badgeTextColours[i] = "#000000";
				}
			}
			String size = config.getPageString(badge,
					i + 30);
			// A size that is not an integer becomes 0, which sizeFor maps to the first
			// BadgeTextSize constant.
			try {
				badgeTextSize[i] = Integer.parseInt(size);
			} catch (NumberFormatException e) {
				badgeTextSize[i] = 0;
			}
		}

		TextView textOne = (TextView) rootView
				.findViewById(R.id.badge_text_view_1);
		TextView textTwo = (TextView) rootView
				.findViewById(R.id.badge_text_view_2);
		TextView textThree = (TextView) rootView
				.findViewById(R.id.badge_text_view_3);
		TextView textFour = (TextView) rootView
				.findViewById(R.id.badge_text_view_4);
		View badgeRelativeLayout = rootView
				.findViewById(R.id.badge_relative_layout);
		badgeRelativeLayout.setBackgroundColor(config
				.getColor(30));
		textOne.setBackgroundColor(mainBackground);

		// All four slots share one try, so an IllegalArgumentException from one slot's colour
		// stops every later slot from being styled.
		try {
			applyTextStyle(textOne, config.getValue(badgeTextVals[0]),
					sizeFor(badgeTextSize[0]), Color.parseColor(badgeTextColours[0]));
			applyTextStyle(textTwo, config.getValue(badgeTextVals[1]),
					sizeFor(badgeTextSize[1]), Color.parseColor(badgeTextColours[1]));
			applyTextStyle(textThree, config.getValue(badgeTextVals[2]),
					sizeFor(badgeTextSize[2]), Color.parseColor(badgeTextColours[2]));
			applyTextStyle(textFour, config.getValue(badgeTextVals[3]),
					sizeFor(badgeTextSize[3]), Color.parseColor(badgeTextColours[3]));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		// reference used to name the cached QR code image
		final String badgeReference;
		// The configured badgeReference wins; when it is empty, the reference is "sb~" followed by
		// the internal reference.
		if (!TextUtils.isEmpty(config.getValue("badgeReference"))) {
			badgeReference = config.getValue("badgeReference");
		} else {
			badgeReference = "sb" + "~" + config.getValue("internalReference");
		}

		// check if the QR Code image already exists in the directory
		// if not then generate it once the layout is ready
		File img = new File(DeviceUtils.getStorageDirectory(requireContext()).getPath()
				+ badgeReference.hashCode() /* QR Code Reference */);
		// The image path, built the same way just above, appends the reference's hash code
		// straight onto the directory path with no separator added here, so a hash of -42 gives a
		// name that is the directory's own name followed by -42.
		AppLog.log(DeviceUtils.getStorageDirectory(requireContext()).getPath()
				+ badgeReference.hashCode() /* QR Code Reference */);

		// Only this branch hides the loading state within this method; on the other branch it
		// stays shown while the QR code is built.
		if (img.exists() && !forceReload) {// if the image exists and no reload
											// is forced, show it right away
			ImageView badgeQrCodeView = (ImageView) rootView
					.findViewById(R.id.badge_qr_code);
			Picasso
					.get().load(img)
					.into(badgeQrCodeView);
			unregisterView();
		} else {

			// generate the QR code once the layout has been measured
			rootView.getViewTreeObserver().addOnGlobalLayoutListener(
					new BadgeLayoutListener(this));
		}
		return rootView;
	}

	/**
	 * Treats the number as a position in BadgeTextSize.values(): 1 picks the second constant, and
	 * any number at or past the count of constants falls back to SMALL.
	 */
	private BadgeTextSize sizeFor(int index) {
		return index < BadgeTextSize.values().length ? BadgeTextSize.values()[index] : BadgeTextSize.SMALL;
	}

	/**
	 * Sizes are in sp: SMALL, MEDIUM and LARGE index TEXT_SIZES by their getIndex(), and any other
	 * constant uses TEXT_SIZES[0].
	 */
	private void applyTextStyle(TextView view, String text, BadgeTextSize size, int color) {
		view.setText(text);
		view.setTextColor(color);

		switch (size) {
		case SMALL:
		case MEDIUM:
		case LARGE:
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					AppLog.TEXT_SIZES[size.getIndex()]);
			break;
		default:
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppLog.TEXT_SIZES[0]);
			break;
		}
	}

	public void setBadgeId(int badgeId) {
		this.badgeId = badgeId;
	}

	/**
	 * Both this method and unregisterView do nothing when the fragment has no activity or the
	 * activity is not a ContentHost.
	 */
	public void registerView() {
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof ContentHost) {
			((ContentHost) getActivity()).showLoading((ViewGroup) rootView);
		}
	}

	public void unregisterView() {
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof ContentHost) {
			((ContentHost) getActivity()).hideLoading((ViewGroup) rootView);
		}
	}

	@Override
	public int getPageType()  {
		return 261;
	}

	@Override
	public int getPageId() {
		return badgeId;
	}

}
