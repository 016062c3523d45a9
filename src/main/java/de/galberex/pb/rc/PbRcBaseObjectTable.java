/*
 * Holds a reference-counted, read-only map of reference-counted values, plus a mutable builder for
 * it. Each table and builder retains every value it stores and cleans each one up in onRelease;
 * builder mutations retain incoming values and clean up replaced or removed ones. The key set,
 * value collection and their iterators are views over the owner's own map, and each call on them
 * synchronizes on the owner's isMonitor and checks its released state first. A table becomes a
 * builder through newBuilder and copyToBuilderImpl, and a builder becomes a table through build
 * and copyToTableImpl. Subclasses supply those factories and extractKey, which derives each
 * entry's key from its value.
 */
package de.galberex.pb.rc;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;

/**
 * Template for a read only table.
 * 
 * @param <K>
 *            key type
 * @param <V>
 *            value type
 * @param <B>
 *            builder type
 * @param <T>
 *            recursive this-type
 * 
 */
@SuppressWarnings("javadoc")
public abstract class PbRcBaseObjectTable<K, V extends PbRcObject, B extends PbRcBaseObjectTable.Builder<K, V, ?, B>, T extends PbRcBaseObjectTable<K, V, B, T>>
		extends BaseReferenceCountedObject implements Iterable<V> {

	/**
	 * Backing map of a table, never replaced after construction; the keySet and valueCollection
	 * views read this same instance.
	 */
	protected final ImmutableMap<K, V> table;

	/**
	 * View over table created once per table, so keySet() returns the same object on every call.
	 */
	protected final KeySet<K, V> keySet;

	protected final ValueCollection<K, V> valueCollection;

	/**
	 * Starts from an empty immutable map, so there are no values to retain and onRelease later has
	 * nothing to clean up.
	 */
	protected PbRcBaseObjectTable(final ReferenceCountedObjectSort sort) {
		super(sort);
		table = ImmutableMap.of();
		keySet = new KeySet<>(this, table);
		valueCollection = new ValueCollection<>(this, table);
	}

	/**
	 * Takes the given map as is and adds one reference per value. Example: a source with two
	 * values retains each once, and onRelease cleans both up once, which balances the count.
	 */
	protected PbRcBaseObjectTable(final ReferenceCountedObjectSort sort, final ImmutableMap<K, V> source) {
		super(sort);
		PbArguments.checkNotNull(source, "source");

		table = source;
		// The table now owns one reference per stored value, independent of whoever built the
		// source map.
		for (final V value : table.values()) {
			References.retain(value);
		}

		keySet = new KeySet<>(this, table);
		valueCollection = new ValueCollection<>(this, table);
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
	 * Unlike values(), this returns the immutable map's own values view, without taking isMonitor
	 * or checking the released state.
	 */
	public final Collection<V> asCollection() {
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
	 * @see java.util.Map#entrySet()
	 */
	public final Set<Map.Entry<K, V>> entrySet() {
		synchronized (isMonitor) {
			checkReleased();
			return table.entrySet();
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
			// A missing key gives an empty optional; a present value is wrapped and then retained,
			// so the caller owns one additional reference.
			final PbOptional<V> result = PbOptional.ofNullable(table.get(key));
			// Retaining while still holding isMonitor makes the lookup and the new reference a
			// single step, so no other call synchronized on this monitor can run between them.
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
			// No reference is added here; the value stays valid only as long as this table keeps
			// holding it.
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
			// The shared view is returned, not a copy; its remove and clear calls reach the
			// immutable map, which refuses them.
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
			// Iterates the entry set through ValueCollectionIterator, so each later hasNext and
			// next call checks this table's released state again.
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
			// The subclass builder receives the current immutable map; Builder constructors that
			// take a source retain each value themselves.
			return copyToBuilderImpl(table);
		}
	}

	/**
	 * See {@link PbRcReferences#cleanup}.
	 */
	public final B newBuilderAndReleaseReference() {
		// The builder is created first, while this reference is still held, because newBuilder
		// checks the released state; only afterwards is the caller's reference on this table given
		// up.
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
			// Delegates to the map, so two tables with equal maps hash alike whatever their
			// concrete class.
			return table.hashCode(); // Backing map only
		}
	}

	/**
	 * @see java.util.Map#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		// other stays null unless the cast below succeeds, so the finally block checks a second
		// table only when one was actually compared.
		PbRcBaseObjectTable<?, ?, ?, ?> other = null;

		try {
			synchronized (isMonitor) {
				checkReleased();

				if (this == obj) {
					return true;
				}
				if (!(obj instanceof PbRcBaseObjectTable<?, ?, ?, ?>)) {
					return false;
				}
				other = (PbRcBaseObjectTable<?, ?, ?, ?>) obj;
				// other.table is final, so it can be read here while holding only this table's
				// monitor.
				return table.equals(other.table);
			}
		}
		finally {
			// After the comparison, the other table's released state is also checked under its own
			// monitor, done separately so the two monitors are never held together.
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
		// Gives back the one reference per value taken in the constructor; the immutable map
		// itself is left as is.
		for (final V value : table.values()) {
			References.cleanup(value);
		}
	}

	/**
	 * Subclass factory that creates a table of the concrete type T from an immutable map.
	 */
	protected abstract T copyOfImpl(final ImmutableMap<K, V> source);

	/**
	 * Subclass factory called by newBuilder while this table's monitor is held.
	 */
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
	 * @param <T>
	 *            recursive this-type
	 * @param <B>
	 *            builder type
	 * 
	 */
	@SuppressWarnings("javadoc")
	public static abstract class Builder<K, V extends PbRcObject, T extends PbRcBaseObjectTable<K, V, ?, T>, B extends Builder<K, V, T, B>>
			extends BaseReferenceCountedObject implements Iterable<V> {

		/**
		 * Insertion-ordered, so iteration, toString and the maps passed to copyToTableImpl follow
		 * the order in which keys were first added; replacing a value keeps the key's place.
		 */
		protected final LinkedHashMap<K, V> table;

		protected final KeySet<K, V> keySet;

		protected final ValueCollection<K, V> valueCollection;

		protected Builder(final ReferenceCountedObjectSort sort) {
			super(sort);
			table = new LinkedHashMap<>();
			keySet = new KeySet<>(this, table);
			valueCollection = new ValueCollection<>(this, table);
		}

		protected Builder(final ReferenceCountedObjectSort sort, final T source) {
			super(sort);
			PbArguments.checkNotNull(source, "source");

			// Copying under the source's monitor, after its released check, ensures the source is
			// still alive while the values are retained.
			synchronized (source.isMonitor) {
				source.checkReleased();

				// The builder gets its own mutable copy and its own references, so later changes
				// to it never touch the source table.
				table = new LinkedHashMap<>(source.table);
				for (final V value : table.values()) {
					References.retain(value);
				}
				keySet = new KeySet<>(this, table);
				valueCollection = new ValueCollection<>(this, table);
			}
		}

		protected Builder(final ReferenceCountedObjectSort sort, final Map<K, V> source) {
			super(sort);
			PbArguments.checkNotNull(source, "source");

			// Unlike the table-based constructor, no monitor is taken here; the map is copied and
			// each value retained once.
			table = new LinkedHashMap<>(source);
			for (final V value : table.values()) {
				References.retain(value);
			}
			keySet = new KeySet<>(this, table);
			valueCollection = new ValueCollection<>(this, table);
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
		 * Puts the given element.
		 * 
		 * @return
		 *         {@code true}, if there was already a mapping for the given
		 *         mapping's key, {@code false} otherwise.
		 * 
		 * @see java.util.Map#put(Object, Object)
		 * @see #addAndGet(V)
		 */
		public final boolean add(final V value) {
			PbArguments.checkNotNull(value, "value");
			synchronized (isMonitor) {
				checkReleased();
				// The key comes from extractKey and the value is retained before insertion.
				// Example: if key k already maps to a, adding b with key k puts b, cleans up a and
				// returns true.
				final V oldValue = table.put(extractKey(value), References.retain(value));
				if (oldValue != null) {
					References.cleanup(oldValue);
					return true;
				}
				return false;
			}
		}

		/**
		 * Puts the given element.
		 * 
		 * @see java.util.Map#put(Object, Object)
		 * @see #add(V)
		 */
		public final PbOptional<V> addAndGet(final V value) {
			PbArguments.checkNotNull(value, "value");
			synchronized (isMonitor) {
				checkReleased();
				// Unlike add, the replaced value is returned in the optional without being cleaned
				// up here.
				return PbOptional.ofNullable(table.put(extractKey(value), References.retain(value)));
			}
		}

		/**
		 * Removes the element with the given key (if it exists).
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
				// The builder's reference on the removed value is released, so the caller learns
				// only whether the key existed.
				final V oldValue = table.remove(key);
				if (oldValue != null) {
					References.cleanup(oldValue);
					return true;
				}
				return false;
			}
		}

		/**
		 * Removes the element with the given key (if it exists).
		 * 
		 * @return
		 *         value with the given key.
		 * 
		 * @see java.util.Map#remove(java.lang.Object)
		 * @see #remove(K)
		 */
		public final PbOptional<V> removeAndGet(final K key) {
			PbArguments.checkNotNull(key, "key");
			synchronized (isMonitor) {
				checkReleased();
				// Unlike remove, the removed value is not cleaned up here; it is handed back in
				// the optional.
				return PbOptional.ofNullable(table.remove(key));
			}
		}

		/**
		 * Removes the given element.
		 * 
		 * @return
		 *         {@code true}, if an element with the given element's key was
		 *         present, {@code false} otherwise.
		 * 
		 * @see java.util.Collection#remove(java.lang.Object)
		 * @see #removeAndGet(V)
		 */
		public final boolean remove(final V value) {
			// Removal goes by key only. Example: if b has the same extracted key as a stored a,
			// remove(b) removes a and returns true even when a and b differ.
			return remove(extractKey(value));
		}

		/**
		 * Removes the given element.
		 * 
		 * @return
		 *         the removed value with the given element's key.
		 * 
		 * @see java.util.Collection#remove(java.lang.Object)
		 * @see #remove(V)
		 */
		public final PbOptional<V> removeAndGet(final V value) {
			return removeAndGet(extractKey(value));
		}

		/**
		 * Puts the given entries.
		 * 
		 * @param table
		 *            table
		 * @see java.util.Map#putAll(java.util.Map)
		 * @see #addAll(Builder)
		 */
		public final void addAll(final T table) {
			PbArguments.checkNotNull(table, "table");
			try {
				synchronized (isMonitor) {
					checkReleased();
					// Reads the source table's immutable map while holding only this builder's
					// monitor; the monitor is reentrant, so the nested add calls can take it
					// again.
					final Iterator<? extends Map.Entry<? extends K, ? extends V>> iterator = table.table.entrySet().iterator();
					while (iterator.hasNext()) {
						final Map.Entry<? extends K, ? extends V> entry = iterator.next();
						// Each value is re-keyed through extractKey instead of using the entry's
						// key, and add retains it and cleans up any value it displaces.
						add(entry.getValue());
					}
				}
			}
			finally {
				// After copying, the source table's released state is checked again under its own
				// monitor, which is taken only once this builder's monitor has been left.
				synchronized (table.isMonitor) {
					table.checkReleased();
				}
			}
		}

		/**
		 * Puts the given entries.
		 * 
		 * @param builder
		 *            a builder
		 * @see java.util.Map#putAll(java.util.Map)
		 */
		public final void addAll(final B builder) {
			PbArguments.checkNotNull(builder, "builder");
			try {
				synchronized (isMonitor) {
					checkReleased();

					// Same scheme as the table overload: values are re-keyed with extractKey, and
					// each displaced value is cleaned up by add.
					for (final Map.Entry<? extends K, ? extends V> entry : builder.table.entrySet()) {
						add(entry.getValue());
					}
				}
			}
			finally {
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
				// Every stored reference is released before the map is emptied; clearing first
				// would lose the values needed for cleanup.
				for (final V value : table.values()) {
					References.cleanup(value);
				}
				table.clear();
			}
		}

		/**
		 * @see PbRcBaseObjectTable#keySet()
		 */
		public final Set<K> keySet() {
			synchronized (isMonitor) {
				checkReleased();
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
				return valueCollection.iterator();
			}
		}

		/**
		 * Returns a table created by @{@link #copyToTableImpl}.
		 */
		public final T build() {
			synchronized (isMonitor) {
				checkReleased();
				// The subclass receives the builder's own mutable map, not a copy, while this
				// builder's monitor is held.
				return copyToTableImpl(table);
			}
		}

		/**
		 * see {@link PbRcReferences#cleanup}.
		 */
		public final T buildAndReleaseReference() {
			// The table is built first, while this builder is still alive, and only then is the
			// caller's reference on the builder released.
			final T result = build();
			References.cleanup(this);
			return result;
		}

		/**
		 * @see PbRcBaseObjectTable#hashCode()
		 */
		@Override
		public final int hashCode() {
			// Hashes through a temporary table so builder and table hash codes agree, and releases
			// that table afterwards even if hashing throws.
			final T instance = build();
			try {
				return instance.hashCode();
			}
			finally {
				References.cleanup(instance);
			}
		}

		/**
		 * @see PbRcBaseObjectTable#equals(Object)
		 */
		@Override
		public final boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder<?, ?, ?, ?>)) {
				return false;
			}

			final Builder<?, ?, ?, ?> other = (Builder<?, ?, ?, ?>) obj;
			// Both builders are turned into temporary tables and compared with the table equals;
			// the nested finally blocks release each one even if a later step throws.
			final T instance = build();
			try {
				final PbRcBaseObjectTable<?, ?, ?, ?> otherInstance = other.build();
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
		 * @see PbRcBaseObjectTable#toString()
		 */
		@Override
		public final String toString() {
			// Renders through a temporary table so the text matches the table's, and releases it
			// in finally.
			final T instance = build();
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
			// Besides releasing each value's reference, this empties the map so nothing stays
			// reachable through the builder's views.
			for (final V value : table.values()) {
				References.cleanup(value);
			}
			table.clear();
		}

		/**
		 * Derives the map key from a value; add, addAndGet, remove(V), removeAndGet(V) and both
		 * addAll overloads depend on it.
		 */
		protected abstract K extractKey(final V value);

		protected abstract B copyOfImpl(final Map<K, V> source);

		/**
		 * Called from build with the live insertion-ordered map while the builder's monitor is
		 * held.
		 */
		protected abstract T copyToTableImpl(final LinkedHashMap<K, V> source);

	}

	///////////////////////////////////////////////////////////////////////
	// Internal delegate implementations /////////////////////////////////
	/////////////////////////////////////////////////////////////////////

	/**
	 * Result of {@link Map#keySet()} is <i>not</i> retained by default!
	 */
	private static final class KeySet<K, V extends PbRcObject> implements Set<K> {

		/**
		 * Owner whose monitor and released state guard every call on this view.
		 */
		private final BaseReferenceCountedObject closure;

		/**
		 * The owner's map itself, so the view always reflects the current contents and never holds
		 * its own references.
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
			PbArguments.checkNotNull(o, "o");
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				return map.containsKey(o);
			}
		}

		@Override
		public Iterator<K> iterator() {
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				// The iterator walks entries rather than keys so that its remove can release the
				// removed entry's value.
				return new PbRcBaseObjectTable.KeySetIterator<>(closure, map.entrySet());
			}
		}

		@Override
		public Object[] toArray() {
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				// Returns plain keys; keys are not reference counted here, so nothing is retained.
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
			// Adding is refused because a key alone gives no value to store.
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean remove(final Object o) {
			PbArguments.checkNotNull(o, "o");
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				// On an immutable table map the remove call throws before any cleanup; on a
				// builder's map the removed value's reference is released.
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
			synchronized (closure.isMonitor) {
				closure.checkReleased();
			}

			// Retaining all of its own elements changes nothing, so this returns false straight
			// away.
			if (this == c) {
				return false;
			}

			boolean modified = false;
			// Each removal goes through the iterator so that KeySetIterator.remove releases the
			// value of the dropped entry.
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
				closure.checkReleased();
			}

			// Removing all of its own elements empties the view; modified is computed before
			// clear, because afterwards c would report empty.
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
				for (final V value : map.values()) {
					References.cleanup(value);
				}
				map.clear();
			}
		}
	}

	/**
	 * Does not retain the key!
	 */
	private static final class KeySetIterator<K, V extends PbRcObject> implements Iterator<K> {

		private final BaseReferenceCountedObject closure;

		private final Iterator<Map.Entry<K, V>> iterator;

		/**
		 * Entry most recently returned by next, kept so remove can clean up its value; reset to
		 * null after each removal.
		 */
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
				lastReturned = iterator.next();
				return lastReturned.getKey();
			}
		}

		@Override
		public void remove() {
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				// The underlying remove runs first, so a call without a preceding next or a second
				// call fails there before anything is cleaned up.
				iterator.remove();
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
				return map.containsValue(o);
			}
		}

		@Override
		public Iterator<V> iterator() {
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				return new PbRcBaseObjectTable.ValueCollectionIterator<>(closure, map.entrySet());
			}
		}

		@Override
		public Object[] toArray() {
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				for (final V value : map.values()) {
					References.retain(value);
				}
				// Each value is retained before the array is produced, so the caller owns one
				// reference per element and must release them.
				return map.values().toArray();
			}
		}

		@Override
		public <T> T[] toArray(final T[] a) {
			synchronized (closure.isMonitor) {
				closure.checkReleased();
				for (final V value : map.values()) {
					References.retain(value);
				}
				// Same as toArray(): every value in the returned array carries one reference that
				// the caller owns.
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
					// Only the first value equal to o, in iteration order, is removed and
					// released. Example: two keys mapping to equal values lose only the first of
					// them.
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

			if (this == c) {
				// Computed before clear, since the collection reports empty afterwards; clear
				// releases every value.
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
				closure.checkReleased();
			}

			// Retaining all of its own elements changes nothing, so this returns false straight
			// away.
			if (this == c) {
				return false;
			}

			boolean modified = false;
			// Removing through this view's iterator releases the value of each dropped entry.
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
				for (final V value : map.values()) {
					References.cleanup(value);
				}
				map.clear();
			}
		}
	}

	/**
	 * Does not retain the value!
	 */
	private static final class ValueCollectionIterator<K, V extends PbRcObject> implements Iterator<V> {

		private final BaseReferenceCountedObject closure;

		private final Iterator<Map.Entry<K, V>> iterator;

		/**
		 * Entry last returned by next; its value is cleaned up on remove, after the underlying
		 * removal has succeeded.
		 */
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
				iterator.remove();
				PbAsserts.assertNotNull(lastReturned, "lastReturned");
				References.cleanup(lastReturned.getValue());
				lastReturned = null;
			}
		}

	}

}
