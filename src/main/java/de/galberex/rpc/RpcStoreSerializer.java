/*
 * Converts a PbStore to a single line of text and back. Each item is followed by a '!' separator.
 * The layout is an entry count, then for each entry its address, a flag and the value if present,
 * and a flag and the nested store if present, recursing for nested stores. decode walks the same
 * layout with helpers that each return a DecodeResult holding the parsed item and the index just
 * past its separator, which is where the next helper starts.
 */
package de.galberex.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbInsufficientRemainingDataException;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

public final class RpcStoreSerializer {

	/**
	 * Ends every encoded item; a '!' inside a string is written twice so that it is not read as an
	 * end.
	 */
	private static final char SEPARATOR = '!';

	/**
	 * Encodes a Store to a single string line.
	 */
	public static String encode(final PbStore store) {
		// 1024 is only an initial capacity; the builder grows as needed.
		final StringBuilder builder = new StringBuilder(1024);
		encodeStore(builder, store);
		return builder.toString();
	}

	/**
	 * Decodes a Store from a single string line.
	 * @param source The source string.
	 * @return The result Store.
	 * @throws ParsingException Is thrown if the string line cannot be decoded into a Store.
	 */
	public static PbStore decode(final String source) throws PbParsingException {
		try {
			// Decoding starts at index 0 and keeps only the store; the end position in the result
			// is discarded.
			return decodeStore(0, source).getResult();
		} catch (final StackOverflowError e) {
			throw PbParsingException.newInstance("Store nesting too deep.");
		}
	}

	private static void encodeBool(final StringBuilder builder, final boolean value) {
		PbArguments.checkNotNull(builder, "builder");
		if (value) {
			builder.append('1');
		} else {
			builder.append('0');
		}
		builder.append(SEPARATOR);
	}

	private static void encodeInt(final StringBuilder builder, final int value) {
		PbArguments.checkNotNull(builder, "builder");
		builder.append(value);
		builder.append(SEPARATOR);
	}

	// A separator inside the value is escaped by doubling it.
	private static void encodeString(final StringBuilder builder, final String value) {
		PbArguments.checkNotNull(builder, "builder");
		PbArguments.checkNotNull(value, "value");
		for (int i = 0; i < value.length(); i++) {
			final char c = value.charAt(i);
			if (c == SEPARATOR) {
				builder.append(SEPARATOR);
				builder.append(SEPARATOR);
			} else {
				builder.append(c);
			}
		}
		builder.append(SEPARATOR);
	}

	/**
	 * Example: a store with one entry at address id, holding value x!y and no nested store,
	 * encodes as the text 1!id!1!x!!y!0!
	 */
	private static void encodeStore(final StringBuilder builder, final PbStore store) {
		PbArguments.checkNotNull(store, "store");
		encodeInt(builder, store.entries().size());
		for (final PbStore.Entry entry : store.entries()) {
			encodeString(builder, entry.getAddress().toString());
			encodeBool(builder, entry.hasValue());
			if (entry.hasValue()) {
				encodeString(builder, entry.getValue());
			}
			encodeBool(builder, entry.hasStore());
			if (entry.hasStore()) {
				encodeStore(builder, entry.getStore());
			}
		}
	}

	private static DecodeResult<Boolean> decodeBool(final int pos, final String source) throws PbParsingException {
		PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
		// Two characters are needed, the digit and its separator, so pos may be at most the source
		// length minus two.
		if ((pos + 1) >= source.length()) {
			throw PbInsufficientRemainingDataException.newInstance("No other separator found.");
		}
		final int c0 = source.charAt(pos);
		final int c1 = source.charAt(pos + 1);
		if (c0 == '0' && c1 == SEPARATOR) {
			return new DecodeResult<>(pos + 2, Boolean.FALSE);
		} else if (c0 == '1' && c1 == SEPARATOR) {
			return new DecodeResult<>(pos + 2, Boolean.TRUE);
		} else {
			throw PbParsingException.newInstance("Invalid boolean: " + c0);
		}
	}

	private static DecodeResult<Integer> decodeInt(final int pos, final String source) throws PbParsingException {
		final DecodeResult<String> decodedStr = decodeString(pos, source);
		// The count is read as a string first; anything Integer.parseInt rejects, such as an empty
		// field or a number beyond int range, becomes a parsing exception.
		try {
			return new DecodeResult<>(decodedStr.getPosition(), Integer.parseInt(decodedStr.getResult()));
		} catch (final NumberFormatException e) {
			throw PbParsingException.newInstance("Invalid int: " + decodedStr.getResult());
		}
	}

	private static DecodeResult<String> decodeString(final int pos, final String source) throws PbInsufficientRemainingDataException {
		PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
		final StringBuilder builder = new StringBuilder();
		for (int i = pos; i < source.length(); i++) {
			// A single separator ends the string; a doubled one, as in x!!y, adds one '!' and
			// skips the second character, giving x!y.
			if (source.charAt(i) == '!') {
				// A separator at the very end of the source also ends the string.
				if (i + 1 >= source.length()) {
					return new DecodeResult<>(i + 1, builder.toString());
				} else if (source.charAt(i + 1) != '!') {
					return new DecodeResult<>(i + 1, builder.toString());
				}
				builder.append('!');
				i++;
			} else {
				builder.append(source.charAt(i));
			}
		}
		// Reaching the end of the source without any separator means the string was cut off.
		throw PbInsufficientRemainingDataException.newInstance("No other separator found.");
	}

	private static DecodeResult<PbStore> decodeStore(final int pos, final String source) throws PbParsingException {
		PbArguments.checkNotNull(source, "source");
		final DecodeResult<Integer> decodedSize = decodeInt(pos, source);
		int size = decodedSize.getResult();
		int pos_ = decodedSize.getPosition();
		// The capacity hint is clamped between zero and the number of remaining characters, so a
		// huge count in the source does not preallocate a huge builder; a zero or negative count
		// skips the loop and yields an empty store.
		final PbStore.Builder builder = PbStore.Builder.newInstance(Math.max(0, Math.min(size, source.length() - pos_)));
		while (size > 0) {
			final DecodeResult<String> decodedAddress = decodeString(pos_, source);
			if (!PbStoreAddress.isOk(decodedAddress.getResult())) {
				throw PbParsingException.newInstance("Invalid address: " + decodedAddress.getResult());
			}
			final PbStoreAddress address = PbStoreAddress.newInstance(decodedAddress.getResult());
			pos_ = decodedAddress.getPosition();
			final DecodeResult<Boolean> decodedHasValue = decodeBool(pos_, source);
			pos_ = decodedHasValue.getPosition();
			String value = null;
			if (decodedHasValue.getResult()) {
				final DecodeResult<String> decodedValue = decodeString(pos_, source);
				value = decodedValue.getResult();
				pos_ = decodedValue.getPosition();
			}
			final DecodeResult<Boolean> decodedHasStore = decodeBool(pos_, source);
			pos_ = decodedHasStore.getPosition();
			PbStore store = null;
			if (decodedHasStore.getResult()) {
				final DecodeResult<PbStore> decodedStore = decodeStore(pos_, source);
				store = decodedStore.getResult();
				pos_ = decodedStore.getPosition();
			}
			// Each entry needs a value, a nested store, or both; an entry whose two flags are both
			// 0 is rejected.
			if (value == null && store == null) {
				throw PbParsingException.newInstance("No value and no store: " + address);
			}
			builder.set(new PbStore.Entry(address, value, store));
			size--;
		}
		return new DecodeResult<>(pos_, builder.build());
	}

	/**
	 * Pairs a decoded item with the index just past its trailing separator; the item must be
	 * non-null.
	 */
	private static final class DecodeResult<T> {
		private final int position;
		private final T value;
		public DecodeResult(final int position, final T value) {
			PbArguments.checkNotNull(value, "value");
			this.position = position;
			this.value = value;
		}
		public int getPosition() {
			return this.position;
		}
		public T getResult() {
			return this.value;
		}
	}

}
