/*
 * Robolectric tests, with native graphics, of the Badge page: the QR code it saves to storage and
 * the text and style of its four badge lines. openAndDecode launches the host, opens the page,
 * reads the bitmap saved under the reference's hashCode and decodes it with ZXing. The tests
 * change the loaded configuration through TestConfig and restore the old values in finally blocks,
 * so later tests see the original config.
 */
package au.com.welvavan.evie.fragments;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import au.com.welvavan.evie.Core.activities.ContentHost;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.TestConfig;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.reply.xchange.replyportal.R;

import device.StartRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BadgeFragmentTest {

    private ContentHost host;

    private String openAndDecode(String reference) throws Exception {
        host = StartRunner.launch();
        StartRunner.openPage(host, "Badge");
        // The hash is appended to the directory path with no separator; the page is expected to
        // have written the file under exactly that name.
        Bitmap qr = BitmapFactory.decodeFile(DeviceUtils.getStorageDirectory(host).getPath() + reference.hashCode());
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
    }

    private void assertStyle(int id, String text, int color, float sp) {
        TextView view = host.findViewById(id);
        assertEquals(text, view.getText().toString());
        assertEquals(color, view.getCurrentTextColor());
        // Sizes are compared in pixels: the expected sp value is converted with the display
        // metrics, within a 0.01 tolerance.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                host.getResources().getDisplayMetrics()), view.getTextSize(), 0.01f);
    }

    @Test
    public void qrCodeOfTheInternalReferenceAndTheStyleFallbacks() throws Exception {
        assertEquals("sb~ALICE-0042", openAndDecode("sb~ALICE-0042"));

        assertEquals("My badge", ((TextView) host.findViewById(R.id.badge_page_name)).getText().toString());
        assertStyle(R.id.badge_text_view_1, "Alice", Color.WHITE, AppLog.TEXT_SIZES[2]);
        assertStyle(R.id.badge_text_view_2, "Nguyen", Color.parseColor("#D35400"), AppLog.TEXT_SIZES[1]);
        // no colour falls back to black; no number falls back to the first size
        assertStyle(R.id.badge_text_view_3, "Harbour Labs", Color.BLACK, AppLog.TEXT_SIZES[0]);
        assertStyle(R.id.badge_text_view_4, "Speaker", Color.parseColor("#555555"), AppLog.TEXT_SIZES[0]);

        // a '#' colour of another length ends the styling there, and the badge still shows
        JSONObject badge = (JSONObject) TestConfig.put(host, "items", "261/1", null);
        // Putting null just before removed the entry and returned it; putting the same object back
        // means the edit below changes the live configuration.
        TestConfig.put(host, "items", "261/1", badge);
        badge.getJSONObject("values").put("21", "#D35");
        try {
            assertEquals("sb~ALICE-0042", openAndDecode("sb~ALICE-0042"));
            assertStyle(R.id.badge_text_view_1, "Alice", Color.WHITE, AppLog.TEXT_SIZES[2]);
        } finally {
            // Restores the six-digit colour so later tests see the original style.
            badge.getJSONObject("values").put("21", "D35400");
        }
    }

    @Test
    public void qrCodeOfTheBadgeReferenceWhenOneIsSet() throws Exception {
        // host is still unset before openAndDecode runs, so the newly launched host is passed to
        // put; the finally block then uses the host opened inside openAndDecode.
        Object old = TestConfig.put(StartRunner.launch(), "values", "badgeReference", "BADGE-7731");
        try {
            assertEquals("BADGE-7731", openAndDecode("BADGE-7731"));
        } finally {
            TestConfig.put(host, "values", "badgeReference", old);
        }
    }
}
