/*
 * Checks the WAV writer and the PCM mixer on small byte arrays. writeWav puts a 44-byte header
 * before the buffers, which follow in order. pcmmix adds two chunks as little-endian 16-bit
 * samples and clamps each sum to the short range.
 */
package com.brinofen.mwuaah.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WriteFileTest {

	@Test
	public void wavHoldsAHeaderForTheRecorderFormatAndAllBuffers() throws Exception {
		ArrayList<byte[]> pcm = new ArrayList<byte[]>();
		pcm.add(new byte[] { 1, 2, 3, 4 });
		pcm.add(new byte[] { 5, 6 });
		File wav = File.createTempFile("rec", ".wav");
		assertEquals(wav, new WriteFile().writeWav(pcm, wav, 6));
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// The file holds 44 header bytes plus the 6 data bytes of the two buffers.
		assertEquals(50, b.capacity());
		assertEquals(0x46464952, b.getInt(0)); // "RIFF"
		// The RIFF size counts everything after the first 8 bytes: 50 − 8 = 42.
		assertEquals(42, b.getInt(4));
		assertEquals(1, b.getShort(20)); // PCM
		assertEquals(1, b.getShort(22)); // mono
		assertEquals(16000, b.getInt(24));
		assertEquals(16, b.getShort(34));
		// The data chunk size equals the 6 PCM bytes written.
		assertEquals(6, b.getInt(40));
		// The file's last byte is the last byte of the second buffer.
		assertEquals(6, b.get(49));
	}

	@Test
	public void mixAddsSamplesAndClampsToTheShortRange() {
		byte[] mic = { 0x00, 0x70, 0x00, (byte) 0x90, 0x10, 0x00, 0x01, 0x00 };
		byte[] face = { 0x00, 0x70, 0x00, (byte) 0x90, 0x05, 0x00, 0x7f, 0x7f };
		// only the first 6 bytes of the face chunk were read
		byte[] out = new WriteFile().pcmmix(mic, face, 6);
		// 0x7000 + 0x7000 clamps to 0x7fff and 0x9000 + 0x9000 clamps to 0x8000, while 0x10 + 0x05
		// gives 0x15; the last mic sample stays 0x0001 because only 6 face bytes count.
		assertArrayEquals(new byte[] { (byte) 0xff, 0x7f, 0x00, (byte) 0x80, 0x15, 0x00, 0x01, 0x00 }, out);
	}
}
