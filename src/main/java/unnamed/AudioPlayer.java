/*
 * Plays recorded voice files with MediaPlayer and raw PCM recordings with AudioTrack, and finds,
 * downloads and deletes files in the record directory. play(path, callback) sends completion and
 * errors to this object's listener methods, which release the current player and report to
 * PlayCallback. play(path, startMs) reports the natural end to PlayerListener, and play(offsetMs,
 * pcmPath) streams the file on its own thread, reporting to Listener. Each play variant first
 * releases any MediaPlayer still held in player. stop() also ends PCM playback by clearing
 * pcmPlaying and pcmThread, which the worker checks before each chunk.
 */
package unnamed;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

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
		return AudioUtils.getAudioFile("/qk/audio/record/", name) != null;
	}

	/**
	 * Deletes every file in the record directory whose name contains prefix and returns the number
	 * of matches. An empty prefix matches every file, a missing directory returns 0, and an
	 * exception prints its trace and returns the count reached so far.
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
	 * A null or empty name falls back to AppPaths.toFileName(url), so the same url maps to the
	 * same file in the record directory.
	 */
	public File getRecordFile(String url, String name) {
		return AudioUtils.downloadAudio(url, "/qk/audio/record/",
				TextUtils.isEmpty(name) ? AppPaths.toFileName(url) : name);
	}

	/**
	 * The name goes through AppPaths.toFileName before the lookup, so a url can be passed as well
	 * as a plain name.
	 */
	public File getRecordFile(String name) {
		return AudioUtils.getAudioFile("/qk/audio/record/", AppPaths.toFileName(name));
	}
	
	/**
	 * Only the current player is released and marked unprepared. A different MediaPlayer that
	 * still has this listener is just stopped and released, and PlayCallback gets success in both
	 * cases.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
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

	/**
	 * stop() can throw IllegalStateException on a player in its error state, so it is caught to
	 * make sure release() still runs. The callback gets failure with the what/extra codes.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (mp.equals(player)) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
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

	/**
	 * getDuration can report a negative value when the length is unknown, so duration is clamped
	 * to 0.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mp.equals(player)) {
			prepared = true;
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
	 * prepare() runs synchronously here, so start() follows at once. The callback is stored before
	 * setDataSource so later completion or error events reach it. On an argument, state or IO
	 * failure the new player is released and false returned.
	 */
	public synchronized boolean play(String path, PlayCallback callback) {
		if (player != null) {
			player.release();
		}
		player = new MediaPlayer();
		try {
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			this.callback = callback;
			player.setDataSource(path);
			boolean success = true;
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
		if (player != null) {
			player.release();
			player = null;
		}

		return false;
	}

	/**
	 * Clearing callback means a caller that stopped gets no further PlayCallback result. The
	 * isPlaying check avoids calling stop() on a player that never started. PCM playback is ended
	 * as well.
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
			paused = false;
			stopPcm();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ------------------------------------------------------------------ editor previews

	/**
	 * Reports of the publish page's preview: finished (isStopped false at the natural end) with
	 * the path played, or stopped at a position in ms.
	 */
	public interface PlayerListener {
		void onFinished(boolean isStopped, String soundPath);

		void onStopped(int position);
	}

	/**
	 * Reports of the record page's preview of its PCM recording, positions in ms.
	 */
	public interface Listener {
		void onProgress(int offsetMs);

		void onStart(int offsetMs);

		void onStop();
	}

	public Context context;
	public PlayerListener playerListener;
	public Listener listener;
	public boolean paused;
	/** Wave width and points per second of the record page (kept for its position maths). */
	public int viewWidth;
	public int pointsPerSecond;
	/**
	 * Volatile so the PCM worker sees stop() clearing it between chunks.
	 */
	private volatile boolean pcmPlaying;
	/**
	 * Each worker compares itself with this field, so a thread replaced by a newer play or cleared
	 * by stop leaves its loop and does not reset the newer thread's pcmPlaying.
	 */
	private volatile Thread pcmThread;

	public AudioPlayer(Context context) {
		this.context = context;
	}

	public AudioPlayer(Context context, int viewWidth, int pointsPerSecond) {
		this.context = context;
		this.viewWidth = viewWidth;
		this.pointsPerSecond = pointsPerSecond;
	}

	public void setPlayerListener(PlayerListener listener) {
		this.playerListener = listener;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Removes the recorded voice file name.
	 */
	public static boolean delete(String name) {
		return AudioUtils.deleteAudio("/qk/audio/record/", name);
	}

	/**
	 * Plays a file from startMs. The end is reported to the PlayerListener as
	 * onFinished(false, path). Returns false when the file can't be played.
	 */
	public synchronized boolean play(final String path, int startMs) {
		stop();
		player = new MediaPlayer();
		try {
			player.setDataSource(path);
			// The listener clears player only while mp is still the current one, so a late
			// completion from a replaced player cannot release a newer one. PlayerListener is
			// called outside the lock.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					synchronized (AudioPlayer.this) {
						if (mp == player) {
							player.release();
							player = null;
							paused = false;
						}
					}
					if (playerListener != null) {
						playerListener.onFinished(false, path);
					}
				}
			});
			player.prepare();
			duration = Math.max(player.getDuration(), 0);
			prepared = true;
			// Zero and negative starts play from the beginning without a seek.
			if (startMs > 0) {
				player.seekTo(startMs);
			}
			player.start();
			paused = false;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			player.release();
			player = null;
			prepared = false;
			return false;
		}
	}

	/**
	 * Covers both PCM and MediaPlayer playback. isPlaying throws IllegalStateException on a player
	 * in an invalid state, which is reported as not playing.
	 */
	public synchronized boolean isPlaying() {
		try {
			return pcmPlaying || (player != null && player.isPlaying());
		} catch (IllegalStateException e) {
			return false;
		}
	}

	public synchronized boolean isPaused() {
		return player != null && paused;
	}

	/**
	 * The pause position in ms goes to PlayerListener.onStopped, which a caller can later pass to
	 * play(path, startMs).
	 */
	public synchronized void pause() {
		try {
			if (player != null && player.isPlaying()) {
				player.pause();
				paused = true;
				if (playerListener != null) {
					playerListener.onStopped(player.getCurrentPosition());
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only a pause made through pause() is resumed, because paused is set nowhere else.
	 */
	public synchronized void resume() {
		try {
			if (player != null && paused) {
				player.start();
				paused = false;
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Position of the file being played, in ms; 0 when nothing plays.
	 */
	public synchronized int getCurrentPosition() {
		try {
			return player != null ? player.getCurrentPosition() : 0;
		} catch (IllegalStateException e) {
			return 0;
		}
	}

	/**
	 * Plays the record page's PCM file (16000 Hz, mono, 16-bit) from offsetMs on a background
	 * thread: onStart(offsetMs), then onProgress with the position about every 50 ms, and onStop
	 * at the end or after stop().
	 */
	public synchronized void play(final int offsetMs, final String pcmPath) {
		stop();
		final int sampleRate = AudioRecorder.SAMPLE_RATE;
		// 16-bit mono needs 2 bytes per sample, so with a 16000 Hz rate this is 16000*2/1000 = 32
		// bytes per ms.
		final int bytesPerMs = sampleRate * 2 / 1000;
		pcmPlaying = true;
		pcmThread = new Thread("AudioPlayer-pcm") {
			@Override
			public void run() {
				AudioTrack track = null;
				FileInputStream in = null;
				try {
					int minBuf = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT);
					// One chunk holds 50 ms of audio: 32*50 = 1600 bytes at 16000 Hz. It is raised
					// to the AudioTrack minimum if that is larger.
					int bufSize = Math.max(minBuf, bytesPerMs * 50);
					track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT, bufSize, AudioTrack.MODE_STREAM);
					in = new FileInputStream(pcmPath);
					// For example, offsetMs 1000 skips 32000 bytes. The loop repeats because skip
					// may move fewer bytes, and it stops at end of file. A negative offset skips
					// nothing, but onStart still receives it unchanged.
					long skip = (long) Math.max(offsetMs, 0) * bytesPerMs;
					while (skip > 0) {
						long n = in.skip(skip);
						if (n <= 0) {
							break;
						}
						skip -= n;
					}
					track.play();
					if (listener != null) {
						listener.onStart(offsetMs);
					}
					byte[] buffer = new byte[bytesPerMs * 50];
					long written = 0;
					int n;
					while (pcmPlaying && pcmThread == this && (n = in.read(buffer)) > 0) {
						// Masking the count to an even number writes only whole 16-bit samples,
						// while written still counts every byte read.
						track.write(buffer, 0, n & ~1);
						written += n;
						if (listener != null) {
							// With offsetMs 1000, three full chunks give written 4800, so the
							// reported position is 1000 + 4800/32 = 1150 ms.
							listener.onProgress(offsetMs + (int) (written / bytesPerMs));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (in != null) {
							in.close();
						}
					} catch (IOException ignored) {
					}
					if (track != null) {
						try {
							track.stop();
						} catch (IllegalStateException ignored) {
						}
						track.release();
					}
					// Only the still-current thread clears pcmPlaying, so a worker superseded by a
					// newer play does not stop the newer one. onStop is sent in both cases.
					synchronized (AudioPlayer.this) {
						if (pcmThread == this) {
							pcmPlaying = false;
						}
					}
					if (listener != null) {
						listener.onStop();
					}
				}
			}
		};
		pcmThread.start();
	}

	/**
	 * Nothing waits for the worker here; it finishes its current chunk, fails the loop check, and
	 * releases the track in its finally block.
	 */
	private void stopPcm() {
		pcmPlaying = false;
		pcmThread = null;
	}
}
