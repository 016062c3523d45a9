package de.galberex.pb;

import com.google.common.annotations.GwtIncompatible;
import com.google.common.collect.ImmutableList;

import de.galberex.pb.lists.PbBaseArrayList;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A string list is an immutable array list of strings and can contain duplications.
 */
public final class PbStringList extends PbBaseArrayList<String, PbStringList.Builder, PbStringList> {

	/**
	 * Shared empty instance; of and copyOf return it for empty input instead of allocating a new
	 * one.
	 */
	private static final PbStringList EMPTY_INSTANCE = new PbStringList(ImmutableList.of());

	public static PbStringList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Creates a new string list of the given strings.
	 * 
	 * @param elements
	 *            the strings of the list
	 * @return a new string list containing the strings.
	 */
	public static PbStringList of(String... elements) {
		PbArguments.checkNotNull(elements, "elements");

		if (elements.length == 0) {
			return getEmptyInstance();
		}

		return new PbStringList(ImmutableList.copyOf(elements));
	}

	/**
	 * Same as {@link #of(String...)}.
	 */
	public static PbStringList newInstance(String... strs) {
		return of(strs);
	}

	public static PbStringList copyOf(Collection<String> collection) {
		PbArguments.checkNotNull(collection, "collection");

		if (collection.isEmpty()) {
			return getEmptyInstance();
		}

		return new PbStringList(ImmutableList.copyOf(collection));
	}

	@GwtIncompatible
	public static PbStringList fromFile(File file, Charset charset, int maxBytes) throws PbException {
		return Builder.fromFile(file, charset, maxBytes).build();
	}

	public static PbStringList fromBuffer(PbBuffer buffer, Charset charset) throws PbException {
		return Builder.fromBuffer(buffer, charset).build();
	}

	@GwtIncompatible
	public static PbStringList fromStream(InputStream stream) throws PbException {
		return Builder.fromStream(stream).build();
	}

	/**
	 * Restores the string list from a store.
	 * 
	 * @param store
	 *            store to restore
	 * @return restored string list.
	 */
	public static PbStringList restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private PbStringList(ImmutableList<String> list) {
		super(list);
	}

	public boolean containsIgnoreCase(String str) {
		PbArguments.checkNotNull(str, "str");

		for (String element : list) {
			if (element.equalsIgnoreCase(str)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks if all entries of the other list ignoring case are contained in the list.
	 * 
	 * @param list
	 *            the list with entries to be checked
	 * @return true if the other list is contained in the list
	 */
	public boolean containsIgnoreCaseAll(PbStringList list) {
		PbArguments.checkNotNull(list, "list");

		// The check is quadratic: each element of the other list scans this whole list. Duplicates
		// in the other list are simply checked again.
		for (String element : list) {
			if (!containsIgnoreCase(element)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Checks if the string is contained in the list. The check ignores the case of
	 * the letters.
	 * 
	 * @param str
	 *            the string to check
	 * @return true if the string is in the list otherwise false
	 */
	public boolean retainIgnoreCase(String str) {
		// This behaves exactly like containsIgnoreCase; it only checks membership and changes
		// nothing.
		PbArguments.checkNotNull(str, "str");

		for (String element : list) {
			if (element.equalsIgnoreCase(str)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Gets a buffer containing all strings of the list. The first element (0) is stored as first line (0).
	 * Each element is written in a new line. New line is defined as (LF).
	 * 
	 * @param charset
	 *            the charset to encode the strings.
	 * @return buffer array of the string.
	 */
	public PbBuffer toBuffer(Charset charset) {
		int size = 0;

		for (String element : list) {
			// Length counts UTF-16 chars, not encoded bytes, plus one for each LF. For ["ab", "c"]
			// this gives 3 + 2 = 5, and 5 * 1.01 truncates back to 5. The result only sizes the
			// initial capacity, so a multi-byte charset can outgrow it.
			size += element.length() + 1;
		}

		size *= 1.01; // Reserve a little extra capacity

		PbBuffer.Builder buffer = PbBuffer.Builder.newInstance(size);

		for (String element : list) {
			// Every element, including the last one, ends with LF, so fromBuffer reads the same
			// lines back. An element that itself contains CR or LF would split into more lines
			// when read back.
			buffer.append(element + "\n", charset);
		}

		return buffer.build();
	}

	@GwtIncompatible
	public void toFile(File file, Charset charset) throws PbException {
		PbBuffer buffer = toBuffer(charset);

		try {
			buffer.toFile(file);
		} catch (IOException e) {
			throw PbException.newInstance("Writing string list to file failed.", e);
		}
	}

	/**
	 * Creates a store from the string list. Each value will be a line in the store.
	 * 
	 * @return string list as an store.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

		for (String element : list) {
			storeBuilder.appendValue(element);
		}

		return storeBuilder.build();
	}

	/**
	 * Returns an {@link PbOptional} describing the specified string at index, if a value is
	 * present, otherwise empty.
	 * 
	 * @param index
	 *            the frist string index is zero.
	 * 
	 * @return an {@link PbOptional} with a present value if the string exists,
	 *         otherwise empty
	 */
	public PbOptional<String> tryGet(int index) {
		if (index >= 0 && index < size()) {
			return PbOptional.of(get(index));
		} else {
			return PbOptional.empty();
		}
	}

	@Override
	public String[] toArray() {
		return list.toArray(new String[size()]);
	}

	@Override
	public String toString() {
		return store().toString();
	}

	@Override
	protected PbStringList copyOfImpl(List<String> list) {
		return new PbStringList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableList<String> list) {
		return new PbStringList.Builder(list);
	}

	public static final class Builder extends PbBaseArrayList.Builder<String, PbStringList, Builder> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static Builder newInstance(String... strs) {
			return new Builder(strs);
		}

		public static Builder copyOf(Collection<String> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(Iterable<String> strs, int initialCapacity) {
			PbArguments.checkNotNull(strs, "strs");

			Builder builder = Builder.newInstance(initialCapacity);

			for (String str : strs) {
				builder.add(str);
			}

			return builder;
		}

		public static Builder copyOf(PbStringList source) {
			return new Builder(source);
		}

		@GwtIncompatible
		public static Builder fromFile(File file, Charset charset, int maxBytes) throws PbException {
			PbBuffer buffer = null;

			try {
				buffer = PbBuffer.newInstance(file, maxBytes);
			} catch (IOException e) {
				throw PbException.newInstance("Reading string list from file failed.", e);
			}

			return Builder.fromBuffer(buffer, charset);
		}

		public static Builder fromBuffer(PbBuffer buffer, Charset charset) throws PbException {
			PbArguments.checkNotNull(buffer, "buffer");

			Builder builder = Builder.newInstance();

			// buffer_begin <= line_begin <= line_end <= buffer_end

			int lineBegin = 0;

			// CR, LF and CRLF each end a line. With "a\r\nb" the lines are "a" and "b"; with
			// "a\n\nb" they are "a", "" and "b". A trailing terminator does not add an empty last
			// line, and an empty buffer gives no lines.
			for (int lineEnd = 0; lineEnd < buffer.size();) {
				if (buffer.read(lineEnd) == '\r') {
					builder.add(buffer.readString(lineBegin, lineEnd - lineBegin, charset));

					++lineEnd;

					// This bounds check lets a CR at the very end of the buffer close its line
					// without reading past the end.
					if (lineEnd < buffer.size()) {
						if (buffer.read(lineEnd) == '\n') {
							++lineEnd;
						}
					}

					// Set line_begin and line_end to the next line
					lineBegin = lineEnd;
				} else if (buffer.read(lineEnd) == '\n') {

					builder.add(buffer.readString(lineBegin, lineEnd - lineBegin, charset));

					++lineEnd;

					// Set line_begin and line_end to the next line
					lineBegin = lineEnd;
				} else {
					++lineEnd;

					// Text after the last terminator is only added here, once lineEnd reaches the
					// end of the buffer; without this the final unterminated line would be lost.
					if (lineEnd == buffer.size()) {
						// Add, the last line without a concluding new line character

						builder.add(buffer.readString(lineBegin, lineEnd - lineBegin, charset));
					}
				}
			}

			return builder;
		}

		@GwtIncompatible
		public static Builder fromStream(InputStream stream) throws PbException {
			PbArguments.checkNotNull(stream, "stream");

			Builder builder = Builder.newInstance();

			try {
				// The stream is always decoded as UTF-8, unlike fromFile and fromBuffer, which
				// take a charset. readLine also accepts CR, LF and CRLF.
				BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));

				try {
					String line = reader.readLine();

					while (line != null) {
						builder.add(line);

						line = reader.readLine();
					}
				} finally {
					// Closing the reader also closes the caller's stream, even when reading fails.
					reader.close();
				}
			} catch (IOException e) {
				throw PbException.newInstance("Reading string list from stream failed.", e);
			}
			return builder;
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = Builder.newInstance(store.length());

			for (String valueStr : store.valueStrings()) {
				builder.add(valueStr);
			}

			return builder;
		}

		private Builder() {
		}

		private Builder(int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(String[] strs) {
			super(PbArguments.checkNotNull(strs, "strs").length);

			for (int i = 0; i < strs.length; ++i) {
				list.add(strs[i]);
			}
		}

		private Builder(Collection<String> collection) {
			super(collection);
		}

		private Builder(PbStringList source) {
			super(source);
		}

		public void remove(int fromIndex, int toIndex) {
			PbIndices.checkFromToIndices(fromIndex, "fromIndex", toIndex, "toIndex", list.size(), "strs.size()");

			// toIndex is exclusive. For example, removing [1, 3) from 5 elements keeps 1 + (5 - 3)
			// = 3 of them.
			int newSize = fromIndex + (list.size() - toIndex);

			ArrayList<String> newStrs = new ArrayList<String>(newSize);

			for (int i = 0; i < fromIndex; ++i) {
				newStrs.add(list.get(i));
			}

			for (int i = toIndex; i < list.size(); ++i) {
				newStrs.add(list.get(i));
			}

			// The list is replaced with a new one rather than edited in place, so any list shared
			// with the source is never touched.
			list = newStrs;
		}

		@Override
		public String[] toArray() {
			return list.toArray(new String[size()]);
		}

		/**
		 * Gets a buffer containing all strings of the list. The first element (0) is stored as first line (0).
		 * Each element is written in a new line. New line is defined as (LF).
		 * 
		 * @param charset
		 *            the charset to encode the strings.
		 * @return buffer array of the string.
		 */
		public PbBuffer toBuffer(Charset charset) {
			// This builds a full immutable copy just to serialize it, so it costs an extra pass
			// over the elements.
			return build().toBuffer(charset);
		}

		@GwtIncompatible
		public void toFile(File file, Charset charset) throws PbException {
			build().toFile(file, charset);
		}

		/**
		 * Creates a store from the string list. Each value will be a line in the store.
		 * 
		 * @return string list as an store.
		 */
		public PbStore store() {
			return build().store();
		}

		@Override
		protected Builder copyOfImpl(List<String> list) {
			return Builder.copyOf(list);
		}

		@Override
		protected PbStringList copyToListImpl(ArrayList<String> list) {
			return PbStringList.copyOf(list);
		}
	}
}
