/*
 * Holds an immutable sequence of Unicode code points in an int array, with a nested Builder for
 * editing such a sequence in place. The int-array copyOf factories return the shared empty
 * instance for zero length; no method writes to an instance's array after construction, so
 * instances may share arrays. Builder keeps its content in backing[frontSpace, frontSpace +
 * length) with spare slots on both sides. Every insert first calls makeRoom to open a gap and then
 * a setCharsAt overload to fill it, removals shrink the range and then call compact, and build
 * copies the live range into a new CodePointString. Both types compare and hash by content and can
 * be run through a UnicodeNormalizer.
 */
package de.galberex.base;

import de.galberex.base.unicode.PbUnicode;
import de.galberex.base.unicode.UnicodeNormalForm;
import de.galberex.base.unicode.UnicodeNormalizer;

import java.util.Arrays;

public final class CodePointString {
	
	/**
	 * Returned by the int-array copyOf overloads whenever zero code points would be stored, so
	 * empty results need no new allocation.
	 */
	private static final CodePointString EMPTY_INSTANCE = new CodePointString(new int[0]);
	
	public static CodePointString getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
	
	public static CodePointString copyOf(final CharSequence charSequence) {
		// The array from Strings.getCodePoints is stored as given, so this path creates a new
		// instance even for an empty sequence.
		return new CodePointString(Strings.getCodePoints(charSequence));
	}
	
	public static CodePointString copyOf(final int[] codePoints) {
		Arguments.checkNotNull(codePoints, "codePoints");
		if (codePoints.length == 0)
			return getEmptyInstance();
		// Copied so later changes by the caller to codePoints cannot reach this instance.
		final int[] copiedCodePoints = new int[codePoints.length];
		System.arraycopy(codePoints, 0, copiedCodePoints, 0, codePoints.length);
		return new CodePointString(copiedCodePoints);
	}
	
	public static CodePointString copyOf(final int[] codePoints, final int offset, final int count) {
		Arguments.checkNotNull(codePoints, "codePoints");
		// Requires offset and count to lie within codePoints; for example offset 2 and count 3
		// copy indices 2 to 4 of an array of at least 5.
		ArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", codePoints.length, "codePoints.length");
		if (count == 0)
			return getEmptyInstance();
		final int[] copiedCodePoints = new int[count];
		System.arraycopy(codePoints, offset, copiedCodePoints, 0, count);
		return new CodePointString(copiedCodePoints);
	}

	/**
	 * Never written after construction and never handed out; the accessors copy from it.
	 */
	private final int[] backing;
	/**
	 * Cached content hash; 0 means not yet computed.
	 */
	private       int   hash;
	
	private CodePointString(final int[] backing) {
		Arguments.checkNotNull(backing, "backing");
		this.backing = backing;
	}
	
	public boolean isEmpty() {
		return backing.length == 0;
	}
	
	public int length() {
		return backing.length;
	}

	/**
	 * An empty string counts as blank; whitespace is judged per code point by PbUnicode.
	 */
	public boolean isBlank() {
		for (int i = 0; i < backing.length; ++i) {
			if (!PbUnicode.isWhiteSpace(backing[i]))
				return false;
		}
		return true;
	}
	
	/**
	 * Goes through copyOf, so the result is a fresh copy and count 0 gives the shared empty
	 * instance.
	 */
	public CodePointString subString(final int offset, final int count) {
		return copyOf(backing, offset, count);
	}
	
	/**
	 * Returns a whole code point, not a UTF-16 char; offset must be in 0 to length() - 1.
	 */
	public int charAt(final int offset) {
		ArrayUtils.checkOffsetAndCount(offset, "offset", 1, "1", length(), "length()");
		return backing[offset];
	}
	
	/**
	 * Fills all of dest, so dest.length is the number of code points copied starting at offset.
	 */
	public void charsAt(final int offset, final int[] dest) {
		Arguments.checkNotNull(dest, "dest");
		ArrayUtils.checkOffsetAndCount(offset, "offset", dest.length, "dest.length", length(), "length()");
		System.arraycopy(backing, offset, dest, 0, dest.length);
	}
	
	public void charsAt(final int offset, final int[] dest, final int destOffset, final int count) {
		Arguments.checkNotNull(dest, "dest");
		ArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", length(), "length()");
		ArrayUtils.checkOffsetAndCount(destOffset, "destOffset", count, "count", dest.length, "dest.length");
		System.arraycopy(backing, offset, dest, destOffset, count);
	}

	public CodePointString append(final CodePointString src) {
		Arguments.checkNotNull(src, "src");
		// Overflow of the combined length is checked before allocating; when either side is empty
		// the other instance is returned as is, which works because neither array is ever
		// modified.
		Integers.checkAddOk(length(), "length()", src.length(), "src.length()");
		if (src.isEmpty())
			return this;
		if (isEmpty())
			return src;
		final int[] newCodePoints = new int[backing.length + src.backing.length];
		System.arraycopy(backing,     0, newCodePoints, 0,             backing.length);
		System.arraycopy(src.backing, 0, newCodePoints, backing.length, src.backing.length);
		return new CodePointString(newCodePoints);
	}

	public CodePointString removeLeading(final int count) {
		// count may range from 0 to length(); the result is the last length() - count code points,
		// e.g. removing 2 from a length-5 string keeps indices 2 to 4.
		ArrayUtils.checkOffsetAndCount(0, "0", count, "count", length(), "length()");
		return subString(count, length() - count);
	}
	
	/**
	 * Writes this string into a normalizer for form C, flushes it and reads its output into a new
	 * Builder, which is returned unbuilt so the caller can keep editing. The NFD, NFKC and NFKD
	 * variants below differ only in the form passed.
	 */
	public Builder normalizeNfc() {
		final Builder builder = Builder.newInstance();
		final UnicodeNormalizer normalizer = UnicodeNormalizer.newInstance(UnicodeNormalForm.C);
		normalizer.write(this);
		normalizer.flush();
		normalizer.read(builder, -1);
		return builder;
	}
	
	public Builder normalizeNfd() {
		final Builder builder = Builder.newInstance();
		final UnicodeNormalizer normalizer = UnicodeNormalizer.newInstance(UnicodeNormalForm.D);
		normalizer.write(this);
		normalizer.flush();
		normalizer.read(builder, -1);
		return builder;
	}
	
	public Builder normalizeNfkc() {
		final Builder builder = Builder.newInstance();
		final UnicodeNormalizer normalizer = UnicodeNormalizer.newInstance(UnicodeNormalForm.KC);
		normalizer.write(this);
		normalizer.flush();
		normalizer.read(builder, -1);
		return builder;
	}
	
	public Builder normalizeNfkd() {
		final Builder builder = Builder.newInstance();
		final UnicodeNormalizer normalizer = UnicodeNormalizer.newInstance(UnicodeNormalForm.KD);
		normalizer.write(this);
		normalizer.flush();
		normalizer.read(builder, -1);
		return builder;
	}

	/**
	 * Returns a copy so callers cannot change this instance's array.
	 */
	public int[] toCodePoints() {
		final int[] result = new int[backing.length];
		System.arraycopy(backing, 0, result, 0, backing.length);
		return result;
	}
	
	@Override
	public int hashCode() {
		// Lazy cache: an empty string answers 0 without calling Arrays.hashCode, and a non-empty
		// string whose hash really is 0 is recomputed on each call.
		int h = hash;
		if (h == 0 && backing.length > 0)
			h = hash = Arrays.hashCode(backing);
		return h;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof CodePointString))
			return false;
		final CodePointString other = (CodePointString) obj;
		// Content comparison only; the cached hash is not consulted.
		if (!Arrays.equals(backing, other.backing))
			return false;
		return true;
	}
	
	/**
	 * The Builder gets its own copy of the code points, so editing it leaves this string
	 * unchanged.
	 */
	public Builder newBuilder() {
		return new Builder(this);
	}
	
	@Override
	public String toString() {
		// Sizes the StringBuilder exactly: a BMP code point needs one char and any other a
		// surrogate pair of two, so U+0041 followed by U+1F600 gives capacity 3.
		int capacity = 0;
		for (final int codePoint: backing) {
			if (Character.isBmpCodePoint(codePoint))
				++capacity;
			else
				capacity += 2;
		}
		final StringBuilder builder = new StringBuilder(capacity);
		for (final int codePoint: backing)
			builder.appendCodePoint(codePoint);
		return builder.toString();
	}
	
	
	
	/**
	 * Mutable counterpart of CodePointString; its content lives in backing[frontSpace, frontSpace
	 * + length), and the slots before and after that range are spare room that makeRoom uses
	 * before it reallocates.
	 */
	public static final class Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder newInstance(final CharSequence charSequence) {
			Arguments.checkNotNull(charSequence, "charSequence");
			// The array from Strings.getCodePoints becomes the backing as is, with no spare room.
			return new Builder(Strings.getCodePoints(charSequence));
		}
		
		public static Builder copyOf(final CodePointString source) {
			return new Builder(source);
		}
		
		
		
		// Spare room kept before and after the content so that prepending and appending rarely reallocate.
		private final static int FRONT_SPACE = 640;
		private final static int BACK_SPACE  = 1280;
		/**
		 * Thresholds for compact: after a removal the array is rebuilt once more than 1280 front
		 * slots or more than 320 back slots are unused. A freshly grown array has 1280 back slots,
		 * above the 320 limit, so a removal soon after growth rebuilds it.
		 */
		private final static int MAX_FRONT_SPACE = FRONT_SPACE * 2;
		private final static int MAX_BACK_SPACE  = BACK_SPACE  / 4;
		
		/**
		 * Invariant: frontSpace + length <= backing.length; backSpace() is the remainder after the
		 * live range.
		 */
		private int[] backing;
		private int length, frontSpace;
		
		/**
		 * Starts with an empty array; the first insert takes makeRoom's first branch and allocates
		 * with both spare areas.
		 */
		private Builder() {
			backing = new int[0];
		}
		
		/**
		 * Adopts the given array without copying and with no spare room; callers here pass arrays
		 * they have just created.
		 */
		private Builder(final int[] backing) {
			Arguments.checkNotNull(backing, "backing");
			this.backing = backing;
			this.length = backing.length;
		}
		
		/**
		 * Copies the source array so edits here never reach the immutable source.
		 */
		private Builder(final CodePointString source) {
			Arguments.checkNotNull(source, "source");
			backing = new int[source.backing.length];
			length = backing.length;
			System.arraycopy(source.backing, 0, backing, 0, backing.length);
		}
		
		public boolean isEmpty() {
			return length == 0;
		}
		
		public int length() {
			return length;
		}
		
		public boolean isBlank() {
			for (int i = 0; i < length; ++i) {
				if (!PbUnicode.isWhiteSpace(backing[frontSpace + i]))
					return false;
			}
			return true;
		}
		
		/**
		 * Returns a new Builder over a fresh array of exactly count slots, not a CodePointString.
		 */
		public Builder subString(final int offset, final int count) {
			ArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", length, "length");
			final int[] copiedBacking = new int[count];
			System.arraycopy(backing, frontSpace + offset, copiedBacking, 0, count);
			return new Builder(copiedBacking);
		}
		
		public int charAt(final int offset) {
			ArrayUtils.checkOffsetAndCount(offset, "offset", 1, "1", length, "length");
			return backing[frontSpace + offset];
		}
		
		public void charsAt(final int offset, final int[] dest) {
			Arguments.checkNotNull(dest, "dest");
			ArrayUtils.checkOffsetAndCount(offset, "offset", dest.length, "dest.length", length(), "length()");
			System.arraycopy(backing, frontSpace + offset, dest, 0, dest.length);
		}
		
		public void charsAt(final int offset, final int[] dest, final int destOffset, final int count) {
			Arguments.checkNotNull(dest, "dest");
			ArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", length(), "length()");
			ArrayUtils.checkOffsetAndCount(destOffset, "destOffset", count, "count", dest.length, "dest.length");
			System.arraycopy(backing, frontSpace + offset, dest, destOffset, count);
		}
		
		/**
		 * Drops the array entirely rather than only zeroing length, so the next insert allocates
		 * anew.
		 */
		public Builder clear() {
			backing = new int[0];
			length = 0;
			frontSpace = 0;
			return this;
		}
		
		/**
		 * All setCharsAt overloads overwrite existing slots only; the target range must already
		 * lie within length, which is why each insert calls makeRoom first.
		 */
		public Builder setCharsAt(final int offset, final CodePointString src) {
			Arguments.checkNotNull(src, "src");
			return setCharsAt(offset, src.backing);
		}
		
		public Builder setCharsAt(final int offset, final CodePointString src, final int srcOffset, final int count) {
			Arguments.checkNotNull(src, "src");
			ArrayUtils.checkOffsetAndCount(srcOffset, "srcOffset", count, "count", src.length(), "src.length()");
			return setCharsAt(offset, src.backing, srcOffset, count);
		}
		
		public Builder setCharsAt(final int offset, final Builder src) {
			Arguments.checkNotNull(src, "src");
			// Reads src's live range directly from its backing, starting at src.frontSpace.
			return setCharsAt(offset, src.backing, src.frontSpace, src.length);
		}
		
		public Builder setCharsAt(final int offset, final Builder src, final int srcOffset, final int count) {
			Arguments.checkNotNull(src, "src");
			ArrayUtils.checkOffsetAndCount(srcOffset, "srcOffset", count, "count", src.length(), "src.length()");
			return setCharsAt(offset, src.backing, src.frontSpace + srcOffset, count);
		}
		
		public Builder setCharAt(final int offset, final int codePoint) {
			// offset may be -1 to length: -1 prepends, length appends, anything between
			// overwrites. When insert calls this after makeRoom, length has already grown, so the
			// overwrite branch is taken.
			Arguments.checkGreaterOrEqual(offset, "offset", -1, "-1");
			Arguments.checkLessOrEqual(offset, "offset", length, "length");
			if (offset == -1)
				prepend(codePoint);
			else if (offset == length)
				append(codePoint);
			else
				backing[frontSpace + offset] = codePoint;
			return this;
		}
		
		public Builder setCharsAt(final int offset, final int codePoint, final int count) {
			ArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", length, "length");
			Arrays.fill(backing, frontSpace + offset, frontSpace + offset + count, codePoint);
			return this;
		}
		
		public Builder setCharsAt(final int offset, final int[] src) {
			Arguments.checkNotNull(src, "src");
			ArrayUtils.checkOffsetAndCount(offset, "offset", src.length, "src.length", length, "length");
			if (src.length == 0)
				return this;
			System.arraycopy(src, 0, backing, frontSpace + offset, src.length);
			return this;
		}
		
		public Builder setCharsAt(final int offset, final int[] src, final int srcOffset, final int count) {
			Arguments.checkNotNull(src, "src");
			ArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", length, "length");
			ArrayUtils.checkOffsetAndCount(srcOffset, "srcOffset", count, "count", src.length, "src.length");
			if (count == 0)
				return this;
			System.arraycopy(src, srcOffset, backing, frontSpace + offset, count);
			return this;
		}
		
		/**
		 * The append and prepend overloads below only choose offset length or 0 and delegate to
		 * the matching insert.
		 */
		public Builder appendLeading(final CodePointString src, final int count) {
			return insertLeading(length, src, count);
		}
		
		public Builder appendTrailing(final CodePointString src, final int count) {
			return insertTrailing(length, src, count);
		}
		
		public Builder append(final CodePointString src) {
			return insert(length, src);
		}
		
		public Builder append(final CodePointString src, final int srcOffset, final int count) {
			return insert(length, src, srcOffset, count);
		}
		
		public Builder appendLeading(final Builder src, final int count) {
			return insertLeading(length, src, count);
		}
		
		public Builder appendTrailing(final Builder src, final int count) {
			return insertTrailing(length, src, count);
		}
		
		public Builder append(final Builder src) {
			return insert(length, src);
		}
		
		public Builder append(final Builder src, final int srcOffset, final int count) {
			return insert(length, src, srcOffset, count);
		}
		
		public Builder append(final int codePoint) {
			return insert(length, codePoint);
		}
		
		public Builder append(final int codePoint, final int count) {
			return insert(length, codePoint, count);
		}
		
		public Builder append(final int[] src) {
			return insert(length, src);
		}
		
		public Builder append(final int[] src, final int srcOffset, final int count) {
			return insert(length, src, srcOffset, count);
		}
		
		public Builder prependLeading(final CodePointString src, final int count) {
			return insertLeading(0, src, count);
		}
		
		public Builder prependTrailing(final CodePointString src, final int count) {
			return insertTrailing(0, src, count);
		}
		
		public Builder prepend(final CodePointString src) {
			return insert(0, src);
		}
		
		public Builder prepend(final CodePointString src, final int srcOffset, final int count) {
			return insert(0, src, srcOffset, count);
		}
		
		public Builder prependLeading(final Builder src, final int count) {
			return insertLeading(0, src, count);
		}
		
		public Builder prependTrailing(final Builder src, final int count) {
			return insertTrailing(0, src, count);
		}
		
		public Builder prepend(final Builder src) {
			return insert(0, src);
		}
		
		public Builder prepend(final Builder src, final int srcOffset, final int count) {
			return insert(0, src, srcOffset, count);
		}
		
		public Builder prepend(final int codePoint) {
			return insert(0, codePoint);
		}
		
		public Builder prepend(final int codePoint, final int count) {
			return insert(0, codePoint, count);
		}
		
		public Builder prepend(final int[] src) {
			return insert(0, src);
		}
		
		public Builder prepend(final int[] src, final int srcOffset, final int count) {
			return insert(0, src, srcOffset, count);
		}
		
		public Builder insert(final int offset, final CodePointString src) {
			Arguments.checkNotNull(src, "src");
			makeRoom(offset, src.length());
			return setCharsAt(offset, src);
		}
		
		public Builder insertLeading(final int offset, final CodePointString src, final int count) {
			// Takes the first count code points of src.
			return insert(offset, src, 0, count);
		}
		
		public Builder insertTrailing(final int offset, final CodePointString src, final int count) {
			Arguments.checkNotNull(src, "src");
			Arguments.checkGreaterOrEqual(count, "count", 0, "0");
			Arguments.checkLessOrEqual(count, "count", src.length(), "src.length()");
			// Takes the last count code points: for src of length 10 and count 3, srcOffset is 7.
			return insert(offset, src, src.length() - count, count);
		}
		
		public Builder insert(final int offset, final CodePointString src, final int srcOffset, final int count) {
			Arguments.checkNotNull(src, "src");
			makeRoom(offset, count);
			return setCharsAt(offset, src, srcOffset, count);
		}
		
		public Builder insertLeading(final int offset, final Builder src, final int count) {
			return insert(offset, src, 0, count);
		}
		
		public Builder insertTrailing(final int offset, final Builder src, final int count) {
			Arguments.checkNotNull(src, "src");
			Arguments.checkGreaterOrEqual(count, "count", 0, "0");
			Arguments.checkLessOrEqual(count, "count", src.length(), "src.length()");
			return insert(offset, src, src.length() - count, count);
		}
		
		public Builder insert(final int offset, final Builder src) {
			Arguments.checkNotNull(src, "src");
			// Inserting into itself first copies the content, because makeRoom would shift or
			// replace this backing before setCharsAt reads from it.
			if (src == this)
				return insert(offset, subString(0, length));
			makeRoom(offset, src.length());
			return setCharsAt(offset, src);
		}
		
		public Builder insert(final int offset, final Builder src, final int srcOffset, final int count) {
			Arguments.checkNotNull(src, "src");
			if (src == this)
				return insert(offset, subString(srcOffset, count));
			makeRoom(offset, count);
			return setCharsAt(offset, src, srcOffset, count);
		}
		
		public Builder insert(final int offset, final int codePoint) {
			// makeRoom grows length by one, so setCharAt sees offset < length and overwrites the
			// new slot.
			makeRoom(offset, 1);
			return setCharAt(offset, codePoint);
		}
		
		public Builder insert(final int offset, final int codePoint, final int count) {
			makeRoom(offset, count);
			return setCharsAt(offset, codePoint, count);
		}
		
		public Builder insert(final int offset, final int[] src) {
			Arguments.checkNotNull(src, "src");
			makeRoom(offset, src.length);
			return setCharsAt(offset, src);
		}
		
		public Builder insert(final int offset, final int[] src, final int srcOffset, final int count) {
			Arguments.checkNotNull(src, "src");
			makeRoom(offset, count);
			return setCharsAt(offset, src, srcOffset, count);
		}
		
		public Builder removeLeading(final int count) {
			return removeInner(0, count);
		}
		
		public Builder removeTrailing(final int count) {
			Arguments.checkGreaterOrEqual(count, "count", 0, "0");
			Arguments.checkLessOrEqual(count, "count", length, "length");
			return removeInner(length - count, count);
		}
		
		/**
		 * Removes count code points starting at offset: count 0 does nothing and removing all
		 * clears. Removal at the front only advances frontSpace, at the end only shortens length,
		 * and in the middle shifts the tail left; for length 6, offset 2 and count 2 the code
		 * points at positions 4 and 5 move to 2 and 3. Each path ends in compact.
		 */
		public Builder removeInner(final int offset, final int count) {
			ArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", length, "length");
			if (count == 0)
				return this;
			if (count == length)
				return clear();
			if (offset == 0) {
				Integers.checkAddOk(frontSpace, "frontSpace", count, "count");
				frontSpace += count;
				length -= count;
				compact();
			} else if (offset + count == length) {
				length -= count;
				compact();
			} else {
				System.arraycopy(backing, frontSpace + offset + count, backing, frontSpace + offset, length - (offset + count));
				length -= count;
				compact();
			}
			return this;
		}
		
		/**
		 * Keeps only the range [offset, offset + count) and drops everything around it by moving
		 * frontSpace and length, with no copying unless compact rebuilds. count equal to length
		 * keeps everything; count 0 clears.
		 */
		public Builder removeOuter(final int offset, final int count) {
			ArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", length, "length");
			if (count == length)
				return this;
			if (count == 0)
				return clear();
			Integers.checkAddOk(frontSpace, "frontSpace", offset, "offset");
			frontSpace += offset;
			length = count;
			compact();
			return this;
		}

		/**
		 * Content is written to the normalizer before clear, because clear discards the backing;
		 * the normalized output is then read back into this same builder. The other forms below
		 * follow the same order.
		 */
		public Builder normalizeNfc() {
			final UnicodeNormalizer normalizer = UnicodeNormalizer.newInstance(UnicodeNormalForm.C);
			normalizer.write(this);
			normalizer.flush();
			clear();
			normalizer.read(this, -1);
			return this;
		}
		
		public Builder normalizeNfd() {
			final UnicodeNormalizer normalizer = UnicodeNormalizer.newInstance(UnicodeNormalForm.D);
			normalizer.write(this);
			normalizer.flush();
			clear();
			normalizer.read(this, -1);
			return this;
		}
		
		public Builder normalizeNfkc() {
			final UnicodeNormalizer normalizer = UnicodeNormalizer.newInstance(UnicodeNormalForm.KC);
			normalizer.write(this);
			normalizer.flush();
			clear();
			normalizer.read(this, -1);
			return this;
		}
		
		public Builder normalizeNfkd() {
			final UnicodeNormalizer normalizer = UnicodeNormalizer.newInstance(UnicodeNormalForm.KD);
			normalizer.write(this);
			normalizer.flush();
			clear();
			normalizer.read(this, -1);
			return this;
		}
		
		public CodePointString build() {
			// Copies the live range, so later edits to this builder do not affect the result; an
			// empty builder yields the shared empty instance.
			return CodePointString.copyOf(backing, frontSpace, length);
		}
		
		@Override
		public int hashCode() {
			// Same formula as Arrays.hashCode over the live range, so a non-empty Builder hashes
			// like the CodePointString it builds; spare slots are ignored.
			int result = 1;
			for (int i = 0; i < length; ++i) {
				final int codePoint = backing[frontSpace + i];
				result = 31 * result + codePoint;
			}
			return result;
		}
		
		@Override
		public boolean equals(final Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof Builder))
				return false;
			final Builder other = (Builder) obj;
			// Only live ranges are compared, so builders with different spare room or frontSpace
			// can be equal.
			if (length != other.length)
				return false;
			for (int i = 0; i < length; ++i) {
				if (backing[frontSpace + i] != other.backing[other.frontSpace + i])
					return false;
			}
			return true;
		}
		
		@Override
		public String toString() {
			// Same exact sizing as CodePointString.toString, over the live range only.
			int capacity = 0;
			for (int i = 0; i < length; ++i) {
				final int codePoint = backing[frontSpace + i];
				if (Character.isBmpCodePoint(codePoint))
					++capacity;
				else
					capacity += 2;
			}
			final StringBuilder builder = new StringBuilder(capacity);
			for (int i = 0; i < length; ++i) {
				final int codePoint = backing[frontSpace + i];
				builder.appendCodePoint(codePoint);
			}
			return builder.toString();
		}
		
		
		
		/**
		 * Unused slots after the live range.
		 */
		private int backSpace() {
			return backing.length - (frontSpace + length);
		}
		
		/**
		 * Opens count slots at offset and grows length by count; the new slots keep whatever
		 * values were there and must be filled by the caller. An empty array gets FRONT_SPACE +
		 * BACK_SPACE + count slots with the content starting at 640.
		 */
		private void makeRoom(final int offset, final int count) {
			Arguments.checkGreaterOrEqual(offset, "offset", 0, "0");
			Arguments.checkLessOrEqual(offset, "offset", length, "length");
			Arguments.checkGreaterOrEqual(count, "count", 0, "0");
			Integers.checkAddOk(offset, "offset", count, "count");
			if (count == 0)
				return;
			if (backing.length == 0) {
				Integers.checkAddOk(FRONT_SPACE + BACK_SPACE, "FRONT_SPACE + BACK_SPACE", count, "count");
				backing = new int[FRONT_SPACE + BACK_SPACE + count];
				length = count;
				frontSpace = FRONT_SPACE;
			} else if (offset == 0) {
				// Strictly greater, so exactly count free front slots falls through to the slide
				// branch, which moves the content to index count and sets frontSpace to 0 when
				// both spares together suffice; otherwise a new array is allocated.
				if (frontSpace > count) {
					frontSpace -= count;
					length += count;
				} else if (frontSpace + backSpace() >= count) {
					System.arraycopy(backing, frontSpace, backing, count, length);
					frontSpace = 0;
					length += count;
				} else {
					Integers.assertAddOk(FRONT_SPACE + BACK_SPACE, "FRONT_SPACE + BACK_SPACE", length, "length");
					Integers.checkAddOk(FRONT_SPACE + BACK_SPACE + length, "FRONT_SPACE + BACK_SPACE + length", count, "count");
					final int[] newBacking = new int[FRONT_SPACE + length + count + BACK_SPACE];
					System.arraycopy(backing, frontSpace, newBacking, FRONT_SPACE + count, length);
					backing = newBacking;
					frontSpace = FRONT_SPACE;
					length += count;
				}
			} else if (offset == length) {
				// Appending uses back space if it fits; otherwise the new array keeps the same
				// frontSpace and adds BACK_SPACE after the grown content.
				if (backSpace() >= count) {
					length += count;
				} else {
					Integers.checkAddOk(frontSpace + length, "frontSpace + length", count, "count");
					Integers.checkAddOk(frontSpace + length + count, "frontSpace + length + count", BACK_SPACE, "BACK_SPACE");
					final int[] newBacking = new int[frontSpace + length + count + BACK_SPACE];
					System.arraycopy(backing, frontSpace, newBacking, frontSpace, length);
					backing = newBacking;
					length += count;
				}
			} else {
				// Middle insert: shift the tail right if back space suffices; else move the head
				// left by the shortfall and the tail right by all back space. Example: frontSpace
				// 10, length 5, array 20 (back space 5), offset 2, count 8: head moves to 7, tail
				// to 17, frontSpace becomes 7 and slots 9 to 16 are open.
				if (backSpace() >= count) {
					System.arraycopy(backing, frontSpace + offset, backing, frontSpace + offset + count, length - offset);
					length += count;
				} else if (frontSpace + backSpace() >= count) {
					System.arraycopy(backing, frontSpace,          backing, frontSpace - (count - backSpace()),          offset);
					System.arraycopy(backing, frontSpace + offset, backing, frontSpace + offset + backSpace(), length - offset);
					frontSpace -= count - backSpace();
					length += count;
				} else {
					// No spare room suffices: copy head and tail into a new array, leaving the
					// count-slot gap between them with FRONT_SPACE and BACK_SPACE around.
					Integers.assertAddOk(FRONT_SPACE + BACK_SPACE, "FRONT_SPACE + BACK_SPACE", length, "length");
					Integers.checkAddOk(FRONT_SPACE + BACK_SPACE + length, "FRONT_SPACE + BACK_SPACE + length", count, "count");
					final int[] newBacking = new int[FRONT_SPACE + length + count + BACK_SPACE];
					System.arraycopy(backing, frontSpace,          newBacking, FRONT_SPACE,             offset);
					System.arraycopy(backing, frontSpace + offset, newBacking, FRONT_SPACE + offset + count, length - offset);
					backing = newBacking;
					frontSpace = FRONT_SPACE;
					length += count;
				}
			}
		}
		
		/**
		 * Called after removals; when spare room exceeds the limits it rebuilds with FRONT_SPACE
		 * and BACK_SPACE around the content, or with an empty array if nothing remains.
		 */
		private void compact() {
			if (frontSpace > MAX_FRONT_SPACE || backSpace() > MAX_BACK_SPACE) {
				if (length == 0) {
					frontSpace = 0;
					backing = new int[0];
				} else {
					Integers.assertAddOk(FRONT_SPACE + BACK_SPACE, "FRONT_SPACE + BACK_SPACE", length, "length");
					final int[] newBacking = new int[FRONT_SPACE + length + BACK_SPACE];
					System.arraycopy(backing, frontSpace, newBacking, FRONT_SPACE, length);
					backing = newBacking;
					frontSpace = FRONT_SPACE;
				}
			}
		}
		
	}
	
	
	
}
