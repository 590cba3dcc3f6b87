/*
 * Posts to the question address, stops the voting page's loading state, then passes the JSON
 * answer through handle to handleQuestionResponse.
 */
package au.com.welvavan.evie.fragments;

import au.com.welvavan.evie.Models.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the session's next question; a failed request is answered like a server error.
 */
class FetchQuestionTask extends JsonPostTask {

    final VotingFragment fragment;

    FetchQuestionTask(VotingFragment fragment, String url) {
        super(url);
        this.fragment = fragment;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        fragment.stopLoading();
        try {
            // A null result from a failed request becomes {"response": 500}, so the page takes its
            // server-error path.
            handle(result != null ? result : new JSONObject().put("response", 500));
        } catch (JSONException e) {
            AppLog.error(e.getMessage());
        }
    }

    void handle(JSONObject response) throws JSONException {
        fragment.handleQuestionResponse(response);
    }
}
