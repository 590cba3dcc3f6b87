/*
 * Shows a header naming the start and end nodes passed as intent extras, followed by the first
 * downloaded wayfinding map image, in a vertical layout built in code. Node names come from the
 * WayfindingManager singleton; when it is null or does not know a node, the node's id is shown
 * instead. No layout resource is used: padding, text size and colours are set here, with the
 * colours taken from the configuration.
 */
package au.com.welvavan.evie.SharedUI;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.wayfinding.core.WayfindingManager;
import au.com.welvavan.wayfinding.core.WayfindingNode;

import java.io.File;
import java.util.ArrayList;

/**
 * The way from the start to the destination: their names over the wayfinding's downloaded map.
 */
public class WayfindingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig config = AppConfig.getInstance(this);
        WayfindingManager wayfinding = WayfindingManager.getInstance();
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = DeviceUtils.dpToPx(16, this);
        TextView route = new TextView(this);
        // The status bar offset is added to the top padding so the text starts below the status
        // bar.
        route.setPadding(pad, pad + DeviceUtils.getStatusBarOffset(this), pad, pad);
        route.setTextSize(18);
        route.setBackgroundColor(config.getColor(8));
        route.setTextColor(config.getColor(9));
        // Missing extras default to node 0; for example, ids 3 and 7 with no known names are shown
        // as #3 → #7.
        route.setText(name(wayfinding, getIntent().getIntExtra("startNode", 0)) + "  \u2192  "
                + name(wayfinding, getIntent().getIntExtra("endNode", 0)));
        content.addView(route);
        // Only the first asset's file, read from the media directory, is shown; when there are no
        // assets, no image is added.
        if (wayfinding != null && wayfinding.assets.size() > 0) {
            File map = new File(DeviceUtils.getMediaDirectory(this), wayfinding.assets.valueAt(0).fileName);
            ImageView image = new ImageView(this);
            image.setAdjustViewBounds(true);
            image.setImageBitmap(BitmapFactory.decodeFile(map.getPath()));
            content.addView(image);
        }
        setContentView(content);
    }

    private static String name(WayfindingManager wayfinding, int nodeId) {
        // Scans the nodes in order; a null manager gives an empty list, so the #id fallback is
        // used.
        for (WayfindingNode node : wayfinding == null ? new ArrayList<WayfindingNode>() : wayfinding.nodes) {
            if (node.id == nodeId) {
                return node.name;
            }
        }
        return "#" + nodeId;
    }
}
