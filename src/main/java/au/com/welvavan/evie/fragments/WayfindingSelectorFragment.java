/*
 * Lets the user choose a start and a destination node of a wayfinding map and then opens
 * WayfindingActivity with both. When no wayfinding id is set yet, onCreateView restores the module
 * id and chosen nodes from the arguments bundle, reads the wayfinding id from the module's config
 * and starts WayfindingManager.load. Its onWayfindingLoaded callback applies a preset node code,
 * queues missing map assets for download and builds the node lists behind the host's loading
 * overlay. Lists open in a ResultsListView with a ResultClickListener, QR codes can set the start
 * node, and event destinations are searched only when the device is near the configured event. The
 * host activity must be a ContentHost, and WayfindingManager is released when the fragment is
 * destroyed.
 */
package au.com.welvavan.evie.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import au.com.welvavan.evie.Core.activities.ContentHost;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.BitmapUtils;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.Endpoints;
import au.com.welvavan.evie.Models.LocationUtils;
import au.com.welvavan.evie.Models.downloads.AssetDownloader;
import au.com.welvavan.evie.SharedUI.WayfindingActivity;
import au.com.welvavan.evie.Views.IconButton;
import au.com.welvavan.evie.Views.MessageDialog;
import au.com.welvavan.evie.Views.QrResultListener;
import au.com.welvavan.evie.Views.ResultsListView;
import au.com.welvavan.wayfinding.core.WayfindingItem;
import au.com.welvavan.wayfinding.core.WayfindingListener;
import au.com.welvavan.wayfinding.core.WayfindingManager;
import au.com.welvavan.wayfinding.core.WayfindingNode;

import com.reply.xchange.replyportal.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class WayfindingSelectorFragment
    extends Fragment
    implements View.OnClickListener, WayfindingListener, QrResultListener
{
    /**
     * Selects this module's entries in config section 160: field 1 is the header text, 2 the
     * wayfinding id and 3 the featured destination labels.
     */
    private int moduleId;
    /**
     * When empty at view creation, the arguments are restored and the id is read from config; it
     * also names the asset folder and must match the second part of a scanned QR code.
     */
    private String wayfindingId;
    /**
     * Applied as the start node once the map has loaded, if a node with this code exists; unlike
     * moduleId, it is not written to the arguments bundle.
     */
    private String nodeCode;
    /**
     * Every node of the map, used for start selection and as the destination fallback.
     */
    private ArrayList<WayfindingItem> allItems;
    /**
     * Featured destinations, or null when none are configured or none match, which makes
     * showResults fall back to allItems.
     */
    private ArrayList<WayfindingItem> results;
    /**
     * Events whose anchor space matched a node, filled by onEventsLoaded.
     */
    private ArrayList<WayfindingItem> eventItems;
    private IconButton startButton;
    private IconButton qrButton;
    private IconButton destButton;
    private IconButton destEventButton;
    private View startBox;
    private View destBox;
    TextView startText;
    TextView destText;
    ResultsListView resultsView;
    /**
     * Zero means not chosen; the continue arrow requires both nodes to be at least 1 and different
     * from each other.
     */
    int startNode = 0;
    int endNode = 0;

    /**
     * Also saves the arguments, so the module id survives the fragment being recreated from its
     * bundle.
     */
    public void setModuleId(int val)
    {
        moduleId = val;
        saveArguments();
    }

    public void setNodeCode(String nodeCode)
    {
        this.nodeCode = nodeCode;
    }

    /**
     * Replaces the whole bundle with the current values; when called from setModuleId before any
     * selection, startNode and endNode are saved as 0.
     */
    private void saveArguments()
    {
        Bundle args = new Bundle();
        args.putInt("moduleId", this.moduleId);
        args.putInt("startNode", this.startNode);
        args.putInt("endNode", this.endNode);
        setArguments(args);
    }

    private void onLoadFailed()
    {
        hideLoading();
    }

    /**
     * On success the steps run in order: preset start node, asset download, optional featured
     * list, full list. Any exception, or a failed load, only hides the loading overlay.
     */
    @Override
    public void onWayfindingLoaded(boolean success)
    {
        try
        {
            if (success)
            {
                if (!TextUtils.isEmpty(nodeCode))
                {
                    WayfindingManager wm = WayfindingManager.getInstance();
                    WayfindingNode node = wm.findNode(nodeCode);
                    if (node != null)
                    {
                        startText.setText(node.name);
                        startNode = node.id;
                    }
                }

                downloadAssets();

                WayfindingManager wayfinding = WayfindingManager.getInstance();
                ArrayList<WayfindingNode> nodes = wayfinding.nodes;

                allItems = new ArrayList<>();
                // Example: "Reception\r\nCafe" gives {"reception", "cafe"}, so a node labelled
                // "CAFE" is featured; the pattern accepts both CRLF and LF line ends.
                String names = AppConfig.getInstance(getActivity()).getString(160, moduleId, 3);
                if(!TextUtils.isEmpty(names))
                {
                    // only the nodes whose labels are listed in the module are offered as destinations
                    String[] lines = names.split("\\r?\\n");
                    HashSet<String> featuredNames = new HashSet<>();
                    results = new ArrayList<>();
                    for(String s : lines)
                        featuredNames.add(s.toLowerCase());
                    for (WayfindingNode n : nodes)
                    {
                        if (featuredNames.contains(n.label.toLowerCase()))
                        {
                            WayfindingItem i = new WayfindingItem();
                            i.name = n.name;
                            i.nodeId = n.id;
                            results.add(i);
                        }
                    }

                    if(results.size() == 0)
                        results = null;
                }

                // The full list is built whether or not featured names exist.
                for(WayfindingNode n : nodes)
                {
                    WayfindingItem i = new WayfindingItem();
                    i.name = n.name;
                    i.nodeId = n.id;
                    allItems.add(i);
                }
            }
            else
                onLoadFailed();
        }
        catch(Exception ex)
        {
            onLoadFailed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inf.inflate(R.layout.wayfinding_selector, null);

        AppConfig appConfig = AppConfig.getInstance(getActivity());

        startButton = (IconButton) v.findViewById(R.id.wfs_button_start);
        qrButton = (IconButton) v.findViewById(R.id.wfs_button_qr);
        destButton = (IconButton) v.findViewById(R.id.wfs_button_dest);
        destEventButton = (IconButton) v.findViewById(R.id.wfs_button_dest_event);

        startButton.setText(appConfig.getText(AppLog.TEXT_WAYFINDING_SEARCH));
        startButton.setIcon(R.drawable.wayfinding_search);
        qrButton.setIcon(R.drawable.wayfinding_qrscan);
        qrButton.setText(appConfig.getText(AppLog.TEXT_WAYFINDING_SCAN_QR));
        destButton.setText(appConfig.getText(AppLog.TEXT_WAYFINDING_SEARCH));
        destButton.setIcon(R.drawable.wayfinding_search);
        destEventButton.setIcon(R.drawable.wayfinding_event);

        startButton.setClickable(true);
        startButton.setOnClickListener(this);
        qrButton.setClickable(true);
        qrButton.setOnClickListener(this);
        destButton.setClickable(true);
        destButton.setOnClickListener(this);

        // The same config value is read again by searchEvent. INVISIBLE keeps the button's space
        // in the layout, and its text is still set.
        String eventId = appConfig.getString(11, 1, 6);
        if(TextUtils.isEmpty(eventId))
            destEventButton.setVisibility(View.INVISIBLE);
        else
        {
            destEventButton.setClickable(true);
            destEventButton.setOnClickListener(this);
        }
        destEventButton.setText(appConfig.getText(AppLog.TEXT_WAYFINDING_EVENT));

        startBox = v.findViewById(R.id.wfs_start_box);
        destBox = v.findViewById(R.id.wfs_dest_box);

        destText = (TextView)v.findViewById(R.id.wfs_dest_text);
        destText.setText(appConfig.getText(AppLog.TEXT_WAYFINDING_SELECT_DESTINATION));

        startText = (TextView)v.findViewById(R.id.wfs_start_text);

        TextView wfsStartHeader = (TextView)v.findViewById(R.id.wfs_start_header);
        wfsStartHeader.setTextColor(appConfig.getColor(11));
        wfsStartHeader.setText(appConfig.getText(AppLog.TEXT_WAYFINDING_START_HEADER));

        TextView wfsDestHeader = (TextView)v.findViewById(R.id.wfs_dest_header);
        wfsDestHeader.setTextColor(appConfig.getColor(11));
        wfsDestHeader.setText(appConfig.getText(AppLog.TEXT_WAYFINDING_DESTINATION_HEADER));

        TextView tvName = (TextView)v.findViewById(R.id.wfs_name);
        tvName.setBackgroundColor(appConfig.getColor(8));
        tvName.setTextColor(appConfig.getColor(9));
        tvName.setText(appConfig.getString(160, moduleId, 1));

        // Example: 16 px of top padding plus a 72 px status bar offset gives 88 px, keeping the
        // header below the status bar.
        int offset = DeviceUtils.getStatusBarOffset(getActivity());
        if(offset > 0)
        {
            int left = tvName.getPaddingLeft();
            int top = tvName.getPaddingTop() + offset;
            int right = tvName.getPaddingRight();
            int bottom = tvName.getPaddingBottom();
            tvName.setPadding(left, top, right, bottom);
        }

        ImageView ivNext = (ImageView)v.findViewById(R.id.wfs_continue_arrow);
        Bitmap bm = BitmapUtils.getTintedBitmap(getActivity(), R.drawable.vote_arrow, AppConfig.getInstance(getActivity()).getColor(11));
        ivNext.setImageBitmap(bm);
        ivNext.setClickable(true);
        ivNext.setOnClickListener(this);

        // Runs on first creation and after recreation; getArguments() is only filled once
        // setModuleId has been called, which must therefore happen before the fragment is shown.
        if(TextUtils.isEmpty(wayfindingId))
        {
            Bundle args = getArguments();
            moduleId = args.getInt("moduleId");
            startNode = args.getInt("startNode");
            endNode = args.getInt("endNode");

            wayfindingId = appConfig.getString(160, moduleId, 2);
        }

        // Loads the map each time the view is created, so nodes and lists are rebuilt from
        // scratch.
        loadWayfinding();

        return v;
    }

    /**
     * Shows the overlay first; a synchronous failure hides it again, otherwise the outcome arrives
     * through onWayfindingLoaded.
     */
    private void loadWayfinding()
    {
        setLoadingState();
        try
        {
            WayfindingManager.load(getActivity(), this, wayfindingId);
        }
        catch(Exception ex)
        {
            AppLog.log(ex.getMessage());
            hideLoading();
        }
    }

    /**
     * Casts the host to ContentHost, so any other host activity makes this throw
     * ClassCastException.
     */
    private void setLoadingState()
    {
        ((ContentHost)getActivity()).showLoading(AppConfig.getInstance(requireContext()).getText(8), false);
    }

    final void hideLoading()
    {
        ContentHost act = (ContentHost)getActivity();
        act.hideLoading();
    }

    /**
     * Each missing asset is fetched from "<base>/Assets/<wayfinding id>/", e.g. base X with id 7
     * gives "X/Assets/7/"; Locale.ENGLISH keeps the formatting independent of the device locale.
     * The overlay is hidden here only when nothing needs downloading.
     */
    private void downloadAssets()
    {
        WayfindingManager wayfinding = WayfindingManager.getInstance();
        Activity act = getActivity();
        String wayfindingUrl = Endpoints.getWayfindingUrl();
        ((ContentHost)getActivity()).setLoadingText(AppConfig.getInstance(requireContext()).getText(AppLog.TEXT_DOWNLOADING));
        AssetDownloader ad = new AssetDownloadListener(this, act);

        // queue every map asset that is not stored on the device yet
        for(int x = 0; x < wayfinding.assets.size(); x ++)
        {
            // Iterates by position, fetching each key with keyAt and then the asset for that key.
            int key = wayfinding.assets.keyAt(x);
            String fileName = wayfinding.assets.get(key).fileName;
            if(!BitmapUtils.fileExists(fileName, act))
                ad.addFile(String.format(Locale.ENGLISH, "%s/Assets/%s/", wayfindingUrl, wayfindingId), fileName);
        }

        if(ad.getFileCount() > 0)
            ad.start();
        else
            hideLoading();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Frees the shared WayfindingManager after this fragment is gone.
        WayfindingManager.release();
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.wfs_button_start:
                showResults(true, false);
                break;
            case R.id.wfs_button_qr:
                startQrScan();
                break;
            case R.id.wfs_continue_arrow:
                // The break inside each branch leaves the switch, so wayfinding starts only when a
                // start node is set and the destination is set and differs from it; otherwise the
                // offending box shakes.
                if(startNode < 1)
                {
                    Animation animShake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                    startBox.startAnimation(animShake);
                    break;
                }
                else if(endNode < 1 || endNode == startNode)
                {
                    Animation animShake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                    destBox.startAnimation(animShake);
                    break;
                }
                startWayfinding();
                break;
            case R.id.wfs_button_dest:
                showResults(false, false);
                break;
            case R.id.wfs_button_dest_event:
                // Events are searched only when isNearDestination allows it; otherwise the too-far
                // dialog is shown.
                if(isNearDestination())
                    searchEvent();
                else
                    showDestinationDialog();
                break;
        }
    }

    /**
     * Hands the chosen node ids and the wayfinding id to WayfindingActivity as intent extras.
     */
    private void startWayfinding()
    {
        Intent intent = new Intent(getActivity(), WayfindingActivity.class);
        intent.putExtra("startNode", startNode);
        intent.putExtra("endNode", endNode);
        intent.putExtra("wayfindingId", wayfindingId);
        getActivity().startActivity(intent);
    }

    private void showDestinationDialog()
    {
        MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setTitle(AppConfig.getInstance(requireContext()).getText(301));
        dialog.setMessage(AppConfig.getInstance(requireContext()).getText(AppLog.TEXT_EVENT_TOO_FAR));
        dialog.clearButtons();
        dialog.addButton(AppConfig.getInstance(requireContext()).getText(34), new DestinationDialogClick(this, dialog));
        dialog.show();
    }

    /**
     * With no event id configured, the not-found dialog is shown and no search runs; otherwise the
     * overlay is shown while EventSearchTask runs.
     */
    private void searchEvent()
    {
        String id = AppConfig.getInstance(getActivity()).getString(11, 1, 6);
        if(TextUtils.isEmpty(id))
            showNotFoundDialog();
        else
        {
            setLoadingState();
            new EventSearchTask(this, id).execute();
        }
    }

    /**
     * Each event's AnchorSpace is looked up as a node code, and events without a matching node are
     * dropped, e.g. three events with one unknown space list two. A missing key throws, and any
     * exception shows the not-found dialog instead of the list.
     */
    protected void onEventsLoaded(JSONArray events)
    {
        try
        {
            eventItems = new ArrayList<>();
            for(int x = 0; x < events.length(); x ++)
            {
                JSONObject event = events.getJSONObject(x);
                WayfindingItem i = new WayfindingItem();
                i.name = event.getString("EventName");
                i.nodeId = 0;
                i.anchorSpace = event.getString("AnchorSpace");
                i.isEvent = true;

                WayfindingManager wayfinding = WayfindingManager.getInstance();
                WayfindingNode n = wayfinding.findNode(i.anchorSpace);
                if(n != null)
                {
                    i.nodeId = n.id;
                    eventItems.add(i);}
            }
            if(eventItems.size() > 0)
                showResults(false, true);
            else
                showNotFoundDialog();
        }
        catch(Exception e)
        {
            showNotFoundDialog();
        }
    }

    final void showNotFoundDialog()
    {
        MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setTitle(AppConfig.getInstance(requireContext()).getText(301));
        dialog.setMessage(AppConfig.getInstance(requireContext()).getText(AppLog.TEXT_EVENT_NOT_FOUND));
        dialog.clearButtons();
        dialog.addButton(AppConfig.getInstance(requireContext()).getText(34), new EventDialogClick(this, dialog));
        dialog.show();
    }

    /**
     * Returns true when the proximity check is switched off (setting 4 false), when the current
     * location name matches a configured line case-insensitively, or when the last known position
     * is closer than the configured radius in metres, e.g. 120 m away with a 200 m radius. Any
     * exception gives false.
     */
    private boolean isNearDestination()
    {
        try
        {
            AppConfig appConfig = AppConfig.getInstance(getActivity());
            if(!appConfig.getBoolean(11, 1, 4))
                return true;

            //current location name is in the configured list
            String loc = appConfig.getLocationName(getActivity());
            if(!TextUtils.isEmpty(loc))
            {
                loc = loc.toLowerCase();
                String names = appConfig.getString(11, 1, 3);
                if(!TextUtils.isEmpty(names))
                {
                    String[] lines = names.split("\\r?\\n");
                    for(int x = 0; x < lines.length; x ++)
                    {
                        String line  = lines[x];
                        line = line.toLowerCase();
                        if(line.equals(loc))
                            return true;
                    }
                }
            }

            //within the configured radius of the event location
            String latVal = appConfig.getString(11, 1, 120);
            // A missing or non-numeric coordinate throws here, and the catch below then returns
            // false.
            double lat = Double.parseDouble(latVal);
            String longVal = appConfig.getString(11, 1, 121);
            double lon = Double.parseDouble(longVal);
            double pos[] = new double[2];
            if(LocationUtils.isLocationAvailable(getActivity()) && LocationUtils.getLastLocation(getActivity(), pos))
            {
                float distances[] = new float[1];
                Location.distanceBetween(pos[0], pos[1], lat, lon, distances);
                int maxRange = appConfig.getInt(11, 1, 5);
                if(distances[0] < maxRange)
                    return true;
            }
        }
        catch(Exception e)
        {
        }
        return false;
    }

    /**
     * The start list is always every node; the destination list is the event list when events is
     * true, otherwise the featured list, falling back to every node when it is null.
     */
    private void showResults(boolean start, boolean events)
    {
        ArrayList<WayfindingItem> list;
        if(start)
            list = allItems;
        else if(events)
            list = eventItems;
        else
        {
            list = results;
            if(list == null)
                list = allItems;
        }

        // The click listener is told whether the list selects the start or the destination.
        resultsView = new ResultsListView(getActivity(), list, new ResultClickListener(this, start));
    }

    private void startQrScan()
    {
        ContentHost act = (ContentHost)getActivity();
        act.startQrScan(this);
    }

    @Override
    public void onQrResult(String result)
    {
        // Every failed check throws into the catch, which shows the invalid-code toast. Example:
        // with wayfindingId "12", "sm~12~A101" sets the start node to the node whose code is A101;
        // only the start node is changed.
        try
        {
            // expected format: sm~<wayfinding id>~<node code>
            String parts[] = result.split("~");
            if(parts.length != 3)
                throw new Exception();
            if(!parts[0].equals("sm"))
                throw new Exception();
            if(!parts[1].equals(wayfindingId))
                throw new Exception();
            if(TextUtils.isEmpty(parts[2]))
                throw new Exception();

            WayfindingManager wm = WayfindingManager.getInstance();
            WayfindingNode node = wm.findNode(parts[2]);
            if(node == null)
                throw new Exception();

            startNode = node.id;
            startText.setText(node.name);
        }
        catch(Exception ex)
        {
            Toast.makeText(getActivity(), AppConfig.getInstance(requireContext()).getText(AppLog.TEXT_INVALID_QR_CODE), Toast.LENGTH_SHORT).show();
        }
    }
}
