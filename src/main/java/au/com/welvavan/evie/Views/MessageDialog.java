/*
 * An alert dialog whose buttons are placed in call order through a counter, while clearButtons
 * empties all three slots and starts the count again.
 */
package au.com.welvavan.evie.Views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with a title and up to three buttons.
 */
public class MessageDialog extends AlertDialog {

    private int buttons;

    public MessageDialog(Context context) {
        super(context);
    }

    public void clearButtons() {
        for (int which : new int[] {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL}) {
            setButton(which, null, (DialogInterface.OnClickListener) null);
        }
        buttons = 0;
    }

    public void addButton(String text, DialogInterface.OnClickListener listener) {
        // With the platform constants positive -1, negative -2 and neutral -3, the first call
        // fills the positive slot, the second the negative and the third the neutral.
        setButton(BUTTON_POSITIVE - buttons++, text, listener);
    }
}
