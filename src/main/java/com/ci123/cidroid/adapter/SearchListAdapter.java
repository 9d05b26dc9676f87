/*
 * Shows one "list_search" row per map in the caller's list, with an avatar, the "title", an author
 * name, an answer-count badge and the "time" value twice. The timegone view gets it raw, and the
 * time view gets it as DateUtil text. One SimpleDateFormat is built in the two-argument
 * constructor and shared by every getView call on this adapter. Each new row's child views are
 * cached in a ViewHolder stored as the tag and refilled from the map at that position on every
 * call.
 */
package com.ci123.cidroid.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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

@SuppressLint("SimpleDateFormat") public class SearchListAdapter extends BaseAdapter {

	Context context;
	ArrayList<HashMap<String, String>> arraylist;
    /**
     * Uses the pattern "yyyy-MM-dd HH:mm:ss"; a "time" value in any other form makes parse throw
     * ParseException.
     */
    SimpleDateFormat formatter;

	public SearchListAdapter(Context context,
			ArrayList<HashMap<String, String>> arraylist) {
		super();
		this.context = context;
		this.arraylist = arraylist;
        this.formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

	/**
	 * getView reads both arraylist and formatter, and this constructor sets neither.
	 */
	public SearchListAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return arraylist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_search, null);
            holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.question = (TextView) convertView.findViewById(R.id.question);
			holder.userid = (TextView) convertView.findViewById(R.id.userid);
			holder.answernumber = (TextView) convertView.findViewById(R.id.answernumber);
			holder.avatar = (TextView) convertView.findViewById(R.id.avatar);
			holder.period = (TextView) convertView.findViewById(R.id.period);
			holder.questionid = (TextView) convertView.findViewById(R.id.questionid);
			holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.timegone = (TextView) convertView.findViewById(R.id.timegone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        // The raw string goes to timegone before parsing, so it is set even when parsing for the
        // time view fails.
        holder.timegone.setText(arraylist.get(position).get("time"));
        try {
            holder.time.setText(DateUtil.getDateTextForHuman(formatter.parse(arraylist.get(position).get("time"))));
        } catch (ParseException e) {
            // On ParseException only the stack trace is printed, and the time view is not updated.
            e.printStackTrace();
        }
        holder.questionid.setText(arraylist.get(position).get("questionid"));
		String url = arraylist.get(position).get("avatar");
		holder.avatar.setText(url);
		holder.head.setTag(url);
        BitmapManager.INSTANCE.loadBitmap(url, holder.head, 32, 32);
        holder.question.setText(arraylist.get(position).get("title"));
        String userName = arraylist.get(position).get("author");
		// Only null or blank names get the placeholder; the literal text "null" is shown as it is.
		if (userName == null || userName.trim().length() == 0) { 
			holder.userid.setText("手机用户");

		} else
			holder.userid.setText(userName);
	
        String answer_number = arraylist.get(position).get("answernumber");
        holder.answernumber.setText(answer_number);
		// "0" selects the no-answer badge; any other value, null included, selects the new-answer
		// badge.
		if ("0".equals(answer_number)) {
			holder.answernumber.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.cellbadgebackground_noanswer));
		} else {
			holder.answernumber.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.cellbadgebackground_newanswer));
		}

		return convertView;

	}

	class ViewHolder {
		ImageView head;
		TextView question;

		TextView userid;
		TextView time;
        TextView timegone;
        TextView avatar;
		TextView questionid;
		TextView period;
		TextView answernumber;
	}
}
