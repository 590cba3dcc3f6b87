/*
 * Checks how the notes page stores what is typed. Each step opens a note page from the launcher,
 * edits its text, then pauses or leaves the page, and reads the note back from NoteStore by key
 * and type. One test follows a plain note, key "quick" and type 2, through add, read-back and
 * update, and checks that an unchanged note keeps its modified value. The other checks that a
 * titled note, type 3, is stored as JSON with its title and notes, and that the share button fills
 * the share intent.
 */
package au.com.welvavan.evie.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import au.com.welvavan.evie.Models.notes.NoteRecord;
import au.com.welvavan.evie.Models.notes.NoteStore;

import com.reply.xchange.replyportal.R;

import device.StartRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotesFragmentTest extends HostTest {

    /** Opens the note page, types the text (null: leaves it) and leaves the page. */
    private String edit(String page, String text) {
        // The text shown on opening is returned, so the next call can check what the previous save
        // left behind.
        NotesFragment notes = open(page);
        String shown = notes.notesEdit.getText().toString();
        if (text != null) {
            notes.notesEdit.setText(text);
        }
        // Leaving the page triggers its save; settling first lets the save finish before stored
        // reads the store.
        host.getSupportFragmentManager().popBackStackImmediate();
        StartRunner.settle();
        return shown;
    }

    private NoteRecord stored(String key, int type) {
        // Reads a fresh store each time, so the row seen is what was written, not a copy the page
        // holds.
        return new NoteStore(host).find(key, type);
    }

    @Test
    public void aPlainTextNoteIsAddedReadBackAndUpdatedOnlyWhenChanged() throws Exception {
        edit("Quick note", "");
        // An empty text on a note that was never saved writes nothing.
        assertNull(stored("quick", 2)); // an empty new note is not stored

        NotesFragment notes = open("Quick note");
        notes.notesEdit.setText("Buy milk");
        // the share sheet pauses the page, which adds the note
        host.getSupportFragmentManager().beginTransaction().setMaxLifecycle(notes, Lifecycle.State.STARTED).commitNow();
        // Raising the cap back to RESUMED reopens the page after the pause, so it can take the
        // next edit.
        host.getSupportFragmentManager().beginTransaction().setMaxLifecycle(notes, Lifecycle.State.RESUMED).commitNow();
        assertEquals("Buy milk", stored("quick", 2).content);
        notes.notesEdit.setText("Buy milk and eggs");
        host.getSupportFragmentManager().popBackStackImmediate(); // saved again as the page is left

        // The reopened page shows the text saved on leaving; "Buy bread" then replaces it.
        assertEquals("Buy milk and eggs", edit("Quick note", "Buy bread"));
        NoteRecord updated = stored("quick", 2);
        assertEquals("Buy bread", updated.content);

        // The pause lets the clock move on, so a rewrite would show up as a different modified
        // value below.
        Thread.sleep(5);
        edit("Quick note", null);
        assertEquals(updated.modified, stored("quick", 2).modified); // unchanged: not rewritten

        notes = open("Quick note"); // changed and saved, then changed back
        notes.notesEdit.setText("Buy rice");
        host.getSupportFragmentManager().beginTransaction().setMaxLifecycle(notes, Lifecycle.State.STARTED).commitNow();
        host.getSupportFragmentManager().beginTransaction().setMaxLifecycle(notes, Lifecycle.State.RESUMED).commitNow();
        notes.notesEdit.setText("Buy bread");
        host.getSupportFragmentManager().popBackStackImmediate();
        // The "Buy rice" saved on pause must be replaced even though the text ends as it was on
        // opening. This means a change is judged against the last save, not against the text first
        // shown.
        assertEquals("Buy bread", stored("quick", 2).content);
    }

    @Test
    public void aTitledNoteIsKeptAsJsonAndShared() throws Exception {
        edit("Keynote notes", "Slides at the summit site");
        // A titled note is stored as a JSON object, not as plain text.
        JSONObject content = new JSONObject(stored("session-12", 3).content);
        assertEquals("Keynote notes", content.getString("title"));
        assertEquals("Slides at the summit site", content.getString("notes"));

        NotesFragment notes = open("Keynote notes");
        assertEquals("Slides at the summit site", notes.notesEdit.getText().toString());
        host.findViewById(R.id.notes_share).performClick();
        // The click starts a chooser; the send intent itself travels as its EXTRA_INTENT.
        Intent send = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Slides at the summit site", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Keynote notes", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
