/*
 * Feeds a list view with one image per favBox entry. Picasso loads each image from the app's
 * songpics asset folder, using that entry's picurl as the file name.
 */
package com.download.db;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.download.activities.favBox;
import com.lorranor.sibhelal.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FavoriteAdapter extends BaseAdapter {
	Activity activity;
	private List<favBox> data;
	LayoutInflater inflate;

	class GroupItem {
		public TextView name;
		public ImageView imgv_latetst;
		public TextView txt_category;
		public TextView txt_time;
	}

	public FavoriteAdapter(List<favBox> favList, Activity a) {
		this.activity = a;
		this.data = favList;

		inflate = (LayoutInflater) a
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new ImageView is made on every call and convertView is never reused. If the asset fails to
	 * load, Picasso shows R.drawable.appicon, and a null picurl throws NullPointerException before
	 * loading starts.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		ImageView iv = new ImageView(activity);

		Picasso.with(parent.getContext()).load("file:///android_asset/songpics/"+ data.get(position).getPicurl().toString()).error(R.drawable.appicon).into(iv);
		return iv;
	}
}
