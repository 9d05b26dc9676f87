package com.iflytek.speech;

/**
 * Stand-in for the speech recognizer's error; the text-field stand-in never fails.
 */
public class SpeechError {
}
