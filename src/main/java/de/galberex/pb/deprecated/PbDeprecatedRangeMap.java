/*
 * Holds an immutable map from int keys to values as a list of inclusive key ranges, each range
 * carrying one value. Lookups binary-search that list, so it must stay sorted by key with no two
 * ranges overlapping. All changes go through the nested Builder. Putting a range cuts, trims or
 * drops the stored ranges it overlaps. Removing a range does the same without inserting anything.
 * With auto-collapse on, touching ranges with equal values merge into one. build() copies the
 * builder's list into a new map. Ranges order by start, then end, then value, and maps compare
 * range by range.
 */
package de.galberex.pb.deprecated;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PbDeprecatedRangeMap<V extends Comparable<V>>
		implements Iterable<PbDeprecatedRangeMap.Range<V>>, Comparable<PbDeprecatedRangeMap<V>> {
	/**
	 * Raw-typed and shared by every V; it holds no ranges, so no value of the wrong type can ever
	 * be read through the unchecked cast in getEmptyInstance.
	 */
	private static final PbDeprecatedRangeMap EMPTY_INSTANCE = new PbDeprecatedRangeMap(ImmutableList.of());

	@SuppressWarnings("unchecked")
	public static <V extends Comparable<V>> PbDeprecatedRangeMap<V> getEmptyInstance() {
		return EMPTY_INSTANCE;
	}



	/**
	 * Sorted ascending, non-overlapping, ends inclusive; findKeyIndex relies on exactly this
	 * ordering.
	 */
	private final ImmutableList<Range<V>> items;

	private PbDeprecatedRangeMap(final Builder<V> builder) {
		PbArguments.checkNotNull(builder, "builder");

		// Copies the builder's list so that later builder changes cannot reach a map that was
		// already built.
		this.items = ImmutableList.copyOf(builder.items);
	}

	private PbDeprecatedRangeMap(final ImmutableList<Range<V>> items) {
		PbArguments.checkNotNull(items, "items");

		// Keeps the given list without copying; the empty instance is built this way.
		this.items = items;
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public int size() {
		return items.size();
	}

	@Override
	public Iterator<Range<V>> iterator() {
		return items.iterator();
	}

	/**
	 * Unlike get, this is true for a key whose range holds a null value, so it tells "absent"
	 * apart from "mapped to null".
	 */
	public boolean contains(final int key) {
		return findKeyIndex(key) != -1;
	}

	/**
	 * Returns null both for a key outside every range and for a key whose range stores null.
	 */
	public V get(final int key) {
		Range<V> range = findRange(key);
		if (range != null) {
			return range.getValue();
		}
		return null;
	}

	/**
	 * The builder starts from this map's ranges; passing true merges touching equal-valued ranges
	 * at once, because the builder starts with collapse off and switching it on triggers a
	 * collapse.
	 */
	public Builder<V> newBuilder(final boolean autoCollapse) {
		return Builder.copyOf(this, autoCollapse);
	}

	@Override
	public int hashCode() {
		return items.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PbDeprecatedRangeMap)) {
			return false;
		}

		PbDeprecatedRangeMap<?> other = (PbDeprecatedRangeMap<?>) obj;
		if (!items.equals(other.items)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append('{');
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) {
				builder.append(", ");
			}
			builder.append(items.get(i));
		}
		builder.append('}');

		return builder.toString();
	}



	@Override
	public int compareTo(PbDeprecatedRangeMap<V> other) {
		Iterator<Range<V>> itA = iterator();
		Iterator<Range<V>> itB = other.iterator();
		while (itA.hasNext() && itB.hasNext()) {
			int result = itA.next().compareTo(itB.next());
			if (result != 0) {
				return result;
			}
		}

		if (itA.hasNext()) {
			if (itB.hasNext()) {
				// Reached only if the loop stopped while both iterators still had items, which its
				// condition excludes.
				throw new AssertionError();
			}
			else {
				return 1;
			}
		}
		else {
			if (itB.hasNext()) {
				return -1;
			}
			else {
				return 0;
			}
		}
	}



	private Range<V> findRange(final int key) {
		int index = findKeyIndex(key);
		if (index != -1) {
			return items.get(index);
		}
		return null;
	}

	/**
	 * Returns the index of the range containing key, or -1. Checking the first and last ranges up
	 * front leaves key strictly after the first range and before the last one. The loop keeps that
	 * so until begin and end are neighbours, and then key lies in the gap between them. Example:
	 * [1-2],[5-6],[9]=v and key 7: half 1 has 7 past its start, so begin becomes 1, now adjacent
	 * to end 2, giving -1.
	 */
	private int findKeyIndex(final int key) {
		if (items.isEmpty()) {
			return -1;
		}

		int begin = 0;
		int end = items.size() - 1;

		if (key >= items.get(begin).getStartingKey() && key <= items.get(begin).getEndingKey()) {
			return begin;
		}
		if (key < items.get(begin).getStartingKey()) {
			return -1;
		}

		if (key >= items.get(end).getStartingKey() && key <= items.get(end).getEndingKey()) {
			return end;
		}
		if (key > items.get(end).getEndingKey()) {
			return -1;
		}

		while (begin != end && begin + 1 != end) {
			int half = begin + ((end - begin) / 2);
			if (key >= items.get(half).getStartingKey() && key <= items.get(half).getEndingKey()) {
				return half;
			}
			else if (key < items.get(half).getStartingKey()) {
				end = half;
			}
			else {
				begin = half;
			}
		}

		return -1;
	}



	/**
	 * Mutable working list of ranges; each put and remove keeps it sorted and non-overlapping so
	 * that build() can hand it to the map as is.
	 */
	public static final class Builder<V extends Comparable<V>> {
		public static <V extends Comparable<V>> Builder<V> newInstance(final boolean autoCollapse) {
			return new Builder<V>(autoCollapse);
		}

		public static <V extends Comparable<V>> Builder<V> copyOf(final PbDeprecatedRangeMap<V> source, final boolean autoCollapse) {
			return new Builder<V>(source, autoCollapse);
		}



		private final List<Range<V>> items;
		/**
		 * Starts false so that a constructor asking for true passes the early-return check in
		 * setAutoCollapse and really collapses copied ranges.
		 */
		private boolean autoCollapse = false;

		private Builder(final boolean autoCollapse) {
			this.items = new ArrayList<Range<V>>();
			setAutoCollapse(autoCollapse);
		}

		private Builder(final PbDeprecatedRangeMap<V> source, final boolean autoCollapse) {
			PbArguments.checkNotNull(source, "source");

			this.items = new ArrayList<Range<V>>(source.items);
			setAutoCollapse(autoCollapse);
		}



		public boolean isAutoCollapse() {
			return autoCollapse;
		}

		/**
		 * Turning collapse on merges the whole list immediately; turning it off leaves earlier
		 * merges in place.
		 */
		public void setAutoCollapse(final boolean autoCollapse) {
			if (this.autoCollapse == autoCollapse) {
				return;
			}
			this.autoCollapse = autoCollapse;

			if (autoCollapse && !items.isEmpty()) {
				collapseWithHint(0);
			}
		}

		public void clear() {
			items.clear();
		}

		public void put(final int key, final V value) {
			putRange(key, key, value);
		}

		/**
		 * Overwrites every key from startingKey to endingKey inclusive. The two fast paths handle
		 * a range lying wholly after the last range or wholly before the first. Example: [1-10]=a,
		 * putRange(4,6,b) splits off [1-3]=a, trims the rest to [7-10]=a, then inserts [4-6]=b
		 * between them.
		 */
		public void putRange(final int startingKey, final int endingKey, final V value) {
			if (endingKey < startingKey) {
				throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte("endingKey", endingKey, "startingKey", startingKey));
			}

			if (items.isEmpty() || startingKey > items.get(items.size() - 1).getEndingKey()) {
				items.add(new Range<V>(startingKey, endingKey, value));
				if (autoCollapse) {
					collapseWithHint(items.size() - 1);
				}
				return;
			}
			else if (endingKey < items.get(0).getStartingKey()) {
				items.add(0, new Range<V>(startingKey, endingKey, value));
				if (autoCollapse) {
					collapseWithHint(0);
				}
				return;
			}

			// First range whose end is at or past startingKey; the fast path above ensures such a
			// range exists.
			int startingIndex = findAfterKeyIndex(startingKey);
			if (startingIndex == -1) {
				throw new AssertionError(PbDeprecatedExceptionStrings.unequal("startingIndex", startingIndex, "-1", -1));
			}
			// The found range begins before the new one, so its left part keeps the old value as a
			// separate range, and the remainder is moved to start at startingKey; startingKey - 1
			// cannot underflow here because the old start is smaller.
			if (items.get(startingIndex).getStartingKey() < startingKey) {
				Range<V> range = new Range<V>(
					items.get(startingIndex).getStartingKey(),
					startingKey - 1,
					items.get(startingIndex).getValue()
				);
				items.add(startingIndex, range);
				startingIndex++;
				setItemStartingKey(startingIndex, startingKey);
			}

			int i = startingIndex;
			// Walks the ranges the new one touches. It stops at a range beginning past endingKey,
			// or trims the one range reaching beyond endingKey to start at endingKey + 1. Ranges
			// from startingIndex to i - 1 lie wholly inside the new range.
			for (; i < items.size(); i++) {
				if (endingKey < items.get(i).getStartingKey()) {
					break;
				}
				else if (endingKey < items.get(i).getEndingKey()) {
					setItemStartingKey(i, endingKey + 1);
					break;
				}
			}
			// Reuses the first wholly covered slot for the new range and deletes the other covered
			// ones back to front so indices stay valid; with none covered the new range is
			// inserted before the trimmed or following range.
			if (i - startingIndex >= 1) {
				items.set(startingIndex, new Range<V>(startingKey, endingKey, value));
				for (int j = i - 1; j >= startingIndex + 1; j--) {
					items.remove(j);
				}
			}
			else {
				items.add(startingIndex, new Range<V>(startingKey, endingKey, value));
			}

			if (autoCollapse) {
				collapseWithHint(startingIndex);
			}
		}

		public boolean remove(final int key) {
			return removeRange(key, key);
		}

		/**
		 * Returns true when at least one stored key was removed, false when the span hits only
		 * gaps. No collapse runs here; removal only opens gaps and keeps values, so it creates no
		 * new touching pair.
		 */
		public boolean removeRange(final int startingKey, final int endingKey) {
			if (endingKey < startingKey) {
				throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte("endingKey", endingKey, "startingKey", startingKey));
			}

			if (items.isEmpty() || items.get(0).getStartingKey() > endingKey || items.get(items.size() - 1).getEndingKey() < startingKey) {
				return false;
			}

			int startingIndex = findAfterKeyIndex(startingKey);
			// The first range ending at or after startingKey begins past endingKey, so the span
			// falls entirely in a gap.
			if (startingIndex == -1 || items.get(startingIndex).getStartingKey() > endingKey) {
				return false;
			}

			if (items.get(startingIndex).getStartingKey() < startingKey) {
				Range<V> range = new Range<V>(
					items.get(startingIndex).getStartingKey(),
					startingKey - 1,
					items.get(startingIndex).getValue()
				);
				items.add(startingIndex, range);
				startingIndex++;
				setItemStartingKey(startingIndex, startingKey);
			}

			int i = startingIndex;
			for (; i < items.size(); i++) {
				if (endingKey < items.get(i).getStartingKey()) {
					break;
				}
				else if (endingKey < items.get(i).getEndingKey()) {
					setItemStartingKey(i, endingKey + 1);
					break;
				}
			}
			// Unlike putRange, every wholly covered range is deleted, including the one at
			// startingIndex.
			for (int j = i - 1; j >= startingIndex; j--) {
				items.remove(j);
			}

			return true;
		}

		public void collapse() {
			if (items.isEmpty()) {
				return;
			}

			collapseWithHint(0);
		}

		/**
		 * Snapshots the current list; the builder stays usable and later edits do not reach this
		 * map.
		 */
		public PbDeprecatedRangeMap<V> build() {
			return new PbDeprecatedRangeMap<V>(this);
		}

		/**
		 * Builds a full map on every call just to format it.
		 */
		@Override
		public String toString() {
			return build().toString();
		}



		/**
		 * Range is immutable, so changing a bound replaces the element with a new Range.
		 */
		private void setItemStartingKey(final int index, final int startingKey) {
			Range<V> current = items.get(index);
			items.set(index, new Range<V>(startingKey, current.getEndingKey(), current.getValue()));
		}

		private void setItemEndingKey(final int index, final int endingKey) {
			Range<V> current = items.get(index);
			items.set(index, new Range<V>(current.getStartingKey(), endingKey, current.getValue()));
		}

		/**
		 * Returns the index of the first range whose end is at or past key, either the range
		 * containing key or the one right after the gap key falls in; -1 when key is past the last
		 * range. Example: [1-2],[5-6],[9]=v and key 3 narrows to end 1 and returns the [5-6]
		 * range.
		 */
		private int findAfterKeyIndex(final int key) {
			if (items.isEmpty()) {
				return -1;
			}

			int begin = 0;
			int end = items.size() - 1;

			if (key <= items.get(begin).getEndingKey()) {
				return begin;
			}
			if (key >= items.get(end).getStartingKey() && key <= items.get(end).getEndingKey()) {
				return end;
			}
			if (key > items.get(end).getEndingKey()) {
				return -1;
			}

			while (begin != end && begin + 1 != end) {
				int half = begin + ((end - begin) / 2);
				if (key >= items.get(half).getStartingKey() && key <= items.get(half).getEndingKey()) {
					return half;
				}
				else if (key < items.get(half).getStartingKey()) {
					end = half;
				}
				else {
					begin = half;
				}
			}

			return end;
		}

		/**
		 * Merges touching ranges with equal values from the hint to the end of the list. It does
		 * this in place, with rd reading and wr marking the next slot to keep. Example:
		 * [1-3]=a,[4-6]=a,[8]=a becomes [1-6]=a,[8]=a.
		 */
		private void collapseWithHint(int idx) {
			if (!(0 <= idx && idx < items.size())) {
				throw new IndexOutOfBoundsException(PbDeprecatedExceptionStrings.indexOutOfBounds("idx", idx, "0", 0, "items.size()", items.size()));
			}

			// Steps back to the start of the run of touching ranges containing idx, so a new range
			// can merge into a neighbour before it.
			while (idx > 0 && items.get(idx).getStartingKey() == items.get(idx - 1).getEndingKey() + 1) {
				idx--;
			}

			int wr = idx;
			for (int rd = idx; rd < items.size(); rd++) {
				// Extends the last kept range when rd starts exactly one past its end and both
				// values are equal, two nulls counting as equal; otherwise rd is kept at slot wr.
				if (wr > 0 && items.get(rd).getStartingKey() == items.get(wr - 1).getEndingKey() + 1 &&
					(items.get(rd).getValue() == null ? items.get(wr - 1).getValue() == null : items.get(rd).getValue().equals(items.get(wr - 1).getValue()))) {
					setItemEndingKey(wr - 1, items.get(rd).getEndingKey());
				}
				else {
					if (wr != rd) {
						items.set(
							wr,
							new Range<V>(
								items.get(rd).getStartingKey(),
								items.get(rd).getEndingKey(),
								items.get(rd).getValue()
							)
						);
					}
					wr++;
				}
			}
			// Drops the tail left over after merges moved kept ranges forward.
			for (int i = items.size() - 1; i >= wr; i--) {
				items.remove(i);
			}

		}

	}



	/**
	 * Immutable span of keys from startingKey to endingKey inclusive with one value. The
	 * constructor is private and does not check the bounds; the Builder's putRange rejects an end
	 * below the start.
	 */
	public static final class Range<V extends Comparable<V>>
			implements Comparable<Range<V>> {
		private final int startingKey;
		private final int endingKey;
		private final V value;

		private Range(final int startingKey, final int endingKey, final V value) {
			this.startingKey = startingKey;
			this.endingKey = endingKey;
			this.value = value;
		}

		public int getStartingKey() {
			return startingKey;
		}

		public int getEndingKey() {
			return endingKey;
		}

		public V getValue() {
			return value;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + endingKey;
			result = prime * result + startingKey;
			result = prime * result + ((value == null) ? 0 : value.hashCode());
			return result;
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof Range))
				return false;

			Range<?> other = (Range<?>) obj;
			if (endingKey != other.endingKey)
				return false;
			if (startingKey != other.startingKey)
				return false;
			if (value == null) {
				if (other.value != null)
					return false;
			}
			else if (!value.equals(other.value))
				return false;

			return true;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();

			builder.append('[');
			// A single-key range prints as [5]=v, a wider one as [1-3]=v.
			if (startingKey == endingKey) {
				builder.append(startingKey);
			}
			else {
				builder.append(startingKey);
				builder.append('-');
				builder.append(endingKey);
			}
			builder.append("]=");
			builder.append(value);

			return builder.toString();
		}



		/**
		 * Orders by start, then end, then the value's own ordering, matching the fields equals
		 * compares.
		 */
		@Override
		public int compareTo(Range<V> other) {
			if (this.getStartingKey() < other.getStartingKey()) {
				return -1;
			}
			else if (this.getStartingKey() > other.getStartingKey()) {
				return 1;
			}
			else if (this.getEndingKey() < other.getEndingKey()) {
				return -1;
			}
			else if (this.getEndingKey() > other.getEndingKey()) {
				return 1;
			}
			else {
				return this.getValue().compareTo(other.getValue());
			}
		}

	}

}
