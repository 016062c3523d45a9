/*
 * Keeps records in a map keyed by a key derived from each value, with a read-only table type and a
 * mutable Builder that share the same query methods. The table only reads its map, while the
 * Builder adds, replaces and removes entries through extractKey. build hands the builder's map to
 * copyToTableImpl and newBuilder hands the table's map to copyToBuilderImpl, so subclasses decide
 * whether the map is copied. Equality and hashing of both types rest on the inner map's own equals
 * and hashCode.
 */
package de.galberex.pb.tables;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbList;
import de.galberex.pb.PbOptional;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class PbBaseTable<K, V, IM extends Map<K, V>, B extends PbBaseTable.Builder<K, V, ?, ?, B>, T extends PbBaseTable<K, V, IM, B, T>>
	implements Iterable<V>, PbList<List<V>> {

    /**
     * Inner map given by the subclass; keys, values, entrySet, asCollection and iterator return
     * its own views, and only asList copies the values.
     */
    protected final IM table;

    /**
     * Cached hash code where zero means not yet computed; a map whose hash is zero, such as an
     * empty one, is hashed again on every call.
     */
    private int hash;

    protected PbBaseTable(IM table) {
	PbArguments.checkNotNull(table, "table");
	this.table = table;
    }

    public final boolean isEmpty() {
	return this.table.isEmpty();
    }

    public final int size() {
	return this.table.size();
    }

    public final Collection<V> asCollection() {
	return this.table.values();
    }

    public final boolean containsKey(K key) {
	PbArguments.checkNotNull(key, "key");
	return this.table.containsKey(key);
    }

    public final boolean containsValue(V value) {
	PbArguments.checkNotNull(value, "value");
	return this.table.containsValue(value);
    }

    public final Set<Map.Entry<K, V>> entrySet() {
	return this.table.entrySet();
    }

    public final PbOptional<V> get(K key) {
	PbArguments.checkNotNull(key, "key");
	return PbOptional.ofNullable(this.table.get(key));
    }

    @Override
    public final List<V> asList() {
	return new ArrayList<V>(this.table.values());
    }

    public final Set<K> keys() {
	return this.table.keySet();
    }

    public final Collection<V> values() {
	return this.table.values();
    }

    @Override
    public final Iterator<V> iterator() {
	return this.table.values().iterator();
    }

    public final B newBuilder() {
	return copyToBuilderImpl(this.table);
    }

    @Override
    public int hashCode() {
	int result = this.hash;
	if (result == 0) {
	    result = this.table.hashCode();
	    this.hash = result;
	}
	return result;
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj) {
	    return true;
	}
	// Instances of any subclass can match, since only the inner maps are compared.
	if (!(obj instanceof PbBaseTable<?, ?, ?, ?, ?>)) {
	    return false;
	}
	final PbBaseTable<?, ?, ?, ?, ?> other = (PbBaseTable<?, ?, ?, ?, ?>) obj;
	// Short cut taken only when both hashes are cached and non-zero; differing cached hashes mean
	// the maps cannot be equal.
	if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
	    return false;
	}
	if (!this.table.equals(other.table)) {
	    return false;
	}
	return true;
    }

    @Override
    public abstract String toString();

    @SuppressWarnings("unchecked")
    protected abstract B copyToBuilderImpl(IM innerTable);

    public static abstract class Builder<K, V, IM extends Map<K, V>, T extends PbBaseTable<K, V, ?, ?, T>, B extends Builder<K, V, IM, T, B>>
	    implements Iterable<V> {

	protected final IM table;

	protected Builder(IM innerTable) {
	    PbArguments.checkNotNull(innerTable, "innerTable");
	    this.table = innerTable;
	}

	public final boolean isEmpty() {
	    return this.table.isEmpty();
	}

	public final int size() {
	    return this.table.size();
	}

	public final boolean containsKey(K key) {
	    PbArguments.checkNotNull(key, "key");
	    return this.table.containsKey(key);
	}

	public final boolean containsValue(V value) {
	    PbArguments.checkNotNull(value, "value");
	    return this.table.containsValue(value);
	}

	public final PbOptional<V> get(K key) {
	    PbArguments.checkNotNull(key, "key");
	    return PbOptional.ofNullable(this.table.get(key));
	}

	/**
	 * Stores the value under the key extractKey derives from it, overwriting any value with that
	 * key: if a value with key 7 is present, adding another with key 7 returns the old one,
	 * otherwise the result is empty.
	 */
	public PbOptional<V> add(V value) {
	    PbArguments.checkNotNull(value, "value");
	    return PbOptional.ofNullable(this.table.put(extractKey(value), value));
	}

	/**
	 * Copies the other map's entries directly with putAll, so add and extractKey are not called
	 * for them, unlike addAll of a collection.
	 */
	public final void addAll(T table) {
	    PbArguments.checkNotNull(table, "table");
	    this.table.putAll(table.table);
	}

	public final void addAll(B builder) {
	    PbArguments.checkNotNull(builder, "builder");
	    this.table.putAll(builder.table);
	}

	public final void addAll(Collection<? extends V> records) {
	    PbArguments.checkNotNull(records, "records");
	    for (V record : records) {
		add(record);
	    }
	}

	/**
	 * Changes only an existing entry; if no value has this value's key, nothing is stored and the
	 * result is empty.
	 */
	public final PbOptional<V> replace(V value) {
	    PbArguments.checkNotNull(value, "value");
	    K key = extractKey(value);
	    if (!this.table.containsKey(key)) {
		return PbOptional.empty();
	    }
	    return PbOptional.of(this.table.put(key, value));
	}

	/**
	 * A missing key goes through add and yields empty; a present key goes through replace and
	 * yields the displaced value.
	 */
	public final PbOptional<V> addOrReplace(V value) {
	    PbArguments.checkNotNull(value, "value");
	    K key = extractKey(value);
	    if (!this.table.containsKey(key)) {
		return add(value);
	    }
	    return replace(value);
	}

	public final PbOptional<V> remove(K key) {
	    PbArguments.checkNotNull(key, "key");
	    return PbOptional.ofNullable(this.table.remove(key));
	}

	/**
	 * Removes whatever sits under the extracted key, which may be a different value that merely
	 * shares that key.
	 */
	public final PbOptional<V> removeValue(V value) {
	    PbArguments.checkNotNull(value, "value");
	    return PbOptional.ofNullable(this.table.remove(extractKey(value)));
	}

	public final void clear() {
	    this.table.clear();
	}

	public final Set<K> keys() {
	    return this.table.keySet();
	}

	public final Collection<V> values() {
	    return this.table.values();
	}

	public final Set<Map.Entry<K, V>> entrySet() {
	    return this.table.entrySet();
	}

	@Override
	public final Iterator<V> iterator() {
	    return this.table.values().iterator();
	}

	/**
	 * hashCode, equals and toString below each build a fresh table on every call.
	 */
	public T build() {
	    return copyToTableImpl(this.table);
	}

	@Override
	public int hashCode() {
	    return build().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
	    if (this == obj) {
		return true;
	    }
	    if (!(obj instanceof Builder<?, ?, ?, ?, ?>)) {
		return false;
	    }
	    final Builder<?, ?, ?, ?, ?> other = (Builder<?, ?, ?, ?, ?>) obj;
	    return build().equals(other.build());
	}

	@Override
	public String toString() {
	    return build().toString();
	}

	/**
	 * Values that give equal keys replace one another.
	 */
	protected abstract K extractKey(V value);

	@SuppressWarnings("unchecked")
	protected abstract T copyToTableImpl(final IM innerTable);
    }
}
