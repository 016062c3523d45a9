/*
 * Maps integer keys to values through a list of inclusive key ranges that is sorted by key and has
 * no overlaps, each range carrying a non-null value. A mutable Builder edits that list: setValue
 * overwrites whatever a span covered, splitting ranges at the span's edges, and delValue cuts a
 * span out the same way. With auto-collapse on, neighbouring ranges that touch and hold equal
 * values are merged after each edit. Map and builder both answer lookups through the same two
 * binary searches.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PbRangeMap<T> implements Iterable<PbRangeMap.Range<T>> {
	/**
	 * Binary search for the range that contains key, returning -1 when key lies before, after or
	 * between ranges. The first and last ranges are tested up front, so inside the loop begin and
	 * end always mark ranges known not to hold key. For ranges 1-3, 7-9, 12-15 and key 5: the
	 * midpoint 1 starts at 7, so end becomes 1, and begin 0 next to end 1 gives -1.
	 */
	private static <T> int findKey(final List<Range<T>> items, final int key) {
		if (items.isEmpty()) {
			return -1;
		}
		
		int begin = 0;
		int end = items.size() - 1;
		
		{
			final Range<T> range = items.get(begin);
			
			if ((key >= range.getStartingKey()) && (key <= range.getEndingKey())) {
				return begin;
			}
			
			if (key < range.getStartingKey()) {
				return -1;
			}
		}
		
		{
			final Range<T> range = items.get(end);
			
			if ((key >= range.getStartingKey()) && (key <= range.getEndingKey())) {
				return end;
			}
			
			if (key > range.getEndingKey()) {
				return -1;
			}
		}
		
		for (;;) {
			if ((begin == end) || (begin + 1 == end)) {
				return -1;
			}
			
			final int half = begin + (end - begin) / 2;
			
			final Range<T> range = items.get(half);
			
			if ((key >= range.getStartingKey()) && (key <= range.getEndingKey())) {
				return half;
			}
			
			if (key < range.getStartingKey()) {
				end = half;
			}
			else {
				begin = half;
			}
		}
	}
	
	/**
	 * Returns the range that contains key or, when key falls before or between ranges, the first
	 * range starting after it; it returns -1 only when key is past the last range. end always sits
	 * on a range lying beyond key, so it is the answer once begin touches it. With the same
	 * ranges, key 5 returns 1.
	 */
	private static <T> int findAfterKey(final List<Range<T>> items, final int key) {
		if (items.isEmpty()) {
			return -1;
		}
		
		int begin = 0;
		int end = items.size() - 1;
		
		{
			final Range<T> range = items.get(begin);
			
			if (key <= range.getEndingKey()) {
				return begin;
			}
		}
		
		{
			final Range<T> range = items.get(end);
			
			if ((key <= range.getEndingKey()) && (key >= range.getStartingKey())) {
				return end;
			}
			if (key > range.getEndingKey()) {
				return -1;
			}
		}
		
		for (;;) {
			if ((begin == end) || (begin + 1 == end)) {
				return end;
			}
			
			final int half = begin + (end - begin) / 2;
			
			final Range<T> range = items.get(half);
			
			if ((key <= range.getEndingKey()) && (key >= range.getStartingKey())) {
				return half;
			}
			
			if (key < range.getStartingKey()) {
				end = half;
			}
			else {
				begin = half;
			}
		}
	}
	
	private final boolean autoCollapse;
	private final ImmutableList<Range<T>> items;
	
	private PbRangeMap(final Builder<T> builder) {
		PbArguments.checkNotNull(builder, "builder");
		
		this.autoCollapse = builder.autoCollapse;
		
		// ImmutableList.copyOf takes a snapshot of the builder's list, so later builder edits do
		// not reach this map.
		this.items = ImmutableList.copyOf(builder.items); 
	}
	
	@Override
	public Iterator<Range<T>> iterator() {
		return items.iterator();
	}
	
	public int getLength() {
		return items.size();
	}
	
	public Range<T> getRange(final int idx) {
		PbIndices.checkIndexOutOfBounds(idx, "idx", items.size(), "items.size()");
		
		return items.get(idx);
	}
	
	public boolean containsValue(final int key) {
		return findKey(key) != -1;
	}
	
	public PbOptional<T> getValue(final int key) {
		final int idx = findKey(key);
		
		if (idx == -1) {
			return PbOptional.empty();
		}
		else {
			return PbOptional.of(items.get(idx).getValue());
		}
	}
	
	private int findKey(final int key) {
		return findKey(items, key);
	}
	
	private int findAfterKey(final int key) {
		return findAfterKey(items, key);
	}
	
	public static final class Builder<T> implements Iterable<Range<T>> {
		public static <T> Builder<T> newInstance() { return new Builder<T>(); }
		public static <T> Builder<T> newInstanceAutoCollapsing() {
			final Builder<T> result = newInstance();
			result.setAutoCollapse(true); 
			return result;
		}
		public static <T> Builder<T> copyOf(final PbRangeMap<T> source) { 
			return new Builder<T>(source); 
		}
		
		private boolean autoCollapse;
		
		private ArrayList<Range<T>> items; 
		
		private Builder() {
			this.items = new ArrayList<Range<T>>();
		}
		
		private Builder(final PbRangeMap<T> source) {
			PbArguments.checkNotNull(source, "source");
			
			this.autoCollapse = source.autoCollapse;
			
			// Copies the list into a new ArrayList and takes over autoCollapse, so editing this
			// builder leaves the source map unchanged.
			this.items = new ArrayList<Range<T>>(source.items); 
		}
		
		public boolean isAutoCollapse() { return autoCollapse; }
		
		/**
		 * Turning auto-collapse on merges the whole existing list at once, starting at index 0;
		 * turning it off leaves the ranges as they are.
		 */
		public Builder<T> setAutoCollapse(final boolean autoCollapse) { 
			this.autoCollapse = autoCollapse;
			
			if (this.autoCollapse && !items.isEmpty()) {
				collapseWithHint(0);
			}
			
			return this; 
		}
		
		@Override
		public Iterator<Range<T>> iterator() {
			return items.iterator();
		}
		
		public int getLength() {
			return items.size();
		}
		
		public Range<T> getRange(final int idx) {
			PbIndices.checkIndexOutOfBounds(idx, "idx", items.size(), "items.size()");
			
			return items.get(idx);
		}
		
		public boolean containsValue(final int key) {
			return findKey(key) != -1;
		}
		
		public PbOptional<T> getValue(final int key) {
			final int idx = findKey(key);
			
			if (idx == -1) {
				return PbOptional.empty();
			}
			else {
				return PbOptional.of(items.get(idx).getValue());
			}
		}
		
		public void setValue(
				final int key,
				final T value) {
			setValue(key, key, value);
		}
		
		/**
		 * Assigns value to every key from startingKey to endingKey inclusive. A span after the
		 * last range is appended and a span before the first range is prepended; otherwise the
		 * span is cut in at findAfterKey's position. With 1-10 mapped to A, setValue(4, 6, B)
		 * splits off 1-3, trims the remainder to 7-10 and inserts 4-6 for B between the two.
		 */
		public void setValue(
				final int startingKey,
				final int endingKey,
				final T value) {
			PbArguments.checkGreaterOrEqual(endingKey, "endingKey", startingKey, "startingKey");
			PbArguments.checkNotNull(value, "value");
			
	 		if (items.isEmpty() ||
					(startingKey > items.get(items.size() - 1).getEndingKey())) {
				items.add(new Range<T>(startingKey, endingKey, value));
				
				if (autoCollapse) {
					collapseWithHint(items.size() - 1);
				}
			}
	 		else if (endingKey < items.get(0).getStartingKey()) {
	 			items.add(0, new Range<T>(startingKey, endingKey, value));
	 			
	 			if (autoCollapse) {
					collapseWithHint(0);
				}
	 		}
			else {
				int startingIndex = findAfterKey(startingKey);
				
				PbAsserts.assertUnequal(startingIndex, "startingIndex", -1, "-1"); 
				
				// split the range that begins before startingKey
				if (items.get(startingIndex).getStartingKey()< startingKey) {
					final int insertIndex = startingIndex;
					
					// A null placeholder shifts the old range one slot right; the placeholder is
					// overwritten with the left part just below.
					items.add(insertIndex, null);
					
					startingIndex++;
					
					{
						Range<T> range = 
								new Range<T>(
										items.get(startingIndex).getStartingKey(), 
										startingKey - 1,
										items.get(startingIndex).getValue());
						
						items.set(insertIndex, range);
					}
					
					{
						Range<T> range = items.get(startingIndex);
						
						range = 
								new Range<T>(
										startingKey,
										range.getEndingKey(),
										range.getValue());
						
						items.set(startingIndex, range);
					}
				}
				
				int i;
				
				// Ranges that end at or before endingKey are wholly covered and passed over. A
				// range reaching beyond endingKey is trimmed to start at endingKey + 1, and a
				// range starting after endingKey ends the scan, so startingIndex to i - 1 are
				// exactly the covered ranges.
				for (i = startingIndex; 
						i < items.size(); 
						i++) {
					
					if (endingKey < items.get(i).getStartingKey()) {
						break;
					}
					else if (endingKey < items.get(i).getEndingKey()) {
						Range<T> range = items.get(i);
						
						range = 
								new Range<T>(
										endingKey + 1,
										range.getEndingKey(),
										range.getValue());
						
						items.set(i, range);
						
						break;
					}
				}
				
				final int index; 
				
				// If any range was covered, its first slot is reused and the other covered ranges
				// are deleted; otherwise a new slot is opened between the neighbours.
				if (i - startingIndex >= 1) {
					index = startingIndex;
					
					delete(startingIndex + 1, i - startingIndex - 1);
				}
				else {
					index = startingIndex;
					
					items.add(startingIndex, null);
				}
				
				{
					final Range<T> range = new Range<T>(startingKey, endingKey, value);
					
					items.set(index, range);
				}
				
				if (autoCollapse) {
					collapseWithHint(startingIndex);
				}
			}
		}
		
		public void delValue(
				final int key,
				final T value) {
			delValue(key, key, value);
		}
		
		/**
		 * Removes keys startingKey to endingKey with the same split and trim steps as setValue,
		 * then deletes the covered ranges; value is only null-checked and does not choose which
		 * ranges are removed.
		 */
		public void delValue(
				final int startingKey,
				final int endingKey,
				final T value) {
			PbArguments.checkGreaterOrEqual(endingKey, "endingKey", startingKey, "startingKey");
			PbArguments.checkNotNull(value, "value");
			
	 		if (items.isEmpty() ||
	 				(items.get(0).getStartingKey() > endingKey) ||
					(items.get(items.size() - 1).getEndingKey() < startingKey)) {
	 			return;
	 		}
	 		
	 		int startingIndex = findAfterKey(startingKey);
	 		
			if (-1 == startingIndex) {
				return;
			}
				
			// split the range that begins before startingKey
			if (items.get(startingIndex).getStartingKey()< startingKey) {
				final int insertIndex = startingIndex;
						
				items.add(insertIndex, null);
						
				startingIndex++;
						
				{
					Range<T> range = 
							new Range<T>(
									items.get(startingIndex).getStartingKey(), 
									startingKey - 1,
									items.get(startingIndex).getValue());
							
					items.set(insertIndex, range);
				}
						
				{
					Range<T> range = items.get(startingIndex);
							
					range = 
							new Range<T>(
									startingKey,
									range.getEndingKey(),
									range.getValue());
							
					items.set(startingIndex, range);
				}
			}
					
			int i;
					
			for (i = startingIndex; 
					i < items.size();
					i++) {
					
				if (endingKey < items.get(i).getStartingKey()) {
					break;
				}
				else if (endingKey < items.get(i).getEndingKey()) {
					Range<T> range = items.get(i);
						
					range = 
							new Range<T>(
									endingKey + 1,
									range.getEndingKey(),
									range.getValue());
							
					items.set(i, range);
						
					break;
				}
			}
					
			delete(startingIndex, i - startingIndex);
		}
		
		public void clear() {
			items.clear();
		}
		
		private int findKey(final int key) {
			return PbRangeMap.findKey(items, key);
		}
		
		private int findAfterKey(final int key) {
			return PbRangeMap.findAfterKey(items, key);
		}
		
		// Merges adjacent ranges with equal values, starting at the contiguous run containing idx.
		private void collapseWithHint(int idx) {
			while ((idx > 0) && 
					(items.get(idx).startingKey == items.get(idx - 1).endingKey + 1)) {
				idx--;
			}
			
			// Compaction runs to the end of the list: rd reads and wr writes, and a read range
			// that touches the last written range and has an equal value extends it instead of
			// taking a slot. 1-3 A, 4-6 A, 8-9 A becomes 1-6 A, 8-9 A, with the last range kept
			// apart because key 7 is missing; the slots left over are then removed from the end.
			int wr = idx;
				
			for (int rd = idx; rd < items.size(); rd++) {
				final Range<T> rdRange = items.get(rd);
				final Range<T> wrPrevRange = (wr > 0) ? items.get(wr - 1) : null;
				
				if ((wr > 0) && 
						(rdRange.getStartingKey() == wrPrevRange.getEndingKey() + 1) && 
						(rdRange.getValue().equals(wrPrevRange.getValue()))) {
					items.set(
							wr - 1,
							new Range<T>(
									wrPrevRange.getStartingKey(),
									rdRange.getEndingKey(),
									wrPrevRange.getValue()));
				}
				else {
					if (wr != rd) {
						items.set(wr, rdRange);
					}
					
					wr++;
				}
			}
			
			for (int i = items.size() - 1; i >= wr; i--) {
				items.remove(i);
			}
		}
				
		private void delete(final int idx,
				final int count) {
			// A zero count returns before the bounds check, so idx may then equal the list size,
			// as when a span reaches past the last range.
			if (count == 0) {
				return;
			}
			
			PbIndices.checkIndexOutOfBounds(idx, "idx", items.size(), "items.size()");
			
			items.subList(idx, idx + count).clear();
		}
	}
	
	public final static class Range<T> {
		private final int startingKey;
		private final int endingKey;
		private final T value;
		
		/**
		 * Both bounds are inclusive; the order startingKey <= endingKey comes from the callers,
		 * since setValue and delValue check it and the split and trim steps only produce non-empty
		 * parts.
		 */
		private Range(
				final int startingKey, 
				final int endingKey,
				final T value) {
			PbArguments.checkNotNull(value, "value");
			
			this.startingKey = startingKey;
			this.endingKey = endingKey;
			this.value = value;
		}
		
		public int getStartingKey() { return startingKey; }
		public int getEndingKey() { return endingKey; }
		public T getValue() { return value; }
	}
}
