/*
 * Shows one "list_home" row per map in the caller's list: an avatar image, the "title", an author
 * name, the raw "time", a period text built from "toBirthday" and an answer-count badge. Child
 * views are found once per new row and kept in a ViewHolder stored as the row's tag. Every getView
 * call then refills them from the map at that position.
 */
package com.ci123.cidroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ci123.cidroid.BitmapManager;
import com.ci123.cidroid.R;
import com.ci123.cidroid.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeListAdapter extends BaseAdapter {

	Context context;
	ArrayList<HashMap<String, String>> arraylist;

	public HomeListAdapter(Context context,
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
		// Always null; getView reads rows from the list by position.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.list_home, null);
			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.question = (TextView) convertView.findViewById(R.id.question);
			holder.userid = (TextView) convertView.findViewById(R.id.userid);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.avatar = (TextView) convertView.findViewById(R.id.avatar);
			holder.questionid = (TextView) convertView.findViewById(R.id.questionid);
			holder.period = (TextView) convertView.findViewById(R.id.period);
			holder.answernumber = (TextView) convertView.findViewById(R.id.answernumber);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The raw "time", "questionid" and "avatar" strings are written as they are, with no date
		// parsing.
		holder.time.setText(arraylist.get(position).get("time"));
		holder.questionid.setText(arraylist.get(position).get("questionid"));
		String url = arraylist.get(position).get("avatar");
		holder.avatar.setText(url);
        BitmapManager.INSTANCE.loadBitmap(url, holder.head, 32, 32);
      
        holder.question.setText(arraylist.get(position).get("title"));
        String userName = arraylist.get(position).get("author");
		// Null, blank or the literal text "null" count as no author and get the fixed placeholder
		// name.
		if (userName == null || userName.trim().length() == 0 || userName.equals("null"))
			holder.userid.setText("手机用户");
		else
            holder.userid.setText(userName);

		// Integer.parseInt throws NumberFormatException on a null or non-numeric "toBirthday",
		// which stops the row from being built; a value such as "120" becomes 120 before
		// Utility.doPeriod turns it into text.
		int periodInJSON = Integer.parseInt(arraylist.get(position).get("toBirthday"));
		holder.period.setText(Utility.doPeriod(periodInJSON));
		String answer_number = arraylist.get(position).get("answernumber");
		holder.answernumber.setText(answer_number);
		// "0".equals also copes with a null count: "0" picks the no-answer badge, while "3" or
		// null picks the new-answer badge.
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
		TextView avatar;
		TextView questionid;
		TextView period;
		TextView answernumber;
	}
}
