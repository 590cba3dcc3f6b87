package au.com.welvavan.evie.fragments;

import au.com.welvavan.evie.Models.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submits the answer; a failed request is answered like a server error.
 */
class SubmitAnswerTask extends JsonPostTask {

    final VotingFragment fragment;

    SubmitAnswerTask(VotingFragment fragment, String url) {
        super(url);
        this.fragment = fragment;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        fragment.stopLoading();
        try {
            fragment.handleSubmitResponse(result != null ? result : new JSONObject().put("response", 500));
        } catch (JSONException e) {
            AppLog.error(e.getMessage());
        }
    }
}
