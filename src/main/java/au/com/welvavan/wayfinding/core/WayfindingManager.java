/*
 * Holds one wayfinding's nodes and its map assets keyed by integer id, read from the server. load
 * fetches the wayfinding's URL on a new thread and builds a fresh manager from the "nodes" and
 * "assets" arrays. Only on full success does it replace the static instance. It then reports the
 * result to the listener on the activity's UI thread. getInstance returns whatever was last
 * published, which is null before the first successful load and after release. findNode scans the
 * nodes in order for a label match.
 */
package au.com.welvavan.wayfinding.core;

import android.app.Activity;
import android.util.SparseArray;

import au.com.welvavan.evie.Models.Endpoints;
import au.com.welvavan.evie.Models.WebUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The loaded wayfinding: its nodes, and its map assets by id. One is loaded at a time.
 */
public class WayfindingManager {

    /** A map file of the wayfinding. */
    public static class Asset {
        public String fileName;
    }

    /**
     * Written by the loader thread and read by callers; a failed load leaves the previous instance
     * in place.
     */
    private static WayfindingManager instance;

    public final ArrayList<WayfindingNode> nodes = new ArrayList<>();
    public final SparseArray<Asset> assets = new SparseArray<>();

    public static WayfindingManager getInstance() {
        return instance;
    }

    public static void release() {
        instance = null;
    }

    /** Reads the wayfinding's nodes and assets from the server in the background; the listener is told on the main thread. */
    public static void load(final Activity activity, final WayfindingListener listener, final String wayfindingId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Built apart from instance, so a parse error partway through never publishes a
                // partly filled manager.
                WayfindingManager loaded = new WayfindingManager();
                boolean success;
                try {
                    JSONObject json = new JSONObject(new String(WebUtils.get(Endpoints.getWayfindingUrl() + "/" + wayfindingId),
                            StandardCharsets.UTF_8));
                    JSONArray nodes = json.getJSONArray("nodes");
                    for (int i = 0; i < nodes.length(); i++) {
                        WayfindingNode node = new WayfindingNode();
                        node.id = nodes.getJSONObject(i).getInt("id");
                        node.name = nodes.getJSONObject(i).getString("name");
                        node.label = nodes.getJSONObject(i).getString("label");
                        loaded.nodes.add(node);
                    }
                    JSONArray assets = json.getJSONArray("assets");
                    for (int i = 0; i < assets.length(); i++) {
                        Asset asset = new Asset();
                        asset.fileName = assets.getJSONObject(i).getString("fileName");
                        // SparseArray.put replaces the value on a duplicate id, so the last asset
                        // with that id wins.
                        loaded.assets.put(assets.getJSONObject(i).getInt("id"), asset);
                    }
                    instance = loaded;
                    success = true;
                } catch (Exception e) {
                    success = false;
                }
                // success is assigned in two branches, so a final copy is needed for the anonymous
                // Runnable to capture it.
                final boolean result = success;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onWayfindingLoaded(result);
                    }
                });
            }
        }).start();
    }

    /** The node whose label is that code; null when there is none. */
    public WayfindingNode findNode(String code) {
        for (WayfindingNode node : nodes) {
            if (node.label.equals(code)) {
                return node;
            }
        }
        return null;
    }
}
