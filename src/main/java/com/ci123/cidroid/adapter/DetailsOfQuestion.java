/*
 * Shows one "listviewhead" row per map in the caller's list, with an avatar, the "description"
 * text, an author name and a humanized "time", and with the period view hidden. getView reads the
 * map at the given position on every call. Each row's child views are found once and kept in a
 * ViewHolder stored as the row's tag.
 */
package com.ci123.cidroid.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ci123.cidroid.BitmapManager;
import com.ci123.cidroid.DateUtil;
import com.ci123.cidroid.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("SimpleDateFormat") public class DetailsOfQuestion extends BaseAdapter {

	Context context;
	ArrayList<HashMap<String, String>> arraylist;

	public DetailsOfQuestion(Context context,
			ArrayList<HashMap<String, String>> arraylist) {
		super();
		this.context = context;
		this.arraylist = arraylist;
	}

	@Override
	public int getCount() {
		return arraylist.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, and getItemId is always 0; getView reads row data from the list by
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        // The pattern must match the "time" values exactly. If a value does not parse, the time
        // view shows the value as it is.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Only a new row view is inflated, colored and looked up; a recycled one already has its
        // holder, background and hidden period view from this branch.
        if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listviewhead, null);
			convertView.setBackgroundColor(Color.rgb(242, 241, 237));
			holder = new ViewHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.question = (TextView) convertView.findViewById(R.id.question);
			holder.userid = (TextView) convertView.findViewById(R.id.userid);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.period = (TextView) convertView.findViewById(R.id.period);
			holder.period.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        try {
            // On success the time view shows DateUtil's text for the parsed Date rather than the
            // raw value.
            holder.time.setText(DateUtil.getDateTextForHuman(formatter.parse(arraylist.get(position).get("time"))));
        } catch (ParseException e) {
            e.printStackTrace();
            holder.time.setText(arraylist.get(position).get("time"));
        }
        String url = arraylist.get(position).get("avatar");
		holder.head.setTag(url);
        // The URL is put in the image view's tag first, so the tag tells which URL the view last
        // requested, even after the view is reused for another row.
        BitmapManager.INSTANCE.loadBitmap(url, holder.head, 32, 32);
        holder.question.setText(arraylist.get(position).get("description"));
        String userName = arraylist.get(position).get("author");
		// Null, blank or the literal text "null" all count as no author; for example "  " trims to
		// length 0 and gets the fixed placeholder name.
		if (userName == null || userName.trim().length() == 0 || userName.equals("null")) {
			holder.userid.setText("手机用户");
		} else
			holder.userid.setText(userName);

		return convertView;

	}

	class ViewHolder {
		ImageView head;
		TextView question;
		TextView userid;
		TextView time;
		TextView period;
	}
}
