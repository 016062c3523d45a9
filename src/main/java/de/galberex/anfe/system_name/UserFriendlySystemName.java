/*
 * Immutable value holding one system name that may be left at its default, with a Builder for
 * construction and copying, and a PbStore form for persistence. store() writes the name under the
 * "systemName" address only when it is not the default, and Builder.restore reads that address
 * back, so a default name round-trips as an absent entry. toString, and the Builder's equals,
 * hashCode, store and toString, all work on a freshly built instance.
 */
package de.galberex.anfe.system_name;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class UserFriendlySystemName {

	/**
	 * Built from an empty Builder, so it carries PbDefaultable.getDefault() as its name.
	 */
	private static final UserFriendlySystemName DEFAULT_INSTANCE = new UserFriendlySystemName(Builder.newInstance());

	/**
	 * Fixed fallback name exposed through getSystemNameDefault; store and restore neither write
	 * nor substitute it.
	 */
	private static final SystemName SYSTEM_NAME_DEFAULT = SystemName.newInstance("anynode");

	public static UserFriendlySystemName getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static SystemName getSystemNameDefault() {
		return SYSTEM_NAME_DEFAULT;
	}

	public static UserFriendlySystemName restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final PbDefaultable<SystemName> systemName;

	private UserFriendlySystemName(Builder builder) {
		super();

		PbArguments.checkNotNull(builder, "builder");

		systemName = builder.systemName;
	}

	public PbDefaultable<SystemName> getSystemName() {
		return systemName;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// A default name is left out of the store entirely; restore then finds nothing and keeps
		// the builder's default, so both directions agree.
		if (!systemName.isDefault()) {
			storeBuilder.setValue(Values.SYSTEM_NAME.getAddress(), systemName.get());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Cached hash where 0 means not yet computed, so a value whose real hash is 0 is recomputed on
	 * every call.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// With a single field the result is 31 * 1 + systemName.hashCode(); for a field hash
			// of 7 that gives 38.
			result = prime * result + systemName.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof UserFriendlySystemName)) return false;
		final UserFriendlySystemName other = (UserFriendlySystemName) obj;
		// Shortcut only when both hashes are already cached: differing cached hashes prove
		// inequality, otherwise the field comparison decides.
		if (hash != 0 && other.hash != 0 && hash != other.hash) return false;
		if (!systemName.equals(other.systemName)) return false;
		return true;
	}

	@Override
	public String toString() {
		return this.store().toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(UserFriendlySystemName source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// SystemName.fromString turns the stored optional string into an optional name; when
			// the result is empty the builder keeps its default.
			final PbOptional<SystemName> systemName = SystemName.fromString(store.getValue(Values.SYSTEM_NAME.getAddress()));
			if (systemName.isPresent()) {
				builder.setSystemName(systemName.get());
			}
			return builder;
		}

		/**
		 * Starts at the default, so a fresh builder builds an instance with the same name value as
		 * DEFAULT_INSTANCE.
		 */
		private PbDefaultable<SystemName> systemName = PbDefaultable.getDefault();

		private Builder() {
			super();
		}

		private Builder(UserFriendlySystemName source) {
			super();

			PbArguments.checkNotNull(source, "source");

			this.systemName = source.systemName;
		}

		public PbDefaultable<SystemName> getSystemName() {
			return systemName;
		}

		public Builder setSystemName(PbDefaultable<SystemName> systemName) {
			PbArguments.checkNotNull(systemName, "systemName");
			this.systemName = systemName;
			return this;
		}

		/**
		 * Wraps a plain name with PbDefaultable.of and passes it through the null-checked
		 * overload.
		 */
		public Builder setSystemName(SystemName systemName) {
			return this.setSystemName(PbDefaultable.of(systemName));
		}

		public UserFriendlySystemName build() {
			return new UserFriendlySystemName(this);
		}

		public PbStore store() {
			return this.build().store();
		}

		/**
		 * Each call builds a new instance, so the hash follows the builder's current state and
		 * changes when the builder is mutated.
		 */
		@Override
		public int hashCode() {
			return this.build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (!(obj instanceof Builder)) return false;
			final Builder other = (Builder) obj;
			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return this.build().toString();
		}

	}

	private static enum Values implements PbStoreField {

		/**
		 * "systemName" is the key both written and read; renaming it would make existing stores
		 * restore as the default.
		 */
		SYSTEM_NAME("systemName");

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

}
