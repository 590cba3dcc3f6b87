package au.com.welvavan.wayfinding.core;

/**
 * Told when a wayfinding has loaded, or failed to.
 */
public interface WayfindingListener {

    void onWayfindingLoaded(boolean success);
}
