package com.iflytek.speech;

/**
 * Stand-in for the speech recognizer's settings: the sample rates a dialog may be given.
 */
public class SpeechConfig {
	public enum RATE {
		rate16k
	}
}
