/*
 * Lets the user edit a free-text note tied to a key and type, loading it from NoteStore when the
 * view is created and saving it when the fragment pauses. setNote must run before onCreateView,
 * which looks the note up by that key and type. Saved notes of type 2 hold plain text and others a
 * JSON object with title and notes fields; on reading, only types 3 and 7 are unpacked from JSON.
 * saveNote compares the editor text with originalText so an unchanged note is not rewritten.
 */
package au.com.welvavan.evie.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.LinedEditText;
import au.com.welvavan.evie.Models.notes.NoteRecord;
import au.com.welvavan.evie.Models.notes.NoteStore;

import com.reply.xchange.replyportal.R;

import org.json.JSONObject;

public class NotesFragment extends Fragment {

    private int type;
    private String noteKey;
    private String noteTitle;
    TextView headingView;
    private NoteRecord noteRecord;
    LinedEditText notesEdit;
    /**
     * Text last loaded or saved; it starts empty so a missing or unreadable note counts as empty
     * text.
     */
    private String originalText = "";

    public NotesFragment() {
    }
    public void setNote(String noteKey, int dataType, String title) {
        this.noteKey = noteKey;
        this.type = dataType;
        this.noteTitle = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.notes_main, null, false);

        notesEdit = (LinedEditText) rootView.findViewById(R.id.notes_edittext);

        //read in any existing notes when the NoteFragment is open
        NoteStore noteStore = new NoteStore(requireContext());
        // find may return null when no note exists yet; saveNote then adds a new record instead of
        // updating one.
        noteRecord = noteStore.find(noteKey, type);
        if(noteRecord != null) {
            if (noteRecord.type==2) {
                originalText = noteRecord.content;
            } else if ((noteRecord.type==3) || (noteRecord.type==7)) {
                try {
                    // If the content is not valid JSON or has no notes field, originalText stays
                    // empty and the editor starts blank.
                    originalText = new JSONObject(noteRecord.content).getString("notes");
                } catch (Exception ex) {
                    //noop
                }
            } else {
                originalText = noteRecord.content;
            }
            notesEdit.setText(originalText);
        }

        //prepare the share button
        ImageView buttonShare = (ImageView) rootView.findViewById(R.id.notes_share);
        buttonShare.setOnClickListener(new ShareClickListener(this));

        View notesDetails = rootView.findViewById(R.id.notes_details);
        if (DeviceUtils.hasTranslucentStatusBar()) {
            int paddingStatus = DeviceUtils.dpToPx(8, getContext());
            // Top padding is 8 dp plus the status bar height so the heading sits below a
            // translucent status bar.
            notesDetails.setPadding(0, paddingStatus+DeviceUtils.getStatusBarHeight(getContext()), 0, paddingStatus);
        }

        //apply the configured colours
        notesDetails.setBackgroundColor(AppConfig.getInstance(getContext()).getColor(8));

        //make sure the title is not overridden if it does not need to be
        headingView = (TextView) rootView.findViewById(R.id.notes_heading);
        //default heading text
        headingView.setText(AppConfig.getInstance(requireContext()).getText(AppLog.NOTES_HEADING));
        // The given title replaces the default heading only when it is non-empty.
        if (!TextUtils.isEmpty(noteTitle)) {
            headingView.setText(noteTitle);
        }
        headingView.setTextColor(AppConfig.getInstance(getContext()).getColor(9));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private String buildContent(String content) {
        if (type == 2) {    //type 2 notes are stored as plain text
            return content;
        } else {
            //other notes are wrapped up in a JSONObject with a title
            JSONObject contentObject = new JSONObject();
            try {
                String title = noteTitle;
                if (TextUtils.isEmpty(title)) {
                    // Example: the text Hello with no title is saved as {"title":"New
                    // Note","notes":"Hello"}.
                    title = "New Note";
                }
                contentObject.put("title", title);
                contentObject.put("notes", content);
                return contentObject.toString();
            } catch (Exception ex) {
            }
        }
        // Reached only when building the JSON throws, in which case the plain text is saved
        // instead.
        return content;
    }

    //save the current state of user input
    private void saveNote() {
        // Any failure while saving is swallowed so pausing never throws; the edit is then simply
        // not stored.
        try {
            String currentText = notesEdit.getText().toString();
            if (noteRecord != null) {
                // The stored note is rewritten only when the text differs from what was loaded or
                // last saved.
                if (!originalText.equals(currentText)) {
                    noteRecord.content = buildContent(currentText);
                    noteRecord.markModified();

                    NoteStore.update(requireContext(), noteRecord, true);
                    originalText = currentText;
                }
            } else {
                // An empty editor creates no record.
                if (!TextUtils.isEmpty(currentText)) {
                    NoteStore.add(requireContext(), noteKey, type, buildContent(currentText));
                }
            }
        } catch(Exception ex) {
            //noop
        }

    }

    @Override
    public void onPause() {
        // Saving here, before super.onPause, stores edits whenever the fragment leaves the
        // foreground.
        saveNote();
        super.onPause();
    }

}
