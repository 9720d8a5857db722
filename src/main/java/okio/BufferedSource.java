/*
 * Declares how bytes come out of a buffered input: single bytes, ints and shorts (plain and Le
 * forms), arrays and ByteStrings of a given length, and text as UTF-8 or in a given Charset. It
 * also offers look-ahead, searching for a byte, skipping, and an InputStream view.
 */
package okio;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

/**
 * A Source that is also a ReadableByteChannel, so it can be handed to NIO channel code. readFully
 * returns nothing, while read(byte[]) returns an int count.
 */
public interface BufferedSource extends Source, ReadableByteChannel {
    Buffer buffer();

    byte readByte() throws IOException;

    boolean rangeEquals(long offset, ByteString bytes) throws IOException;

    void readFully(byte[] sink) throws IOException;

    int readInt() throws IOException;

    short readShortLe() throws IOException;

    byte[] readByteArray(long byteCount) throws IOException;

    ByteString readByteString(long byteCount) throws IOException;

    int readIntLe() throws IOException;

    long W() throws IOException;

    short readShort() throws IOException;

    String readUtf8(long byteCount) throws IOException;

    String r() throws IOException;

    long indexOf(byte b) throws IOException;

    int read(byte[] sink) throws IOException;

    InputStream inputStream();

    /**
     * request answers through its boolean result, while require returns nothing. A caller of
     * require therefore learns of a shortfall only through the IOException it declares.
     */
    boolean request(long byteCount) throws IOException;

    void require(long byteCount) throws IOException;

    void skip(long byteCount) throws IOException;

    boolean exhausted() throws IOException;

    String readString(Charset charset) throws IOException;
}
