/*
 * Keeps a log of images with descriptions, stored as a JSON array of address and description
 * objects in a preference whose key joins the config's keyPrefix with "_risk_image_log".
 * onCreateView styles the page, loads the array and calls refreshList, which turns it into
 * ImageLogEntry items for the grid. A picked URI opens an ImageEntryDialog. addImage either
 * appends a new entry or, when editIndex is set, replaces that entry through updateImage; both
 * write the whole array back before refreshing. setPageInfo has to run before getPageType is
 * called.
 */
package au.com.welvavan.evie.fragments;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.reply.xchange.replyportal.R;

import au.com.welvavan.evie.Core.PageInfo;
import au.com.welvavan.evie.Core.activities.ContentHost;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.PickerDialog;
import au.com.welvavan.evie.Models.picker.ActionMode;
import au.com.welvavan.evie.Models.picker.ImagePickListener;
import au.com.welvavan.evie.Models.places.PageHost;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageLogFragment extends Fragment implements PageHost,
		ImagePickListener, Serializable {

	String prefsKey = "_risk_image_log";
	private View rootView;
	private PageInfo pageInfo;
	private int pageId;
	private int tabNumber;
	private Bundle savedState;
	/**
	 * -1 means no edit is pending; any other value is the position that addImage will overwrite,
	 * and updateImage resets it to -1 afterwards, even when the JSON step fails.
	 */
	int editIndex = -1;
	LinearLayout noImagesView;
	private GridView imageGrid;
	private ImageButton cameraButton;
	JSONArray images;
	private ProgressBar loadingBar;
	private ActionMode actionMode;

	public ImageLogFragment() {
		// required empty constructor
	}

	public void setTabNumber(int tabNumber) {
		this.tabNumber = tabNumber;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final AppConfig config = AppConfig.getInstance(getActivity());

		// Replaces the default key, so each keyPrefix gets its own log.
		prefsKey = config.keyPrefix + "_risk_image_log";

		// inflate the view
		View v = inflater.inflate(R.layout.image_log_fragment, null, false);
		rootView = v;

		loadingBar = (ProgressBar) v.findViewById(R.id.image_log_loading);
		setLoading(true);
		imageGrid = (GridView) v.findViewById(R.id.image_log_grid);
		cameraButton = (ImageButton) v.findViewById(R.id.image_log_camera);
		noImagesView = (LinearLayout) v.findViewById(R.id.image_log_no_images);
		TextView noImgPlaceholder = (TextView) v
				.findViewById(R.id.no_img_txt_placeholder);
		noImgPlaceholder.setText(config.getText(AppLog.NO_IMAGES_TEXT));

		ViewTreeObserver vto = v.getViewTreeObserver();
		// The picture in the empty-state view can only be scaled once the root has a size, which
		// is first known just before drawing.
		vto.addOnPreDrawListener(new ImageLogPreDrawListener(this, v));

		cameraButton.setOnClickListener(new CameraButtonListener(this));

		final int mainTextColor = config
				.getColor(9);

		TextView pageName = (TextView) v.findViewById(R.id.image_page_name);
		pageName.setText(config.getPageString(this, 1));
		pageName.setTextColor(mainTextColor);

		View pageDetailsView = v.findViewById(R.id.image_log_page_details);
		pageDetailsView.setBackgroundColor(config
				.getColor(8));
		if (DeviceUtils.hasTranslucentStatusBar()) {
			int px10dp = DeviceUtils.dpToPx(10, getActivity());
			int statusBarHeight = DeviceUtils.getStatusBarHeight(getActivity());
			pageDetailsView.setPadding(px10dp, statusBarHeight + px10dp, px10dp,
					px10dp);
		}

		try {
			String imagesString = DeviceUtils
					.getPrefString(getActivity(), prefsKey);
			// An empty stored string starts an empty array. A JSONException from parsing or from
			// refreshList is printed and leaves the grid unfilled.
			if (imagesString.equals("")) {
				images = new JSONArray();
			} else {
				images = new JSONArray(imagesString);
			}
			refreshList();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs whether or not loading succeeded, so the progress bar is hidden either way.
		setLoading(false);
		return v;
	}

	@Override
	public int getPageType()  {
		// Throws NullPointerException if setPageInfo has not been called.
		return pageInfo.pageType;
	}

	@Override
	public int getPageId() {
		return pageId;
	}

	void showActionMode(ImageLogAction callback) {
		// The action mode is built and configured only on the first call, with the camera on and
		// cropping off; later calls just show it again. The host activity has to be a ContentHost.
		if (actionMode == null) {
			actionMode = ((ContentHost) getActivity()).startActionMode(this);
			actionMode.setReturnBitmap(false);
			actionMode.setTitle(AppConfig.getInstance(requireContext()).getText(AppLog.PICKER_TITLE));
			actionMode.setCameraEnabled(true);
			actionMode.setCropEnabled(false);
		}
		actionMode.show();
	}

	private void setLoading(boolean isLoading) {
		loadingBar.setVisibility((isLoading) ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onUriPicked(Uri uri) {
		PickerDialog entryPicker = new ImageEntryDialog(this,
				getActivity(), AppLog.IMAGE_PROMPT,
				AppLog.IMAGE_DESCRIPTION_PROMPT, uri);

		entryPicker.create();
		entryPicker.show();

	}

	@Override
	public void onBitmapPicked(Bitmap bmp) {
	}

	@Override
	public void onPickCancelled() {
	}

	private void updateImage(ImageLogEntry newImage) {
		if (editIndex == -1)
			return;
		try {
			// The stored object is changed in place and put back at the same index before the
			// whole array is saved, so the entry keeps its position.
			JSONObject updatedImage = images.getJSONObject(editIndex);
			updatedImage.put("address", newImage.getAddress());
			updatedImage.put("description", newImage.getDescription());
			images.put(editIndex, updatedImage);
			DeviceUtils.savePref(getActivity(), prefsKey, images);
			com.bugsnag.android.Bugsnag.leaveBreadcrumb("Added new image log to SharedPref. ");
			refreshList();
			savedState = null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		editIndex = -1;
	}

	void addImage(ImageLogEntry newImage) {
		if (editIndex != -1) {
			updateImage(newImage);
			return;
		}
		try {
			JSONObject savedImage = new JSONObject();
			savedImage.put("address", newImage.getAddress());
			savedImage.put("description", newImage.getDescription());

			images.put(savedImage);
			DeviceUtils.savePref(getActivity(), prefsKey, images);
			refreshList();
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
		}

	}

	/**
	 * Rebuilds every entry from images on each call and installs a fresh adapter and click
	 * listeners. It throws JSONException if an object lacks an address or a description.
	 */
	final void refreshList() throws JSONException {
		ArrayList<ImageLogEntry> entries = new ArrayList<ImageLogEntry>();
		for (int i = 0; i < images.length(); i++) {
			JSONObject obj = (JSONObject) images.get(i);
			entries.add(new ImageLogEntry(this, obj.getString("address"),
					obj.getString("description")));
		}

		if (entries.size() == 0) {
			noImagesView.setVisibility(View.VISIBLE);
			noImagesView.setAlpha(0f);
			// The listener is cleared so that an end listener left by an earlier fade-out cannot
			// set the view GONE after it fades back in.
			noImagesView.animate().alpha(1f).setDuration(300).setListener(null).start();
		} else {
			noImagesView.setAlpha(1f);
			// Fades out over 300 ms and only then sets the view GONE, so it does not vanish
			// abruptly.
			noImagesView.animate().alpha(0f).setDuration(300)
					.setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							noImagesView.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}
					}).start();
		}
		imageGrid.setAdapter(new ImageLogAdapter(this, getActivity(), entries));

		imageGrid.setOnItemClickListener(new ImageClickListener(this));

		imageGrid
				.setOnItemLongClickListener(new ImageLongClickListener(this));
	}

	/**
	 * pageTabKey becomes the value returned by getPageId.
	 */
	public void setPageInfo(PageInfo pageInfo, int pageTabKey) {
		this.pageInfo = pageInfo;
		pageId = pageTabKey;
	}
}
