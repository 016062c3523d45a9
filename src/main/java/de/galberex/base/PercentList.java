/*
 * Immutable, ordered list of PbPercent values backed by a Guava ImmutableList, with a mutable
 * Builder for edits and a PbStore form for saving and restoring. Changes go through newBuilder or
 * Builder.copyOf, then the builder's edits, then build, which copies into a new PercentList so
 * later builder edits never reach it. store writes each percent as an int at an index address, and
 * restore reads the entries back through PbPercent.fromInt. Empty results from copyOf, reverse,
 * subList and build all return the one shared empty instance.
 */
package de.galberex.base;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbPercent;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

public final class PercentList implements Iterable<PbPercent> {

	/**
	 * Shared empty list; copyOf returns it for any empty input, so empty results need no new
	 * allocation.
	 */
	private static final PercentList EMPTY_INSTANCE = new PercentList(ImmutableList.of());

	public static PercentList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	private final ImmutableList<PbPercent> percents;

	/**
	 * ImmutableList.copyOf copies the input and rejects null elements with NullPointerException,
	 * so later changes to the given list do not show here.
	 */
	public static PercentList copyOf(final List<PbPercent> percents) {
		PbArguments.checkNotNull(percents, "percents");
		if (percents.isEmpty()) {
			return getEmptyInstance();
		} else {
			return new PercentList(ImmutableList.copyOf(percents));
		}
	}

	public static PercentList restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private PercentList(final ImmutableList<PbPercent> percents) {
		PbArguments.checkNotNull(percents, "percents");
		this.percents = percents;
	}

	public boolean isEmpty() {
		return percents.isEmpty();
	}

	public int size() {
		return percents.size();
	}

	public boolean contains(final PbPercent percent) {
		return percents.contains(percent);
	}

	public boolean containsAll(final PercentList list) {
		PbArguments.checkNotNull(list, "list");
		return percents.containsAll(list.percents);
	}

	public int indexOf(final PbPercent percent) {
		PbArguments.checkNotNull(percent, "percent");
		return percents.indexOf(percent);
	}

	public int lastIndexOf(final PbPercent percent) {
		PbArguments.checkNotNull(percent, "percent");
		return percents.lastIndexOf(percent);
	}

	public PbPercent get(final int index) {
		return percents.get(index);
	}

	@Override
	public Iterator<PbPercent> iterator() {
		return percents.iterator();
	}

	public ListIterator<PbPercent> listIterator() {
		return percents.listIterator();
	}

	public ListIterator<PbPercent> listIterator(final int index) {
		return percents.listIterator(index);
	}

	/**
	 * Reversal and sub-ranges go through copyOf, so an empty result is the shared empty instance;
	 * subList follows List bounds, e.g. subList(1, 3) of five items keeps items 1 and 2.
	 */
	public PercentList reverse() {
		return copyOf(percents.reverse());
	}

	public PercentList subList(final int fromIndex, final int toIndex) {
		return copyOf(percents.subList(fromIndex, toIndex));
	}

	/**
	 * The array is sized to the list, so each call returns a new array holding exactly size
	 * elements.
	 */
	public PbPercent[] toArray() {
		return percents.toArray(new PbPercent[size()]);
	}

	/**
	 * Each percent is written by position, e.g. for three items at fromIndex(0, 3), fromIndex(1,
	 * 3) and fromIndex(2, 3), each holding percent.intValue().
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		int index = 0;
		for (final PbPercent percent: percents) {
			storeBuilder.setValueInt(PbStoreAddress.fromIndex(index++, size()), percent.intValue());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Cached hash of percents where 0 means not computed, so a list whose real hash is 0
	 * recomputes it on every call.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			result = percents.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof PercentList)) return false;
		final PercentList other = (PercentList) obj;
		// Cached hashes give a quick reject only when both sides have computed them; the element
		// comparison still decides equality.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) return false;
		}
		if (!percents.equals(other.percents)) return false;
		return true;
	}

	@Override
	public String toString() {
		// Renders the PbStore form, so the text shows the stored int values.
		return store().toString();
	}

	/**
	 * Mutable builder over an ArrayList; each method taking a PbPercent or a collection argument
	 * checks it for null before delegating to the list.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(final int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(final Collection<? extends PbPercent> percents) {
			return new Builder(percents);
		}

		public static Builder copyOf(final PercentList source) {
			return new Builder(source);
		}

		/**
		 * The builder is presized from store.stores().size(), then store.entries() is walked; an
		 * entry whose int yields no PbPercent from fromInt is skipped, so the restored list can be
		 * shorter than the entry count.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance(store.stores().size());
			for (final PbStore.Entry percentEntry: store.entries()) {
				final PbOptional<PbPercent> percent = PbPercent.fromInt(percentEntry.getValueAsInt());
				if (percent.isPresent()) {
					builder.add(percent.get());
				}
			}
			return builder;
		}

		private final List<PbPercent> percents;

		private Builder() {
			this.percents = new ArrayList<>();
		}

		private Builder(final int initialCapacity) {
			this.percents = new ArrayList<>(initialCapacity);
		}

		private Builder(final Collection<? extends PbPercent> percents) {
			PbArguments.checkNotNull(percents, "percents");
			this.percents = new ArrayList<>(percents);
		}

		private Builder(final PercentList source) {
			PbArguments.checkNotNull(source, "source");
			// Copies the source's elements into a new ArrayList so edits to the builder leave the
			// immutable source untouched.
			this.percents = new ArrayList<>(source.percents);
		}

		public int size() {
			return percents.size();
		}

		public boolean isEmpty() {
			return percents.isEmpty();
		}

		public boolean contains(final PbPercent percent) {
			PbArguments.checkNotNull(percent, "percent");
			return percents.contains(percent);
		}

		public boolean containsAll(final PercentList list) {
			PbArguments.checkNotNull(list, "list");
			return percents.containsAll(list.percents);
		}

		public boolean add(final PbPercent percent) {
			PbArguments.checkNotNull(percent, "percent");
			return percents.add(percent);
		}

		/**
		 * Index-taking inserts shift later elements right and follow List bounds, throwing
		 * IndexOutOfBoundsException for an index outside 0..size.
		 */
		public void add(final int index, final PbPercent percent) {
			PbArguments.checkNotNull(percent, "percent");
			percents.add(index, percent);
		}

		public boolean addAll(final PercentList list) {
			PbArguments.checkNotNull(list, "list");
			return percents.addAll(list.percents);
		}

		public boolean addAll(final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			return percents.addAll(builder.percents);
		}

		public boolean addAll(final Collection<PbPercent> percents) {
			PbArguments.checkNotNull(percents, "percents");
			return this.percents.addAll(percents);
		}

		public boolean addAll(final int index, final PercentList list) {
			PbArguments.checkNotNull(list, "list");
			return percents.addAll(index, list.percents);
		}

		public boolean addAll(final int index, final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			return percents.addAll(index, builder.percents);
		}

		public boolean addAll(final int index, final Collection<PbPercent> percents) {
			PbArguments.checkNotNull(percents, "percents");
			return this.percents.addAll(index, percents);
		}

		public boolean remove(final PbPercent percent) {
			PbArguments.checkNotNull(percent, "percent");
			return percents.remove(percent);
		}

		public PbPercent remove(final int index) {
			return percents.remove(index);
		}

		public boolean removeAll(final PercentList list) {
			PbArguments.checkNotNull(list, "list");
			return percents.removeAll(list.percents);
		}

		public boolean removeAll(final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			return percents.removeAll(builder.percents);
		}

		public boolean removeAll(final Collection<PbPercent> percents) {
			PbArguments.checkNotNull(percents, "percents");
			return this.percents.removeAll(percents);
		}

		public boolean retainAll(final PercentList list) {
			PbArguments.checkNotNull(list, "list");
			return percents.retainAll(list.percents);
		}

		public boolean retainAll(final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			return percents.retainAll(builder.percents);
		}

		public boolean retainAll(final Collection<PbPercent> percents) {
			PbArguments.checkNotNull(percents, "percents");
			return this.percents.retainAll(percents);
		}

		public void clear() {
			percents.clear();
		}

		public PbPercent get(final int index) {
			return percents.get(index);
		}

		public PbPercent set(final int index, final PbPercent percent) {
			PbArguments.checkNotNull(percent, "percent");
			return percents.set(index, percent);
		}

		public int indexOf(final PbPercent percent) {
			PbArguments.checkNotNull(percent, "percent");
			return percents.indexOf(percent);
		}

		public int lastIndexOf(final PbPercent percent) {
			PbArguments.checkNotNull(percent, "percent");
			return percents.lastIndexOf(percent);
		}

		public Iterator<PbPercent> iterator() {
			return percents.iterator();
		}

		public ListIterator<PbPercent> listIterator() {
			return percents.listIterator();
		}

		public ListIterator<PbPercent> listIterator(final int index) {
			return percents.listIterator(index);
		}

		/**
		 * Copies the sub-range view into a new builder, so edits to the result do not change this
		 * builder.
		 */
		public Builder subList(final int fromIndex, final int toIndex) {
			return new Builder(percents.subList(fromIndex, toIndex));
		}

		public PbPercent[] toArray() {
			return percents.toArray(new PbPercent[size()]);
		}

		/**
		 * Goes through PercentList.copyOf, which copies the elements, so two builds give equal but
		 * separate lists, or the shared empty instance when empty.
		 */
		public PercentList build() {
			return PercentList.copyOf(percents);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * hashCode, equals and toString build a snapshot on each call, so their results follow the
		 * builder's current contents and change when it is edited.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) return true;
			if (!(obj instanceof Builder)) return false;
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
