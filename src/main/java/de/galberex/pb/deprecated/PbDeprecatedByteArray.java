package de.galberex.pb.deprecated;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Byte array abstraction with lazy modification operations.
 */
public interface PbDeprecatedByteArray extends Comparable<PbDeprecatedByteArray> {
    /**
     * Return a sub byte array with starting index <code>startIdx</code> to but not including index <code>endIdx</code>.
     * The result may share the same underlying byte array (or stream) with the current object.
     *
     * @param startIdx 0-based byte index of the first element of result, inclusive
     * @param endIdx 0-based byte index past the end of result, exclusive
     * @return
     */
    public PbDeprecatedByteArray subArray(int startIdx, int endIdx);

    /**
     * Return the length of this byte array.
     * @return
     */
    public int length();

    /**
     * Yield the byte <code>idx</code>-th byte of this byte array as int in the range 0..255.
     * @param idx  byte index
     * @return     integer value in the range 0..255
     */
    public int getAsInt(int idx);

    /**
     * Yield the byte <code>idx</code>-th byte of this byte array, interpreted as a signed byte.
     * @param idx  byte index
     * @return     signed byte value in the range -128..127
     */
    public byte getAsByte(int idx);

    /**
     * Set byte <code>index</code> and return the result byte array. Note that this function
     * may lazily extend the byte array. Further, the current byte array must not be
     * modified.
     * @param index
     * @param val
     * @return
     */
    PbDeprecatedByteArray set(int index, byte val);

    /**
     * Set byte <code>index</code> and return the result byte array. Note that this function
     * may lazily extend the byte array. Further, the current byte array must not be
     * modified.
     * @param index
     * @param val
     * @return
     */
    public PbDeprecatedByteArray set(int index, int val);

    /**
     * Set the bytes starting at <code>index</code> to <code>pbbIn</code>. Note that
     * this function may lazily extend the byte arrays; the resulting
     * {@code PbDeprecatedByteArray} may contains references to the arguments instead of
     * copying them. For this reason, the current byte array must not be
     * modified or the latest version returned as result must be used.
     * @param index
     * @param pbbIn
     * @return
     */
    public PbDeprecatedByteArray set(int index, PbDeprecatedByteArray pbbIn);

    /**
     * Set the bytes starting at <code>index</code> to <code>inArray</code>. Note that
     * this function may lazily extend the byte arrays; the resulting
     * {@code PbDeprecatedByteArray} may contains references to the arguments instead of
     * copying them. For this reason, the current byte array must not be
     * modified or the latest version returned as result must be used.
     * @param index
     * @param inArray
     * @return
     */
    public PbDeprecatedByteArray set(int index, byte[] inArray);

    /**
     * Set the bytes starting at <code>index</code> to <code>inArray</code>. Note that this function
     * may lazily extend the byte arrays; the resulting
     * {@code PbDeprecatedByteArray} may contains references to the arguments instead of
     * copying them. For this reason, the current byte array must not be
     * modified or the latest version returned as result must be used.
     * @param index
     * @param inArray
     * @return
     */
    public PbDeprecatedByteArray set(int index, int[] inArray);

    /**
     * Copy the current byte array or at least <code>length</code>
     * bytes from it into <code>destArray</code> at <code>destOffset</code>
     * @param destArray
     * @param destOffset
     * @param length
     */
    public void copyTo(byte[] destArray, int destOffset, int length);

    /**
     * Copy the current byte array or at least <code>length</code>
     * bytes from it into stream <code>out</code>
     * @param out
     * @param length
     */
    public void copyTo(OutputStream out, int length) throws IOException;

    /**
     * Copy the current byte array or at least <code>length</code>
     * values from it into int array <code>destArray</code> at <code>destOffset</code>,
     * where each byte value is interpreted as unsigned int in the range 0..255
     * @param destArray
     * @param destOffset
     * @param length
     */
    public void copyTo(int[] destArray, int destOffset, int length);

    /**
     * Append <code>pbbIn</code> to this byte array. Note that
     * this function may lazily extend the byte arrays; the resulting
     * {@code PbDeprecatedByteArray} may contains references to the arguments instead of
     * copying them. For this reason, the current byte array must not be
     * modified or the latest version returned as result must be used.
     * @param pbbIn
     * @return
     */
    public PbDeprecatedByteArray append(PbDeprecatedByteArray pbbIn);

    /**
     * Append <code>ta</code> to this byte array. Note that this function
     * may lazily extend the byte arrays; the resulting
     * {@code PbDeprecatedByteArray} may contains references to the arguments instead of
     * copying them. For this reason, the current byte array must not be
     * modified or the latest version returned as result must be used.
     * @param ta
     * @return
     */
    public PbDeprecatedByteArray append(byte[] ta);

    /**
     * Append <code>ta</code> to this byte array. The array elements are interpreted
     * as unsigned integers in the range 0..255.
     * this function may lazily extend the byte arrays; the resulting
     * {@code PbDeprecatedByteArray} may contains references to the arguments instead of
     * copying them. For this reason, the current byte array must not be
     * modified or the latest version returned as result must be used.
     * @param ta
     * @return
     */
    public PbDeprecatedByteArray append(int[] ta);

    /**
     * Read the next <code>length</code> bytes from <code>in</code> and append them
     * to this byte array.
     *
     * @param in      the input stream to be read
     * @param length  the number of bytes to be read
     * @return
     */
    public PbDeprecatedByteArray append(InputStream in, int length) throws IOException;

    /**
     * Prepend <code>pbbIn</code> to this byte array. Note that
     * this function may lazily extend the byte arrays; the resulting
     * {@code PbDeprecatedByteArray} may contains references to the arguments instead of
     * copying them. For this reason, the current byte array must not be
     * modified or the latest version returned as result must be used.
     * @param pbbIn
     * @return
     */
    public PbDeprecatedByteArray prepend(PbDeprecatedByteArray pbbIn);

    /**
     * Prepend <code>ta</code> to this byte array. Note that this function
     * may lazily prepend the byte arrays; the resulting
     * {@code PbDeprecatedByteArray} may contains references to the arguments instead of
     * copying them. For this reason, the current byte array must not be
     * modified or the latest version returned as result must be used.
     * @param ta
     * @return
     */
    public PbDeprecatedByteArray prepend(byte[] ta);

    /**
     * Prepend <code>ta</code> to this byte array. The array elements are interpreted
     * as unsigned integers in the range 0..255.
     * this function may lazily prepend the byte arrays; the resulting
     * {@code PbDeprecatedByteArray} may contains references to the arguments instead of
     * copying them. For this reason, the current byte array must not be
     * modified or the latest version returned as result must be used.
     * @param ta
     * @return
     */
    public PbDeprecatedByteArray prepend(int[] ta);

    /**
     * Read the next <code>length</code> bytes from <code>in</code> and prepend them
     * to this byte array.
     *
     * @param in      the input stream to be read
     * @param length  the number of bytes to be read
     * @return
     */
    public PbDeprecatedByteArray prepend(InputStream in, int length) throws IOException;

    /**
     * Insert <code>pbbIn</code> to this byte array at <code>idx</code>. Note that
     * this function may lazily extend the byte arrays; the resulting
     * {@code PbDeprecatedByteArray} may contains references to the arguments instead of
     * copying them. For this reason, the current byte array must not be
     * modified or the latest version returned as result must be used.
     * @param idx
     * @param pbbIn
     * @return
     */
    public PbDeprecatedByteArray insert(int idx, PbDeprecatedByteArray pbbIn);

    /**
     * Insert <code>ta</code> to this byte array at <code>idx</code>. Note that this function
     * may lazily insert the byte arrays; the resulting
     * {@code PbDeprecatedByteArray} may contains references to the arguments instead of
     * copying them. For this reason, the current byte array must not be
     * modified or the latest version returned as result must be used.
     * @param idx
     * @param ta
     * @return
     */
    public PbDeprecatedByteArray insert(int idx, byte[] ta);

    /**
     * Insert <code>ta</code> to this byte array at <code>idx</code>. The array elements are interpreted
     * as unsigned integers in the range 0..255. Note that
     * this function may lazily insert the byte arrays; the resulting
     * {@code PbDeprecatedByteArray} may contains references to the arguments instead of
     * copying them. For this reason, the current byte array must not be
     * modified or the latest version returned as result must be used.
     * @param idx
     * @param ta
     * @return
     */
    public PbDeprecatedByteArray insert(int idx, int[] ta);

    /**
     * Read the next <code>length</code> bytes from <code>in</code> and insert them
     * into this byte array at <code>idx</code>.
     *
     * @param idx     the index at which to insert
     * @param in      the input stream to be read
     * @param length  the number of bytes to be read
     * @return
     */
    public PbDeprecatedByteArray insert(int idx, InputStream in, int length) throws IOException;
}
