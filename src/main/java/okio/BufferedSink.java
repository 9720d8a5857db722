/*
 * Declares how bytes go into a buffered output: whole or sliced byte arrays, ByteStrings, UTF-8
 * text, a single byte and fixed-width integers, plus copying in a whole Source and flushing.
 */
package okio;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;

/**
 * A Sink that is also a WritableByteChannel. The write methods return BufferedSink, so calls can be
 * chained.
 */
public interface BufferedSink extends Sink, WritableByteChannel {
    BufferedSink write(byte[] source) throws IOException;

    BufferedSink write(ByteString byteString) throws IOException;

    BufferedSink write(byte[] source, int offset, int byteCount) throws IOException;

    /**
     * Unlike the write methods, it returns a long rather than the sink, so a chain of calls ends
     * here.
     */
    long writeAll(Source source) throws IOException;

    BufferedSink writeUtf8(String string) throws IOException;

    Buffer buffer();

    @Override
    void flush() throws IOException;

    BufferedSink writeByte(int b) throws IOException;

    BufferedSink D(long value) throws IOException;

    BufferedSink P(long value) throws IOException;

    BufferedSink writeInt(int i) throws IOException;

    BufferedSink writeShort(int s) throws IOException;
}
