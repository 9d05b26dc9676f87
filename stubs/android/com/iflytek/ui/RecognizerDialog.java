package com.iflytek.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;

import java.util.ArrayList;

/**
 * Stand-in for the speech recognition dialog. A recogniser needs a microphone and an online
 * service that can't be had here, so show() opens a dialog with a text field in the
 * microphone's place; its OK hands the typed text to the listener as one result, then ends the
 * session. Engine and sample rate are accepted and not used.
 */
public class RecognizerDialog {
	private final Context context;
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, String params) {
		this.context = context;
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void setEngine(String engine, String params, String grammar) {
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
	}

	public void show() {
		final EditText input = new EditText(context);
		new AlertDialog.Builder(context).setTitle("语音输入").setView(input)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
						results.add(new RecognizerResult(input.getText().toString()));
						listener.onResults(results, true);
						listener.onEnd(null);
					}
				}).setNegativeButton("取消", null).show();
	}
}
