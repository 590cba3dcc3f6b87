/*
 * Keeps the options as the server sent them, shows them as a radio group under the question text,
 * and records the id of the tapped option as the answer. The answer stays null, and isAnswered
 * false, until render has run and an option has been tapped.
 */
package au.com.welvavan.evie.Models.questions;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A question answered by picking one of its options; the answer is the option's id.
 */
public class ChoiceQuestion extends Question {

    private final JSONArray options;
    /**
     * Id of the most recently tapped option; null until the first tap.
     */
    private String answer;

    public ChoiceQuestion(JSONObject json) throws JSONException {
        super(json.getString("id"), json.getString("text"));
        // A missing id, text or options array makes the constructor throw JSONException.
        options = json.getJSONArray("options");
    }

    @Override
    public boolean isAnswered() {
        return answer != null;
    }

    @Override
    public Object getAnswer() {
        return answer;
    }

    @Override
    public void render(Activity activity, LayoutInflater inflater, ViewGroup holder, int textSize) {
        TextView question = new TextView(activity);
        question.setText(text);
        // The question text is 4 sp larger than the options: a size of 14 gives 18.
        question.setTextSize(textSize + 4);
        holder.addView(question);
        RadioGroup group = new RadioGroup(activity);
        for (int i = 0; i < options.length(); i++) {
            final JSONObject option = options.optJSONObject(i);
            RadioButton button = new RadioButton(activity);
            button.setText(option.optString("text"));
            button.setTextSize(textSize);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // optString gives "" for an option without an id, and that still counts as
                    // answered.
                    answer = option.optString("id");
                }
            });
            group.addView(button);
        }
        holder.addView(group);
    }
}
