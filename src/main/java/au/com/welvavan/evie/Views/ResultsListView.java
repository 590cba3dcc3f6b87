/*
 * Builds and shows a dialog with a filter field above a list of the given items. Each edit of the
 * field filters the list's adapter again, and a tap on a row goes straight to the caller's
 * listener.
 */
package au.com.welvavan.evie.Views;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import au.com.welvavan.wayfinding.core.WayfindingItem;

import java.util.List;

/**
 * A dialog listing the items by name, with a field that filters them; a pick goes to the listener.
 */
public class ResultsListView extends Dialog implements TextWatcher {

    /**
     * Backs the list, and its built-in filter matches the typed text against each item's
     * toString() form.
     */
    private final ArrayAdapter<WayfindingItem> adapter;

    public ResultsListView(Activity activity, List<WayfindingItem> items, AdapterView.OnItemClickListener listener) {
        super(activity);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items);
        EditText filter = new EditText(activity);
        filter.setHint(android.R.string.search_go);
        filter.addTextChangedListener(this);
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        list.setOnItemClickListener(listener);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(filter);
        content.addView(list);
        setContentView(content);
        // The constructor shows the dialog itself, so creating one puts it on screen at once.
        show();
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // Filtering runs asynchronously and the list updates when it ends, and empty text brings
        // back every item.
        adapter.getFilter().filter(text);
    }

    /**
     * Left empty because only the text from onTextChanged is needed, though TextWatcher requires
     * all three callbacks.
     */
    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable text) {
    }
}
