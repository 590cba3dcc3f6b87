package au.com.welvavan.evie.fragments;

import android.content.Intent;
import android.view.View;

/**
 * The share button sends the note's text, with the heading as subject, through the share sheet.
 */
class ShareClickListener implements View.OnClickListener {

    final NotesFragment fragment;

    ShareClickListener(NotesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, fragment.headingView.getText().toString())
                .putExtra(Intent.EXTRA_TEXT, fragment.notesEdit.getText().toString());
        fragment.startActivity(Intent.createChooser(send, null));
    }
}
