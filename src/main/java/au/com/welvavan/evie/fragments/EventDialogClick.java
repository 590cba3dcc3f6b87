/*
 * It behaves the same as its parent, dismissing its stored dialog on click, but is kept as a type
 * of its own.
 */
package au.com.welvavan.evie.fragments;

import au.com.welvavan.evie.Views.MessageDialog;

/**
 * Closes the event-not-found dialog.
 */
class EventDialogClick extends DestinationDialogClick {

    EventDialogClick(WayfindingSelectorFragment fragment, MessageDialog dialog) {
        super(fragment, dialog);
    }
}
