package au.com.welvavan.evie.fragments;

/**
 * Adds the map image once the web view has had time to load its page.
 */
class MapImageDelayTask implements Runnable {

    final MapFragment fragment;

    MapImageDelayTask(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.addImageToMap();
    }
}
