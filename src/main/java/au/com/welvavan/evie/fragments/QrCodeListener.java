package au.com.welvavan.evie.fragments;

/**
 * Told by QrCodeTask when the badge's code is ready: the page's loading indicator goes.
 */
public class QrCodeListener {

    final BadgeLayoutListener layoutListener;

    QrCodeListener(BadgeLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    public void onQrCodeReady() {
        layoutListener.fragment.unregisterView();
    }
}
