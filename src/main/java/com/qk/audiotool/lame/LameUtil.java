package com.qk.audiotool.lame;

public class LameUtil {
	
	static{
		// Loads the native library when the class is first used; every native method below depends
		// on it being loaded.
		System.loadLibrary("mp3lame");
	}
	
	public static native int encodeFile(String src, String mp3);
	
	/**
	 * ≥ı ºªØ±‡¬Î
	 * @param inSampleRate –£◊º≤…—˘¬ 
	 * @param channel –£◊ºÕ®µ¿ ˝
	 * @param outSampleRate ”Ô“Ù¬Î¬ 
	 * @param outBitRate ”Ô“Ù¬Î±»¬ 
	 */
	public static native void init(int inSampleRate, int channel, int outSampleRate, int outBitRate, int quality);
	public static native int encode(short [] leftBuf, short [] rightBuf, int sampleRate, byte [] mp3Buf);
	public static native int flush(byte [] mp3Buf);
	public static native void close();
}
