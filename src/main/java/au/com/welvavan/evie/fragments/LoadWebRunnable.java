package au.com.welvavan.evie.fragments;

/**
 * Loads the messaging page's address into its web view.
 */
class LoadWebRunnable implements Runnable {

    final MessageFragment fragment;

    LoadWebRunnable(MessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.webView.loadUrl(fragment.buildUrl());
    }
}
