/*
 * Feeds the image log grid: each cell loads its entry's file with Picasso, center-cropped to 300
 * by 300 pixels with a blank placeholder, and shows the entry's description. A recycled cell
 * reuses the ImageLogViewHolder kept in its tag, so views are looked up only when a cell is first
 * inflated.
 */
package au.com.welvavan.evie.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.reply.xchange.replyportal.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

class ImageLogAdapter extends BaseAdapter {
	final ImageLogFragment fragment;
	private ArrayList<ImageLogEntry> items;
	private Context context;

	public ImageLogAdapter(ImageLogFragment fragment, Context mContext,
			ArrayList<ImageLogEntry> contentList) {
		super();
		this.fragment = fragment;
		this.context = mContext;
		this.items = contentList;
	}

	@Override
	public int getCount() {

		// A null list is shown as an empty grid.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		View v = view;
		ImageLogViewHolder holder;
		if (view == null) {
			// The context has to be an Activity, since its inflater is reached through a cast.
			LayoutInflater inflater = ((Activity) context)
					.getLayoutInflater();
			v = inflater.inflate(R.layout.image_log_view_container, viewgroup,
					false);

			holder = new ImageLogViewHolder(this);
			holder.image = (ImageView) v.findViewById(R.id.img_log_imgview);
			holder.desc = (TextView) v.findViewById(R.id.img_log_desc_view);

			v.setTag(holder);
		} else {
			holder = (ImageLogViewHolder) v.getTag();
		}

		// The stored address is treated as a local file path.
		Uri imgUri = Uri.fromFile(new File(items.get(position).getAddress()));

		Picasso.get().load(imgUri).centerCrop()
				.resize(300, 300).placeholder(R.drawable.blank_thumbnail).into(holder.image);

		holder.desc.setText(items.get(position).getDescription());
		return v;
	}
}
