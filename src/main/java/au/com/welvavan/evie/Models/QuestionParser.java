package au.com.welvavan.evie.Models;

import au.com.welvavan.evie.Models.questions.ChoiceQuestion;
import au.com.welvavan.evie.Models.questions.Question;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The question the server sends; null for a kind the app does not know.
 */
public class QuestionParser {

    public static Question parse(JSONObject json) throws JSONException {
        return "choice".equals(json.optString("type")) ? new ChoiceQuestion(json) : null;
    }
}
