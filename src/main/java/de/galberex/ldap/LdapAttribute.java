/*
 * Holds one immutable LDAP attribute, a non-null name with a set of string values, created only
 * through the nested Builder. It converts to and from a PbStore, with the name under the "name"
 * address and the values under a "values" sub-store, and restore reads them back through
 * Builder.restore. The hash code is computed lazily and cached, equals compares the same two
 * fields, and toString renders the stored form.
 */
package de.galberex.ldap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStringSet;
import de.galberex.pb.PbStoreField;

public final class LdapAttribute {

	private final String name;
	private final PbStringSet values;
	/**
	 * Cached hash code. Zero means not yet computed, so an attribute whose real hash is zero is
	 * recomputed on each call.
	 */
	private int hash;

	/**
	 * Throws PbRestorationException when the store has no name. A missing values sub-store yields
	 * the empty value set.
	 */
	public static LdapAttribute restore(PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	private LdapAttribute(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.name = builder.name;
		this.values = builder.values;
	}

	public String getName() {
		return name;
	}

	public PbStringSet getValues() {
		return values;
	}

	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.NAME.getAddress(), this.name);

		// An empty value set writes no sub-store at all. Restore then keeps the empty set the
		// Builder starts with, so the round trip gives an equal attribute.
		if(!this.values.isEmpty())
			storeBuilder.setStore(Stores.VALUES.getAddress(), this.values.store());

		return storeBuilder.build();
	}

	/**
	 * The builder starts with this attribute's name and values, so a changed copy can be built
	 * while this instance stays unchanged.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = this.hash;

		// The cache field is written without synchronization. Racing threads can only compute the
		// same value twice.
		if(result == 0) {
			final int prime = 31;

			result = 1;
			result = prime * result + this.name.hashCode();
			result = prime * result + this.values.hashCode();

			this.hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (!(obj instanceof LdapAttribute))
			return false;

		LdapAttribute other = (LdapAttribute) obj;

		// Hashes are compared only when both sides have cached one. A side still at zero skips
		// this shortcut and falls through to the field comparison.
		if(this.hash != 0 && other.hash != 0)
			if (this.hash != other.hash)
				return false;

		if (!this.name.equals(other.name))
			return false;

		if (!this.values.equals(other.values))
			return false;

		return true;
	}

	@Override
	public String toString() {
		return this.store().toString();
	}

	/**
	 * Builder used to build or restore <code>LdapAttribute</code>s.
	 * 
	 */
	public static final class Builder {

		public static Builder newInstance(String name) {
			return new Builder(name);
		}

		public static Builder copyOf(LdapAttribute source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			PbOptional<String> name = store.getValue(Values.NAME.getAddress());

			if(!name.isPresent())
				throw PbRestorationException.newMissingAddressInstance(Values.NAME.getAddress());

			Builder builder = newInstance(name.get());

			PbOptional<PbStore> valuesStore = store.getStore(Stores.VALUES.getAddress());

			if(valuesStore.isPresent())
				builder.setValues(PbStringSet.restore(valuesStore.get()));

			return builder;
		}

		private String name;
		private PbStringSet values;

		/**
		 * A new builder starts with the empty value set, so build() works without any call to
		 * setValues.
		 */
		private Builder(String name) {
			this.values = PbStringSet.getEmptyInstance();

			this.setName(name);
		}

		private Builder(LdapAttribute source) {
			PbArguments.checkNotNull(source, "source");

			this.name = source.name;
			this.values = source.values;
		}

		public String getName() {
			return name;
		}

		public Builder setName(String name) {
			PbArguments.checkNotNull(name, "name");

			this.name = name;
			return this;
		}

		public PbStringSet getValues() {
			return values;
		}

		public Builder setValues(PbStringSet values) {
			PbArguments.checkNotNull(values, "values");

			this.values = values;

			return this;
		}

		public Builder setValues(String... values) {
			return this.setValues(PbStringSet.newInstance(values));
		}

		public LdapAttribute build() {
			return new LdapAttribute(this);
		}

		public final PbStore store() {
			return this.build().store();
		}

		/**
		 * Each call builds a fresh attribute, so the result follows the builder's current fields
		 * and changes when they do.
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

	private static enum Values implements PbStoreField {

		NAME("name");

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	private static enum Stores implements PbStoreField {

		VALUES("values");

		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}
