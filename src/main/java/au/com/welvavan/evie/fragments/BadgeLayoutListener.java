/*
 * Once the badge layout has been measured, starts a QrCodeTask that draws a QR code, sized to the
 * width of badge_relative_layout, into badge_qr_code. It then removes itself so that later layout
 * passes do not start more tasks.
 */
package au.com.welvavan.evie.fragments;

import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.reply.xchange.replyportal.R;

import au.com.welvavan.evie.Models.QrCodeTask;

/**
 * Starts building the badge QR code once the badge layout has been measured.
 */
class BadgeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final BadgeFragment fragment;

	BadgeLayoutListener(BadgeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onGlobalLayout() {
		// Get the width
		final int newQrSize = fragment.rootView
				.findViewById(R.id.badge_relative_layout).getWidth();

		new QrCodeTask(fragment.rootView.getContext(),
				(ImageView) fragment.rootView.findViewById(R.id.badge_qr_code), newQrSize,
				new QrCodeListener(this)).execute(fragment.rootView);
		fragment.rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
}
