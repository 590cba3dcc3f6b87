package au.com.welvavan.evie.Models;

import android.net.Uri;

/**
 * Every server address, built from the one serverUrl setting of the configuration.
 */
public class Endpoints {

    public static String BASE_URL;
    public static String imageBaseUrl;
    public static String PROJECT_MEDIA_URL;

    public static void setServerUrl(String serverUrl) {
        BASE_URL = serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
        imageBaseUrl = BASE_URL + "images/";
        PROJECT_MEDIA_URL = BASE_URL + "projects/%s/media/";
    }

    /** Where the project's media list is posted for. */
    public static String getMediaUrl() {
        return BASE_URL + "media";
    }

    /** The leaderboard: posted for as JSON, or its web page. */
    public static String getLeaderboardUrl() {
        return BASE_URL + "leaderboard";
    }

    /** The signed-in user's achievements page. */
    public static String getAchievementsUrl() {
        return BASE_URL + "achievements";
    }

    /** A messaging page: a format taking the action, the topic id and the token, in that order. */
    public static String getMessageUrl() {
        return BASE_URL + "messages/%s?topicId=%s&token=%s";
    }

    /** The feed search (in the shape of Twitter's search) for that text. */
    public static String getFeedSearchUrl(String query) {
        return BASE_URL + "search/tweets.json?q=" + Uri.encode(query);
    }

    /** Where a session's next question is asked for. */
    public static String getQuestionUrl() {
        return BASE_URL + "questions/next";
    }

    /** Where an answer is submitted. */
    public static String getSubmitAnswerUrl() {
        return BASE_URL + "questions/answer";
    }

    /** The wayfinding data: its id follows, its map files are under /Assets/ID/. */
    public static String getWayfindingUrl() {
        return BASE_URL + "wayfinding";
    }

    /** The sessions of an event, by event id. */
    public static String getEventSearchUrl(String eventId) {
        return BASE_URL + "events/search?eventId=" + Uri.encode(eventId);
    }

    /** A person's profile page. */
    public static String getProfileUrl(String profileId) {
        return BASE_URL + "profiles/" + Uri.encode(profileId);
    }

    /** The server's web page of a map. */
    public static String getMapUrl(int mapId) {
        return BASE_URL + "maps/" + mapId;
    }
}
