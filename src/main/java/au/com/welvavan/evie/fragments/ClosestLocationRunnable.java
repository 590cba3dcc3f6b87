package au.com.welvavan.evie.fragments;

/**
 * Tells the map page its closest location through the script function the page defines.
 */
class ClosestLocationRunnable implements Runnable {

    final MapFragment2 fragment;
    private String identifier;

    ClosestLocationRunnable(MapFragment2 fragment) {
        this.fragment = fragment;
    }

    ClosestLocationRunnable withIdentifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    @Override
    public void run() {
        fragment.webView.loadUrl("javascript:showClosestLocation('" + identifier + "')");
    }
}
