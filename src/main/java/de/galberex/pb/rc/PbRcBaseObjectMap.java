package de.galberex.pb.rc;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;

/**
 * Template for a read only map whose values are reference counted. The map holds one reference
 * of each value; keys are not retained.
 * 
 * @param <K>
 *            key type
 * @param <V>
 *            value type
 * @param <B>
 *            builder type
 * @param <M>
 *            recursive this-type (the map type)
 * 
 */
@SuppressWarnings("javadoc")
public abstract class PbRcBaseObjectMap<K, V extends PbRcObject, B extends PbRcBaseObjectMap.Builder<K, V, ?, B>, M extends PbRcBaseObjectMap<K, V, B, M>>
		extends BaseReferenceCountedObject implements Iterable<V> {

	/**
	 * Values here are retained once by the constructor and released in onRelease.
	 */
	protected final ImmutableMap<K, V> table;

	/**
	 * The three views are made once over the table and handed out on every call. They hold no
	 * references of their own.
	 */
	protected final KeySet<K, V> keySet;

	protected final ValueCollection<K, V> valueCollection;

	protected final EntrySet<K, V> entrySet;

	/**
	 * With no values there is nothing to retain, so onRelease has nothing to clean up.
	 */
	protected PbRcBaseObjectMap(final ReferenceCountedObjectSort sort) {
		super(sort);
		table = ImmutableMap.of();
		keySet = new KeySet<>(this, table);
		valueCollection = new ValueCollection<>(this, table);
		entrySet = new EntrySet<>(this, table);
	}

	/**
	 * The source is kept rather than copied, as an ImmutableMap cannot change. The caller keeps
	 * its own references. For example, a value with count 1 goes to 2 here and back to 1 when this
	 * map is released.
	 */
	protected PbRcBaseObjectMap(final ReferenceCountedObjectSort sort, final ImmutableMap<K, V> source) {
		super(sort);
		PbArguments.checkNotNull(source, "source");

		table = source;
		// The table holds one reference to each value, and onRelease gives them back.
		for (final V value : table.values()) {
			References.retain(value);
		}

		keySet = new KeySet<>(this, table);
		valueCollection = new ValueCollection<>(this, table);
		entrySet = new EntrySet<>(this, table);
	}

	public final boolean isEmpty() {
		synchronized (isMonitor) {
			checkReleased();
			return table.isEmpty();
		}
	}

	public final int size() {
		synchronized (isMonitor) {
			checkReleased();
			return table.size();
		}
	}

	/**
	 * This method takes neither the monitor nor the released check, unlike values().
	 */
	public final Collection<V> asCollection() {
		// Reading the result after release reaches values whose references have already been given
		// up.
		return table.values();
	}

	/**
	 * @see java.util.Map#containsKey(java.lang.Object)
	 */
	public final boolean containsKey(final K key) {
		PbArguments.checkNotNull(key, "key");

		synchronized (isMonitor) {
			checkReleased();
			return table.containsKey(key);
		}
	}

	/**
	 * @see java.util.Map#containsValue(java.lang.Object)
	 */
	public final boolean containsValue(final V value) {
		PbArguments.checkNotNull(value, "value");

		synchronized (isMonitor) {
			checkReleased();
			return table.containsValue(value);
		}
	}

	/**
	 * Returns the <i>original</i> entry set (does not retain the values).
	 * 
	 * @see java.util.Map#entrySet()
	 */
	public final Set<Entry<K, V>> entrySet() {
		synchronized (isMonitor) {
			checkReleased();
			return entrySet;
		}
	}

	/**
	 * Returns a {@code PbOptional} value (retains an additional reference of
	 * this object).
	 * 
	 * @see java.util.Map#get(java.lang.Object)
	 * @see #getRetainless(K)
	 * @see #get(K, Class)
	 */
	public final PbOptional<V> get(final K key) {
		PbArguments.checkNotNull(key, "key");

		synchronized (isMonitor) {
			checkReleased();
			final PbOptional<V> result = PbOptional.ofNullable(table.get(key));
			// The retain happens while the monitor is still held, so no concurrent cleanup can
			// release the value between the lookup and the retain. The caller owns the retained
			// reference.
			return References.retain(result); // retain inside the
													// synchronized block!
		}
	}

	/**
	 * Returns a {@code PbOptional} value (retains an additional reference of
	 * this object).
	 * 
	 * @see java.util.Map#get(java.lang.Object)
	 * @see #getRetainless(K)
	 * @see #get(K)
	 */
	public final <RET extends V> PbOptional<RET> get(final K key, final Class<RET> clazz) {
		PbArguments.checkNotNull(key, "key");

		synchronized (isMonitor) {
			checkReleased();
			// CHECKSTYLE:OFF
			@SuppressWarnings("unchecked")
			final RET value = (RET) table.get(key);
			// CHECKSTYLE:ON

			final PbOptional<RET> result = PbOptional.ofNullable(value);
			// This is the same rule as the untyped get. The cast is unchecked, so a value of
			// another subtype only fails later, where the caller uses it as RET.
			return References.retain(result); // retain inside the
													// synchronized block!
		}
	}

	/**
	 * Returns a {@code PbOptional} value (retains no additional reference of
	 * this object!).
	 * 
	 * @see java.util.Map#get(java.lang.Object)
	 * @see #get(K)
	 */
	public final PbOptional<V> getRetainless(final K key) {
		PbArguments.checkNotNull(key, "key");

		synchronized (isMonitor) {
			checkReleased();
			// The value is valid only while this map holds its reference. The caller must not
			// clean it up.
			return PbOptional.ofNullable(table.get(key));
		}
	}

	/**
	 * Returns a {@code PbOptional} value (retains no additional reference of
	 * this object!).
	 * 
	 * @see java.util.Map#get(java.lang.Object)
	 * @see #get(K, Class)
	 */
	public final <RET extends V> PbOptional<RET> getRetainless(final K key, final Class<RET> clazz) {
		PbArguments.checkNotNull(key, "key");

		synchronized (isMonitor) {
			checkReleased();
			// CHECKSTYLE:OFF
			@SuppressWarnings("unchecked")
			final RET value = (RET) table.get(key);
			// CHECKSTYLE:ON

			return PbOptional.ofNullable(value);
		}
	}

	/**
	 * Returns the <i>original</i> key set.
	 * 
	 * @see java.util.Map#keySet()
	 */
	public final Set<K> keySet() {
		synchronized (isMonitor) {
			checkReleased();
			// The view shares the backing map and checks this table's released state on every
			// call. It retains nothing.
			return keySet;
		}
	}

	/**
	 * Returns the <i>original</i> value collection.
	 * 
	 * @see java.util.Map#values()
	 */
	public final Collection<V> values() {
		synchronized (isMonitor) {
			checkReleased();
			return valueCollection;
		}
	}

	/**
	 * Returns an iterator over the values (does not retain the elements).
	 */
	@Override
	public final Iterator<V> iterator() {
		synchronized (isMonitor) {
			checkReleased();
			// Elements are not retained, so they are valid only while this table holds them.
			return valueCollection.iterator();
		}
	}

	/**
	 * Returns a new builder (will be automatically @{@link #copyToBuilderImpl
	 * filled}).
	 */
	public final B newBuilder() {
		synchronized (isMonitor) {
			checkReleased();
			return copyToBuilderImpl(table);
		}
	}

	/**
	 * See {@link PbRcReferences#cleanup}.
	 */
	public final B newBuilderAndReleaseReference() {
		// The builder is filled before this table's reference is released, because the copy still
		// needs the live values.
		final B result = newBuilder();
		References.cleanup(this);
		return result;
	}

	/**
	 * <p>
	 * Equivalent to <code>table.hashCode()</code>.
	 * </p>
	 * 
	 * @see java.util.Map#hashCode()
	 */
	@Override
	public int hashCode() {
		synchronized (isMonitor) {
			checkReleased();
			// This follows the Map contract, a sum of key-hash XOR value-hash over the entries. A
			// builder therefore hashes like a map with the same entries, because its hashCode
			// builds one.
			return table.hashCode(); // Backing map only
		}
	}

	/**
	 * @see java.util.Map#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		PbRcBaseObjectMap<?, ?, ?, ?> other = null;

		try {
			synchronized (isMonitor) {
				checkReleased();

				if (this == obj) {
					return true;
				}
				if (!(obj instanceof PbRcBaseObjectMap<?, ?, ?, ?>)) {
					return false;
				}
				other = (PbRcBaseObjectMap<?, ?, ?, ?>) obj;
				// Only the entries are compared. Subclass and sort are not compared, so different
				// subclasses with equal entries are equal.
				return table.equals(other.table);
			}
		}
		finally {
			// The other table's monitor is taken only after this table's monitor has been let go,
			// so the two monitors are never held together. Its released state is still checked
			// once the comparison is done.
			if (other != null) {
				synchronized (other.isMonitor) {
					other.checkReleased();
				}
			}
		}
	}

	/**
	 * @see java.util.Map#toString()
	 */
	@Override
	public final String toString() {
		synchronized (isMonitor) {
			checkReleased();
			return table.toString();
		}
	}

	///////////////////////////////////////////////////////////////////////
	// Reference-counted part ////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////

	@Override
	protected final void onRelease() {
		// Each value is cleaned up once, matching the retain done when the table was built.
		for (final V value : table.values()) {
			References.cleanup(value);
		}
	}

	protected abstract M copyOfImpl(final ImmutableMap<K, V> source);

	protected abstract B copyToBuilderImpl(final ImmutableMap<K, V> source);

	///////////////////////////////////////////////////////////////////////
	// Builder //////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////

	/**
	 * Mutable template.
	 * 
	 * @param <K>
	 *            key type
	 * @param <V>
	 *            value type
	 * @param <M>
	 *            recursive this-type (the map type)
	 * @param <B>
	 *            builder type
	 * 
	 */
	@SuppressWarnings("javadoc")
	public static abstract class Builder<K, V extends PbRcObject, M extends PbRcBaseObjectMap<K, V, ?, M>, B extends Builder<K, V, M, B>>
			extends BaseReferenceCountedObject implements Iterable<V> {

		/**
		 * The builder keeps insertion order, which build passes on to copyToMapImpl.
		 */
		protected final LinkedHashMap<K, V> table;

		protected final KeySet<K, V> keySet;

		protected final ValueCollection<K, V> valueCollection;

		protected final EntrySet<K, V> entrySet;

		protected Builder(final ReferenceCountedObjectSort sort) {
			super(sort);
			table = new LinkedHashMap<>();
			keySet = new KeySet<>(this, table);
			valueCollection = new ValueCollection<>(this, table);
			entrySet = new EntrySet<>(this, table);
		}

		protected Builder(final ReferenceCountedObjectSort sort, final M source) {
			super(sort);
			PbArguments.checkNotNull(source, "source");

			// The copy is taken under the source's monitor, so a concurrent release of the source
			// cannot interleave with the copy. Every copied value then gets its own reference.
			synchronized (source.isMonitor) {
				source.checkReleased();

				table = new LinkedHashMap<>(source.table);
				// The builder holds its own reference to each value, independent of the source.
				for (final V value : table.values()) {
					References.retain(value);
				}
				keySet = new KeySet<>(this, table);
				valueCollection = new ValueCollection<>(this, table);
				entrySet = new EntrySet<>(this, table);
			}
		}

		/**
		 * This copy is taken under no monitor. Each value gets one reference for this builder, and
		 * the caller keeps its own.
		 */
		protected Builder(final ReferenceCountedObjectSort sort, final Map<K, V> source) {
			super(sort);
			PbArguments.checkNotNull(source, "source");

			// LinkedHashMap keeps the source's iteration order, which build later passes on.
			table = new LinkedHashMap<>(source);
			for (final V value : table.values()) {
				References.retain(value);
			}
			keySet = new KeySet<>(this, table);
			valueCollection = new ValueCollection<>(this, table);
			entrySet = new EntrySet<>(this, table);
		}

		/**
		 * @see java.util.Map#size()
		 */
		public final int size() {
			synchronized (isMonitor) {
				checkReleased();
				return table.size();
			}
		}

		/**
		 * @see java.util.Map#isEmpty()
		 */
		public final boolean isEmpty() {
			synchronized (isMonitor) {
				checkReleased();
				return table.isEmpty();
			}
		}

		/**
		 * @see java.util.Map#containsKey(java.lang.Object)
		 */
		public final boolean containsKey(final K key) {
			PbArguments.checkNotNull(key, "key");
			synchronized (isMonitor) {
				checkReleased();
				return table.containsKey(key);
			}
		}

		/**
		 * @see java.util.Map#containsValue(java.lang.Object)
		 */
		public final boolean containsValue(final V value) {
			PbArguments.checkNotNull(value, "value");
			synchronized (isMonitor) {
				checkReleased();
				return table.containsValue(value);
			}
		}

		/**
		 * Returns a {@code PbOptional} value (retains an additional reference of
		 * this object).
		 * 
		 * @see java.util.Map#get(java.lang.Object)
		 * @see #getRetainless(K)
		 */
		public final PbOptional<V> get(final K key) {
			PbArguments.checkNotNull(key, "key");
			synchronized (isMonitor) {
				checkReleased();
				final PbOptional<V> result = PbOptional.ofNullable(table.get(key));
				return References.retain(result); // retain inside the
														// synchronized block!
			}
		}

		/**
		 * Returns a {@code PbOptional} value (retains no additional reference of
		 * this object!).
		 * 
		 * @see java.util.Map#get(java.lang.Object)
		 * @see #get(K)
		 */
		public final PbOptional<V> getRetainless(final K key) {
			PbArguments.checkNotNull(key, "key");
			synchronized (isMonitor) {
				checkReleased();
				return PbOptional.ofNullable(table.get(key));
			}
		}


		/**
		 * Puts the given mapping. The value is retained; a value it replaces is released.
		 * 
		 * @return
		 *         {@code true}, if the builder held no mapping for the given
		 *         key before, {@code false} if an earlier value was replaced.
		 * 
		 * @see java.util.Map#put(Object, Object)
		 * @see #putAndGet(K, V)
		 */
		public final boolean put(final K key, final V value) {
			PbArguments.checkNotNull(key, "key");
			PbArguments.checkNotNull(value, "value");
			synchronized (isMonitor) {
				checkReleased();
				// The new value is retained before it is stored, and a replaced value gives up
				// the reference the builder held on it.
				final V oldValue = table.put(key, References.retain(value));
				// Retaining before the old value is cleaned up matters when the same object is put
				// again under its key. Its count goes up and back down and never reaches zero in
				// between.
				if (oldValue != null) {
					References.cleanup(oldValue);
					return false;
				}
				return true;
			}
		}

		/**
		 * Puts the given mapping.
		 * 
		 * @return
		 *         the value that was replaced; its reference passes to the caller.
		 * 
		 * @see java.util.Map#put(Object, Object)
		 * @see #put(K, V)
		 */
		public final PbOptional<V> putAndGet(final K key, final V value) {
			PbArguments.checkNotNull(key, "key");
			PbArguments.checkNotNull(value, "value");
			synchronized (isMonitor) {
				checkReleased();
				// The replaced value keeps the builder's reference, and the caller must clean it
				// up. With no earlier mapping the optional is empty.
				return PbOptional.ofNullable(table.put(key, References.retain(value)));
			}
		}

		/**
		 * Removes the mapping with the given key (if it exists).
		 * 
		 * @return
		 *         {@code true}, if the builder contained the given key,
		 *         {@code false} otherwise.
		 * 
		 * @see java.util.Map#remove(java.lang.Object)
		 * @see #removeAndGet(K)
		 */
		public final boolean remove(final K key) {
			PbArguments.checkNotNull(key, "key");
			synchronized (isMonitor) {
				checkReleased();
				final V oldValue = table.remove(key);
				if (oldValue != null) {
					References.cleanup(oldValue);
					return true;
				}
				return false;
			}
		}

		/**
		 * Removes the mapping with the given key (if it exists).
		 * 
		 * @return
		 *         the removed value; its reference passes to the caller.
		 * 
		 * @see java.util.Map#remove(java.lang.Object)
		 * @see #remove(K)
		 */
		public final PbOptional<V> removeAndGet(final K key) {
			PbArguments.checkNotNull(key, "key");
			synchronized (isMonitor) {
				checkReleased();
				// The removed value is not cleaned up here. The builder's reference goes to the
				// caller.
				return PbOptional.ofNullable(table.remove(key));
			}
		}

		/**
		 * Puts all mappings of the given map.
		 * 
		 * @see java.util.Map#putAll(java.util.Map)
		 * @see #putAll(Builder)
		 */
		public final void putAll(final M map) {
			PbArguments.checkNotNull(map, "map");
			try {
				synchronized (isMonitor) {
					checkReleased();
					// put takes this monitor again. Java monitors are reentrant, so the nested
					// lock does not block.
					for (final Map.Entry<K, V> entry : map.table.entrySet()) {
						put(entry.getKey(), entry.getValue());
					}
				}
			}
			finally {
				// The map's released state is checked after the copy, even when the copy throws.
				// The map's monitor is never held together with this builder's.
				synchronized (map.isMonitor) {
					map.checkReleased();
				}
			}
		}

		/**
		 * Puts all mappings of the given builder.
		 * 
		 * @see java.util.Map#putAll(java.util.Map)
		 */
		public final void putAll(final B builder) {
			PbArguments.checkNotNull(builder, "builder");
			// The entries are copied with their own references under the source builder's monitor
			// only. Both monitors are never held at once, and the source may change or be released
			// while the entries are put.
			final LinkedHashMap<K, V> copy;
			synchronized (builder.isMonitor) {
				builder.checkReleased();
				copy = new LinkedHashMap<>(builder.table);
				for (final V value : copy.values()) {
					References.retain(value);
				}
			}
			try {
				synchronized (isMonitor) {
					checkReleased();
					for (final Map.Entry<K, V> entry : copy.entrySet()) {
						// For example, a value the source holds once goes to 2 with the copy, to 3
						// with put, and back to 2 in finally: one for the source, one for this
						// builder.
						put(entry.getKey(), entry.getValue());
					}
				}
			}
			finally {
				for (final V value : copy.values()) {
					References.cleanup(value);
				}
				synchronized (builder.isMonitor) {
					builder.checkReleased();
				}
			}
		}

		/**
		 * @see java.util.Map#clear()
		 */
		public final void clear() {
			synchronized (isMonitor) {
				checkReleased();
				// References are given up before the map is emptied, one per value, matching the
				// retain in add.
				for (final V value : table.values()) {
					References.cleanup(value);
				}
				table.clear();
			}
		}

		/**
		 * @see PbRcBaseObjectMap#keySet()
		 */
		public final Set<K> keySet() {
			synchronized (isMonitor) {
				checkReleased();
				return keySet;
			}
		}

		/**
		 * @see PbRcBaseObjectMap#entrySet()
		 */
		public final Set<Entry<K, V>> entrySet() {
			synchronized (isMonitor) {
				checkReleased();
				return entrySet;
			}
		}

		/**
		 * Returns the <i>original</i> value collection.
		 * 
		 * @see java.util.Map#values()
		 */
		public final Collection<V> values() {
			synchronized (isMonitor) {
				checkReleased();
				return valueCollection;
			}
		}

		/**
		 * Returns an iterator over the values (does not retain the elements).
		 */
		@Override
		public final Iterator<V> iterator() {
			synchronized (isMonitor) {
				checkReleased();
				return valueCollection.iterator();
			}
		}

		/**
		 * Returns a map created by @{@link #copyToMapImpl}.
		 */
		public final M build() {
			synchronized (isMonitor) {
				checkReleased();
				// This runs under this builder's monitor, so the entries cannot change through
				// this builder's methods during the copy.
				return copyToMapImpl(table);
			}
		}

		/**
		 * see {@link PbRcReferences#cleanup}.
		 */
		public final M buildAndReleaseReference() {
			// The table is built before this builder's reference is released, because build copies
			// the current entries.
			final M result = build();
			References.cleanup(this);
			return result;
		}

		/**
		 * @see PbRcBaseObjectMap#hashCode()
		 */
		@Override
		public final int hashCode() {
			// A temporary table is built and cleaned up, so a builder hashes like the table it
			// would build.
			final M instance = build();
			try {
				return instance.hashCode();
			}
			finally {
				References.cleanup(instance);
			}
		}

		/**
		 * @see PbRcBaseObjectMap#equals(Object)
		 */
		@Override
		public final boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			// Builders compare only with builders, never with a built map, even though hashCode
			// matches that of the map.
			if (!(obj instanceof Builder<?, ?, ?, ?>)) {
				return false;
			}

			final Builder<?, ?, ?, ?> other = (Builder<?, ?, ?, ?>) obj;
			// Both temporary tables are cleaned up in nested finally blocks, even when building
			// the second one throws.
			final M instance = build();
			try {
				// Equality is by the built tables' entries, so builders of different subclasses
				// with the same entries are equal.
				final PbRcBaseObjectMap<?, ?, ?, ?> otherInstance = other.build();
				try {
					return instance.equals(otherInstance);
				}
				finally {
					References.cleanup(otherInstance);
				}
			}
			finally {
				References.cleanup(instance);
			}
		}

		/**
		 * @see PbRcBaseObjectMap#toString()
		 */
		@Override
		public final String toString() {
			final M instance = build();
			try {
				return instance.toString();
			}
			finally {
				References.cleanup(instance);
			}
		}

		///////////////////////////////////////////////////////////////////////
		// Reference-counted part ////////////////////////////////////////////
		/////////////////////////////////////////////////////////////////////

		@Override
		protected final void onRelease() {
			// The map is cleared after cleanup, so later access never reaches values whose
			// references were given up.
			for (final V value : table.values()) {
				References.cleanup(value);
			}
			table.clear();
		}

		protected abstract B copyOfImpl(final Map<K, V> source);

		/**
		 * Creates the map from the builder's entries. A subclass overrides this method or
		 * {@link #copyToMapImpl(HashMap)}; by default the entries are handed to the latter.
		 */
		protected M copyToMapImpl(final LinkedHashMap<K, V> source) {
			// LinkedHashMap extends HashMap, so the cast only selects the other overload. Without
			// it, this method would call itself.
			return copyToMapImpl((HashMap<K, V>) source);
		}

		/**
		 * Creates the map from the builder's entries (in insertion order, as the given map is the
		 * builder's LinkedHashMap). A subclass overrides this method or
		 * {@link #copyToMapImpl(LinkedHashMap)}.
		 */
		protected M copyToMapImpl(final HashMap<K, V> source) {
			// This is reached only if neither overload is overridden, so build, hashCode, equals
			// and toString all fail then.
			throw new UnsupportedOperationException(getClass().getName() + " implements no copyToMapImpl");
		}

	}

	///////////////////////////////////////////////////////////////////////
	// Internal delegate implementations /////////////////////////////////
	/////////////////////////////////////////////////////////////////////

	/**
	 * Result of {@link Map#keySet()} is <i>not</i> retained by default!
	 */
	private static final class KeySet<K, V extends PbRcObject> implements Set<K> {

		private final BaseReferenceCountedObject closure;

		/**
		 * This is the owner's own table, not a copy, so removals here change a builder. On a map's
		 * view, the backing ImmutableMap rejects removal with UnsupportedOperationException.
		 */
		private final Map<K, V> map;

		private KeySet(final BaseReferenceCountedObject closure, final Map<K, V> map) {
			this.closure = closure;
			this.map = map;
		}

		@Override
		public int size() {
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				return map.size();
			}
		}

		@Override
		public boolean isEmpty() {
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				return map.isEmpty();
			}
		}

		@Override
		public boolean contains(final Object o) {
			// Null is rejected here rather than passed on to the map.
			PbArguments.checkNotNull(o, "o");
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				return map.containsKey(o);
			}
		}

		@Override
		public Iterator<K> iterator() {
			// The iterator reads entries, so its remove can reach the value and clean it up.
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				// The monitor is taken per call, not held across a whole iteration.
				return new PbRcBaseObjectMap.KeySetIterator<>(closure, map.entrySet());
			}
		}

		@Override
		public Object[] toArray() {
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				// Keys are not reference counted, so unlike the value collection's toArray nothing
				// is retained here.
				return map.keySet().toArray();
			}
		}

		@Override
		public <T> T[] toArray(final T[] a) {
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				return map.keySet().toArray(a);
			}
		}

		@Override
		public boolean add(final K e) {
			// A key cannot be added without a value.
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean remove(final Object o) {
			PbArguments.checkNotNull(o, "o");
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				final V value = map.remove(o);
				if (value != null) {
					References.cleanup(value);
					return true;
				}
				return false;
			}
		}

		@Override
		public boolean containsAll(final Collection<?> c) {
			PbArguments.checkNotNull(c, "c");
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				return map.keySet().containsAll(c);
			}
		}

		@Override
		public boolean addAll(final Collection<? extends K> c) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean retainAll(final Collection<?> c) {
			PbArguments.checkNotNull(c, "c");
			// The released check comes before the early return, so a released owner fails even
			// when c is this set.
			synchronized (closure.isMonitor) {
				closure.checkReleased();
			}

			// Retaining every element of itself changes nothing, and this check also avoids
			// walking the set while removing from it.
			if (this == c) {
				return false;
			}

			boolean modified = false;
			// Removal goes through the iterator so that each removed value is cleaned up by the
			// iterator's remove.
			final Iterator<K> keyIt = iterator();
			while (keyIt.hasNext()) {
				final K key = keyIt.next();
				if (!c.contains(key)) {
					keyIt.remove();
					modified = true;
				}
			}
			return modified;
		}

		@Override
		public boolean removeAll(final Collection<?> c) {
			PbArguments.checkNotNull(c, "c");
			synchronized (closure.isMonitor) {
				// The released check comes first, so a released owner fails before c is looked at.
				closure.checkReleased();
			}

			// Removing itself means clearing. The result is computed before clear, because c is
			// this set and is empty afterwards.
			if (this == c) {
				final boolean modified = !c.isEmpty();
				clear();
				return modified;
			}

			boolean modified = false;
			for (final Object o : c) {
				if (remove(o)) {
					modified = true;
				}
			}
			return modified;
		}

		@Override
		public void clear() {
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				// Clearing the key set drops whole entries, so each value's reference is given up
				// once the entries are gone.
				final List<V> values = new ArrayList<>(map.values());
				// The values were copied first because map.values() is a live view that clear
				// empties.
				map.clear();
				for (final V value : values) {
					References.cleanup(value);
				}
			}
		}
	}

	/**
	 * Does not retain the key!
	 */
	private static final class KeySetIterator<K, V extends PbRcObject> implements Iterator<K> {

		private final BaseReferenceCountedObject closure;

		private final Iterator<Map.Entry<K, V>> iterator;

		private Map.Entry<K, V> lastReturned;

		private KeySetIterator(final BaseReferenceCountedObject closure, final Set<Map.Entry<K, V>> entrySet) {
			PbArguments.checkNotNull(closure, "closure");
			PbArguments.checkNotNull(entrySet, "entrySet");

			this.closure = closure;
			this.iterator = entrySet.iterator();
		}

		@Override
		public boolean hasNext() {
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				return iterator.hasNext();
			}
		}

		@Override
		public K next() {
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				// The whole entry is kept, so remove can still reach the value after only the key
				// was returned.
				lastReturned = iterator.next();
				return lastReturned.getKey();
			}
		}

		@Override
		public void remove() {
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				// The backing remove runs first. If it throws, for example without a preceding
				// next, no reference is given up.
				iterator.remove();
				// remove is valid only once after each next. lastReturned is reset, so a second
				// remove fails this assertion.
				PbAsserts.assertNotNull(lastReturned, "lastReturned");
				References.cleanup(lastReturned.getValue());
				lastReturned = null;
			}
		}

	}

	/**
	 * Value collection is <i>not</i> retained by default!
	 */
	private static final class ValueCollection<K, V extends PbRcObject> implements Collection<V> {

		private final BaseReferenceCountedObject closure;

		private final Map<K, V> map;

		private ValueCollection(final BaseReferenceCountedObject closure, final Map<K, V> map) {
			this.closure = closure;
			this.map = map;
		}

		@Override
		public int size() {
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				return map.size();
			}
		}

		@Override
		public boolean isEmpty() {
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				return map.isEmpty();
			}
		}

		@Override
		public boolean contains(final Object o) {
			PbArguments.checkNotNull(o, "o");
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				// Matching is by equals. The matched value is not retained.
				return map.containsValue(o);
			}
		}

		@Override
		public Iterator<V> iterator() {
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				// The iterator works over entries so that its remove can give up the value's
				// reference.
				return new PbRcBaseObjectMap.ValueCollectionIterator<>(closure, map.entrySet());
			}
		}

		@Override
		public Object[] toArray() {
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				// Unlike the iterator, toArray retains every value it returns. The caller owns one
				// reference per array element and must clean each one up.
				for (final V value : map.values()) {
					References.retain(value);
				}
				return map.values().toArray();
			}
		}

		@Override
		public <T> T[] toArray(final T[] a) {
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				// Each value is retained as in toArray(), so the caller owns one reference per
				// copied element.
				for (final V value : map.values()) {
					// For example, a map of three values returns three elements, each with one
					// more reference than before.
					References.retain(value);
				}
				return map.values().toArray(a);
			}
		}

		@Override
		public boolean add(final V e) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean remove(final Object o) {
			PbArguments.checkNotNull(o, "o");
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				final Iterator<V> valueIt = map.values().iterator();
				while (valueIt.hasNext()) {
					final V value = valueIt.next();
					// Only the first equal value in insertion order is removed, together with its
					// reference.
					if (value.equals(o)) {
						valueIt.remove();
						References.cleanup(value);
						return true;
					}
				}
				return false;
			}
		}

		@Override
		public boolean containsAll(final Collection<?> c) {
			PbArguments.checkNotNull(c, "c");
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				return map.values().containsAll(c);
			}
		}

		@Override
		public boolean addAll(final Collection<? extends V> c) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean removeAll(final Collection<?> c) {
			PbArguments.checkNotNull(c, "c");
			synchronized (closure.isMonitor) {
				closure.checkReleased();
			}

			// Removing itself means clearing. The emptiness check must come before clear, for the
			// same reason as in KeySet.
			if (this == c) {
				final boolean modified = !c.isEmpty();
				clear();
				return modified;
			}

			boolean modified = false;
			for (final Object o : c) {
				if (remove(o)) {
					modified = true;
				}
			}
			return modified;
		}

		@Override
		public boolean retainAll(final Collection<?> c) {
			PbArguments.checkNotNull(c, "c");
			synchronized (closure.isMonitor) {
				// The released check comes before the early return, as in KeySet.
				closure.checkReleased();
			}

			if (this == c) {
				return false;
			}

			boolean modified = false;
			final Iterator<V> valueIt = iterator();
			while (valueIt.hasNext()) {
				if (!c.contains(valueIt.next())) {
					valueIt.remove();
					modified = true;
				}
			}
			return modified;
		}

		@Override
		public void clear() {
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				final List<V> values = new ArrayList<>(map.values());
				// The values were copied first because map.values() is a live view that clear
				// empties.
				map.clear();
				for (final V value : values) {
					References.cleanup(value);
				}
			}
		}
	}

	/**
	 * Does not retain the value!
	 */
	private static final class ValueCollectionIterator<K, V extends PbRcObject> implements Iterator<V> {

		private final BaseReferenceCountedObject closure;

		private final Iterator<Map.Entry<K, V>> iterator;

		private Map.Entry<K, V> lastReturned;

		private ValueCollectionIterator(final BaseReferenceCountedObject closure, final Set<Map.Entry<K, V>> entrySet) {
			PbArguments.checkNotNull(closure, "closure");
			PbArguments.checkNotNull(entrySet, "entrySet");

			this.closure = closure;
			iterator = entrySet.iterator();
		}

		@Override
		public boolean hasNext() {
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				return iterator.hasNext();
			}
		}

		@Override
		public V next() {
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				lastReturned = iterator.next();
				return lastReturned.getValue();
			}
		}

		@Override
		public void remove() {
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				// The backing remove runs first. If it throws, no reference is given up.
				iterator.remove();
				// The rule is the same as in KeySetIterator: one remove per next, and the value's
				// reference is given up.
				PbAsserts.assertNotNull(lastReturned, "lastReturned");
				References.cleanup(lastReturned.getValue());
				lastReturned = null;
			}
		}

	}

	/**
	 * Entry set view; its iterator's remove releases the removed value. Neither the set nor its
	 * entries hold a reference; an entry's getValue() hands one to the caller.
	 */
	private static final class EntrySet<K, V extends PbRcObject> extends AbstractSet<Entry<K, V>> {

		private final BaseReferenceCountedObject closure;

		private final Map<K, V> map;

		private EntrySet(final BaseReferenceCountedObject closure, final Map<K, V> map) {
			this.closure = closure;
			this.map = map;
		}

		/**
		 * Operations not overridden come from AbstractSet and work through iterator() and size(),
		 * so their removals also clean up through the iterator's remove.
		 */
		@Override
		public int size() {
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				return map.size();
			}
		}

		@Override
		public Iterator<Entry<K, V>> iterator() {
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				return new EntrySetIterator<>(closure, map.entrySet());
			}
		}
	}

	/**
	 * Does not retain the value!
	 */
	private static final class EntrySetIterator<K, V extends PbRcObject> implements Iterator<Entry<K, V>> {

		private final BaseReferenceCountedObject closure;

		private final Iterator<Map.Entry<K, V>> iterator;

		private Map.Entry<K, V> lastReturned;

		private EntrySetIterator(final BaseReferenceCountedObject closure, final Set<Map.Entry<K, V>> entrySet) {
			PbArguments.checkNotNull(closure, "closure");
			PbArguments.checkNotNull(entrySet, "entrySet");
			this.closure = closure;
			iterator = entrySet.iterator();
		}

		@Override
		public boolean hasNext() {
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				return iterator.hasNext();
			}
		}

		@Override
		public Entry<K, V> next() {
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				lastReturned = iterator.next();
				// Each next makes a new snapshot entry. It holds no reference, and it does not
				// follow later changes to the table.
				return new Entry<>(lastReturned.getKey(), lastReturned.getValue());
			}
		}

		@Override
		public void remove() {
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				iterator.remove();
				PbAsserts.assertNotNull(lastReturned, "lastReturned");
				// The value is read from the stored backing entry, so no reference is added before
				// the cleanup.
				References.cleanup(lastReturned.getValue());
				lastReturned = null;
			}
		}
	}

	/**
	 * One mapping of the map, as it was when the entry was read. getValue() retains the value for
	 * the caller, who releases it; value() does not: its value is valid while the map holds it.
	 */
	public static final class Entry<K, V extends PbRcObject> implements Map.Entry<K, V> {

		private final K key;

		private final V value;

		private Entry(final K key, final V value) {
			this.key = key;
			this.value = value;
		}

		@Override
		public K getKey() {
			return key;
		}

		@Override
		public V getValue() {
			// Each call adds one reference. Calling it twice needs two cleanups.
			return References.retain(value);
		}

		/**
		 * Same as {@link #getValue()}, without retaining.
		 */
		public V value() {
			return value;
		}

		@Override
		public V setValue(final V value) {
			// Entries are snapshots, so changes go through the builder's put.
			throw new UnsupportedOperationException();
		}

		/**
		 * @see java.util.Map.Entry#hashCode()
		 */
		@Override
		public int hashCode() {
			// This matches the Map.Entry contract, and reading the field directly means hashing
			// retains nothing.
			return key.hashCode() ^ value.hashCode();
		}

		/**
		 * @see java.util.Map.Entry#equals(Object)
		 */
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Map.Entry<?, ?>)) {
				return false;
			}
			final Map.Entry<?, ?> other = (Map.Entry<?, ?>) obj;
			// For another Entry the field is read, so comparing two Entries retains nothing. A
			// plain Map.Entry is read through its getValue.
			return key.equals(other.getKey()) && value.equals(other instanceof Entry<?, ?> ? ((Entry<?, ?>) other).value : other.getValue());
		}

		@Override
		public String toString() {
			return key + "=" + value;
		}
	}
}
