/*
 * A background task that fetches the search result for one event id and parses the body as a UTF-8
 * JSON array. On the main thread it hides the selector's loading view, then passes the array, or
 * null, to onEventsLoaded.
 */
package au.com.welvavan.evie.fragments;

import android.os.AsyncTask;

import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.Endpoints;
import au.com.welvavan.evie.Models.WebUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Finds the sessions of the configured event on the server; null when the search fails.
 */
class EventSearchTask extends AsyncTask<Void, Void, JSONArray> {

    final WayfindingSelectorFragment fragment;
    private final String eventId;

    EventSearchTask(WayfindingSelectorFragment fragment, String eventId) {
        this.fragment = fragment;
        this.eventId = eventId;
    }

    @Override
    protected JSONArray doInBackground(Void... nothing) {
        try {
            return new JSONArray(new String(WebUtils.get(Endpoints.getEventSearchUrl(eventId)), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // A network failure and a parse failure both end as null, so onEventsLoaded must
            // accept null.
            AppLog.warn("Event search: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONArray events) {
        fragment.hideLoading();
        fragment.onEventsLoaded(events);
    }
}
