package au.com.welvavan.evie.Views;

/**
 * Told the text of a scanned QR code.
 */
public interface QrResultListener {

    void onQrResult(String result);
}
