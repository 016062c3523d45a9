/*
 * Holds an immutable, address-sorted list of entries, each carrying a string value, a nested
 * store, or both, so stores form a tree reached by single addresses or multi-step paths. Instances
 * come from the nested Builder, which keeps its own list sorted by inserting at the position a
 * binary search reports; build copies that list into an unmodifiable one. Typed reads parse a
 * value only when the whole string is consumed, and path reads walk sub-stores one address at a
 * time. Two serial forms exist: lines of escaped "prefix=value" text with dotted prefixes for
 * sub-stores, and a binary form of a length followed by address, optional value and optional
 * sub-store per entry.
 */
package de.galberex.pb;

import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.pb.deprecated.PbDeprecatedBuffer;
import de.galberex.pb.deprecated.PbDeprecatedBufferInputStream;
import de.galberex.pb.deprecated.PbDeprecatedDecoder;
import de.galberex.pb.deprecated.PbDeprecatedDouble;
import de.galberex.pb.deprecated.PbDeprecatedStore;
import de.galberex.pb.json.PbJsonObject;

import java.io.Serializable;
import java.nio.file.Files;

/**
 * Equality, hashing and ordering depend only on the entry list; the cached hash and the value,
 * store and address views are all derived from that list.
 */
public final class PbStore implements Serializable, Comparable<PbStore> {
	/**
	 * Receives warnings for failed closes, invalid escapes, invalid line prefixes and the text
	 * decoding depth limit; none of these stop decoding.
	 */
	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(de.galberex.pb.PbStore.class.getName());

	/**
	 * Built through the private constructor rather than Builder.build, because build returns
	 * getEmptyInstance for an empty builder, and this field is still null while it is being
	 * initialised.
	 */
	private static final PbStore EMPTY_INSTANCE = new PbStore(Builder.newInstance());

	/**
	 * Builder.build returns this same instance whenever the builder has no entries, so every empty
	 * store produced by a builder is this shared object.
	 */
	public static PbStore getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Converts recursively: for each address of the old store its value and its sub-store are both
	 * copied, and each sub-store is converted through the same Builder constructor.
	 */
	public static PbStore copyOf(PbDeprecatedStore store) {
		return Builder.newInstance(store).build();
	}

	/**
	 * Reads the binary form via Builder.decodeFromDecoder starting at depth 0; a nesting of
	 * MAX_DECODING_DEPTH levels throws PbParsingException instead of returning a partial store.
	 */
	public static PbStore decodeFrom(PbDecoder decoder) throws PbParsingException {
		return PbStore.Builder.decodeFrom(decoder).build();
	}

	/**
	 * Splits the buffer into UTF-8 lines at CR, LF or CRLF and parses them as text. Malformed
	 * lines are logged and skipped rather than thrown, which is why no checked exception is
	 * declared.
	 */
	public static PbStore decodeFromTextBuffer(PbBuffer buffer) {
		return PbStore.Builder.decodeFromTextBuffer(buffer).build();
	}

	/**
	 * Binary counterpart of decodeFromTextBuffer; invalid addresses and excessive nesting surface
	 * as PbParsingException.
	 */
	public static PbStore decodeFromBuffer(PbBuffer buffer) throws PbParsingException {
		return PbStore.Builder.decodeFromBuffer(buffer).build();
	}

	/**
	 * Splits at LF or CRLF and parses each line as text, so the output of toString can be read
	 * back with this method.
	 */
	public static PbStore decodeFrom(String text) {
		return PbStore.Builder.decodeFrom(text).build();
	}

	/**
	 * Chooses between the line-based text form and the binary form in the stream, file and buffer
	 * methods; an unhandled constant raises PbUnimplementedException there.
	 */
	public enum EncodingType {
		TEXTUAL_ENCODING,
		BINARY_ENCODING,
	}

	/**
	 * Immutable pair of an optional value and an optional sub-store under one address. At least
	 * one of the two is always present, and both may be present at once, which the text and binary
	 * encoders write as two separate parts.
	 */
	public static final class Entry implements Comparable<Entry> {
		private final de.galberex.pb.PbStoreAddress		address;					// should not be null

		private final PbOptional<String>					value;						// should not be null

		private final PbOptional<de.galberex.pb.PbStore>	store;						// should not be null

		public Entry(de.galberex.pb.PbStoreAddress address, de.galberex.pb.PbStore store) {
			this(address, null, store);
		}

		public Entry(de.galberex.pb.PbStoreAddress address, String value) {
			this(address, value, null);
		}

		/**
		 * The two shorter constructors pass null for the missing part, so a null store or null
		 * value given to them reaches the check below and fails here.
		 */
		public Entry(de.galberex.pb.PbStoreAddress address, String value, de.galberex.pb.PbStore store) {
			PbArguments.checkNotNull(address, "address"); //$NON-NLS-1$
			// Rejecting the case with neither part keeps hasValue or hasStore true for every
			// entry; delValue and delStore rely on this when choosing between replacing an entry
			// and removing it.
			if(value == null && store == null) {
				throw new java.lang.IllegalArgumentException("value and store are null."); //$NON-NLS-1$
			}
			this.address = address;
			this.value = PbOptional.ofNullable(value);
			this.store = PbOptional.ofNullable(store);
		}

		public de.galberex.pb.PbStoreAddress getAddress() {
			return address;
		}

		public boolean hasValue() {
			return value.isPresent();
		}

		public String getValue() {
			return value.orElse(null);
		}

		public PbOptional<String> getOptionalValue() {
			return value;
		}

		/**
		 * Empty when there is no value or the text does not parse completely as a boolean via
		 * PbStrings.scanBool.
		 */
		public PbOptional<Boolean> getValueAsBool() {
			if(!value.isPresent()) {
				return PbOptional.empty();
			}
			PbStrings.ScanResult<Boolean> result = PbStrings.scanBool(value.get(), false);
			// Comparing charsRead with the length rejects partial parses: if the scan stops after
			// two characters of a three-character text, 2 != 3 and empty is returned.
			if(result != null && result.getCharsRead() == value.get().length()) {
				return PbOptional.of(result.getValue());
			}
			return PbOptional.empty();
		}

		/**
		 * Same full-consumption rule as getValueAsBool, using PbStrings.scanLong; for example a
		 * value "42" gives 42 while a value with trailing text is empty.
		 */
		public PbOptional<Long> getValueAsLong() {
			if(!value.isPresent()) {
				return PbOptional.empty();
			}
			PbStrings.ScanResult<Long> result = PbStrings.scanLong(value.get(), -1);
			if(result != null && result.getCharsRead() == value.get().length()) {
				return PbOptional.of(result.getValue());
			}
			return PbOptional.empty();
		}

		/**
		 * Same rule with PbStrings.scanInt; values that scanInt does not accept as a whole give
		 * empty, not a truncated number.
		 */
		public PbOptional<Integer> getValueAsInt() {
			if(!value.isPresent()) {
				return PbOptional.empty();
			}
			PbStrings.ScanResult<Integer> result = PbStrings.scanInt(value.get(), -1);
			if(result != null && result.getCharsRead() == value.get().length()) {
				return PbOptional.of(result.getValue());
			}
			return PbOptional.empty();
		}

		/**
		 * Same rule with PbStrings.scanDouble; the text must be read to its last character.
		 */
		public PbOptional<Double> getValueAsDouble() {
			if(!value.isPresent()) {
				return PbOptional.empty();
			}
			PbStrings.ScanResult<Double> result = PbStrings.scanDouble(value.get(), -1);
			if(result != null && result.getCharsRead() == value.get().length()) {
				return PbOptional.of(result.getValue());
			}
			return PbOptional.empty();
		}

		public boolean hasStore() {
			return store.isPresent();
		}

		public de.galberex.pb.PbStore getStore() {
			return store.orElse(null);
		}

		public PbOptional<de.galberex.pb.PbStore> getOptionalStore() {
			return store;
		}

		/**
		 * Combines the address and both optional parts, the same three fields that equals
		 * compares, so equal entries hash alike.
		 */
		@java.lang.Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + address.hashCode();
			result = prime * result + (store == null ? 0 : store.hashCode());
			result = prime * result + (value == null ? 0 : value.hashCode());
			return result;
		}

		/**
		 * Two entries are equal only when address, optional value and optional sub-store all
		 * match; sub-stores are compared with PbStore.equals, which recurses through their
		 * entries.
		 */
		@java.lang.Override
		public boolean equals(java.lang.Object obj) {
			if(this == obj) {
				return true;
			}
			if(obj == null) {
				return false;
			}
			if(getClass() != obj.getClass()) {
				return false;
			}
			de.galberex.pb.PbStore.Entry other = (de.galberex.pb.PbStore.Entry)obj;
			if(!address.equals(other.address)) {
				return false;
			}
			if(store == null) {
				if(other.store != null) {
					return false;
				}
			} else if(!store.equals(other.store)) {
				return false;
			}
			if(value == null) {
				if(other.value != null) {
					return false;
				}
			} else if(!value.equals(other.value)) {
				return false;
			}
			return true;
		}

		/**
		 * Orders by address first, then value, then sub-store. Within one store each address
		 * appears once, so the later keys only decide between entries taken from different stores.
		 */
		@java.lang.Override
		public int compareTo(Entry other) {
			int result = address.compareTo(other.address);
			if(result != 0) {
				return result;
			}
			result = PbOptional.compare(value, other.value);
			if(result != 0) {
				return result;
			}
			result = PbOptional.compare(store, other.store);
			if(result != 0) {
				return result;
			}
			return 0;
		}

		@java.lang.Override
		public java.lang.String toString() {
			return "PbStore.Entry [address=" + address + ", value=" + value + ", store=" + store + "]"; //$NON-NLS-1$//$NON-NLS-2$
		}
	}

	/**
	 * Kept sorted by address with at most one entry per address; find performs a binary search
	 * over it, so any code that inserts must preserve this order.
	 */
	private final java.util.List<de.galberex.pb.PbStore.Entry>	entries;	// sorted after address, should not be null

	/**
	 * Lazily computed hash; 0 means not yet computed, so an empty store, whose hash is 0, simply
	 * returns 0 each time.
	 */
	private int													hash;

	/**
	 * Copies the builder's list, so later changes to the builder never reach this store; the copy
	 * is then wrapped unmodifiable.
	 */
	private PbStore(de.galberex.pb.PbStore.Builder builder) {
		if(builder == null) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("builder")); //$NON-NLS-1$
		}
		this.entries = java.util.Collections.unmodifiableList(new java.util.ArrayList<de.galberex.pb.PbStore.Entry>(builder.entries));
	}

	/**
	 * Builds the message text "AddressOk(...)" around the name/value pair formatted by
	 * PbDeprecatedExceptionStrings.value.
	 */
	public static java.lang.String exceptionAddressOk(java.lang.String name, java.lang.String address) {
		return "AddressOk(" + de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.value(name, address) + ")"; //$NON-NLS-1$//$NON-NLS-2$
	}

	/**
	 * Counts entries, not values: an address holding both a value and a sub-store counts once.
	 */
	public int length() {
		return entries.size();
	}

	public boolean isEmpty() {
		return entries.isEmpty();
	}

	/**
	 * Returns the unmodifiable list itself, so iteration follows address order and any attempt to
	 * modify it throws.
	 */
	public java.util.Collection<de.galberex.pb.PbStore.Entry> entries() {
		return entries;
	}

	/**
	 * Each call to iterator starts a fresh walk over the entry list and maps each entry to its
	 * address, so addresses come out in sorted order without copying.
	 */
	private final java.lang.Iterable<de.galberex.pb.PbStoreAddress> addressesIterable = new java.lang.Iterable<de.galberex.pb.PbStoreAddress>() {
		@java.lang.Override
		public java.util.Iterator<de.galberex.pb.PbStoreAddress> iterator() {
			return new java.util.Iterator<de.galberex.pb.PbStoreAddress>() {
				private java.util.Iterator<de.galberex.pb.PbStore.Entry>	delegate	= entries().iterator();

				@java.lang.Override
				public boolean hasNext() {
					return delegate.hasNext();
				}

				@java.lang.Override
				public de.galberex.pb.PbStoreAddress next() {
					return delegate.next().getAddress();
				}

				@java.lang.Override
				public void remove() {
					throw new java.lang.UnsupportedOperationException();
				}
			};
		}
	};

	public java.lang.Iterable<de.galberex.pb.PbStoreAddress> addresses() {
		return addressesIterable;
	}

	/**
	 * View over the values only: entries holding just a sub-store are skipped, and values appear
	 * in address order.
	 */
	private java.util.Collection<java.lang.String> unmodifiableValues = new java.util.AbstractCollection<java.lang.String>() {
		// -1 marks a size not yet counted; counting once is enough because the entry list of a
		// store never changes.
		private int	size	= -1;

		@java.lang.Override
		public java.util.Iterator<java.lang.String> iterator() {
			return new java.util.Iterator<java.lang.String>() {
				private java.util.Iterator<de.galberex.pb.PbStore.Entry>	delegate	= entries().iterator();
				private Entry												next;

				// Advances the delegate past store-only entries and returns the next entry with a
				// value, or null when the list is exhausted.
				private de.galberex.pb.PbStore.Entry tryFindNextValueEntry() {
					Entry nextEntry = null;
					while(delegate.hasNext()) {
						nextEntry = delegate.next();
						if(nextEntry.hasValue()) {
							return nextEntry;
						}
					}
					return null;
				}

				@java.lang.Override
				public boolean hasNext() {
					// The found entry is kept in next so that a following next() returns it
					// instead of searching again; repeated hasNext calls therefore do not skip
					// values.
					if(next == null) {
						if(!delegate.hasNext()) {
							return false;
						}
						next = tryFindNextValueEntry();
					}
					return next != null;
				}

				@java.lang.Override
				public java.lang.String next() {
					// When hasNext was not called first, the search happens here; running out of
					// entries in either place ends in NoSuchElementException.
					if(next == null) {
						if(!delegate.hasNext()) {
							throw new java.util.NoSuchElementException();
						}
						next = tryFindNextValueEntry();
					}
					if(next != null) {
						java.lang.String nextValue = next.getValue();
						// Clearing next makes the following hasNext or next search further instead
						// of returning the same value twice.
						next = null;
						return nextValue;
					}
					throw new java.util.NoSuchElementException();
				}

				@java.lang.Override
				public void remove() {
					throw new java.lang.UnsupportedOperationException();
				}
			};
		}

		// The first call walks the whole view once, O(n); later calls return the cached count.
		@java.lang.Override
		public int size() {
			int counter = size;
			if(counter == -1) {
				counter = 0;
				java.util.Iterator<java.lang.String> it = iterator();
				while(it.hasNext()) {
					it.next();
					counter++;
				}
				size = counter;
			}
			return counter;
		}
	};

	public java.util.Collection<java.lang.String> values() {
		return unmodifiableValues;
	}

	/**
	 * Same pattern as the value view, but yields the sub-stores of entries that have one, in
	 * address order.
	 */
	private transient java.util.Collection<PbStore> unmodifiableStores = new java.util.AbstractCollection<PbStore>() {
		private int	size	= -1;

		@java.lang.Override
		public java.util.Iterator<PbStore> iterator() {
			return new java.util.Iterator<PbStore>() {
				private java.util.Iterator<de.galberex.pb.PbStore.Entry>	delegate	= entries().iterator();
				private Entry												next;

				// Skips value-only entries; returns null once the delegate is exhausted.
				private de.galberex.pb.PbStore.Entry tryFindNextStoreEntry() {
					Entry nextEntry = null;
					while(delegate.hasNext()) {
						nextEntry = delegate.next();
						if(nextEntry.hasStore()) {
							return nextEntry;
						}
					}
					return null;
				}

				@java.lang.Override
				public boolean hasNext() {
					if(next == null) {
						if(!delegate.hasNext()) {
							return false;
						}
						next = tryFindNextStoreEntry();
					}
					return next != null;
				}

				@java.lang.Override
				public de.galberex.pb.PbStore next() {
					if(next == null) {
						if(!delegate.hasNext()) {
							throw new java.util.NoSuchElementException();
						}
						next = tryFindNextStoreEntry();
					}
					if(next != null) {
						PbStore nextStore = next.getStore();
						next = null;
						return nextStore;
					}
					throw new java.util.NoSuchElementException();
				}

				@java.lang.Override
				public void remove() {
					throw new java.lang.UnsupportedOperationException();
				}
			};
		}

		// Counts by iterating once and caches the result in size, as for the value view.
		@java.lang.Override
		public int size() {
			int counter = size;
			if(counter == -1) {
				counter = 0;
				java.util.Iterator<PbStore> it = iterator();
				while(it.hasNext()) {
					it.next();
					counter++;
				}
				size = counter;
			}
			return counter;
		}
	};

	public java.util.Collection<PbStore> stores() {
		return unmodifiableStores;
	}

	/**
	 * Positions follow address order, so index 0 is the entry with the smallest address.
	 */
	public de.galberex.pb.PbStoreAddress addressAt(int idx) {
		if(!(0 <= idx && idx < length()))
			throw new java.lang.IndexOutOfBoundsException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.indexOutOfBounds("idx", java.lang.Integer.valueOf(idx), "0", java.lang.Integer.valueOf(0), "length()", java.lang.Integer.valueOf(length()))); //$NON-NLS-1$//$NON-NLS-2$
		return entries.get(idx).getAddress();
	}

	public de.galberex.pb.PbStore.Entry entryAt(int idx) {
		if(!(0 <= idx && idx < length()))
			throw new java.lang.IndexOutOfBoundsException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.indexOutOfBounds("idx", java.lang.Integer.valueOf(idx), "0", java.lang.Integer.valueOf(0), "length()", java.lang.Integer.valueOf(length()))); //$NON-NLS-1$//$NON-NLS-2$
		return entries.get(idx);
	}

	/**
	 * True when the entry at idx holds a value; store-only entries make valueAt return null.
	 */
	public boolean hasValueAt(int idx) {
		return valueAt(idx) != null;
	}

	public java.lang.String valueAt(int idx) {
		if(!(0 <= idx && idx < length()))
			throw new java.lang.IndexOutOfBoundsException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.indexOutOfBounds("idx", java.lang.Integer.valueOf(idx), "0", java.lang.Integer.valueOf(0), "length()", java.lang.Integer.valueOf(length()))); //$NON-NLS-1$//$NON-NLS-2$
		return entries.get(idx).getValue();
	}

	public boolean hasValueBoolAt(int idx) {
		return valueBoolAt(idx) != null;
	}

	/**
	 * Null when the entry has no value or the value is not read completely by scanBool, so
	 * hasValueBoolAt is false in both cases.
	 */
	public java.lang.Boolean valueBoolAt(int idx) {
		java.lang.String value = valueAt(idx);
		if(value != null) {
			de.galberex.pb.PbStrings.ScanResult<java.lang.Boolean> result = de.galberex.pb.PbStrings.scanBool(value, false);
			if(result != null && result.getCharsRead() == value.length()) {
				return result.getValue();
			}
		}
		return null;
	}

	public boolean hasValueLongAt(int idx) {
		return valueLongAt(idx) != null;
	}

	/**
	 * Same rule with scanLong: the whole string must be consumed, otherwise null is returned.
	 */
	public java.lang.Long valueLongAt(int idx) {
		java.lang.String value = valueAt(idx);
		if(value != null) {
			de.galberex.pb.PbStrings.ScanResult<java.lang.Long> result = de.galberex.pb.PbStrings.scanLong(value, -1);
			if(result != null && result.getCharsRead() == value.length()) {
				return result.getValue();
			}
		}
		return null;
	}

	public boolean hasValueIntAt(int idx) {
		return valueIntAt(idx) != null;
	}

	/**
	 * Same rule with scanInt.
	 */
	public java.lang.Integer valueIntAt(int idx) {
		java.lang.String value = valueAt(idx);
		if(value != null) {
			de.galberex.pb.PbStrings.ScanResult<java.lang.Integer> result = de.galberex.pb.PbStrings.scanInt(value, -1);
			if(result != null && result.getCharsRead() == value.length()) {
				return result.getValue();
			}
		}
		return null;
	}

	public boolean hasValueDoubleAt(int idx) {
		return valueDoubleAt(idx) != null;
	}

	/**
	 * Same rule with scanDouble.
	 */
	public java.lang.Double valueDoubleAt(int idx) {
		java.lang.String value = valueAt(idx);
		if(value != null) {
			de.galberex.pb.PbStrings.ScanResult<java.lang.Double> result = de.galberex.pb.PbStrings.scanDouble(value, -1);
			if(result != null && result.getCharsRead() == value.length()) {
				return result.getValue();
			}
		}
		return null;
	}

	/**
	 * Goes through the address and a second binary search; the answer equals
	 * entryAt(idx).hasStore().
	 */
	public boolean hasStoreAt(int idx) {
		return hasStore(addressAt(idx));
	}

	/**
	 * Null for a value-only entry; the index itself must be in range or IndexOutOfBoundsException
	 * is thrown.
	 */
	public de.galberex.pb.PbStore storeAt(int idx) {
		if(!(0 <= idx && idx < length()))
			throw new java.lang.IndexOutOfBoundsException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.indexOutOfBounds("idx", java.lang.Integer.valueOf(idx), "0", java.lang.Integer.valueOf(0), "length()", java.lang.Integer.valueOf(length()))); //$NON-NLS-1$//$NON-NLS-2$
		return entries.get(idx).getStore();
	}

	/**
	 * Same result as addressAt, including the bounds check.
	 */
	public de.galberex.pb.PbStoreAddress getAddressAt(int idx) {
		if(!(0 <= idx && idx < length()))
			throw new java.lang.IndexOutOfBoundsException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.indexOutOfBounds("idx", java.lang.Integer.valueOf(idx), "0", java.lang.Integer.valueOf(0), "length()", java.lang.Integer.valueOf(length()))); //$NON-NLS-1$//$NON-NLS-2$
		return entries.get(idx).getAddress();
	}

	public de.galberex.pb.PbStore.Entry getEntryAt(int idx) {
		if(!(0 <= idx && idx < length()))
			throw new java.lang.IndexOutOfBoundsException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.indexOutOfBounds("idx", java.lang.Integer.valueOf(idx), "0", java.lang.Integer.valueOf(0), "length()", java.lang.Integer.valueOf(length()))); //$NON-NLS-1$//$NON-NLS-2$
		return entries.get(idx);
	}

	/**
	 * Optional variant of valueAt: empty for a store-only entry.
	 */
	public PbOptional<java.lang.String> getValueAt(int idx) {
		if(!(0 <= idx && idx < length()))
			throw new java.lang.IndexOutOfBoundsException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.indexOutOfBounds("idx", java.lang.Integer.valueOf(idx), "0", java.lang.Integer.valueOf(0), "length()", java.lang.Integer.valueOf(length()))); //$NON-NLS-1$//$NON-NLS-2$
		return entries.get(idx).getOptionalValue();
	}

	/**
	 * Empty when the entry has no value or the value does not parse completely as a boolean.
	 */
	public PbOptional<java.lang.Boolean> getValueBoolAt(int idx) {
		PbOptional<java.lang.String> value = getValueAt(idx);
		if(value.isPresent()) {
			de.galberex.pb.PbStrings.ScanResult<java.lang.Boolean> result = de.galberex.pb.PbStrings.scanBool(value.get(), false);
			if(result != null && result.getCharsRead() == value.get().length()) {
				return PbOptional.of(result.getValue());
			}
		}
		return PbOptional.empty();
	}

	/**
	 * Same full-consumption rule with scanLong.
	 */
	public PbOptional<java.lang.Long> getValueLongAt(int idx) {
		PbOptional<java.lang.String> value = getValueAt(idx);
		if(value.isPresent()) {
			de.galberex.pb.PbStrings.ScanResult<java.lang.Long> result = de.galberex.pb.PbStrings.scanLong(value.get(), -1);
			if(result != null && result.getCharsRead() == value.get().length()) {
				return PbOptional.of(result.getValue());
			}
		}
		return PbOptional.empty();
	}

	/**
	 * Same full-consumption rule with scanInt.
	 */
	public PbOptional<java.lang.Integer> getValueIntAt(int idx) {
		PbOptional<java.lang.String> value = getValueAt(idx);
		if(value.isPresent()) {
			de.galberex.pb.PbStrings.ScanResult<java.lang.Integer> result = de.galberex.pb.PbStrings.scanInt(value.get(), -1);
			if(result != null && result.getCharsRead() == value.get().length()) {
				return PbOptional.of(result.getValue());
			}
		}
		return PbOptional.empty();
	}

	/**
	 * Same full-consumption rule with scanDouble.
	 */
	public PbOptional<java.lang.Double> getValueDoubleAt(int idx) {
		PbOptional<java.lang.String> value = getValueAt(idx);
		if(value.isPresent()) {
			de.galberex.pb.PbStrings.ScanResult<java.lang.Double> result = de.galberex.pb.PbStrings.scanDouble(value.get(), -1);
			if(result != null && result.getCharsRead() == value.get().length()) {
				return PbOptional.of(result.getValue());
			}
		}
		return PbOptional.empty();
	}

	/**
	 * Empty for a value-only entry.
	 */
	public PbOptional<PbStore> getStoreAt(int idx) {
		if(!(0 <= idx && idx < length()))
			throw new java.lang.IndexOutOfBoundsException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.indexOutOfBounds("idx", java.lang.Integer.valueOf(idx), "0", java.lang.Integer.valueOf(0), "length()", java.lang.Integer.valueOf(length()))); //$NON-NLS-1$//$NON-NLS-2$
		return entries.get(idx).getOptionalStore();
	}

	/**
	 * Each String overload in this class converts the text with PbStoreAddress.newInstance and
	 * defers to the PbStoreAddress overload.
	 */
	public boolean hasAddress(java.lang.String address) {
		return hasAddress(de.galberex.pb.PbStoreAddress.newInstance(address));
	}

	/**
	 * True for any entry at that address, whether it holds a value, a sub-store or both.
	 */
	public boolean hasAddress(de.galberex.pb.PbStoreAddress address) {
		if(address == null) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("address")); //$NON-NLS-1$
		}
		return find(entries, address) >= 0;
	}

	/**
	 * An empty path returns false here, whereas entry(path) and the value(path) methods throw for
	 * an empty path. For a path a.b.c the store at a.b is found first, then c is searched in it.
	 */
	public boolean hasAddress(de.galberex.pb.PbStorePath path) {
		if(path == null) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("path")); //$NON-NLS-1$
		}
		if(path.isEmpty()) {
			return false;
		}
		// For a one-address path the leading path is empty, store returns this store, and the
		// address is searched here directly.
		de.galberex.pb.PbStore subStore = store(path.getLeadingPath());
		if(subStore != null) {
			return subStore.hasAddress(path.getLastAddress());
		}
		return false;
	}

	public boolean hasEntry(java.lang.String address) {
		return hasEntry(de.galberex.pb.PbStoreAddress.newInstance(address));
	}

	/**
	 * Same result as hasAddress, since every entry found by find is non-null.
	 */
	public boolean hasEntry(de.galberex.pb.PbStoreAddress address) {
		return entry(address) != null;
	}

	/**
	 * Throws for an empty path because entry(path) does, unlike hasAddress(path).
	 */
	public boolean hasEntry(de.galberex.pb.PbStorePath path) {
		return entry(path) != null;
	}

	/**
	 * Binary search by address; empty when no entry has this address.
	 */
	public PbOptional<de.galberex.pb.PbStore.Entry> getEntry(de.galberex.pb.PbStoreAddress address) {
		PbArguments.checkNotNull(address, "address"); //$NON-NLS-1$
		int index = find(entries, address);
		if(index >= 0) {
			return PbOptional.ofNullable(entryAt(index));
		}
		return PbOptional.empty();
	}

	public de.galberex.pb.PbStore.Entry entry(java.lang.String address) {
		return entry(de.galberex.pb.PbStoreAddress.newInstance(address));
	}

	/**
	 * Null when the address is absent; a null address is rejected with IllegalArgumentException.
	 */
	public de.galberex.pb.PbStore.Entry entry(de.galberex.pb.PbStoreAddress address) {
		if(address == null) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("address")); //$NON-NLS-1$
		}
		int index = find(entries, address);
		if(index >= 0) {
			return entryAt(index);
		}
		return null;
	}

	/**
	 * Null when any step of the leading path is missing or leads to a value-only entry.
	 */
	public de.galberex.pb.PbStore.Entry entry(de.galberex.pb.PbStorePath path) {
		if(path == null) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("path")); //$NON-NLS-1$
		}
		if(path.isEmpty()) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.PbStorePath.exceptionStringEmptyPath("path")); //$NON-NLS-1$
		}
		de.galberex.pb.PbStore subStore = store(path.getLeadingPath());
		if(subStore != null) {
			return subStore.entry(path.getLastAddress());
		}
		return null;
	}

	public PbOptional<java.lang.String> getValue(java.lang.String address) {
		return getValue(de.galberex.pb.PbStoreAddress.newInstance(address));
	}

	/**
	 * Empty both when the address is absent and when its entry only holds a sub-store.
	 */
	public PbOptional<java.lang.String> getValue(de.galberex.pb.PbStoreAddress address) {
		PbArguments.checkNotNull(address, "address"); //$NON-NLS-1$
		int index = find(entries, address);
		if(index >= 0) {
			return PbOptional.ofNullable(valueAt(index));
		}
		return PbOptional.empty();
	}

	public PbOptional<java.lang.String> getValue(de.galberex.pb.PbStorePath path) {
		PbArguments.checkNotNull(path, "path"); //$NON-NLS-1$
		if(path.isEmpty()) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.PbStorePath.exceptionStringEmptyPath("path")); //$NON-NLS-1$
		}
		// For a one-address path the leading path is empty and getStore returns this store, so the
		// lookup happens in this store.
		PbOptional<de.galberex.pb.PbStore> subStore = getStore(path.getLeadingPath());
		if(subStore.isPresent()) {
			return subStore.get().getValue(path.getLastAddress());
		}
		return PbOptional.empty();
	}

	public PbOptional<java.lang.Boolean> getValueBool(java.lang.String address) {
		return getValueBool(de.galberex.pb.PbStoreAddress.newInstance(address));
	}

	/**
	 * A value present but not fully parseable gives empty, the same as an absent address.
	 */
	public PbOptional<java.lang.Boolean> getValueBool(de.galberex.pb.PbStoreAddress address) {
		PbArguments.checkNotNull(address, "address"); //$NON-NLS-1$
		int index = find(entries, address);
		if(index >= 0) {
			return PbOptional.ofNullable(valueBoolAt(index));
		}
		return PbOptional.empty();
	}

	/**
	 * Walks the leading path with getStore, then applies getValueBool to the last address in the
	 * store reached.
	 */
	public PbOptional<java.lang.Boolean> getValueBool(de.galberex.pb.PbStorePath path) {
		PbArguments.checkNotNull(path, "path"); //$NON-NLS-1$
		if(path.isEmpty()) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.PbStorePath.exceptionStringEmptyPath("path")); //$NON-NLS-1$
		}
		PbOptional<de.galberex.pb.PbStore> subStore = getStore(path.getLeadingPath());
		if(subStore.isPresent()) {
			return subStore.get().getValueBool(path.getLastAddress());
		}
		return PbOptional.empty();
	}

	public PbOptional<java.lang.Long> getValueLong(java.lang.String address) {
		return getValueLong(de.galberex.pb.PbStoreAddress.newInstance(address));
	}

	/**
	 * Same as getValueBool but with scanLong parsing.
	 */
	public PbOptional<java.lang.Long> getValueLong(de.galberex.pb.PbStoreAddress address) {
		PbArguments.checkNotNull(address, "address"); //$NON-NLS-1$
		int index = find(entries, address);
		if(index >= 0) {
			return PbOptional.ofNullable(valueLongAt(index));
		}
		return PbOptional.empty();
	}

	public PbOptional<java.lang.Long> getValueLong(de.galberex.pb.PbStorePath path) {
		PbArguments.checkNotNull(path, "path"); //$NON-NLS-1$
		if(path.isEmpty()) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.PbStorePath.exceptionStringEmptyPath("path")); //$NON-NLS-1$
		}
		PbOptional<de.galberex.pb.PbStore> subStore = getStore(path.getLeadingPath());
		if(subStore.isPresent()) {
			return subStore.get().getValueLong(path.getLastAddress());
		}
		return PbOptional.empty();
	}

	public PbOptional<java.lang.Integer> getValueInt(java.lang.String address) {
		return getValueInt(de.galberex.pb.PbStoreAddress.newInstance(address));
	}

	/**
	 * Same as getValueBool but with scanInt parsing.
	 */
	public PbOptional<java.lang.Integer> getValueInt(de.galberex.pb.PbStoreAddress address) {
		PbArguments.checkNotNull(address, "address"); //$NON-NLS-1$
		int index = find(entries, address);
		if(index >= 0) {
			return PbOptional.ofNullable(valueIntAt(index));
		}
		return PbOptional.empty();
	}

	public PbOptional<java.lang.Integer> getValueInt(de.galberex.pb.PbStorePath path) {
		PbArguments.checkNotNull(path, "path"); //$NON-NLS-1$
		if(path.isEmpty()) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.PbStorePath.exceptionStringEmptyPath("path")); //$NON-NLS-1$
		}
		PbOptional<de.galberex.pb.PbStore> subStore = getStore(path.getLeadingPath());
		if(subStore.isPresent()) {
			return subStore.get().getValueInt(path.getLastAddress());
		}
		return PbOptional.empty();
	}

	public PbOptional<java.lang.Double> getValueDouble(java.lang.String address) {
		return getValueDouble(de.galberex.pb.PbStoreAddress.newInstance(address));
	}

	/**
	 * Same as getValueBool but with scanDouble parsing.
	 */
	public PbOptional<java.lang.Double> getValueDouble(de.galberex.pb.PbStoreAddress address) {
		PbArguments.checkNotNull(address, "address"); //$NON-NLS-1$
		int index = find(entries, address);
		if(index >= 0) {
			return PbOptional.ofNullable(valueDoubleAt(index));
		}
		return PbOptional.empty();
	}

	public PbOptional<java.lang.Double> getValueDouble(de.galberex.pb.PbStorePath path) {
		PbArguments.checkNotNull(path, "path"); //$NON-NLS-1$
		if(path.isEmpty()) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.PbStorePath.exceptionStringEmptyPath("path")); //$NON-NLS-1$
		}
		PbOptional<de.galberex.pb.PbStore> subStore = getStore(path.getLeadingPath());
		if(subStore.isPresent()) {
			return subStore.get().getValueDouble(path.getLastAddress());
		}
		return PbOptional.empty();
	}

	public boolean hasValue(java.lang.String address) {
		return hasValue(de.galberex.pb.PbStoreAddress.newInstance(address));
	}

	/**
	 * False for an absent address and for a store-only entry.
	 */
	public boolean hasValue(de.galberex.pb.PbStoreAddress address) {
		return value(address) != null;
	}

	public boolean hasValue(de.galberex.pb.PbStorePath path) {
		return value(path) != null;
	}

	public java.lang.String value(java.lang.String address) {
		return value(de.galberex.pb.PbStoreAddress.newInstance(address));
	}

	/**
	 * Null when the address is absent or its entry holds only a sub-store.
	 */
	public java.lang.String value(de.galberex.pb.PbStoreAddress address) {
		if(address == null) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("address")); //$NON-NLS-1$
		}
		int index = find(entries, address);
		if(index >= 0) {
			return valueAt(index);
		}
		return null;
	}

	/**
	 * Empty paths throw; a missing intermediate sub-store returns null.
	 */
	public java.lang.String value(de.galberex.pb.PbStorePath path) {
		if(path == null) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("path")); //$NON-NLS-1$
		}
		if(path.isEmpty()) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.PbStorePath.exceptionStringEmptyPath("path")); //$NON-NLS-1$
		}
		de.galberex.pb.PbStore subStore = store(path.getLeadingPath());
		if(subStore != null) {
			return subStore.value(path.getLastAddress());
		}
		return null;
	}

	public boolean hasValueBool(java.lang.String address) {
		return hasValueBool(de.galberex.pb.PbStoreAddress.newInstance(address));
	}

	/**
	 * False also when a value exists but does not parse fully as a boolean.
	 */
	public boolean hasValueBool(de.galberex.pb.PbStoreAddress address) {
		return valueBool(address) != null;
	}

	public boolean hasValueBool(de.galberex.pb.PbStorePath path) {
		return valueBool(path) != null;
	}

	public java.lang.Boolean valueBool(java.lang.String address) {
		return valueBool(de.galberex.pb.PbStoreAddress.newInstance(address));
	}

	/**
	 * Null when absent, store-only or not fully parseable.
	 */
	public java.lang.Boolean valueBool(de.galberex.pb.PbStoreAddress address) {
		if(address == null) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("address")); //$NON-NLS-1$
		}
		int index = find(entries, address);
		if(index >= 0) {
			return valueBoolAt(index);
		}
		return null;
	}

	public java.lang.Boolean valueBool(de.galberex.pb.PbStorePath path) {
		if(path == null) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("path")); //$NON-NLS-1$
		}
		if(path.isEmpty()) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.PbStorePath.exceptionStringEmptyPath("path")); //$NON-NLS-1$
		}
		de.galberex.pb.PbStore subStore = store(path.getLeadingPath());
		if(subStore != null) {
			return subStore.valueBool(path.getLastAddress());
		}
		return null;
	}

	public boolean hasValueLong(java.lang.String address) {
		return hasValueLong(de.galberex.pb.PbStoreAddress.newInstance(address));
	}

	public boolean hasValueLong(de.galberex.pb.PbStoreAddress address) {
		return valueLong(address) != null;
	}

	public boolean hasValueLong(de.galberex.pb.PbStorePath path) {
		return valueLong(path) != null;
	}

	public java.lang.Long valueLong(java.lang.String address) {
		return valueLong(de.galberex.pb.PbStoreAddress.newInstance(address));
	}

	/**
	 * Null when absent, store-only or not fully parseable as a long.
	 */
	public java.lang.Long valueLong(de.galberex.pb.PbStoreAddress address) {
		if(address == null) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("address")); //$NON-NLS-1$
		}
		int index = find(entries, address);
		if(index >= 0) {
			return valueLongAt(index);
		}
		return null;
	}

	public java.lang.Long valueLong(de.galberex.pb.PbStorePath path) {
		if(path == null) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("path")); //$NON-NLS-1$
		}
		if(path.isEmpty()) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.PbStorePath.exceptionStringEmptyPath("path")); //$NON-NLS-1$
		}
		de.galberex.pb.PbStore subStore = store(path.getLeadingPath());
		if(subStore != null) {
			return subStore.valueLong(path.getLastAddress());
		}
		return null;
	}

	public boolean hasValueInt(java.lang.String address) {
		return hasValueInt(de.galberex.pb.PbStoreAddress.newInstance(address));
	}

	public boolean hasValueInt(de.galberex.pb.PbStoreAddress address) {
		return valueInt(address) != null;
	}

	public boolean hasValueInt(de.galberex.pb.PbStorePath path) {
		return valueInt(path) != null;
	}

	public java.lang.Integer valueInt(java.lang.String address) {
		return valueInt(de.galberex.pb.PbStoreAddress.newInstance(address));
	}

	/**
	 * Null when absent, store-only or not fully parseable as an int.
	 */
	public java.lang.Integer valueInt(de.galberex.pb.PbStoreAddress address) {
		if(address == null) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("address")); //$NON-NLS-1$
		}
		int index = find(entries, address);
		if(index >= 0) {
			return valueIntAt(index);
		}
		return null;
	}

	public java.lang.Integer valueInt(de.galberex.pb.PbStorePath path) {
		if(path == null) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("path")); //$NON-NLS-1$
		}
		if(path.isEmpty()) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.PbStorePath.exceptionStringEmptyPath("path")); //$NON-NLS-1$
		}
		de.galberex.pb.PbStore subStore = store(path.getLeadingPath());
		if(subStore != null) {
			return subStore.valueInt(path.getLastAddress());
		}
		return null;
	}

	public boolean hasValueDouble(java.lang.String address) {
		return hasValueDouble(de.galberex.pb.PbStoreAddress.newInstance(address));
	}

	public boolean hasValueDouble(de.galberex.pb.PbStoreAddress address) {
		return valueDouble(address) != null;
	}

	public boolean hasValueDouble(de.galberex.pb.PbStorePath path) {
		return valueDouble(path) != null;
	}

	public java.lang.Double valueDouble(java.lang.String address) {
		return valueDouble(de.galberex.pb.PbStoreAddress.newInstance(address));
	}

	/**
	 * Null when absent, store-only or not fully parseable as a double.
	 */
	public java.lang.Double valueDouble(de.galberex.pb.PbStoreAddress address) {
		if(address == null) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("address")); //$NON-NLS-1$
		}
		int index = find(entries, address);
		if(index >= 0) {
			return valueDoubleAt(index);
		}
		return null;
	}

	public java.lang.Double valueDouble(de.galberex.pb.PbStorePath path) {
		if(path == null) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("path")); //$NON-NLS-1$
		}
		if(path.isEmpty()) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.PbStorePath.exceptionStringEmptyPath("path")); //$NON-NLS-1$
		}
		de.galberex.pb.PbStore subStore = store(path.getLeadingPath());
		if(subStore != null) {
			return subStore.valueDouble(path.getLastAddress());
		}
		return null;
	}

	public de.galberex.pb.PbOptional<de.galberex.pb.PbStore> getStore(java.lang.String address) {
		return getStore(de.galberex.pb.PbStoreAddress.newInstance(address));
	}

	/**
	 * Empty for an absent address and for a value-only entry.
	 */
	public de.galberex.pb.PbOptional<de.galberex.pb.PbStore> getStore(de.galberex.pb.PbStoreAddress address) {
		PbArguments.checkNotNull(address, "address"); //$NON-NLS-1$
		int index = find(entries, address);
		if(index >= 0) {
			return PbOptional.ofNullable(storeAt(index));
		}
		return PbOptional.empty();
	}

	/**
	 * Walks one address at a time from this store; an empty path yields this store itself. For a.b
	 * the store under a is looked up, then b inside it, and a value-only entry at a ends the walk
	 * with empty.
	 */
	public de.galberex.pb.PbOptional<de.galberex.pb.PbStore> getStore(de.galberex.pb.PbStorePath path) {
		PbArguments.checkNotNull(path, "path"); //$NON-NLS-1$
		PbOptional<de.galberex.pb.PbStore> subStore = PbOptional.of(this);
		for(de.galberex.pb.PbStoreAddress address : path) {
			PbOptional<de.galberex.pb.PbStore> currentStore = subStore;
			// get() is never called on an empty optional here, because the loop returns as soon as
			// a step comes back empty.
			subStore = currentStore.get().getStore(address);
			if(!subStore.isPresent()) {
				return PbOptional.empty();
			}
		}
		return subStore;
	}

	public boolean hasStore(java.lang.String address) {
		return hasStore(de.galberex.pb.PbStoreAddress.newInstance(address));
	}

	/**
	 * True only when the entry exists and holds a sub-store.
	 */
	public boolean hasStore(de.galberex.pb.PbStoreAddress address) {
		return store(address) != null;
	}

	public boolean hasStore(de.galberex.pb.PbStorePath path) {
		return store(path) != null;
	}

	public de.galberex.pb.PbStore store(java.lang.String address) {
		return store(de.galberex.pb.PbStoreAddress.newInstance(address));
	}

	public de.galberex.pb.PbStore store(de.galberex.pb.PbStoreAddress address) {
		if(address == null) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("address")); //$NON-NLS-1$
		}
		int index = find(entries, address);
		if(index >= 0) {
			return storeAt(index);
		}
		return null;
	}

	/**
	 * Nullable twin of getStore(path); an empty path returns this store.
	 */
	public de.galberex.pb.PbStore store(de.galberex.pb.PbStorePath path) {
		if(path == null) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("path")); //$NON-NLS-1$
		}
		de.galberex.pb.PbStore subStore = this;
		for(de.galberex.pb.PbStoreAddress address : path) {
			de.galberex.pb.PbStore currentStore = subStore;
			subStore = currentStore.store(address);
			if(subStore == null) {
				return null;
			}
		}
		return subStore;
	}

	/**
	 * True when every entry of this store has an entry at the same address in other, every value
	 * here equals the value there, and every sub-store here is itself a subset of the sub-store
	 * there. Extra entries, values or sub-stores in other are allowed, so an empty store is a
	 * subset of any store.
	 */
	public boolean isSubsetOf(PbStore other) {
		PbArguments.checkNotNull(other, "other"); //$NON-NLS-1$
		for(de.galberex.pb.PbStore.Entry entry : entries) {
			PbOptional<de.galberex.pb.PbStore.Entry> otherEntry = other.getEntry(entry.getAddress());
			if(!otherEntry.isPresent()) {
				return false;
			}
			PbOptional<de.galberex.pb.PbStore> subStore = entry.getOptionalStore();
			PbOptional<de.galberex.pb.PbStore> otherSubStore = otherEntry.get().getOptionalStore();
			// A sub-store here needs a sub-store in other, even when the sub-store here is empty.
			if(subStore.isPresent()
					&& (!otherSubStore.isPresent() || !subStore.get().isSubsetOf(otherSubStore.get()))) {
				return false;
			}
			PbOptional<java.lang.String> value = entry.getOptionalValue();
			PbOptional<java.lang.String> otherValue = otherEntry.get().getOptionalValue();
			// Values are compared as strings, so "1" and "01" differ even though both parse to the
			// same number.
			if(value.isPresent()
					&& (!otherValue.isPresent() || !value.get().equals(otherValue.get()))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Copies each value and each sub-store to the old store type; sub-stores are converted
	 * recursively, so the whole tree is copied.
	 */
	public PbDeprecatedStore convert() {
		PbDeprecatedStore result = new PbDeprecatedStore();
		for(de.galberex.pb.PbStore.Entry entry : entries()) {
			if(entry.hasValue()) {
				result.setValue(entry.getAddress(), entry.getValue());
			}
			if(entry.hasStore()) {
				result.setStore(entry.getAddress(), entry.getStore().convert());
			}
		}
		return result;
	}

	@Deprecated
	public PbJsonObject toJsonObject() {
		// JSON keys are the address strings; sub-stores become nested objects through recursive
		// calls.
		de.galberex.pb.json.PbJsonObject.Builder jsonBuilder = de.galberex.pb.json.PbJsonObject.Builder.newInstance();
		for(de.galberex.pb.PbStore.Entry e : entries) {
			if(e.getOptionalValue().isPresent()) {
				if(e.getOptionalStore().isPresent()) {
					// the value is written, the sub-store is dropped
				}
				jsonBuilder.putString(e.getAddress().toString(), e.getValue());
			} else if(e.getOptionalStore().isPresent()) {
				jsonBuilder.putObject(e.getAddress().toString(), e.getStore().toJsonObject());
			}
		}
		return jsonBuilder.build();
	}

	/**
	 * The builder starts with this store's entries plus room for ten more; changing it never
	 * affects this store.
	 */
	public de.galberex.pb.PbStore.Builder newBuilder() {
		return de.galberex.pb.PbStore.Builder.newInstance(this);
	}

	/**
	 * Order-dependent combination of the entry hashes in address order; the result is stored in
	 * hash so later calls skip the loop.
	 */
	@java.lang.Override
	public int hashCode() {
		final int prime = 31;
		int h = hash;
		if(h == 0 && length() > 0) {
			h = 1;
			for(de.galberex.pb.PbStore.Entry entry : entries()) {
				h = prime * h + entry.hashCode();
			}
			hash = h;
		}
		return h;
	}

	/**
	 * Compares the sorted entry lists element by element, which compares nested sub-stores
	 * recursively through Entry.equals.
	 */
	@java.lang.Override
	public boolean equals(java.lang.Object obj) {
		if(this == obj) {
			return true;
		}
		if(obj == null) {
			return false;
		}
		if(getClass() != obj.getClass()) {
			return false;
		}
		de.galberex.pb.PbStore other = (de.galberex.pb.PbStore)obj;
		return entries().equals(other.entries());
	}

	/**
	 * Delegates to PbIterables.compare over the two sorted entry lists.
	 */
	@java.lang.Override
	public int compareTo(de.galberex.pb.PbStore other) {
		int result = PbIterables.compare(entries, other.entries);
		return result;
	}

	/**
	 * Joins the text lines with '\n' and no trailing newline; for {x=1, a={b=2}} this gives "x=1"
	 * then "a.b=2", which decodeFrom(String) reads back.
	 */
	@java.lang.Override
	public java.lang.String toString() {
		java.lang.StringBuilder sb = new java.lang.StringBuilder();
		java.util.List<java.lang.String> list = encodeToStringList();
		for(java.lang.String entry : list) {
			if(sb.length() != 0) {
				sb.append('\n');
			}
			sb.append(entry);
		}
		return sb.toString();
	}

	/**
	 * Mutable, sorted counterpart of PbStore; each setter finds the address by binary search and
	 * then replaces or inserts there, and returns this for chaining. build can be called
	 * repeatedly and each call takes a snapshot.
	 */
	public static final class Builder {
		/**
		 * Sorted by address with one entry per address, the same rule as PbStore.entries, because
		 * find is used on it.
		 */
		private java.util.ArrayList<de.galberex.pb.PbStore.Entry>	entries;

		public static de.galberex.pb.PbStore.Builder newInstance() {
			return new Builder();
		}

		/**
		 * Only presizes the list; the builder still starts empty.
		 */
		public static de.galberex.pb.PbStore.Builder newInstance(int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static de.galberex.pb.PbStore.Builder newInstance(PbStore source) {
			return new Builder(source);
		}

		/**
		 * The increment is added to the source size; when PbIntegers.isAddOk rejects the sum,
		 * IllegalArgumentException is thrown.
		 */
		public static de.galberex.pb.PbStore.Builder newInstance(de.galberex.pb.PbStore source, int capacityIncrement) {
			return new Builder(source, capacityIncrement);
		}

		public static de.galberex.pb.PbStore.Builder newInstance(PbDeprecatedStore source) {
			return new Builder(source);
		}

		/**
		 * Each list element must be one line without its terminator; the text is parsed from depth
		 * 0.
		 */
		public static de.galberex.pb.PbStore.Builder decodeFrom(java.util.List<java.lang.String> list) {
			return newInstance().decodeFromStringList(list, 0);
		}

		/**
		 * String.split drops trailing empty strings, and blank lines are ignored by the parser
		 * anyway, so a final newline is harmless.
		 */
		public static de.galberex.pb.PbStore.Builder decodeFrom(java.lang.String str) {
			PbArguments.checkNotNull(str, "str"); //$NON-NLS-1$
			java.lang.String[] lines = str.split("\\r?\\n"); //$NON-NLS-1$
			return newInstance().decodeFromStringList(java.util.Arrays.asList(lines), 0);
		}

		@com.google.gwt.core.shared.GwtIncompatible
		public static de.galberex.pb.PbStore.Builder decodeFrom(PbDeprecatedDecoder decoder) throws PbParsingException {
			return newInstance().decodeFromDecodingStream(decoder, 0);
		}

		public static de.galberex.pb.PbStore.Builder decodeFrom(PbDecoder decoder) throws PbParsingException {
			return newInstance().decodeFromDecoder(decoder, 0);
		}

		@com.google.gwt.core.shared.GwtIncompatible
		public static de.galberex.pb.PbStore.Builder decodeFrom(java.io.InputStream in, de.galberex.pb.PbStore.EncodingType encodingType) throws PbParsingException, java.io.IOException {
			return newInstance().decodeFromStream(in, encodingType);
		}

		@com.google.gwt.core.shared.GwtIncompatible
		public static de.galberex.pb.PbStore.Builder decodeFrom(java.io.File file, de.galberex.pb.PbStore.EncodingType encodingType) throws PbParsingException, java.io.IOException {
			java.io.InputStream in = new java.io.BufferedInputStream(new java.io.FileInputStream(file));
			try {
				return newInstance().decodeFromStream(in, encodingType);
			} finally {
				try {
					in.close();
				} catch(java.io.IOException e) {
					de.galberex.pb.PbStore.LOGGER.log(java.util.logging.Level.WARNING, "Could not close input stream."); //$NON-NLS-1$
				}
			}
		}

		/**
		 * Text counterpart of decodeFromBuffer; see internalDecodeFromTextBuffer for how lines are
		 * split.
		 */
		public static de.galberex.pb.PbStore.Builder decodeFromTextBuffer(de.galberex.pb.PbBuffer buffer) {
			return newInstance().internalDecodeFromTextBuffer(buffer);
		}

		public static de.galberex.pb.PbStore.Builder decodeFromBuffer(de.galberex.pb.PbBuffer buffer) throws PbParsingException {
			return newInstance().internalDecodeFromBuffer(buffer);
		}

		@com.google.gwt.core.shared.GwtIncompatible
		public static de.galberex.pb.PbStore.Builder decodeFrom(PbDeprecatedBuffer buffer, de.galberex.pb.PbStore.EncodingType encodingType) throws PbParsingException {
			return newInstance().decodeFromBuffer(buffer, encodingType);
		}

		private Builder() {
			entries = new java.util.ArrayList<de.galberex.pb.PbStore.Entry>();
		}

		private Builder(int initialCapacity) {
			entries = new java.util.ArrayList<de.galberex.pb.PbStore.Entry>(initialCapacity);
		}

		/**
		 * Adds ten slots of headroom only when PbIntegers.isAddOk accepts the sum, otherwise the
		 * exact size is used. Entries are shared with the source rather than copied, since setters
		 * replace entries instead of changing them.
		 */
		private Builder(PbStore source) {
			if(source == null) {
				throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("source")); //$NON-NLS-1$
			}
			int capacity = source.entries().size();
			if(PbIntegers.isAddOk(capacity, 10)) {
				capacity += 10;
			}
			entries = new java.util.ArrayList<de.galberex.pb.PbStore.Entry>(capacity);
			entries.addAll(source.entries());
		}

		private Builder(PbStore source, int capacityIncrement) {
			if(source == null) {
				throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("source")); //$NON-NLS-1$
			}
			int capacity = source.entries().size();
			if(!PbIntegers.isAddOk(capacity, capacityIncrement)) {
				throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.intAddOk("capacity", java.lang.Integer.valueOf(capacity), "capacityIncrement",
						java.lang.Integer.valueOf(capacityIncrement)));
			}
			entries = new java.util.ArrayList<de.galberex.pb.PbStore.Entry>(capacity + capacityIncrement);
			entries.addAll(source.entries());
		}

		/**
		 * Values are set before sub-stores, and setStore keeps an existing value, so an address
		 * with both parts ends with both. Each sub-store is converted recursively through this
		 * constructor.
		 */
		private Builder(PbDeprecatedStore source) {
			if(source == null) {
				throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("source")); //$NON-NLS-1$
			}
			entries = new java.util.ArrayList<de.galberex.pb.PbStore.Entry>(source.length());
			for(PbStoreAddress address : source.addressesAsObject()) {
				java.lang.String value = source.value(address);
				if(value != null) {
					setValue(address, value);
				}
				PbDeprecatedStore subStore = source.store(address);
				if(subStore != null) {
					setStore(address, de.galberex.pb.PbStore.Builder.newInstance(subStore).build());
				}
			}
		}

		public int length() {
			return entries.size();
		}

		public boolean isEmpty() {
			return entries.isEmpty();
		}

		/**
		 * Ensures room for the current size plus the increment; ensureCapacity does nothing when
		 * the list is already that large.
		 */
		public de.galberex.pb.PbStore.Builder incCapacity(int capacityIncrement) {
			int capacity = entries.size();
			if(!PbIntegers.isAddOk(capacityIncrement, capacity)) {
				throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.intAddOk("capacityIncrement", java.lang.Integer.valueOf(capacityIncrement),
						"capacity", java.lang.Integer.valueOf(capacity)));
			}
			int totalCapacity = capacityIncrement + capacity;
			entries.ensureCapacity(totalCapacity);
			return this;
		}

		/**
		 * These index accessors read the current, unbuilt state, so indices shift whenever an
		 * insertion or deletion changes the list.
		 */
		public de.galberex.pb.PbStoreAddress getAddressAt(int idx) {
			if(!(0 <= idx && idx < length()))
				throw new java.lang.IndexOutOfBoundsException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.indexOutOfBounds("idx", java.lang.Integer.valueOf(idx), "0", java.lang.Integer.valueOf(0), "length()", java.lang.Integer.valueOf(length()))); //$NON-NLS-1$//$NON-NLS-2$
			return entries.get(idx).getAddress();
		}

		public de.galberex.pb.PbStore.Entry getEntryAt(int idx) {
			if(!(0 <= idx && idx < length()))
				throw new java.lang.IndexOutOfBoundsException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.indexOutOfBounds("idx", java.lang.Integer.valueOf(idx), "0", java.lang.Integer.valueOf(0), "length()", java.lang.Integer.valueOf(length()))); //$NON-NLS-1$//$NON-NLS-2$
			return entries.get(idx);
		}

		public PbOptional<java.lang.String> getValueAt(int idx) {
			if(!(0 <= idx && idx < length()))
				throw new java.lang.IndexOutOfBoundsException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.indexOutOfBounds("idx", java.lang.Integer.valueOf(idx), "0", java.lang.Integer.valueOf(0), "length()", java.lang.Integer.valueOf(length()))); //$NON-NLS-1$//$NON-NLS-2$
			return entries.get(idx).getOptionalValue();
		}

		/**
		 * Same full-consumption parsing as PbStore.getValueBoolAt, applied to the builder's
		 * current entry.
		 */
		public PbOptional<java.lang.Boolean> getValueBoolAt(int idx) {
			PbOptional<java.lang.String> value = getValueAt(idx);
			if(value.isPresent()) {
				de.galberex.pb.PbStrings.ScanResult<java.lang.Boolean> result = de.galberex.pb.PbStrings.scanBool(value.get(), false);
				if(result != null && result.getCharsRead() == value.get().length()) {
					return PbOptional.of(result.getValue());
				}
			}
			return PbOptional.empty();
		}

		public PbOptional<java.lang.Long> getValueLongAt(int idx) {
			PbOptional<java.lang.String> value = getValueAt(idx);
			if(value.isPresent()) {
				de.galberex.pb.PbStrings.ScanResult<java.lang.Long> result = de.galberex.pb.PbStrings.scanLong(value.get(), -1);
				if(result != null && result.getCharsRead() == value.get().length()) {
					return PbOptional.of(result.getValue());
				}
			}
			return PbOptional.empty();
		}

		public PbOptional<java.lang.Integer> getValueIntAt(int idx) {
			PbOptional<java.lang.String> value = getValueAt(idx);
			if(value.isPresent()) {
				de.galberex.pb.PbStrings.ScanResult<java.lang.Integer> result = de.galberex.pb.PbStrings.scanInt(value.get(), -1);
				if(result != null && result.getCharsRead() == value.get().length()) {
					return PbOptional.of(result.getValue());
				}
			}
			return PbOptional.empty();
		}

		public PbOptional<java.lang.Double> getValueDoubleAt(int idx) {
			PbOptional<java.lang.String> value = getValueAt(idx);
			if(value.isPresent()) {
				de.galberex.pb.PbStrings.ScanResult<java.lang.Double> result = de.galberex.pb.PbStrings.scanDouble(value.get(), -1);
				if(result != null && result.getCharsRead() == value.get().length()) {
					return PbOptional.of(result.getValue());
				}
			}
			return PbOptional.empty();
		}

		public PbOptional<PbStore> getStoreAt(int idx) {
			if(!(0 <= idx && idx < length()))
				throw new java.lang.IndexOutOfBoundsException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.indexOutOfBounds("idx", java.lang.Integer.valueOf(idx), "0", java.lang.Integer.valueOf(0), "length()", java.lang.Integer.valueOf(length()))); //$NON-NLS-1$//$NON-NLS-2$
			return entries.get(idx).getOptionalStore();
		}

		public PbOptional<java.lang.String> getValue(java.lang.String address) {
			return getValue(de.galberex.pb.PbStoreAddress.newInstance(address));
		}

		/**
		 * Binary search on the builder's list, then the index accessor; empty for absent addresses
		 * and store-only entries.
		 */
		public PbOptional<java.lang.String> getValue(de.galberex.pb.PbStoreAddress address) {
			PbArguments.checkNotNull(address, "address"); //$NON-NLS-1$
			int index = find(entries, address);
			if(index >= 0) {
				return getValueAt(index);
			}
			return PbOptional.empty();
		}

		public PbOptional<java.lang.Boolean> getValueBool(java.lang.String address) {
			return getValueBool(de.galberex.pb.PbStoreAddress.newInstance(address));
		}

		/**
		 * Empty when the address is absent, store-only or its value is not fully parseable.
		 */
		public PbOptional<java.lang.Boolean> getValueBool(de.galberex.pb.PbStoreAddress address) {
			PbArguments.checkNotNull(address, "address"); //$NON-NLS-1$
			int index = find(entries, address);
			if(index >= 0) {
				return getValueBoolAt(index);
			}
			return PbOptional.empty();
		}

		public PbOptional<java.lang.Long> getValueLong(java.lang.String address) {
			return getValueLong(de.galberex.pb.PbStoreAddress.newInstance(address));
		}

		public PbOptional<java.lang.Long> getValueLong(de.galberex.pb.PbStoreAddress address) {
			PbArguments.checkNotNull(address, "address"); //$NON-NLS-1$
			int index = find(entries, address);
			if(index >= 0) {
				return getValueLongAt(index);
			}
			return PbOptional.empty();
		}

		public PbOptional<java.lang.Integer> getValueInt(java.lang.String address) {
			return getValueInt(de.galberex.pb.PbStoreAddress.newInstance(address));
		}

		public PbOptional<java.lang.Integer> getValueInt(de.galberex.pb.PbStoreAddress address) {
			PbArguments.checkNotNull(address, "address"); //$NON-NLS-1$
			int index = find(entries, address);
			if(index >= 0) {
				return getValueIntAt(index);
			}
			return PbOptional.empty();
		}

		public PbOptional<java.lang.Double> getValueDouble(java.lang.String address) {
			return getValueDouble(de.galberex.pb.PbStoreAddress.newInstance(address));
		}

		public PbOptional<java.lang.Double> getValueDouble(de.galberex.pb.PbStoreAddress address) {
			PbArguments.checkNotNull(address, "address"); //$NON-NLS-1$
			int index = find(entries, address);
			if(index >= 0) {
				return getValueDoubleAt(index);
			}
			return PbOptional.empty();
		}

		public PbOptional<de.galberex.pb.PbStore> getStore(java.lang.String address) {
			return getStore(de.galberex.pb.PbStoreAddress.newInstance(address));
		}

		/**
		 * Empty for absent addresses and value-only entries.
		 */
		public PbOptional<de.galberex.pb.PbStore> getStore(de.galberex.pb.PbStoreAddress address) {
			PbArguments.checkNotNull(address, "address"); //$NON-NLS-1$
			int index = find(entries, address);
			if(index >= 0) {
				return getStoreAt(index);
			}
			return PbOptional.empty();
		}

		/**
		 * Replaces the whole entry at the address, dropping any part the new entry lacks, unlike
		 * setValue and setStore which keep the other part.
		 */
		public de.galberex.pb.PbStore.Builder set(de.galberex.pb.PbStore.Entry entry) {
			if(entry == null) {
				throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("entry")); //$NON-NLS-1$
			}
			int searchRes = find(entries, entry);
			if(searchRes >= 0) {
				entries.set(searchRes, entry);
			} else {
				int insertionPoint = -1 * (searchRes + 1);
				entries.add(insertionPoint, entry);
			}
			return this;
		}

		public de.galberex.pb.PbStore.Builder set(java.lang.String address, java.lang.Object value, de.galberex.pb.PbStore store) {
			return set(de.galberex.pb.PbStoreAddress.newInstance(address), value, store);
		}

		/**
		 * value must not be null and is stored as value.toString(); a null store gives a
		 * value-only entry that replaces any existing sub-store.
		 */
		public de.galberex.pb.PbStore.Builder set(de.galberex.pb.PbStoreAddress address, java.lang.Object value, de.galberex.pb.PbStore store) {
			PbArguments.checkNotNull(value, "value"); //$NON-NLS-1$
			return set(new Entry(address, value.toString(), store));
		}

		public Builder setValue(String address, Object value) {
			return setValue(PbStoreAddress.newInstance(address), value);
		}

		/**
		 * Keeps an existing sub-store: if address a holds store S, setValue(a, 5) leaves a with
		 * value "5" and store S.
		 */
		public Builder setValue(PbStoreAddress address, Object value) {
			PbArguments.checkNotNull(value, "value"); //$NON-NLS-1$
			// The entry is created before the search, so a null address fails in the Entry
			// constructor before find is reached.
			Entry entry = new Entry(address, value.toString());
			int searchRes = find(entries, entry);
			if(searchRes >= 0) {
				Entry oldEntry = entries.get(searchRes);
				if(oldEntry.hasStore()) {
					entry = new Entry(address, value.toString(), oldEntry.getStore());
				}
				entries.set(searchRes, entry);
			} else {
				int insertionPoint = -1 * (searchRes + 1);
				entries.add(insertionPoint, entry);
			}
			return this;
		}

		/**
		 * Rebuilds the chain of sub-stores instead of changing them in place. On an empty builder,
		 * setValue(a.b.c, 1) inserts a holding {b holding {c=1}}; an existing value at a is kept.
		 */
		public de.galberex.pb.PbStore.Builder setValue(de.galberex.pb.PbStorePath path, java.lang.Object value) {
			PbArguments.checkNotNull(path, "path"); //$NON-NLS-1$
			if(path.isEmpty()) {
				throw new java.lang.IllegalArgumentException("path is empty."); //$NON-NLS-1$
			}
			if(path.length() == 1) {
				return setValue(path.getFirstAddress(), value);
			}
			int searchRes = find(entries, path.getFirstAddress());
			if(searchRes >= 0) {
				PbStore.Entry oldEntry = entries.get(searchRes);
				PbStore newStore;
				// A copy of the existing sub-store with room for one more entry receives the rest
				// of the path, so the old sub-store instance stays unchanged.
				if(oldEntry.hasStore()) {
					newStore = PbStore.Builder
							.newInstance(oldEntry.getStore(), 1).setValue(path.getTrailingPath(), value).build();
				} else {
					newStore = PbStore.Builder
							.newInstance(1).setValue(path.getTrailingPath(), value).build();
				}
				PbStore.Entry newEntry;
				// Preserves a value already stored beside the sub-store at the first address.
				if(oldEntry.hasValue()) {
					newEntry = new PbStore.Entry(oldEntry.getAddress(), oldEntry.getValue(), newStore);
				} else {
					newEntry = new PbStore.Entry(oldEntry.getAddress(), newStore);
				}
				entries.set(searchRes, newEntry);
			} else {
				// No entry at the first address: a new chain of one-entry stores is built and
				// inserted at the sorted position.
				int insertionPoint = -1 * (searchRes + 1);
				PbStore newStore = PbStore.Builder
						.newInstance(1).setValue(path.getTrailingPath(), value).build();
				entries.add(insertionPoint, new PbStore.Entry(path.getFirstAddress(), newStore));
			}
			return this;
		}

		public Builder setValueBool(String address, boolean value) {
			return setValueBool(PbStoreAddress.newInstance(address), value);
		}

		/**
		 * Stored as the text "true" or "false".
		 */
		public Builder setValueBool(PbStoreAddress address, boolean value) {
			if(value) {
				return setValue(address, "true"); //$NON-NLS-1$
			} else {
				return setValue(address, "false"); //$NON-NLS-1$
			}
		}

		public de.galberex.pb.PbStore.Builder setValueBool(de.galberex.pb.PbStorePath path, boolean value) {
			if(value) {
				return setValue(path, "true"); //$NON-NLS-1$
			} else {
				return setValue(path, "false"); //$NON-NLS-1$
			}
		}

		public Builder setValueLong(String address, long value) {
			return setValueLong(PbStoreAddress.newInstance(address), value);
		}

		/**
		 * Stored as Long.toString, which getValueLong reads back through scanLong.
		 */
		public Builder setValueLong(PbStoreAddress address, long value) {
			return setValue(address, Long.toString(value));
		}

		public Builder setValueLong(PbStorePath path, long value) {
			return setValue(path, Long.toString(value));
		}

		public Builder setValueInt(String address, int value) {
			return setValueInt(PbStoreAddress.newInstance(address), value);
		}

		public Builder setValueInt(PbStoreAddress address, int value) {
			return setValue(address, Integer.toString(value));
		}

		public Builder setValueInt(PbStorePath path, int value) {
			return setValue(path, Integer.toString(value));
		}

		public Builder setValueDouble(String address, double value) {
			return setValueDouble(PbStoreAddress.newInstance(address), value);
		}

		/**
		 * Formatted by PbDeprecatedDouble.toString.
		 */
		public Builder setValueDouble(PbStoreAddress address, double value) {
			return setValue(address, PbDeprecatedDouble.toString(value));
		}

		public Builder setValueDouble(PbStorePath path, double value) {
			return setValue(path, PbDeprecatedDouble.toString(value));
		}

		@Deprecated
		public <T extends java.lang.Enum<T>> Builder setValueEnum(String address, java.lang.Enum<T> value) {
			return setValueEnum(PbStoreAddress.newInstance(address), value);
		}

		@Deprecated
		public <T extends java.lang.Enum<T>> Builder setValueEnum(PbStoreAddress address, java.lang.Enum<T> value) {
			return setValue(address, value.toString());
		}

		@Deprecated
		public <T extends java.lang.Enum<T>> Builder setValueEnum(PbStorePath path, java.lang.Enum<T> value) {
			return setValue(path, value.toString());
		}

		/**
		 * Builds a full store snapshot on every call, copying the whole entry list, then walks the
		 * path in it.
		 */
		public PbOptional<de.galberex.pb.PbStore> getStore(PbStorePath path) {
			return build().getStore(path);
		}

		public Builder setStore(String address, PbStore store) {
			return setStore(PbStoreAddress.newInstance(address), store);
		}

		/**
		 * A null store is rejected by the Entry constructor with IllegalArgumentException; an
		 * existing value at the address is kept.
		 */
		public Builder setStore(PbStoreAddress address, PbStore store) {
			Entry entry = new Entry(address, store);
			int searchRes = find(entries, entry);
			if(searchRes >= 0) {
				Entry oldEntry = entries.get(searchRes);
				if(oldEntry.hasValue()) {
					entry = new Entry(address, oldEntry.getValue(), store);
				}
				entries.set(searchRes, entry);
			} else {
				int insertionPoint = -1 * (searchRes + 1);
				entries.add(insertionPoint, entry);
			}
			return this;
		}

		/**
		 * Same chain rebuild as setValue(path): intermediate sub-stores are copied with one slot
		 * of headroom and values along the path are preserved.
		 */
		public Builder setStore(PbStorePath path, PbStore store) {
			PbArguments.checkNotNull(path, "path"); //$NON-NLS-1$
			if(path.isEmpty()) {
				throw new java.lang.IllegalArgumentException("path is empty."); //$NON-NLS-1$
			}
			if(path.length() == 1) {
				return setStore(path.getFirstAddress(), store);
			}
			int searchRes = find(entries, path.getFirstAddress());
			if(searchRes >= 0) {
				Entry oldEntry = entries.get(searchRes);
				PbStore newStore;
				if(oldEntry.hasStore()) {
					newStore = newInstance(oldEntry.getStore(), 1)
							.setStore(path.getTrailingPath(), store).build();
				} else {
					newStore = newInstance(1)
							.setStore(path.getTrailingPath(), store).build();
				}
				Entry newEntry;
				if(oldEntry.hasValue()) {
					newEntry = new Entry(oldEntry.getAddress(), oldEntry.getValue(), newStore);
				} else {
					newEntry = new Entry(oldEntry.getAddress(), newStore);
				}
				entries.set(searchRes, newEntry);
			} else {
				int insertionPoint = -1 * (searchRes + 1);
				PbStore newStore = newInstance(1)
						.setStore(path.getTrailingPath(), store).build();
				entries.add(insertionPoint, new Entry(path.getFirstAddress(), newStore));
			}
			return this;
		}

		/**
		 * Removes the value and the sub-store together; an absent address changes nothing.
		 */
		public de.galberex.pb.PbStore.Builder del(de.galberex.pb.PbStoreAddress address) {
			int searchRes = find(entries, address);
			if(searchRes >= 0) {
				entries.remove(searchRes);
			}
			return this;
		}

		/**
		 * A missing first address, or one without a sub-store, leaves the builder unchanged. When
		 * the deletion empties the sub-store, the entry keeps that empty sub-store.
		 */
		public de.galberex.pb.PbStore.Builder del(de.galberex.pb.PbStorePath path) {
			PbArguments.checkNotNull(path, "path"); //$NON-NLS-1$
			if(path.isEmpty()) {
				throw new java.lang.IllegalArgumentException("Path is empty."); //$NON-NLS-1$
			}
			if(path.length() == 1) {
				return del(path.getFirstAddress());
			}
			int searchRes = find(entries, path.getFirstAddress());
			if(searchRes < 0) {
				return this;
			}
			PbStore.Entry entry = entries.get(searchRes);
			if(!entry.hasStore()) {
				// Path to delete does not exist.
				return this;
			}
			// The sub-store is rebuilt through its own builder so the old instance, which other
			// stores may hold, is not altered; the value is passed along and may be null.
			entries.set(searchRes, new PbStore.Entry(entry.getAddress(), entry.getValue(),
					entry.getStore().newBuilder().del(path.getTrailingPath()).build()));
			return this;
		}

		/**
		 * Keeps the sub-store if there is one, otherwise removes the whole entry, since an entry
		 * must hold at least one part.
		 */
		public PbStore.Builder delValue(PbStoreAddress address) {
			int searchRes = find(entries, address);
			if(searchRes >= 0) {
				Entry oldEntry = entries.get(searchRes);
				if(oldEntry.hasStore()) {
					entries.set(searchRes, new Entry(address, oldEntry.getStore()));
				} else {
					entries.remove(searchRes);
				}
			}
			return this;
		}

		public PbStore.Builder delValue(String address) {
			return delValue(PbStoreAddress.newInstance(address));
		}

		/**
		 * Walks to the sub-store of the first address and removes the value at the rest of the
		 * path there; missing steps change nothing.
		 */
		public PbStore.Builder delValue(PbStorePath path) {
			PbArguments.checkNotNull(path, "path"); //$NON-NLS-1$
			if(path.isEmpty()) {
				throw new java.lang.IllegalArgumentException("Path is empty."); //$NON-NLS-1$
			}
			if(path.length() == 1) {
				return delValue(path.getFirstAddress());
			}
			int searchRes = find(entries, path.getFirstAddress());
			if(searchRes < 0) {
				return this;
			}
			PbStore.Entry entry = entries.get(searchRes);
			if(!entry.hasStore()) {
				// Path to delete does not exist.
				return this;
			}
			entries.set(searchRes, new PbStore.Entry(entry.getAddress(), entry.getValue(),
					entry.getStore().newBuilder().delValue(path.getTrailingPath()).build()));
			return this;
		}

		/**
		 * Mirror of delValue: keeps the value if there is one, otherwise removes the entry.
		 */
		public de.galberex.pb.PbStore.Builder delStore(de.galberex.pb.PbStoreAddress address) {
			int searchRes = find(entries, address);
			if(searchRes >= 0) {
				Entry oldEntry = entries.get(searchRes);
				if(oldEntry.hasValue()) {
					entries.set(searchRes, new Entry(address, oldEntry.getValue()));
				} else {
					entries.remove(searchRes);
				}
			}
			return this;
		}

		public PbStore.Builder delStore(String address) {
			return delStore(PbStoreAddress.newInstance(address));
		}

		/**
		 * Walks to the sub-store of the first address and removes the sub-store at the rest of the
		 * path there; missing steps change nothing.
		 */
		public de.galberex.pb.PbStore.Builder delStore(de.galberex.pb.PbStorePath path) {
			PbArguments.checkNotNull(path, "path"); //$NON-NLS-1$
			if(path.isEmpty()) {
				throw new java.lang.IllegalArgumentException("Path is empty."); //$NON-NLS-1$
			}
			if(path.length() == 1) {
				return delStore(path.getFirstAddress());
			}
			int searchRes = find(entries, path.getFirstAddress());
			if(searchRes < 0) {
				return this;
			}
			PbStore.Entry entry = entries.get(searchRes);
			if(!entry.hasStore()) {
				// Path to delete does not exist.
				return this;
			}
			entries.set(searchRes, new PbStore.Entry(entry.getAddress(), entry.getValue(),
					entry.getStore().newBuilder().delStore(path.getTrailingPath()).build()));
			return this;
		}

		/**
		 * Keys are the indices formatted by PbIntegers.toString, padded with '0' to the width
		 * getDigitCount gives for the largest index; with a width of 2, index 7 becomes "07".
		 * Existing values at those keys are overwritten, other entries stay.
		 */
		public de.galberex.pb.PbStore.Builder setValueList(de.galberex.pb.PbStringList values) {
			PbArguments.checkNotNull(values, "values"); //$NON-NLS-1$
			int digitCount = PbIntegers.getDigitCount(values.size() - 1);
			int i = 0;
			for(java.lang.String value : values) {
				setValue(PbIntegers.toString(i, digitCount, '0'), value);
				i++;
			}
			return this;
		}

		/**
		 * Same numbering as setValueList; each element is stored via toString, so a null element
		 * throws NullPointerException after the earlier elements were already set.
		 */
		public de.galberex.pb.PbStore.Builder setValueCollection(java.util.Collection<?> values) {
			PbArguments.checkNotNull(values, "values"); //$NON-NLS-1$
			int digitCount = PbIntegers.getDigitCount(values.size() - 1);
			int i = 0;
			for(java.lang.Object value : values) {
				setValue(PbIntegers.toString(i, digitCount, '0'), value.toString());
				i++;
			}
			return this;
		}

		/**
		 * Keys and values are converted with toString; keys whose strings coincide overwrite each
		 * other in the map's iteration order, and a null key or value throws NullPointerException.
		 */
		public de.galberex.pb.PbStore.Builder setValueMap(java.util.Map<?, ?> values) {
			PbArguments.checkNotNull(values, "values"); //$NON-NLS-1$
			for(java.util.Map.Entry<?, ?> entry : values.entrySet()) {
				setValue(entry.getKey().toString(), entry.getValue().toString());
			}
			return this;
		}

		@Deprecated
		public de.galberex.pb.PbStore.Builder setStoreCollection(java.util.Collection<de.galberex.pb.PbStore> stores) {
			PbArguments.checkNotNull(stores, "stores"); //$NON-NLS-1$
			int digitCount = PbIntegers.getDigitCount(stores.size() - 1);
			int i = 0;
			for(de.galberex.pb.PbStore store : stores) {
				setStore(PbIntegers.toString(i, digitCount, '0'), store);
				i++;
			}
			return this;
		}

		/**
		 * For each entry of other: a value here is kept unless override is true and other has a
		 * value; a missing value here is taken from other. Sub-stores present on both sides are
		 * merged recursively with the same override flag. Example: here a=1, other a=2 gives a=1
		 * without override and a=2 with it.
		 */
		public de.galberex.pb.PbStore.Builder merge(PbStore other, boolean override) {
			if(other == null) {
				throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("other")); //$NON-NLS-1$
			}
			for(de.galberex.pb.PbStore.Entry otherEntry : other.entries()) {
				int searchRes = find(entries, otherEntry);
				if(searchRes >= 0) {
					Entry entry = entries.get(searchRes);
					java.lang.String newValue;
					if(entry.hasValue()) {
						if(otherEntry.hasValue() && override) {
							newValue = otherEntry.getValue();
						} else {
							newValue = entry.getValue();
						}
					} else {
						newValue = otherEntry.getValue();
					}
					de.galberex.pb.PbStore newStore;
					if(entry.hasStore()) {
						if(otherEntry.hasStore()) {
							// When both sides hold the same sub-store instance, merging would
							// change nothing, so the rebuild is skipped.
							if(entry.getStore() != otherEntry.getStore()) {
								newStore = newInstance(entry.getStore()).merge(otherEntry.getStore(), override).build();
							} else {
								newStore = entry.getStore();
							}
						} else {
							newStore = entry.getStore();
						}
					} else {
						newStore = otherEntry.getStore();
					}
					Entry newEntry;
					// Reference comparisons detect when the result equals one of the existing
					// entries, which is then reused instead of allocating a new one.
					if(entry.getValue() == newValue && entry.getStore() == newStore) {
						newEntry = entry;
					} else if(otherEntry.getValue() == newValue && otherEntry.getStore() == newStore) {
						newEntry = otherEntry;
					} else {
						newEntry = new Entry(entry.getAddress(), newValue, newStore);
					}
					entries.set(searchRes, newEntry);
				} else {
					// Addresses only in other take other's entry unchanged, at its sorted
					// position.
					int insertionPoint = -1 * (searchRes + 1);
					entries.add(insertionPoint, otherEntry);
				}
			}
			return this;
		}

		/**
		 * For each address both stores share, a value here is dropped whenever other has any value
		 * there, equal or not, and sub-stores are subtracted recursively. Example: here a=1 with
		 * {b=2, c=3}, other a=9 with {b=0}, gives a with no value and {c=3}.
		 */
		public de.galberex.pb.PbStore.Builder subtract(PbStore other) {
			if(other == null) {
				throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("other")); //$NON-NLS-1$
			}
			for(de.galberex.pb.PbStore.Entry otherEntry : other.entries()) {
				int searchRes = find(entries, otherEntry);
				if(searchRes >= 0) {
					Entry entry = entries.get(searchRes);
					java.lang.String newValue = null;
					if(entry.hasValue()) {
						if(!otherEntry.hasValue()) {
							newValue = entry.getValue();
						}
					}
					de.galberex.pb.PbStore newStore = null;
					if(entry.hasStore()) {
						if(otherEntry.hasStore()) {
							// Subtract the sub-stores recursively; an empty result drops the sub-store.
							newStore = PbStore.Builder
									.newInstance(entry.getStore()).subtract(otherEntry.getStore()).build();
							// A sub-store left empty by subtraction is dropped, so an entry does
							// not keep an empty sub-store from this step.
							if(newStore.isEmpty()) {
								newStore = null;
							}
						} else {
							newStore = entry.getStore();
						}
					}
					// newValue and newStore are taken from the entry itself when kept, so identity
					// comparison detects an unchanged entry.
					if(newValue == entry.getValue() && newStore == entry.getStore()) {
						// Nothing has changed.
						continue;
					}
					// Both parts gone means the entry would break the Entry invariant, so it is
					// removed instead.
					if(newValue == null && newStore == null) {
						entries.remove(searchRes);
					} else {
						Entry newEntry = new Entry(entry.getAddress(), newValue, newStore);
						entries.set(searchRes, newEntry);
					}
				}
			}
			return this;
		}

		/**
		 * Nesting limit for every decoder here; text decoding stops quietly with a warning at this
		 * depth, binary decoding throws PbParsingException.
		 */
		private static final int MAX_DECODING_DEPTH = 100;

		/**
		 * Each line is split at its first '=' or '.'. "x=3" sets value x; "a.b=1" and "a.c.d=2"
		 * are gathered under prefix a as "b=1" and "c.d=2" and decoded recursively into the
		 * sub-store a. Lines with neither character are skipped.
		 */
		private de.galberex.pb.PbStore.Builder decodeFromStringList(java.util.List<java.lang.String> list, int stackDepth) {
			if(list == null) {
				throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("list")); //$NON-NLS-1$
			}
			java.util.Map<java.lang.String, java.util.List<java.lang.String>> prefixLines;
			prefixLines = new java.util.HashMap<java.lang.String, java.util.List<java.lang.String>>();
			java.lang.String linesPrefix = null;
			java.util.List<java.lang.String> lines = null;
			// At the limit the builder is returned unchanged, so the sub-store at this level is
			// built empty.
			if(stackDepth == MAX_DECODING_DEPTH) {
				if(de.galberex.pb.PbStore.LOGGER.isLoggable(java.util.logging.Level.WARNING)) {
					de.galberex.pb.PbStore.LOGGER.warning(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.value("MAX_DECODING_DEPTH", MAX_DECODING_DEPTH) + " reached -> Abort decoding."); //$NON-NLS-1$//$NON-NLS-2$
				}
				// Recursion depth limit reached; sub-stores below this level are not decoded.
				return this;
			}
			for(java.lang.String line : list) {
				char separator = '\0';
				java.lang.String prefix = null;
				// Only the first '=' or '.' counts, so a value may contain either character, while
				// the trimmed text before it becomes the address.
				for(int j = 0; j < line.length(); j++) {
					if(line.charAt(j) == '=' || line.charAt(j) == '.') {
						prefix = line.substring(0, j).trim();
						// An invalid prefix leaves separator at '\0', so the whole line is skipped
						// after the warning.
						if(PbStoreAddress.isOk(prefix)) {
							separator = line.charAt(j);
							line = line.substring(j + 1);
						} else {
							if(de.galberex.pb.PbStore.LOGGER.isLoggable(java.util.logging.Level.WARNING)) {
								de.galberex.pb.PbStore.LOGGER.warning("Invalid " + de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.value("prefix", //$NON-NLS-1$//$NON-NLS-2$
										prefix) + " -> Ignore line."); //$NON-NLS-1$
							}
							prefix = null;
						}
						break;
					}
				}
				// if separator is still '\0' the line does not have the correct format
				if(separator == '=') {
					// The value part is not trimmed; a later line with the same address overwrites
					// an earlier value.
					line = de.galberex.pb.PbStore.unescape(line);
					setValue(prefix, line);
				} else if(separator == '.') {
					// A change of prefix stores the lines gathered so far, so each map entry
					// always holds all lines seen for its prefix.
					if(linesPrefix != null && !linesPrefix.equals(prefix)) {
						prefixLines.put(linesPrefix, lines);
						linesPrefix = null;
						lines = null;
					}
					if(linesPrefix == null) {
						linesPrefix = prefix;
						// Reopens the list of a prefix seen earlier, so non-adjacent lines under
						// the same prefix still end up in one sub-store.
						lines = prefixLines.get(prefix);
						if(lines == null) {
							lines = new java.util.ArrayList<java.lang.String>();
						}
					}
					// A bare "a." adds no line but still registers prefix a, which later produces
					// an empty sub-store, matching what the encoder writes for an empty sub-store.
					if(line.length() > 0) {
						lines.add(line);
					}
				}
			}
			if(linesPrefix != null) {
				prefixLines.put(linesPrefix, lines);
				linesPrefix = null;
				lines = null;
			}
			// HashMap order does not matter here because setStore inserts each sub-store at its
			// sorted position.
			for(java.lang.String prefix : prefixLines.keySet()) {
				lines = prefixLines.get(prefix);
				de.galberex.pb.PbStore subStore = newInstance().decodeFromStringList(lines, stackDepth + 1).build();
				// setStore keeps a value set earlier by an "a=..." line for the same address.
				setStore(prefix, subStore);
			}
			return this;
		}

		@com.google.gwt.core.shared.GwtIncompatible
		private de.galberex.pb.PbStore.Builder decodeFromDecodingStream(de.galberex.pb.deprecated.PbDeprecatedDecoder decoder, int stackDepth) throws PbParsingException {
			if(decoder == null) {
				throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("decoder")); //$NON-NLS-1$
			}
			if(stackDepth == MAX_DECODING_DEPTH) {
				throw new de.galberex.pb.PbParsingException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.value("MAX_DECODING_DEPTH", MAX_DECODING_DEPTH) + " reached."); //$NON-NLS-1$//$NON-NLS-2$
			}
			long storeLength = decoder.decodeLong();
			// A negative length, or one PbIntegers.isOk rejects, is treated as corrupt input.
			if(!PbIntegers.isOk(storeLength) || storeLength < 0) {
				throw new de.galberex.pb.PbParsingException("Invalid " + de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.value("store length", storeLength) + "."); //$NON-NLS-1$//$NON-NLS-2$
			}
			for(long i = 0; i < storeLength; i++) {
				java.lang.String addressStr = decoder.decodeString();
				// Addresses are checked before use, so invalid address text ends decoding with
				// PbParsingException.
				if(!PbStoreAddress.isOk(addressStr)) {
					throw new de.galberex.pb.PbParsingException("Invalid address: " + addressStr); //$NON-NLS-1$
				}
				PbStoreAddress address = PbStoreAddress.newInstance(addressStr);
				java.lang.String value = decoder.decodeOptionalString();
				if(value != null) {
					setValue(address, value);
				}
				// The flag comes after the value; when it is true the nested store follows
				// immediately and is read at the next depth.
				boolean subStoreExists = decoder.decodeBool();
				if(subStoreExists) {
					PbStore subStore = newInstance().decodeFromDecodingStream(decoder, stackDepth + 1).build();
					setStore(address, subStore);
				}
			}
			return this;
		}

		/**
		 * Same layout as decodeFromDecodingStream, read with PbDecoder; the optional value arrives
		 * as PbOptional instead of null.
		 */
		private de.galberex.pb.PbStore.Builder decodeFromDecoder(PbDecoder decoder, int stackDepth) throws PbParsingException {
			PbArguments.checkNotNull(decoder, "decoder"); //$NON-NLS-1$
			if(stackDepth == MAX_DECODING_DEPTH) {
				throw new de.galberex.pb.PbParsingException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.value("MAX_DECODING_DEPTH", MAX_DECODING_DEPTH) + " reached."); //$NON-NLS-1$//$NON-NLS-2$
			}
			int storeLength = decoder.decodeLength();
			for(int i = 0; i < storeLength; i++) {
				java.lang.String addressStr = decoder.decodeString();
				if(!PbStoreAddress.isOk(addressStr)) {
					throw new de.galberex.pb.PbParsingException("Invalid address: " + addressStr); //$NON-NLS-1$
				}
				PbStoreAddress address = PbStoreAddress.newInstance(addressStr);
				PbOptional<java.lang.String> value = decoder.decodeOptionalString();
				if(value.isPresent()) {
					setValue(address, value.get());
				}
				boolean subStoreExists = decoder.decodeBool();
				if(subStoreExists) {
					PbStore subStore = newInstance().decodeFromDecoder(decoder, stackDepth + 1).build();
					setStore(address, subStore);
				}
			}
			return this;
		}

		@com.google.gwt.core.shared.GwtIncompatible
		private de.galberex.pb.PbStore.Builder decodeFromStream(java.io.InputStream in, de.galberex.pb.PbStore.EncodingType encodingType) throws PbParsingException, java.io.IOException {
			if(in == null) {
				throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("in")); //$NON-NLS-1$
			}
			if(encodingType == null) {
				throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("encodingType")); //$NON-NLS-1$
			}
			switch(encodingType) {
				case TEXTUAL_ENCODING:
					java.util.List<java.lang.String> lines = new java.util.ArrayList<java.lang.String>();
					// "UTF8" is a charset alias Java accepts, so the text form is always read as
					// UTF-8.
					java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(in, "UTF8"));
					try {
						java.lang.String line = reader.readLine();
						while(line != null) {
							lines.add(line);
							line = reader.readLine();
						}
					} finally {
						try {
							// Closing the reader also closes the stream passed in, so after text
							// decoding the caller's stream is closed.
							reader.close();
						} catch(java.io.IOException e) {
							de.galberex.pb.PbStore.LOGGER.log(java.util.logging.Level.WARNING, "Could not close reader."); //$NON-NLS-1$
						}
					}
					return decodeFromStringList(lines, 0);
				case BINARY_ENCODING:
					// The binary path wraps the stream and starts at depth 0; it does not close
					// the stream itself.
					return decodeFromDecodingStream(de.galberex.pb.deprecated.PbDeprecatedDecoder.newInstance(in), 0);
				default:
					throw new PbUnimplementedException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.enumValueNotImplemented("encodingType", encodingType));
			}
		}

		@com.google.gwt.core.shared.GwtIncompatible
		private de.galberex.pb.PbStore.Builder decodeFromBuffer(PbDeprecatedBuffer buffer, EncodingType encodingType) throws PbParsingException {
			PbDeprecatedBufferInputStream in = new PbDeprecatedBufferInputStream(buffer);
			try {
				return decodeFromStream(in, encodingType);
			} catch(java.io.IOException e) {
				throw new java.lang.AssertionError(e);
			} finally {
				try {
					in.close();
				} catch(java.io.IOException e) {
					de.galberex.pb.PbStore.LOGGER.log(java.util.logging.Level.WARNING, "Could not close stream."); //$NON-NLS-1$
				}
			}
		}

		/**
		 * Splits raw bytes into lines at CR, LF or CRLF and decodes each line as UTF-8. For
		 * "a=1\r\nb=2" the lines are "a=1" and "b=2"; a terminator at the very end adds no empty
		 * line.
		 */
		private de.galberex.pb.PbStore.Builder internalDecodeFromTextBuffer(PbBuffer buffer) {
			PbArguments.checkNotNull(buffer, "buffer"); //$NON-NLS-1$

			java.util.List<java.lang.String> lines = new java.util.ArrayList<java.lang.String>();
			int pos = 0;
			int lineStart = 0;
			while(pos < buffer.size()) {
				// A lone CR ends a line by itself; a directly following LF is consumed as part of
				// the same terminator.
				if(buffer.read(pos) == '\r') {
					try {
						lines.add(buffer.readString(lineStart, pos - lineStart, "UTF-8"));
					} catch(java.io.UnsupportedEncodingException e) {
						throw new java.lang.AssertionError(e);
					}
					pos++;
					if(pos < buffer.size()) {
						if(buffer.read(pos) == '\n') {
							pos++;
						}
					}
					lineStart = pos;
				} else if(buffer.read(pos) == '\n') {
					try {
						lines.add(buffer.readString(lineStart, pos - lineStart, "UTF-8"));
					} catch(java.io.UnsupportedEncodingException e) {
						throw new java.lang.AssertionError(e);
					}
					pos++;
					lineStart = pos;
				} else {
					pos++;
					// The last line has no terminator, so it is added when pos reaches the end of
					// the buffer.
					if(pos == buffer.size()) {
						try {
							lines.add(buffer.readString(lineStart, pos - lineStart, "UTF-8"));
						} catch(java.io.UnsupportedEncodingException e) {
							throw new java.lang.AssertionError(e);
						}
					}
				}
			}
			return decodeFromStringList(lines, 0);
		}

		/**
		 * Decodes the binary form from the buffer starting at depth 0.
		 */
		private de.galberex.pb.PbStore.Builder internalDecodeFromBuffer(PbBuffer buffer) throws PbParsingException {
			PbArguments.checkNotNull(buffer, "buffer"); //$NON-NLS-1$

			return decodeFromDecoder(PbDecoder.newInstance(buffer), 0);
		}

		/**
		 * An empty builder gives the shared empty instance; otherwise a new store with a copy of
		 * the list, so the builder can still be changed afterwards.
		 */
		public PbStore build() {
			if(entries.isEmpty()) {
				return de.galberex.pb.PbStore.getEmptyInstance();
			}
			return new PbStore(this);
		}

		/**
		 * Builds a snapshot only to render it as text.
		 */
		@java.lang.Override
		public java.lang.String toString() {
			return build().toString();
		}
	}

	/**
	 * Reverses escape: "%%" becomes '%', and '%' followed by six hex digits becomes that code
	 * point. Anything else after '%' is logged, the '%' is kept, and the following characters are
	 * copied literally.
	 */
	private static final java.lang.String unescape(java.lang.String stringToUnescape) {
		java.lang.StringBuilder sb = new java.lang.StringBuilder(stringToUnescape.length());
		for(int i = 0; i < stringToUnescape.length(); i++) {
			if(stringToUnescape.charAt(i) == '%') {
				// The check on i guards against reading past the end when '%' is the last
				// character.
				if(i < stringToUnescape.length() - 1 && stringToUnescape.charAt(i + 1) == '%') {
					//'%','%' escaped
					sb.append('%');
					i++;
				} else {
					// i < length - 6 ensures six characters exist after '%'; for "a%00000A"
					// (length 8) the '%' at 1 passes because 1 < 2.
					if(i < stringToUnescape.length() - 6) {
						java.lang.String hexstr = stringToUnescape.substring(i + 1, i + 1 + 6);
						try {
							int unicode = Integer.parseInt(hexstr, 16);
							// A number PbChars.isCodePointOk rejects falls through to the warning,
							// just like non-hex text.
							if(de.galberex.pb.PbChars.isCodePointOk(unicode)) {
								sb.appendCodePoint(unicode);
								i += 6;
								continue;
							}
						} catch(java.lang.NumberFormatException e) {
							// handled by the warning below
						}
					}
					if(LOGGER.isLoggable(java.util.logging.Level.WARNING)) {
						LOGGER.warning(
								"Invalid " + de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.value("Escaping", stringToUnescape.substring(i + 1, Math.min(i + 1 + 6, stringToUnescape.length()))) + ".");
					}
					sb.append('%');
				}
			} else {
				sb.append(stringToUnescape.charAt(i));
			}
		}
		return sb.toString();
	}

	/**
	 * Covers the C0 controls 0x00–0x1F and DEL with the C1 controls 0x7F–0x9F; since CR and LF are
	 * among them, an escaped value always stays on one line.
	 */
	private static boolean isOtherControl(int codePoint) {
		return codePoint >= 0x00 && codePoint <= 0x1F || codePoint >= 0x7F && codePoint <= 0x9F;
	}

	/**
	 * Walks code points, so surrogate pairs are copied whole. "50%" becomes "50%%", and a control
	 * character becomes '%' plus its code point in six hex digits, the form unescape reads back.
	 */
	private static final java.lang.String escape(java.lang.String stringToEscape) {
		java.lang.StringBuilder sb = new java.lang.StringBuilder(stringToEscape.length());
		de.galberex.pb.PbCodePointIterator it = de.galberex.pb.PbCodePointIterator.newInstance(stringToEscape);
		while(it.hasNext()) {
			int codePoint = it.next();
			if(isOtherControl(codePoint)) {
				sb.append("%").append(PbIntegers.toHexString(codePoint, 6));
			} else if(codePoint == '%') {
				sb.append('%').append('%');
			} else {
				sb.appendCodePoint(codePoint);
			}
		}
		return sb.toString();
	}

	/**
	 * Searches by the entry's address only; value and store do not affect the position.
	 */
	private static int find(java.util.List<de.galberex.pb.PbStore.Entry> list, de.galberex.pb.PbStore.Entry entry) {
		return find(list, entry.getAddress());
	}

	// Binary search by address: index if found, otherwise -(insertion point + 1).
	private static int find(java.util.List<de.galberex.pb.PbStore.Entry> list, de.galberex.pb.PbStoreAddress address) {
		// If the key sorts between entries 0 and 1, the loop ends with low = 1 and -2 is returned;
		// callers recover insertion point 1 as -1 * (searchRes + 1).
		int low = 0;
		int high = list.size() - 1;
		while(low <= high) {
			// The unsigned shift keeps the midpoint correct even when low + high exceeds
			// Integer.MAX_VALUE.
			int mid = (low + high) >>> 1;
			Entry entry = list.get(mid);
			int cmp = entry.getAddress().compareTo(address);
			if(cmp < 0) {
				low = mid + 1;
			} else if(cmp > 0) {
				high = mid - 1;
			} else {
				return mid; // key found
			}
		}
		return -(low + 1); // key not found
	}

	/**
	 * Produces the text form without terminators; toString joins it with '\n' and encodeToStream
	 * ends every line with '\n'.
	 */
	public java.util.List<java.lang.String> encodeToStringList() {
		java.util.List<java.lang.String> result = new java.util.ArrayList<java.lang.String>(entries.size());
		encodeToStringList(this, result, "");
		return result;
	}

	/**
	 * Writes all values of a store before its sub-stores, each group in address order, with prefix
	 * growing by "address." per level. {x=1, a={b=2, c={}}} gives "x=1", "a.b=2", "a.c.".
	 */
	private void encodeToStringList(de.galberex.pb.PbStore store, java.util.List<java.lang.String> list, java.lang.String prefix) {
		if(store == null) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("store")); //$NON-NLS-1$
		}
		if(list == null) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("list")); //$NON-NLS-1$
		}
		if(prefix == null) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("prefix")); //$NON-NLS-1$
		}

		// values are written directly as prefix + address + '=' + escaped value
		for(de.galberex.pb.PbStore.Entry entry : store.entries()) {
			if(entry.hasValue()) {
				java.lang.String escapedValue = escape(entry.getValue());
				// Presized to the exact line length: prefix, address, '=' and the escaped value.
				java.lang.StringBuilder subValueNameBuilder = new java.lang.StringBuilder(prefix.length() + entry.getAddress().toString().length() + 1 + escapedValue.length());
				subValueNameBuilder.append(prefix).append(entry.getAddress()).append('=').append(escapedValue);
				java.lang.String subValueName = subValueNameBuilder.toString();
				list.add(subValueName);
			}
		}

		// sub-stores are written indirectly, indicated by a terminating dot (.)
		for(de.galberex.pb.PbStore.Entry entry : store.entries()) {
			if(entry.hasStore()) {
				java.lang.StringBuilder subStoreNameBuilder = new java.lang.StringBuilder(prefix.length() + entry.getAddress().toString().length() + 1);
				subStoreNameBuilder.append(prefix).append(entry.getAddress()).append('.');
				java.lang.String subStoreName = subStoreNameBuilder.toString();
				// An empty sub-store still needs a line, written as the bare prefix ending in '.',
				// otherwise it would vanish on decoding.
				if(entry.getStore().isEmpty()) {
					list.add(subStoreName);
				} else {
					encodeToStringList(entry.getStore(), list, subStoreName);
				}
			}
		}
	}

	@GwtIncompatible
	public static void logComparison(java.util.List<java.lang.String> result, java.lang.String prefix, PbStore store1, PbStore store2) {
		if(result == null) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("result")); //$NON-NLS-1$
		}
		if(prefix == null) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("prefix")); //$NON-NLS-1$
		}
		if(store1 == null) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("store1")); //$NON-NLS-1$
		}
		if(store2 == null) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("store2")); //$NON-NLS-1$
		}
		// The TreeSet merges both address sets without duplicates and yields them in natural
		// address order.
		java.util.TreeSet<PbStoreAddress> addresses = new java.util.TreeSet<de.galberex.pb.PbStoreAddress>();
		for(PbStoreAddress address : store1.addresses()) {
			addresses.add(address);
		}
		for(PbStoreAddress address : store2.addresses()) {
			addresses.add(address);
		}
		for(PbStoreAddress address : addresses) {
			java.lang.String value1 = store1.value(address);
			java.lang.String value2 = store2.value(address);
			if(value1 != null) {
				if(value2 == null) {
					// Value has been deleted.
					result.add("(-) " + prefix + address + "=" + value1); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					// Value has not been changed.
					if(value1.equals(value2)) {
						result.add("    " + prefix + address + "=" + value1); //$NON-NLS-1$ //$NON-NLS-2$
					} else {
						result.add("(*) " + prefix + address + "=" + value1); //$NON-NLS-1$ //$NON-NLS-2$
						result.add("new " + prefix + address + "=" + value2); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			} else {
				if(value2 != null) {
					// New value.
					result.add("(+) " + prefix + address + "=" + value2); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					// value does not exist in either store.
				}
			}
			// compare store
			de.galberex.pb.PbStore subStore1 = store1.store(address);
			de.galberex.pb.PbStore subStore2 = store2.store(address);
			if(subStore1 != null || subStore2 != null) {
				if(subStore1 == null) {
					result.add("(+) " + prefix + address + "."); //$NON-NLS-1$ //$NON-NLS-2$
					// A missing side is treated as empty after its marker line, so every entry of
					// the other side's sub-store shows up as an addition or a deletion in the
					// recursive call.
					subStore1 = de.galberex.pb.PbStore.Builder.newInstance().build();
				}
				if(subStore2 == null) {
					result.add("(-) " + prefix + address + "."); //$NON-NLS-1$ //$NON-NLS-2$
					subStore2 = de.galberex.pb.PbStore.Builder.newInstance().build();
				}
				logComparison(result, prefix + address + ".", subStore1, subStore2); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Writes the length as a long, then per entry the address, the optional value and the optional
	 * sub-store, the order decodeFromDecoder reads back.
	 */
	public void encodeToEncoder(PbEncoder out) {
		PbArguments.checkNotNull(out, "out"); //$NON-NLS-1$
		out.encodeLong(length());
		for(de.galberex.pb.PbStore.Entry entry : entries()) {
			out.encodeString(entry.getAddress().toString());
			// ofNullable turns a missing part into an empty optional for the encoder.
			out.encodeOptionalString(PbOptional.ofNullable(entry.getValue()));
			out.encodeOptionalStore(PbOptional.ofNullable(entry.getStore()));
		}
	}

	/**
	 * Estimate passed as the initial size of the PbEncoder: one byte for an empty store, otherwise
	 * 2 (3 from 256 entries) plus, per entry, the address length with 1 to 3 overhead bytes, a
	 * value flag with the value similarly, and a store flag with the sub-store's estimate. Store
	 * {a=1} gives 2+3+1+3+1 = 10. Lengths are String.length char counts.
	 */
	public int approximateEncodedByteSize() {
		if(length() == 0) {
			return 1;
		}
		int size = 1 + 1;
		if(length() >= 256) {
			size += 1;
		}
		for(de.galberex.pb.PbStore.Entry entry : entries()) {
			java.lang.String address = entry.getAddress().toString();
			size += address.length();
			if(address.length() == 0) {
				size += 1;
			} else if(address.length() < 256) {
				size += 1 + 1;
			} else {
				size += 1 + 2;
			}
			PbOptional<java.lang.String> value = PbOptional.ofNullable(entry.getValue());
			size += 1;
			if(value.isPresent()) {
				size += value.get().length();
				if(value.get().length() == 0) {
					size += 1;
				} else if(value.get().length() < 256) {
					size += 1 + 1;
				} else {
					size += 1 + 2;
				}
			}
			PbOptional<de.galberex.pb.PbStore> store = PbOptional.ofNullable(entry.getStore());
			size += 1;
			if(store.isPresent()) {
				size += store.get().approximateEncodedByteSize();
			}
		}
		return size;
	}

	@com.google.gwt.core.shared.GwtIncompatible
	public void encodeToEncoder(de.galberex.pb.deprecated.PbDeprecatedEncoder out) throws java.io.IOException {
		if(out == null) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("out")); //$NON-NLS-1$
		}
		// Encode store length
		out.encodeLong(length());
		// Encode entries
		for(de.galberex.pb.PbStore.Entry entry : entries()) {
			out.encodeString(entry.getAddress().toString());
			out.encodeOptionalString(entry.getValue());
			out.encodeOptionalStore(entry.getStore());
		}
	}

	@com.google.gwt.core.shared.GwtIncompatible
	public void encodeToStream(java.io.OutputStream out, de.galberex.pb.PbStore.EncodingType encodingType) throws java.io.IOException {
		if(out == null) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("out")); //$NON-NLS-1$
		}
		if(encodingType == null) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("encodingType")); //$NON-NLS-1$
		}
		switch(encodingType) {
			case TEXTUAL_ENCODING:
				java.io.Writer writer;
				try {
					writer = new java.io.BufferedWriter(new java.io.OutputStreamWriter(out, "UTF8"));
				} catch(java.io.UnsupportedEncodingException e) {
					// essentially impossible
					throw new java.lang.AssertionError(e);
				}
				try {
					// The text is produced in full before writing, so a store is never partly
					// encoded because of an encoding error.
					java.util.List<java.lang.String> list = encodeToStringList();
					for(java.lang.String line : list) {
						// write value to outputStream
						writer.write(line + "\n");
					}
					writer.flush();
				} finally {
					try {
						writer.close();
					} catch(java.io.IOException e) {
						LOGGER.log(java.util.logging.Level.WARNING, "Could not close writer.");
					}
				}
				break;
			case BINARY_ENCODING:
				encodeToEncoder(de.galberex.pb.deprecated.PbDeprecatedEncoder.newInstance(out));
				break;
			default:
				throw new PbUnimplementedException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.enumValueNotImplemented("encodingType", encodingType));
		}
	}

	@com.google.gwt.core.shared.GwtIncompatible
	public void encodeToFile(java.io.File file, EncodingType encodingType) throws java.io.IOException {
		if(file == null) {
			throw new java.lang.IllegalArgumentException(de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull("file")); //$NON-NLS-1$
		}
		// getParentFile is null for a bare file name; then no parent directory is created.
		java.io.File parent = file.getParentFile();
		if(parent != null) {
			Files.createDirectories(parent.toPath());
		}
		java.io.OutputStream out = new java.io.BufferedOutputStream(new java.io.FileOutputStream(file));
		try {
			encodeToStream(out, encodingType);
		} finally {
			try {
				out.close();
			} catch(java.io.IOException e) {
				LOGGER.log(java.util.logging.Level.WARNING, "Could not close stream.");
			}
		}
	}

	@com.google.gwt.core.shared.GwtIncompatible
	public de.galberex.pb.deprecated.PbDeprecatedBuffer encodeToBuffer(de.galberex.pb.PbStore.EncodingType encodingType) {
		de.galberex.pb.deprecated.PbDeprecatedBufferOutputStream stream = new de.galberex.pb.deprecated.PbDeprecatedBufferOutputStream();
		try {
			encodeToStream(stream, encodingType);
		} catch(java.io.IOException e) {
			throw new java.lang.AssertionError(e); // won't happen
		} finally {
			try {
				stream.close();
			} catch(java.io.IOException e) {
				LOGGER.log(java.util.logging.Level.WARNING, "Could not close stream.");
			}
		}
		return stream.getBuffer();
	}

	/**
	 * Binary output is presized with approximateEncodedByteSize; text output with the sum of line
	 * lengths plus one per '\n'. Lines "x=1" and "a.b=2" give 4 + 6 = 10.
	 */
	public PbBuffer encodeToImmutableBuffer(PbStore.EncodingType type) {
		PbArguments.checkNotNull(type, "type"); //$NON-NLS-1$
		switch(type) {
			case BINARY_ENCODING: {
				PbEncoder encoder = PbEncoder.newInstance(approximateEncodedByteSize());
				encodeToEncoder(encoder);
				return encoder.toBuffer();
			}
			case TEXTUAL_ENCODING: {
				java.util.List<java.lang.String> list = encodeToStringList();
				// Counts chars rather than UTF-8 bytes, so the figure is only the starting size of
				// the buffer builder.
				int storeSize = 0;
				for(java.lang.String entry : list) {
					storeSize += entry.length() + 1;
				}
				de.galberex.pb.PbBuffer.Builder buffer = de.galberex.pb.PbBuffer.Builder.newInstance(storeSize);
				for(java.lang.String line : list) {
					buffer.appendUtf8(line + "\n");
				}
				return buffer.build();
			}
			default:
				throw new PbUnimplementedEnumError(type);
		}
	}

	@com.google.gwt.core.shared.GwtIncompatible
	public void logComparison(java.util.logging.Logger logger, java.util.logging.Level level, java.lang.String name, PbStore store, java.lang.String nameStore) {
		if(logger.isLoggable(level)) {
			java.util.ArrayList<java.lang.String> result = new java.util.ArrayList<java.lang.String>();
			PbStore.logComparison(result, "", this, store); //$NON-NLS-1$
			de.galberex.pb.deprecated.PbDeprecatedBufferOutputStream out = new de.galberex.pb.deprecated.PbDeprecatedBufferOutputStream();
			try {
				java.io.Writer writer = null;
				try {
					writer = new java.io.BufferedWriter(new java.io.OutputStreamWriter(out, "UTF8"));
				} catch(java.io.UnsupportedEncodingException e) {
					// essentially impossible
					throw new java.lang.AssertionError(e);
				}
				try {
					for(java.lang.String line : result) {
						// write value to outputStream
						writer.write(line + "\n");
					}
					writer.flush();
				} catch(java.io.IOException e) {
					throw new java.lang.AssertionError(e); // won't happen
				} finally {
					try {
						if(writer != null) {
							writer.close();
						}
					} catch(java.io.IOException e) {
						LOGGER.log(java.util.logging.Level.WARNING, "Could not close writer.");
					}
				}
			} finally {
				try {
					out.close();
				} catch(java.io.IOException e) {
					LOGGER.log(java.util.logging.Level.WARNING, "Could not close stream.");
				}
			}
			// The UTF-8 diff text is passed as parameter {0} of the message rather than
			// concatenated into it.
			logger.log(level, "Compare stores (" + name + " <-> " + nameStore + "): {0}", out.getBuffer());
		}
	}

}
