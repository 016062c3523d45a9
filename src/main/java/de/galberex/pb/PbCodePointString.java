package de.galberex.pb;

import de.galberex.pb.unicode.PbUnicode;
import de.galberex.pb.unicode.PbUnicodeNormalForm;
import de.galberex.base.unicode.UnicodeNormalizer;

import java.util.Arrays;

/**
 * A immutable sequence of unicode characters backed by an {@code int[]}
 * containing unicode code points as {@code int} values.<br>
 * <br>
 * This class supports all of unicode, especially non-BMP.<br>
 */
public final class PbCodePointString {

    /**
     * The empty instance.
     */
    private static final PbCodePointString EMPTY_INSTANCE = new PbCodePointString(new int[0]);

    /**
     * Return the empty instance.
     * 
     * @return the empty instance.
     */
    public static PbCodePointString getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Return a {@code PbCodePointString} backed by a copy of the code points of
     * {@code charSequence}.
     * 
     * @param charSequence
     *            the {@code CharSequence} to be copied.
     * @return a {@code PbCodePointString} backed by a copy of
     *         {@code charSequence}.
     */
    public static PbCodePointString copyOf(CharSequence charSequence) {
        return new PbCodePointString(PbStrings.getCodePoints(charSequence));
    }

    /**
     * Return a {@code PbCodePointString} backed by a copy of the code points of
     * {@code codePoints}.
     * 
     * @param codePoints
     *            the code points to be copied.
     * @return a {@code PbCodePointString} backed by a copy of {@code codePoints}.
     * @throws PbNullArgumentException
     *             {@code codePoints} is {@code null}.
     */
    public static PbCodePointString copyOf(int[] codePoints) {
        PbArguments.checkNotNull(codePoints, "codePoints");
        // An empty input always maps to the shared empty instance.
        if (codePoints.length == 0) {
            return getEmptyInstance();
        }
        // The input is copied so that later changes to the caller's array cannot change this
        // instance.
        int[] copiedCodePoints = new int[codePoints.length];
        System.arraycopy(codePoints, 0, copiedCodePoints, 0, codePoints.length);
        return new PbCodePointString(copiedCodePoints);
    }

    /**
     * Return a {@code PbCodePointString} backed by a copy of the specified
     * subarray of {@code codePoints}.
     * 
     * @param codePoints
     *            the code points to be copied.
     * @param offset
     *            the index of the first code point to be copied.
     * @param count
     *            the number of code points to be copied.
     * @return a {@code PbCodePointString} backed by a copy of the specified
     *         subarray of {@code codePoints}.
     * @throws PbNullArgumentException
     *             {@code codePoints} is {@code null}.
     * @throws IndexOutOfBoundsException
     *             the specified subarray goes out of bounds.
     */
    public static PbCodePointString copyOf(int[] codePoints, int offset, int count) {
        PbArguments.checkNotNull(codePoints, "codePoints");
        PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", codePoints.length, "codePoints.length");
        if (count == 0) {
            return getEmptyInstance();
        }
        int[] copiedCodePoints = new int[count];
        System.arraycopy(codePoints, offset, copiedCodePoints, 0, count);
        return new PbCodePointString(copiedCodePoints);
    }

    /**
     * The backing array.
     */
    private final int[] backing;

    /**
     * The cached hash value.
     */
    private int hash;

    /**
     * Create a new {@code PbCodePointString} whose backing array is assumed to
     * be secured by exclusive ownership.
     * 
     * @param backing
     *            the backing array.
     * @throws PbNullArgumentException
     *             {@code backing} is {@code null}.
     */
    private PbCodePointString(int[] backing) {
        PbArguments.checkNotNull(backing, "backing");
        // The array is stored without a copy, so every caller has to pass an array that no other
        // code holds.
        this.backing = backing;
    }

    /**
     * Return whether this instance is empty (i.e. has no code points) or not.
     * 
     * @return in case this is an empty instance.
     */
    public boolean isEmpty() {
        return backing.length == 0;
    }

    /**
     * Return the number of code points within this instance.
     * 
     * @return the number of code points within this instance.
     */
    public int length() {
        return backing.length;
    }

    /**
     * Return whether this contains only whitespace code points or not.
     * 
     * @return whether this contains only whitespace code points or not.
     */
    public boolean isBlank() {
        for (int i = 0; i < backing.length; i++) {
            if (!PbUnicode.isWhiteSpace(backing[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Return a {@code PbCodePointString} backed by a copy of the specified
     * subarray of {@code this}' backing.
     * 
     * @param offset
     *            the index of the first char to be part of the return value.
     * @param count
     *            the number of chars to be part of the return value.
     * @return a {@code PbCodePointString} backed by a copy of the specified
     *         subarray of {@code this}' backing.
     * @throws IndexOutOfBoundsException
     *             the specified subarray goes out of bounds.
     */
    public PbCodePointString subString(int offset, int count) {
        return copyOf(backing, offset, count);
    }

    /**
     * Return the code point at the specified index within the string.
     * 
     * @param offset
     *            the index of the code point to be returned.
     * @return the code point at the specified index within the string.
     * @throws IndexOutOfBoundsException
     *             {@code offset} is out of bounds.
     */
    public int charAt(int offset) {
        // A count of 1 requires 0 <= offset < length().
        PbArrayUtils.checkOffsetAndCount(offset, "offset", 1, "1", length(), "length()");
        return backing[offset];
    }

    /**
     * Fill {@code dest} with the code points at the specified subarray of
     * {@code this}.
     * 
     * @param offset
     *            the index of the first character of the copied subarray.
     * @param dest
     *            the destination into which the code points are to be dumped.
     * @throws PbNullArgumentException
     *             {@code dest} is {@code null}.
     * @throws IndexOutOfBoundsException
     *             the specified subarray goes out of bounds.
     */
    public void charsAt(int offset, int[] dest) {
        PbArguments.checkNotNull(dest, "dest");
        PbArrayUtils.checkOffsetAndCount(offset, "offset", dest.length, "dest.length", length(), "length()");
        System.arraycopy(backing, offset, dest, 0, dest.length);
    }

    /**
     * Fill the specified subarray of {@code dest} with the code points at the
     * specified subarray of {@code this}.
     * 
     * @param offset
     *            the index of the first character of the copied subarray.
     * @param dest
     *            the destination into which the code points are to be dumped.
     * @param destOffset
     *            the index of the first destination entry to be set.
     * @param count
     *            the number of code points to be dumped.
     * @throws PbNullArgumentException
     *             {@code dest} is {@code null}.
     * @throws IndexOutOfBoundsException
     *             the specified {@code offset} subarray of {@code this} or the
     *             specified {@code destOffset} subarray of {@code dest} go out
     *             of bounds.
     */
    public void charsAt(int offset, int[] dest, int destOffset, int count) {
        PbArguments.checkNotNull(dest, "dest");
        PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", length(), "length()");
        PbArrayUtils.checkOffsetAndCount(destOffset, "destOffset", count, "count", dest.length, "dest.length");
        System.arraycopy(backing, offset, dest, destOffset, count);
    }

    /**
     * Return a new instance of {@code PbCodePointString} consisting of
     * {@code this} concatenated with {@code src}.
     * 
     * @param src
     *            the additional code points to be part of the return value.
     * @return a new instance of {@code PbCodePointString} consisting of
     *         {@code this} concatenated with {@code src}.
     * @throws PbNullArgumentException
     *             {@code src} is {@code null}.
     * @throws PbIntegerOverflowException
     *             the resulting length does not fit within an {@code int}.
     */
    public PbCodePointString append(PbCodePointString src) {
        PbArguments.checkNotNull(src, "src");
        // The overflow check runs before the shortcuts, so even an append that takes a shortcut
        // throws when the combined length would not fit in an int.
        PbIntegers.checkAddOk(length(), "length()", src.length(), "src.length()");
        // Returning an existing instance is possible because instances are immutable and never
        // expose their backing array.
        if (src.isEmpty()) {
            return this;
        }
        if (this.isEmpty()) {
            return src;
        }
        // The sum has already been checked above, so it cannot overflow here.
        int[] newCodePoints = new int[backing.length + src.backing.length];
        System.arraycopy(backing, 0, newCodePoints, 0, backing.length);
        System.arraycopy(src.backing, 0, newCodePoints, backing.length, src.backing.length);
        return new PbCodePointString(newCodePoints);
    }

    /**
     * @see #subString(int, int)
     * @param count
     *            the number of chars to be removed.
     * @return a {@code PbCodePointString} excluding the leading chars
     *         specified.
     * @throws IndexOutOfBoundsException
     *             {@code count} is out of bounds.
     */
    public PbCodePointString removeLeading(int count) {
        PbArrayUtils.checkOffsetAndCount(0, "0", count, "count", length(), "length()");
        // This keeps the code points from index count to the end. When count equals length, the
        // result is the shared empty instance.
        return this.subString(count, this.length() - count);
    }

    /**
     * Return a {@code Builder} containing the normalized content of
     * {@code this} wrt. normal form NFC.
     * 
     * @see PbUnicodeNormalForm#C
     * @return a {@code Builder} containing the normalized content of
     *         {@code this} wrt. normal form NFC.
     * @throws PbIntegerOverflowException
     *             the resulting capacity of the built string does not fit
     *             within an {@code int}.
     */
    public Builder normalizeNfc() {
        Builder builder = Builder.newInstance();
        UnicodeNormalizer normalizer = UnicodeNormalizer.newInstance(PbUnicodeNormalForm.C);
        // The whole content is written and flushed before reading, so the builder receives the
        // complete normalized output. The -1 passed to read is given as it stands here.
        normalizer.write(this);
        normalizer.flush();
        normalizer.read(builder, -1);
        return builder;
    }

    /**
     * Return a {@code Builder} containing the normalized content of
     * {@code this} wrt. normal form NFD.
     * 
     * @see PbUnicodeNormalForm#D
     * @return a {@code Builder} containing the normalized content of
     *         {@code this} wrt. normal form NFD.
     * @throws PbIntegerOverflowException
     *             the resulting capacity of the built string does not fit
     *             within an {@code int}.
     */
    public Builder normalizeNfd() {
        Builder builder = Builder.newInstance();
        UnicodeNormalizer normalizer = UnicodeNormalizer.newInstance(PbUnicodeNormalForm.D);
        normalizer.write(this);
        normalizer.flush();
        normalizer.read(builder, -1);
        return builder;
    }

    /**
     * Return a {@code Builder} containing the normalized content of
     * {@code this} wrt. normal form NFKC.
     * 
     * @see PbUnicodeNormalForm#KC
     * @return a {@code Builder} containing the normalized content of
     *         {@code this} wrt. normal form NFKC.
     * @throws PbIntegerOverflowException
     *             the resulting capacity of the built string does not fit
     *             within an {@code int}.
     */
    public Builder normalizeNfkc() {
        Builder builder = Builder.newInstance();
        UnicodeNormalizer normalizer = UnicodeNormalizer.newInstance(PbUnicodeNormalForm.KC);
        normalizer.write(this);
        normalizer.flush();
        normalizer.read(builder, -1);
        return builder;
    }

    /**
     * Return a {@code Builder} containing the normalized content of
     * {@code this} wrt. normal form NFKD.
     * 
     * @see PbUnicodeNormalForm#KD
     * @return a {@code Builder} containing the normalized content of
     *         {@code this} wrt. normal form NFKD.
     * @throws PbIntegerOverflowException
     *             the resulting capacity of the built string does not fit
     *             within an {@code int}.
     */
    public Builder normalizeNfkd() {
        Builder builder = Builder.newInstance();
        UnicodeNormalizer normalizer = UnicodeNormalizer.newInstance(PbUnicodeNormalForm.KD);
        normalizer.write(this);
        normalizer.flush();
        normalizer.read(builder, -1);
        return builder;
    }

    // =========================================================================
    // Additional operations
    // =========================================================================

    /**
     * Return the code points of {@code this} as an {@code int[]}.
     * 
     * @return the code points of {@code this} as an {@code int[]}.
     */
    public int[] toCodePoints() {
        // A copy is returned so that callers can never modify the backing array of this immutable
        // instance.
        int[] result = new int[backing.length];
        System.arraycopy(backing, 0, result, 0, backing.length);
        return result;
    }

    /**
     * @return the hash value.
     */
    @Override
    public int hashCode() {
        int h = hash;
        // A hash of 0 means the value has not been computed, so content whose real hash is 0 is
        // recomputed on every call. Empty content skips the computation and returns 0, which is
        // also what Arrays.hashCode gives for an empty array.
        if (h == 0 && backing.length > 0) {
            h = Arrays.hashCode(backing);
            // Writing this field without synchronization is harmless, because every thread
            // computes the same value from the immutable array.
            hash = h;
        }
        return h;
    }

    /**
     * @param obj
     *            the object to compare.
     * @return {@code true} if {@code this} matches {@code obj}.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PbCodePointString)) {
            return false;
        }
        PbCodePointString other = (PbCodePointString) obj;
        // Equality compares the code points only, and only another PbCodePointString can be equal,
        // never a Builder.
        if (!Arrays.equals(backing, other.backing)) {
            return false;
        }
        return true;
    }

    /**
     * Return a {@code Builder} whose backing array contains a copy of the code
     * points of {@code this}.
     * 
     * @return a {@code Builder} whose backing array contains a copy of the code
     *         points of {@code this}.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public String toString() {
        // The first pass sizes the StringBuilder exactly, with one char for each BMP code point
        // and two for each supplementary code point.
        int capacity = 0;
        for (int codePoint : backing) {
            if (Character.isBmpCodePoint(codePoint)) {
                capacity += 1;
            } else {
                capacity += 2;
            }
        }
        StringBuilder builder = new StringBuilder(capacity);
        for (int codePoint : backing) {
            builder.appendCodePoint(codePoint);
        }
        return builder.toString();
    }

    /**
     * A class used to build instances of {@code PbCodePointString}.
     */
    public static final class Builder {

        /**
         * Return a new empty {@code Builder}.
         * 
         * @return a new empty {@code Builder}.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * The minimum front space within the backing array.
         */
        private static final int FRONT_SPACE = 640;

        /**
         * The minimum back space within the backing array.
         */
        private static final int BACK_SPACE = 1280;

        /**
         * The maximum front space within the backing array.
         */
        private static final int MAX_FRONT_SPACE = FRONT_SPACE * 2;

        /**
         * The maximum back space within the backing array.
         */
        private static final int MAX_BACK_SPACE = BACK_SPACE / 4;

        /**
         * Return a new {@code Builder} backed by a copy of the code points of
         * {@code charSequence}.
         * 
         * @param charSequence
         *            the {@code CharSequence} whose code points are to be
         *            copied.
         * @return a new {@code Builder} backed by a copy of {@code charSequence}.
         * @throws PbNullArgumentException
         *             {@code charSequence} is {@code null}.
         */
        public static Builder newInstance(CharSequence charSequence) {
            PbArguments.checkNotNull(charSequence, "charSequence");
            return new Builder(PbStrings.getCodePoints(charSequence));
        }

        /**
         * Return a new {@code Builder} backed by a copy of the content of
         * {@code source}.
         * 
         * @param source
         *            the source to copy.
         * @return a new {@code Builder} backed by a copy of {@code source}.
         * @throws PbNullArgumentException
         *             {@code source} is {@code null}.
         */
        public static Builder copyOf(PbCodePointString source) {
            return new Builder(source);
        }

        /**
         * The backing array.
         */
        private int[] backing;

        /**
         * The current number of code points within {@code backing} set.
         */
        private int length;

        /**
         * The current number of code points within the front space of
         * {@code backing}.
         */
        private int frontSpace;

        /**
         * Create a new {@code Builder} with an empty backing array.
         */
        private Builder() {
            // An empty builder starts with a zero-length array. The first insertion allocates the
            // padding through makeRoom.
            backing = new int[0];
        }

        /**
         * Create a new {@code Builder} whose backing array is assumed to be
         * secured by exclusive ownership.
         * 
         * @param backing
         *            the backing array.
         * @throws PbNullArgumentException
         *             {@code backing} is {@code null}.
         */
        private Builder(int[] backing) {
            PbArguments.checkNotNull(backing, "backing");
            this.backing = backing;
            // The array is taken over as it is, with no padding: frontSpace is 0 and backSpace()
            // is 0, so the first insert reallocates.
            this.length = backing.length;
        }

        /**
         * Create a new {@code Builder} whose backing array is a copy of
         * {@code source}'s.
         * 
         * @param source
         *            the source {@code PbCodePointString}.
         * @throws PbNullArgumentException
         *             {@code source} is {@code null}.
         */
        private Builder(PbCodePointString source) {
            PbArguments.checkNotNull(source, "source");
            this.backing = new int[source.backing.length];
            this.length = backing.length;
            System.arraycopy(source.backing, 0, this.backing, 0, this.backing.length);
        }

        /**
         * Return whether this instance is empty (i.e. has no code points) or
         * not.
         * 
         * @return whether this instance is empty or not.
         */
        public boolean isEmpty() {
            return length == 0;
        }

        /**
         * Return the number of chars within this instance.
         * 
         * @return the number of chars within this instance.
         */
        public int length() {
            return length;
        }

        /**
         * Return whether {@code this} contains only whitespace code points or
         * not.
         * 
         * @return whether {@code this} contains only whitespace code points or
         *         not.
         */
        public boolean isBlank() {
            for (int i = 0; i < length; i++) {
                if (!PbUnicode.isWhiteSpace(backing[frontSpace + i])) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Return a {@code Builder} backed by a copy of the specified subarray
         * of {@code this}' backing.
         * 
         * @param offset
         *            the index of the first character to be part of the copy.
         * @param count
         *            the number of code points to be part of the copy.
         * @return a {@code Builder} backed by a copy of the specified subarray
         *         of {@code this}' backing.
         * @throws IndexOutOfBoundsException
         *             the specified subarray goes out of bounds.
         */
        public Builder subString(int offset, int count) {
            PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", length, "length");
            int[] copiedBacking = new int[count];
            System.arraycopy(this.backing, frontSpace + offset, copiedBacking, 0, count);
            return new Builder(copiedBacking);
        }

        /**
         * Return the code point at the specified index within the string.
         * 
         * @param offset
         *            the index of the code point to be returned.
         * @return the code point at the specified index within the string.
         * @throws IndexOutOfBoundsException
         *             {@code offset} is out of bounds.
         */
        public int charAt(int offset) {
            PbArrayUtils.checkOffsetAndCount(offset, "offset", 1, "1", length, "length");
            return backing[frontSpace + offset];
        }

        /**
         * Fill {@code dest} with the code points at the specified subarray of
         * {@code this}.
         * 
         * @param offset
         *            the index of the first character of the copied subarray.
         * @param dest
         *            the destination into which the code points are to be
         *            dumped.
         * @throws PbNullArgumentException
         *             {@code dest} is {@code null}.
         * @throws IndexOutOfBoundsException
         *             the specified subarray goes out of bounds.
         */
        public void charsAt(int offset, int[] dest) {
            PbArguments.checkNotNull(dest, "dest");
            PbArrayUtils.checkOffsetAndCount(offset, "offset", dest.length, "dest.length", length(), "length()");
            System.arraycopy(backing, frontSpace + offset, dest, 0, dest.length);
        }

        /**
         * Fill the specified subarray of {@code dest} with the code points at
         * the specified subarray of {@code this}.
         * 
         * @param offset
         *            the index of the first character of the copied subarray.
         * @param dest
         *            the destination into which the code points are to be
         *            dumped.
         * @param destOffset
         *            the index of the first destination entry to be set.
         * @param count
         *            the number of code points to be dumped.
         * @throws PbNullArgumentException
         *             {@code dest} is {@code null}.
         * @throws IndexOutOfBoundsException
         *             the specified {@code offset} subarray of {@code this} or
         *             the specified {@code destOffset} subarray of {@code dest}
         *             go out of bounds.
         */
        public void charsAt(int offset, int[] dest, int destOffset, int count) {
            PbArguments.checkNotNull(dest, "dest");
            PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", length(), "length()");
            PbArrayUtils.checkOffsetAndCount(destOffset, "destOffset", count, "count", dest.length, "dest.length");
            System.arraycopy(backing, frontSpace + offset, dest, destOffset, count);
        }

        /**
         * Resets {@code this} to contain an empty code point sequence.
         */
        public Builder clear() {
            backing = new int[0];
            length = 0;
            frontSpace = 0;
            return this;
        }

        /**
         * Utility for {@link #setCharsAt(int, int[])}.
         * 
         * @param offset
         *            the index at which the first character of the inserted
         *            subarray must be located.
         * @param src
         *            the source array to be copied.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws IndexOutOfBoundsException
         *             {@code offset + src.length} is out of bounds.
         */
        public Builder setCharsAt(int offset, PbCodePointString src) {
            PbArguments.checkNotNull(src, "src");
            return setCharsAt(offset, src.backing);
        }

        /**
         * Utility for {@link #setCharsAt(int, int[], int, int)}.
         * 
         * @param offset
         *            the index at which the first character of the inserted
         *            subarray must be located.
         * @param src
         *            the source array to be copied.
         * @param srcOffset
         *            the index of the first character within {@code src} to be
         *            copied.
         * @param count
         *            the number of code points to be copied.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws IndexOutOfBoundsException
         *             {@code offset + count} or the source subarray is out of
         *             bounds.
         */
        public Builder setCharsAt(int offset, PbCodePointString src, int srcOffset, int count) {
            PbArguments.checkNotNull(src, "src");
            PbArrayUtils.checkOffsetAndCount(srcOffset, "srcOffset", count, "count", src.length(), "src.length()");
            return setCharsAt(offset, src.backing, srcOffset, count);
        }

        /**
         * Utility for {@link #setCharsAt(int, int[], int, int)}.
         * 
         * @param offset
         *            the index at which the first character of the inserted
         *            subarray must be located.
         * @param src
         *            the source array to be copied.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws IndexOutOfBoundsException
         *             {@code offset + src.length()} is out of bounds.
         */
        public Builder setCharsAt(int offset, Builder src) {
            PbArguments.checkNotNull(src, "src");
            // Only the live range of the other builder's array is copied, starting at its
            // frontSpace.
            return setCharsAt(offset, src.backing, src.frontSpace, src.length);
        }

        /**
         * Utility for {@link #setCharsAt(int, int[], int, int)}.
         * 
         * @param offset
         *            the index at which the first character of the inserted
         *            subarray must be located.
         * @param src
         *            the source array to be copied.
         * @param srcOffset
         *            the index of the first character within {@code src} to be
         *            copied.
         * @param count
         *            the number of code points to be copied.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws IndexOutOfBoundsException
         *             {@code offset + count} or the source subarray is out of
         *             bounds.
         */
        public Builder setCharsAt(int offset, Builder src, int srcOffset, int count) {
            PbArguments.checkNotNull(src, "src");
            PbArrayUtils.checkOffsetAndCount(srcOffset, "srcOffset", count, "count", src.length(), "src.length()");
            return setCharsAt(offset, src.backing, src.frontSpace + srcOffset, count);
        }

        /**
         * Set the char at the specified {@code offset}.
         * 
         * @param offset
         *            the index of the code point to be set.<br>
         *            {@code -1} is allowed as a special value - same as
         *            calling {@link #prepend(int)}.<br>
         *            {@link #length()} is allowed as a special value - same as
         *            calling {@link #append(int)}.
         * @param codePoint
         *            the new code point.
         * @return {@code this}.
         * @throws IndexOutOfBoundsException
         *             the {@code offset} is out of bounds.
         */
        public Builder setCharAt(int offset, int codePoint) {
            PbArguments.checkGreaterOrEqual(offset, "offset", -1, "-1");
            PbArguments.checkLessOrEqual(offset, "offset", length, "length");
            if (offset == -1) {
                prepend(codePoint);
            } else if (offset == length) {
                append(codePoint);
            } else {
                // Indices from callers are logical positions, so frontSpace always has to be added
                // to reach the array slot.
                backing[frontSpace + offset] = codePoint;
            }
            return this;
        }

        /**
         * Set chars at the specified subarray to {@code codePoint}.
         * 
         * @param offset
         *            the offset of the fist char to be set to {@code codePoint}.
         * @param codePoint
         *            the new code point.
         * @param count
         *            the number of codePoints to set.
         * @return {@code this}.
         * @throws IndexOutOfBoundsException
         *             {@code offset} or {@code count} are out of bounds.
         */
        public Builder setCharsAt(int offset, int codePoint, int count) {
            PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", length, "length");
            Arrays.fill(backing, frontSpace + offset, frontSpace + offset + count, codePoint);
            return this;
        }

        /**
         * Set the chars starting at the specified {@code offset} to
         * {@code src}.
         * 
         * @param offset
         *            the index at which the first character of {@code src} must
         *            be located.
         * @param src
         *            the source array to be copied.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws IndexOutOfBoundsException
         *             {@code offset + src.length} is out of bounds.
         */
        public Builder setCharsAt(int offset, int[] src) {
            PbArguments.checkNotNull(src, "src");
            PbArrayUtils.checkOffsetAndCount(offset, "offset", src.length, "src.length", length, "length");
            if (src.length == 0) {
                return this;
            }
            System.arraycopy(src, 0, backing, frontSpace + offset, src.length);
            return this;
        }

        /**
         * Sets the code points at the specified subarray of {@code this} to the
         * code points at the specified subarray of {@code src}.
         * 
         * @param offset
         *            the index at which the first character of {@code src} must
         *            be located.
         * @param src
         *            the source array to be copied.
         * @param srcOffset
         *            the index of the first character within {@code src} to be
         *            copied.
         * @param count
         *            the number of code points to be copied.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws IndexOutOfBoundsException
         *             A given subarray is out of bounds.
         */
        public Builder setCharsAt(int offset, int[] src, int srcOffset, int count) {
            PbArguments.checkNotNull(src, "src");
            PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", length, "length");
            PbArrayUtils.checkOffsetAndCount(srcOffset, "srcOffset", count, "count", src.length, "src.length");
            if (count == 0) {
                return this;
            }
            System.arraycopy(src, srcOffset, backing, frontSpace + offset, count);
            return this;
        }

        /**
         * @see #insert(int, PbCodePointString, int, int)
         * @param count
         *            the number of leading characters of {@code src} to be
         *            appended.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         * @throws IndexOutOfBoundsException
         *             {@code count} is negative or greater than
         *             {@code src.length()}
         */
        public Builder appendLeading(PbCodePointString src, int count) {
            return insertLeading(length, src, count);
        }

        /**
         * @see #insert(int, PbCodePointString, int, int)
         * @param count
         *            the number of trailing characters of {@code src} to be
         *            appended.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         * @throws IndexOutOfBoundsException
         *             {@code count} is negative or greater than
         *             {@code src.length()}
         */
        public Builder appendTrailing(PbCodePointString src, int count) {
            return insertTrailing(length, src, count);
        }

        /**
         * @see #insert(int, PbCodePointString, int, int)
         * @see #insert(int, PbCodePointString)
         * @param src
         *            the source {@code PbCodePointString}.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         */
        public Builder append(PbCodePointString src) {
            return insert(length, src);
        }

        /**
         * @see #insert(int, PbCodePointString, int, int)
         * @param src
         *            the source {@code PbCodePointString}.
         * @param srcOffset
         *            the index of the first character within {@code src} to be
         *            copied.
         * @param count
         *            the number of code points to be copied.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         * @throws IndexOutOfBoundsException
         *             the source subarray is out of bounds.
         */
        public Builder append(PbCodePointString src, int srcOffset, int count) {
            return insert(length, src, srcOffset, count);
        }

        /**
         * @see #insert(int, Builder, int, int)
         * @param count
         *            the number of leading characters of {@code src} to be
         *            appended.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         * @throws IndexOutOfBoundsException
         *             {@code count} is negative or greater than
         *             {@code src.length()}
         */
        public Builder appendLeading(Builder src, int count) {
            return insertLeading(length, src, count);
        }

        /**
         * @see #insert(int, Builder, int, int)
         * @param count
         *            the number of trailing characters of {@code src} to be
         *            appended.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         * @throws IndexOutOfBoundsException
         *             {@code count} is negative or greater than
         *             {@code src.length()}
         */
        public Builder appendTrailing(Builder src, int count) {
            return insertTrailing(length, src, count);
        }

        /**
         * @see #insert(int, Builder, int, int)
         * @see #insert(int, Builder)
         * @param src
         *            the source {@code Builder}.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         */
        public Builder append(Builder src) {
            return insert(length, src);
        }

        /**
         * @see #insert(int, Builder, int, int)
         * @param src
         *            the source {@code Builder}.
         * @param srcOffset
         *            the index of the first character within {@code src} to be
         *            copied.
         * @param count
         *            the number of code points to be copied.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         * @throws IndexOutOfBoundsException
         *             the source subarray is out of bounds.
         */
        public Builder append(Builder src, int srcOffset, int count) {
            return insert(length, src, srcOffset, count);
        }

        /**
         * @see #append(int, int)
         * @param codePoint
         *            the code point to be inserted.
         * @return {@code this}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         */
        public Builder append(int codePoint) {
            return insert(length, codePoint);
        }

        /**
         * @see #insert(int, int, int)
         * @param codePoint
         *            the code point to be inserted.
         * @param count
         *            the number of code point to be inserted.
         * @return {@code this}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         */
        public Builder append(int codePoint, int count) {
            return insert(length, codePoint, count);
        }

        /**
         * @see #insert(int, int[], int, int)
         * @see #insert(int, int[])
         * @param src
         *            the source array.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         */
        public Builder append(int[] src) {
            return insert(length, src);
        }

        /**
         * @see #insert(int, int[], int, int)
         * @param src
         *            the source array.
         * @param srcOffset
         *            the index of the first character within {@code src} to be
         *            copied.
         * @param count
         *            the number of code points to be copied.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         * @throws IndexOutOfBoundsException
         *             the source subarray is out of bounds.
         */
        public Builder append(int[] src, int srcOffset, int count) {
            return insert(length, src, srcOffset, count);
        }

        /**
         * @see #insert(int, PbCodePointString, int, int)
         * @param count
         *            the number of leading characters of {@code src} to be
         *            prepended.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         * @throws IndexOutOfBoundsException
         *             {@code count} is negative or greater than
         *             {@code src.length()}
         */
        public Builder prependLeading(PbCodePointString src, int count) {
            return insertLeading(0, src, count);
        }

        /**
         * @see #insert(int, PbCodePointString, int, int)
         * @param count
         *            the number of trailing characters of {@code src} to be
         *            prepended.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         * @throws IndexOutOfBoundsException
         *             {@code count} is negative or greater than
         *             {@code src.length()}
         */
        public Builder prependTrailing(PbCodePointString src, int count) {
            return insertTrailing(0, src, count);
        }

        /**
         * @see #insert(int, PbCodePointString, int, int)
         * @see #insert(int, PbCodePointString)
         * @param src
         *            the source.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         */
        public Builder prepend(PbCodePointString src) {
            return insert(0, src);
        }

        /**
         * @see #insert(int, PbCodePointString, int, int)
         * @param src
         *            the source.
         * @param srcOffset
         *            the index of the first character within {@code src} to be
         *            copied.
         * @param count
         *            the number of code points to be copied.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         * @throws IndexOutOfBoundsException
         *             the source subarray is out of bounds.
         */
        public Builder prepend(PbCodePointString src, int srcOffset, int count) {
            return insert(0, src, srcOffset, count);
        }

        /**
         * @see #insert(int, Builder, int, int)
         * @param count
         *            the number of leading characters of {@code src} to be
         *            prepended.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         * @throws IndexOutOfBoundsException
         *             {@code count} is negative or greater than
         *             {@code src.length()}
         */
        public Builder prependLeading(Builder src, int count) {
            return insertLeading(0, src, count);
        }

        /**
         * @see #insert(int, Builder, int, int)
         * @param count
         *            the number of trailing characters of {@code src} to be
         *            prepended.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         * @throws IndexOutOfBoundsException
         *             {@code count} is negative or greater than
         *             {@code src.length()}
         */
        public Builder prependTrailing(Builder src, int count) {
            return insertTrailing(0, src, count);
        }

        /**
         * @see #insert(int, Builder, int, int)
         * @see #insert(int, Builder)
         * @param src
         *            the source.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         */
        public Builder prepend(Builder src) {
            return insert(0, src);
        }

        /**
         * @see #insert(int, Builder, int, int)
         * @param src
         *            the source.
         * @param srcOffset
         *            the index of the first character within {@code src} to be
         *            copied.
         * @param count
         *            the number of code points to be copied.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         * @throws IndexOutOfBoundsException
         *             the source subarray is out of bounds.
         */
        public Builder prepend(Builder src, int srcOffset, int count) {
            return insert(0, src, srcOffset, count);
        }

        /**
         * @see #insert(int, int, int)
         * @see #insert(int, int)
         * @param codePoint
         *            the new char.
         * @return {@code this}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         */
        public Builder prepend(int codePoint) {
            return insert(0, codePoint);
        }

        /**
         * @see #insert(int, int, int)
         * @param codePoint
         *            the new char.
         * @param count
         *            the number of new chars to insert.
         * @return {@code this}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         */
        public Builder prepend(int codePoint, int count) {
            return insert(0, codePoint, count);
        }

        /**
         * @see #insert(int, int[], int, int)
         * @see #insert(int, int[])
         * @param src
         *            the source array.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         */
        public Builder prepend(int[] src) {
            return insert(0, src);
        }

        /**
         * @see #insert(int, int[], int, int)
         * @param src
         *            the source array.
         * @param srcOffset
         *            the index of the first character within {@code src} to be
         *            copied.
         * @param count
         *            the number of code points to be copied.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         * @throws IndexOutOfBoundsException
         *             the source subarray is out of bounds.
         */
        public Builder prepend(int[] src, int srcOffset, int count) {
            return insert(0, src, srcOffset, count);
        }

        /**
         * Insert {@code src} at {@code offset}.
         * 
         * @param offset
         *            the insert position - the trailing boundary if
         *            {@code offset} is {@link #length()}.
         * @param src
         *            the code points to be inserted.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         * @throws IndexOutOfBoundsException
         *             {@code offset} is out of bounds.
         */
        public Builder insert(int offset, PbCodePointString src) {
            PbArguments.checkNotNull(src, "src");
            // The room has to be made before the copy, because setCharsAt only overwrites existing
            // positions and checks offset against the new length.
            makeRoom(offset, src.length());
            return setCharsAt(offset, src);
        }

        /**
         * Insert the first {@code count} code points of {@code src} at
         * {@code offset}.
         * 
         * @param offset
         *            the insert position - the trailing boundary if
         *            {@code offset} is {@link #length()}.
         * @param src
         *            the code points to be inserted.
         * @param count
         *            the number of leading characters of {@code src} to be
         *            inserted.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         * @throws IndexOutOfBoundsException
         *             {@code offset} or {@code count} is out of bounds.
         */
        public Builder insertLeading(int offset, PbCodePointString src, int count) {
            return insert(offset, src, 0, count);
        }

        /**
         * Insert the last {@code count} code points of {@code src} at
         * {@code offset}.
         * 
         * @param offset
         *            the insert position - the trailing boundary if
         *            {@code offset} is {@link #length()}.
         * @param src
         *            the code points to be inserted.
         * @param count
         *            the number of trailing characters of {@code src} to be
         *            inserted.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         * @throws IndexOutOfBoundsException
         *             {@code offset} or {@code count} is out of bounds.
         */
        public Builder insertTrailing(int offset, PbCodePointString src, int count) {
            PbArguments.checkNotNull(src, "src");
            PbArguments.checkGreaterOrEqual(count, "count", 0, "0");
            PbArguments.checkLessOrEqual(count, "count", src.length(), "src.length()");
            // Skipping the first src.length() - count entries leaves the last count. For example,
            // with a length of 5 and a count of 2, copying starts at index 3.
            return insert(offset, src, src.length() - count, count);
        }

        /**
         * Insert the code points of {@code src} at the specified subarray at
         * {@code offset}.
         * 
         * @param offset
         *            the insert position - the trailing boundary if
         *            {@code offset} is {@link #length()}.
         * @param src
         *            the code points to be inserted.
         * @param srcOffset
         *            the index of the first character within {@code src} to be
         *            inserted.
         * @param count
         *            the number of code points to be inserted.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         * @throws IndexOutOfBoundsException
         *             {@code offset} or the source subarray is out of bounds.
         */
        public Builder insert(int offset, PbCodePointString src, int srcOffset, int count) {
            PbArguments.checkNotNull(src, "src");
            // When the source range is invalid, the bounds check in setCharsAt throws only after
            // makeRoom has already grown this builder by count.
            makeRoom(offset, count);
            return setCharsAt(offset, src, srcOffset, count);
        }

        /**
         * Insert first {@code count} code points of {@code src} at
         * {@code offset}.
         * 
         * @param offset
         *            the insert position - the trailing boundary if
         *            {@code offset} is {@link #length()}.
         * @param src
         *            the source.
         * @param count
         *            the number of leading characters of {@code src} to be
         *            inserted.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         * @throws IndexOutOfBoundsException
         *             {@code offset} or {@code count} is out of bounds.
         */
        public Builder insertLeading(int offset, Builder src, int count) {
            return insert(offset, src, 0, count);
        }

        /**
         * Insert last {@code count} code points of {@code src} at
         * {@code offset}.
         * 
         * @param offset
         *            the insert position - the trailing boundary if
         *            {@code offset} is {@link #length()}.
         * @param src
         *            the source.
         * @param count
         *            the number of trailing characters of {@code src} to be
         *            inserted.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         * @throws IndexOutOfBoundsException
         *             {@code offset} or {@code count} is out of bounds.
         */
        public Builder insertTrailing(int offset, Builder src, int count) {
            PbArguments.checkNotNull(src, "src");
            PbArguments.checkGreaterOrEqual(count, "count", 0, "0");
            PbArguments.checkLessOrEqual(count, "count", src.length(), "src.length()");
            return insert(offset, src, src.length() - count, count);
        }

        /**
         * Insert the code points of {@code src} at the specified
         * {@code offset}.
         * 
         * @param offset
         *            the insert position - the trailing boundary if
         *            {@code offset} is {@link #length()}.
         * @param src
         *            the source.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         * @throws IndexOutOfBoundsException
         *             {@code offset} is out of bounds.
         */
        public Builder insert(int offset, Builder src) {
            PbArguments.checkNotNull(src, "src");
            if (src == this) {
                return insert(offset, subString(0, length));
            }
            makeRoom(offset, src.length());
            return setCharsAt(offset, src);
        }

        /**
         * Insert the code points of {@code src} at the specified subarray at
         * {@code offset}.
         * 
         * @param offset
         *            the insert position - the trailing boundary if
         *            {@code offset} is {@link #length()}.
         * @param src
         *            the source.
         * @param srcOffset
         *            the index of the first character within {@code src} to be
         *            inserted.
         * @param count
         *            the number of code points to be inserted.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         * @throws IndexOutOfBoundsException
         *             {@code offset} or the source subarray is out of bounds.
         */
        public Builder insert(int offset, Builder src, int srcOffset, int count) {
            PbArguments.checkNotNull(src, "src");
            if (src == this) {
                return insert(offset, subString(srcOffset, count));
            }
            makeRoom(offset, count);
            return setCharsAt(offset, src, srcOffset, count);
        }

        /**
         * Insert {@code codePoint} at {@code offset}.
         * 
         * @param offset
         *            the insert position - the trailing boundary if
         *            {@code offset} is {@link #length()}.
         * @param codePoint
         *            the new code point.
         * @return {@code this}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         * @throws IndexOutOfBoundsException
         *             {@code offset} is out of bounds.
         */
        public Builder insert(int offset, int codePoint) {
            // makeRoom has already increased length by one, so offset is always less than length
            // here. setCharAt therefore writes into that slot and never takes its prepend or
            // append path.
            makeRoom(offset, 1);
            return setCharAt(offset, codePoint);
        }

        /**
         * Inserts {@code count} new chars at {@code offset}.
         * 
         * @param offset
         *            the insert position - the trailing boundary if
         *            {@code offset} is {@link #length()}.
         * @param codePoint
         *            the new code point.
         * @param count
         *            the number of chars to be inserted.
         * @return {@code this}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         * @throws IndexOutOfBoundsException
         *             {@code offset} is out of bounds.
         */
        public Builder insert(int offset, int codePoint, int count) {
            makeRoom(offset, count);
            return setCharsAt(offset, codePoint, count);
        }

        /**
         * Insert the code points of {@code src} at {@code offset}.
         * 
         * @param offset
         *            the insert position - the trailing boundary if
         *            {@code offset} is {@link #length()}.
         * @param src
         *            the source array.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         * @throws IndexOutOfBoundsException
         *             {@code offset} is out of bounds.
         */
        public Builder insert(int offset, int[] src) {
            PbArguments.checkNotNull(src, "src");
            makeRoom(offset, src.length);
            return setCharsAt(offset, src);
        }

        /**
         * Inserts {@code count} code points of {@code src}, starting at
         * {@code srcOffset}, at {@code offset}.
         * 
         * @param offset
         *            the insert position - the trailing boundary if
         *            {@code offset} is {@link #length()}.
         * @param src
         *            the source array.
         * @param srcOffset
         *            the index of the first code point within {@code src} to be
         *            copied.
         * @param count
         *            the number of code points to be copied.
         * @return {@code this}.
         * @throws PbNullArgumentException
         *             {@code src} is {@code null}.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         * @throws IndexOutOfBoundsException
         *             {@code offset} or the source subarray is out of bounds.
         */
        public Builder insert(int offset, int[] src, int srcOffset, int count) {
            PbArguments.checkNotNull(src, "src");
            makeRoom(offset, count);
            return setCharsAt(offset, src, srcOffset, count);
        }

        /**
         * @see #removeInner(int, int)
         * @param count
         *            the number of leading characters to be removed.
         * @return {@code this}.
         * @throws IndexOutOfBoundsException
         *             count is negative or greater than {@code this.length()}.
         */
        public Builder removeLeading(int count) {
            return removeInner(0, count);
        }

        /**
         * @see #removeInner(int, int)
         * @param count
         *            the number of trailing characters to be removed.
         * @return {@code this}.
         * @throws IndexOutOfBoundsException
         *             count is negative or greater than {@code this.length()}.
         */
        public Builder removeTrailing(int count) {
            PbArguments.checkGreaterOrEqual(count, "count", 0, "0");
            PbArguments.checkLessOrEqual(count, "count", length, "length");
            // For example, with length 8 and count 3, the removal starts at index 5.
            return removeInner(length - count, count);
        }

        /**
         * Remove the sub string specified by {@code offset} and {@code count}.
         * 
         * @param offset
         *            the start position of the sub string to be removed.
         * @param count
         *            the number of code points to be removed.
         * @return {@code this}.
         * @throws IndexOutOfBoundsException
         *             {@code offset} or {@code count} are out of bounds.
         */
        public Builder removeInner(int offset, int count) {
            PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", length, "length");
            if (count == 0) {
                return this;
            }
            // Removing everything releases the backing array through clear(), instead of leaving a
            // large array that is mostly empty.
            if (count == length) {
                return clear();
            }
            // 0 < count < length()

            if (offset == 0) {
                // Removing a prefix only moves the start index forward and does not move any data.
                // Any memory left unused this way is reclaimed later by compact().
                PbIntegers.checkAddOk(frontSpace, "frontSpace", count, "count");
                frontSpace += count;
                length -= count;
                compact();
            } else if (offset + count == length) {
                length -= count;
                compact();
            } else {
                // This closes the gap by moving the tail, which is everything after offset +
                // count, left onto offset.
                System.arraycopy(backing, frontSpace + offset + count, backing, frontSpace + offset, length - (offset + count));
                length -= count;
                compact();
            }
            return this;
        }

        /**
         * Remove all but the subarray specified by {@code offset} and
         * {@code count}.
         * 
         * @param offset
         *            the start position of the sub string too keep.
         * @param count
         *            the number of code points to keep.
         * @return {@code this}.
         * @throws IndexOutOfBoundsException
         *             {@code offset} or {@code count} are out of bounds.
         */
        public Builder removeOuter(int offset, int count) {
            PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", length, "length");
            if (count == length) {
                return this;
            }
            if (count == 0) {
                return clear();
            }
            // 0 < count < length()

            PbIntegers.checkAddOk(frontSpace, "frontSpace", offset, "offset");
            frontSpace += offset;
            length = count;
            compact();
            return this;
        }

        /**
         * Mutate {@code this} to contain the normalized content of {@code this}
         * wrt. normal form NFC.
         * 
         * @see PbUnicodeNormalForm#C
         * @return {@code this}.
         * @throws PbIntegerOverflowException
         *             the resulting capacity of the built string does not fit
         *             within an {@code int}.
         */
        public Builder normalizeNfc() {
            UnicodeNormalizer normalizer = UnicodeNormalizer.newInstance(PbUnicodeNormalForm.C);
            normalizer.write(this);
            normalizer.flush();
            // The content has to be fully written to the normalizer and flushed before clear()
            // runs, because clear() replaces the backing array that the normalizer read from.
            clear();
            normalizer.read(this, -1);
            return this;
        }

        /**
         * Mutate {@code this} to contain the normalized content of {@code this}
         * wrt. normal form NFD.
         * 
         * @see PbUnicodeNormalForm#D
         * @return {@code this}.
         * @throws PbIntegerOverflowException
         *             the resulting capacity of the built string does not fit
         *             within an {@code int}.
         */
        public Builder normalizeNfd() {
            UnicodeNormalizer normalizer = UnicodeNormalizer.newInstance(PbUnicodeNormalForm.D);
            normalizer.write(this);
            normalizer.flush();
            clear();
            normalizer.read(this, -1);
            return this;
        }

        /**
         * Mutate {@code this} to contain the normalized content of {@code this}
         * wrt. normal form NFKC.
         * 
         * @see PbUnicodeNormalForm#KC
         * @return {@code this}.
         * @throws PbIntegerOverflowException
         *             the resulting capacity of the built string does not fit
         *             within an {@code int}.
         */
        public Builder normalizeNfkc() {
            UnicodeNormalizer normalizer = UnicodeNormalizer.newInstance(PbUnicodeNormalForm.KC);
            normalizer.write(this);
            normalizer.flush();
            clear();
            normalizer.read(this, -1);
            return this;
        }

        /**
         * Mutate {@code this} to contain the normalized content of {@code this}
         * wrt. normal form NFKD.
         * 
         * @see PbUnicodeNormalForm#KD
         * @return {@code this}.
         * @throws PbIntegerOverflowException
         *             the resulting capacity of the built string does not fit
         *             within an {@code int}.
         */
        public Builder normalizeNfkd() {
            UnicodeNormalizer normalizer = UnicodeNormalizer.newInstance(PbUnicodeNormalForm.KD);
            normalizer.write(this);
            normalizer.flush();
            clear();
            normalizer.read(this, -1);
            return this;
        }

        /**
         * Build a new {@code PbCodePointString} containing the code points of
         * {@code this} at the time of building.
         * 
         * @return a new {@code PbCodePointString} containing the code points of
         *         {@code this} at the time of building.
         */
        public PbCodePointString build() {
            // The result gets its own copy of the live range, so later changes to this builder
            // never affect a string that was already built. When length is 0, the shared empty
            // instance is returned.
            return PbCodePointString.copyOf(backing, frontSpace, length);
        }

        @Override
        public int hashCode() {

            // This uses the same formula as Arrays.hashCode, so a builder and a built string with
            // the same content have the same hash value. Even so, the two classes never compare as
            // equal to each other.
            int result = 1;
            for (int i = 0; i < length; i++) {
                int codePoint = backing[frontSpace + i];
                result = 31 * result + codePoint;
            }
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            if (length != other.length) {
                return false;
            }
            for (int i = 0; i < length; i++) {
                // Only the live ranges are compared, so two builders with different padding but
                // the same content are equal.
                if (backing[frontSpace + i] != other.backing[other.frontSpace + i]) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public String toString() {
            // The first pass sizes the StringBuilder exactly, counting one char for each BMP code
            // point and two for each supplementary code point, which become a surrogate pair. For
            // example, "a" followed by U+1F600 needs 3 chars.
            int capacity = 0;
            for (int i = 0; i < length; i++) {
                int codePoint = backing[frontSpace + i];
                if (Character.isBmpCodePoint(codePoint)) {
                    capacity += 1;
                } else {
                    capacity += 2;
                }
            }
            StringBuilder builder = new StringBuilder(capacity);
            for (int i = 0; i < length; i++) {
                int codePoint = backing[frontSpace + i];
                builder.appendCodePoint(codePoint);
            }
            return builder.toString();
        }

        /**
         * @return the actual back space.
         */
        private int backSpace() {
            // The free slots after the content equal the array length minus frontSpace minus
            // length. The rest of the class keeps this value at zero or above.
            return backing.length - (frontSpace + length);
        }

        /**
         * Prepare the specified number of free positions at the offset
         * position.
         * 
         * @param offset
         *            the char index.
         * @param count
         *            the number of characters to be filled later - inserted.
         * @throws IndexOutOfBoundsException
         *             {@code offset} is out of bounds or {@code count} is
         *             negative.
         * @throws PbIntegerOverflowException
         *             the resulting string's length does not fit into an
         *             {@code int}.
         */
        private void makeRoom(int offset, int count) {
            PbArguments.checkGreaterOrEqual(offset, "offset", 0, "0");
            PbArguments.checkLessOrEqual(offset, "offset", length, "length");
            PbArguments.checkGreaterOrEqual(count, "count", 0, "0");
            PbIntegers.checkAddOk(offset, "offset", count, "count");

            if (count == 0) {
                return;
            }

            // 0 <= offset <= length
            // 0 <= count
            if (backing.length == 0) {
                // An empty backing array gets a fresh allocation with FRONT_SPACE free slots
                // before the content and BACK_SPACE after it. With a count of 3, the array has 640
                // + 1280 + 3 = 1923 entries, and the new code points sit at indices 640 to 642.
                // The callers fill those slots afterwards.
                PbIntegers.checkAddOk(FRONT_SPACE + BACK_SPACE, "FRONT_SPACE + BACK_SPACE", count, "count");
                backing = new int[FRONT_SPACE + BACK_SPACE + count];
                length = count;
                frontSpace = FRONT_SPACE;

            } else if (offset == 0) {
                // The test is strictly greater, so when frontSpace equals count this branch is
                // skipped and the next branch shifts the content instead, leaving frontSpace at 0
                // as well. Either way the new room starts at index frontSpace - count.
                if (frontSpace > count) {
                    // enough free space in front
                    frontSpace -= count;
                    length += count;

                } else if (frontSpace + backSpace() >= count) {
                    // enough free space available by shifting right

                    // 0 <= frontSpace <= count <= frontSpace + backSpace()
                    System.arraycopy(backing, frontSpace, backing, count, length);
                    frontSpace = 0;
                    length += count;

                } else {
                    // not enough free space available - reallocation needed
                    PbIntegers.assertAddOk(FRONT_SPACE + BACK_SPACE, "FRONT_SPACE + BACK_SPACE", length, "length");
                    PbIntegers.checkAddOk(FRONT_SPACE + BACK_SPACE + length, "FRONT_SPACE + BACK_SPACE + length", count, "count");
                    int[] newBacking = new int[FRONT_SPACE + length + count + BACK_SPACE];

                    // copy behind the room for the inserted code points
                    System.arraycopy(backing, frontSpace, newBacking, FRONT_SPACE + count, length);

                    backing = newBacking;
                    frontSpace = FRONT_SPACE;
                    length += count;
                }
            } else if (offset == length) {
                // Appending first uses the unused tail of the array, so a run of appends only
                // reallocates once the back space is used up. Each reallocation adds another
                // BACK_SPACE of free slots.
                if (backSpace() >= count) {
                    // enough free space in back
                    length += count;
                } else {
                    // not enough free space in back - reallocation
                    PbIntegers.checkAddOk(frontSpace + length, "frontSpace + length", count, "count");
                    PbIntegers.checkAddOk(frontSpace + length + count, "frontSpace + length + count", BACK_SPACE, "BACK_SPACE");
                    int[] newBacking = new int[frontSpace + length + count + BACK_SPACE];

                    // keep the current front space
                    System.arraycopy(backing, frontSpace, newBacking, frontSpace, length);

                    backing = newBacking;
                    length += count;
                }
            } else {
                // 0 < offset < length
                if (backSpace() >= count) {
                    // there is enough space available by shifting right
                    System.arraycopy(backing, frontSpace + offset, backing, frontSpace + offset + count, length - offset);
                    length += count;
                } else if (frontSpace + backSpace() >= count) {
                    // there is enough space available by shifting left
                    System.arraycopy(backing, frontSpace, backing, frontSpace - (count - backSpace()), offset);
                    System.arraycopy(backing, frontSpace + offset, backing, frontSpace + offset + backSpace(), length - offset);
                    // backSpace() depends only on frontSpace and length, which are both still
                    // unchanged here, so it returns the same value that the two copies above used.
                    frontSpace -= (count - backSpace());
                    length += count;
                } else {
                    // there is not enough space available - reallocation
                    PbIntegers.assertAddOk(FRONT_SPACE + BACK_SPACE, "FRONT_SPACE + BACK_SPACE", length, "length");
                    PbIntegers.checkAddOk(FRONT_SPACE + BACK_SPACE + length, "FRONT_SPACE + BACK_SPACE + length", count, "count");
                    int[] newBacking = new int[FRONT_SPACE + length + count + BACK_SPACE];

                    // copy left
                    System.arraycopy(backing, frontSpace, newBacking, FRONT_SPACE, offset);

                    // copy rigt
                    System.arraycopy(backing, frontSpace + offset, newBacking, FRONT_SPACE + offset + count, length - offset);

                    backing = newBacking;
                    frontSpace = FRONT_SPACE;
                    length += count;
                }
            }
        }

        /**
         * Compact the backing array to save memory - create a new array of
         * minimal size if {@code this} contains significantly less elements
         * than {@link #backing}.length.
         */
        private void compact() {

            // No compaction happens while the front space is at most 1280 (MAX_FRONT_SPACE) and
            // the back space is at most 320 (MAX_BACK_SPACE). A newly allocated array has 1280
            // back space, so the first removal after a fresh allocation compacts it again.
            if (frontSpace <= MAX_FRONT_SPACE && backSpace() <= MAX_BACK_SPACE) {
                return;
            }

            // compaction needed

            if (length == 0) {
                frontSpace = 0;
                backing = new int[0];
                return;
            }

            PbIntegers.assertAddOk(FRONT_SPACE + BACK_SPACE, "FRONT_SPACE + BACK_SPACE", length, "length");
            // The rebuilt array has the standard padding of 640 in front and 1280 behind. length
            // does not change, so only the array and frontSpace are replaced.
            int[] newBacking = new int[FRONT_SPACE + length + BACK_SPACE];
            System.arraycopy(backing, frontSpace, newBacking, FRONT_SPACE, length);
            backing = newBacking;
            frontSpace = FRONT_SPACE;
        }
    }
}
