/*
 * Fingerprints a video file from its length and the bytes of its first and last 64 KiB,
 * memory-mapped read-only, and returns 16 lowercase hex digits, or null after logging when opening
 * or mapping fails.
 */
package com.prisario.mediaplayer.subtitle.download;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.LongBuffer;
import java.nio.channels.FileChannel;

import util.IoUtils;
import util.Logger;

public class MovieHasher {

	// Hash = file size + sum of the little-endian 64-bit words of the first and last 64 KiB
	@SuppressWarnings("resource")
	public static String computeHash(File file) {
		FileChannel input = null;
		long size = file.length();
		long chunkSizeForFile = Math.min(64 * 1024, size);
		try {
			input = new FileInputStream(file).getChannel();
			long head = sumLongs(input.map(FileChannel.MapMode.READ_ONLY, 0, chunkSizeForFile));
			// Below 64 KiB the tail also starts at 0, so the same bytes are counted twice.
			long tail = sumLongs(input.map(FileChannel.MapMode.READ_ONLY, Math.max(size - 64 * 1024, 0), chunkSizeForFile));
			return String.format("%016x", size + head + tail);
		} catch (Exception e) {
			Logger.error("SubtitlesHasher", e);
		} finally {
			IoUtils.closeQuietly(input);
		}
		return null;
	}

	private static long sumLongs(ByteBuffer buffer) {
		long hash = 0;
		// asLongBuffer sees only whole 8-byte words, so a shorter remainder is skipped; the sum
		// wraps on overflow.
		LongBuffer longBuffer = buffer.order(ByteOrder.LITTLE_ENDIAN).asLongBuffer();
		while (longBuffer.hasRemaining()) {
			hash += longBuffer.get();
		}
		return hash;
	}

}
