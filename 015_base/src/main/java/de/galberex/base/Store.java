/*
 * Holds an immutable tree of entries keyed by address, where each entry carries a string value, a
 * nested store, or both, and Builder is the mutable side that collects changes and freezes them
 * into a Store. In both classes the entries are kept in one list sorted by address. Every lookup,
 * set and delete goes through the shared binary search find, which is why addresses stay unique.
 * Reads come in a null-returning style, an Optional-returning get style, and path forms that walk
 * nested stores. Stores convert to and from a line-based text form ('address=value' lines, with
 * 'address.' prefixes for nesting) and a binary form through encoders and decoders, and Java
 * serialization reuses the text form.
 */
package de.galberex.base;

import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.base.deprecated.BsExceptionStrings;
import de.galberex.base.deprecated.PbBuffer;
import de.galberex.base.deprecated.PbBufferInputStream;
import de.galberex.base.deprecated.PbBufferOutputStream;
import de.galberex.base.deprecated.PbDecoder;
import de.galberex.base.deprecated.PbDouble;
import de.galberex.base.deprecated.PbEncoder;
import de.galberex.base.deprecated.PbStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Equality, hashing and ordering all derive from the sorted entry list, so two stores with the
 * same entries are equal and hash alike no matter which sequence of builder calls produced them.
 */
public final class Store implements Serializable, Comparable<Store> {

	private static final Logger LOGGER = Logger.getLogger(Store.class.getName());

	// ================================================================================================================
	// .: Instance ::
	// ================================================================================================================

	private static final Store EMPTY_INSTANCE = new Store(Store.Builder.newInstance());

	/**
	 * Builder.build returns this one instance for any builder with no entries, so every empty
	 * store is the same object.
	 */
	public static Store getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Converts from the older PbStore by walking its addresses in the Builder constructor, with
	 * nested stores converted recursively.
	 */
	public static Store copyOf(PbStore store) {
		return Builder.newInstance(store).build();
	}

	/**
	 * Reads the layout written by encodeToEncoder(Encoder) and throws ParsingException for a bad
	 * address or for nesting beyond the builder's depth limit.
	 */
	public static Store decodeFrom(Decoder decoder) throws ParsingException {
		return Builder.decodeFrom(decoder).build();
	}

	/**
	 * Splits the bytes into lines at '\r', '\n' or '\r\n' and parses them as the text form;
	 * malformed lines are logged and skipped, so this declares no ParsingException.
	 */
	public static Store decodeFromTextBuffer(Buffer buffer) {
		return Builder.decodeFromTextBuffer(buffer).build();
	}

	/**
	 * Binary counterpart of decodeFromTextBuffer, reading through a Decoder over the buffer.
	 */
	public static Store decodeFromBuffer(Buffer buffer) throws ParsingException {
		return Builder.decodeFromBuffer(buffer).build();
	}

	/**
	 * Splits on '\n' or '\r\n' and parses the lines as the text form; a null string is rejected by
	 * the builder.
	 */
	public static Store decodeFrom(String str) {
		return Builder.decodeFrom(str).build();
	}

	// ================================================================================================================
	// .: Data members :.
	// ================================================================================================================

	private final List<Entry> entries;
	/**
	 * Cached result of hashCode, where 0 means not yet computed; recomputing it is harmless
	 * because entries never change after construction.
	 */
	private int hash;

	// ================================================================================================================
	// .: Constructor :.
	// ================================================================================================================

	private Store(Store.Builder builder) {
		if (builder == null) {
			throw new IllegalArgumentException(BsExceptionStrings.objectNull("builder"));
		}
		// Copies the builder's list so that later builder calls cannot reach this store, and wraps
		// the copy so entries() callers cannot change it either; the sorted-order lookups and the
		// cached hash both depend on the list staying fixed.
		this.entries = java.util.Collections.unmodifiableList(new ArrayList<Store.Entry>(builder.entries));
	}

	// ================================================================================================================
	// .: Exception strings :.
	// ================================================================================================================

	public static String exceptionAddressOk(String addressName, String address) {
		// Builds a message of the form AddressOk(...) around BsExceptionStrings.value of the given
		// name and address.
		return "AddressOk(" + BsExceptionStrings.value(addressName, address) + ")";
	}

	// ================================================================================================================
	// .: Queries :.
	// ================================================================================================================

	public int length() {
		return entries.size();
	}

	public boolean isEmpty() {
		return entries.isEmpty();
	}

	public Collection<Store.Entry> entries() {
		// The returned list is read-only and sorted by address, so callers always see entries in
		// address order.
		return entries;
	}

	// addresses

	private final Iterable<StoreAddress> addressesIterable = new Iterable<StoreAddress>() {

		// Each iterator() call starts a fresh pass over entries, so the iterable can be reused;
		// removal is refused because the list is immutable.
		@Override
		public Iterator<StoreAddress> iterator() {
			return new Iterator<StoreAddress>() {

				private Iterator<Entry> delegate = entries().iterator();

				@Override
				public boolean hasNext() {
					return delegate.hasNext();
				}

				@Override
				public StoreAddress next() {
					return delegate.next().getAddress();
				}

				@Override
				public void remove() {
					throw new UnsupportedOperationException();
				}
			};
		}
	};

	public Iterable<StoreAddress> addresses() {
		return addressesIterable;
	}

	/**
	 * Lazy view of the entries' values in address order that skips store-only entries; it holds no
	 * copy and does no work until it is iterated.
	 */
	private Collection<String> unmodifiableValues = new AbstractCollection<String>() {

		// -1 means not yet counted; the first size() call counts by iterating and caches the
		// result, which stays correct because entries never change.
		private int size = -1;

		@Override
		public Iterator<String> iterator() {
			return new Iterator<String>() {

				private Iterator<Entry> delegate = entries().iterator();
				private Entry next;

				// Advances the iterator's delegate past store-only entries and returns the first
				// entry that has a value, or null when the list runs out.
				private Entry tryFindNextValueEntry() {
					Entry nextEntry = null;
					while (delegate.hasNext()) {
						nextEntry = delegate.next();
						if (nextEntry.hasValue()) {
							return nextEntry;
						}
					}
					return null;
				}

				@Override
				public boolean hasNext() {
					// A found entry is parked in next, so repeated hasNext calls do not skip
					// values; when the delegate still has entries but none of them has a value,
					// next stays null and the result is false, e.g. after a=1, a remaining
					// store-only entry b gives false.
					if (next == null) {
						if (!delegate.hasNext()) {
							return false;
						}
						next = tryFindNextValueEntry();
					}
					return next != null;
				}

				@Override
				public String next() {
					// next() works without a prior hasNext by running the same search; clearing
					// next before returning makes the following call search again.
					if (next == null) {
						if (!delegate.hasNext()) {
							throw new NoSuchElementException();
						}
						next = tryFindNextValueEntry();
					}
					if (next != null) {
						String nextValue = next.getValue();
						next = null;
						return nextValue;
					}
					throw new NoSuchElementException();
				}

				@Override
				public void remove() {
					throw new UnsupportedOperationException();
				}
			};
		}

		@Override
		public int size() {
			// Counts once with a fresh iterator; e.g. entries a=1, b (store only) and c=3 give 2,
			// and later calls return the cached 2.
			int counter = size;
			if (counter == -1) {
				counter = 0;
				for (Iterator<String> it = iterator(); it.hasNext();) {
					it.next();
					counter++;
				}
				size = counter;
			}
			return counter;
		}
	};

	public Collection<String> values() {
		return unmodifiableValues;
	}

	/**
	 * Transient, unlike the other views. No view is serialized: {@link #writeReplace()} writes the
	 * encoded lines, and reading them back builds a new store with all its views.
	 */
	private transient Collection<Store> unmodifiableStores = new AbstractCollection<Store>() {

		private int size = -1;

		@Override
		public Iterator<Store> iterator() {
			// Mirrors the values view but selects entries that hold a sub store and yields that
			// store; size() uses the same count-once caching.
			return new Iterator<Store>() {

				private Iterator<Entry> delegate = entries().iterator();
				private Entry next;

				private Entry tryFindNextStoreEntry() {
					Entry nextEntry = null;
					while (delegate.hasNext()) {
						nextEntry = delegate.next();
						if (nextEntry.hasStore()) {
							return nextEntry;
						}
					}
					return null;
				}

				@Override
				public boolean hasNext() {
					if (next == null) {
						if (!delegate.hasNext()) {
							return false;
						}
						next = tryFindNextStoreEntry();
					}
					return next != null;
				}

				@Override
				public Store next() {
					if (next == null) {
						if (!delegate.hasNext()) {
							throw new NoSuchElementException();
						}
						next = tryFindNextStoreEntry();
					}
					if (next != null) {
						Store nextStore = next.getStore();
						next = null;
						return nextStore;
					}
					throw new NoSuchElementException();
				}

				@Override
				public void remove() {
					throw new UnsupportedOperationException();
				}
			};
		}

		@Override
		public int size() {
			int counter = size;
			if (counter == -1) {
				counter = 0;
				for (Iterator<Store> it = iterator(); it.hasNext();) {
					it.next();
					counter++;
				}
				size = counter;
			}
			return counter;
		}
	};

	public Collection<Store> stores() {
		return unmodifiableStores;
	}

	// Index

	// addresses

	public StoreAddress addressAt(int idx) {
		// The explicit range check makes the message name idx and length(); the list would also
		// throw, but with its own text. The index accessors below repeat this check.
		if (!(0 <= idx && idx < length())) {
			throw new IndexOutOfBoundsException(
			        BsExceptionStrings.indexOutOfBounds("idx", idx, "0", 0, "length()", length()));
		}
		return entries.get(idx).getAddress();
	}

	// entries

	public Entry entryAt(int idx) {
		if (!(0 <= idx && idx < length())) {
			throw new IndexOutOfBoundsException(
			        BsExceptionStrings.indexOutOfBounds("idx", idx, "0", 0, "length()", length()));
		}
		return entries.get(idx);
	}

	// values

	/**
	 * Does a value exists at position idx?
	 */
	public boolean hasValueAt(int idx) {
		// Returns false for a store-only entry, but an out-of-range idx still throws from valueAt
		// rather than returning false.
		return valueAt(idx) != null;
	}

	public String valueAt(int idx) {
		if (!(0 <= idx && idx < length())) {
			throw new IndexOutOfBoundsException(
			        BsExceptionStrings.indexOutOfBounds("idx", idx, "0", 0, "length()", length()));
		}
		return entries.get(idx).getValue();
	}

	public boolean hasValueBoolAt(int idx) {
		return valueBoolAt(idx) != null;
	}

	public Boolean valueBoolAt(int idx) {
		String value = valueAt(idx);
		if (value != null) {
			// The parsed result is returned only when the scan consumed the whole string; a failed
			// or partial scan gives null, not an exception. The Long, Integer and Double variants
			// below follow the same rule.
			Strings.ScanResult<Boolean> result = Strings.scanBool(value, false);
			if (result != null && result.getCharsRead() == value.length()) {
				return result.getValue();
			}
		}
		return null;
	}

	public boolean hasValueLongAt(int idx) {
		return valueLongAt(idx) != null;
	}

	public Long valueLongAt(int idx) {
		String value = valueAt(idx);
		if (value != null) {
			Strings.ScanResult<Long> result = Strings.scanLong(value, -1);
			if (result != null && result.getCharsRead() == value.length()) {
				return result.getValue();
			}
		}
		return null;
	}

	public boolean hasValueIntAt(int idx) {
		return valueIntAt(idx) != null;
	}

	public Integer valueIntAt(int idx) {
		String value = valueAt(idx);
		if (value != null) {
			Strings.ScanResult<Integer> result = Strings.scanInt(value, -1);
			if (result != null && result.getCharsRead() == value.length()) {
				return result.getValue();
			}
		}
		return null;
	}

	public boolean hasValueDoubleAt(int idx) {
		return valueDoubleAt(idx) != null;
	}

	public Double valueDoubleAt(int idx) {
		String value = valueAt(idx);
		if (value != null) {
			Strings.ScanResult<Double> result = Strings.scanDouble(value, -1);
			if (result != null && result.getCharsRead() == value.length()) {
				return result.getValue();
			}
		}
		return null;
	}

	// stores

	/**
	 * Does a store exists at position idx?
	 */
	public boolean hasStoreAt(int idx) {
		// Goes through the address lookup rather than the entry at idx; since addresses are unique
		// and sorted, it reaches the same entry, and an out-of-range idx throws from addressAt.
		return hasStore(addressAt(idx));
	}

	public Store storeAt(int idx) {
		if (!(0 <= idx && idx < length())) {
			throw new IndexOutOfBoundsException(
			        BsExceptionStrings.indexOutOfBounds("idx", idx, "0", 0, "length()", length()));
		}
		return entries.get(idx).getStore();
	}

	// ---

	public StoreAddress getAddressAt(int idx) {
		// This get-prefixed index family mirrors the plain one above, except that value and store
		// results come wrapped in Optional instead of null.
		if (!(0 <= idx && idx < length())) {
			throw new IndexOutOfBoundsException(
			        BsExceptionStrings.indexOutOfBounds("idx", idx, "0", 0, "length()", length()));
		}
		return entries.get(idx).getAddress();
	}

	public Store.Entry getEntryAt(int idx) {
		if (!(0 <= idx && idx < length())) {
			throw new IndexOutOfBoundsException(
			        BsExceptionStrings.indexOutOfBounds("idx", idx, "0", 0, "length()", length()));
		}
		return entries.get(idx);
	}

	public Optional<String> getValueAt(int idx) {
		if (!(0 <= idx && idx < length())) {
			throw new IndexOutOfBoundsException(
			        BsExceptionStrings.indexOutOfBounds("idx", idx, "0", 0, "length()", length()));
		}
		return entries.get(idx).getOptionalValue();
	}

	public Optional<Boolean> getValueBoolAt(int idx) {
		// A missing value and an unparsable value both give empty, so callers cannot tell the two
		// apart from the result.
		Optional<String> value = getValueAt(idx);
		if (value.isPresent()) {
			Strings.ScanResult<Boolean> result = Strings.scanBool(value.get(), false);
			if (result != null && result.getCharsRead() == value.get().length()) {
				return Optional.of(result.getValue());
			}
		}
		return Optional.empty();
	}

	public Optional<Long> getValueLongAt(int idx) {
		Optional<String> value = getValueAt(idx);
		if (value.isPresent()) {
			Strings.ScanResult<Long> result = Strings.scanLong(value.get(), -1);
			if (result != null && result.getCharsRead() == value.get().length()) {
				return Optional.of(result.getValue());
			}
		}
		return Optional.empty();
	}

	public Optional<Integer> getValueIntAt(int idx) {
		Optional<String> value = getValueAt(idx);
		if (value.isPresent()) {
			Strings.ScanResult<Integer> result = Strings.scanInt(value.get(), -1);
			if (result != null && result.getCharsRead() == value.get().length()) {
				return Optional.of(result.getValue());
			}
		}
		return Optional.empty();
	}

	public Optional<Double> getValueDoubleAt(int idx) {
		Optional<String> value = getValueAt(idx);
		if (value.isPresent()) {
			Strings.ScanResult<Double> result = Strings.scanDouble(value.get(), -1);
			if (result != null && result.getCharsRead() == value.get().length()) {
				return Optional.of(result.getValue());
			}
		}
		return Optional.empty();
	}

	public Optional<Store> getStoreAt(int idx) {
		if (!(0 <= idx && idx < length())) {
			throw new IndexOutOfBoundsException(
			        BsExceptionStrings.indexOutOfBounds("idx", idx, "0", 0, "length()", length()));
		}
		return entries.get(idx).getOptionalStore();
	}

	// Address

	public boolean hasAddress(String address) {
		// The String overloads convert through StoreAddress.newInstance, which decides what
		// happens with a malformed or null string.
		return hasAddress(StoreAddress.newInstance(address));
	}

	public boolean hasAddress(StoreAddress address) {
		if (address == null) {
			throw new IllegalArgumentException(BsExceptionStrings.objectNull("address"));
		}
		// find returns the index when the address is present and a negative insertion code
		// otherwise, so >= 0 is the presence test.
		return find(entries, address) >= 0;
	}

	public boolean hasAddress(StorePath path) {
		if (path == null) {
			throw new IllegalArgumentException(BsExceptionStrings.objectNull("path"));
		}
		// An empty path has no last address, so it names nothing and gives false here, whereas
		// entry(path) and value(path) throw for it.
		if (path.isEmpty()) {
			return false;
		}
		// For path a.b.c, the leading path a.b is resolved to a sub store with store(path), and c
		// is then looked up in it; a missing link anywhere gives false.
		Store subStore = store(path.getLeadingPath());
		if (subStore != null) {
			return subStore.hasAddress(path.getLastAddress());
		}
		return false;
	}

	// Entry

	public boolean hasEntry(String address) {
		return hasEntry(StoreAddress.newInstance(address));
	}

	public boolean hasEntry(StoreAddress address) {
		return entry(address) != null;
	}

	public boolean hasEntry(StorePath path) {
		return entry(path) != null;
	}

	public Optional<Store.Entry> getEntry(StoreAddress address) {
		Arguments.checkNotNull(address, "address");
		int index = find(entries, address);
		if (index >= 0) {
			// index came from find and is therefore in range, so the second range check in entryAt
			// passes.
			return Optional.ofNullable(entryAt(index));
		}
		return Optional.empty();
	}

	public Store.Entry entry(String address) {
		return entry(StoreAddress.newInstance(address));
	}

	public Store.Entry entry(StoreAddress address) {
		if (address == null) {
			throw new IllegalArgumentException(BsExceptionStrings.objectNull("address"));
		}
		int index = find(entries, address);
		if (index >= 0) {
			return entryAt(index);
		}
		return null;
	}

	public Store.Entry entry(StorePath path) {
		if (path == null) {
			throw new IllegalArgumentException(BsExceptionStrings.objectNull("path"));
		}
		if (path.isEmpty()) {
			// An empty path is rejected here, unlike hasAddress(path), which returns false for it.
			throw new IllegalArgumentException(StorePath.exceptionStringEmptyPath("path"));
		}
		Store subStore = store(path.getLeadingPath());
		if (subStore != null) {
			return subStore.entry(path.getLastAddress());
		}
		return null;
	}

	// Value

	public Optional<String> getValue(String address) {
		return getValue(StoreAddress.newInstance(address));
	}

	public Optional<String> getValue(StoreAddress address) {
		Arguments.checkNotNull(address, "address");
		int index = find(entries, address);
		if (index >= 0) {
			// A present entry without a value (store only) gives empty through ofNullable.
			return Optional.ofNullable(valueAt(index));
		}
		return Optional.empty();
	}

	public Optional<String> getValue(StorePath path) {
		Arguments.checkNotNull(path, "path");
		if (path.isEmpty()) {
			throw new IllegalArgumentException(StorePath.exceptionStringEmptyPath("path"));
		}
		// Resolves the leading path with the Optional walk getStore(path), so a missing store at
		// any step ends in empty.
		Optional<Store> subStore = getStore(path.getLeadingPath());
		if (subStore.isPresent()) {
			return subStore.get().getValue(path.getLastAddress());
		}
		return Optional.empty();
	}

	// ---
	// - Value Bool -
	// ---

	public Optional<Boolean> getValueBool(String address) {
		return getValueBool(StoreAddress.newInstance(address));
	}

	public Optional<Boolean> getValueBool(StoreAddress address) {
		Arguments.checkNotNull(address, "address");
		int index = find(entries, address);
		if (index >= 0) {
			return Optional.ofNullable(valueBoolAt(index));
		}
		return Optional.empty();
	}

	public Optional<Boolean> getValueBool(StorePath path) {
		Arguments.checkNotNull(path, "path");
		if (path.isEmpty()) {
			throw new IllegalArgumentException(StorePath.exceptionStringEmptyPath("path"));
		}
		Optional<Store> subStore = getStore(path.getLeadingPath());
		if (subStore.isPresent()) {
			return subStore.get().getValueBool(path.getLastAddress());
		}
		return Optional.empty();
	}

	// ---
	// - Value Long -
	// ---

	public Optional<Long> getValueLong(String address) {
		return getValueLong(StoreAddress.newInstance(address));
	}

	public Optional<Long> getValueLong(StoreAddress address) {
		Arguments.checkNotNull(address, "address");
		int index = find(entries, address);
		if (index >= 0) {
			return Optional.ofNullable(valueLongAt(index));
		}
		return Optional.empty();
	}

	public Optional<Long> getValueLong(StorePath path) {
		Arguments.checkNotNull(path, "path");
		if (path.isEmpty()) {
			throw new IllegalArgumentException(StorePath.exceptionStringEmptyPath("path"));
		}
		Optional<Store> subStore = getStore(path.getLeadingPath());
		if (subStore.isPresent()) {
			return subStore.get().getValueLong(path.getLastAddress());
		}
		return Optional.empty();
	}

	// ---
	// - Value Int -
	// ---

	public Optional<Integer> getValueInt(String address) {
		return getValueInt(StoreAddress.newInstance(address));
	}

	public Optional<Integer> getValueInt(StoreAddress address) {
		Arguments.checkNotNull(address, "address");
		int index = find(entries, address);
		if (index >= 0) {
			return Optional.ofNullable(valueIntAt(index));
		}
		return Optional.empty();
	}

	public Optional<Integer> getValueInt(StorePath path) {
		Arguments.checkNotNull(path, "path");
		if (path.isEmpty()) {
			throw new IllegalArgumentException(StorePath.exceptionStringEmptyPath("path"));
		}
		Optional<Store> subStore = getStore(path.getLeadingPath());
		if (subStore.isPresent()) {
			return subStore.get().getValueInt(path.getLastAddress());
		}
		return Optional.empty();
	}

	// ---
	// - Value Double -
	// ---

	public Optional<Double> getValueDouble(String address) {
		return getValueDouble(StoreAddress.newInstance(address));
	}

	public Optional<Double> getValueDouble(StoreAddress address) {
		Arguments.checkNotNull(address, "address");
		int index = find(entries, address);
		if (index >= 0) {
			return Optional.ofNullable(valueDoubleAt(index));
		}
		return Optional.empty();
	}

	public Optional<Double> getValueDouble(StorePath path) {
		Arguments.checkNotNull(path, "path");
		if (path.isEmpty()) {
			throw new IllegalArgumentException(StorePath.exceptionStringEmptyPath("path"));
		}
		Optional<Store> subStore = getStore(path.getLeadingPath());
		if (subStore.isPresent()) {
			return subStore.get().getValueDouble(path.getLastAddress());
		}
		return Optional.empty();
	}

	// ---

	public boolean hasValue(String address) {
		return hasValue(StoreAddress.newInstance(address));
	}

	public boolean hasValue(StoreAddress address) {
		return value(address) != null;
	}

	public boolean hasValue(StorePath path) {
		return value(path) != null;
	}

	public String value(String address) {
		return value(StoreAddress.newInstance(address));
	}

	public String value(StoreAddress address) {
		if (address == null) {
			throw new IllegalArgumentException(BsExceptionStrings.objectNull("address"));
		}
		int index = find(entries, address);
		if (index >= 0) {
			return valueAt(index);
		}
		return null;
	}

	public String value(StorePath path) {
		if (path == null) {
			throw new IllegalArgumentException(BsExceptionStrings.objectNull("path"));
		}
		if (path.isEmpty()) {
			throw new IllegalArgumentException(StorePath.exceptionStringEmptyPath("path"));
		}

		// This uses store(path) where getValue(path) uses getStore(path); both give no result at
		// the first missing sub store along the path.
		Store subStore = store(path.getLeadingPath());
		if (subStore != null) {
			return subStore.value(path.getLastAddress());
		}
		return null;
	}

	// ---
	// - Value Bool -
	// ---

	public boolean hasValueBool(String address) {
		return hasValueBool(StoreAddress.newInstance(address));
	}

	public boolean hasValueBool(StoreAddress address) {
		return valueBool(address) != null;
	}

	public boolean hasValueBool(StorePath path) {
		return valueBool(path) != null;
	}

	public Boolean valueBool(String address) {
		return valueBool(StoreAddress.newInstance(address));
	}

	/**
	 * Returns null both when the address is absent and when its value is missing or unparsable as
	 * a boolean.
	 */
	public Boolean valueBool(StoreAddress address) {
		if (address == null) {
			throw new IllegalArgumentException(BsExceptionStrings.objectNull("address"));
		}
		int index = find(entries, address);
		if (index >= 0) {
			return valueBoolAt(index);
		}
		return null;
	}

	public Boolean valueBool(StorePath path) {
		if (path == null) {
			throw new IllegalArgumentException(BsExceptionStrings.objectNull("path"));
		}
		if (path.isEmpty()) {
			throw new IllegalArgumentException(StorePath.exceptionStringEmptyPath("path"));
		}

		Store subStore = store(path.getLeadingPath());
		if (subStore != null) {
			return subStore.valueBool(path.getLastAddress());
		}
		return null;
	}

	// ---
	// - Value Long -
	// ---

	public boolean hasValueLong(String address) {
		return hasValueLong(StoreAddress.newInstance(address));
	}

	public boolean hasValueLong(StoreAddress address) {
		return valueLong(address) != null;
	}

	public boolean hasValueLong(StorePath path) {
		return valueLong(path) != null;
	}

	public Long valueLong(String address) {
		return valueLong(StoreAddress.newInstance(address));
	}

	public Long valueLong(StoreAddress address) {
		if (address == null) {
			throw new IllegalArgumentException(BsExceptionStrings.objectNull("address"));
		}
		int index = find(entries, address);
		if (index >= 0) {
			return valueLongAt(index);
		}
		return null;
	}

	public Long valueLong(StorePath path) {
		if (path == null) {
			throw new IllegalArgumentException(BsExceptionStrings.objectNull("path"));
		}
		if (path.isEmpty()) {
			throw new IllegalArgumentException(StorePath.exceptionStringEmptyPath("path"));
		}

		Store subStore = store(path.getLeadingPath());
		if (subStore != null) {
			return subStore.valueLong(path.getLastAddress());
		}
		return null;
	}

	// ---
	// - Value Int -
	// ---

	public boolean hasValueInt(String address) {
		return hasValueInt(StoreAddress.newInstance(address));
	}

	public boolean hasValueInt(StoreAddress address) {
		return valueInt(address) != null;
	}

	public boolean hasValueInt(StorePath path) {
		return valueInt(path) != null;
	}

	public Integer valueInt(String address) {
		return valueInt(StoreAddress.newInstance(address));
	}

	public Integer valueInt(StoreAddress address) {
		if (address == null) {
			throw new IllegalArgumentException(BsExceptionStrings.objectNull("address"));
		}
		int index = find(entries, address);
		if (index >= 0) {
			return valueIntAt(index);
		}
		return null;
	}

	public Integer valueInt(StorePath path) {
		if (path == null) {
			throw new IllegalArgumentException(BsExceptionStrings.objectNull("path"));
		}
		if (path.isEmpty()) {
			throw new IllegalArgumentException(StorePath.exceptionStringEmptyPath("path"));
		}

		Store subStore = store(path.getLeadingPath());
		if (subStore != null) {
			return subStore.valueInt(path.getLastAddress());
		}
		return null;
	}

	// ---
	// - Value Double -
	// ---

	public boolean hasValueDouble(String address) {
		return hasValueDouble(StoreAddress.newInstance(address));
	}

	public boolean hasValueDouble(StoreAddress address) {
		return valueDouble(address) != null;
	}

	public boolean hasValueDouble(StorePath path) {
		return valueDouble(path) != null;
	}

	public Double valueDouble(String address) {
		return valueDouble(StoreAddress.newInstance(address));
	}

	public Double valueDouble(StoreAddress address) {
		if (address == null) {
			throw new IllegalArgumentException(BsExceptionStrings.objectNull("address"));
		}
		int index = find(entries, address);
		if (index >= 0) {
			return valueDoubleAt(index);
		}
		return null;
	}

	public Double valueDouble(StorePath path) {
		if (path == null) {
			throw new IllegalArgumentException(BsExceptionStrings.objectNull("path"));
		}
		if (path.isEmpty()) {
			throw new IllegalArgumentException(StorePath.exceptionStringEmptyPath("path"));
		}

		Store subStore = store(path.getLeadingPath());
		if (subStore != null) {
			return subStore.valueDouble(path.getLastAddress());
		}
		return null;
	}

	// ---

	public Optional<Store> getStore(String address) {
		return getStore(StoreAddress.newInstance(address));
	}

	public Optional<Store> getStore(StoreAddress address) {
		Arguments.checkNotNull(address, "address");
		int index = find(entries, address);
		if (index >= 0) {
			return Optional.ofNullable(storeAt(index));
		}
		return Optional.empty();
	}

	public Optional<Store> getStore(StorePath path) {
		Arguments.checkNotNull(path, "path");
		// The walk starts at this store, so an empty path returns this store itself; for a.b it
		// fetches a from this store and then b from that result, returning empty as soon as a step
		// finds no store.
		Optional<Store> subStore = Optional.of(this);
		for (StoreAddress address : path) {
			Optional<Store> currentStore = subStore;
			subStore = currentStore.get().getStore(address);
			if (!subStore.isPresent()) {
				return Optional.empty();
			}
		}
		return subStore;
	}

	public boolean hasStore(String address) {
		return hasStore(StoreAddress.newInstance(address));
	}

	public boolean hasStore(StoreAddress address) {
		return store(address) != null;
	}

	public boolean hasStore(StorePath path) {
		return store(path) != null;
	}

	public Store store(String address) {
		return store(StoreAddress.newInstance(address));
	}

	public Store store(StoreAddress address) {
		if (address == null) {
			throw new IllegalArgumentException(BsExceptionStrings.objectNull("address"));
		}
		int index = find(entries, address);
		if (index >= 0) {
			return storeAt(index);
		}
		return null;
	}

	public Store store(StorePath path) {
		if (path == null) {
			throw new IllegalArgumentException(BsExceptionStrings.objectNull("path"));
		}
		// The same walk as getStore(path), with null as the miss signal; an empty path yields this
		// store.
		Store subStore = this;
		for (StoreAddress address : path) {
			Store currentStore = subStore;
			subStore = currentStore.store(address);
			if (subStore == null) {
				return null;
			}
		}
		return subStore;
	}

	// ---

	public boolean isSubsetOf(final Store other) {
		Arguments.checkNotNull(other, "other");

		// Every entry here must exist at the same address in other, while extra entries in other
		// are allowed, so an empty store is a subset of any store.
		for (Entry entry : entries) {
			// Address
			Optional<Entry> otherEntry = other.getEntry(entry.getAddress());
			if (!otherEntry.isPresent()) {
				return false;
			}
			// Store
			Optional<Store> subStore = entry.getOptionalStore();
			Optional<Store> otherSubStore = otherEntry.get().getOptionalStore();
			// A sub store here needs a counterpart sub store in other that contains it
			// recursively; a sub store that exists only in other does not matter.
			if (subStore.isPresent()) {
				if (!otherSubStore.isPresent()) {
					return false;
				}
				if (!subStore.get().isSubsetOf(otherSubStore.get())) {
					return false;
				}
			}
			// Value
			Optional<String> value = entry.getOptionalValue();
			Optional<String> otherValue = otherEntry.get().getOptionalValue();
			// Values must match by equals; e.g. a=1 here passes against a=1 in other even if other
			// also has a sub store there, but fails against a=2.
			if (value.isPresent()) {
				if (!otherValue.isPresent()) {
					return false;
				}
				if (!value.get().equals(otherValue.get())) {
					return false;
				}
			}
		}
		return true;
	}

	// ================================================================================================================
	// .: Conversion :.
	// ================================================================================================================

	public PbStore convert() {
		// Rebuilds a PbStore entry by entry, setting value and store separately so that an entry
		// with both keeps both; nested stores convert recursively.
		PbStore result = new PbStore();
		for (Entry entry : entries()) {
			if (entry.hasValue()) {
				result.setValue(entry.getAddress(), entry.getValue());
			}
			if (entry.hasStore()) {
				result.setStore(entry.getAddress(), entry.getStore().convert());
			}
		}
		return result;
	}

	// ================================================================================================================
	// .: Encoding/Decoding :.
	// ================================================================================================================

	// TODO: Move escaping stuff to another (util) class

	private static final String unescape(String stringToUnescape) {
		// Reverses escape: "%%" becomes '%', and '%' followed by six hex digits becomes that code
		// point when Chars.isCodePointOk accepts it.
		StringBuilder sb = new StringBuilder(stringToUnescape.length());
		for (int i = 0; i < stringToUnescape.length(); i++) {
			if (stringToUnescape.charAt(i) == '%') {
				// Checking for "%%" first keeps a literal percent from being read as the start of
				// a hex escape, e.g. "%%000041" decodes to "%000041" rather than to a code point.
				if (i < stringToUnescape.length() - 1 && stringToUnescape.charAt(i + 1) == '%') {
					sb.append('%');
					i++;
				} else {
					boolean escapingOk = false;
					// i < length - 6 guarantees that positions i+1 through i+6 exist for the
					// six-digit substring.
					if (i < stringToUnescape.length() - 6) {
						try {
							// e.g. "%000009" parses 000009 to code point 9 (tab); i += 6 skips the
							// digits, and the loop's i++ then moves past them.
							int codePoint = Integer.parseInt(stringToUnescape.substring(i + 1, i + 1 + 6), 16);
							if (Chars.isCodePointOk(codePoint)) {
								sb.append(Character.toChars(codePoint));
								i += 6;
								escapingOk = true;
							}
						} catch (NumberFormatException e) {
							// -> escapingOk stays false
						}
					}
					// A bad escape is logged and its '%' is kept literally, and the characters
					// after it are copied as normal text, so "50%" at the end of a value decodes
					// back to "50%".
					if (!escapingOk) {
						if (LOGGER.isLoggable(Level.WARNING)) {
							LOGGER.warning("Invalid " + BsExceptionStrings.value("Escaping", stringToUnescape.substring(
							        i + 1, Math.min(i + 1 + 6, stringToUnescape.length()))) + ".");
						}
						sb.append('%');
					}
				}
			} else {
				sb.append(stringToUnescape.charAt(i));
			}
		}
		return sb.toString();
	}

	private static boolean isOtherControl(int codePoint) {
		// Covers 0x00 to 0x1F and 0x7F to 0x9F. This includes '\n' and '\r', which must be escaped
		// so that each entry stays on a single line of the text form.
		return (0 <= codePoint && codePoint <= 0x1F) || (0x7F <= codePoint && codePoint <= 0x9F);
	}

	/**
	 * Escapes control characters (as %NNNNNN) and '%' (as %%).
	 */
	private static final String escape(String stringToEscape) {
		StringBuilder sb = new StringBuilder(stringToEscape.length());
		// Iterates by code point so that a surrogate pair is copied as one unit; each control
		// escape is '%' plus exactly six hex digits, the width unescape reads back, e.g. tab
		// becomes "%000009".
		final CodePointIterator it = CodePointIterator.newInstance(stringToEscape);
		while (it.hasNext()) {
			int codePoint = it.next();
			if (isOtherControl(codePoint)) {
				sb.append("%");
				sb.append(Integers.toHexString(codePoint, 6));
			} else if (codePoint == '%') {
				sb.append('%');
				sb.append('%');
			} else {
				sb.append(Character.toChars(codePoint));
			}
		}
		return sb.toString();
	}

	private void encodeToStringList(Store store, List<String> list, String prefix) {
		if (store == null) {
			// prefix carries the dotted path of the enclosing stores, e.g. "a.b." for entries two
			// levels down, and is empty at the top.
			throw new IllegalArgumentException(BsExceptionStrings.objectNull("store"));
		}
		if (list == null) {
			throw new IllegalArgumentException(BsExceptionStrings.objectNull("list"));
		}
		if (prefix == null) {
			throw new IllegalArgumentException(BsExceptionStrings.objectNull("prefix"));
		}
		// All value lines of a store come first and its sub stores follow, and within each group
		// entries appear in address order because the list is sorted.
		for (Store.Entry entry : store.entries()) {
			if (entry.hasValue()) {
				String escapedValue = escape(entry.getValue());
				StringBuilder subValueNameBuilder =
				        new StringBuilder(prefix.length() + entry.getAddress().toString().length() + 1
				                + escapedValue.length());
				// Only the value is escaped and the address is written as it is; the decoder
				// splits at the first '=' or '.', so the value may itself contain either
				// character.
				subValueNameBuilder.append(prefix).append(entry.getAddress()).append('=').append(escapedValue);
				String subValueName = subValueNameBuilder.toString();

				list.add(subValueName);
			}
		}
		// e.g. a store with x=1 and a sub store a holding b=2 and an empty store c encodes as
		// "x=1", "a.b=2", "a.c.".
		for (Store.Entry entry : store.entries()) {
			if (entry.hasStore()) {
				// Add store by name '<address>.'
				StringBuilder subStoreNameBuilder =
				        new StringBuilder(prefix.length() + entry.getAddress().toString().length() + 1);
				subStoreNameBuilder.append(prefix).append(entry.getAddress()).append('.');
				String subStoreName = subStoreNameBuilder.toString();

				// An empty sub store would otherwise produce no line and vanish on decoding, so it
				// is written as the bare prefix "a.", which decodeFromStringList turns back into
				// an empty store.
				if (entry.getStore().isEmpty()) {
					list.add(subStoreName);
				} else {
					encodeToStringList(entry.getStore(), list, subStoreName);
				}
			}
		}
	}

	/**
	 * Encodes this store to a list of strings.
	 * <p>
	 * Encoding:
	 * <ul>
	 * <li>'address=value' lines of a store are written first, in address order.</li>
	 * <li>Sub stores follow, each line prefixed with 'address.'; an empty sub store is written as 'address.'.</li>
	 * </ul>
	 * 
	 * Escaping of values:
	 * <ul>
	 * <li>%NNNNNN -- hex code point of a control character</li>
	 * <li>%% -- '%'</li>
	 * <li>no escaping necessary for '='</li>
	 * </ul>
	 * 
	 * @return list of encoded lines
	 */
	public List<String> encodeToStringList() {
		// The initial capacity is only a guess, since nested entries add lines of their own.
		List<String> result = new ArrayList<>(entries.size());
		encodeToStringList(this, result, "");
		return result;
	}

	@GwtIncompatible
	public void encodeToEncoder(PbEncoder out) throws IOException {
		if (out == null) {
			throw new IllegalArgumentException(BsExceptionStrings.objectNull("out"));
		}
		// Binary layout: the entry count, then for each entry its address, an optional value and
		// an optional sub store, in address order; the decoders read the same fields in the same
		// order and take the store's presence from a boolean.
		out.encodeLong(length());
		for (Store.Entry entry : entries()) {
			out.encodeString(entry.getAddress().toString());
			out.encodeOptionalString(entry.getValue());
			out.encodeOptionalStore(entry.getStore());
		}
	}

	/**
	 * Same layout through Encoder, with the nullable getters wrapped in Optional.
	 */
	public void encodeToEncoder(Encoder out) {
		Arguments.checkNotNull(out, "out");
		out.encodeLong(length());
		for (Store.Entry entry : entries()) {
			out.encodeString(entry.getAddress().toString());
			out.encodeOptionalString(Optional.ofNullable(entry.getValue()));
			out.encodeOptionalStore(Optional.ofNullable(entry.getStore()));
		}
	}

	public int approximateEncodedByteSize() {
		// Sizing hint for Encoder.newInstance that counts characters as bytes and assumes 1 to 3
		// bytes per length prefix; an empty store counts as 1.
		if (length() == 0) {
			return 1;
		} else {
			// Worked example: one entry "a" with value "xy" and no store gives 2 + (1 + 2) + (1 +
			// 2 + 2) + 1 = 11.
			int size = 2;
			if (length() >= 0x100) {
				// size for store length
				size += 1;
			}
			for (final Entry entry : entries()) {
				String address = entry.getAddress().toString();
				// size for address
				size += address.length();
				if (address.length() == 0) {
					size += 1;
				} else if (address.length() < 0x100) {
					size += 2;
				} else {
					size += 3;
				}
				// size for value
				Optional<String> value = Optional.ofNullable(entry.getValue());
				size += 1;
				if (value.isPresent()) {
					size += value.get().length();
					if (value.get().length() == 0) {
						size += 1;
					} else if (value.get().length() < 0x100) {
						size += 2;
					} else {
						size += 3;
					}
				}
				// size for store
				Optional<Store> store = Optional.ofNullable(entry.getStore());
				size += 1;
				if (store.isPresent()) {
					// A sub store adds its own estimate, computed recursively.
					size += store.get().approximateEncodedByteSize();
				}
			}
			return size;
		}
	}

	@GwtIncompatible
	public void encodeToStream(OutputStream out, Store.EncodingType encodingType) throws IOException {
		if (out == null) {
			throw new IllegalArgumentException(BsExceptionStrings.objectNull("out"));
		}
		if (encodingType == null) {
			throw new IllegalArgumentException(BsExceptionStrings.objectNull("encodingType"));
		}

		// BINARY writes through PbEncoder and leaves out open; TEXTUAL closes its writer in the
		// finally block, and that also closes out.
		switch (encodingType) {
		case BINARY_ENCODING: {
			encodeToEncoder(PbEncoder.newInstance(out));
			break;
		}
		case TEXTUAL_ENCODING: {
			Writer writer;
			try {
				// UTF8 is a charset every Java platform must support, so the exception is treated
				// as impossible.
				writer = new BufferedWriter(new OutputStreamWriter(out, "UTF8"));
			} catch (UnsupportedEncodingException e) {
				throw new AssertionError(e);
			}
			try {
				List<String> list = encodeToStringList();
				for (String line : list) {
					// Every line ends with '\n', the last one included, and the line readers on
					// the decoding side accept that.
					writer.write(line + "\n");
				}
				writer.flush();
			} finally {
				try {
					writer.close();
				} catch (IOException e) {
					// Close writer.
					LOGGER.log(Level.WARNING, "Could not close writer.");
				}
			}
			break;
		}
		default: {
			throw new UnimplementedException(BsExceptionStrings.enumValueNotImplemented("encodingType", encodingType));
		}
		}
	}

	@GwtIncompatible
	public void encodeToFile(File file, Store.EncodingType encodingType) throws IOException {
		if (file == null) {
			throw new IllegalArgumentException(BsExceptionStrings.objectNull("file"));
		}

		// Create directory.
		File parentDir = file.getParentFile();
		if (parentDir != null) {
			// createDirectories creates any missing parent directories and leaves existing ones
			// alone; a bare file name has no parent and skips this step.
			Files.createDirectories(parentDir.toPath());
		}

		// Write.
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		// out is closed here even when the textual branch has already closed it; close failures
		// are only logged, so they do not hide an exception from encoding.
		try {
			encodeToStream(out, encodingType);
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				// Close output stream.
				LOGGER.log(Level.WARNING, "Could not close stream.");
			}
		}
	}

	/**
	 * Encodes the store to a byte buffer.
	 */
	@GwtIncompatible
	public PbBuffer encodeToBuffer(Store.EncodingType encodingType) {
		PbBufferOutputStream stream = new PbBufferOutputStream();
		try {
			encodeToStream(stream, encodingType);
		} catch (IOException e) {
			// An IOException is not expected here and becomes an AssertionError, so callers need
			// no throws clause.
			throw new AssertionError(e);
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				// Close stream.
				LOGGER.log(Level.WARNING, "Could not close stream.");
			}
		}
		return stream.getBuffer();
	}

	public Buffer encodeToImmutableBuffer(Store.EncodingType type) {
		Arguments.checkNotNull(type, "type");
		switch (type) {
		case BINARY_ENCODING: {
			// The binary encoder is given approximateEncodedByteSize as its initial size.
			Encoder encoder = Encoder.newInstance(approximateEncodedByteSize());
			encodeToEncoder(encoder);
			return encoder.toBuffer();
		}
		case TEXTUAL_ENCODING: {
			List<String> list = encodeToStringList();

			int storeSize = 0;
			for (String entry : list) {
				// one byte per char plus line break
				storeSize += entry.length() + 1;
			}
			Buffer.Builder buffer = Buffer.Builder.newInstance(storeSize);
			for (String str : list) {
				buffer.appendUtf8(str + "\n");
			}

			return buffer.build();
		}
		default:
			throw new UnimplementedEnumError(type);
		}
	}

	@GwtIncompatible
	public void logComparison(Logger logger, Level level, String name, Store other, String otherName) {
		// All work is skipped unless the logger would record this level.
		if (logger.isLoggable(level)) {
			ArrayList<String> result = new ArrayList<String>();
			logComparison(result, "", this, other);

			PbBufferOutputStream out = new PbBufferOutputStream();
			try {
				Writer writer = null;
				try {
					try {
						writer = new BufferedWriter(new OutputStreamWriter(out, "UTF8"));
					} catch (UnsupportedEncodingException e) {
						throw new AssertionError(e);
					}
					try {
						for (String line : result) {
							writer.write(line + "\n");
						}
						writer.flush();
					} catch (IOException e) {
						throw new AssertionError(e);
					}
				} finally {
					try {
						if (writer != null) {
							writer.close();
						}
					} catch (IOException e) {
						// Close writer.
						LOGGER.log(Level.WARNING, "Could not close writer.");
					}
				}
			} finally {
				try {
					out.close();
				} catch (IOException e) {
					// Close stream.
					LOGGER.log(Level.WARNING, "Could not close stream.");
				}
			}

			// Write buffer to logger.
			logger.log(level, "Compare stores (" + name + " <-> " + otherName + "): {0}", out.getBuffer());
		}
	}

	/**
	 * Compares 2 stores (and their sub stores) and adds the result as lines to {@code result}.
	 * <p>
	 * Line prefixes:
	 * <ul>
	 * <li>(+) ... -- only in store2</li>
	 * <li>(-) ... -- only in store1</li>
	 * <li>(*) ... (value1) followed by new ... (value2) -- changed value</li>
	 * <li>four spaces -- equal value</li>
	 * </ul>
	 */
	@GwtIncompatible
	public static void logComparison(List<String> result, String prefix, Store store1, Store store2) {
		if (result == null) {
			throw new IllegalArgumentException(BsExceptionStrings.objectNull("result"));
		}
		if (prefix == null) {
			throw new IllegalArgumentException(BsExceptionStrings.objectNull("prefix"));
		}
		if (store1 == null) {
			throw new IllegalArgumentException(BsExceptionStrings.objectNull("store1"));
		}
		if (store2 == null) {
			throw new IllegalArgumentException(BsExceptionStrings.objectNull("store2"));
		}

		// The TreeSet merges both address sets into one sorted sequence without duplicates, so
		// each address is reported exactly once and in order.
		TreeSet<StoreAddress> addresses = new TreeSet<StoreAddress>();
		// Add all store1 addresses.
		for (final StoreAddress address : store1.addresses()) {
			addresses.add(address);
		}
		// Add all store2 addresses.
		for (final StoreAddress address : store2.addresses()) {
			addresses.add(address);
		}
		// Compare all addresses.
		for (final StoreAddress address : addresses) {
			String value1 = store1.value(address);
			String value2 = store2.value(address);
			// e.g. store1 a=1 against store2 a=2 gives "(*) a=1" followed by "new a=2", and a=1
			// present only in store1 gives "(-) a=1".
			if (value1 != null) {
				if (value2 == null) {
					result.add("(-) " + prefix + address + "=" + value1);
				} else if (value1.equals(value2)) {
					result.add("    " + prefix + address + "=" + value1);
				} else {
					result.add("(*) " + prefix + address + "=" + value1);
					result.add("new " + prefix + address + "=" + value2);
				}
			} else {
				if (value2 != null) {
					result.add("(+) " + prefix + address + "=" + value2);
				}
			}

			// Sub stores ...
			Store subStore1 = store1.store(address);
			Store subStore2 = store2.store(address);
			// A sub store missing on one side is marked and replaced by an empty store, so the
			// recursion lists every entry of the other side as added or removed under the prefix
			// "a.".
			if (subStore1 != null || subStore2 != null) {
				if (subStore1 == null) {
					result.add("(+) " + prefix + address + ".");
					subStore1 = Store.Builder.newInstance().build();
				}
				if (subStore2 == null) {
					result.add("(-) " + prefix + address + ".");
					subStore2 = Store.Builder.newInstance().build();
				}
				logComparison(result, prefix + address + ".", subStore1, subStore2);
			}
		}
	}

	// ================================================================================================================
	// .: Nested Types :.
	// ================================================================================================================

	// - Other classes -

	public static enum EncodingType {
		TEXTUAL_ENCODING, BINARY_ENCODING
	}

	/**
	 * An immutable pairing of an address with a value, a sub store or both, compared by address
	 * first.
	 */
	public static final class Entry implements Comparable<Store.Entry> {

		private final StoreAddress address;
		private final Optional<String> value;
		private final Optional<Store> store;

		public Entry(StoreAddress address, Store store) {
			this(address, null, store);
		}

		public Entry(StoreAddress address, String value) {
			this(address, value, null);
		}

		public Entry(StoreAddress address, String value, Store store) {
			Arguments.checkNotNull(address, "address");
			// At least one of value and store is required; an entry with neither would produce no
			// line in the text form.
			if (value == null && store == null) {
				throw new IllegalArgumentException("value and store are null.");
			}

			this.address = address;
			this.value = Optional.ofNullable(value);
			this.store = Optional.ofNullable(store);
		}

		// ---

		public StoreAddress getAddress() {
			return address;
		}

		// ---

		public boolean hasValue() {
			return value.isPresent();
		}

		public String getValue() {
			// Gives null for a store-only entry, while getOptionalValue keeps the wrapper.
			return value.orElse(null);
		}

		public Optional<String> getOptionalValue() {
			return value;
		}

		public Optional<Boolean> getValueAsBool() {
			if (!value.isPresent()) {
				return Optional.empty();
			}
			// The same whole-string scan rule as Store.valueBoolAt and its siblings.
			Strings.ScanResult<Boolean> result = Strings.scanBool(value.get(), false);
			if (result != null && result.getCharsRead() == value.get().length()) {
				return Optional.of(result.getValue());
			}
			return Optional.empty();
		}

		public Optional<Long> getValueAsLong() {
			if (!value.isPresent()) {
				return Optional.empty();
			}
			Strings.ScanResult<Long> result = Strings.scanLong(value.get(), -1);
			if (result != null && result.getCharsRead() == value.get().length()) {
				return Optional.of(result.getValue());
			}
			return Optional.empty();
		}

		public Optional<Integer> getValueAsInt() {
			if (!value.isPresent()) {
				return Optional.empty();
			}
			Strings.ScanResult<Integer> result = Strings.scanInt(value.get(), -1);
			if (result != null && result.getCharsRead() == value.get().length()) {
				return Optional.of(result.getValue());
			}
			return Optional.empty();
		}

		public Optional<Double> getValueAsDouble() {
			if (!value.isPresent()) {
				return Optional.empty();
			}
			Strings.ScanResult<Double> result = Strings.scanDouble(value.get(), -1);
			if (result != null && result.getCharsRead() == value.get().length()) {
				return Optional.of(result.getValue());
			}
			return Optional.empty();
		}

		// ---

		public boolean hasStore() {
			return store.isPresent();
		}

		public Store getStore() {
			return store.orElse(null);
		}

		public Optional<Store> getOptionalStore() {
			return store;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + address.hashCode();
			result = prime * result + ((store == null) ? 0 : store.hashCode());
			result = prime * result + ((value == null) ? 0 : value.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			Store.Entry other = (Store.Entry) obj;
			if (!address.equals(other.address)) {
				return false;
			}
			if (store == null) {
				if (other.store != null) {
					return false;
				}
			} else if (!store.equals(other.store)) {
				return false;
			}
			if (value == null) {
				if (other.value != null) {
					return false;
				}
			} else if (!value.equals(other.value)) {
				return false;
			}
			return true;
		}

		@Override
		public int compareTo(Store.Entry other) {
			// Ordering by address first means entries within one store sort exactly as the list is
			// kept; value and then store only decide between entries with equal addresses.
			int result = address.compareTo(other.address);
			if (result != 0)
				return result;

			result = Optional.compare(value, other.value);
			if (result != 0)
				return result;

			result = Optional.compare(store, other.store);
			if (result != 0)
				return result;

			return 0;
		}

		@Override
		public String toString() {
			return "PbStore.Entry [address=" + address + ", value=" + value + ", store=" + store + "]";
		}
	}

	/**
	 * Mutable counterpart of Store that keeps the same sorted list with unique addresses, because
	 * every insertion goes to find's insertion point. build freezes a copy of the list, so a
	 * builder may go on being changed after build.
	 */
	public static final class Builder {

		private ArrayList<Entry> entries;

		/**
		 * Nesting limit of 100 store levels shared by all decoders; the text decoder stops quietly
		 * at it, while the binary decoders throw ParsingException.
		 */
		private static final int MAX_DECODING_DEPTH = 100;

		// ------------------------------------------
		// new instance
		// ------------------------------------------

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static Builder newInstance(Store store) {
			return new Builder(store);
		}

		public static Builder newInstance(Store store, int capacityIncrement) {
			return new Builder(store, capacityIncrement);
		}

		public static Builder newInstance(PbStore store) {
			return new Builder(store);
		}

		// ------------------------------------------
		// decode
		// ------------------------------------------

		public static Builder decodeFrom(List<String> list) {
			// Decoding starts at depth 0, and each nested store level adds one.
			return newInstance().decodeFromStringList(list, 0);
		}

		public static Builder decodeFrom(String str) {
			Arguments.checkNotNull(str, "str");
			// "\\r?\\n" splits on '\n' or '\r\n'; String.split drops trailing empty strings, so a
			// final newline adds no empty line.
			String[] lines = str.split("\\r?\\n");
			return newInstance().decodeFromStringList(Arrays.asList(lines), 0);
		}

		@GwtIncompatible
		public static Builder decodeFrom(PbDecoder decoder) throws ParsingException {
			return newInstance().decodeFromDecodingStream(decoder, 0);
		}

		public static Builder decodeFrom(Decoder decoder) throws ParsingException {
			return newInstance().decodeFromDecoder(decoder, 0);
		}

		@GwtIncompatible
		public static Builder decodeFrom(InputStream in, Store.EncodingType encodingType)
		        throws ParsingException, IOException {
			return newInstance().decodeFromStream(in, encodingType);
		}

		@GwtIncompatible
		public static Builder decodeFrom(File file, Store.EncodingType encodingType)
		        throws ParsingException, IOException {
			// The file stream is closed in finally once decoding ends, even when decoding throws.
			InputStream in = new BufferedInputStream(new FileInputStream(file));
			try {
				return newInstance().decodeFromStream(in, encodingType);
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					// Close input stream.
					LOGGER.log(Level.WARNING, "Could not close input stream.");
				}
			}
		}

		public static Builder decodeFromTextBuffer(Buffer buffer) {
			return newInstance().internalDecodeFromTextBuffer(buffer);
		}

		public static Builder decodeFromBuffer(Buffer buffer) throws ParsingException {
			return newInstance().internalDecodeFromBuffer(buffer);
		}

		@GwtIncompatible
		public static Builder decodeFrom(PbBuffer buffer, Store.EncodingType encodingType) throws ParsingException {
			return newInstance().decodeFromBuffer(buffer, encodingType);
		}

		// ------------------------------------------
		// constructor
		// ------------------------------------------

		private Builder() {
			this.entries = new ArrayList<Entry>();
		}

		private Builder(int initialCapacity) {
			this.entries = new ArrayList<Entry>(initialCapacity);
		}

		private Builder(Store source) {
			if (source == null) {
				throw new IllegalArgumentException(BsExceptionStrings.objectNull("source"));
			}
			int capacity = source.entries().size();
			// Adds 10 spare slots for the sets that are likely to follow, unless that would
			// overflow int, in which case the capacity stays at the source size.
			if (Integers.isAddOk(capacity, 10)) {
				capacity += 10;
			}
			this.entries = new ArrayList<Entry>(capacity);
			this.entries.addAll(source.entries());
		}

		private Builder(Store source, int capacityIncrement) {
			if (source == null) {
				throw new IllegalArgumentException(BsExceptionStrings.objectNull("source"));
			}
			int capacity = source.entries().size();
			// Unlike the one-argument copy, an increment that would overflow is rejected with
			// IllegalArgumentException.
			if (!Integers.isAddOk(capacity, capacityIncrement)) {
				throw new IllegalArgumentException(BsExceptionStrings.intAddOk("capacity", capacity, "capacityIncrement",
				        capacityIncrement));
			}
			this.entries = new ArrayList<Entry>(capacity + capacityIncrement);
			this.entries.addAll(source.entries());
		}

		private Builder(PbStore source) {
			if (source == null) {
				throw new IllegalArgumentException(BsExceptionStrings.objectNull("source"));
			}
			this.entries = new ArrayList<Entry>(source.length());
			// Goes through setValue and setStore rather than appending, so the list ends up sorted
			// by address whatever order PbStore yields; an address with both a value and a store
			// becomes one entry, because setStore keeps the value set just before it.
			for (StoreAddress address : source.addressesAsObject()) {
				String value = source.value(address);
				if (value != null) {
					this.setValue(address, value);
				}

				PbStore subStore = source.store(address);
				if (subStore != null) {
					this.setStore(address, Store.Builder.newInstance(subStore).build());
				}
			}
		}

		// ================================================================================================================
		// .: Queries :.
		// ================================================================================================================

		public int length() {
			return entries.size();
		}

		public boolean isEmpty() {
			return entries.isEmpty();
		}

		public Builder incCapacity(int capacityIncrement) {
			int capacity = entries.size();
			// Reserves room for capacityIncrement more entries beyond the current count, and
			// rejects a sum that overflows int.
			if (!Integers.isAddOk(capacityIncrement, capacity)) {
				throw new IllegalArgumentException(BsExceptionStrings.intAddOk("capacityIncrement", capacityIncrement,
				        "capacity", capacity));
			}
			int totalCapacity = capacityIncrement + capacity;
			entries.ensureCapacity(totalCapacity);
			return this;
		}

		// Index

		public StoreAddress getAddressAt(int idx) {
			// attention: no wrapping here
			if (!(0 <= idx && idx < length())) {
				throw new IndexOutOfBoundsException(
				        BsExceptionStrings.indexOutOfBounds("idx", idx, "0", 0, "length()", length()));
			}
			return entries.get(idx).getAddress();
		}

		public Store.Entry getEntryAt(int idx) {
			if (!(0 <= idx && idx < length())) {
				throw new IndexOutOfBoundsException(
				        BsExceptionStrings.indexOutOfBounds("idx", idx, "0", 0, "length()", length()));
			}
			return entries.get(idx);
		}

		public Optional<String> getValueAt(int idx) {
			if (!(0 <= idx && idx < length())) {
				throw new IndexOutOfBoundsException(
				        BsExceptionStrings.indexOutOfBounds("idx", idx, "0", 0, "length()", length()));
			}
			return entries.get(idx).getOptionalValue();
		}

		public Optional<Boolean> getValueBoolAt(int idx) {
			Optional<String> value = getValueAt(idx);
			if (value.isPresent()) {
				Strings.ScanResult<Boolean> result = Strings.scanBool(value.get(), false);
				if (result != null && result.getCharsRead() == value.get().length()) {
					return Optional.of(result.getValue());
				}
			}
			return Optional.empty();
		}

		public Optional<Long> getValueLongAt(int idx) {
			Optional<String> value = getValueAt(idx);
			if (value.isPresent()) {
				Strings.ScanResult<Long> result = Strings.scanLong(value.get(), -1);
				if (result != null && result.getCharsRead() == value.get().length()) {
					return Optional.of(result.getValue());
				}
			}
			return Optional.empty();
		}

		public Optional<Integer> getValueIntAt(int idx) {
			Optional<String> value = getValueAt(idx);
			if (value.isPresent()) {
				Strings.ScanResult<Integer> result = Strings.scanInt(value.get(), -1);
				if (result != null && result.getCharsRead() == value.get().length()) {
					return Optional.of(result.getValue());
				}
			}
			return Optional.empty();
		}

		public Optional<Double> getValueDoubleAt(int idx) {
			Optional<String> value = getValueAt(idx);
			if (value.isPresent()) {
				Strings.ScanResult<Double> result = Strings.scanDouble(value.get(), -1);
				if (result != null && result.getCharsRead() == value.get().length()) {
					return Optional.of(result.getValue());
				}
			}
			return Optional.empty();
		}

		public Optional<Store> getStoreAt(int idx) {
			if (!(0 <= idx && idx < length())) {
				throw new IndexOutOfBoundsException(
				        BsExceptionStrings.indexOutOfBounds("idx", idx, "0", 0, "length()", length()));
			}
			return entries.get(idx).getOptionalStore();
		}

		// ---

		public Optional<String> getValue(String address) {
			return getValue(StoreAddress.newInstance(address));
		}

		public Optional<String> getValue(StoreAddress address) {
			Arguments.checkNotNull(address, "address");
			// Builder lookups share find with Store, so they see the list in its current state,
			// not as it was at the last build.
			int index = find(entries, address);
			if (index >= 0) {
				return getValueAt(index);
			}
			return Optional.empty();
		}

		public Optional<Boolean> getValueBool(String address) {
			return getValueBool(StoreAddress.newInstance(address));
		}

		public Optional<Boolean> getValueBool(StoreAddress address) {
			Arguments.checkNotNull(address, "address");
			int index = find(entries, address);
			if (index >= 0) {
				return getValueBoolAt(index);
			}
			return Optional.empty();
		}

		public Optional<Long> getValueLong(String address) {
			return getValueLong(StoreAddress.newInstance(address));
		}

		public Optional<Long> getValueLong(StoreAddress address) {
			Arguments.checkNotNull(address, "address");
			int index = find(entries, address);
			if (index >= 0) {
				return getValueLongAt(index);
			}
			return Optional.empty();
		}

		public Optional<Integer> getValueInt(String address) {
			return getValueInt(StoreAddress.newInstance(address));
		}

		public Optional<Integer> getValueInt(StoreAddress address) {
			Arguments.checkNotNull(address, "address");
			int index = find(entries, address);
			if (index >= 0) {
				return getValueIntAt(index);
			}
			return Optional.empty();
		}

		public Optional<Double> getValueDouble(String address) {
			return getValueDouble(StoreAddress.newInstance(address));
		}

		public Optional<Double> getValueDouble(StoreAddress address) {
			Arguments.checkNotNull(address, "address");
			int index = find(entries, address);
			if (index >= 0) {
				return getValueDoubleAt(index);
			}
			return Optional.empty();
		}

		public Optional<Store> getStore(String address) {
			return getStore(StoreAddress.newInstance(address));
		}

		public Optional<Store> getStore(StoreAddress address) {
			Arguments.checkNotNull(address, "address");
			int index = find(entries, address);
			if (index >= 0) {
				return getStoreAt(index);
			}
			return Optional.empty();
		}

		// ================================================================================================================
		// .: Modifiers :.
		// ================================================================================================================

		// ------------------------------------------
		// set
		// ------------------------------------------

		public Builder set(Store.Entry entry) {
			if (entry == null) {
				throw new IllegalArgumentException(BsExceptionStrings.objectNull("entry"));
			}
			// Replaces the whole entry at an existing address, dropping any value or store that
			// the new entry lacks; otherwise the entry is inserted at the insertion point.
			int searchRes = find(entries, entry);
			if (searchRes >= 0) {
				// Set entry, because it exist yet.
				entries.set(searchRes, entry);
			} else {
				// find returns -(x + 1) for insertion point x, so -1 * (searchRes + 1) recovers x;
				// e.g. -2 gives index 1.
				int insertionPoint = -1 * (searchRes + 1);
				entries.add(insertionPoint, entry);
			}
			return this;
		}

		public Builder set(String address, Object value, Store store) {
			return set(StoreAddress.newInstance(address), value, store);
		}

		public Builder set(StoreAddress address, Object value, Store store) {
			Arguments.checkNotNull(value, "value");
			// The value's toString becomes the stored text; store may be null, which gives a
			// value-only entry.
			return set(new Store.Entry(address, value.toString(), store));
		}

		// ---
		// - set value -
		// ---

		// address

		public Builder setValue(String address, Object value) {
			return setValue(StoreAddress.newInstance(address), value);
		}

		public Builder setValue(StoreAddress address, Object value) {
			Arguments.checkNotNull(value, "value");
			Store.Entry entry = new Store.Entry(address, value.toString());
			// The new entry is used here only for its address.
			int searchRes = find(entries, entry);
			if (searchRes >= 0) {
				Store.Entry oldEntry = entries.get(searchRes);
				// Unlike set(entry), an existing sub store at the address is carried over, so
				// setting a value never drops nested data.
				if (oldEntry.hasStore()) {
					// Preserve store.
					entry = new Store.Entry(address, value.toString(), oldEntry.getStore());
				}
				entries.set(searchRes, entry);
			} else {
				int insertionPoint = -1 * (searchRes + 1);
				entries.add(insertionPoint, entry);
			}
			return this;
		}

		// path

		public Builder setValue(StorePath path, Object value) {
			Arguments.checkNotNull(path, "path");
			if (path.isEmpty()) {
				throw new IllegalArgumentException("path is empty.");
			}
			if (path.length() == 1) {
				// Short path i.e. 'address'.
				return setValue(path.getFirstAddress(), value);
			}

			// Long path i.e. 'storeAddress.storeAddress. ... . valueAddress'.
			int searchRes = find(entries, path.getFirstAddress());
			if (searchRes >= 0) {
				// Store.Entry yet exist.
				Store.Entry oldEntry = entries.get(searchRes);
				// Create or update sub store.
				Store newStore;
				if (oldEntry.hasStore()) {
					// Stores are immutable, so the existing sub store is copied into a builder
					// with one spare slot, changed, and rebuilt; the rebuilt store then goes into
					// a new entry.
					newStore = new Store.Builder(oldEntry.getStore(), 1).setValue(path.getTrailingPath(), value).build();
				} else {
					newStore = new Store.Builder(1).setValue(path.getTrailingPath(), value).build();
				}
				// Create or update entry.
				Store.Entry newEntry;
				// A value already at the first address stays alongside the new sub store.
				if (oldEntry.hasValue()) {
					newEntry = new Store.Entry(oldEntry.getAddress(), oldEntry.getValue(), newStore);
				} else {
					newEntry = new Store.Entry(oldEntry.getAddress(), newStore);
				}
				entries.set(searchRes, newEntry);
			} else {
				int insertionPoint = -1 * (searchRes + 1);
				// e.g. setValue(a.b, "1") on an empty builder: find gives -1, the insertion point
				// is 0, and entry a holding the store {b=1} goes there, which encodes as "a.b=1".
				Store newStore = Store.Builder.newInstance(1).setValue(path.getTrailingPath(), value).build();
				entries.add(insertionPoint, new Store.Entry(path.getFirstAddress(), newStore));
			}
			return this;
		}

		// ---
		// - set value bool -
		// ---

		public Builder setValueBool(String address, boolean value) {
			return setValueBool(StoreAddress.newInstance(address), value);
		}

		public Builder setValueBool(StoreAddress address, boolean value) {
			// Booleans are stored as the strings "true" and "false".
			if (value) {
				return setValue(address, "true");
			} else {
				return setValue(address, "false");
			}
		}

		public Builder setValueBool(StorePath path, boolean value) {
			if (value) {
				return setValue(path, "true");
			} else {
				return setValue(path, "false");
			}
		}

		// ---
		// - set value long -
		// ---

		public Builder setValueLong(String address, long value) {
			return setValueLong(StoreAddress.newInstance(address), value);
		}

		public Builder setValueLong(StoreAddress address, long value) {
			return setValue(address, Long.toString(value));
		}

		public Builder setValueLong(StorePath path, long value) {
			return setValue(path, Long.toString(value));
		}

		// ---
		// - set value int -
		// ---

		public Builder setValueInt(String address, int value) {
			return setValueInt(StoreAddress.newInstance(address), value);
		}

		public Builder setValueInt(StoreAddress address, int value) {
			return setValue(address, Integer.toString(value));
		}

		public Builder setValueInt(StorePath path, int value) {
			return setValue(path, Integer.toString(value));
		}

		// ---
		// - set value double -
		// ---

		public Builder setValueDouble(String address, double value) {
			return setValueDouble(StoreAddress.newInstance(address), value);
		}

		public Builder setValueDouble(StoreAddress address, double value) {
			// Doubles are written with PbDouble.toString, and the double accessors read them back
			// with Strings.scanDouble.
			return setValue(address, PbDouble.toString(value));
		}

		public Builder setValueDouble(StorePath path, double value) {
			return setValue(path, PbDouble.toString(value));
		}

		// - set value enum -

		/**
		 * Sets the value as {@code value.toString()}. This is not unique: there may be enum values with the same string
		 * representation.
		 */
		@Deprecated
		public <T extends Enum<T>> Builder setValueEnum(String address, Enum<T> value) {
			return setValueEnum(StoreAddress.newInstance(address), value);
		}

		/**
		 * Sets the value as {@code value.toString()}. This is not unique: there may be enum values with the same string
		 * representation.
		 */
		@Deprecated
		public <T extends Enum<T>> Builder setValueEnum(StoreAddress address, Enum<T> value) {
			return setValue(address, value.toString());
		}

		/**
		 * Sets the value as {@code value.toString()}. This is not unique: there may be enum values with the same string
		 * representation.
		 */
		@Deprecated
		public <T extends Enum<T>> Builder setValueEnum(StorePath path, Enum<T> value) {
			return setValue(path, value.toString());
		}

		// ------------------------------------------
		// set store
		// ------------------------------------------

		// address

		public Optional<Store> getStore(StorePath path) {
			// Builds a full Store on every call in order to run the path walk, so each call copies
			// the list.
			return build().getStore(path);
		}

		public Builder setStore(String address, Store store) {
			return setStore(StoreAddress.newInstance(address), store);
		}

		public Builder setStore(StoreAddress address, Store store) {
			// Passing null as the store throws from the Entry constructor before anything changes,
			// because the new entry would have neither value nor store.
			Store.Entry entry = new Store.Entry(address, store);
			int searchRes = find(entries, entry);
			// An existing value at the address is kept, just as setValue keeps an existing store.
			if (searchRes >= 0) {
				Store.Entry oldEntry = entries.get(searchRes);
				if (oldEntry.hasValue()) {
					// Preserve value.
					entry = new Store.Entry(address, oldEntry.getValue(), store);
				}
				entries.set(searchRes, entry);
			} else {
				int insertionPoint = -1 * (searchRes + 1);
				entries.add(insertionPoint, entry);
			}
			return this;
		}

		// path

		public Builder setStore(StorePath path, Store store) {
			Arguments.checkNotNull(path, "path");
			if (path.isEmpty()) {
				throw new IllegalArgumentException("path is empty.");
			}
			if (path.length() == 1) {
				// Short path i.e. 'address'.
				return setStore(path.getFirstAddress(), store);
			}

			// Long path i.e. 'storeAddress.storeAddress. ... . storeAddress'.
			int searchRes = find(entries, path.getFirstAddress());
			if (searchRes >= 0) {
				// Store.Entry yet exist.
				Store.Entry oldEntry = entries.get(searchRes);
				// Create or update sub store.
				Store newStore;
				if (oldEntry.hasStore()) {
					// The same copy, change and rebuild step as setValue(path), recursing with the
					// trailing path until a single address is left.
					newStore = new Store.Builder(oldEntry.getStore(), 1).setStore(path.getTrailingPath(), store).build();
				} else {
					newStore = new Store.Builder(1).setStore(path.getTrailingPath(), store).build();
				}
				// Create or update entry.
				Store.Entry newEntry;
				if (oldEntry.hasValue()) {
					newEntry = new Store.Entry(oldEntry.getAddress(), oldEntry.getValue(), newStore);
				} else {
					newEntry = new Store.Entry(oldEntry.getAddress(), newStore);
				}
				entries.set(searchRes, newEntry);
			} else {
				int insertionPoint = -1 * (searchRes + 1);
				Store newStore = Store.Builder.newInstance(1).setStore(path.getTrailingPath(), store).build();
				entries.add(insertionPoint, new Store.Entry(path.getFirstAddress(), newStore));
			}
			return this;
		}

		// ---

		public Builder del(StoreAddress address) {
			// Removes the entry together with its value and its sub store; an absent address
			// leaves the builder unchanged.
			int searchRes = find(entries, address);
			if (searchRes >= 0) {
				entries.remove(searchRes);
			}
			return this;
		}

		public Builder del(StorePath path) {
			Arguments.checkNotNull(path, "path");

			if (path.isEmpty()) {
				throw new IllegalArgumentException("Path is empty.");
			} else if (path.length() == 1) {
				return del(path.getFirstAddress());
			}

			// entry
			int searchRes = find(entries, path.getFirstAddress());
			// A missing first address, or an entry without a sub store, means the path leads
			// nowhere and nothing changes.
			if (searchRes < 0) {
				// nothing to remove
				return this;
			}

			// The sub store is rebuilt without the trailing path and put back in a new entry with
			// the old value; if that empties it, the entry remains and holds the shared empty
			// store, which encodes as a bare 'address.' line.
			Store.Entry entry = entries.get(searchRes);
			if (!entry.hasStore()) {
				// nothing to remove
				return this;
			}

			// store
			entries.set(searchRes,
			        new Store.Entry(entry.getAddress(), entry.getValue(),
			                entry.getStore().newBuilder().del(path.getTrailingPath()).build()));
			return this;
		}

		// ------------------------------------------
		// del value
		// ------------------------------------------

		// address

		public Builder delValue(StoreAddress address) {
			int searchRes = find(entries, address);
			if (searchRes >= 0) {
				Store.Entry oldEntry = entries.get(searchRes);
				// An entry that also has a sub store keeps it, and only a value-only entry
				// disappears.
				if (oldEntry.hasStore()) {
					// Preserve store.
					entries.set(searchRes, new Store.Entry(address, oldEntry.getStore()));
				} else {
					// Remove entry.
					entries.remove(searchRes);
				}
			}
			return this;
		}

		public Builder delValue(String address) {
			return delValue(StoreAddress.newInstance(address));
		}

		// path

		public Builder delValue(StorePath path) {
			Arguments.checkNotNull(path, "path");

			if (path.isEmpty()) {
				throw new IllegalArgumentException("Path is empty.");
			} else if (path.length() == 1) {
				return delValue(path.getFirstAddress());
			}

			// entry
			int searchRes = find(entries, path.getFirstAddress());
			if (searchRes < 0) {
				// nothing to remove
				return this;
			}

			// The same rebuild as in del(path); a sub store emptied by the removal also stays
			// attached here.
			Store.Entry entry = entries.get(searchRes);
			if (!entry.hasStore()) {
				// nothing to remove
				return this;
			}

			// store
			entries.set(searchRes,
			        new Store.Entry(entry.getAddress(), entry.getValue(),
			                entry.getStore().newBuilder().delValue(path.getTrailingPath()).build()));
			return this;
		}

		// ------------------------------------------
		// del store
		// ------------------------------------------

		// address

		public Builder delStore(StoreAddress address) {
			int searchRes = find(entries, address);
			if (searchRes >= 0) {
				Store.Entry oldEntry = entries.get(searchRes);
				// The counterpart of delValue: the value survives, and only a store-only entry
				// disappears.
				if (oldEntry.hasValue()) {
					// Preserve value.
					entries.set(searchRes, new Store.Entry(address, oldEntry.getValue()));
				} else {
					// Remove entry.
					entries.remove(searchRes);
				}
			}
			return this;
		}

		public Builder delStore(String address) {
			return delStore(StoreAddress.newInstance(address));
		}

		// path

		public Builder delStore(StorePath path) {
			Arguments.checkNotNull(path, "path");

			if (path.isEmpty()) {
				throw new IllegalArgumentException("Path is empty.");
			} else if (path.length() == 1) {
				return delStore(path.getFirstAddress());
			}

			// entry
			int searchRes = find(entries, path.getFirstAddress());
			if (searchRes < 0) {
				// nothing to remove
				return this;
			}

			Store.Entry entry = entries.get(searchRes);
			if (!entry.hasStore()) {
				// nothing to remove
				return this;
			}

			// store
			entries.set(searchRes,
			        new Store.Entry(entry.getAddress(), entry.getValue(),
			                entry.getStore().newBuilder().delStore(path.getTrailingPath()).build()));

			return this;
		}

		// ------------------------------------------
		// put Strings ...
		// ------------------------------------------

		public Builder setValueList(StringList values) {
			Arguments.checkNotNull(values, "values");
			// Each value goes under its index as the address, padded with '0' to the width
			// Integers.getDigitCount gives for the last index; an existing entry at such an
			// address gets its value replaced and keeps its sub store.
			int digitCount = Integers.getDigitCount(values.size() - 1);
			int i = 0;
			for (String value : values) {
				setValue(Integers.toString(i, digitCount, '0'), value);
				i++;
			}
			return this;
		}

		public Builder setValueCollection(Collection<?> values) {
			Arguments.checkNotNull(values, "values");
			int digitCount = Integers.getDigitCount(values.size() - 1);
			int i = 0;
			for (Object value : values) {
				// Elements are stored through toString, in the collection's iteration order.
				setValue(Integers.toString(i, digitCount, '0'), value.toString());
				i++;
			}
			return this;
		}

		public Builder setValueMap(Map<?, ?> values) {
			Arguments.checkNotNull(values, "values");
			for (java.util.Map.Entry<?, ?> entry : values.entrySet()) {
				// Each key's toString is turned into an address, and each setValue keeps any sub
				// store already at that address.
				setValue(entry.getKey().toString(), entry.getValue().toString());
			}
			return this;
		}

		@Deprecated
		public Builder setStoreCollection(Collection<Store> stores) {
			Arguments.checkNotNull(stores, "stores");
			int digitCount = Integers.getDigitCount(stores.size() - 1);
			int i = 0;
			for (Store store : stores) {
				// Each store is placed under its padded index, in the same way setValueCollection
				// handles values, and a value already at that address is kept.
				setStore(Integers.toString(i, digitCount, '0'), store);
				i++;
			}
			return this;
		}

		// ================================================================================================================
		// .: Data manipulations :.
		// ================================================================================================================

		public Builder merge(Store other, boolean override) {
			if (other == null) {
				throw new IllegalArgumentException(BsExceptionStrings.objectNull("other"));
			}

			// For each entry of other, an address new to this builder is inserted as it is, and an
			// existing address is combined field by field.
			for (Store.Entry otherEntry : other.entries()) {
				int searchRes = find(entries, otherEntry);
				if (searchRes >= 0) {
					// entry exists
					Store.Entry entry = entries.get(searchRes);
					String newValue;
					// Own value wins unless override is set and other has a value: own a=1 with
					// other a=2 gives a=1 without override and a=2 with it. Without an own value,
					// other's value is taken, which may be null.
					if (entry.hasValue()) {
						// self has value
						if (otherEntry.hasValue()) {
							// other has value
							if (override) {
								// override
								newValue = otherEntry.getValue();
							} else {
								// no override
								newValue = entry.getValue();
							}
						} else {
							// keep self value
							newValue = entry.getValue();
						}
					} else {
						// take other value
						newValue = otherEntry.getValue();
					}

					Store newStore;
					// Two sub stores are merged recursively with the same override flag; when both
					// are the same object the merge is skipped, since merging a store with itself
					// changes nothing.
					if (entry.hasStore()) {
						// self has store
						if (otherEntry.hasStore()) {
							// other has store
							if (entry.getStore() != otherEntry.getStore()) {
								newStore = Store.Builder.newInstance(entry.getStore())
								        .merge(otherEntry.getStore(), override).build();
							} else {
								newStore = entry.getStore();
							}
						} else {
							// keep self store
							newStore = entry.getStore();
						}
					} else {
						// take other store
						newStore = otherEntry.getStore();
					}

					// TODO: Handle compareTo TRUE (but no == reference) per optimization.
					Store.Entry newEntry;
					// An existing entry object is reused when the chosen value and store are the
					// very same references; otherwise a fresh entry is built. One of the two is
					// always non-null, because the kept entry had at least one.
					if (entry.getValue() == newValue && entry.getStore() == newStore) {
						newEntry = entry;
					} else if (otherEntry.getValue() == newValue && otherEntry.getStore() == newStore) {
						newEntry = otherEntry;
					} else {
						newEntry = new Store.Entry(entry.getAddress(), newValue, newStore);
					}
					entries.set(searchRes, newEntry);
				} else {
					int insertionPoint = -1 * (searchRes + 1);
					entries.add(insertionPoint, otherEntry);
				}
			}

			return this;
		}

		public Builder subtract(Store other) {
			if (other == null) {
				throw new IllegalArgumentException(BsExceptionStrings.objectNull("other"));
			}

			for (Store.Entry otherEntry : other.entries()) {
				// Removes from this builder what other holds at the same addresses; addresses
				// found only in other are ignored.
				int searchRes = find(entries, otherEntry);
				if (searchRes >= 0) {
					// Entry still exists.
					Store.Entry entry = entries.get(searchRes);

					String newValue = null;
					// A value is dropped whenever other has any value at the address, equal or
					// not; e.g. own a=1 minus other a=2 loses a=1.
					if (entry.hasValue() && !otherEntry.hasValue()) {
						// take value
						newValue = entry.getValue();
					}

					Store newStore = null;
					if (entry.hasStore()) {
						// Sub stores are subtracted recursively, and a sub store present only here
						// is kept whole.
						if (otherEntry.hasStore()) {
							// both have stores
							newStore = Store.Builder.newInstance(entry.getStore()).subtract(otherEntry.getStore())
							        .build();
							// Empty store means: take nothing, not take an empty store.
							if (newStore.isEmpty()) {
								newStore = null;
							}
						} else {
							// take entry (and store)
							newStore = entry.getStore();
						}
					}

					// Optimization: Reuse old entry.
					if (newValue == entry.getValue() && newStore == entry.getStore()) {
						// do nothing
					} else if (newValue == null && newStore == null) {
						// remove entry
						entries.remove(searchRes);
					} else {
						// else -> take new entry (and store)
						Store.Entry newEntry = new Store.Entry(entry.getAddress(), newValue, newStore);
						// Reached when some but not all of the entry was removed; e.g. own a=1
						// with store {b=2, c=3} minus other a=x with store {b=9} leaves a with
						// store {c=3} and no value, whereas an entry left with nothing was removed
						// above.
						entries.set(searchRes, newEntry);
					}
				}
			}

			return this;
		}

		// ================================================================================================================
		// .: Encoding/Decoding :.
		// ================================================================================================================

		/**
		 * <p>
		 * Escaped values:
		 * <ul>
		 * <li>%NNNNNN -- hex code point</li>
		 * <li>%% -- '%'</li>
		 * <li>no escaping necessary for '='</li>
		 * </ul>
		 */
		private Store.Builder decodeFromStringList(List<String> list, int stackDepth) {
			// Sets this level's values directly and groups the lines of each sub store by their
			// first address, then decodes each group recursively with stackDepth + 1.
			if (list == null) {
				throw new IllegalArgumentException(BsExceptionStrings.objectNull("list"));
			}

			// sub store lines
			Map<String, List<String>> prefixLines = new HashMap<String, List<String>>();

			// address prefix
			String linesPrefix = null;
			// sub store lines current
			List<String> lines = null;

			// At depth 100 decoding stops without error and returns the builder with nothing added
			// at this level, so deeper content is dropped with only a warning.
			if (stackDepth == MAX_DECODING_DEPTH) {
				if (LOGGER.isLoggable(Level.WARNING)) {
					LOGGER.warning(BsExceptionStrings.value("MAX_DECODING_DEPTH", MAX_DECODING_DEPTH)
					        + " reached -> Abort decoding.");
				}
				return this;
			}

			for (String line : list) {

				// prefix
				char separator = 0;
				String prefix = null;
				// The scan stops at the first '=' or '.', so "a.b=1" splits into prefix a,
				// separator '.' and remainder "b=1", while "a=x.y" gives a, '=' and "x.y"; the
				// prefix is trimmed.
				for (int j = 0; j < line.length(); j++) {
					if (line.charAt(j) == '=' || line.charAt(j) == '.') {

						// prefix
						prefix = line.substring(0, j).trim();
						if (StoreAddress.isOk(prefix)) {
							separator = line.charAt(j);
							// remainder of line after the separator
							line = line.substring(j + 1);
						} else {
							if (LOGGER.isLoggable(Level.WARNING)) {
								LOGGER.warning("Invalid " + BsExceptionStrings.value("prefix", prefix)
								        + " -> Ignore line.");
							}

							// A line whose prefix is not a valid address is dropped, and so is a
							// line with no separator at all, because separator stays 0.
							prefix = null;
							// remainder of line must be ignored
						}

						// leave inner loop after first separator
						break;
					}
				}

				if (separator == '=') {

					// unescaping
					line = unescape(line);

					// Values are set at this level as they come, so a repeated address keeps its
					// last value.
					setValue(prefix, line);

				} else if (separator == '.') {

					// for 'a.b' -> lines='a.'

					if (linesPrefix != null && !linesPrefix.equals(prefix)) {
						// finish sub store 'lines'
						prefixLines.put(linesPrefix, lines);
						linesPrefix = null;
						lines = null;
					}
					// Lines are gathered in lines while the prefix repeats, and a different prefix
					// parks the group in prefixLines; a prefix seen again later fetches its parked
					// list and appends to it, so 'a.x=1', 'b.y=2', 'a.z=3' still give a single
					// store a.
					if (linesPrefix == null) {
						linesPrefix = prefix;
						lines = prefixLines.get(prefix);
						if (lines == null) {
							lines = new ArrayList<String>();
						}
					}

					// A bare 'a.' line adds nothing to the group but still creates it, so the
					// empty sub store survives the round trip.
					if (line.length() > 0) {
						lines.add(line);
					}
				}
			}

			// decode sub store ...
			if (linesPrefix != null) {
				// finish
				prefixLines.put(linesPrefix, lines);
				linesPrefix = null;
				lines = null;
			}
			// Each group becomes its own store and is attached with setStore, which keeps any
			// value set from an 'a=...' line; map iteration order does not matter, because
			// setStore inserts by address.
			for (String prefix : prefixLines.keySet()) {
				lines = prefixLines.get(prefix);
				Store subStore = Store.Builder.newInstance().decodeFromStringList(lines, stackDepth + 1).build();

				setStore(prefix, subStore);
			}

			return this;
		}

		@GwtIncompatible
		private Store.Builder decodeFromDecodingStream(PbDecoder decoder, int stackDepth) throws ParsingException {
			if (decoder == null) {
				throw new IllegalArgumentException(BsExceptionStrings.objectNull("decoder"));
			}

			// In the binary form the depth limit is an error instead of a silent stop.
			if (stackDepth == MAX_DECODING_DEPTH) {
				throw new ParsingException(BsExceptionStrings.value("MAX_DECODING_DEPTH", MAX_DECODING_DEPTH)
				        + " reached.");
			}

			long storeLength = decoder.decodeLong();
			// The count is read as a long and must be non-negative and pass Integers.isOk before
			// the loop starts.
			if (!Integers.isOk(storeLength) || storeLength < 0) {
				throw new ParsingException("Invalid " + BsExceptionStrings.value("store length", storeLength) + ".");
			}

			for (long i = 0; i < storeLength; i++) {

				// address
				String addressStr = decoder.decodeString();
				// The address is checked before StoreAddress.newInstance, so a bad one is reported
				// as a ParsingException.
				if (!StoreAddress.isOk(addressStr)) {
					throw new ParsingException("Invalid address: " + addressStr);
				}
				StoreAddress address = StoreAddress.newInstance(addressStr);

				// value
				String value = decoder.decodeOptionalString();
				if (value != null) {
					setValue(address, value);
				}

				// store
				boolean subStoreExists = decoder.decodeBool();
				// The boolean is the sub store's presence flag, and the nested store follows
				// immediately in the stream, before the next entry's address.
				if (subStoreExists) {
					Store subStore = Store.Builder.newInstance().decodeFromDecodingStream(decoder, stackDepth + 1)
					        .build();
					setStore(address, subStore);
				}
			}

			return this;
		}

		private Store.Builder decodeFromDecoder(Decoder decoder, int stackDepth) throws ParsingException {
			Arguments.checkNotNull(decoder, "decoder");

			if (stackDepth == MAX_DECODING_DEPTH) {
				throw new ParsingException(BsExceptionStrings.value("MAX_DECODING_DEPTH", MAX_DECODING_DEPTH)
				        + " reached.");
			}

			// length
			int storeLength = decoder.decodeLength();
			// The same field order as the PbDecoder variant, with the count read by decodeLength.
			for (int i = 0; i < storeLength; i++) {

				// address
				String addressStr = decoder.decodeString();
				if (!StoreAddress.isOk(addressStr)) {
					throw new ParsingException("Invalid address: " + addressStr);
				}
				StoreAddress address = StoreAddress.newInstance(addressStr);

				// value
				Optional<String> value = decoder.decodeOptionalString();
				if (value.isPresent()) {
					setValue(address, value.get());
				}

				// store
				boolean subStoreExists = decoder.decodeBool();
				if (subStoreExists) {
					Store subStore = Store.Builder.newInstance().decodeFromDecoder(decoder, stackDepth + 1).build();
					setStore(address, subStore);
				}
			}

			return this;
		}

		@GwtIncompatible
		private Store.Builder decodeFromStream(InputStream in, Store.EncodingType encodingType)
		        throws ParsingException, IOException {
			if (in == null) {
				throw new IllegalArgumentException(BsExceptionStrings.objectNull("in"));
			}
			if (encodingType == null) {
				throw new IllegalArgumentException(BsExceptionStrings.objectNull("encodingType"));
			}

			switch (encodingType) {
			case BINARY_ENCODING: {
				return decodeFromDecodingStream(PbDecoder.newInstance(in), 0);
			}
			case TEXTUAL_ENCODING: {
				// Read lines.
				List<String> lines = new ArrayList<String>();
				// readLine splits at '\n', '\r' or '\r\n' and drops the terminators; closing the
				// reader in finally also closes in.
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF8"));
				try {
					for (String line = reader.readLine(); line != null; line = reader.readLine()) {
						lines.add(line);
					}
				} finally {
					try {
						reader.close();
					} catch (IOException e) {
						// Close reader.
						LOGGER.log(Level.WARNING, "Could not close reader.");
					}
				}

				return decodeFromStringList(lines, 0);
			}
			default: {
				throw new UnimplementedException(
				        BsExceptionStrings.enumValueNotImplemented("encodingType", encodingType));
			}
			}
		}

		@GwtIncompatible
		private Builder decodeFromBuffer(PbBuffer buffer, EncodingType encodingType) throws ParsingException {
			// Reuses the stream decoder over the buffer; an IOException from the buffer stream
			// becomes an AssertionError.
			PbBufferInputStream stream = new PbBufferInputStream(buffer);
			try {
				return decodeFromStream(stream, encodingType);
			} catch (IOException e) {
				throw new AssertionError(e);
			} finally {
				try {
					stream.close();
				} catch (IOException e) {
					// Close stream.
					LOGGER.log(Level.WARNING, "Could not close stream.");
				}
			}
		}

		private Builder internalDecodeFromTextBuffer(Buffer buffer) {
			Arguments.checkNotNull(buffer, "buffer");

			List<String> lines = new ArrayList<String>();
			int pos = 0;
			int lineStart = 0;
			// Splits the bytes into lines at '\r', '\n' or '\r\n' and decodes each line as UTF-8;
			// bytes 0x0a and 0x0d never occur inside multi-byte UTF-8 sequences, so splitting raw
			// bytes does not cut a character.
			while (pos < buffer.size()) {
				if (buffer.read(pos) == (byte) 0x0d) {
					// Add line.
					try {
						lines.add(buffer.readString(lineStart, pos - lineStart, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						throw new AssertionError(e);
					}
					// Check next character.
					pos++;
					// A '\n' directly after '\r' is consumed as well, so "a=1\r\nb=2" gives two
					// lines rather than an extra empty one.
					if (pos < buffer.size() && buffer.read(pos) == (byte) 0x0a) {
						// Skip '\n' in '\r\n'
						pos++;
					}
					// Set line start.
					lineStart = pos;
				} else if (buffer.read(pos) == (byte) 0x0a) {
					// Add line.
					try {
						lines.add(buffer.readString(lineStart, pos - lineStart, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						throw new AssertionError(e);
					}
					// Skip '\n' character.
					pos++;
					// Set line start.
					lineStart = pos;
				} else {
					// The last line is added here only when it has no terminator; "a=1\n" gives
					// one line, and an empty buffer gives none.
					pos++;
					// Check last character.
					if (pos == buffer.size()) {
						// Last line.
						try {
							lines.add(buffer.readString(lineStart, pos - lineStart, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							throw new AssertionError(e);
						}
					}
				}

			}

			return decodeFromStringList(lines, 0);
		}

		private Store.Builder internalDecodeFromBuffer(Buffer buffer) throws ParsingException {
			Arguments.checkNotNull(buffer, "buffer");
			return decodeFromDecoder(Decoder.newInstance(buffer), 0);
		}

		// ================================================================================================================
		// .: Conversion :.
		// ================================================================================================================

		public Store build() {
			// Empty builders share EMPTY_INSTANCE; otherwise the Store constructor copies the
			// list, so this builder can go on changing afterwards.
			if (entries.isEmpty()) {
				return Store.getEmptyInstance();
			} else {
				return new Store(this);
			}
		}

		// ================================================================================================================
		// .: Object :.
		// ================================================================================================================

		@Override
		public String toString() {
			// Builds a store in order to reuse its text form.
			return build().toString();
		}
	}

	// ================================================================================================================
	// .: private implementation ... :.
	// ================================================================================================================

	private static int find(List<Entry> list, Entry entry) {
		// Matches by address only, ignoring the entry's value and store.
		return find(list, entry.getAddress());
	}

	/**
	 * Searches for an {@link Store.Entry} by address in a list sorted by address (binary search).
	 * 
	 * @return index or -(x + 1) for insertion point x
	 */
	private static int find(List<Entry> list, StoreAddress address) {
		int low = 0;
		int high = list.size() - 1;
		while (low <= high) {
			// The unsigned shift halves the sum correctly even if low + high overflows int.
			int mid = (low + high) >>> 1;
			Entry entry = list.get(mid);
			int cmp = entry.getAddress().compareTo(address);
			if (cmp < 0) {
				low = mid + 1;
			} else if (cmp > 0) {
				high = mid - 1;
			} else {
				// key found
				return mid;
			}
		}
		// e.g. addresses [a, c] searched for b: mid 0 (a < b) sets low to 1, mid 1 (c > b) sets
		// high to 0, the loop ends, and the result is -(1 + 1) = -2, i.e. insertion point 1; an
		// empty list gives -1, i.e. insertion point 0.
		return -(low + 1); // key not found.
	}

	// ================================================================================================================
	// .: Support dependent APIs ... :.
	// ================================================================================================================

	@Deprecated
	public JsonObject toJsonObject() {
		JsonObject.Builder jsonBuilder = JsonObject.Builder.newInstance();
		// Value entries become JSON strings and store-only entries become nested objects; an entry
		// with both yields only its string.
		for (Entry e : entries) {
			if (e.getOptionalValue().isPresent()) {
				if (e.getOptionalStore().isPresent()) {
					// A sub store next to a value is not converted.
				}
				jsonBuilder.putString(e.getAddress().toString(), e.getValue());
			} else if (e.getOptionalStore().isPresent()) {
				jsonBuilder.putObject(e.getAddress().toString(), e.getStore().toJsonObject());
			}
		}
		return jsonBuilder.build();
	}

	// ================================================================================================================
	// .: Standard APIs ... :.
	// ================================================================================================================

	public Store.Builder newBuilder() {
		// The copy starts with 10 spare slots through the one-argument Builder constructor.
		return Builder.newInstance(this);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Cached hash over the entries ({@code h = 31 * h + entry.hashCode()} starting with 1); 0 for an empty store.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int h = hash;
		// Computes only while hash is 0, so an empty store always returns 0, and a store whose
		// hash works out to 0 recomputes it on every call.
		if (h == 0 && length() > 0) {
			h = 1;
			for (Store.Entry entry : entries()) {
				h = prime * h + entry.hashCode();
			}
			hash = h;
		}
		return h;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Store other = (Store) obj;
		// Entry lists compare element by element, and because both are sorted by address, stores
		// with the same entries are equal whatever their build order; nested stores compare
		// through Entry.equals.
		return this.entries().equals(other.entries());
	}

	/**
	 * Compares this Store with another Store.
	 * <p>
	 * Within two stores:
	 * <ul>
	 * <li>the smaller store is the one with the smaller (lower) {@link Entry} list.</li>
	 * </ul>
	 */
	@Override
	public int compareTo(Store other) {
		// Iterables.compare walks both sorted entry lists and orders them by their entries.
		return Iterables.compare(entries, other.entries);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// The same lines as encodeToStringList joined with '\n' and no trailing newline, which
		// decodeFrom(String) can parse back.
		List<String> list = encodeToStringList();
		for (String entry : list) {
			if (sb.length() != 0) {
				sb.append('\n');
			}
			sb.append(entry);
		}
		return sb.toString();
	}

	/**
	 * Java serialization writes the encoded lines in place of the entries and views, which are not
	 * serializable; reading them back decodes a new store.
	 */
	@GwtIncompatible
	private Object writeReplace() {
		// The text form keeps the value escapes, so control characters in values survive
		// serialization.
		return new SerializedForm(encodeToStringList());
	}

	@GwtIncompatible
	private static final class SerializedForm implements Serializable {

		private static final long serialVersionUID = 1L;

		private final List<String> lines;

		private SerializedForm(List<String> lines) {
			this.lines = lines;
		}

		private Object readResolve() {
			// Decodes the lines into a new store, and an empty line list resolves to the shared
			// empty instance, so that instance is kept across deserialization.
			return Builder.decodeFrom(lines).build();
		}
	}
}
