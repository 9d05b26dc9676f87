/*
 * Shows one "list_myanswer" row per map. Each row pairs the user's own avatar, read from
 * "head.jpg" under ApplicationEx.imagedirstr, with the question, answer text, author name, time
 * and an answer-count badge. New row views are inflated and their children cached in a ViewHolder
 * stored as the tag. Each getView call refills the holder's views from the map at that position.
 * The own-avatar file is decoded again on every call, so all rows show the same image there.
 */
package com.ci123.cidroid.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ci123.cidroid.ApplicationEx;
import com.ci123.cidroid.BitmapManager;
import com.ci123.cidroid.R;
import com.ci123.cidroid.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class MyanswerListAdapter extends BaseAdapter {

	Context context;
	ArrayList<HashMap<String, String>> arraylist;

	public MyanswerListAdapter(Context context,
			ArrayList<HashMap<String, String>> arraylist) {
		super();
		this.context = context;
		this.arraylist = arraylist;
	}

	/**
	 * getCount and getView read arraylist, which this constructor does not set.
	 */
	public MyanswerListAdapter(Context context) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.list_myanswer, null);
			holder.avatar = (TextView) convertView.findViewById(R.id.avatar);
			holder.period = (TextView) convertView.findViewById(R.id.period);
			// INVISIBLE, unlike GONE, keeps the period view's space in the layout, and nothing
			// here makes it visible again.
			holder.period.setVisibility(View.INVISIBLE);
			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.headmyself = (ImageView) convertView.findViewById(R.id.headmyself);
			holder.question = (TextView) convertView.findViewById(R.id.question);
			holder.questionid = (TextView) convertView.findViewById(R.id.questionid);
			holder.userid = (TextView) convertView.findViewById(R.id.userid);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.answernumber = (TextView) convertView.findViewById(R.id.answernumber);
			holder.answerText = (TextView) convertView.findViewById(R.id.answerText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Bitmap mybitmap = BitmapFactory.decodeFile(ApplicationEx.imagedirstr + "/" + "head.jpg");
		// Rounds the corners with a radius of 16 before the image goes into the headmyself view.
		Bitmap bitmap1 = Utility.getRoundedCornerBitmap(mybitmap, 16f);
		holder.headmyself.setImageBitmap(bitmap1);
        // The answer body is read from the "context" key, and the name further down from "userid"
        // rather than "author".
        holder.answerText.setText(arraylist.get(position).get("context"));
        holder.time.setText(arraylist.get(position).get("time"));
        holder.question.setText(arraylist.get(position).get("question"));
        String answer_number = arraylist.get(position).get("answernumber");
		holder.questionid.setText(arraylist.get(position).get("questionid"));
		holder.avatar = (TextView) convertView.findViewById(R.id.avatar);
		holder.answernumber.setText(answer_number);
		String userName = arraylist.get(position).get("userid");
		// Null, blank or the literal text "null" get the fixed placeholder name.
		if (userName == null || userName.trim().length() == 0 || userName.equals("null"))
			holder.userid.setText("手机用户");
		else
			holder.userid.setText(userName);
		String url = arraylist.get(position).get("avatar");
		holder.avatar.setText(url);
		holder.head.setTag(url);
        BitmapManager.INSTANCE.loadBitmap(url, holder.head, 32, 32);
		// "0" selects the no-answer badge; any other count, or a null one, selects the new-answer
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
		ImageView headmyself;
		TextView question;
		TextView questionid;

		TextView userid;
		TextView time;
		TextView avatar;
		TextView period;
		TextView answerText;
		TextView answernumber;
	}
}
