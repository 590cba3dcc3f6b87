/*
 * Displays either a place's content as a generated HTML page or a titled web page loaded from a
 * URL, in a WebView with JavaScript, zoom and DOM storage enabled, and can range iBeacons to
 * report the nearest one. The setters must be called before onCreateView, because the view is
 * built once and then cached in rootView, and a set place takes precedence over title and URL.
 * onMapAction lazily creates a single MapBridge that handles page actions, with this fragment as
 * its callback. Ranging runs from startBeaconRanging through bind and onBeaconServiceConnect to a
 * BeaconRangeNotifier, and stopBeaconRanging, also called from onDetach, undoes it.
 */
package au.com.welvavan.evie.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import au.com.welvavan.evie.Core.activities.ContentHost;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.mapping.ExternalSettingsView;
import au.com.welvavan.evie.Models.mapping.MapBridge;
import au.com.welvavan.evie.Models.mapping.MapCallback;
import au.com.welvavan.evie.Models.places.BadgeModel;

import com.reply.xchange.replyportal.R;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Region;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a map web page or the content of a place, and ranges iBeacons to report the closest one.
 */
public class MapFragment2
        extends Fragment
        implements MapCallback, BeaconConsumer
{
    /**
     * Passed to the MapBridge when it is created, so it must be set before the first onMapAction
     * call.
     */
    private int mapId;
    private String title;
    /**
     * Loaded when the view is first built, but only when no place is set; reload() loads it again
     * whenever it is non-empty.
     */
    String url;
    /**
     * When non-null, the header and WebView show this place's configured name and description
     * instead of title and url, and it is also handed to the MapBridge.
     */
    private BadgeModel place;

    /**
     * Cached root view: once set, onCreateView returns it unchanged, so the WebView and its loaded
     * page are kept when the fragment's view is created again.
     */
    View rootView;
    WebView webView;
    MapBridge bridge;
    /**
     * Non-null only between startBeaconRanging and stopBeaconRanging; stopBeaconRanging sets it
     * back to null, so a second stop does nothing.
     */
    BeaconManager beaconManager;
    /**
     * Created in onBeaconServiceConnect and removed from the manager in stopBeaconRanging.
     */
    BeaconRangeNotifier rangeNotifier;

    ProgressBar loadingBar;

    /**
     * Ranging is stopped before detaching because the beacon library binds and unbinds its service
     * through getActivity(), which returns null once the fragment is detached.
     */
    @Override
    public void onDetach()
    {
        stopBeaconRanging();
        super.onDetach();
    }

    public void setMapId(int val)
    {
        mapId = val;
    }

    /**
     * Both values are only used when no place is set, and only the first time the view is built.
     */
    public void setTitleAndUrl(String title, String url)
    {
        this.title = title;
        this.url = url;
    }

    public void setPlace(BadgeModel val)
    {
        this.place = val;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Everything below runs once per fragment instance, so setter calls made after the first
        // view creation do not change what is shown.
        if(rootView != null)
            return rootView;
        AppConfig appConfig = AppConfig.getInstance(getActivity());
        rootView = inflater.inflate(R.layout.mapping, null, false);
        webView = (WebView)rootView.findViewById(R.id.map_holder);
        View refreshPanel = rootView.findViewById(R.id.web_fragment_refresh_external_settings);
        new ExternalSettingsView(requireContext(), webView, refreshPanel, null);
        loadingBar = (ProgressBar)rootView.findViewById(R.id.mapping_loading);

        // A failing WebView setting is logged and the view is still returned, keeping whichever
        // settings were applied before the failure.
        try
        {
            webView.setInitialScale(50);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setUserAgentString(DeviceUtils.getUserAgent(webView));
            webView.setWebChromeClient(new MapChromeClient(this));
            webView.setWebViewClient(new MapWebViewClient(this));
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);
            // setDatabasePath only has an effect before KitKat, so the app-private databases
            // directory is set only on those versions.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                webView.getSettings().setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/databases/");
        }
        catch(Exception e)
        {
            AppLog.log("Map: " + e.getMessage());
        }

        View details = rootView.findViewById(R.id.mapping_details);

        // Example: with 10 dp giving 30 px and a 72 px status bar offset, the details panel gets
        // 30 px on three sides and 102 px on top, so it sits below the translucent status bar.
        if(DeviceUtils.hasTranslucentStatusBar())
        {
            int pixels = DeviceUtils.dpToPx(10, getActivity());
            int offset = DeviceUtils.getStatusBarOffset(getActivity());
            details.setPadding(pixels, pixels + offset, pixels, pixels);
        }
        details.setBackgroundColor(appConfig.getColor(8));

        if(place != null)
        {
            //title
            TextView name = (TextView) rootView.findViewById(R.id.mapping_name);
            name.setText(appConfig.getString(place.getPageType(), place.getPageId(), 1));
            name.setTextColor(appConfig.getColor(9));

            // When the page's setting 42 equals 3, field 43 is used as extra CSS and field 44 as
            // an HTML body; any other value makes field 43 the body as plain text.
            if(appConfig.getInt(10, place.getPageId(), 42) == 3)
            {
                String css = appConfig.getString(place.getPageType(), place.getPageId(), 43);
                String description = appConfig.getString(place.getPageType(), place.getPageId(), 44);
                // The page wraps the description in .main-wrapper and defines applyPadding(ratio),
                // which sets the body's top padding to the window width times ratio, e.g. ratio
                // 0.5 on a 400 px wide window gives 200 px. A null CSS value becomes an empty
                // string.
                String s = "<html><head><meta http-equiv=Content-Type content='text/html; charset=utf-8'/>" +
                        "<meta name=viewport content='width=device-width, initial-scale=1, maximum-scale=1 user-scalable=no'>" +
                        "<title></title>" +
                        "<style>body,html{font-family:Arial,Helvetica,sans-serif;font-size:medium;margin:0}" +
                        ".main-wrapper{width:94%;min-height:94%;margin:0 auto;padding:3%}" +
                        (css == null ? "" : css) +
                        "</style></head>" +
                        "<body><div class='main-wrapper'>" +
                        description +
                        "</div></body>" +
                        "<script type='text/javascript'>" +
                        "function applyPadding(ratio){ " +
                        "document.getElementsByTagName('body')[0].style.paddingTop = (window.innerWidth * ratio) + 'px'; " +
                        "}</script>" +
                        "</html>";
                // With a null base URL the generated page has no site address to resolve relative
                // links against.
                webView.loadDataWithBaseURL(null, s, "text/html", "UTF-8", null);
            }
            else
            {
                //plain text shown as html
                String description = appConfig.getString(place.getPageType(), place.getPageId(), 43);
                // Only CRLF pairs become HTML line breaks; a bare LF stays as is and renders as a
                // space.
                description = description.replace("\r\n", "<br />");
                String s = "<html><head><meta http-equiv=Content-Type content='text/html; charset=utf-8'/>" +
                        "<meta name=viewport content='width=device-width, initial-scale=1, maximum-scale=1 user-scalable=no'>" +
                        "<title></title>" +
                        "<style>body,html{font-family:Arial,Helvetica,sans-serif;font-size:medium;margin:0}" +
                        ".main-wrapper{width:94%;min-height:94%;margin:0 auto;padding:3%}" +
                        "</style></head>" +
                        "<body><div class='main-wrapper'>" +
                        description +
                        "</div></body>" +
                        "<script type='text/javascript'>" +
                        "function applyPadding(ratio){ " +
                        "document.getElementsByTagName('body')[0].style.paddingTop = (window.innerWidth * ratio) + 'px'; " +
                        "}</script>" +
                        "</html>";

                webView.loadDataWithBaseURL(null, s, "text/html", "UTF-8", null);
            }
        }
        else
        {
            // Without a place, title and URL are independent: either can be missing and the other
            // is still applied.
            if(title != null)
            {
                TextView name = (TextView) rootView.findViewById(R.id.mapping_name);
                name.setText(title);
                name.setTextColor(appConfig.getColor(9));
            }
            if(url != null)
                webView.loadUrl(url);
        }

        return rootView;
    }

    /**
     * The bridge is created on the first action and reused for later ones, with this fragment
     * passed both as the fragment and as the callback; the return value is whatever the bridge
     * reports for the action.
     */
    protected boolean onMapAction(String action)
    {
        if(bridge == null)
            bridge = new MapBridge(getActivity(), mapId, this, place, this);

        return bridge.handleAction(action);
    }

    @Override
    public void reload()
    {
        // Only URL pages are reloaded; a place page built from generated HTML has no URL here, so
        // the call does nothing for it.
        if(!TextUtils.isEmpty(url))
            webView.loadUrl(url);
    }

    /**
     * A missing or non-string "code" entry is logged and code stays empty.
     */
    @Override
    public void onCodeScanned(JSONObject json)
    {
        String code = "";

        try
        {
            code = json.getString("code");
        }
        catch (JSONException e)
        {
            AppLog.logError(e.getMessage());
        }

        if(!TextUtils.isEmpty(code));
    }

    /**
     * Shows the host's loading indicator over v, or over rootView when v is null; it does nothing
     * when the fragment is not attached or the host is not a ContentHost.
     */
    protected void registerHostView(View v)
    {
        if(getActivity() == null)
            return;

        if(getActivity() instanceof ContentHost)
        {
            if(v == null)
                v = rootView;
            ((ContentHost) getActivity()).showLoading((ViewGroup)v);
        }
    }

    /**
     * Mirror of registerHostView: hides the host's loading indicator for v, falling back to
     * rootView.
     */
    protected void unregisterHostView(View v)
    {
        if(getActivity() == null)
            return;

        if(getActivity() instanceof ContentHost)
        {
            if(v == null)
                v = rootView;
            ((ContentHost) getActivity()).hideLoading((ViewGroup)v);
        }
    }

    /**
     * The permission request does not wait for the user's answer. Any previous manager is stopped
     * first so its notifier and binding do not remain, then the iBeacon layout is added and bind
     * leads to onBeaconServiceConnect.
     */
    @Override
    public void startBeaconRanging()
    {
        requestLocationPermission();
        stopBeaconRanging();
        beaconManager = BeaconManager.getInstanceForApplication(getActivity());
        // iBeacon layout
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:0-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24"));
        beaconManager.bind(this);
    }

    @Override
    public void stopBeaconRanging()
    {
        // The notifier is removed before unbinding, so no range results reach this fragment after
        // it stops.
        if (beaconManager != null)
        {
            beaconManager.removeRangeNotifier(rangeNotifier);
            beaconManager.unbind(this);
            beaconManager = null;
        }
    }

    /**
     * Does nothing when coarse location is already granted; otherwise it either shows an
     * explanation dialog whose buttons are handled by PermissionAllowClick and
     * PermissionDenyClick, or asks directly with request code 4.
     */
    private void requestLocationPermission()
    {
        if (( ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION )) != PackageManager.PERMISSION_GRANTED)
        {
            if(( ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) ))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setTitle(AppConfig.getInstance(requireContext()).getText(AppLog.TEXT_PERMISSION_REQUIRED));
                builder.setMessage(AppConfig.getInstance(requireContext()).getText(AppLog.TEXT_LOCATION_PERMISSION_REASON));
                builder.setPositiveButton(AppConfig.getInstance(requireContext()).getText(AppLog.TEXT_OK), new PermissionAllowClick(this));
                builder.setNegativeButton(AppConfig.getInstance(requireContext()).getText(AppLog.TEXT_CANCEL), new PermissionDenyClick(this));
                builder.create().show();
            }
            else
            {
                ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, 4);
            }
        }
    }

    /**
     * The notifier is added before ranging starts so the first range results reach it. A region
     * with null identifiers matches every beacon. If starting fails, that is logged and ranging
     * never begins.
     */
    @Override
    public void onBeaconServiceConnect()
    {
        AppLog.log("Connected to this shit");
        rangeNotifier = new BeaconRangeNotifier(this);
        beaconManager.addRangeNotifier(rangeNotifier);

        try {
            beaconManager.startRangingBeaconsInRegion(new Region("myRangingUniqueId", null, null, null));
        } catch (RemoteException e) { AppLog.log("Map: " + e.getMessage()); }
    }

    int closestIndex  = 0;
    int maxRange = 5;

    /**
     * Posting to the WebView runs the runnable on the UI thread, whatever thread reports the
     * closest beacon; the update is skipped when no view has been built yet.
     */
    void showClosestLocation(String closestLocationIdentifier)
    {
        AppLog.log("Closest is " + closestLocationIdentifier);
        if(webView != null)
            webView.post(new ClosestLocationRunnable(this).withIdentifier(closestLocationIdentifier));
    }

    /**
     * The beacon library binds and unbinds its service through these three methods, which all go
     * through getActivity().
     */
    @Override
    public Context getApplicationContext()
    {
        return getActivity().getApplicationContext();
    }

    @Override
    public void unbindService(ServiceConnection connection) {
        getActivity().unbindService(connection);
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection connection, int mode) {
        return getActivity().bindService(intent, connection, mode);
    }

    /**
     * This and every MapCallback method below has an empty body, so those callbacks have no effect
     * in this fragment.
     */
    @Override
    public void onMapError() {
    }

    @Override
    public void onShowMenu() {
    }

    @Override
    public void onHideMenu() {
    }

    @Override
    public void onShare(String content, String subject) {

    }

    @Override
    public void onMapReady() {

    }

    @Override
    public void onSendEmail(String content, String subject) {

    }

    @Override
    public void onSearchResult(String result, String zoom) {

    }

    @Override
    public void onPageLoaded() {

    }

    @Override
    public void onOpenContent(JSONObject json) {

    }

    @Override
    public void onOpenPlace(JSONObject json) {

    }

    @Override
    public void onOpenSession(JSONObject json) {

    }

    @Override
    public void onOpenExhibitor(JSONObject json) {

    }

    @Override
    public void onOpenProfile(JSONObject json) {

    }

    @Override
    public void onOpenLink(JSONObject json) {

    }

    @Override
    public void onSendMessage(String senderName, String message) {

    }

    @Override
    public void onSaveLocation(String latString, int shareType, String payloadJson) {

    }

    @Override
    public void onUpdateLocation(String latString, int shareType, String payloadJson) {

    }

    @Override
    public void onShareLocation(String latString, int shareType, String payloadJson) {

    }

    @Override
    public void onAddToCalendar(String name, String startTimestamp) {

    }

    @Override
    public void onChatMessage(String senderName, String message) {

    }

    /**
     * Only calls super; beacon ranging is already stopped in onDetach.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
