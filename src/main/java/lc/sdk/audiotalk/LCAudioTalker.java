/*
 * Wraps a native audio talk session behind the handle returned by createAudioTalker; each instance
 * method forwards to the matching native function. After destroy the handle is 0, so the start,
 * stop and listener calls return 0 without reaching native code.
 */
package lc.sdk.audiotalk;

public class LCAudioTalker {
	static {
		System.loadLibrary("play");
		System.loadLibrary("XTalkComponent");
	}
	
	long mHandle;
	public LCAudioTalker(String url, boolean bTls, String psk)
	{
		// The handle comes from native code; a 0 result leaves every guarded call returning 0.
		mHandle = createAudioTalker(url, bTls, psk);
	}
	
	public void destroy()
	{
		destroyAudioTalker(mHandle);
		mHandle = 0;
	}
	
	public int setListener(Object listener)
	{
		if (mHandle == 0)
			return 0;
		return setListener(listener, mHandle);
	}
	
	public int startTalk()
	{
		if (mHandle == 0)
			return 0;
		return startTalk(mHandle);
	}
	
	public int stopTalk()
	{
		if (mHandle == 0)
			return 0;
		return stopTalk(mHandle);
	}
	
	public int startSampleAudio()
	{
		if (mHandle == 0)
			return 0;
		return startSampleAudio(mHandle);
	}
	
	public int stopSampleAudio()
	{
		if (mHandle == 0)
			return 0;
		return stopSampleAudio(mHandle);
	}
	
	private native static long createAudioTalker(String url, boolean bTls, String psk);
	private native static void destroyAudioTalker(long handle);
	private native static int setListener(Object listener, long handle);
	
	private native static int startTalk(long handle);
	private native static int stopTalk(long handle);
	
	private native static int startSampleAudio(long handle);
	private native static int stopSampleAudio(long handle);
	
}
