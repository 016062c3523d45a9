/*
 * Immutable list of PbNotEmptyString values with a mutable Builder, and a way to write either one
 * to a PbStore and read it back. store() writes each element under an address built from its
 * position and the list size. restore() goes through Builder.restore, which reads the store's
 * values, keeps only the non-empty ones and then builds the list. Every empty input passed to
 * copyOf returns the one shared EMPTY_INSTANCE instead of a new object, and the builder's
 * copyToListImpl routes through that same copyOf.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PbNotEmptyStringList
		extends PbBaseArrayList<PbNotEmptyString, PbNotEmptyStringList.Builder, PbNotEmptyStringList> {
	/**
	 * Shared by all callers, so any empty list produced through copyOf is this exact instance.
	 */
	private static final PbNotEmptyStringList EMPTY_INSTANCE = new PbNotEmptyStringList(ImmutableList.of());

	public static PbNotEmptyStringList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static PbNotEmptyStringList copyOf(Collection<PbNotEmptyString> collection) {
		PbArguments.checkNotNull(collection, "collection");

		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		// Copied into an ImmutableList, so later changes to the caller's collection do not reach
		// this list.
		return new PbNotEmptyStringList(ImmutableList.copyOf(collection));
	}

	public static PbNotEmptyStringList restore(PbStore store) {
		return PbNotEmptyStringList.Builder.restore(store).build();
	}

	private PbNotEmptyStringList(ImmutableList<PbNotEmptyString> list) {
		super(list);
	}

	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		int index = 0;
		// Post-increment gives the first element index 0, so three strings go to fromIndex(0, 3),
		// fromIndex(1, 3) and fromIndex(2, 3).
		for (PbNotEmptyString str : list) {
			storeBuilder.setValue(PbStoreAddress.fromIndex(index++, size()), str);
		}
		return storeBuilder.build();
	}

	@Override
	public PbNotEmptyString[] toArray() {
		// The array is sized exactly to size(), so toArray fills it and returns that same array
		// without reallocating.
		return list.toArray(new PbNotEmptyString[size()]);
	}

	@Override
	public String toString() {
		// Renders through the store form, so the text matches what store() would persist.
		return store().toString();
	}

	@Override
	protected PbNotEmptyStringList copyOfImpl(List<PbNotEmptyString> list) {
		return new PbNotEmptyStringList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableList<PbNotEmptyString> list) {
		return new PbNotEmptyStringList.Builder(list);
	}

	public static final class Builder
			extends
				PbBaseArrayList.Builder<PbNotEmptyString, PbNotEmptyStringList, PbNotEmptyStringList.Builder> {

		public static Builder newInstance() {
			return new PbNotEmptyStringList.Builder();
		}

		public static Builder newInstance(int initialCapacity) {
			return new PbNotEmptyStringList.Builder(initialCapacity);
		}

		public static Builder copyOf(Collection<PbNotEmptyString> collection) {
			return new PbNotEmptyStringList.Builder(collection);
		}

		public static Builder copyOf(PbNotEmptyStringList source) {
			return new PbNotEmptyStringList.Builder(source);
		}

		public static PbNotEmptyStringList.Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			// Capacity is the raw value count, so any empty strings skipped below leave unused
			// slots.
			PbNotEmptyStringList.Builder builder = newInstance(store.values().size());

			for (String str : store.values()) {
				// Empty strings are dropped silently rather than rejected, so a restored list can
				// be shorter than the store it came from.
				if (PbNotEmptyString.isOk(str)) {
					builder.add(PbNotEmptyString.newInstance(str));
				}
			}

			return builder;
		}

		private Builder() {
			super();
		}

		private Builder(int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(Collection<PbNotEmptyString> collection) {
			super(collection);
		}

		private Builder(PbNotEmptyStringList source) {
			super(source);
		}

		@Override
		public PbNotEmptyString[] toArray() {
			// The cast holds only while the base builder keeps its elements in an ArrayList, and
			// it throws ClassCastException otherwise.
			return ((ArrayList<PbNotEmptyString>) list).toArray(new PbNotEmptyString[size()]);
		}

		public PbStore store() {
			// Builds a fresh immutable list on every call before storing it.
			return build().store();
		}

		@Override
		protected Builder copyOfImpl(List<PbNotEmptyString> list) {
			return copyOf(list);
		}

		@Override
		protected PbNotEmptyStringList copyToListImpl(ArrayList<PbNotEmptyString> list) {
			return PbNotEmptyStringList.copyOf(list);
		}
	}
}
