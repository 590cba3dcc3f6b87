package au.com.welvavan.evie.Models;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * A dialog that asks for one line of text: a title and a prompt (text ids), the field, OK and
 * Cancel. OK hands the text to onPicked.
 */
public abstract class PickerDialog extends AlertDialog {

    protected final EditText field;

    protected PickerDialog(Context context, int titleTextId, int promptTextId) {
        super(context);
        AppConfig config = AppConfig.getInstance(context);
        setTitle(config.getText(titleTextId));
        setMessage(config.getText(promptTextId));
        field = new EditText(context);
        setView(field);
        setButton(BUTTON_POSITIVE, config.getText(AppLog.TEXT_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onPicked(field.getText().toString());
            }
        });
        setButton(BUTTON_NEGATIVE, config.getText(AppLog.TEXT_CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    protected abstract void onPicked(String text);
}
