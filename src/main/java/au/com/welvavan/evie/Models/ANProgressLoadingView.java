package au.com.welvavan.evie.Models;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The map page's loading view: a progress bar that a download fills.
 */
public class ANProgressLoadingView extends ProgressBar {

    public ANProgressLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs, 0, android.R.style.Widget_ProgressBar_Horizontal);
    }
}
