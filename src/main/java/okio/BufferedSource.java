package okio;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

/**
 * A Source that is also a ReadableByteChannel, so it can be handed to NIO channel code. readFully
 * returns nothing, while read(byte[]) returns an int count.
 */
public interface e_2 extends Source, ReadableByteChannel {
    Buffer buffer();

    byte readByte() throws IOException;

    boolean l(long offset, ByteString bytes) throws IOException;

    void readFully(byte[] sink) throws IOException;

    int readInt() throws IOException;

    short x() throws IOException;

    byte[] u(long byteCount) throws IOException;

    ByteString I(long byteCount) throws IOException;

    int R() throws IOException;

    long W() throws IOException;

    short readShort() throws IOException;

    String i(long byteCount) throws IOException;

    String r() throws IOException;

    long E(byte b) throws IOException;

    int read(byte[] sink) throws IOException;

    InputStream X();

    boolean c(long byteCount) throws IOException;

    void C(long byteCount) throws IOException;

    void skip(long byteCount) throws IOException;

    boolean K() throws IOException;

    String N(Charset charset) throws IOException;
}
