/*
 * Holds a byte sequence in a Buffer and offers a mutable Builder for assembling one. Every Buffer
 * factory copies its input into an array allocated here, and the read, string, ByteBuffer and hex
 * methods read that array by offset and count. Builder keeps its content in a window of a larger
 * array, with spare room before and after, so most prepends and appends need no copy. Its insert,
 * append and prepend methods first open a gap with makeRoom and then fill it with write. build
 * copies the window into a new Buffer. store turns the bytes into hex text lines, and restore
 * parses such lines back, so the two form a round trip.
 */
package de.galberex.base;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.base.deprecated.PbBuffer;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Equality, hashing and ordering all depend on the byte content alone. The factories return the
 * shared empty instance for every zero-length result, and allocate a new array only when there is
 * at least one byte.
 */
public final class Buffer implements Comparable<Buffer> {

  /**
   * Number of bytes per line in store(true). Each byte becomes two hex characters, so a full line
   * holds 128 characters.
   */
  private static final int STORE_LINE_LENGTH = 64;

  private static final Buffer EMPTY_INSTANCE = new Buffer(new byte[0]);

  public static Buffer getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  @GwtIncompatible("File")
  public static Buffer newInstance(File file, int maxBytes) throws IOException {
    // Reads the first min(maxBytes, file length) bytes through a Builder, then copies them into a
    // Buffer.
    return Builder.newInstance(file, maxBytes).build();
  }

  public static Buffer copyOf(PbBuffer other) {
    // Copies only the live part of the other buffer's array, starting at backingOffset and running
    // for length bytes.
    return copyOf(other.backing(), other.backingOffset(), other.length());
  }

  public static Buffer copyOf(byte[] bytes) {
    Arguments.checkNotNull(bytes, "bytes");
    if (bytes.length == 0) {
      return getEmptyInstance();
    }
    // The copy keeps later writes to the caller's array from reaching this Buffer.
    final byte[] copiedBytes = new byte[bytes.length];
    System.arraycopy(bytes, 0, copiedBytes, 0, bytes.length);
    return new Buffer(copiedBytes);
  }

  public static Buffer copyOf(byte[] bytes, int offset, int count) {
    Arguments.checkNotNull(bytes, "bytes");
    ArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", bytes.length, "bytes.length");
    // Bounds are checked before this point, so a zero count here always comes from valid
    // arguments.
    if (count == 0) {
      return getEmptyInstance();
    }
    final byte[] copiedBytes = new byte[count];
    System.arraycopy(bytes, offset, copiedBytes, 0, count);
    return new Buffer(copiedBytes);
  }

  @GwtIncompatible("ByteBuffer")
  public static Buffer copyOf(ByteBuffer buffer, boolean consumeBuffer) {
    Arguments.checkNotNull(buffer, "buffer");
    if (buffer.remaining() == 0) {
      return getEmptyInstance();
    }
    if (!consumeBuffer) {
      buffer = buffer.duplicate();
    }
    final byte[] copiedBytes = new byte[buffer.remaining()];
    buffer.get(copiedBytes);
    return new Buffer(copiedBytes);
  }
  
  @GwtIncompatible("ByteBuffer")
  public static Buffer copyOf(ByteBuffer buffer, int count, boolean consumeBuffer) {
    Arguments.checkNotNull(buffer, "buffer");
    Arguments.checkGreaterOrEqual(count, "count", 0, "0");
    Arguments.checkLessOrEqual(count, "count", buffer.remaining(), "buffer.remaining()");
    if (count == 0) {
      return getEmptyInstance();
    }
    if (!consumeBuffer) {
      buffer = buffer.duplicate();
    }
    final byte[] copiedBytes = new byte[count];
    buffer.get(copiedBytes);
    return new Buffer(copiedBytes);
  }

  /**
   * Inverse of store: parses the hex lines through Builder.restore.
   */
  public static Buffer restore(Store store) throws PbRestorationException {
    return Builder.restore(store).build();
  }

  /**
   * The whole array is the content, with no offset, so its length is the buffer's size.
   */
  private final byte[] backing;

  /**
   * Lazily cached Arrays.hashCode of the content. A value of 0 means not computed yet, so content
   * whose hash really is 0 is rehashed on every call.
   */
  private int hash;

  private Buffer(byte[] backing) {
    Arguments.checkNotNull(backing, "backing");
    this.backing = backing;
  }

  public boolean isEmpty() {
    return backing.length == 0;
  }

  public int size() {
    return backing.length;
  }

  /**
   * Number of bytes that could still be added before the size reaches Integer.MAX_VALUE. For
   * example, size 10 gives Integer.MAX_VALUE - 10.
   */
  public int space() {
    return Integer.MAX_VALUE - backing.length;
  }

  /**
   * Returns a copy rather than a view. A count of 0 yields the shared empty instance.
   */
  public Buffer subBuffer(int offset, int count) {
    return copyOf(backing, offset, count);
  }

  public byte read(int offset) {
    ArrayUtils.checkOffsetAndCount(offset, "offset", 1, "1", size(), "size()");
    return backing[offset];
  }

  public void read(int offset, byte[] dest) {
    Arguments.checkNotNull(dest, "dest");
    // Fills all of dest, so dest.length serves as the count.
    ArrayUtils.checkOffsetAndCount(offset, "offset", dest.length, "dest.length", size(), "size()");
    System.arraycopy(backing, offset, dest, 0, dest.length);
  }

  public void read(int offset, byte[] dest, int destOffset, int count) {
    Arguments.checkNotNull(dest, "dest");
    ArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", size(), "size()");
    ArrayUtils.checkOffsetAndCount(destOffset, "destOffset", count, "count", dest.length, "dest.length");
    System.arraycopy(backing, offset, dest, destOffset, count);
  }

  @GwtIncompatible("OutputStream")
  public void read(OutputStream dest) throws IOException {
    Arguments.checkNotNull(dest, "dest");
    dest.write(backing);
  }

  @GwtIncompatible("OutputStream")
  public void read(int offset, OutputStream dest, int count) throws IOException {
    Arguments.checkNotNull(dest, "dest");
    ArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", size(), "size()");
    dest.write(backing, offset, count);
  }

  @GwtIncompatible("OutputStream")
  public void read(File dest) throws IOException {
    Arguments.checkNotNull(dest, "dest");
    // Creates or truncates the file. The close in finally runs even when the write throws.
    final FileOutputStream outputStream = new FileOutputStream(dest);
    try {
      outputStream.write(backing);
    } finally {
      outputStream.close();
    }
  }

  @GwtIncompatible("ByteBuffer")
  public void read(ByteBuffer dest) {
    Arguments.checkNotNull(dest, "dest");
    // Copies all bytes at dest's position and advances it. If dest.remaining() is smaller than
    // size(), ByteBuffer.put throws BufferOverflowException.
    dest.put(backing);
  }

  @GwtIncompatible("ByteBuffer")
  public void read(int offset, ByteBuffer dest, int count) {
    Arguments.checkNotNull(dest, "dest");
    ArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", size(), "size()");
    dest.put(backing, offset, count);
  }

  public String readString(String charset) throws UnsupportedEncodingException {
    Arguments.checkNotNull(charset, "charset");
    // Decodes the whole buffer. An unknown charset name throws UnsupportedEncodingException.
    return new String(backing, charset);
  }

  public String readString(Charset charset) {
    Arguments.checkNotNull(charset, "charset");
    return new String(backing, charset);
  }

  public String readUtf8String() {
    try {
      // Every Java platform must support UTF-8 and US-ASCII, so this checked exception cannot
      // occur and is rethrown as an AssertionError.
      return readString("UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new AssertionError(e);
    }
  }

  public String readAsciiString() {
    try {
      return readString("US-ASCII");
    } catch (UnsupportedEncodingException e) {
      throw new AssertionError(e);
    }
  }

  public String readString(int offset, int count, String charset) throws UnsupportedEncodingException {
    // The range is checked against size() before the charset is examined.
    ArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", size(), "size()");
    Arguments.checkNotNull(charset, "charset");
    return new String(backing, offset, count, charset);
  }

  public String readString(int offset, int count, Charset charset) {
    ArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", size(), "size()");
    Arguments.checkNotNull(charset, "charset");
    return new String(backing, offset, count, charset);
  }

  public String readUtf8String(int offset, int count) {
    try {
      return readString(offset, count, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new AssertionError(e);
    }
  }

  public String readAsciiString(int offset, int count) {
    try {
      return readString(offset, count, "US-ASCII");
    } catch (UnsupportedEncodingException e) {
      throw new AssertionError(e);
    }
  }

  /**
   * When one side is empty, returns the other operand itself. Otherwise it builds a new array with
   * this buffer's bytes followed by src's. For example, [1, 2] appended with [3] gives [1, 2, 3].
   * The size check runs first, so the sum is vetted before any allocation.
   */
  public Buffer append(Buffer src) {
    Arguments.checkNotNull(src, "src");
    Integers.checkAddOk(size(), "size()", src.size(), "src.size()");
    if (src.isEmpty()) {
      return this;
    }
    if (isEmpty()) {
      return src;
    }
    final byte[] newBytes = new byte[backing.length + src.backing.length];
    System.arraycopy(backing, 0, newBytes, 0, backing.length);
    System.arraycopy(src.backing, 0, newBytes, backing.length, src.backing.length);
    return new Buffer(newBytes);
  }

  public Buffer removeLeading(int count) {
    // Validates count against size() before subtracting, so the tail copy gets a non-negative
    // length. A count equal to size() yields the empty instance.
    ArrayUtils.checkOffsetAndCount(0, "0", count, "count", size(), "size()");
    return subBuffer(count, size() - count);
  }

  public byte[] toByteArray() {
    // Returns a fresh copy, so callers cannot reach the backing array through it.
    final byte[] result = new byte[backing.length];
    System.arraycopy(backing, 0, result, 0, backing.length);
    return result;
  }

  @GwtIncompatible("ByteBuffer")
  public ByteBuffer toByteBuffer() {
    // A read-only view over the backing array itself, with no copy made. Its position is 0 and its
    // limit is size().
    return ByteBuffer.wrap(backing).asReadOnlyBuffer();
  }

  @GwtIncompatible("ByteBuffer")
  public ByteBuffer toByteBuffer(int offset, int count) {
    ArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", size(), "size()");
    // A view of the same array with position offset, limit offset + count, and capacity equal to
    // the whole array length.
    return ByteBuffer.wrap(backing, offset, count).asReadOnlyBuffer();
  }

  public PbBuffer toPbBuffer() {
    // Passes the backing array itself to PbBuffer rather than a copy.
    return new PbBuffer(backing, true);
  }

  public Store store() {
    return store(true);
  }

  public Store store(boolean multiLine) {
    final Store.Builder storeBuilder = Store.Builder.newInstance();
    // When multiLine is false, all bytes go on one line. Math.max keeps the divisor at least 1, so
    // an empty buffer yields zero lines instead of dividing by zero.
    final int lineLength = multiLine ? STORE_LINE_LENGTH : Math.max(1, backing.length);
    // Ceiling division: 130 bytes with multiLine gives 130 / 64 = 2 with remainder 2, so 3 lines
    // of 64, 64 and 2 bytes (128, 128 and 4 characters).
    int lineCount = backing.length / lineLength;
    if (backing.length % lineLength > 0) {
      lineCount++;
    }
    for (int i = 0; i < lineCount; i++) {
      final StringBuilder lineBuilder = new StringBuilder(2 * lineLength);
      final int offset = i * lineLength;
      // Only the last line can be shorter than lineLength.
      final int count = Math.min(lineLength, backing.length - offset);
      for (int j = 0; j < count; j++) {
        // Masking with 0xFF maps the signed byte into 0 to 255, so -1 prints as ff and not
        // ffffffff. The zero padding below gives every byte exactly two characters, which restore
        // depends on.
        final String hex = Integer.toHexString(backing[offset + j] & 0xFF);
        if (hex.length() == 1) {
          lineBuilder.append("0");
        }
        lineBuilder.append(hex);
      }
      storeBuilder.setValue(StoreAddress.fromIndex(i, lineCount), lineBuilder.toString());
    }
    return storeBuilder.build();
  }

  @Override
  public int hashCode() {
    // Reads the field into a local once, so the check and the return see the same value.
    int h = hash;
    if (h == 0 && backing.length > 0) {
      h = Arrays.hashCode(backing);
      hash = h;
    }
    return h;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Buffer)) {
      return false;
    }
    final Buffer other = (Buffer) obj;
    // Compares cached hashes only when both have been computed. Different hashes prove different
    // content, but equal hashes still need the full comparison below.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    if (!Arrays.equals(backing, other.backing)) {
      return false;
    }
    return true;
  }

  public Builder newBuilder() {
    // The Builder starts with a copy of these bytes and no spare room around them.
    return new Builder(this);
  }

  @Override
  public int compareTo(Buffer o) {
    return Bytes.compareUnsigned(backing, o.backing);
  }

  public String toHexString() {
    return ArrayUtils.toHexString(backing, "");
  }

  public String toHexString(int maxLength) {
    return ArrayUtils.toHexString(backing, maxLength, "");
  }

  @Override
  public String toString() {
    // Prints signed decimal values such as [1, -1]. Use toHexString for hex output.
    return Arrays.toString(backing);
  }

  /**
   * Content lives at backing[frontSpace, frontSpace + size), and every public offset is relative
   * to frontSpace. The write methods only overwrite bytes inside the current size and never grow
   * it. Inserts first raise size with makeRoom, then fill the gap with write. Removals shrink the
   * window and may call compact.
   */
  public static final class Builder {

    /**
     * Spare bytes left in front of the content whenever makeRoom or compact allocates an array, so
     * repeated prepends can reuse them without copying.
     */
    private static final int FRONT_SPACE = 640;

    /**
     * Spare bytes left after the content on allocation, so repeated appends only raise size.
     */
    private static final int BACK_SPACE = 1280;

    /**
     * compact reallocates once the front spare exceeds 1280 bytes or the back spare exceeds 320
     * bytes.
     */
    private static final int MAX_FRONT_SPACE = BACK_SPACE;

    private static final int MAX_BACK_SPACE = BACK_SPACE / 4;

    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * initialCapacity is added on top of the 640 front and 1280 back spare bytes.
     */
    public static Builder newInstance(int initialCapacity) {
      return new Builder(initialCapacity);
    }

    @GwtIncompatible("File")
    public static Builder newInstance(File file, int maxBytes) throws IOException {
      Arguments.checkNotNull(file, "file");
      // The minimum never exceeds maxBytes, so the int cast keeps its value. If the file yields
      // fewer bytes than this, the read throws EOFException. The stream is closed in finally
      // either way.
      final int capacity = (int) Math.min(maxBytes, file.length());
      final InputStream inputStream = new BufferedInputStream(new FileInputStream(file));
      try {
        // Example with capacity 100: the array holds 2020 bytes and frontSpace is 640. Appending
        // at size 0 takes makeRoom's offset-0 branch, and since 640 > 100 the content fills the
        // last 100 front bytes, leaving frontSpace 540.
        return new Builder(capacity).append(inputStream, capacity);
      } finally {
        inputStream.close();
      }
    }

    public static Builder copyOf(Buffer source) {
      return new Builder(source);
    }

    public static Builder restore(Store store) throws PbRestorationException {
      Arguments.checkNotNull(store, "store");
      int byteCount = 0;
      {
        int i = 0;
        for (String line : store.values()) {
          if (line.length() % 2 != 0) {
            // An odd number of hex characters cannot form whole bytes. i counts lines only for
            // this message.
            throw new PbRestorationException(
                "Invalid length at line " + i + ": " + line.length());
          }
          final int lineByteCount = line.length() / 2;
          if (!Integers.isAddOk(byteCount, lineByteCount)) {
            throw new PbRestorationException("Too many bytes.");
          }
          byteCount += lineByteCount;
          i++;
        }
      }
      final byte[] bytes = new byte[byteCount];
      {
        // Second pass: each two-character pair is parsed in base 16. Integer.parseInt("ff", 16)
        // gives 255, which the byte cast stores as -1.
        int offset = 0;
        for (String line : store.values()) {
          int lineByteCount = line.length() / 2;
          for (int j = 0; j < lineByteCount; j++) {
            try {
              bytes[offset++] = (byte) Integer.parseInt(line.substring(j * 2, (j + 1) * 2), 16);
            } catch (NumberFormatException e) {
              // Characters that are not hex surface as a PbRestorationException.
              throw new PbRestorationException(e);
            }
          }
        }
      }
      // Adopts the freshly parsed array without copying, with no spare room.
      return new Builder(bytes);
    }

    /**
     * May be longer than the content, since the spare room before and after is part of this array.
     */
    private byte[] backing;

    /**
     * Number of content bytes, not the array length.
     */
    private int size;

    /**
     * Index in backing of the first content byte.
     */
    private int frontSpace;

    private Builder() {
      // A zero-length array makes the first insert take makeRoom's allocation branch, which adds
      // both spare areas.
      this.backing = new byte[0];
    }

    private Builder(int initialCapacity) {
      this.backing = new byte[FRONT_SPACE + BACK_SPACE + initialCapacity];
      this.frontSpace = FRONT_SPACE;
    }

    /**
     * Adopts the array as-is: frontSpace is 0 and there is no back spare.
     */
    private Builder(byte[] backing) {
      Arguments.checkNotNull(backing, "backing");
      this.backing = backing;
      this.size = backing.length;
    }

    private Builder(Buffer source) {
      Arguments.checkNotNull(source, "source");
      // Copies the source exactly, with no spare room. The first non-empty insert into non-empty
      // content therefore reallocates.
      this.backing = new byte[source.backing.length];
      this.size = backing.length;
      System.arraycopy(source.backing, 0, backing, 0, backing.length);
    }

    public int size() {
      return size;
    }

    public int space() {
      return Integer.MAX_VALUE - size;
    }

    public boolean isEmpty() {
      return size == 0;
    }

    public Builder clear() {
      // Drops the array instead of zeroing it. The next insert allocates a new one.
      backing = new byte[0];
      size = 0;
      frontSpace = 0;
      return this;
    }

    public Buffer subBuffer(int offset, int count) {
      ArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", size, "size");
      // Translates the relative offset into an absolute index in backing.
      return Buffer.copyOf(backing, frontSpace + offset, count);
    }

    /**
     * Overwrites existing bytes. offset plus the buffer's size must stay within size.
     */
    public Builder write(int offset, Buffer buffer) {
      Arguments.checkNotNull(buffer, "buffer");
      return write(offset, buffer.backing);
    }

    public Builder write(int offset, byte b) {
      ArrayUtils.checkOffsetAndCount(offset, "offset", 1, "1", size, "size");
      backing[frontSpace + offset] = b;
      return this;
    }

    public Builder write(int offset, byte b, int count) {
      ArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", size, "size");
      // Overwrites count bytes starting at offset with b, all inside the current content.
      Arrays.fill(backing, frontSpace + offset, frontSpace + offset + count, b);
      return this;
    }

    public Builder write(int offset, byte[] src) {
      Arguments.checkNotNull(src, "src");
      ArrayUtils.checkOffsetAndCount(offset, "offset", src.length, "src.length", size, "size");
      if (src.length == 0) {
        return this;
      }
      System.arraycopy(src, 0, backing, frontSpace + offset, src.length);
      return this;
    }

    public Builder write(int offset, String srcStr, String charset) throws UnsupportedEncodingException {
      Arguments.checkNotNull(srcStr, "srcStr");
      Arguments.checkNotNull(charset, "charset");
      return write(offset, srcStr.getBytes(charset));
    }

    public Builder write(int offset, String srcStr, Charset charset) {
      Arguments.checkNotNull(srcStr, "srcStr");
      Arguments.checkNotNull(charset, "charset");
      return write(offset, srcStr.getBytes(charset));
    }

    public Builder writeUtf8(int offset, String srcStr) {
      try {
        return write(offset, srcStr, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        throw new AssertionError(e);
      }
    }

    public Builder writeAscii(int offset, String srcStr) {
      try {
        return write(offset, srcStr, "US-ASCII");
      } catch (UnsupportedEncodingException e) {
        throw new AssertionError(e);
      }
    }

    public Builder write(int offset, byte[] src, int srcOffset, int count) {
      Arguments.checkNotNull(src, "src");
      ArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", size, "size");
      ArrayUtils.checkOffsetAndCount(srcOffset, "srcOffset", count, "count", src.length, "src.length");
      if (count == 0) {
        return this;
      }
      System.arraycopy(src, srcOffset, backing, frontSpace + offset, count);
      return this;
    }

    @GwtIncompatible("InputStream")
    public Builder write(int offset, InputStream in, int count) throws IOException {
      Arguments.checkNotNull(in, "in");
      ArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", size, "size");
      if (count == 0) {
        return this;
      }
      while (count > 0) {
        final int read = in.read(backing, frontSpace + offset, count);
        if (read == -1) {
          throw new EOFException();
        }
        // With count above 0, a read of 0 bytes would make the loop spin forever, so it is
        // asserted against.
        Asserts.assertGreater(read, "read", 0, "0");
        offset += read;
        count -= read;
      }
      return this;
    }

    @GwtIncompatible("ByteBuffer")
    public Builder write(int offset, ByteBuffer buffer, boolean consumeBuffer) {
      Arguments.checkNotNull(buffer, "buffer");
      ArrayUtils.checkOffsetAndCount(offset, "offset", buffer.remaining(), "buffer.remaining()", size, "size");
      if (!consumeBuffer) {
        buffer = buffer.duplicate();
      }
      buffer.get(backing, frontSpace + offset, buffer.remaining());
      return this;
    }

    @GwtIncompatible("ByteBuffer")
    public Builder write(int offset, ByteBuffer buffer, int count, boolean consumeBuffer) {
      Arguments.checkNotNull(buffer, "buffer");
      Arguments.checkLessOrEqual(count, "count", buffer.remaining(), "buffer.remaining()");
      ArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", size, "size");
      if (!consumeBuffer) {
        buffer = buffer.duplicate();
      }
      buffer.get(backing, frontSpace + offset, count);
      return this;
    }

    @GwtIncompatible("InputStream")
    public Builder append(InputStream in) throws IOException {
      Arguments.checkNotNull(in, "in");
      try {
        final byte[] buffer = new byte[8 * 1024];
        while (true) {
          final int res = in.read(buffer);
          if (res == -1) {
            break;
          }
          if (res > 0) {
            append(buffer, 0, res);
          }
        }
        return this;
      } finally {
        in.close();
      }
    }

    public Builder append(Buffer buffer) {
      // Every append is an insert at size, and every prepend below is an insert at 0.
      return insert(size, buffer);
    }

    public Builder append(byte b) {
      return insert(size, b);
    }

    public Builder append(byte b, int count) {
      return insert(size, b, count);
    }

    public Builder append(byte[] src) {
      return insert(size, src);
    }

    public Builder append(byte[] src, int srcOffset, int count) {
      return insert(size, src, srcOffset, count);
    }

    public Builder append(String srcStr, String charset) throws UnsupportedEncodingException {
      return insert(size, srcStr, charset);
    }

    public Builder append(String srcStr, Charset charset) {
      return insert(size, srcStr, charset);
    }

    public Builder appendUtf8(String srcStr) {
      try {
        return append(srcStr, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        throw new AssertionError(e);
      }
    }

    public Builder appendAscii(String srcStr) {
      try {
        return append(srcStr, "US-ASCII");
      } catch (UnsupportedEncodingException e) {
        throw new AssertionError(e);
      }
    }

    @GwtIncompatible("InputStream")
    public Builder append(InputStream in, int count) throws IOException {
      return insert(size, in, count);
    }

    @GwtIncompatible("InputStream")
    public Builder appendMax(InputStream in, int maxCount) throws IOException {
      return insertMax(size, in, maxCount);
    }

    @GwtIncompatible("ByteBuffer")
    public Builder append(ByteBuffer buffer, boolean consumeBuffer) {
      return insert(size, buffer, consumeBuffer);
    }

    @GwtIncompatible("ByteBuffer")
    public Builder append(ByteBuffer buffer, int count, boolean consumeBuffer) {
      return insert(size, buffer, count, consumeBuffer);
    }
    
    public Builder prepend(Buffer buffer) {
      return insert(0, buffer);
    }

    public Builder prepend(byte b) {
      return insert(0, b);
    }

    public Builder prepend(byte b, int count) {
      return insert(0, b, count);
    }

    public Builder prepend(byte[] src) {
      return insert(0, src);
    }

    public Builder prepend(byte[] src, int srcOffset, int count) {
      return insert(0, src, srcOffset, count);
    }

    public Builder prepend(String srcStr, String charset) throws UnsupportedEncodingException {
      return insert(0, srcStr, charset);
    }

    public Builder prepend(String srcStr, Charset charset) {
      return insert(0, srcStr, charset);
    }

    public Builder prependUtf8(String srcStr) {
      try {
        return prepend(srcStr, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        throw new AssertionError(e);
      }
    }

    public Builder prependAscii(String srcStr) {
      try {
        return prepend(srcStr, "US-ASCII");
      } catch (UnsupportedEncodingException e) {
        throw new AssertionError(e);
      }
    }

    @GwtIncompatible("InputStream")
    public Builder prepend(InputStream in, int count) throws IOException {
      return insert(0, in, count);
    }

    @GwtIncompatible("InputStream")
    public Builder prependMax(InputStream in, int maxCount) throws IOException {
      return insertMax(0, in, maxCount);
    }

    @GwtIncompatible("ByteBuffer")
    public Builder prepend(ByteBuffer buffer, boolean consumeBuffer) {
      return insert(0, buffer, consumeBuffer);
    }

    @GwtIncompatible("ByteBuffer")
    public Builder prepend(ByteBuffer buffer, int count, boolean consumeBuffer) {
      return insert(0, buffer, count, consumeBuffer);
    }
    
    public Builder insert(int offset, Buffer buffer) {
      // makeRoom must run first. It raises size to cover the gap, so the bounds check in write
      // (offset + count <= size) passes and write fills exactly the new gap.
      makeRoom(offset, buffer.size());
      return write(offset, buffer);
    }

    public Builder insert(int offset, byte b) {
      makeRoom(offset, 1);
      return write(offset, b);
    }

    public Builder insert(int offset, byte b, int count) {
      makeRoom(offset, count);
      return write(offset, b, count);
    }

    public Builder insert(int offset, byte[] src) {
      Arguments.checkNotNull(src, "src");
      makeRoom(offset, src.length);
      return write(offset, src);
    }

    public Builder insert(int offset, byte[] src, int srcOffset, int count) {
      Arguments.checkNotNull(src, "src");
      makeRoom(offset, count);
      return write(offset, src, srcOffset, count);
    }

    public Builder insert(int offset, String srcStr, String charset) throws UnsupportedEncodingException {
      Arguments.checkNotNull(srcStr, "srcStr");
      Arguments.checkNotNull(charset, "charset");
      return insert(offset, srcStr.getBytes(charset));
    }

    public Builder insert(int offset, String srcStr, Charset charset) {
      Arguments.checkNotNull(srcStr, "srcStr");
      Arguments.checkNotNull(charset, "charset");
      return insert(offset, srcStr.getBytes(charset));
    }

    public Builder insertUtf8(int offset, String srcStr) {
      try {
        return insert(offset, srcStr, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        throw new AssertionError(e);
      }
    }

    public Builder insertAscii(int offset, String srcStr) {
      try {
        return insert(offset, srcStr, "US-ASCII");
      } catch (UnsupportedEncodingException e) {
        throw new AssertionError(e);
      }
    }

    @GwtIncompatible("InputStream")
    public Builder insert(int offset, InputStream in, int count) throws IOException {
      Arguments.checkNotNull(in, "in");
      // The gap is opened before reading. If the stream ends early, the EOFException leaves the
      // builder already enlarged by count.
      makeRoom(offset, count);
      return write(offset, in, count);
    }

    @GwtIncompatible("InputStream")
    public Builder insertMax(int offset, InputStream in, int maxCount) throws IOException {
      Arguments.checkNotNull(in, "in");
      ArrayUtils.checkOffsetAndCount(offset, "offset", maxCount, "maxCount", Integer.MAX_VALUE, "Integer.MAX_VALUE");
      if (maxCount == 0) {
        return this;
      }
      final byte[] tempBuffer = new byte[maxCount];
      int tempOffset = 0;
      while (maxCount > 0) {
        final int read = in.read(tempBuffer, tempOffset, maxCount);
        if (read == -1) {
          break;
        }
        Asserts.assertGreater(read, "read", 0, "0");
        tempOffset += read;
        maxCount -= read;
      }
      // Nothing was read, so the builder is left untouched.
      if (tempOffset == 0) {
        return this;
      }
      makeRoom(offset, tempOffset);
      write(offset, tempBuffer, 0, tempOffset);
      return this;
    }

    @GwtIncompatible("ByteBuffer")
    public Builder insert(int offset, ByteBuffer buffer, boolean consumeBuffer) {
      Arguments.checkNotNull(buffer, "buffer");
      makeRoom(offset, buffer.remaining());
      return write(offset, buffer, consumeBuffer);
    }

    @GwtIncompatible("ByteBuffer")
    public Builder insert(int offset, ByteBuffer buffer, int count, boolean consumeBuffer) {
      Arguments.checkNotNull(buffer, "buffer");
      makeRoom(offset, count);
      return write(offset, buffer, count, consumeBuffer);
    }

    public Builder removeLeading(int count) {
      return removeInner(0, count);
    }

    public Builder removeTrailing(int count) {
      // count is validated before size - count is formed, so a negative or oversized count is
      // rejected instead of producing a bad offset.
      Arguments.checkGreaterOrEqual(count, "count", 0, "0");
      Arguments.checkLessOrEqual(count, "count", size, "size");
      return removeInner(size - count, count);
    }

    /**
     * For example, with size 10, removeInner(0, 3) just moves frontSpace ahead by 3 and leaves
     * size 7. removeInner(3, 2) instead shifts the last 5 bytes left by 2.
     */
    public Builder removeInner(int offset, int count) {
      ArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", size, "size");
      if (count == 0) {
        return this;
      }
      // Removing everything releases the array through clear.
      if (count == size) {
        return clear();
      }
      if (offset == 0) {
        // Front removal copies nothing: the removed bytes become front spare.
        Integers.checkAddOk(frontSpace, "frontSpace", count, "count");
        frontSpace += count;
        size -= count;
        compact();
      } else if (offset + count == size) {
        // Tail removal copies nothing: the removed bytes become back spare.
        size -= count;
        compact();
      } else {
        // Middle removal shifts the bytes after the removed range left to close the hole.
        System.arraycopy(backing, frontSpace + offset + count, backing, frontSpace + offset, size - (offset + count));
        size -= count;
        compact();
      }
      return this;
    }

    /**
     * Keeps only [offset, offset + count) and drops both sides. count == size forces offset 0, so
     * there is nothing to drop, and count 0 drops everything. For example, size 10 with
     * removeOuter(2, 5) keeps old bytes 2 to 6.
     */
    public Builder removeOuter(int offset, int count) {
      ArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", size, "size");
      if (count == size) {
        return this;
      }
      if (count == 0) {
        return clear();
      }
      Integers.checkAddOk(frontSpace, "frontSpace", offset, "offset");
      frontSpace += offset;
      size = count;
      compact();
      return this;
    }

    public Buffer build() {
      // Copies the window, so the builder can keep changing without affecting the returned Buffer.
      // Size 0 yields the shared empty instance.
      return Buffer.copyOf(backing, frontSpace, size);
    }

    @Override
    public String toString() {
      return build().toString();
    }

    private int backSpace() {
      // Spare bytes between the end of the content and the end of the array.
      return backing.length - (frontSpace + size);
    }

    // Opens a gap of count bytes at offset, reusing the spare space before and
    // after the content where possible and reallocating otherwise.
    private void makeRoom(int offset, int count) {
      Arguments.checkGreaterOrEqual(offset, "offset", 0, "0");
      Arguments.checkLessOrEqual(offset, "offset", size, "size");
      Arguments.checkGreaterOrEqual(count, "count", 0, "0");
      Integers.checkAddOk(offset, "offset", count, "count");
      if (count == 0) {
        return;
      }
      // Only a new, cleared or restored-empty builder has a zero-length array. Its size is then 0,
      // so the gap is the whole content, placed after 640 spare bytes.
      if (backing.length == 0) {
        Integers.checkAddOk(FRONT_SPACE + BACK_SPACE, "FRONT_SPACE + BACK_SPACE", count, "count");
        backing = new byte[FRONT_SPACE + BACK_SPACE + count];
        size = count;
        frontSpace = FRONT_SPACE;
      } else if (offset == 0) {
        // Strictly greater, so when frontSpace equals count the next branch handles it. Example:
        // frontSpace 640 and count 5 give frontSpace 635, with no copy.
        if (frontSpace > count) {
          frontSpace -= count;
          size += count;
        } else if (frontSpace + backSpace() >= count) {
          System.arraycopy(backing, frontSpace, backing, count, size);
          frontSpace = 0;
          size += count;
        } else {
          Integers.assertAddOk(FRONT_SPACE + BACK_SPACE, "FRONT_SPACE + BACK_SPACE", size, "size");
          Integers.checkAddOk(FRONT_SPACE + BACK_SPACE + size, "FRONT_SPACE + BACK_SPACE + size",
              count, "count");
          // New layout is 640 front spare, then the gap, then the content, then 1280 back spare.
          final byte[] newBacking = new byte[FRONT_SPACE + size + count + BACK_SPACE];
          System.arraycopy(backing, frontSpace, newBacking, FRONT_SPACE + count, size);
          backing = newBacking;
          frontSpace = FRONT_SPACE;
          size += count;
        }
      } else if (offset == size) {
        // The gap is simply the start of the old back spare.
        if (backSpace() >= count) {
          size += count;
        } else {
          Integers.checkAddOk(frontSpace + size, "frontSpace + size", count, "count");
          Integers.checkAddOk(frontSpace + size + count, "frontSpace + size + count", BACK_SPACE,
              "BACK_SPACE");
          // Keeps the current frontSpace and adds count plus 1280 bytes of back spare after the
          // content.
          final byte[] newBacking = new byte[frontSpace + size + count + BACK_SPACE];
          System.arraycopy(backing, frontSpace, newBacking, frontSpace, size);
          backing = newBacking;
          size += count;
        }
      } else {
        if (backSpace() >= count) {
          // Shifts the suffix right by count into the back spare. System.arraycopy handles the
          // overlapping ranges.
          System.arraycopy(backing, frontSpace + offset, backing, frontSpace + offset + count, size
              - offset);
          size += count;
        } else if (frontSpace + backSpace() >= count) {
          // Moves the prefix left by count - backSpace() and the suffix right by backSpace(),
          // using up all back spare. Example: frontSpace 10, size 20, backSpace 4, inserting 6 at
          // offset 5 gives frontSpace 8, size 26, backSpace 0. backSpace() is re-evaluated here,
          // so frontSpace must change only after both copies and size only after frontSpace.
          System.arraycopy(backing, frontSpace, backing, frontSpace - (count - backSpace()), offset);
          System.arraycopy(backing, frontSpace + offset, backing, frontSpace + offset
              + backSpace(), size - offset);
          frontSpace -= count - backSpace();
          size += count;
        } else {
          Integers.assertAddOk(FRONT_SPACE + BACK_SPACE, "FRONT_SPACE + BACK_SPACE", size, "size");
          Integers.checkAddOk(FRONT_SPACE + BACK_SPACE + size, "FRONT_SPACE + BACK_SPACE + size",
              count, "count");
          // Copies the prefix to 640 and the suffix to 640 + offset + count, leaving the gap
          // between them.
          final byte[] newBacking = new byte[FRONT_SPACE + size + count + BACK_SPACE];
          System.arraycopy(backing, frontSpace, newBacking, FRONT_SPACE, offset);
          System.arraycopy(backing, frontSpace + offset, newBacking, FRONT_SPACE + offset + count,
              size - offset);
          backing = newBacking;
          frontSpace = FRONT_SPACE;
          size += count;
        }
      }
    }

    // Shrinks the backing array once the unused space around the content grows too large.
    private void compact() {
      // Example: after a removeLeading pushes frontSpace from 640 to 2000, the front check fails
      // and the content is moved into a new array.
      if (frontSpace <= MAX_FRONT_SPACE && backSpace() <= MAX_BACK_SPACE) {
        return;
      }
      if (size == 0) {
        frontSpace = 0;
        backing = new byte[0];
        return;
      }
      Integers.assertAddOk(FRONT_SPACE + BACK_SPACE, "FRONT_SPACE + BACK_SPACE", size, "size");
      // Rebuilds with the standard spare areas, so the content starts again at index 640.
      final byte[] newBacking = new byte[FRONT_SPACE + size + BACK_SPACE];
      System.arraycopy(backing, frontSpace, newBacking, FRONT_SPACE, size);
      backing = newBacking;
      frontSpace = FRONT_SPACE;
    }
  }
}
