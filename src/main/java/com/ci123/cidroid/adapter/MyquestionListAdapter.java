/*
 * Shows one "list_myquestion" row per map in the caller's list, with an avatar, the "title", an
 * author name, the raw "time", a period from "toBirthday" and an answer-count badge. A ViewHolder
 * caches each new row's child views in the view's tag. Every getView call refills them from the
 * map at that position.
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

public class MyquestionListAdapter extends BaseAdapter {

	Context context;
	ArrayList<HashMap<String, String>> arraylist;

    public MyquestionListAdapter(Context context,
			ArrayList<HashMap<String, String>> arraylist) {
		super();
		this.context = context;
		this.arraylist = arraylist;
	}

	/**
	 * getCount and getView read arraylist, which this constructor does not set.
	 */
	public MyquestionListAdapter(Context context) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.list_myquestion, null);
			holder.avatar = (TextView) convertView.findViewById(R.id.avatar);
			holder.period = (TextView) convertView.findViewById(R.id.period);
			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.question = (TextView) convertView.findViewById(R.id.question);
			holder.questionid = (TextView) convertView.findViewById(R.id.questionid);
			holder.userid = (TextView) convertView.findViewById(R.id.userid);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.answernumber = (TextView) convertView.findViewById(R.id.answernumber);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        holder.time.setText(arraylist.get(position).get("time"));
        holder.question.setText(arraylist.get(position).get("title"));
        String answer_number = arraylist.get(position).get("answernumber");
        // Prints each row's answer count to standard output every time the row is bound.
        System.out.println("number++++++" + answer_number);
        holder.questionid.setText(arraylist.get(position).get("questionid"));
        holder.avatar = (TextView) convertView.findViewById(R.id.avatar);
        holder.answernumber.setText(answer_number);
        // "toBirthday" is parsed before the author is set. A null or non-numeric value throws
        // NumberFormatException and no view is returned for the row, while "45" becomes 45 and is
        // passed to Utility.doPeriod below.
        int periodInJSON = Integer.parseInt(arraylist.get(position).get("toBirthday"));
        String userName = arraylist.get(position).get("author");
		// Null, blank or the literal text "null" get the fixed placeholder name.
		if (userName == null || userName.trim().length() == 0 || userName.equals("null"))
			holder.userid.setText("手机用户");
		else
            holder.userid.setText(userName);
		holder.period.setText(Utility.doPeriod(periodInJSON));
		String url = arraylist.get(position).get("avatar");
		holder.avatar.setText(url);
		// The URL stays in the image view's tag, so a reused view still shows which URL it last
		// requested from BitmapManager, which loads it at 32 by 32.
		holder.head.setTag(url);
        BitmapManager.INSTANCE.loadBitmap(url, holder.head, 32, 32);
		// "0" gives the no-answer badge; "2" or a missing count gives the new-answer badge, since
		// "0".equals(null) is false.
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
		TextView questionid;

		TextView userid;
		TextView time;
		TextView avatar;
		TextView period;
		TextView answernumber;
	}
}
