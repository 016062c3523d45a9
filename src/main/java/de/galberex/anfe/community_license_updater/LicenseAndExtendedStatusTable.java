package de.galberex.anfe.community_license_updater;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.lic.LicConstraint;
import de.galberex.xzwo.lic.licence.LicLicenceStatus;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Contains a table of {@link LicenseAndExtendedStatus}es.
 */
public final class LicenseAndExtendedStatusTable implements Iterable<LicenseAndExtendedStatus> {
	/**
	 * Returns the empty instance of this class.
	 * 
	 * @return {@link LicenseAndExtendedStatusTable}
	 */
	public static LicenseAndExtendedStatusTable getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
	
	/**
	 * Copies the values of a collection.
	 * 
	 * @param collection Collection.
	 * 
	 * @return {@link LicenseAndExtendedStatusTable}
	 */
	public LicenseAndExtendedStatusTable copyOf(Collection<LicenseAndExtendedStatus> collection) {
		PbArguments.checkNotNull(collection, "collection");
		
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		
		return Builder.copyOf(collection).build();
	}
	
	/**
	 * Uses the information stored below a store to create a new instance.<br>
	 * Invalid {@link LicenseAndExtendedStatus}es are dropped without further processing.
	 * 
	 * @param store Store that contains the new instance's information at its top level.
	 * 
	 * @return {@link LicenseAndExtendedStatusTable}
	 */
	public static LicenseAndExtendedStatusTable restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	/**
	 * Any ACTIVE entry wins immediately; otherwise an entry with no status downgrades the answer
	 * to UNKNOWN. An empty collection, or one where every status is known and none is ACTIVE,
	 * yields NO_ACTIVE_LICENSE.
	 */
	static private LicenseActiveStatus getLicenseActiveStatus(Collection<LicenseAndExtendedStatus> collection) {
		PbArguments.checkNotNull(collection, "collection");
		
		LicenseActiveStatus result = LicenseActiveStatus.NO_ACTIVE_LICENSE;
		for (LicenseAndExtendedStatus entry : collection) {
			if (entry.getStatus().isPresent()) {
				if (entry.getStatus().get() == LicLicenceStatus.ACTIVE) {
					return LicenseActiveStatus.AT_LEAST_ON_ACTIVE_LICENSE; // stop search
				}
			}
			else {
				result = LicenseActiveStatus.UNKNOWN;
			}
		}
		
		return result;
	}
	
	static private boolean containsDemoLicense(Collection<LicenseAndExtendedStatus> collection) {
		PbArguments.checkNotNull(collection, "collection");
		
		for (LicenseAndExtendedStatus entry : collection) {
			if (entry.getLicense().getConstraints().contains(LicConstraint.TELRT_DEMO)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Declared after the static methods but initialised before any caller can reach
	 * getEmptyInstance, since class initialisation runs static fields in order first.
	 */
	private static final LicenseAndExtendedStatusTable EMPTY_INSTANCE = new LicenseAndExtendedStatusTable(ImmutableSortedMap.of());
	
	/**
	 * Keyed by entry name, so at most one entry per name, iterated in name order.
	 */
	private final ImmutableSortedMap<CsObjectRecordName, LicenseAndExtendedStatus> map;
	
	private int hash;
	
	private LicenseAndExtendedStatusTable(ImmutableSortedMap<CsObjectRecordName, LicenseAndExtendedStatus> map) {
		PbArguments.checkNotNull(map, "map");
		
		this.map = map;
	}
	
	/**
	 * Returns the number of elements contained.
	 * 
	 * @return Int
	 */
	public int size() {
		return map.size();
	}
	
	/**
	 * Checks if the number of elements contained is 0.
	 * 
	 * @return Bool
	 */
	public boolean isEmpty() {
		return map.isEmpty();
	}
	
	/**
	 * Checks if an entry with specified name is contained.
	 * 
	 * @param name Name.
	 * 
	 * @return Bool
	 */
	public boolean contains(CsObjectRecordName name) {
		PbArguments.checkNotNull(name, "name");
		
		return map.containsKey(name);
	}
	
	/**
	 * Checks if a specified entry is contained.
	 * 
	 * @param element Entry.
	 * 
	 * @return Bool
	 */
	public boolean contains(LicenseAndExtendedStatus element) {
		PbArguments.checkNotNull(element, "element");
		
		return map.containsValue(element);
	}
	
	/**
	 * Returns whether at least one license is active.
	 * 
	 * @return {@link LicenseActiveStatus} 
	 */
	public LicenseActiveStatus getLicenseActiveStatus() {
		return getLicenseActiveStatus(map.values());
	}
	
	/**
	 * Checks if any license is a demo license.
	 * 
	 * @return Bool
	 */
	public boolean containsDemoLicense() {
		return containsDemoLicense(map.values());
	}
	
	/**
	 * Returns an entry.
	 * 
	 * @param name Name.
	 * 
	 * @return {@link Optional}
	 */
	public PbOptional<LicenseAndExtendedStatus> get(CsObjectRecordName name) {
		PbArguments.checkNotNull(name, "name");
		
		return PbOptional.ofNullable(map.get(name));
	}
	
	/**
	 * Returns the names.
	 * 
	 * @return {@link Iterable} - Names.
	 */
	public Iterable<CsObjectRecordName> names() {
		return map.keySet();
	}
	
	@Override
	public Iterator<LicenseAndExtendedStatus> iterator() {
		return map.values().iterator();
	}
	
	/**
	 * Puts the entries into a store.
	 * 
	 * @return {@link Store}
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		int index = 0;
		for (LicenseAndExtendedStatus entry : map.values()) {
			// Entries are stored under consecutive indices in name order; the total size is passed
			// so every index is formatted for the same count, e.g. index 3 of 12 entries.
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, map.size()), entry.store());
		}
		return storeBuilder.build();
	}
	
	/**
	 * Creates a new builder and sets it's initial elements based on these.
	 * 
	 * @return {@link Builder}
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			// Map hash depends only on contents, so tables built in different orders hash equally.
			result = map.hashCode();
			hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof LicenseAndExtendedStatusTable)) {
			return false;
		}
		LicenseAndExtendedStatusTable other = (LicenseAndExtendedStatusTable) obj;
		// Shortcut only when both cached hashes exist and differ.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!map.equals(other.map)) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		return store().toString();
	}
	
	/**
	 * Builder of the containing class.
	 */
	public static final class Builder implements Iterable<LicenseAndExtendedStatus> {
		/**
		 * Creates a empty new instance.
		 * 
		 * @return {@link Builder}
		 */
		public static Builder newInstance() {
			return new Builder();
		}
		
		/**
		 * Creates a new instance and sets it's initial elements according to a collection.
		 * 
		 * @param source Collection.
		 * 
		 * @return {@link Builder}
		 */
		public static Builder copyOf(Collection<LicenseAndExtendedStatus> source) {
			return new Builder(source);
		}
		
		/**
		 * Creates a new instance and sets it's initial elements based on a {@link LicenseAndExtendedStatusTable}.
		 * 
		 * @param source Instance.
		 * 
		 * @return {@link Builder}
		 */
		public static Builder copyOf(LicenseAndExtendedStatusTable source) {
			return new Builder(source);
		}
		
		/**
		 * Creates a new instance and sets it's initial elements based on a store.<br>
		 * Invalid {@link LicenseAndExtendedStatus}es are dropped without further processing.
		 * 
		 * @param store Store.
		 * 
		 * @return {@link Builder}
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			
			Builder builder = newInstance();
			// Every sub-store is treated as one entry; their addresses are ignored, and order
			// comes from the names.
			for (PbStore subStore : store.stores()) {
				LicenseAndExtendedStatus licenseAndExtendedStatus;
				try {
					licenseAndExtendedStatus = LicenseAndExtendedStatus.restore(subStore);
				}
				catch (PbRestorationException e) {
					continue; // invalid entry
				}
				
				builder.add(licenseAndExtendedStatus);
			}
			
			return builder;
		}
		
		/**
		 * TreeMap keeps the same name ordering that the built ImmutableSortedMap uses.
		 */
		private final Map<CsObjectRecordName, LicenseAndExtendedStatus> map;
		
		private Builder() {
			map = new TreeMap<>();
		}
		
		private Builder(Collection<LicenseAndExtendedStatus> source) {
			PbArguments.checkNotNull(source, "source");
			
			map = new TreeMap<>();
			addAll(source);
		}
		
		private Builder(LicenseAndExtendedStatusTable source) {
			PbArguments.checkNotNull(source, "source");
			
			// Copied so edits to the builder never affect the immutable source.
			map = new TreeMap<>(source.map);
		}
		
		// builder operations replace entries with duplicate names
		
		/**
		 * Returns the number of elements contained.
		 * 
		 * @return Int
		 */
		public int size() {
			return map.size();
		}
		
		/**
		 * Checks if the {@link #size()} is 0.
		 * 
		 * @return Bool
		 */
		public boolean isEmpty() {
			return map.isEmpty();
		}
		
		/**
		 * Checks if an entry with specified name is contained.
		 * 
		 * @param name Name.
		 * 
		 * @return Bool
		 */
		public boolean contains(CsObjectRecordName name) {
			PbArguments.checkNotNull(name, "name");
			
			return map.containsKey(name);
		}
		
		/**
		 * Checks if a specified entry is contained.
		 * 
		 * @param element Entry.
		 * 
		 * @return Bool
		 */
		public boolean contains(LicenseAndExtendedStatus element) {
			PbArguments.checkNotNull(element, "element");
			
			return map.containsValue(element);
		}
		
		/**
		 * Returns whether at least one license is active.
		 * 
		 * @return {@link LicenseActiveStatus} 
		 */
		public LicenseActiveStatus getLicenseActiveStatus() {
			return LicenseAndExtendedStatusTable.getLicenseActiveStatus(map.values());
		}
		
		/**
		 * Checks if any license is a demo license.
		 * 
		 * @return Bool
		 */
		public boolean containsDemoLicense() {
			return LicenseAndExtendedStatusTable.containsDemoLicense(map.values());
		}
		
		/**
		 * Returns an entry.
		 * 
		 * @param name Name.
		 * 
		 * @return {@link Optional}
		 */
		public PbOptional<LicenseAndExtendedStatus> get(CsObjectRecordName name) {
			PbArguments.checkNotNull(name, "name");
			
			return PbOptional.ofNullable(map.get(name));
		}
		
		/**
		 * Adds an entry.
		 * 
		 * @param element Entry.
		 * 
		 * @return {@link Optional} - Element replaced by the specified one or else empty.
		 */
		public PbOptional<LicenseAndExtendedStatus> add(LicenseAndExtendedStatus element) {
			PbArguments.checkNotNull(element, "element");
			
			return PbOptional.ofNullable(map.put(element.getName(), element));
		}
		
		/**
		 * Adds all entries.
		 * 
		 * @param other Other table.
		 */
		public void addAll(LicenseAndExtendedStatusTable other) {
			PbArguments.checkNotNull(other, "other");
			
			map.putAll(other.map); // replacing duplicates
		}
		
		/**
		 * Adds all entries.
		 * 
		 * @param builder Other builder.
		 */
		public void addAll(Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			
			map.putAll(builder.map); // replacing duplicates
		}
		
		/**
		 * Adds all entries.
		 * 
		 * @param collection Collection.
		 */
		public void addAll(Collection<LicenseAndExtendedStatus> collection) {
			PbArguments.checkNotNull(collection, "collection");
			
			int i = 0;
			for (LicenseAndExtendedStatus entry : collection) {
				// The index in the message locates a null element; entries before it have already
				// been added when this throws.
				PbArguments.checkNotNull(entry, "collection[" + i + "]");
				
				map.put(entry.getName(), entry); // replacing duplicates
				
				i++;
			}
		}
		
		/**
		 * Removes an entry.
		 * 
		 * @param name Name.
		 * 
		 * @return {@link Optional} - Removed element or else empty.
		 */
		public PbOptional<LicenseAndExtendedStatus> remove(CsObjectRecordName name) {
			PbArguments.checkNotNull(name, "name");
			
			return PbOptional.ofNullable(map.remove(name));
		}
		
		/**
		 * Removes all entries.
		 */
		public void clear() {
			map.clear();
		}
		
		/**
		 * Returns the names.
		 * 
		 * @return {@link Iterable} - Names.
		 */
		public Iterable<CsObjectRecordName> names() {
			return map.keySet();
		}
		
		@Override
		public Iterator<LicenseAndExtendedStatus> iterator() {
			return map.values().iterator();
		}
		
		/**
		 * Builds according to these entries.
		 * 
		 * @return {@link LicenseAndExtendedStatusTable}
		 */
		public LicenseAndExtendedStatusTable build() {
			if (map.isEmpty()) {
				return LicenseAndExtendedStatusTable.getEmptyInstance();
			}
			// A copy is taken, so later builder edits do not change built tables; empty builds
			// share one instance.
			return new LicenseAndExtendedStatusTable(ImmutableSortedMap.copyOf(map));
		}
		
		/**
		 * Puts the entries into a store.
		 * 
		 * @return {@link Store}
		 */
		public PbStore store() {
			return build().store();
		}
		
		@Override
		public int hashCode() {
			// Builds a snapshot on every call, so hash and equality follow the builder's current
			// contents and change as it is edited.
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
