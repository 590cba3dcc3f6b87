package au.com.welvavan.evie.fragments;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submits the answer; a failed request is answered like a server error.
 */
class SubmitAnswerTask extends FetchQuestionTask {

    SubmitAnswerTask(VotingFragment fragment, String url) {
        super(fragment, url);
    }

    @Override
    void handle(JSONObject response) throws JSONException {
        fragment.handleSubmitResponse(response);
    }
}
