/*
 * Holds an immutable sorted set of UsrdbPbTagOrColumn values, with a mutable Builder for
 * assembling one. Values come in from a space-separated header line (decode), from a collection
 * (copyOf) or from a PbStore (restore). Slots that isOk rejects are dropped, not reported. Values
 * go out through store(), which writes them at index addresses in sorted order, and encode(),
 * which joins them with spaces. A copyOf call on an empty collection returns the one shared empty
 * instance, and Builder.copyOfImpl goes through copyOf, so it does too.
 */
package de.galberex.xzwo.usrdb.pb.tag;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.sets.PbBaseTreeSet;
import de.galberex.xzwo.usrdb.UsrdbMarker;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

public final class UsrdbPbTagSet
		extends
			PbBaseTreeSet<UsrdbPbTagOrColumn, UsrdbPbTagSet.Builder, UsrdbPbTagSet> {
	private static final UsrdbPbTagSet EMPTY_INSTANCE = new UsrdbPbTagSet(
			ImmutableSortedSet.<UsrdbPbTagOrColumn> of());

	public static UsrdbPbTagSet getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static UsrdbPbTagSet decode(String hdrLine,
			UsrdbMarker usrdbMarker) {
		Builder b = Builder.newInstance();
		// Splitting on a single space gives empty slots wherever spaces repeat. Every slot, empty
		// or not, must pass isOk before newInstance sees it, so bad tokens are skipped instead of
		// thrown.
		for (String slot : hdrLine.split(" ")) {
			if (UsrdbPbTagOrColumn.isOk(slot, usrdbMarker))
				b.add(UsrdbPbTagOrColumn.newInstance(slot, usrdbMarker));
		}
		return b.build();
	}

	public static UsrdbPbTagSet copyOf(
			Collection<UsrdbPbTagOrColumn> collection) {
		PbArguments.checkNotNull(collection, "collection");
		// Every empty input shares EMPTY_INSTANCE instead of allocating a new set.
		if (collection.isEmpty())
			return getEmptyInstance();
		return new UsrdbPbTagSet(ImmutableSortedSet.copyOf(collection));
	}

	public static UsrdbPbTagSet copyOf(
			SortedSet<UsrdbPbTagOrColumn> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty())
			return getEmptyInstance();
		// Guava's copyOfSorted keeps the source set's comparator, while the Collection overload
		// above sorts by natural order.
		return new UsrdbPbTagSet(ImmutableSortedSet.copyOfSorted(collection));
	}

	public static UsrdbPbTagSet restore(PbStore store,
			UsrdbMarker usrdbMarker) {
		return Builder.restore(store, usrdbMarker).build();
	}

	private UsrdbPbTagSet(ImmutableSortedSet<UsrdbPbTagOrColumn> collection) {
		super(collection);
	}

	public PbStore store() {
		PbStore.Builder b = PbStore.Builder.newInstance();
		// Iteration follows the set's sort order, so address index 0 holds the smallest element;
		// size() is passed along to derive each address.
		int idx = 0;
		for (UsrdbPbTagOrColumn i : set)
			b.setValue(PbStoreAddress.fromIndex(idx++, size()), i);
		return b.build();
	}

	public String encode() {
		StringBuilder sb = new StringBuilder();
		for (UsrdbPbTagOrColumn i : set) {
			sb.append(i.toString());
			// Each element is followed by a space, so tags a and b encode as "a b ". String.split
			// in decode discards the trailing empty string.
			sb.append(" ");
		}
		return sb.toString();
	}

	@Override
	public UsrdbPbTagOrColumn[] toArray() {
		// The array is sized exactly, so set.toArray fills it in place. Each call returns a fresh
		// array that the caller may modify.
		UsrdbPbTagOrColumn[] array = new UsrdbPbTagOrColumn[size()];
		set.toArray(array);
		return array;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	@Override
	protected UsrdbPbTagSet copyOfImpl(
			ImmutableSortedSet<UsrdbPbTagOrColumn> collection) {
		return new UsrdbPbTagSet(collection);
	}

	@Override
	protected Builder copyToBuilderImpl(
			ImmutableSortedSet<UsrdbPbTagOrColumn> set) {
		return new Builder(set);
	}

	public static final class Builder
			extends
				PbBaseTreeSet.Builder<UsrdbPbTagOrColumn, UsrdbPbTagSet, Builder> {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(
				Collection<UsrdbPbTagOrColumn> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(UsrdbPbTagSet source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store,
				UsrdbMarker usrdbMarker) {
			PbArguments.checkNotNull(store, "store");
			Builder b = newInstance();
			// Entries that isOk rejects are skipped, so a partly bad store still yields a builder.
			for (String i : store.values()) {
				if (UsrdbPbTagOrColumn.isOk(i, usrdbMarker)) {
					b.add(UsrdbPbTagOrColumn.newInstance(i, usrdbMarker));
				}
			}
			return b;
		}

		private Builder() {
			super();
		}

		private Builder(Collection<UsrdbPbTagOrColumn> collection) {
			super(collection);
		}

		private Builder(SortedSet<UsrdbPbTagOrColumn> source) {
			super(source);
		}

		private Builder(UsrdbPbTagSet source) {
			super(source);
		}

		public PbStore store() {
			// Builds a new set on each call just to produce its store.
			return build().store();
		}

		@Override
		public UsrdbPbTagOrColumn[] toArray() {
			UsrdbPbTagOrColumn[] array = new UsrdbPbTagOrColumn[size()];
			set.toArray(array);
			return array;
		}

		@Override
		protected UsrdbPbTagSet copyOfImpl(
				TreeSet<UsrdbPbTagOrColumn> collection) {
			// A TreeSet is a SortedSet, so this picks the copyOf overload that keeps the
			// comparator and returns the shared empty instance for an empty set.
			return UsrdbPbTagSet.copyOf(collection);
		}
	}

}
