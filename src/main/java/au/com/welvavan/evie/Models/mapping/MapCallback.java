/*
 * Declares one method for each MapBridge action name, and MapBridge.handleAction calls them
 * synchronously. String parameters come from query parameters and are empty rather than null when
 * absent. JSONObject parameters are parsed from the json parameter, and that parse has already
 * succeeded before any of these methods is called.
 */
package au.com.welvavan.evie.Models.mapping;

import org.json.JSONObject;

/**
 * What a map or web page can ask of the page that shows it, one call per action (see MapBridge).
 */
public interface MapCallback {

    void reload();

    void onCodeScanned(JSONObject json);

    void startBeaconRanging();

    void stopBeaconRanging();

    void onMapError();

    void onShowMenu();

    void onHideMenu();

    void onShare(String content, String subject);

    void onMapReady();

    void onSendEmail(String content, String subject);

    void onSearchResult(String result, String zoom);

    void onPageLoaded();

    void onOpenContent(JSONObject json);

    void onOpenPlace(JSONObject json);

    void onOpenSession(JSONObject json);

    void onOpenExhibitor(JSONObject json);

    void onOpenProfile(JSONObject json);

    void onOpenLink(JSONObject json);

    void onSendMessage(String senderName, String message);

    /**
     * shareType has already been parsed as an int, while latString and payloadJson are passed
     * through as raw text.
     */
    void onSaveLocation(String latString, int shareType, String payloadJson);

    void onUpdateLocation(String latString, int shareType, String payloadJson);

    void onShareLocation(String latString, int shareType, String payloadJson);

    void onAddToCalendar(String name, String startTimestamp);

    void onChatMessage(String senderName, String message);
}
