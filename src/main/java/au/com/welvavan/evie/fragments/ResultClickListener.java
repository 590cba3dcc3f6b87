package au.com.welvavan.evie.fragments;

import android.view.View;
import android.widget.AdapterView;

import au.com.welvavan.wayfinding.core.WayfindingItem;

/**
 * A pick from the results list sets the start or the destination and its text, and closes the list.
 */
class ResultClickListener implements AdapterView.OnItemClickListener {

    final WayfindingSelectorFragment fragment;
    private final boolean start;

    ResultClickListener(WayfindingSelectorFragment fragment, boolean start) {
        this.fragment = fragment;
        this.start = start;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WayfindingItem item = (WayfindingItem) parent.getItemAtPosition(position);
        if (start) {
            fragment.startNode = item.nodeId;
            fragment.startText.setText(item.name);
        } else {
            fragment.endNode = item.nodeId;
            fragment.destText.setText(item.name);
        }
        fragment.resultsView.dismiss();
    }
}
