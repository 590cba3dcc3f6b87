/*
 * Builds the launcher's whole screen in code: a frame with a generated id holds a header and a
 * list of the configured page names. A tap maps that page's "kind" to a fragment, passes it the
 * page's values and replaces it into the frame on the back stack. A back-stack listener hides the
 * list while any page is shown and shows it again once the stack is empty. Pages call back into
 * the host to push deeper pages, start the QR scanner or image picker, view an image, and show
 * loading indicators. The scanner and picker store their listener first; onActivityResult later
 * routes each result by request code.
 */
package au.com.welvavan.evie.Core.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import au.com.welvavan.evie.Core.PageInfo;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.Endpoints;
import au.com.welvavan.evie.Models.picker.ActionMode;
import au.com.welvavan.evie.Models.picker.ImagePickListener;
import au.com.welvavan.evie.Models.places.BadgeModel;
import au.com.welvavan.evie.Views.QrResultListener;
import au.com.welvavan.evie.fragments.BadgeFragment;
import au.com.welvavan.evie.fragments.GalleryFragment;
import au.com.welvavan.evie.fragments.ImageLogFragment;
import au.com.welvavan.evie.fragments.LeaderboardFragment;
import au.com.welvavan.evie.fragments.LicenceFragment;
import au.com.welvavan.evie.fragments.MapFragment;
import au.com.welvavan.evie.fragments.MapFragment2;
import au.com.welvavan.evie.fragments.MessageFragment;
import au.com.welvavan.evie.fragments.NotesFragment;
import au.com.welvavan.evie.fragments.PointsFragment;
import au.com.welvavan.evie.fragments.SocialMediaFragment;
import au.com.welvavan.evie.fragments.VotingFragment;
import au.com.welvavan.evie.fragments.WayfindingSelectorFragment;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Configuration;
import com.bugsnag.android.EndpointConfiguration;
import com.reply.xchange.replyportal.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The launcher: lists the pages that the configuration names and shows the one tapped. It also
 * holds what the pages ask of their host (loading indicators, pushing pages, pickers, scanners).
 */
public class ContentHost extends FragmentActivity implements AdapterView.OnItemClickListener {

    /**
     * Marks the in-view progress bar so that showLoading can skip adding a second one and
     * hideLoading can find it again.
     */
    private static final String LOADING_TAG = "loading";
    /**
     * The request code that onActivityResult matches to send a scan to qrListener rather than to
     * the picker.
     */
    private static final int REQUEST_QR_SCAN = 103;

    /**
     * The frame that every page is replaced into; pushFragment needs this id.
     */
    private int contentId;
    /**
     * The header-and-list column, hidden whenever the back stack has entries.
     */
    private View pageList;
    /**
     * Created by the first showLoading(String, boolean) and reused after that; until then
     * setLoadingText and hideLoading() do nothing.
     */
    private ProgressDialog loadingDialog;
    /**
     * The picker started last; onActivityResult forwards to it every result that is not a
     * successful QR scan.
     */
    private ActionMode actionMode;
    private QrResultListener qrListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInstance must run before Endpoints is used below, because AppConfig's constructor is
        // what sets Endpoints.BASE_URL.
        AppConfig config = AppConfig.getInstance(this);
        Configuration bugsnag = new Configuration(config.getValue("bugsnagApiKey"));
        // Bugsnag sends its error reports and sessions to paths under the configured server rather
        // than to its default hosts.
        bugsnag.setEndpoints(new EndpointConfiguration(Endpoints.BASE_URL + "bugsnag/notify",
                Endpoints.BASE_URL + "bugsnag/sessions"));
        Bugsnag.start(this, bugsnag);

        FrameLayout content = new FrameLayout(this);
        // The id is generated at run time, so it cannot clash with the ids of the app's resources.
        contentId = View.generateViewId();
        content.setId(contentId);

        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        TextView header = new TextView(this);
        int pad = DeviceUtils.dpToPx(16, this);
        // When the screen draws under a translucent status bar, the header's top padding grows by
        // the bar's height so the title clears it. For example, with 32 px of padding and a 48 px
        // bar, the top padding is 80 px.
        int top = DeviceUtils.hasTranslucentStatusBar() ? DeviceUtils.getStatusBarHeight(this) : 0;
        header.setPadding(pad, pad + top, pad, pad);
        header.setTextSize(20);
        header.setText(getApplicationInfo().loadLabel(getPackageManager()));
        header.setBackgroundColor(config.getColor(8));
        header.setTextColor(config.getColor(9));
        list.addView(header);

        // The names are added in the same order as the configured pages, so a list position is
        // also that page's index; onItemClick relies on this.
        JSONArray pages = config.getPages();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < pages.length(); i++) {
            names.add(pages.optJSONObject(i).optString("name"));
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(this);
        list.addView(listView);
        content.addView(list);
        pageList = list;
        setContentView(content);

        // Replacing a fragment into the frame leaves the list view in place, so the list is hidden
        // here instead. Pushing the first page hides it, and popping the last page shows it again.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                pageList.setVisibility(getSupportFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This reads the same pages array that built the list, so the tapped position selects the
        // matching page.
        Fragment page = createPage(AppConfig.getInstance(this).getPages().optJSONObject(position));
        // A kind with no case below gives null, and the tap then does nothing.
        if (page != null) {
            // The list can be tapped only while the back stack is empty, so the new page becomes
            // the stack's only entry.
            pushFragment(page, 0, true);
        }
    }

    /** The fragment of a configured page, with its setters called with the configured values. */
    private Fragment createPage(JSONObject page) {
        // optString gives an empty string for a missing kind, which falls through to the default
        // case. A missing "id" or "type" is read as 0.
        switch (page.optString("kind")) {
            case "gallery":
                return new GalleryFragment();
            case "imagelog": {
                ImageLogFragment log = new ImageLogFragment();
                log.setPageInfo(new PageInfo(page.optInt("type")), page.optInt("id"));
                return log;
            }
            case "leaderboard":
                return new LeaderboardFragment();
            case "licence":
                return new LicenceFragment();
            case "badge": {
                BadgeFragment badge = new BadgeFragment();
                badge.setBadgeId(page.optInt("id"));
                return badge;
            }
            case "map": {
                MapFragment map = new MapFragment();
                map.setPageIds(page.optInt("type"), page.optInt("id"));
                return map;
            }
            case "webmap": {
                MapFragment2 map = new MapFragment2();
                map.setMapId(page.optInt("id"));
                // The title is the page's name, and the address is the server's web page for the
                // map with the same id.
                map.setTitleAndUrl(page.optString("name"), Endpoints.getMapUrl(page.optInt("id")));
                return map;
            }
            case "messages": {
                MessageFragment messages = new MessageFragment();
                messages.setTopicAndAction(page.optString("topic"), page.optString("action"));
                return messages;
            }
            case "notes": {
                NotesFragment notes = new NotesFragment();
                notes.setNote(page.optString("key"), page.optInt("type"), page.optString("title"));
                return notes;
            }
            case "points":
                return new PointsFragment();
            case "social": {
                SocialMediaFragment social = new SocialMediaFragment();
                social.setSectionId(page.optInt("id"));
                return social;
            }
            case "voting": {
                VotingFragment voting = new VotingFragment();
                voting.setSession(page.optString("session"), page.optString("title"));
                return voting;
            }
            case "wayfinding": {
                WayfindingSelectorFragment wayfinding = new WayfindingSelectorFragment();
                wayfinding.setModuleId(page.optInt("id"));
                wayfinding.setNodeCode(page.optString("node"));
                return wayfinding;
            }
            case "place": {
                MapFragment2 map = new MapFragment2();
                // BadgeModel takes the id first and the type second, the same order that AppConfig
                // uses when it builds parents and mappings.
                map.setPlace(new BadgeModel(page.optInt("id"), page.optInt("type")));
                return map;
            }
            // An unknown kind gives no page, and onItemClick then skips the push.
            default:
                return null;
        }
    }

    /**
     * Shows the fragment above the page at the given depth: pages deeper than that are dropped
     * first. Back returns to the page below.
     */
    public void pushFragment(Fragment fragment, int depth, boolean animate) {
        FragmentManager manager = getSupportFragmentManager();
        // Pops until at most depth + 1 entries remain, so the new page lands at index depth + 1.
        // For example, with 4 entries and depth 1, two are popped and the new page becomes the
        // third entry. The pop must be the immediate form: the count has to drop inside this loop,
        // or the loop would never end.
        while (manager.getBackStackEntryCount() > depth + 1) {
            manager.popBackStackImmediate();
        }
        FragmentTransaction transaction = manager.beginTransaction();
        if (animate) {
            // The four animations are the enter, exit, pop-enter and pop-exit animations, in that
            // order, so back slides the page out to the right.
            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.fade_out,
                    android.R.anim.fade_in, android.R.anim.slide_out_right);
        }
        // addToBackStack lets back undo this replace and bring back the page below. commit runs
        // later, not at once, so the back-stack listener fires after this method returns.
        transaction.replace(contentId, fragment).addToBackStack(null).commit();
    }

    /** The person's profile page from the server, one level deeper than the page at that depth. */
    public void openProfile(Context context, String profileId, int depth) {
        MapFragment2 profile = new MapFragment2();
        // The title comes from the app's own string resource, and the address comes from the
        // profile id.
        profile.setTitleAndUrl(context.getString(R.string.profile), Endpoints.getProfileUrl(profileId));
        pushFragment(profile, depth, true);
    }

    /** Starts the QR scanner app; the text scanned goes to the listener. */
    public void startQrScan(QrResultListener listener) {
        // The listener is stored before the launch so that onActivityResult can reach it; it
        // replaces any earlier listener.
        qrListener = listener;
        try {
            // Asks an external scanner app to read QR codes only; its text comes back to
            // onActivityResult under REQUEST_QR_SCAN.
            startActivityForResult(new Intent("com.google.zxing.client.android.SCAN").putExtra("SCAN_MODE", "QR_CODE_MODE"),
                    REQUEST_QR_SCAN);
        } catch (ActivityNotFoundException e) {
            // With no scanner installed, only a warning is logged, and the listener never receives
            // a result.
            AppLog.warn("No QR scanner: " + e.getMessage());
        }
    }

    /** The image picker for that listener; its result comes back through onActivityResult. */
    public ActionMode startActionMode(ImagePickListener listener) {
        // Each call replaces the previous picker, so only the one started last gets activity
        // results.
        actionMode = new ActionMode(this, listener);
        return actionMode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan with a listener goes to qrListener. Every other result, including
        // a cancelled scan, goes to the picker if there is one.
        if (requestCode == REQUEST_QR_SCAN && resultCode == RESULT_OK && qrListener != null) {
            qrListener.onQrResult(data.getStringExtra("SCAN_RESULT"));
        } else if (actionMode != null) {
            actionMode.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Shows the image at that address over the whole screen; a tap closes it. */
    public void viewImage(String url) {
        // A full-screen dialog with no title bar.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A tap anywhere on the image closes the dialog; dialog is final so that this listener can
        // use it.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(image);
        // Picasso loads the image in the background and fills the view once the image arrives,
        // which may be after the dialog is showing.
        Picasso.get().load(url).into(image);
        dialog.show();
    }

    /** Adds an indeterminate progress indicator to the middle of the view, once. */
    public void showLoading(ViewGroup view) {
        // findViewWithTag searches the view and all its descendants, so repeated calls still leave
        // a single bar. A null view is ignored.
        if (view == null || view.findViewWithTag(LOADING_TAG) != null) {
            return;
        }
        ProgressBar bar = new ProgressBar(this);
        bar.setTag(LOADING_TAG);
        bar.setIndeterminate(true);
        int size = DeviceUtils.dpToPx(48, this);
        // The bar is a 48 dp square, and the centring rule applies when the view is a
        // RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.addView(bar, params);
    }

    public void hideLoading(ViewGroup view) {
        // The bar may sit in a descendant of the view, so it is removed from its own parent rather
        // than from the view passed in.
        View bar = view == null ? null : view.findViewWithTag(LOADING_TAG);
        if (bar != null) {
            ((ViewGroup) bar.getParent()).removeView(bar);
        }
    }

    /** A modal loading message over the whole screen. */
    public void showLoading(String message, boolean cancelable) {
        // One dialog is reused; each later call only changes its message and cancellability and
        // shows it again.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setIndeterminate(true);
        }
        loadingDialog.setMessage(message);
        // When it is cancelable, back or a tap outside dismisses the dialog.
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    /**
     * Updates the message of the dialog that is showing, for example to report progress.
     */
    public void setLoadingText(String message) {
        if (loadingDialog != null) {
            loadingDialog.setMessage(message);
        }
    }

    public void hideLoading() {
        // Dismiss keeps the dialog object, so the next showLoading reuses it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
