/*
 * Holds an ordered, unmodifiable sequence of labels, with a mutable Builder for assembling or
 * editing one. The list wraps a Guava ImmutableList and the Builder keeps an ArrayList; newBuilder
 * and build copy in each direction, so a list and a builder never share storage. Lists round-trip
 * through PbStore as an array of label strings: store writes each label's text, and restore reads
 * them back through the Builder, validating each again. compose joins the labels with dots into a
 * domain name.
 */
package de.galberex.in.dns;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;

public final class IdnaLabelList implements Iterable<IdnaLabel> {

	/**
	 * Returned by copyOf for every empty input, so empty lists from copyOf, build, reverse or
	 * subList are all this one object.
	 */
	private static final IdnaLabelList EMPTY_INSTANCE;

	static {
		EMPTY_INSTANCE = new IdnaLabelList(ImmutableList.<IdnaLabel> of());
	}

	public static IdnaLabelList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Copies the labels into a new ImmutableList, which throws NullPointerException on a null
	 * element; empty input returns the shared empty instance.
	 */
	public static IdnaLabelList copyOf(final List<IdnaLabel> labels) {
		checkNotNull(labels, "labels");
		if (labels.isEmpty()) {
			return getEmptyInstance();
		}
		return new IdnaLabelList(ImmutableList.copyOf(labels));
	}

	/**
	 * Values that fail IdnaLabel.isOk, empty strings included, are dropped without error. Example:
	 * a store holding "www", "" and "com" restores as a two-label list.
	 */
	public static IdnaLabelList restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Never null and never modified; equals and hashCode delegate to it, so two lists are equal
	 * only with the same labels in the same order.
	 */
	private final ImmutableList<IdnaLabel> labels;

	private IdnaLabelList(final ImmutableList<IdnaLabel> labels) {
		checkNotNull(labels, "labels");
		this.labels = labels;
	}

	public boolean isEmpty() {
		return this.labels.isEmpty();
	}

	public int size() {
		return this.labels.size();
	}

	public boolean contains(final IdnaLabel label) {
		return this.labels.contains(label);
	}

	public boolean containsAll(final IdnaLabelList list) {
		checkNotNull(list, "list");
		return this.labels.containsAll(list.labels);
	}

	public int indexOf(final IdnaLabel label) {
		checkNotNull(label, "label");
		return this.labels.indexOf(label);
	}

	public int lastIndexOf(final IdnaLabel label) {
		checkNotNull(label, "label");
		return this.labels.lastIndexOf(label);
	}

	public IdnaLabel get(final int index) {
		return this.labels.get(index);
	}

	@Override
	public Iterator<IdnaLabel> iterator() {
		return this.labels.iterator();
	}

	public ListIterator<IdnaLabel> listIterator() {
		return this.labels.listIterator();
	}

	public ListIterator<IdnaLabel> listIterator(final int index) {
		return this.labels.listIterator(index);
	}

	/**
	 * ImmutableList.reverse gives a reversed view, which copyOf then copies into its own list.
	 */
	public IdnaLabelList reverse() {
		return copyOf(this.labels.reverse());
	}

	/**
	 * Indices follow List.subList, with fromIndex inclusive, toIndex exclusive and
	 * IndexOutOfBoundsException when out of range; the range is copied, and an empty range gives
	 * the shared empty instance.
	 */
	public IdnaLabelList subList(final int fromIndex, final int toIndex) {
		return copyOf(this.labels.subList(fromIndex, toIndex));
	}

	/**
	 * Each element is the stored label text, not its ASCII-converted form.
	 */
	public String[] toArray() {
		final String[] result = new String[size()];
		for (int i = 0; i < result.length; ++i) {
			result[i] = labels.get(i).toString();
		}
		return result;
	}

	public IdnaDomainName compose() {
		final StringBuilder builder = new StringBuilder();
		for (int i = 0; i < labels.size(); ++i) {
			final IdnaLabel label = labels.get(i);
			builder.append(label.toString());
			if (i < labels.size() - 1) {
				builder.append('.');
			}
		}
		return IdnaDomainName.newInstance(builder.toString());
	}

	/**
	 * Writes the labels in order as an array of strings, the format restore reads back.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (final IdnaLabel label : labels) {
			storeBuilder.appendValue(label.toString());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		return this.labels.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof IdnaLabelList)) {
			return false;
		}
		final IdnaLabelList other = (IdnaLabelList) obj;
		if (!this.labels.equals(other.labels)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Renders the list through its PbStore form, so the text matches what store would persist.
		return store().toString();
	}

	/**
	 * Methods that take a label reject null, and build copies the contents, so later edits leave
	 * lists already built unchanged.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(final int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(final Collection<? extends IdnaLabel> labels) {
			return new Builder(labels);
		}

		public static Builder copyOf(final IdnaLabelList source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			checkNotNull(store, "store");
			// Presized to the store's length; values rejected below leave part of that capacity
			// unused.
			final Builder builder = newInstance(store.length());
			for (final String value : store.valueStrings()) {
				if (IdnaLabel.isOk(value)) {
					builder.add(IdnaLabel.newInstance(value));
				}
			}
			return builder;
		}

		private final List<IdnaLabel> labels;

		private Builder() {
			this.labels = new ArrayList<>();
		}

		private Builder(final int initialCapacity) {
			this.labels = new ArrayList<>(initialCapacity);
		}

		/**
		 * Copies the collection without checking its elements; a null element only fails later,
		 * when build passes the list to ImmutableList.copyOf.
		 */
		private Builder(final Collection<? extends IdnaLabel> labels) {
			checkNotNull(labels, "labels");
			this.labels = new ArrayList<>(labels);
		}

		private Builder(final IdnaLabelList source) {
			checkNotNull(source, "source");
			this.labels = new ArrayList<>(source.labels);
		}

		public int size() {
			return this.labels.size();
		}

		public boolean isEmpty() {
			return this.labels.isEmpty();
		}

		public boolean contains(final IdnaLabel label) {
			checkNotNull(label, "label");
			return this.labels.contains(label);
		}

		public boolean containsAll(final IdnaLabelList list) {
			checkNotNull(list, "list");
			return this.labels.containsAll(list.labels);
		}

		public boolean add(final IdnaLabel label) {
			checkNotNull(label, "label");
			return this.labels.add(label);
		}

		public void add(final int index, final IdnaLabel label) {
			checkNotNull(label, "label");
			this.labels.add(index, label);
		}

		public boolean addAll(final IdnaLabelList list) {
			checkNotNull(list, "list");
			return this.labels.addAll(list.labels);
		}

		public boolean addAll(final int index, final IdnaLabelList list) {
			checkNotNull(list, "list");
			return this.labels.addAll(index, list.labels);
		}

		public boolean remove(final IdnaLabel label) {
			checkNotNull(label, "label");
			return this.labels.remove(label);
		}

		/**
		 * Removes by position and returns the removed label, while remove(IdnaLabel) removes only
		 * the first equal label and reports whether one was found.
		 */
		public IdnaLabel remove(final int index) {
			return labels.remove(index);
		}

		/**
		 * removeAll drops every occurrence of each label in the argument; retainAll keeps only
		 * labels that appear in it.
		 */
		public boolean removeAll(final IdnaLabelList list) {
			checkNotNull(list, "list");
			return this.labels.removeAll(list.labels);
		}

		public boolean retainAll(final IdnaLabelList list) {
			checkNotNull(list, "list");
			return this.labels.retainAll(list.labels);
		}

		public void clear() {
			this.labels.clear();
		}

		public IdnaLabel get(final int index) {
			return this.labels.get(index);
		}

		public IdnaLabel set(final int index, final IdnaLabel label) {
			checkNotNull(label, "label");
			return this.labels.set(index, label);
		}

		public int indexOf(final IdnaLabel label) {
			checkNotNull(label, "label");
			return this.labels.indexOf(label);
		}

		public int lastIndexOf(final IdnaLabel label) {
			checkNotNull(label, "label");
			return this.labels.lastIndexOf(label);
		}

		/**
		 * Iterators run over the live ArrayList, so their remove and set edit this builder
		 * directly, and other changes to the builder during iteration make them throw
		 * ConcurrentModificationException.
		 */
		public Iterator<IdnaLabel> iterator() {
			return this.labels.iterator();
		}

		public ListIterator<IdnaLabel> listIterator() {
			return this.labels.listIterator();
		}

		public ListIterator<IdnaLabel> listIterator(final int index) {
			return this.labels.listIterator(index);
		}

		/**
		 * Unlike List.subList, returns an independent builder holding a copy of the range, so
		 * edits to it do not reach this builder.
		 */
		public IdnaLabelList.Builder subList(final int fromIndex, final int toIndex) {
			return new Builder(this.labels.subList(fromIndex, toIndex));
		}

		public String[] toArray() {
			final String[] result = new String[size()];
			for (int i = 0; i < result.length; ++i) {
				result[i] = labels.get(i).toString();
			}
			return result;
		}

		/**
		 * Copies the current labels into a new list; an empty builder yields the shared empty
		 * instance.
		 */
		public IdnaLabelList build() {
			return IdnaLabelList.copyOf(this.labels);
		}

		/**
		 * Builds a full list copy in order to render it in the same store format as a built list.
		 */
		@Override
		public String toString() {
			return build().toString();
		}

	}

}
