/*
 * Keeps an ordered, immutable list of issuance-state entries in which an entry may occur more than
 * once, plus a mutable Builder backed by an ArrayList. The list answers read-only queries by
 * delegating to a Guava ImmutableList, and every list made from a java.util.List, including
 * reverse and subList, goes through copyOf, which returns one shared instance for empty input.
 * store writes each entry under an index address in list order, and restore, through the builder,
 * reads the sub-stores back and skips entries that fail. The builder's equals, hashCode and
 * toString first build an immutable snapshot and work on that.
 */
package de.galberex.crypt.certificate_issuance;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class CertificateIssuanceStateTableEntryList
	implements Iterable<CertificateIssuanceStateTableEntry>, PbToStoreConvertible {

	/**
	 * Shared list for every empty result of copyOf, and so of every empty build, reverse or
	 * subList.
	 */
	private static final CertificateIssuanceStateTableEntryList EMPTY_INSTANCE = new CertificateIssuanceStateTableEntryList(ImmutableList.of());

	public static CertificateIssuanceStateTableEntryList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * A null list is rejected; a non-empty one goes to ImmutableList.copyOf, which throws
	 * NullPointerException if any element is null.
	 */
	public static CertificateIssuanceStateTableEntryList copyOf(final List<CertificateIssuanceStateTableEntry> entryList) {
		PbArguments.checkNotNull(entryList, "entryList");
		if (entryList.isEmpty())
			return getEmptyInstance();
		return new CertificateIssuanceStateTableEntryList(ImmutableList.copyOf(entryList));
	}

	/**
	 * Entries whose sub-store fails to restore are dropped, so the result may be shorter than the
	 * store's list of sub-stores.
	 */
	public static CertificateIssuanceStateTableEntryList restore(final PbStore store, final PbRestoreOptions options) {
		return Builder.restore(store, options).build();
	}

	private final ImmutableList<CertificateIssuanceStateTableEntry> entryList;

	/**
	 * Lazily cached hash code; 0 means not yet computed.
	 */
	private int hash;

	private CertificateIssuanceStateTableEntryList(final ImmutableList<CertificateIssuanceStateTableEntry> entryList) {
		super();
		PbArguments.checkNotNull(entryList, "entryList");
		this.entryList = entryList;
	}

	public boolean isEmpty() {
		return entryList.isEmpty();
	}

	public int size() {
		return entryList.size();
	}

	public boolean contains(final CertificateIssuanceStateTableEntry entry) {
		return entryList.contains(entry);
	}

	public boolean containsAll(final CertificateIssuanceStateTableEntryList list) {
		PbArguments.checkNotNull(list, "list");
		return entryList.containsAll(list.entryList);
	}

	/**
	 * Returns -1 when the entry is absent, following the List contract.
	 */
	public int indexOf(final CertificateIssuanceStateTableEntry entry) {
		PbArguments.checkNotNull(entry, "entry");
		return entryList.indexOf(entry);
	}

	public int lastIndexOf(final CertificateIssuanceStateTableEntry entry) {
		PbArguments.checkNotNull(entry, "entry");
		return entryList.lastIndexOf(entry);
	}

	public CertificateIssuanceStateTableEntry get(final int index) {
		return entryList.get(index);
	}

	@Override
	public Iterator<CertificateIssuanceStateTableEntry> iterator() {
		return entryList.iterator();
	}

	public ListIterator<CertificateIssuanceStateTableEntry> listIterator() {
		return entryList.listIterator();
	}

	public ListIterator<CertificateIssuanceStateTableEntry> listIterator(final int index) {
		return entryList.listIterator(index);
	}

	public CertificateIssuanceStateTableEntryList reverse() {
		// Entries come back in reverse order; an empty list gives the shared empty instance.
		return copyOf(entryList.reverse());
	}

	public CertificateIssuanceStateTableEntryList subList(final int fromIndex, final int toIndex) {
		// fromIndex is inclusive and toIndex exclusive: subList(1, 3) on four entries gives the
		// entries at 1 and 2, equal indices give the empty instance, and indices out of range
		// throw IndexOutOfBoundsException.
		return copyOf(entryList.subList(fromIndex, toIndex));
	}

	public CertificateIssuanceStateTableEntry[] toArray() {
		// The array is sized exactly, so toArray fills it instead of allocating another.
		return entryList.toArray(new CertificateIssuanceStateTableEntry[size()]);
	}

	@Override
	public PbStore store(final PbStoreOptions options) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		int index = 0;
		for (final CertificateIssuanceStateTableEntry entry : entryList) {
			// Two entries get indices 0 and 1, each paired with size 2; unlike the table, order is
			// list order and a repeated entry is stored once per occurrence.
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), entry.store(options));
		}
		return storeBuilder.build();

	}

	public Builder newBuilder() {
		// The builder gets its own copy of the entries, so changing it never alters this list.
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			// ImmutableList.hashCode follows the List contract, so the result depends on entry
			// order as well as on each entry's hash.
			result = entryList.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof CertificateIssuanceStateTableEntryList))
			return false;
		final CertificateIssuanceStateTableEntryList other = (CertificateIssuanceStateTableEntryList) obj;
		// Equal lists always have equal hashes, so two cached, different hashes prove inequality
		// without comparing entries.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
			return false;
		if (!entryList.equals(other.entryList))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * Mutable, ordered collector; add, set and the other single-entry methods reject null, while
	 * the copy constructors take elements as given.
	 */
	public final static class Builder implements Iterable<CertificateIssuanceStateTableEntry>, PbToStoreConvertible {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(final int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(final Collection<? extends CertificateIssuanceStateTableEntry> entryList) {
			return new Builder(entryList);
		}

		public static Builder copyOf(final CertificateIssuanceStateTableEntryList source) {
			return new Builder(source);
		}

		/**
		 * Presized to the number of sub-stores; failed entries are skipped, so five sub-stores
		 * with one missing its state address give four entries.
		 */
		public static Builder restore(final PbStore store, final PbRestoreOptions options) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance(store.stores().size());
			for (final PbStore entryStore : store.stores()) {
				try {
					builder.add(CertificateIssuanceStateTableEntry.restore(entryStore, options));
				} catch (final PbRestorationException e) {
					continue;
				}
			}
			return builder;
		}

		/**
		 * Backing list that every mutator changes in place.
		 */
		private final List<CertificateIssuanceStateTableEntry> entryList;

		private Builder() {
			super();
			entryList = new ArrayList<>();
		}

		private Builder(final int initialCapacity) {
			super();
			entryList = new ArrayList<>(initialCapacity);
		}

		private Builder(final Collection<? extends CertificateIssuanceStateTableEntry> entryList) {
			super();
			PbArguments.checkNotNull(entryList, "entryList");
			this.entryList = new ArrayList<>(entryList);
		}

		private Builder(final CertificateIssuanceStateTableEntryList source) {
			super();
			PbArguments.checkNotNull(source, "source");
			// Copies the source's entries, so changes to the builder never reach the source list.
			entryList = new ArrayList<>(source.entryList);
		}

		public int size() {
			return entryList.size();
		}

		public boolean isEmpty() {
			return entryList.isEmpty();
		}

		public boolean contains(final CertificateIssuanceStateTableEntry entry) {
			PbArguments.checkNotNull(entry, "entry");
			return entryList.contains(entry);
		}

		public boolean containsAll(final CertificateIssuanceStateTableEntryList list) {
			PbArguments.checkNotNull(list, "list");
			return entryList.containsAll(list.entryList);
		}

		public boolean add(final CertificateIssuanceStateTableEntry entry) {
			PbArguments.checkNotNull(entry, "entry");
			return entryList.add(entry);
		}

		/**
		 * index may run from 0 to size inclusive; entries at and after it shift one place right.
		 */
		public void add(final int index, final CertificateIssuanceStateTableEntry entry) {
			PbArguments.checkNotNull(entry, "entry");
			entryList.add(index, entry);
		}

		public boolean addAll(final CertificateIssuanceStateTableEntryList list) {
			PbArguments.checkNotNull(list, "list");
			return entryList.addAll(list.entryList);
		}

		public boolean addAll(final int index, final CertificateIssuanceStateTableEntryList list) {
			PbArguments.checkNotNull(list, "list");
			return entryList.addAll(index, list.entryList);
		}

		public boolean remove(final CertificateIssuanceStateTableEntry entry) {
			PbArguments.checkNotNull(entry, "entry");
			return entryList.remove(entry);
		}

		public PbOptional<CertificateIssuanceStateTableEntry> remove(final int index) {
			// ArrayList.remove throws IndexOutOfBoundsException for an index outside 0 to size - 1
			// instead of returning an empty optional.
			return PbOptional.ofNullable(entryList.remove(index));
		}

		public boolean removeAll(final CertificateIssuanceStateTableEntryList list) {
			PbArguments.checkNotNull(list, "list");
			return entryList.removeAll(list.entryList);
		}

		public boolean retainAll(final CertificateIssuanceStateTableEntryList list) {
			PbArguments.checkNotNull(list, "list");
			// Keeps only entries that equal some entry of list, preserving their order and
			// repeats.
			return entryList.retainAll(list.entryList);
		}

		public void clear() {
			entryList.clear();
		}

		public CertificateIssuanceStateTableEntry get(final int index) {
			return entryList.get(index);
		}

		public CertificateIssuanceStateTableEntry set(final int index, final CertificateIssuanceStateTableEntry entry) {
			PbArguments.checkNotNull(entry, "entry");
			// Returns the entry that was at index before the replacement.
			return entryList.set(index, entry);
		}

		public int indexOf(final CertificateIssuanceStateTableEntry entry) {
			PbArguments.checkNotNull(entry, "entry");
			return entryList.indexOf(entry);
		}

		public int lastIndexOf(final CertificateIssuanceStateTableEntry entry) {
			PbArguments.checkNotNull(entry, "entry");
			return entryList.lastIndexOf(entry);
		}

		@Override
		public Iterator<CertificateIssuanceStateTableEntry> iterator() {
			return entryList.iterator();
		}

		public ListIterator<CertificateIssuanceStateTableEntry> listIterator() {
			return entryList.listIterator();
		}

		public ListIterator<CertificateIssuanceStateTableEntry> listIterator(final int index) {
			return entryList.listIterator(index);
		}

		public Builder subList(final int fromIndex, final int toIndex) {
			// The subList view is copied into a new ArrayList, so the new builder is independent
			// of this one.
			return new Builder(entryList.subList(fromIndex, toIndex));
		}

		public CertificateIssuanceStateTableEntry[] toArray() {
			return entryList.toArray(new CertificateIssuanceStateTableEntry[size()]);
		}

		public CertificateIssuanceStateTableEntryList build() {
			// Each call makes a new snapshot; later changes to the builder do not affect lists
			// already built.
			return CertificateIssuanceStateTableEntryList.copyOf(entryList);
		}

		@Override
		public PbStore store(final PbStoreOptions options) {
			return build().store(options);
		}

		@Override
		public int hashCode() {
			// The hash follows the current contents, so changing a builder after putting it in a
			// hash set or map leaves it under its old hash.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof Builder))
				return false;
			final Builder other = (Builder) obj;
			// Compares the current contents of both builders in order, by building each one.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

}
