package unnamed;

import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * Acts as its own prepared, completion and error listener. Events from a player other than the
 * current one only stop and release that player; the fields are left alone.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public interface PlayCallback {
		void onResult(boolean success, String message);
	}

	public MediaPlayer player;
	public long position;
	public PlayCallback callback;
	public int duration;
	public boolean prepared;

	public AudioPlayer() {
	}

	public static boolean exists(String name) {
		return AudioUtils.deleteAudio("/qk/audio/record/", name);
	}

	/**
	 * Matches the prefix anywhere in the file name. Returns 0 when the directory is null; any
	 * exception, such as a null listing, ends the scan and returns the count so far.
	 */
	public static int deleteRecords(String prefix) {
		int count = 0;
		try {
			File dir = AudioUtils.getAudioDir("/qk/audio/record/");
			if (dir == null) {
				return count;
			}
			File[] files = dir.listFiles();
			for (File f : files) {
				if (f.getName().contains(prefix)) {
					f.delete();
					count++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * An empty or null name falls back to a file name derived from the url.
	 */
	public File getRecordFile(String url, String name) {
		return AudioUtils.downloadAudio(url, "/qk/audio/record/",
				TextUtils.isEmpty(name) ? AppPaths.toFileName(url) : name);
	}

	public File getRecordFile(String name) {
		return AudioUtils.getAudioFile("/qk/audio/record/", AppPaths.toFileName(name));
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Only the current player clears the fields. The callback fires for either player.
		if (mp.equals(player)) {
			player.stop();
			player.release();
			player = null;
			int sign = position < 0 ? -1 : position == 0 ? 0 : 1;
			prepared = false;
		} else {
			mp.stop();
			mp.release();
		}
		if (callback != null) {
			callback.onResult(true, "");
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (mp.equals(player)) {
			player.stop();
			player.release();
			player = null;
			int sign = position < 0 ? -1 : position == 0 ? 0 : 1;
			prepared = false;
		} else {
			mp.stop();
			mp.release();
		}
		if (callback != null) {
			callback.onResult(false,
					"error: what " + what + " extra " + extra);
		}
		
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mp.equals(player)) {
			prepared = true;
			// getDuration() can be negative when no duration is known, so it is clamped to 0.
			duration = mp.getDuration();
			if (duration < 0) {
				duration = 0;
			}
			int sign = position < 0 ? -1 : position == 0 ? 0 : 1;
		} else {
			mp.stop();
			mp.release();
		}
	}

	/**
	 * prepare() blocks the caller. Any failure in setup, prepare or start returns false without
	 * calling the callback.
	 */
	public synchronized boolean play(String path, PlayCallback callback) {
		player = new MediaPlayer();
		try {
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			// The callback is stored before the data source is set, so later listener events can
			// reach it.
			this.callback = callback;
			player.setDataSource(path);
			boolean success = true;
			// Reset before preparing so a stale true from an earlier player is not seen.
			prepared = false;
			player.prepare();
			player.start();
			return success;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * stop() is only called while playing; release() is valid in any state. Clearing the callback
	 * means no onResult arrives after this.
	 */
	public synchronized void stop() {
		try {
			if (player != null) {
				if (player.isPlaying()) {
					player.stop();
				}
				player.release();
				player = null;
				int sign = position < 0 ? -1 : position == 0 ? 0 : 1;
				prepared = false;
			}
			callback = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
