/*
 * Records 16 kHz mono 16-bit microphone audio, plays recordings and short sound resources, and
 * reports state and errors to registered listeners. startRecord creates a WAV file and a .wb+
 * file, sets the recording state and starts two threads. Recording reads the microphone into
 * bufferList, mixing in a raw sound resource while haveMix is set. Mixing writes each buffer to
 * the .wb+ file and, once recording ends, writes the whole list as WAV. Any state other than
 * recording ends the read loop, and a Handler then shows a progress dialog and holds the working
 * state until Mixing finishes; a ringing phone stops everything.
 */
package com.brinofen.mwuaah.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

// 录音管理类
public class RecordManager extends PhoneStateListener implements
		android.media.MediaPlayer.OnCompletionListener,
		android.media.MediaPlayer.OnErrorListener {
	/**
	 * State values passed to listeners; WORKING_STATE holds from the end of a take until its files
	 * are written, and startRecord is ignored meanwhile.
	 */
	public static final int PLAYING_STATE = 2;
	public static final int WORKING_STATE = 3;
	public static final int IDLE_STATE = 0;
	public static final int RECORDING_STATE = 1;
	/**
	 * Error codes passed to OnStateChangedListener.onError.
	 */
	public static final int NO_ERROR = 0;
	public static final int SDCARD_ACCESS_ERROR = 1;
	public static final int INTERNAL_ERROR = 2;
	public static final int IN_CALL_RECORD_ERROR = 3;
	static final String SAMPLE_PREFIX = "recording";
	static final String SAMPLE_PATH_KEY = "sample_path";
	static final String SAMPLE_LENGTH_KEY = "sample_length";
	private OnStartPlayFace onStartPlayFace;
	ArrayList<OnStateChangedListener> listenerList;
	/**
	 * Read by the Recording and Mixing threads to learn when recording has ended; set from the
	 * caller's thread and from the Handler.
	 */
	int nowState = IDLE_STATE;
	protected final String recordmanager = null;
	public String m_playfilepath = "";
	Context context;
	int recBufSize;
	int bufSize;
	int resID = 0;
	TelephonyManager teleManager = null;
	/**
	 * Each Recording thread replaces this with a new list that Mixing then reads, so the reference
	 * is shared between the two threads; buffers are appended in capture order and end with one
	 * empty buffer.
	 */
	volatile ArrayList<byte[]> bufferList = null;
	WriteFile write = null;
	File wavFile;
	File wbFile;
	File faceFile;
	File playFile;
	ProgressDialog dialog = null;
	private String LOGTAG = "RecordManager";

	// 16K采集率
	final static  int frequency = 16000;
	// 格式
	final static int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
	// 16Bit
	final static int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	static File file = null;

	long mSampleStart = 0L;
	long recorderTimeLength = 0L;
	/**
	 * Bytes of PCM read from the microphone in the current take; writeWav receives it when the WAV
	 * file is written.
	 */
	int recorderFileLength = 0;
	/**
	 * Sum of the sizes writeWb returns for each buffer; getfileLength reports it.
	 */
	int recorderWbLength = 0;
	/**
	 * haveMix makes Recording mix resource resID into captured audio; isMixing marks that a sound
	 * resource is playing through mPlayer.
	 */
	boolean haveMix = false;
	boolean isMixing = false;
	MediaPlayer mPlayer = null;
	volatile AudioRecord audioRecord = null;
	long duration;// 录音时长
	InputStream fis = null;

	/**
	 * Registers for call-state changes, so a ringing phone stops recording and playback. If the
	 * minimum buffer size query fails, 3000 bytes is used; reads use twice the size, so a minimum
	 * of 1280 gives 2560-byte reads.
	 */
	public RecordManager(Context context) {
		this.context = context;

		this.duration = 0L;
		this.recBufSize = AudioRecord.getMinBufferSize(frequency,
				channelConfiguration, audioEncoding);
		if (this.recBufSize == AudioRecord.ERROR_BAD_VALUE
				|| this.recBufSize == AudioRecord.ERROR) {
			CommFunc.PrintLog(1, LOGTAG, "recBufSize = "
					+ this.recBufSize);
			this.recBufSize = 3000;
		}

		this.bufSize = this.recBufSize * 2;
		this.teleManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		this.teleManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);

	}

	public long getfileLength() {
		return recorderWbLength;
	}

	public void setPosition(int position) {

		if (nowState == PLAYING_STATE && mPlayer != null) {
			mPlayer.seekTo(position);
		}
	}

	/**
	 * Returns progress in thousandths: while recording, of the 90-second maximum, so 45 s gives
	 * 45000*1000/90000 = 500; while playing, of the track duration. Going past 1000 stops
	 * recording or playback.
	 */
	public int getPosition() {
		int position = 0;
		if (nowState == IDLE_STATE) {
			position = 0;
		} else {
			switch (nowState) {
			case RECORDING_STATE:
				position = (int) (1000 * getSampleLength() / 90000);
				break;
			case PLAYING_STATE:
				position = mPlayer.getCurrentPosition() * 1000
						/ mPlayer.getDuration();
				break;
			}

			if (position > 1000) {
				stop();
			}

		}

		return position;
	}

	/**
	 * A listener already in the list is not added again.
	 */
	public void setOnStateChangedListener(OnStateChangedListener listener) {
		if (listenerList == null) {
			listenerList = new ArrayList<OnStateChangedListener>();
		}
		;

		if (listenerList.contains(listener) == false) {
			listenerList.add(listener);
		}
		;
	}

	public void removeOnStateChanageListener(OnStateChangedListener listener) {
		if (listenerList != null && listenerList.contains(listener)) {
			listenerList.remove(listener);
		}
		;
	}

	public int state() {
		return nowState;
	}

	/**
	 * Whole seconds since recording or playback started, or 0 in any other state.
	 */
	public int progress() {
		return (nowState == RECORDING_STATE || nowState == PLAYING_STATE) ? (int) ((System
				.currentTimeMillis() - mSampleStart) / 1000)
				: 0;
	}

	/**
	 * While recording returns 90000 ms, the maximum getPosition uses; otherwise the length
	 * measured when the last recording stopped.
	 */
	public long sampleLength() {
		return nowState == RECORDING_STATE ? 90000 : duration;
	}

	public long getSampleLength() {
		recorderTimeLength = System.currentTimeMillis() - mSampleStart;
		return recorderTimeLength > 0 ? recorderTimeLength : 0;
	}

	public String getCreatTime() {
		return (new SimpleDateFormat("yyyy-MM-dd kk:mm:ss"))
				.format(new Date(mSampleStart));
	}

	public File sampleFile() {
		return playFile;
	}

	public void record() {
	}

	public String getWbFilePath() {
		return wbFile == null ? null : wbFile.getAbsolutePath();
	}

	public String getWavFilePath() {
		return wavFile == null ? null : wavFile.getAbsolutePath();
	}

	public boolean haveRecordFile() {
		return wbFile == null || wavFile == null ? false : true;
	}

	public void delete() {
		stop();

		// The recording's own files are deleted (never a file played from elsewhere). All
		// references are cleared regardless.
		if (wavFile != null) {
			wavFile.delete();
			if (wbFile != null) {
				wbFile.delete();
			}
		}
		;
		wbFile = null;
		playFile = null;
		wavFile = null;

		recorderTimeLength = 0;

		setState(IDLE_STATE);
	}

	public void clear() {

		stop();

		recorderTimeLength = 0;

		setState(IDLE_STATE);
	}

	/**
	 * Files are created only when none exist, so after clear the next take reuses the same two
	 * files and WriteFile, while after delete it creates new ones.
	 */
	public void startRecord() {
		if (nowState == WORKING_STATE) {
			return;
		}

		duration = 0;
		mSampleStart = 0;
		stop();
		recorderFileLength = 0;
		recorderWbLength = 0;

		if (wavFile == null) {
			File sampleDir = new File(ConfigHelper.RECORD_PATH);

			try {
				wavFile = File.createTempFile(SAMPLE_PREFIX, ".wav", sampleDir);
				wbFile = File.createTempFile(SAMPLE_PREFIX, ".wb+", sampleDir);
				this.write = new WriteFile();
			} catch (IOException e) {

				setError(SDCARD_ACCESS_ERROR);
				return;
			}
		}
		// Set before the threads start because the Recording loop runs only while the state is
		// RECORDING_STATE.
		setState(RECORDING_STATE);

		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				frequency, channelConfiguration, audioEncoding, this.bufSize);
		if (audioRecord != null) {
			// Mixing waits for the list that Recording makes, not the last take's
			bufferList = null;
			Recording Rthread = new Recording();
			Mixing Mthread = new Mixing();
			Rthread.start();
			Mthread.start();
			mSampleStart = System.currentTimeMillis();
		}
	}

	/**
	 * Setting the idle state is what ends the Recording loop; that thread then posts message 0 and
	 * releases the recorder.
	 */
	public void stopRecording() {
		if (audioRecord != null) {
			setState(IDLE_STATE);
			this.duration = System.currentTimeMillis() - mSampleStart;
		}
	}

	/**
	 * The source is chosen in order: the given path if it names an existing file, then the current
	 * playFile, then this recording's WAV.
	 */
	public void startPlayback(String file) {

		stop();
		if (file != null) {
			File m_file = new File(file);

			if (m_file.isFile()) {
				playFile = m_file;
			}
		}

		if (playFile == null && wavFile != null) {
			playFile = wavFile;
		}
		;

		// prepare runs synchronously, so start can follow at once; an IOException reports
		// SDCARD_ACCESS_ERROR, a bad argument INTERNAL_ERROR.
		if (playFile != null) {
			mPlayer = new MediaPlayer();
			try {
				mPlayer.setDataSource(playFile.getAbsolutePath());
				mPlayer.setOnCompletionListener(this);
				mPlayer.setOnErrorListener(this);
				mPlayer.prepare();
				mPlayer.start();
			} catch (IllegalArgumentException e) {
				setError(INTERNAL_ERROR);
				mPlayer = null;
				return;
			} catch (IOException e) {
				setError(SDCARD_ACCESS_ERROR);
				mPlayer = null;
				return;
			}

			// While playing, recorderTimeLength holds the track length in ms.
			recorderTimeLength = mPlayer.getDuration();
			mSampleStart = System.currentTimeMillis();
			setState(PLAYING_STATE);

		}

	}

	/**
	 * resID is stored even when the call is ignored, and Recording reads it when it starts mixing.
	 * The call is ignored while a sound is already playing or during playback.
	 */
	public void startPlayFace(int resid) {
		resID = resid;
		if (!this.isMixing
				&& !(nowState == PLAYING_STATE)) {

			this.mPlayer = MediaPlayer.create(context, resid);
			try {
				this.mPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								isMixing = false;
								mPlayer.release();
								mPlayer = null;
								if (onStartPlayFace != null) {
									onStartPlayFace.onPlayFaceEnd();
								}

							}
						});
				// While recording the sound is muted; haveMix makes Recording add the same
				// resource to the captured audio instead.
				if (nowState == RECORDING_STATE) {
					mPlayer.setVolume(0, 0);
				}
				mPlayer.start();
				this.isMixing = true;
				if (nowState == RECORDING_STATE) {
					this.haveMix = true;
				}
			} catch (IllegalArgumentException e) {
				setError(INTERNAL_ERROR);
				mPlayer = null;
				return;
			}
		}
	}

	public void stopPlayback() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
			setState(IDLE_STATE);
		}

	}

	/**
	 * mPlayer serves both playback and sound resources, so stopPlayback ends either; the face
	 * listener is then told that any playing sound ended.
	 */
	public void stop() {
		stopRecording();

		stopPlayback();
		if (this.isMixing) {
			this.isMixing = false;
			if (this.onStartPlayFace != null) {
				this.onStartPlayFace.onPlayFaceEnd();
			}
		}

	}

	/**
	 * Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {

		stop();

		setError(SDCARD_ACCESS_ERROR);

		return true;
	}

	public void onCompletion(MediaPlayer mp) {
		stop();
	}

	/**
	 * Listeners hear only of real changes; setting the current state again does nothing.
	 */
	private void setState(int state) {
		if (state == nowState) {
			return;
		}
		;

		nowState = state;
		signalStateChanged(nowState);
	}

	/**
	 * Besides the listeners, the idle state tells onStartPlayFace that playback and any sound
	 * ended, and the playing state that playback started.
	 */
	private void signalStateChanged(int state) {
		if (listenerList != null) {
			int listenerCount = listenerList.size();

			for (int i = 0; i < listenerCount; ++i) {
				OnStateChangedListener listener = listenerList.get(i);
				listener.onStateChanged(state);
			}
			;
		}
		;
		if (this.onStartPlayFace != null) {
			if (state == IDLE_STATE) {
				this.onStartPlayFace.onPlayingState(false);
				this.onStartPlayFace.onPlayFaceEnd();

			} else if (state == PLAYING_STATE) {
				this.onStartPlayFace.onPlayingState(true);
			}
		}
	}

	private void setError(int error) {
		if (listenerList != null) {
			int listenerCount = listenerList.size();

			for (int i = 0; i < listenerCount; ++i) {
				OnStateChangedListener listener = listenerList.get(i);

				listener.onError(error);
			}
			;
		}
		;
	}

	public interface OnStateChangedListener {
		public void onStateChanged(int state);

		public void onError(int error);
	}

	/**
	 * i is the 1-based number of the next buffer. For three audio buffers the list ends with four
	 * entries, the last empty; buffers 1 to 3 go to the .wb+ file as they arrive, and at i = 4,
	 * after recording ends, the whole list becomes the WAV, the empty buffer is written, i equals
	 * the size and message 1 is posted.
	 */
	private class Mixing extends Thread {
		byte[] buffer = null;

		public void run() {
			int i = 1;
			boolean haveWav = false;
			while (true) {
				// Waits by looping until Recording has made the new list and added buffer i.
				if (bufferList == null || bufferList.size() < i) {

					continue;
				}
				buffer = bufferList.get(i - 1);
				// Recording may still add its last buffer and then posts message 0; it clears
				// audioRecord after that, so the WAV below holds every buffer and message 1
				// always comes after message 0.
				while (nowState != RECORDING_STATE && audioRecord != null) {
				}
				if (!haveWav && nowState != RECORDING_STATE) {
					playFile = write.writeWav(bufferList, wavFile,
							recorderFileLength);
					haveWav = true;
				}
				recorderWbLength += write.writeWb(buffer, wbFile);
				// Ends only after the WAV is written (recording has ended, so the list is whole) and
				// the last buffer is written. Message 1 then dismisses the progress dialog.
				if (haveWav && i == bufferList.size()) {
					write.finish();
					messageHandle.sendEmptyMessage(1);
					break;
				}
				i++;
			}

		}

	}

	/**
	 * Runs on the looper of the thread that built this manager; Recording and Mixing post to it.
	 * Message 1 restores the idle state directly, so listeners hear of it only when a progress
	 * dialog was shown.
	 */
	private Handler messageHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				// The progress dialog is shown only when a user is logged in.
				if (ConfigHelper.LoginUserID != null
						&& !ConfigHelper.LoginUserID.equals("")) {
					showProgress();
				}

				// Kept as the state while compressing, so startRecord waits for it to end
				setState(WORKING_STATE);

				break;
			case 1:
				// Compressing is over: a recording may start again
				if (nowState == WORKING_STATE) {
					nowState = IDLE_STATE;
				}
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
					signalStateChanged(IDLE_STATE);
				}
				break;
			case 2:
				// The recorder failed: the recording is over, and the listeners hear of it
				signalStateChanged(IDLE_STATE);
				setError(INTERNAL_ERROR);
				break;
			}
		}
	};

	private class Recording extends Thread {
		byte[] buffer = null;
		byte[] rbuffer = null;

		public void run() {
			// buffer is reused for every read, so each read is copied into an array of exactly the
			// bytes read before being queued.
			buffer = new byte[bufSize];
			byte[] faceBuffer = null;
			bufferList = new ArrayList<byte[]>();

			if (audioRecord != null) {
				boolean failed = false;
				try {
					audioRecord.startRecording();
				} catch (Exception e) {
					CommFunc.PrintLog(1, LOGTAG, "run---"
							+ e.getMessage());
					failed = true;
				}
				Resources r = context.getResources();

				// Setting any other state, for example through stopRecording, ends this loop, and so
				// does a recorder that fails to start or to read (a negative error code). The
				// recorder is then released and message 0 (2 on a failure) is posted.
				while (!failed && nowState == RECORDING_STATE) {
					int bufferReadResult = audioRecord.read(buffer, 0, bufSize);
					if (bufferReadResult < 0) {
						failed = true;
						break;
					}
					recorderFileLength += bufferReadResult;
					rbuffer = new byte[bufferReadResult];

					System.arraycopy(buffer, 0, rbuffer, 0, bufferReadResult);

					// While mixing, each captured chunk is combined by pcmmix with up to bufSize
					// bytes of the resource; when the resource runs out, the plain chunk is queued
					// and mixing stops. If a read throws, that chunk is not queued.
					if (!haveMix) {
						bufferList.add(rbuffer);
					} else {
						try {

							// Skip the 44-byte WAV header of the mixed-in resource
							if (fis == null) {
								fis = r.openRawResource(resID);
								fis.read(new byte[44]);
								faceBuffer = new byte[bufSize];
							}

							int size = fis.read(faceBuffer);

							if (size > 0) {
								bufferList.add(write.pcmmix(rbuffer, faceBuffer, size));
							} else {
								fis.close();
								fis = null;
								bufferList.add(rbuffer);
								haveMix = false;
							}

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if (fis != null) {
					try {
						fis.close();
						fis = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (failed) {
					// Ends the recording here, as a stop does
					nowState = IDLE_STATE;
				}
				// An empty last buffer, added after the loop, gives Mixing one buffer to take after
				// the stop even when the stop came after the last read.
				bufferList.add(new byte[0]);
				messageHandle.sendEmptyMessage(failed ? 2 : 0);

				if (fis != null) {
					try {
						fis.close();
						fis = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				audioRecord.release();
				audioRecord = null;
			}
		}
	}

	/**
	 * A cancelable spinner; the Handler dismisses it when Mixing finishes.
	 */
	public void showProgress() {
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("语音压缩中,请稍候... ");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.show();
	}

	public void setOnStartPlayFace(OnStartPlayFace onStartPlayFace) {
		this.onStartPlayFace = onStartPlayFace;
	}

	public interface OnStartPlayFace {
		public void onPlayFaceEnd();

		public void onPlayingState(boolean isplaying);
	}

	/**
	 * Only a ringing phone stops recording and playback; an answered or idle call changes nothing.
	 */
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			stop();
			break;
		}
	}
}
