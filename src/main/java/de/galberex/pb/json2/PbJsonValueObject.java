/*
 * Wraps a PbJsonValueMap of string keys to JSON values as a JSON object value with an optional
 * source location. All lookups, first/last access, views and iteration are passed straight to that
 * map. The nested Builder pairs a PbJsonValueMap.Builder with a location. newBuilder seeds a
 * Builder from an existing object; callers then edit it through put, remove, putMap and the like,
 * and build produces a new object. Hash codes are cached per instance and also serve as a quick
 * inequality check in equals.
 */
package de.galberex.pb.json2;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.io.PbLocation;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NoSuchElementException;
import java.util.Set;

public final class PbJsonValueObject extends PbJsonValue implements PbJsonRoot, Iterable<PbJsonValue> {
	
	/**
	 * Both arguments must be non-null. The constructor stores the map without copying it.
	 */
	public static PbJsonValueObject newInstance(PbJsonValueMap map, PbOptional<PbLocation> location) {
		PbArguments.checkNotNull(map, "map");
		PbArguments.checkNotNull(location, "location");
		
		return new PbJsonValueObject(map, location);
	}
	
	private final PbJsonValueMap valueObject;
	/**
	 * Lazily computed hash code where 0 means not yet computed, so an object whose hash really is
	 * 0 recomputes it on every call.
	 */
	private int hash;
	
	private PbJsonValueObject(PbJsonValueMap map, PbOptional<PbLocation> location) {
		super(location);
		
		this.valueObject = map;
	}
	
	@Override
	public PbJsonType getType() {
		return PbJsonType.OBJECT;
	}
	
	public PbJsonValueMap asMap() {
		return valueObject;
	}
	
	/**
	 * Returns a PbOptional, while the AndGet variants return the element directly and declare
	 * NoSuchElementException.
	 */
	public PbOptional<PbJsonString> firstKey() {
		return valueObject.firstKey();
	}
	
	public PbJsonString firstKeyAndGet() throws NoSuchElementException {
		return valueObject.firstKeyAndGet();
	}
	
	public PbOptional<PbJsonValue> firstValue() {
		return valueObject.firstValue();
	}
	
	public PbJsonValue firstValueAndGet() throws NoSuchElementException {
		return valueObject.firstValueAndGet();
	}
	
	public PbOptional<PbJsonString> lastKey() {
		return valueObject.lastKey();
	}
	
	public PbJsonString lastKeyAndGet() throws NoSuchElementException {
		return valueObject.lastKeyAndGet();
	}
	
	public PbOptional<PbJsonValue> lastValue() {
		return valueObject.lastValue();
	}
	
	public PbJsonValue lastValueAndGet() throws NoSuchElementException {
		return valueObject.lastValueAndGet();
	}
	
	public boolean isEmpty() {
		return valueObject.isEmpty();
	}
	
	public int size() {
		return valueObject.size();
	}
	
	public final boolean containsKey(PbJsonString key) {
		return valueObject.containsKey(key);
	}
	
	public final boolean containsValue(PbJsonValue value) {
		return valueObject.containsValue(value);
	}
	
	public final Set<Entry<PbJsonString, PbJsonValue>> entrySet() {
		return valueObject.entrySet();
	}
	
	public final PbOptional<PbJsonValue> get(PbJsonString key) {
		return valueObject.get(key);
	}
	
	public final Set<PbJsonString> keys() {
		return valueObject.keys();
	}
	
	public final Collection<PbJsonValue> values() {
		return valueObject.values();
	}
	
	/**
	 * Iterates only the values, not the keys, in whatever order the map yields them.
	 */
	@Override
	public final Iterator<PbJsonValue> iterator() {
		return valueObject.iterator();
	}
	
	/**
	 * Starts from 1 with prime 31 and folds in hashCodeImpl, then stores the result for later
	 * calls and for the shortcut in equals.
	 */
	@Override
	public int hashCode() {
		int result = hash;
		
		if (result == 0) {
			final int prime = 31;
			result = 1;
			
			result = hashCodeImpl(prime, result);
			
			hash = result;
		}
		
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PbJsonValueObject)) {
			return false;
		}
		PbJsonValueObject other = (PbJsonValueObject) obj;
		// Cached hashes are compared only when both sides have already computed one, since 0 means
		// unknown. Two differing hashes then prove inequality without comparing the maps.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		
		if (!equalsImpl(other)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		// Walks the entries in map order. Each entry becomes the key's toString in double quotes,
		// then ": " and the value's toString. A one-entry map gives {"k": v}, where k and v are
		// those toString results, and an empty map gives {}.
		StringBuilder sb = new StringBuilder();
		
		sb.append('{');
		
		for (Iterator<Entry<PbJsonString, PbJsonValue>> it = valueObject.entrySet().iterator(); it.hasNext();) {
			Entry<PbJsonString, PbJsonValue> entry = it.next();
			
			sb.append('"');
			sb.append(entry.getKey());
			sb.append('"');
			sb.append(": ");
			sb.append(entry.getValue());
			
			// The separator is added only when another entry follows, so the text has no trailing
			// ", ".
			if (it.hasNext()) {
				sb.append(", ");
			}
		}
		
		sb.append('}');
		
		return sb.toString();
	}
	
	/**
	 * Seeds a builder from the map's own builder and this object's location, so a copy can be
	 * edited and rebuilt with the same location.
	 */
	public final Builder newBuilder() {
		return new Builder(valueObject.newBuilder(), location);
	}
	
	/**
	 * Extends the superclass hash chain. If the superclass returns h, the result is 31 * h + the
	 * map's hash.
	 */
	@Override
	protected int hashCodeImpl(final int prime, int result) {
		result = super.hashCodeImpl(prime, result);
		
		result = prime * result + valueObject.hashCode();
		
		return result;
	}
	
	/**
	 * Both the superclass part and the map must match. The maps are compared with
	 * PbJsonValueMap.equals, so the location only counts as far as the superclass compares it.
	 */
	protected boolean equalsImpl(PbJsonValueObject other) {
		if (!super.equalsImpl(other)) {
			return false;
		}
		
		if (!valueObject.equals(other.valueObject)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Mutable counterpart of the object, holding a map builder and a location that can be replaced
	 * at any time before build.
	 */
	public static final class Builder implements Iterable<PbJsonValue> {
		
		public static Builder newInstance(PbOptional<PbLocation> location) {
			return new Builder(PbJsonValueMap.Builder.newInstance(), location);
		}
		
		private final PbJsonValueMap.Builder valueObject;
		private PbOptional<PbLocation> location;
		
		/**
		 * Used by newBuilder and newInstance. Both arguments must be non-null.
		 */
		protected Builder(PbJsonValueMap.Builder innerList, PbOptional<PbLocation> location) {
			PbArguments.checkNotNull(innerList, "innerList");
			PbArguments.checkNotNull(location, "location");
			
			this.valueObject = innerList;
			this.location = location;
		}
		
		public boolean isEmpty() {
			return valueObject.isEmpty();
		}
		
		public int size() {
			return valueObject.size();
		}
		
		public boolean containsKey(PbJsonString key) {
			return valueObject.containsKey(key);
		}
		
		public boolean containsValue(PbJsonValue value) {
			return valueObject.containsValue(value);
		}
		
		public PbOptional<PbJsonString> firstKey() {
			return valueObject.firstKey();
		}
		
		public PbJsonString firstKeyAndGet() throws NoSuchElementException {
			return valueObject.firstKeyAndGet();
		}
		
		public PbOptional<PbJsonValue> firstValue() {
			return valueObject.firstValue();
		}
		
		public PbJsonValue firstValueAndGet() throws NoSuchElementException {
			return valueObject.firstValueAndGet();
		}
		
		public PbOptional<PbJsonString> lastKey() {
			return valueObject.lastKey();
		}
		
		public PbJsonString lastKeyAndGet() throws NoSuchElementException {
			return valueObject.lastKeyAndGet();
		}
		
		public PbOptional<PbJsonValue> lastValue() {
			return valueObject.lastValue();
		}
		
		public PbJsonValue lastValueAndGet() throws NoSuchElementException {
			return valueObject.lastValueAndGet();
		}
		
		public PbOptional<PbJsonValue> get(PbJsonString key) {
			return valueObject.get(key);
		}
		
		public PbOptional<PbJsonValue> put(PbJsonString key, PbJsonValue value) {
			return valueObject.put(key, value);
		}
		
		public PbOptional<PbJsonValue> remove(PbJsonString key) {
			return valueObject.remove(key);
		}
		
		/**
		 * Copies the entries of another object's map into this builder, but not that object's
		 * location.
		 */
		public void putMap(PbJsonValueObject map) {
			PbArguments.checkNotNull(map, "map");
			
			valueObject.putMap(map.asMap());
		}
		
		/**
		 * Copies another builder's entries through its map builder; that builder's location is
		 * likewise left out.
		 */
		public void putBuilder(Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			
			valueObject.putBuilder(builder.valueObject);
		}
		
		public void putAll(Map<PbJsonString, PbJsonValue> map) {
			valueObject.putAll(map);
		}
		
		public void clear() {
			valueObject.clear();
		}
		
		public Set<PbJsonString> keys() {
			return valueObject.keys();
		}
		
		public Collection<PbJsonValue> values() {
			return valueObject.values();
		}
		
		public Set<Entry<PbJsonString, PbJsonValue>> entrySet() {
			return valueObject.entrySet();
		}
		
		@Override
		public Iterator<PbJsonValue> iterator() {
			return valueObject.iterator();
		}
		
		public PbOptional<PbLocation> getLocation() {
			return location;
		}
		
		/**
		 * Rejects null but accepts an empty PbOptional, which clears the location. Returns this
		 * for chaining.
		 */
		public Builder setLocation(PbOptional<PbLocation> location) {
			PbArguments.checkNotNull(location, "location");
			
			this.location = location;
			return this;
		}
		
		/**
		 * Convenience overload that wraps the given location with PbOptional.of.
		 */
		public Builder setLocation(PbLocation location) {
			return setLocation(PbOptional.of(location));
		}
		
		/**
		 * The built object gets the location held by this builder.
		 */
		public PbJsonValueObject build() {
			return new PbJsonValueObject(valueObject.build(), location);
		}
		
		/**
		 * Hash and equality are those of a freshly built object, so they follow the current
		 * entries and location and cost a full build per call.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder) obj;
			
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
		
	}
	
}
