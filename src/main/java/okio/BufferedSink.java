package okio;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;

/**
 * A Sink that is also a WritableByteChannel. The write methods return d_2, so calls can be
 * chained.
 */
public interface d_2 extends Sink, WritableByteChannel {
    d_2 write(byte[] source) throws IOException;

    d_2 S(ByteString byteString) throws IOException;

    d_2 write(byte[] source, int offset, int byteCount) throws IOException;

    long o(Source source) throws IOException;

    d_2 k(String string) throws IOException;

    Buffer buffer();

    @Override
    void flush() throws IOException;

    d_2 writeByte(int b) throws IOException;

    d_2 D(long value) throws IOException;

    d_2 P(long value) throws IOException;

    d_2 writeInt(int i) throws IOException;

    d_2 writeShort(int s) throws IOException;
}
