/*
 * Asks a list of ImageHeaderParser objects, in order, for an image's orientation or its ImageType.
 * The image can arrive as a file descriptor rewinder, an InputStream or a ByteBuffer. Each public
 * method wraps its source in a small reader that calls one parser and then rewinds the source, so
 * the next parser starts again from the first byte. getOrientationInternal and getTypeInternal
 * walk the list and stop at the first answer that is not -1 or UNKNOWN. A null stream or buffer
 * returns those same "no answer" values without consulting any parser.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.util.ByteBufferUtil;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

public final class a_2 {
    /**
     * Each reader asks one parser and must leave the source rewound whatever the outcome, so that
     * the loop can hand the source to the next parser.
     */
    private interface TypeReader {
        ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException;
    }

    private interface OrientationReader {
        int getOrientationAndRewind(ImageHeaderParser parser) throws IOException;
    }

    public static int getOrientation(
            List<ImageHeaderParser> imageHeaderParsers,
            final ParcelFileDescriptorRewinder rewinder,
            final ArrayPool byteArrayPool)
            throws IOException {
        return getOrientationInternal(
                imageHeaderParsers,
                new OrientationReader() {
                    @Override
                    public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
                        // Opens a fresh buffered stream over the rewound descriptor for each
                        // parser. release returns the buffer to byteArrayPool, and the final
                        // rewindAndGet leaves the descriptor at its start for the next parser or
                        // the caller.
                        RecyclableBufferedInputStream is = null;
                        try {
                            is =
                                    new RecyclableBufferedInputStream(
                                            new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()),
                                            byteArrayPool);
                            return parser.getOrientation(is, byteArrayPool);
                        } finally {
                            if (is != null) {
                                is.release();
                            }
                            rewinder.rewindAndGet();
                        }
                    }
                });
    }

    public static int getOrientation(
            List<ImageHeaderParser> parsers,
            final InputStream is,
            final ArrayPool byteArrayPool)
            throws IOException {
        if (is == null) {
            return -1;
        }

    // Parsers re-read the header through mark and reset. A stream without mark support is wrapped
    // in a pooled RecyclableBufferedInputStream, which supports both.
    InputStream markable;
    if (is.markSupported()) {
      markable = is;
    } else {
      markable = new RecyclableBufferedInputStream(is, byteArrayPool);
    }

    // 5mb
    markable.mark(5 * 1024 * 1024);

    // The reset in the finally block returns the stream to the mark, so each parser reads from the
    // same start. Per the InputStream contract, reset may throw IOException once a parser has read
    // past the 5 MB mark limit.
    return getOrientationInternal(
            parsers,
            new OrientationReader() {
              @Override
              public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
                try {
                  return parser.getOrientation(markable, byteArrayPool);
                } finally {
                  markable.reset();
                }
              }
            });
  }

    public static int getOrientation(
            List<ImageHeaderParser> parsers,
            final ByteBuffer byteBuffer,
            final ArrayPool byteArrayPool)
            throws IOException {
        // A null buffer yields -1 without consulting any parser.
        if (byteBuffer == null) {
            return -1;
        }
        return getOrientationInternal(
                parsers,
                new OrientationReader() {
                    @Override
                    public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.getOrientation(byteBuffer, byteArrayPool);
                        } finally {
                            // Rewinding after every parser lets the next one read from position
                            // zero, even when a parser throws.
                            ByteBufferUtil.rewind(byteBuffer);
                        }
                    }
                });
    }

    // Returns the first orientation a parser recognises, or -1 if none does
    private static int getOrientationInternal(
            List<ImageHeaderParser> parsers, OrientationReader operation) throws IOException {
        // Parsers are tried in list order, and an empty list returns -1 without any read. An
        // IOException from a parser ends the walk and propagates to the caller.
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            int result = operation.getOrientationAndRewind(parser);
            if (result != -1) {
                return result;
            }
        }

        return -1;
    }

    public static ImageType getType(
            List<ImageHeaderParser> imageHeaderParsers,
            final ParcelFileDescriptorRewinder rewinder,
            final ArrayPool byteArrayPool)
            throws IOException {
      // Uses the same per-parser pattern as the descriptor version of getOrientation: a new pooled
      // stream for each attempt, then release and rewind.
      return getTypeInternal(
          imageHeaderParsers,
          new TypeReader() {
            @Override
            public ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
              RecyclableBufferedInputStream is = null;
              try {
                is =
                    new RecyclableBufferedInputStream(
                        new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                return parser.getType(is);
              } finally {
                if (is != null) {
                  is.release();
                }
                rewinder.rewindAndGet();
              }
            }
          });
    }

  public static ImageType getType(
          List<ImageHeaderParser> parsers,
          final InputStream is,
          final ArrayPool byteArrayPool)
          throws IOException {
    // A null stream gives UNKNOWN. Otherwise the same mark-and-reset scheme as the stream version
    // of getOrientation applies, with the same 5 MB limit.
    if (is == null) {
      return ImageType.UNKNOWN;
    }

    InputStream markable;
    if (is.markSupported()) {
      markable = is;
    } else {
      markable = new RecyclableBufferedInputStream(is, byteArrayPool);
    }

    // 5mb
    markable.mark(5 * 1024 * 1024);

    return getTypeInternal(
            parsers,
            new TypeReader() {
              @Override
              public ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
                try {
                  return parser.getType(markable);
                } finally {
                  markable.reset();
                }
              }
            });
  }

    /**
     * This overload takes no pool. The parser reads the buffer directly, and the buffer is rewound
     * after each attempt.
     */
    public static ImageType getType(
            List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageType.UNKNOWN;
        }
        return getTypeInternal(
                parsers,
                new TypeReader() {
                    @Override
                    public ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.getType(byteBuffer);
                        } finally {
                            ByteBufferUtil.rewind(byteBuffer);
                        }
                    }
                });
    }

    /**
     * Uses the same first-answer-wins walk as getOrientationInternal, with UNKNOWN as the "no
     * answer" value. An empty list returns UNKNOWN.
     */
    private static ImageType getTypeInternal(
            List<ImageHeaderParser> parsers, TypeReader operation) throws IOException {
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            ImageType result = operation.getTypeAndRewind(parser);
            if (result != ImageType.UNKNOWN) {
                return result;
            }
        }

        return ImageType.UNKNOWN;
    }

}
