package de.galberex.xzwo.mns.payload;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.rtp.RtpPayloadType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * RTP-Map payload.
 */
public final class MnsPayloadRtpMap implements Iterable<MnsPayloadRtpMapEntry> {

	/**
	 * Shared by copyOf for every empty input, so empty maps never allocate.
	 */
	private final static MnsPayloadRtpMap EMPTY_INSTANCE = new MnsPayloadRtpMap(ImmutableList.of());

	/**
	 * @return The empty {@link MnsPayloadRtpMap} instance.
	 */
	public static MnsPayloadRtpMap getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Constructs a {@link MnsPayloadRtpMap} from the given {@code entries}.
	 * 
	 * @param entries A {@link List} of {@link MnsPayloadRtpMapEntry}.
	 * @return The new instance with the given {@code entries} copied.
	 * @throws NullPointerException If {@code entries} is {@code null} or contains {@code null} elements.
	 */
	public static MnsPayloadRtpMap copyOf(final List<MnsPayloadRtpMapEntry> entries) {
		PbArguments.checkNotNull(entries, "entries");

		// An empty list returns the shared empty instance rather than a new object, so identity
		// differs from non-empty results.
		if (entries.isEmpty()) {
			return getEmptyInstance();
		}
		else {
			return new MnsPayloadRtpMap(ImmutableList.copyOf(entries));
		}
	}

	public static MnsPayloadRtpMap restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private final ImmutableList<MnsPayloadRtpMapEntry> entries;

	private MnsPayloadRtpMap(final ImmutableList<MnsPayloadRtpMapEntry> entries) {
		PbArguments.checkNotNull(entries, "entries");

		this.entries = entries;
	}

	/**
	 * @return {@code true} if this {@link MnsPayloadRtpMap} has no {@link #size() entries}.
	 */
	public boolean isEmpty() {
		return entries.isEmpty();
	}

	/**
	 * @return The amount of {@link MnsPayloadRtpMapEntry entries} contained in this {@link MnsPayloadRtpMap}.
	 */
	public int size() {
		return entries.size();
	}

	/**
	 * @param entry A {@link MnsPayloadRtpMapEntry}.
	 * @return {@code true} if {@code entry} is contained in this {@link MnsPayloadRtpMap}.
	 */
	public boolean contains(final MnsPayloadRtpMapEntry entry) {
		return entries.contains(entry);
	}

	/**
	 * @param payloadType A {@link RtpPayloadType}.
	 * @return {@code true} if an entry with {@code payloadType} is contained in this {@link MnsPayloadRtpMap}.
	 * @throws NullPointerException If {@code payloadType} is {@code null}.
	 */
	public boolean contains(final RtpPayloadType payloadType) {
		return indexOf(payloadType) != -1;
	}

	/**
	 * @param map A {@link MnsPayloadRtpMap}.
	 * @return {@code true} if all entries of {@code map} are contained in this {@link MnsPayloadRtpMap}.
	 * @throws NullPointerException If {@code map} is {@code null}.
	 */
	public boolean containsAll(final MnsPayloadRtpMap map) {
		PbArguments.checkNotNull(map, "map");

		return entries.containsAll(map.entries);
	}

	/**
	 * Returns the first index of {@code entry}.
	 * 
	 * @param entry A {@link MnsPayloadRtpMapEntry}.
	 * @return The index of {@code entry} or {@code -1} if it is not contained.
	 * @throws NullPointerException If {@code entry} is {@code null}.
	 */
	public int indexOf(final MnsPayloadRtpMapEntry entry) {
		PbArguments.checkNotNull(entry, "entry");

		return entries.indexOf(entry);
	}

	/**
	 * Returns the first index of a {@link MnsPayloadRtpMapEntry} where {@link MnsPayloadRtpMapEntry#getPayloadType()} equals to the given
	 * {@code payloadType}.
	 * 
	 * @param payloadType A {@link RtpPayloadType}.
	 * @return The index of the {@link MnsPayloadRtpMapEntry} or {@code -1} if it is not contained.
	 * @throws NullPointerException If {@code payloadType} is {@code null}.
	 */
	public int indexOf(final RtpPayloadType payloadType) {
		PbArguments.checkNotNull(payloadType, "payloadType");

		for (int i = 0; i < entries.size(); ++i) {
			if (payloadType.equals(entries.get(i).getPayloadType())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the last index of {@code entry}.
	 * 
	 * @param entry A {@link MnsPayloadRtpMapEntry}.
	 * @return The index of {@code entry} or {@code -1} if it is not contained.
	 * @throws NullPointerException If {@code entry} is {@code null}.
	 */
	public int lastIndexOf(final MnsPayloadRtpMapEntry entry) {
		PbArguments.checkNotNull(entry, "entry");

		return entries.lastIndexOf(entry);
	}

	/**
	 * @param index The index.
	 * @return The {@link MnsPayloadRtpMapEntry entry} at the given {@code index}.
	 */
	public MnsPayloadRtpMapEntry get(final int index) {
		return entries.get(index);
	}

	@Override
	public Iterator<MnsPayloadRtpMapEntry> iterator() {
		return entries.iterator();
	}

	/**
	 * Reverses the entries of this {@link MnsPayloadRtpMap}.
	 * 
	 * @return A new {@link MnsPayloadRtpMap} with the {@link #entries} in reversed order.
	 */
	public MnsPayloadRtpMap reverse() {
		// The reversed view is copied into a new list, so the result does not depend on this map
		// afterwards.
		return copyOf(entries.reverse());
	}

	/**
	 * @param fromIndex The {@code fromIndex}.
	 * @param toIndex The {@code toIndex}.
	 * @return A new {@link MnsPayloadRtpMap} with {@link #entries} from the {@code fromIndex} (inclusive) to the {@code toIndex}
	 *         (exclusive).
	 */
	public MnsPayloadRtpMap subList(final int fromIndex, final int toIndex) {
		return copyOf(entries.subList(fromIndex, toIndex));
	}

	/**
	 * @return The array of {@link #entries}.
	 */
	public MnsPayloadRtpMapEntry[] toArray() {
		return entries.toArray(new MnsPayloadRtpMapEntry[size()]);
	}

	/**
	 * @param storeOptions The {@link PbStoreOptions}.
	 * @return A new {@link PbStore} with the store addresses also containing the entries amount.
	 * @see #restore
	 */
	public PbStore store(final PbStoreOptions storeOptions) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		int index = 0;
		for (final MnsPayloadRtpMapEntry entry : entries) {
			// Each address also encodes the total count; for three entries the indices 0, 1 and 2
			// are written with size 3.
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), entry.store(storeOptions));
		}
		return storeBuilder.build();
	}

	/**
	 * @return A new {@link MnsPayloadRtpMap.Builder} with the {@link MnsPayloadRtpMapEntry} of this {@link MnsPayloadRtpMap} set.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Lazily cached hash; safe to cache because the entry list is immutable. A real hash of 0 is
	 * recomputed each call.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			result = entries.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		else if (!(obj instanceof MnsPayloadRtpMap)) {
			return false;
		}

		final MnsPayloadRtpMap other = (MnsPayloadRtpMap)obj;
		// Early exit only when both cached hashes exist and differ; otherwise the entry lists
		// decide.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}

		if (!entries.equals(other.entries)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * {@link MnsPayloadRtpMap} Builder.
	 */
	public static final class Builder implements Iterable<MnsPayloadRtpMapEntry> {

		/**
		 * @return A new {@link Builder}.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * @param initialCapacity The initial capacity.
		 * @return A new {@link Builder}.
		 */
		public static Builder newInstance(final int initialCapacity) {
			return new Builder(initialCapacity);
		}

		/**
		 * @param entries The {@link MnsPayloadRtpMapEntry entries}.
		 * @return A new {@link Builder} with {@code entries} added to it.
		 * @throws NullPointerException If {@code entries} is {@code null}.
		 */
		public static Builder copyOf(final Collection<? extends MnsPayloadRtpMapEntry> entries) {
			return new Builder(entries);
		}

		/**
		 * @param source The {@link MnsPayloadRtpMap}.
		 * @return A new {@link Builder} with {@code source} set to it.
		 */
		public static Builder copyOf(final MnsPayloadRtpMap source) {
			return new Builder(source);
		}

		/**
		 * Creates a new {@link Builder} with the entries restored from the {@code store}.
		 * 
		 * @param store The {@link PbStore}.
		 * @throws NullPointerException If {@code store} is {@code null}.
		 * @see #store
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			// Sized by the number of sub-stores, while the loop runs over store.length(), which
			// may include absent slots skipped below.
			final Builder builder = Builder.newInstance(store.stores().size());
			// Iterates backwards and inserts at the front, so for duplicate payload types the entry with the lowest index is kept.
			for (int i = store.length() - 1; i >= 0; --i) {
				final PbOptional<PbStore> subStore = store.getStoreAt(i);
				if (subStore.isPresent()) {
					try {
						// Inserting at 0 keeps stored order; a later duplicate payload type
						// already inserted is removed by add, so the lower index wins.
						builder.add(0, MnsPayloadRtpMapEntry.restore(subStore.get()));
					}
					catch (final PbRestorationException e) {
						// Entries that cannot be restored are skipped.
					}
				}
			}
			return builder;
		}

		private final List<MnsPayloadRtpMapEntry> entries;

		private Builder() {
			this.entries = new ArrayList<>();
		}

		private Builder(final int initialCapacity) {
			this.entries = new ArrayList<>(initialCapacity);
		}

		private Builder(final Collection<? extends MnsPayloadRtpMapEntry> entries) {
			PbArguments.checkNotNull(entries, "entries");

			this.entries = new ArrayList<>(entries);
		}

		private Builder(final MnsPayloadRtpMap source) {
			PbArguments.checkNotNull(source, "source");

			this.entries = new ArrayList<>(source.entries);
		}

		/**
		 * @return The amount of {@link MnsPayloadRtpMapEntry} in this {@link Builder}.
		 */
		public int size() {
			return entries.size();
		}

		/**
		 * @return {@code true} if this {@link Builder} has no {@link MnsPayloadRtpMapEntry entries}.
		 */
		public boolean isEmpty() {
			return entries.isEmpty();
		}

		/**
		 * @param entry A {@link MnsPayloadRtpMapEntry}.
		 * @return {@code true} if {@code entry} is contained in this {@link Builder}.
		 * @throws NullPointerException If {@code entry} is {@code null}.
		 */
		public boolean contains(final MnsPayloadRtpMapEntry entry) {
			PbArguments.checkNotNull(entry, "entry");

			return entries.contains(entry);
		}

		/**
		 * @param payloadType A {@link RtpPayloadType}.
		 * @return {@code true} if an entry with {@code payloadType} is contained in this {@link Builder}.
		 * @throws NullPointerException If {@code payloadType} is {@code null}.
		 */
		public boolean contains(final RtpPayloadType payloadType) {
			return indexOf(payloadType) != -1;
		}

		/**
		 * @param map A {@link MnsPayloadRtpMap}.
		 * @return {@code true} if all entries of {@code map} are contained in this {@link Builder}.
		 * @throws NullPointerException If {@code map} is {@code null}.
		 */
		public boolean containsAll(final MnsPayloadRtpMap map) {
			PbArguments.checkNotNull(map, "map");

			return entries.containsAll(map.entries);
		}

		/**
		 * Adds the given {@code entry} to the end of this {@link Builder}.<br>
		 * <br>
		 * <b>Note:</b> An existing entry with the same payload type is removed first.
		 * 
		 * @param entry The {@link MnsPayloadRtpMapEntry}.
		 * @return The index the entry has at the end of this {@link Builder}, which is {@link #size()} - 1.
		 * @throws NullPointerException If {@code entry} is {@code null}.
		 */
		public int add(final MnsPayloadRtpMapEntry entry) {
			PbArguments.checkNotNull(entry, "entry");

			// Payload type is unique within a builder: an older entry with the same type is
			// dropped, so the new entry always ends up last.
			remove(entry.getPayloadType());
			entries.add(entry);
			return entries.size() - 1;
		}

		/**
		 * Adds the given {@code entry} to the {@code index} of this {@link Builder}.<br>
		 * <br>
		 * <b>Note:</b> An existing entry with the same payload type is removed first. If it was before {@code index}, the entry is
		 * inserted at {@code index} - 1.
		 * 
		 * @param index The index to insert the {@link MnsPayloadRtpMapEntry} at.
		 * @param entry The {@link MnsPayloadRtpMapEntry}.
		 * @return The index the entry was inserted into.
		 * @throws NullPointerException If {@code entry} is {@code null}.
		 */
		public int add(final int index, final MnsPayloadRtpMapEntry entry) {
			PbArguments.checkNotNull(entry, "entry");
			int result = index;

			// Removing the duplicate shifts later elements left; an index past it is decremented.
			// E.g. duplicate at 1, index 3: entry goes to 2.
			final int payloadTypeIndex = indexOf(entry.getPayloadType());
			if (payloadTypeIndex != -1) {
				entries.remove(payloadTypeIndex);
				if (index > payloadTypeIndex) {
					--result;
				}
			}
			entries.add(result, entry);
			return result;
		}

		/**
		 * @see #add(MnsPayloadRtpMapEntry)
		 */
		public boolean addAll(final MnsPayloadRtpMap map) {
			PbArguments.checkNotNull(map, "map");

			for (final MnsPayloadRtpMapEntry entry : map) {
				add(entry);
			}
			return true;
		}

		/**
		 * @see #add(MnsPayloadRtpMapEntry)
		 */
		public boolean addAll(final Builder builder) {
			// This checks the builder's own list, not the argument; a null builder is ignored by
			// the test below.
			PbArguments.checkNotNull(entries, "entries");

			if (builder != null) {
				for (final MnsPayloadRtpMapEntry entry : builder) {
					add(entry);
				}
			}
			return true;
		}

		/**
		 * @see #add(MnsPayloadRtpMapEntry)
		 */
		public boolean addAll(final Collection<MnsPayloadRtpMapEntry> entries) {
			PbArguments.checkNotNull(entries, "entries");

			for (final MnsPayloadRtpMapEntry entry : entries) {
				add(entry);
			}
			return true;
		}

		/**
		 * @see #add(int, MnsPayloadRtpMapEntry)
		 */
		public boolean addAll(int index, final MnsPayloadRtpMap map) {
			PbArguments.checkNotNull(map, "map");

			// An empty map returns false here, unlike the other addAll overloads which always
			// return true.
			if (map.isEmpty()) {
				return false;
			}

			for (final MnsPayloadRtpMapEntry entry : map) {
				// add may return a shifted index after removing a duplicate, so the next insert
				// follows directly after the one just made.
				index = add(index, entry);
				++index;
			}

			return true;
		}

		/**
		 * @see #add(int, MnsPayloadRtpMapEntry)
		 */
		public boolean addAll(int index, final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");

			for (final MnsPayloadRtpMapEntry entry : builder) {
				index = add(index, entry);
				++index;
			}

			return true;
		}

		/**
		 * @see #add(int, MnsPayloadRtpMapEntry)
		 */
		public boolean addAll(int index, final Collection<MnsPayloadRtpMapEntry> entries) {
			PbArguments.checkNotNull(entries, "entries");

			for (final MnsPayloadRtpMapEntry entry : entries) {
				index = add(index, entry);
				++index;
			}

			return true;
		}

		/**
		 * Removes the entry from this {@link Builder}.
		 * 
		 * @param entry The {@link MnsPayloadRtpMapEntry}.
		 * @return {@code true} if {@code entry} was contained in this {@link Builder}.
		 * @throws NullPointerException If {@code entry} is {@code null}.
		 */
		public boolean remove(final MnsPayloadRtpMapEntry entry) {
			PbArguments.checkNotNull(entry, "entry");

			return entries.remove(entry);
		}

		/**
		 * Removes the {@link MnsPayloadRtpMapEntry entry} at the {@code index} from this {@link Builder}.
		 * 
		 * @param index The index.
		 * @return The already existing {@link MnsPayloadRtpMapEntry} at the given {@code index}.
		 */
		public MnsPayloadRtpMapEntry remove(final int index) {
			return entries.remove(index);
		}

		/**
		 * Removes a {@link MnsPayloadRtpMapEntry} with the corresponding {@code payloadType} from this {@link Builder}.
		 * 
		 * @param payloadType The {@link RtpPayloadType}.
		 * @return {@code true} if a {@link MnsPayloadRtpMapEntry} was removed.
		 */
		public boolean remove(final RtpPayloadType payloadType) {
			final int index = indexOf(payloadType);
			if (index == -1) {
				return false;
			}

			entries.remove(index);
			return true;
		}

		/**
		 * @see #remove(MnsPayloadRtpMapEntry)
		 */
		public boolean removeAll(final MnsPayloadRtpMap map) {
			PbArguments.checkNotNull(map, "map");

			// Removes by full entry equality, not by payload type, so an entry with the same type
			// but a different capability stays.
			return entries.removeAll(map.entries);
		}

		/**
		 * @see #remove(MnsPayloadRtpMapEntry)
		 */
		public boolean removeAll(final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");

			return entries.removeAll(builder.entries);
		}

		/**
		 * @see #remove(MnsPayloadRtpMapEntry)
		 */
		public boolean removeAll(final Collection<MnsPayloadRtpMapEntry> entries) {
			PbArguments.checkNotNull(entries, "entries");

			return this.entries.removeAll(entries);
		}

		/**
		 * Retains only the {@link MnsPayloadRtpMapEntry entries} of {@code map} in this {@link Builder}.
		 * 
		 * @param map The retain {@link MnsPayloadRtpMap}.
		 * @return {@code true} if this {@link Builder} has changed.
		 * @throws NullPointerException If {@code map} is {@code null}.
		 */
		public boolean retainAll(final MnsPayloadRtpMap map) {
			PbArguments.checkNotNull(map, "map");

			return entries.retainAll(map.entries);
		}

		/**
		 * Retains only the {@link MnsPayloadRtpMapEntry entries} of {@code builder} in this {@link Builder}.
		 * 
		 * @param builder The retain {@link Builder}.
		 * @return {@code true} if this {@link Builder} has changed.
		 * @throws NullPointerException If {@code builder} is {@code null}.
		 */
		public boolean retainAll(final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");

			return entries.retainAll(builder.entries);
		}

		/**
		 * Retains only the {@link MnsPayloadRtpMapEntry entries} of {@code entries} in this {@link Builder}.
		 * 
		 * @param entries The retain {@link Collection}.
		 * @return {@code true} if this {@link Builder} has changed.
		 * @throws NullPointerException If {@code entries} is {@code null}.
		 */
		public boolean retainAll(final Collection<MnsPayloadRtpMapEntry> entries) {
			PbArguments.checkNotNull(entries, "entries");

			return this.entries.retainAll(entries);
		}

		/**
		 * Clears this {@link Builder} of its {@link #entries}.
		 */
		public void clear() {
			entries.clear();
		}

		/**
		 * @param index The index.
		 * @return The {@link MnsPayloadRtpMapEntry entry} at the given {@code index}.
		 */
		public MnsPayloadRtpMapEntry get(final int index) {
			return entries.get(index);
		}

		/**
		 * Sets the already existing {@link MnsPayloadRtpMapEntry entry} at the given {@code index} to {@code entry}.
		 * 
		 * @param index The index.
		 * @param entry The {@link MnsPayloadRtpMapEntry} to set at {@code index}.
		 * @return The index the entry was set at. If another entry with the same payload type existed before {@code index}, it is
		 *         removed and the returned index is {@code index} - 1.
		 * @throws NullPointerException If {@code entry} or the already existing {@link MnsPayloadRtpMapEntry entry} is {@code null}.
		 * @see #add(int, MnsPayloadRtpMapEntry)
		 */
		public int set(int index, final MnsPayloadRtpMapEntry entry) {
			PbArguments.checkNotNull(entry, "entry");

			// Replacing with the same payload type needs no deduplication; otherwise an entry of
			// the new type elsewhere is removed to keep types unique.
			if (!entries.get(index).getPayloadType().equals(entry.getPayloadType())) {
				// Remove the existing entry if the RtpPayloadType will be overwritten. Note: we are not overwriting if the new entry would
				// have the same payload type
				final int payloadTypeIndex = indexOf(entry.getPayloadType());
				if (payloadTypeIndex != -1) {
					entries.remove(payloadTypeIndex);
					// Removal before index shifts the target left; e.g. duplicate at 0, index 2:
					// entry is set at 1.
					if (index > payloadTypeIndex) {
						--index;
					}
				}
			}
			entries.set(index, entry);
			return index;
		}

		/**
		 * Returns the first index of {@code entry}.
		 * 
		 * @param entry A {@link MnsPayloadRtpMapEntry}.
		 * @return The index of {@code entry} or {@code -1} if it is not contained.
		 * @throws NullPointerException If {@code entry} is {@code null}.
		 */
		public int indexOf(final MnsPayloadRtpMapEntry entry) {
			PbArguments.checkNotNull(entry, "entry");

			return entries.indexOf(entry);
		}

		/**
		 * Returns the first index of a {@link MnsPayloadRtpMapEntry} where {@link MnsPayloadRtpMapEntry#getPayloadType()} equals to the
		 * given {@code payloadType}.
		 * 
		 * @param payloadType A {@link RtpPayloadType}.
		 * @return The index of the {@link MnsPayloadRtpMapEntry} or {@code -1} if it is not contained.
		 * @throws NullPointerException If {@code payloadType} is {@code null}.
		 */
		public int indexOf(final RtpPayloadType payloadType) {
			PbArguments.checkNotNull(payloadType, "payloadType");

			for (int i = 0; i < entries.size(); ++i) {
				if (payloadType.equals(entries.get(i).getPayloadType())) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * Returns the last index of {@code entry}.
		 * 
		 * @param entry A {@link MnsPayloadRtpMapEntry}.
		 * @return The index of {@code entry} or {@code -1} if it is not contained.
		 * @throws NullPointerException If {@code entry} is {@code null}.
		 */
		public int lastIndexOf(final MnsPayloadRtpMapEntry entry) {
			PbArguments.checkNotNull(entry, "entry");

			return entries.lastIndexOf(entry);
		}

		@Override
		public Iterator<MnsPayloadRtpMapEntry> iterator() {
			return entries.iterator();
		}

		/**
		 * @see List#subList(int, int)
		 */
		public Builder subList(final int fromIndex, final int toIndex) {
			// The sub-list view is copied into a new builder, so later changes to either do not
			// affect the other.
			return new Builder(entries.subList(fromIndex, toIndex));
		}

		public MnsPayloadRtpMapEntry[] toArray() {
			return entries.toArray(new MnsPayloadRtpMapEntry[size()]);
		}

		/**
		 * @return A new {@link MnsPayloadRtpMap} with all {@link MnsPayloadRtpMapEntry entries} from this {@link Builder} set.
		 */
		public MnsPayloadRtpMap build() {
			// Every build creates a fresh immutable copy; hashCode, equals and toString below
			// build each time, so they cost a full copy.
			return MnsPayloadRtpMap.copyOf(entries);
		}

		/**
		 * @param storeOptions The {@link PbStoreOptions}.
		 * @return The {@link PbStore} built by {@link #build()}.
		 * @see #restore
		 */
		public PbStore store(final PbStoreOptions storeOptions) {
			return build().store(storeOptions);
		}

		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			else if (!(obj instanceof Builder)) {
				return false;
			}

			final Builder other = (Builder)obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
