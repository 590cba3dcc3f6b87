/*
 * Shows a project's media as a grid of thumbnails. onCreateView inflates the layout, styles the
 * header from AppConfig, builds baseUrl from the project id and calls loadMedia, which switches on
 * the host's loading indicator and runs MediaLoadTask against the media endpoint. showMedia
 * handles the JSON reply. On response 200 it stores the "media" array, which GalleryAdapter reads
 * through package-level fields, and wires up the grid; any other outcome adds an empty-state view
 * instead. showErrorImage swaps that view's image and has ResetImageTask put the no_data image
 * back 300 ms later.
 */
package au.com.welvavan.evie.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import au.com.welvavan.evie.Core.activities.ContentHost;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.Endpoints;
import au.com.welvavan.evie.Models.places.PageHost;

import com.reply.xchange.replyportal.R;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryFragment extends Fragment implements PageHost {

    /**
     * Prefix for thumbnail URLs, shared with GalleryAdapter; it is set in onCreateView before
     * loadMedia can start a request.
     */
    String baseUrl;
    /**
     * Stays null until a reply with response 200 arrives; GalleryAdapter counts null as zero
     * items.
     */
    JSONArray media;
    int count = 0;
    private int pageIndex;

    public void setPageIndex(int index) {
        pageIndex = index;
    }

    private GridView galleryGrid;
    private ProgressBar loadingBar;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppConfig config = AppConfig.getInstance(getActivity());

        rootView = inflater.inflate(R.layout.gallery_fragment, null, false);
        loadingBar = rootView.findViewById(R.id.page_loading);

        galleryGrid = rootView.findViewById(R.id.gallery_grid);
        // The endpoint constant is a format string that takes the project id; Locale.ENGLISH keeps
        // the formatting the same whatever the device locale is.
        baseUrl = String.format(
                Locale.ENGLISH, Endpoints.PROJECT_MEDIA_URL, AppConfig.getInstance(getActivity()).projectId);

        int textColor = config.getColor(9); // text colour for top
        TextView pageName = rootView.findViewById(R.id.page_name);
        pageName.setText(config.getPageString(this, 1));
        pageName.setTextColor(textColor);

        View details = rootView.findViewById(R.id.page_details);
        details.setBackgroundColor(config.getColor(8)); // top background

        // leave room for the status bar
        if (DeviceUtils.hasTranslucentStatusBar()) {
            // Top padding is the status bar height plus 10 dp, so the header clears a translucent
            // status bar; with a 24 dp status bar the top padding comes to 34 dp in pixels.
            int pad = DeviceUtils.dpToPx(10, getActivity());
            details.setPadding(pad, DeviceUtils.getStatusBarHeight(getActivity()) + pad, pad, pad);
        }

        // This must come after galleryGrid and baseUrl are assigned, because showMedia and the
        // adapter use both.
        loadMedia();

        return rootView;
    }

    @Override
    public int getPageType() {
        return 1;
    }

    @Override
    public int getPageId() {
        return 221;
    }

    private void loadMedia() {

        setLoading(true);
        // The loading indicator is switched on before the asynchronous request starts; the request
        // body comes from AppConfig.
        new MediaLoadTask(this, Endpoints.getMediaUrl()).execute(AppConfig.getRequestBody(getActivity()));
    }

    void showMedia(JSONObject jsonObject) {

        try {

            // A code other than 200 is raised as an exception, so it takes the same empty-state
            // path as a missing key or a malformed reply.
            if (jsonObject.getInt("response") == 200) {

                media = jsonObject.getJSONArray("media");
                // The layout animation is attached before the adapter, so the first cells animate
                // in.
                LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.table_layout);
                galleryGrid.setLayoutAnimation(animation);
                galleryGrid.setAdapter(new GalleryAdapter(this));
                galleryGrid.setOnItemClickListener(new GalleryItemClickListener(this));

            }
            else {
                throw new Exception("Invalid Response");
            }

        }
        catch (Exception e) {

            AppLog.error(e.getMessage());
            showEmptyState();
        }
    }

    protected void showEmptyState() {

        // Returns early when the fragment is detached, because every view built below needs the
        // activity as its context.
        if(getActivity() == null) return;

        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeParams.addRule(RelativeLayout.BELOW, R.id.page_details);
        relativeLayout.setLayoutParams(relativeParams);

        int size = DeviceUtils.dpToPx(100, getActivity());

        final ImageView errorImage = new ImageView(getActivity());
        // A generated id lets the error text be placed BELOW the image.
        errorImage.setId(View.generateViewId());
        errorImage.setImageResource(R.drawable.no_data);
        RelativeLayout.LayoutParams missingImageParams =
                new RelativeLayout.LayoutParams(size, size);
        missingImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        errorImage.setLayoutParams(missingImageParams);
        relativeLayout.addView(errorImage);

        // Taps on the image go to NoDataClickListener, which receives both the fragment and the
        // image.
        errorImage.setOnClickListener(new NoDataClickListener(this, errorImage));

        final TextView errorText = new TextView(getActivity());
        errorText.setText(AppConfig.getInstance(getActivity()).getText(6));
        RelativeLayout.LayoutParams errorTextParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        errorTextParams.addRule(RelativeLayout.BELOW, errorImage.getId());
        errorTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        errorText.setLayoutParams(errorTextParams);
        errorText.setTextSize(15);
        errorText.setTextColor(0xFFD2D2D2);
        relativeLayout.addView(errorText);

        Animation rail = AnimationUtils.loadAnimation(getActivity(), R.anim.rail);
        relativeLayout.startAnimation(rail);

        // If the grid's parent cannot take the view, for example because it is not a ViewGroup,
        // the same text is shown as a long toast instead.
        try {
            ((ViewGroup)galleryGrid.getParent()).addView(relativeLayout);
        }
        catch (Exception e) {
            Toast.makeText(getActivity(), AppConfig.getInstance(getActivity()).getText(6),
                    Toast.LENGTH_LONG).show();
        }

    }


    void showErrorImage(final ImageView image) {
        // Shows the alternate image now and posts ResetImageTask to restore no_data 300 ms later;
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread.
        image.setImageResource(R.drawable.no_dataw);

        final Handler handler = new Handler();
        handler.postDelayed(new ResetImageTask(this, image), 300);
    }

    void setLoading(boolean loading) {


        // Nothing happens for a detached fragment, and a host that is not a ContentHost shows no
        // loading indicator at all.
        if(getActivity() == null) return;


        if (getActivity() instanceof ContentHost) {
            if (loading) {
                ((ContentHost) getActivity()).showLoading((ViewGroup) rootView);
            }
            else {
                ((ContentHost) getActivity()).hideLoading((ViewGroup) rootView);
            }
        }
    }
}
