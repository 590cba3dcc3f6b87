/*
 * Supplies the cells of the gallery grid. The item count comes from the owning fragment's media
 * array. Each cell is a square ImageView that first shows a blank thumbnail, then asks Picasso for
 * the thumbnail of that media entry, built from the fragment's baseUrl, the prefix "t_" and the
 * entry's "location". The adapter reads the fragment's fields on every call, so it always sees the
 * media array the fragment currently holds.
 */
package au.com.welvavan.evie.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import au.com.welvavan.evie.Models.DeviceUtils;

import com.reply.xchange.replyportal.R;
import com.squareup.picasso.Picasso;

class GalleryAdapter extends BaseAdapter {

    final GalleryFragment gallery;

    GalleryAdapter(GalleryFragment galleryFragment) {
        gallery = galleryFragment;
    }

    @Override
    public int getCount() {

        // A null media array, before showMedia has stored one, gives an empty grid instead of a
        // NullPointerException.
        return (gallery.media == null ? 0 : gallery.media.length());
    }

    @Override
    public Object getItem(int item) {
        // getItem returns null and getItemId returns 0 for every position, so code that needs an
        // item must read it from the fragment's media array.
        return null;
    }

    @Override
    public long getItemId(int item) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ImageView imageView;

        if (convertView == null) {
            // New cells are 110 dp square; recycled cells keep the size they were given when
            // created.
            int size = DeviceUtils.dpToPx(110, gallery.getActivity());
            imageView = new ImageView(gallery.getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(0xFFEEEEEE);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        }
        else {
            imageView = (ImageView) convertView;
        }

        // reset to blank until the thumbnail loads
        imageView.setImageResource(R.drawable.blank_thumbnail);

        try {
            // The URL is plain concatenation, so baseUrl must already end with the separator that
            // goes before the file name; a location of "a.jpg" becomes baseUrl + "t_a.jpg".
            Picasso.get().load(gallery.baseUrl
                    + "t_" + gallery.media.getJSONObject(position).getString("location"))
                    .placeholder(R.drawable.blank_thumbnail).into(imageView);
        }
        catch (Exception e) {
            // keep the blank thumbnail
        }

        return imageView;
    }
}
