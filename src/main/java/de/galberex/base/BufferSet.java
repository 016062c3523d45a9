package de.galberex.base;

import com.google.common.collect.ImmutableSortedSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

/**
 * An immutable set of {@link Buffer}\ s.
 * <p>
 * The buffers are kept in their natural order.
 * <p>
 * Permits any non-{@code null} element.
 */
public final class BufferSet implements Iterable<PbBuffer> {
	/**
	 * Shared empty set. Factory methods return it for empty input instead of allocating a new one.
	 */
	private static final BufferSet EMPTY_INSTANCE = new BufferSet(ImmutableSortedSet.of());
	
	
	private final ImmutableSortedSet<PbBuffer> buffers;
	
	
	/**
	 * Always returns the same instance.
	 */
	public static BufferSet getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
	
	/**
	 * If {@code buffers} is {@code null}, an {@link IllegalArgumentException} will be raised.<br>
	 * If any value of {@code buffers} is {@code null}, a {@link NullPointerException} will be raised.
	 */
	public static BufferSet newInstance(PbBuffer... buffers) {
		PbArguments.checkNotNull(buffers, "buffers");
		if (buffers.length == 0) {
			return getEmptyInstance();
		}
		// ImmutableSortedSet sorts by natural order and drops duplicates. A null element raises a
		// NullPointerException.
		return new BufferSet(ImmutableSortedSet.copyOf(buffers));
	}
	
	/**
	 * If {@code buffers} is {@code null}, an {@link IllegalArgumentException} will be raised.<br>
	 * If any value of {@code buffers} is {@code null}, a {@link NullPointerException} will be raised.
	 */
	public static BufferSet copyOf(Iterable<PbBuffer> buffers) {
		PbArguments.checkNotNull(buffers, "buffers");
		ImmutableSortedSet<PbBuffer> immutableSortedSet = ImmutableSortedSet.copyOf(buffers);
		// The emptiness check comes after copying, because an Iterable may only be counted by
		// iterating it.
		if (immutableSortedSet.isEmpty()) {
			return getEmptyInstance();
		}
		return new BufferSet(immutableSortedSet);
	}
	
	/**
	 * If {@code buffers} is {@code null}, an {@link IllegalArgumentException} will be raised.<br>
	 * If any value of {@code buffers} is {@code null}, a {@link NullPointerException} will be raised.
	 */
	public static BufferSet copyOf(Collection<PbBuffer> buffers) {
		PbArguments.checkNotNull(buffers, "buffers");
		if (buffers.isEmpty()) {
			return getEmptyInstance();
		}
		return new BufferSet(ImmutableSortedSet.copyOf(buffers));
	}
	
	
	/**
	 * Buffers that can not be restored are skipped.
	 */
	public static BufferSet restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	
	private BufferSet(ImmutableSortedSet<PbBuffer> buffers) {
		PbArguments.checkNotNull(buffers, "buffers");
		this.buffers = buffers;
	}
	
	
	public boolean isEmpty() {
		return buffers.isEmpty();
	}
	
	public int size() {
		return buffers.size();
	}
	
	public boolean contains(PbBuffer buffer) {
		return buffers.contains(buffer);
	}
	
	/**
	 * Compares the string forms of the buffers, ignoring case.
	 */
	public boolean containsIgnoreCase(PbBuffer buffer) {
		// Linear scan over every element, because the sorted order does not match case-insensitive
		// string equality.
		for (PbBuffer element : buffers) {
			if (element.toString().equalsIgnoreCase(buffer.toString())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * If {@code set} is {@code null}, an {@link IllegalArgumentException} will be raised.
	 */
	public boolean containsAll(BufferSet set) {
		PbArguments.checkNotNull(set, "set");
		return buffers.containsAll(set.buffers);
	}
	
	/**
	 * If {@code set} is {@code null}, an {@link IllegalArgumentException} will be raised.
	 */
	public boolean containsAllIgnoreCase(BufferSet set) {
		PbArguments.checkNotNull(set, "set");
		for (PbBuffer buffer : set) {
			if (containsIgnoreCase(buffer) == false) {
				return false;
			}
		}
		return true;
	}
	
	public PbBuffer first() {
		return buffers.first();
	}
	
	public PbBuffer last() {
		return buffers.last();
	}
	
	@Override
	public Iterator<PbBuffer> iterator() {
		return buffers.iterator();
	}
	
	public BufferSet subSet(PbBuffer fromElement, PbBuffer toElement) {
		// Uses the SortedSet rules: fromElement is included and toElement is excluded.
		return BufferSet.copyOf(buffers.subSet(fromElement, toElement));
	}
	
	public PbBuffer[] toArray() {
		return buffers.toArray(new PbBuffer[size()]);
	}
	
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		int index = 0;
		for (PbBuffer buffer : buffers) {
			// Each buffer is stored at an address made from its index and the total size, in
			// sorted order. restore reads these stores back.
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), buffer.store());
		}
		
		return storeBuilder.build();
	}
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	
	@Override
	public int hashCode() {
		return buffers.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof BufferSet == false) {
			return false;
		}
		
		BufferSet other = (BufferSet) obj;
		if (!buffers.equals(other.buffers)) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		// NOTE: This is not a plain array of strings.
		return store().toString();
	}
	
	
	/**
	 * Mutable and not synchronized. build() copies the contents, so later changes do not affect
	 * sets already built.
	 */
	public final static class Builder implements Iterable<PbBuffer> {
		private final SortedSet<PbBuffer> buffers;
		
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(Iterable<? extends PbBuffer> buffers) {
			return new Builder(buffers);
		}
		
		public static Builder copyOf(Collection<? extends PbBuffer> buffers) {
			return new Builder(buffers);
		}
		
		/**
		 * If {@code source} is {@code null}, an {@link IllegalArgumentException} will be raised.
		 */
		public static Builder copyOf(BufferSet source) {
			return new Builder(source);
		}
		
		
		/**
		 * Buffers that can not be restored are skipped.
		 * <p>
		 * If {@code store} is {@code null}, an {@link IllegalArgumentException} will be raised.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			
			Builder builder = newInstance();
			for (PbStore bufferStore : store.stores()) {
				PbBuffer buffer;
				
				try {
					// A store that fails to restore is skipped instead of failing the whole
					// restore, so the result may hold fewer buffers than the store.
					buffer = PbBuffer.restore(bufferStore);
				} catch (PbRestorationException e) {
					continue;
				}
				
				builder.add(buffer);
			}
			
			return builder;
		}
		
		
		private Builder() {
			buffers = new TreeSet<>();
		}
		
		private Builder(Iterable<? extends PbBuffer> buffers) {
			PbArguments.checkNotNull(buffers, "buffers");
			this.buffers = new TreeSet<>();
			int i = 0;
			for (PbBuffer buffer : buffers) {
				// Checks each element so a null is reported with its index, for example
				// "buffers[2]", instead of failing inside the TreeSet.
				PbArguments.checkNotNull(buffer, "buffers[" + i + "]");
				this.buffers.add(buffer);
				++i;
			}
		}
		
		private Builder(Collection<? extends PbBuffer> buffers) {
			PbArguments.checkNotNull(buffers, "buffers");
			// The TreeSet constructor copies the collection, so its elements are not null-checked
			// one by one as in the Iterable constructor.
			this.buffers = new TreeSet<>(buffers);
		}
		
		private Builder(BufferSet source) {
			PbArguments.checkNotNull(source, "source");
			this.buffers = new TreeSet<>(source.buffers);
		}
		
		
		public int size() {
			return buffers.size();
		}
		
		public boolean isEmpty() {
			return buffers.isEmpty();
		}
		
		/**
		 * If {@code buffer} is {@code null}, an {@link IllegalArgumentException} will be raised.
		 */
		public boolean contains(PbBuffer buffer) {
			PbArguments.checkNotNull(buffer, "buffer");
			return buffers.contains(buffer);
		}
		
		/**
		 * Compares the string forms of the buffers, ignoring case.
		 */
		public boolean containsIgnoreCase(PbBuffer buffer) {
			for (PbBuffer element : buffers) {
				if (element.toString().equalsIgnoreCase(buffer.toString())) {
					return true;
				}
			}
			return false;
		}
		
		/**
		 * If {@code set} is {@code null}, an {@link IllegalArgumentException} will be raised.
		 */
		public boolean containsAll(BufferSet set) {
			PbArguments.checkNotNull(set, "set");
			return buffers.containsAll(set.buffers);
		}
		
		/**
		 * If {@code set} is {@code null}, an {@link IllegalArgumentException} will be raised.
		 */
		public boolean containsAllIgnoreCase(BufferSet set) {
			PbArguments.checkNotNull(set, "set");
			for (PbBuffer buffer : set) {
				if (containsIgnoreCase(buffer) == false) {
					return false;
				}
			}
			return true;
		}
		
		/**
		 * If {@code buffer} is {@code null}, an {@link IllegalArgumentException} will be raised.
		 */
		public boolean add(PbBuffer buffer) {
			PbArguments.checkNotNull(buffer, "buffer");
			return buffers.add(buffer);
		}
		
		/**
		 * If {@code set} is {@code null}, an {@link IllegalArgumentException} will be raised.
		 */
		public boolean addAll(BufferSet set) {
			PbArguments.checkNotNull(set, "set");
			return buffers.addAll(set.buffers);
		}
		
		/**
		 * If {@code buffer} is {@code null}, an {@link IllegalArgumentException} will be raised.
		 */
		public boolean remove(PbBuffer buffer) {
			PbArguments.checkNotNull(buffer, "buffer");
			return buffers.remove(buffer);
		}
		
		/**
		 * If {@code set} is {@code null}, an {@link IllegalArgumentException} will be raised.
		 */
		public boolean removeAll(BufferSet set) {
			PbArguments.checkNotNull(set, "set");
			return buffers.removeAll(set.buffers);
		}
		
		/**
		 * If {@code set} is {@code null}, an {@link IllegalArgumentException} will be raised.
		 */
		public boolean retainAll(BufferSet set) {
			PbArguments.checkNotNull(set, "set");
			return buffers.retainAll(set.buffers);
		}
		
		public void clear() {
			buffers.clear();
		}
		
		public PbBuffer first() {
			return buffers.first();
		}
		
		public PbBuffer last() {
			return buffers.last();
		}
		
		@Override
		public Iterator<PbBuffer> iterator() {
			return buffers.iterator();
		}
		
		public PbBuffer[] toArray() {
			return buffers.toArray(new PbBuffer[size()]);
		}
		
		public BufferSet build() {
			// Returns the shared empty instance when no buffers were added.
			return BufferSet.copyOf(buffers);
		}
		
		
		@Override
		public String toString() {
			return build().toString();
		}
	}
}
