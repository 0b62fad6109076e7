/*
 * Writes 16 kHz mono 16-bit PCM recordings to disk and mixes sample buffers. writeWav builds a
 * playable file from buffered chunks in one pass. writeWb streams chunks into the upload file
 * through a stream kept open between calls. finish must run after the last chunk to flush and
 * close that stream, so the next recording starts a fresh file. pcmmix adds a second signal onto a
 * microphone buffer.
 */
package com.brinofen.mwuaah.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * 录音文件的写入：16kHz、单声道、16位 PCM。writeWav 写出用于回放的 WAV 文件，writeWb 写出上传用的
 * .wb+ 文件，pcmmix 把表情声音混入麦克风的声音。
 */
public class WriteFile {

	private static final String LOGTAG = "WriteFile";
	private static final int SAMPLE_RATE = 16000;
	private static final int CHANNELS = 1;
	private static final int BITS = 16;

	/** 录音质量：高、中、低（AMR-WB 的编码模式号），下标即设置中保存的 voicelevel */
	public static final int[] VOICELELVE = { 8, 5, 2 };
	/** 当前录音质量 */
	public static int LELVE = VOICELELVE[0];

	/**
	 * Open from the first writeWb call of a recording until finish; while it is null, the next
	 * writeWb truncates and reopens the file.
	 */
	private FileOutputStream wbOut = null;

	/**
	 * 写 44 字节的 RIFF/WAVE 头和全部 PCM 数据，返回 wav；写失败时返回 null。头中的数据长度取实际写入的字节数
	 * （录音线程给出的 totalBytes 只用于日志）。
	 */
	public File writeWav(ArrayList<byte[]> pcm, File wav, int totalBytes) {
		RandomAccessFile out = null;
		try {
			out = new RandomAccessFile(wav, "rw");
			// Truncate first, so a longer earlier file leaves no stale tail after the new data.
			out.setLength(0);
			// Reserve 44 zero bytes for the header, which is filled in once the data length is
			// known.
			out.write(new byte[44]);
			int dataLen = 0;
			// 录音线程可能仍在追加，只写当前已有的部分
			int count = pcm.size();
			for (int i = 0; i < count; i++) {
				byte[] buf = pcm.get(i);
				out.write(buf);
				dataLen += buf.length;
			}
			// Seek back and overwrite the placeholder with the real header. For example, 32000
			// data bytes give a RIFF size of 32036 and a data size of 32000.
			out.seek(0);
			out.write(wavHeader(dataLen));
			CommFunc.PrintLog(Log.VERBOSE, LOGTAG, "writeWav:" + dataLen + "/" + totalBytes);
			return wav;
		} catch (IOException e) {
			CommFunc.PrintLog(Log.WARN, LOGTAG, "writeWav:" + e.getMessage());
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static byte[] wavHeader(int dataLen) {
		// 16000 * 1 * 16 / 8 = 32000 bytes per second.
		int byteRate = SAMPLE_RATE * CHANNELS * BITS / 8;
		byte[] h = new byte[44];
		putAscii(h, 0, "RIFF");
		putInt(h, 4, 36 + dataLen);
		putAscii(h, 8, "WAVE");
		putAscii(h, 12, "fmt ");
		putInt(h, 16, 16);
		putShort(h, 20, 1); // PCM
		putShort(h, 22, CHANNELS);
		putInt(h, 24, SAMPLE_RATE);
		putInt(h, 28, byteRate);
		putShort(h, 32, CHANNELS * BITS / 8);
		putShort(h, 34, BITS);
		putAscii(h, 36, "data");
		putInt(h, 40, dataLen);
		return h;
	}

	private static void putAscii(byte[] b, int off, String s) {
		for (int i = 0; i < s.length(); i++) {
			b[off + i] = (byte) s.charAt(i);
		}
	}

	private static void putInt(byte[] b, int off, int v) {
		for (int i = 0; i < 4; i++) {
			// Writes the lowest byte first (little-endian), as WAV requires; 32000 (0x7D00)
			// becomes 00 7D 00 00.
			b[off + i] = (byte) (v >> (8 * i));
		}
	}

	private static void putShort(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
	}

	/**
	 * 把一段录音追加到上传文件，返回写入的字节数。每次录音的第一段重写该文件。
	 * Maven 仓库中没有可用的 AMR-WB 编码器，这里保留原样的 PCM 数据（不编码，LELVE 不起作用）。
	 */
	public int writeWb(byte[] pcm, File wb) {
		try {
			if (wbOut == null) {
				wbOut = new FileOutputStream(wb, false);
			}
			wbOut.write(pcm);
			return pcm.length;
		} catch (IOException e) {
			CommFunc.PrintLog(Log.WARN, LOGTAG, "writeWb:" + e.getMessage());
		}
		return 0;
	}

	/**
	 * 最后一段写完后关闭上传文件
	 */
	public void finish() {
		if (wbOut != null) {
			try {
				wbOut.flush();
				wbOut.close();
			} catch (IOException e) {
				CommFunc.PrintLog(Log.WARN, LOGTAG, "finish:" + e.getMessage());
			}
			wbOut = null;
		}
	}

	/**
	 * 逐个采样（16位小端）把 face 的前 size 字节混入 mic，超出 short 范围时截断。返回与 mic 等长的新数组。
	 */
	public byte[] pcmmix(byte[] mic, byte[] face, int size) {
		byte[] out = mic.clone();
		// Mixes only the overlap of size and both buffers, rounded down to an even count so no
		// half sample is read. For example, size 5 with longer buffers mixes 4 bytes (two
		// samples), and the rest of mic is copied unchanged.
		int n = Math.min(Math.min(size, face.length), mic.length) & ~1;
		for (int i = 0; i < n; i += 2) {
			int a = (short) ((mic[i] & 0xff) | (mic[i + 1] << 8));
			int b = (short) ((face[i] & 0xff) | (face[i + 1] << 8));
			// Clamps the sum to the short range; 30000 + 10000 = 40000 becomes 32767.
			int s = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, a + b));
			out[i] = (byte) s;
			out[i + 1] = (byte) (s >> 8);
		}
		return out;
	}
}
