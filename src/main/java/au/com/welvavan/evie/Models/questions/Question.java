package au.com.welvavan.evie.Models.questions;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * A question of a session, as the server sends it; it shows itself and keeps the answer given.
 */
public abstract class Question {

    private final String id;
    final String text;

    Question(String id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public abstract boolean isAnswered();

    public abstract Object getAnswer();

    /** Adds the question's views to the holder, its text in that size (sp). */
    public abstract void render(Activity activity, LayoutInflater inflater, ViewGroup holder, int textSize);
}
