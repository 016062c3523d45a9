/*
 * Holds an immutable collection of LdapAttributes, keyed and ordered by attribute name, created
 * through a nested Builder that is backed by a TreeMap. Building copies that map into an
 * ImmutableSortedMap, and an empty builder yields one shared empty instance. The table stores
 * itself as one indexed sub-store per attribute in name order. Restore reads every sub-store back
 * and drops any that cannot be restored as an attribute. Adding an attribute whose name is already
 * present replaces the earlier one, so each name maps to at most one attribute.
 */
package de.galberex.ldap;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

public final class LdapAttributeTable implements Iterable<LdapAttribute> {

	/**
	 * Shared instance returned by getEmptyInstance and by every build() of an empty builder.
	 */
	@SuppressWarnings("synthetic-access")
	private static final LdapAttributeTable EMPTY_INSTANCE = new LdapAttributeTable(ImmutableSortedMap.<String,LdapAttribute>of());

	public static LdapAttributeTable getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Empty input returns the shared empty instance. Otherwise a later attribute with a repeated
	 * name replaces an earlier one, and a null element fails the check in Builder.addAll.
	 */
	public LdapAttributeTable copyOf(Collection<LdapAttribute> attributes) {
		if(attributes.isEmpty())
			return getEmptyInstance();

		return Builder.copyOf(attributes).build();
	}

	public static LdapAttributeTable restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final ImmutableSortedMap<String, LdapAttribute> attributes;
	private int hash;

	private LdapAttributeTable(ImmutableSortedMap<String, LdapAttribute> attributes) {
		PbArguments.checkNotNull(attributes, "attributes");

		this.attributes = attributes;
	}

	public boolean isEmpty() {
		return this.attributes.isEmpty();
	}

	public int size() {
		return this.attributes.size();
	}

	public boolean contains(String name) {
		PbArguments.checkNotNull(name, "name");

		return this.attributes.containsKey(name);
	}

	public boolean contains(LdapAttribute attribute) {
		PbArguments.checkNotNull(attribute, "attribute");

		// Matches only an entry with the same name and the same values, found by scanning all
		// values rather than by a key lookup.
		return this.attributes.containsValue(attribute);
	}

	/**
	 * Returns the attribute whose name sorts lowest in natural String order, or empty for an empty
	 * table.
	 */
	public PbOptional<LdapAttribute> first() {
		if(this.attributes.isEmpty())
			return PbOptional.empty();

		String key = this.attributes.firstKey();

		if(key != null)
			return PbOptional.of(this.attributes.get(key));

		return PbOptional.empty();
	}

	public PbOptional<LdapAttribute> last() {
		if(this.attributes.isEmpty())
			return PbOptional.empty();

		String key = this.attributes.lastKey();

		if(key != null)
			return PbOptional.of(this.attributes.get(key));

		return PbOptional.empty();
	}

	public PbOptional<LdapAttribute> get(String name) {
		PbArguments.checkNotNull(name, "name");

		return PbOptional.ofNullable(this.attributes.get(name));
	}

	public Iterable<String> names() {
		return this.attributes.keySet();
	}

	@Override
	public Iterator<LdapAttribute> iterator() {
		return this.attributes.values().iterator();
	}

	/**
	 * Attributes are written in ascending name order, each at an address built from its position
	 * and the table size. For three attributes the indexes are 0, 1 and 2, each with size 3.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		int index = 0;

		for(LdapAttribute attribute : this.attributes.values())
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, this.attributes.size()), attribute.store());

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = this.hash;

		// Zero marks the hash as not yet computed. An empty map hashes to zero, so the empty table
		// recomputes its hash on each call.
		if(result == 0) {
			result = this.attributes.hashCode();
			this.hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (!(obj instanceof LdapAttributeTable))
			return false;

		LdapAttributeTable other = (LdapAttributeTable)obj;

		// The shortcut applies only when both hashes are cached. Otherwise the maps are compared
		// entry by entry.
		if(this.hash != 0 && other.hash != 0)
			if (this.hash != other.hash)
				return false;

		if (!this.attributes.equals(other.attributes))
			return false;

		return true;
	}

	@Override
	public String toString() {
		return this.store().toString();
	}

	/**
	 * Builder used to build or restore <code>LdapAttributeTable</code>s.
	 * 
	 */
	public static final class Builder implements Iterable<LdapAttribute> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(Collection<LdapAttribute> source) {
			return new Builder(source);
		}

		public static Builder copyOf(LdapAttributeTable source) {
			return new Builder(source);
		}

		/**
		 * Sub-stores are read in the order stores() yields them. One that throws
		 * PbRestorationException, such as one with no name, is skipped rather than failing the
		 * whole restore. A later attribute with a repeated name replaces an earlier one.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = newInstance();

			for(PbStore subStore : store.stores()) {
				LdapAttribute attribute;

				try {
					attribute = LdapAttribute.restore(subStore);
				} catch(PbRestorationException e) {
					continue;
				}

				builder.add(attribute);
			}

			return builder;
		}

		private final TreeMap<String, LdapAttribute> attributes;

		private Builder() {
			this.attributes = new TreeMap<>();
		}

		private Builder(Collection<LdapAttribute> source) {
			PbArguments.checkNotNull(source, "source");

			this.attributes = new TreeMap<>();
			this.addAll(source);
		}

		private Builder(LdapAttributeTable source) {
			PbArguments.checkNotNull(source, "source");

			// The source's entries are copied into a new TreeMap, so changes to this builder leave
			// the source table unchanged.
			this.attributes = new TreeMap<>(source.attributes);
		}

		public int size() {
			return this.attributes.size();
		}

		public boolean isEmpty() {
			return this.attributes.isEmpty();
		}

		public boolean contains(String name) {
			PbArguments.checkNotNull(name, "name");

			return this.attributes.containsKey(name);
		}

		public boolean contains(LdapAttribute attribute) {
			PbArguments.checkNotNull(attribute, "attribute");

			return this.attributes.containsValue(attribute);
		}

		public PbOptional<LdapAttribute> first() {
			if(this.attributes.isEmpty())
				return PbOptional.empty();

			String key = this.attributes.firstKey();

			if(key != null)
				return PbOptional.of(this.attributes.get(key));

			return PbOptional.empty();
		}

		public PbOptional<LdapAttribute> last() {
			if(this.attributes.isEmpty())
				return PbOptional.empty();

			String key = this.attributes.lastKey();

			if(key != null)
				return PbOptional.of(this.attributes.get(key));

			return PbOptional.empty();
		}

		public PbOptional<LdapAttribute> get(String name) {
			PbArguments.checkNotNull(name, "name");

			return PbOptional.ofNullable(this.attributes.get(name));
		}

		/**
		 * Keys the entry by the attribute's own name and returns whatever attribute held that name
		 * before, if any.
		 */
		public PbOptional<LdapAttribute> add(LdapAttribute attribute) {
			PbArguments.checkNotNull(attribute, "attribute");

			return PbOptional.ofNullable(this.attributes.put(attribute.getName(), attribute));
		}

		public void addAll(LdapAttributeTable attributes) {
			PbArguments.checkNotNull(attributes, "attributes");

			this.attributes.putAll(attributes.attributes);
		}

		public void addAll(Builder builder) {
			PbArguments.checkNotNull(builder, "builder");

			this.attributes.putAll(builder.attributes);
		}

		/**
		 * Each element is checked before it is inserted, and the error names its position, e.g.
		 * attribute[2] for the third element. Elements before a null one are already added when
		 * the check fails.
		 */
		public void addAll(Collection<LdapAttribute> attributes) {
			PbArguments.checkNotNull(attributes, "attributes");

			int i = 0;

			for(LdapAttribute attribute : attributes) {
				PbArguments.checkNotNull(attribute, "attribute[" + i + "]");

				this.attributes.put(attribute.getName(), attribute);
				i++;
			}
		}

		public PbOptional<LdapAttribute> remove(String name) {
			PbArguments.checkNotNull(name, "name");

			return PbOptional.ofNullable(this.attributes.remove(name));
		}

		public void clear() {
			this.attributes.clear();
		}

		public Iterable<String> names() {
			return this.attributes.keySet();
		}

		@Override
		public Iterator<LdapAttribute> iterator() {
			return this.attributes.values().iterator();
		}

		/**
		 * Copies the current entries, so later changes to the builder do not reach a table already
		 * built.
		 */
		public LdapAttributeTable build() {
			if(this.attributes.isEmpty())
				return LdapAttributeTable.getEmptyInstance();

			return new LdapAttributeTable(ImmutableSortedMap.<String,LdapAttribute>copyOfSorted(this.attributes));
		}

		public final PbStore store() {
			return this.build().store();
		}

		/**
		 * Each call builds a table, so the result follows the builder's current content.
		 */
		@Override
		public int hashCode() {
			return this.build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;

			if (!(obj instanceof Builder))
				return false;

			Builder other = (Builder)obj;

			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return this.build().toString();
		}
	}
}
