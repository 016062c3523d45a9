/*
 * Immutable description of a target that converts to and from a PbStore. It holds a mandatory
 * identifier plus an optional comment, an optional ipcClientName, a set of role identifiers, a
 * standby flag and an optional standbyConditionName. The nested Builder is the only way to create
 * one: it starts from an identifier, a copy or a store, and build() freezes the current values.
 * store() writes the identifier and the standby flag every time and the other fields only when
 * present or non-empty, while restore falls back to the builder defaults for anything absent, so
 * fields at their defaults survive a store-and-restore. The hash code is computed on first use and
 * cached, and equals uses cached hashes to reject mismatches early.
 */
package de.galberex.anfe.config.configuration_server;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIdentifierSet;

/*
 * generation parameters:
 * class name: ConfigurationServerTarget
 * base-package-name: de.galberex.anfe.config.configuration_server
 * key definition: {
 * 	name: identifier,
 * 	address: identifier,
 * 	type: PbIdentifier,
 * 	mandatory: true
 * } 
 * key definition: {
 * 	name: comment,
 * 	address: comment,
 * 	type: String,
 * 	mandatory: false,
 * 	default: ""
 * }
 * value definition: {
 * 	name: ipcClientName,
 * 	address: ipcClientName,
 * 	type: CsObjectRecordName,
 * 	mandatory: false
 * } 
 * store definition: {
 * 	name: roleIdentifiers,
 * 	address: roleIdentifiers,
 * 	element-type: PbIdentifier,
 * 	mandatory: false
 * } 
 * value definition: {
 * 	name: standby,
 * 	address: standby,
 * 	type: boolean,
 * 	mandatory: false
 * } 
 * value definition: {
 * 	name: standbyConditionName,
 * 	address: standbyConditionName,
 * 	type: CsObjectRecordName,
 * 	mandatory: false
 * }
 */
public final class ConfigurationServerTarget {

	public static ConfigurationServerTarget restore(final PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	public static final class Builder {

		public static Builder newInstance(final PbIdentifier identifier) {
			return new Builder(identifier);
		}

		public static Builder copyOf(final ConfigurationServerTarget source) {
			return new Builder(source);
		}

		/**
		 * Only the identifier is mandatory: if PbIdentifier.fromString yields no value for its
		 * address, restoration fails with PbRestorationException naming that address. Every other
		 * field is read independently and set only when present, so a missing one keeps the
		 * builder default: an empty comment, empty optionals, an empty role set and standby false.
		 */
		public static Builder restore(final PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			final PbOptional<PbIdentifier> identifier = PbIdentifier
					.fromString(store.getValue(Values.IDENTIFIER.getAddress()));
			if (!identifier.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
			}
			final Builder builder = newInstance(identifier.get());

			final PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
			if (comment.isPresent()) {
				builder.setComment(comment.get());
			}

			final PbOptional<CsObjectRecordName> ipcClientName = CsObjectRecordName
					.fromString(store.getValue(Values.IPC_CLIENT_NAME.getAddress()));
			if (ipcClientName.isPresent()) {
				// Passes the parsed optional itself, using the PbOptional overload of the setter.
				builder.setIpcClientName(ipcClientName);
			}

			// Role identifiers live in a nested store at their own address, not as a single value,
			// and are rebuilt with PbIdentifierSet.restore.
			final PbOptional<PbStore> roleIdentifiersStore = store.getStore(Stores.ROLE_IDENTIFIERS.getAddress());
			if (roleIdentifiersStore.isPresent()) {
				builder.setRoleIdentifiers(PbIdentifierSet.restore(roleIdentifiersStore.get()));
			}

			// Read as a boolean through getValueBool. An absent value leaves standby false.
			final PbOptional<Boolean> standby = store.getValueBool(Values.STANDBY.getAddress());
			if (standby.isPresent()) {
				builder.setStandby(standby.get());
			}

			final PbOptional<CsObjectRecordName> standbyConditionName = CsObjectRecordName
					.fromString(store.getValue(Values.STANDBY_CONDITION_NAME.getAddress()));
			if (standbyConditionName.isPresent()) {
				builder.setStandbyConditionName(standbyConditionName);
			}

			return builder;
		}

		private PbIdentifier identifier;
		
		/**
		 * store() leaves out comment, ipcClientName, roleIdentifiers and standbyConditionName when
		 * they hold these defaults, and restore reinstates them.
		 */
		private String comment = "";
		private PbOptional<CsObjectRecordName> ipcClientName = PbOptional.empty();
		private PbIdentifierSet roleIdentifiers = PbIdentifierSet.getEmptyInstance();
		/**
		 * Starts false, the Java default for an unset boolean field.
		 */
		private boolean standby;
		private PbOptional<CsObjectRecordName> standbyConditionName = PbOptional.empty();

		private Builder(final PbIdentifier identifier) {
			setIdentifier(identifier);
		}

		/**
		 * Copies every field by reference, without the setter checks, since the source came from a
		 * builder whose setters rejected null.
		 */
		private Builder(final ConfigurationServerTarget source) {
			PbArguments.checkNotNull(source, "source");
			identifier = source.identifier;
			comment = source.comment;
			ipcClientName = source.ipcClientName;
			roleIdentifiers = source.roleIdentifiers;
			standby = source.standby;
			standbyConditionName = source.standbyConditionName;
		}

		public PbIdentifier getIdentifier() {
			return identifier;
		}

		public Builder setIdentifier(final PbIdentifier identifier) {
			PbArguments.checkNotNull(identifier, "identifier");
			this.identifier = identifier;
			return this;
		}

		public String getComment() {
			return comment;
		}

		public Builder setComment(final String comment) {
			PbArguments.checkNotNull(comment, "comment");
			this.comment = comment;
			return this;
		}

		public PbOptional<CsObjectRecordName> getIpcClientName() {
			return ipcClientName;
		}

		/**
		 * Taking the optional directly lets callers clear the name by passing an empty one. The
		 * other two overloads can only set a value.
		 */
		public Builder setIpcClientName(final PbOptional<CsObjectRecordName> ipcClientName) {
			PbArguments.checkNotNull(ipcClientName, "ipcClientName");
			this.ipcClientName = ipcClientName;
			return this;
		}

		public Builder setIpcClientName(final CsObjectRecordName ipcClientName) {
			return setIpcClientName(PbOptional.of(ipcClientName));
		}

		/**
		 * Converts the string through CsObjectRecordName.newInstance before wrapping it in an
		 * optional.
		 */
		public Builder setIpcClientName(final String ipcClientName) {
			return setIpcClientName(CsObjectRecordName.newInstance(ipcClientName));
		}

		public PbIdentifierSet getRoleIdentifiers() {
			return roleIdentifiers;
		}

		public Builder setRoleIdentifiers(final PbIdentifierSet roleIdentifiers) {
			PbArguments.checkNotNull(roleIdentifiers, "roleIdentifiers");
			this.roleIdentifiers = roleIdentifiers;
			return this;
		}

		public boolean isStandby() {
			return standby;
		}

		public Builder setStandby(final boolean standby) {
			this.standby = standby;
			return this;
		}

		public PbOptional<CsObjectRecordName> getStandbyConditionName() {
			return standbyConditionName;
		}

		/**
		 * As with ipcClientName, passing an empty optional clears the condition name.
		 */
		public Builder setStandbyConditionName(final PbOptional<CsObjectRecordName> standbyConditionName) {
			PbArguments.checkNotNull(standbyConditionName, "standbyConditionName");
			this.standbyConditionName = standbyConditionName;
			return this;
		}

		public Builder setStandbyConditionName(final CsObjectRecordName standbyConditionName) {
			return setStandbyConditionName(PbOptional.of(standbyConditionName));
		}

		public Builder setStandbyConditionName(final String standbyConditionName) {
			return setStandbyConditionName(CsObjectRecordName.newInstance(standbyConditionName));
		}

		public ConfigurationServerTarget build() {
			return new ConfigurationServerTarget(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Builds a fresh target on each call, so hash, equality and text follow the builder's
		 * current fields and change after any setter call.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

	private final PbIdentifier identifier;
	private final String comment;
	private final PbOptional<CsObjectRecordName> ipcClientName;
	private final PbIdentifierSet roleIdentifiers;
	private final boolean standby;
	private final PbOptional<CsObjectRecordName> standbyConditionName;

	/**
	 * Cache for hashCode(). Zero means not yet computed.
	 */
	private int hash;

	private ConfigurationServerTarget(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		identifier = builder.identifier;
		comment = builder.comment;
		ipcClientName = builder.ipcClientName;
		roleIdentifiers = builder.roleIdentifiers;
		standby = builder.standby;
		standbyConditionName = builder.standbyConditionName;
	}

	public PbIdentifier getIdentifier() {
		return identifier;
	}

	public String getComment() {
		return comment;
	}

	public PbOptional<CsObjectRecordName> getIpcClientName() {
		return ipcClientName;
	}

	public PbIdentifierSet getRoleIdentifiers() {
		return roleIdentifiers;
	}

	public boolean isStandby() {
		return standby;
	}

	public PbOptional<CsObjectRecordName> getStandbyConditionName() {
		return standbyConditionName;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier);
		if (!comment.isEmpty()) {
			storeBuilder.setValue(Values.COMMENT.getAddress(), comment);
		}
		if (ipcClientName.isPresent()) {
			storeBuilder.setValue(Values.IPC_CLIENT_NAME.getAddress(), ipcClientName.get());
		}
		if (!roleIdentifiers.isEmpty()) {
			storeBuilder.setStore(Stores.ROLE_IDENTIFIERS.getAddress(), roleIdentifiers.store());
		}
		// Unlike the optional fields, standby is written even when false, so every stored target
		// carries an explicit flag.
		storeBuilder.setValueBool(Values.STANDBY.getAddress(), standby);
		if (standbyConditionName.isPresent()) {
			storeBuilder.setValue(Values.STANDBY_CONDITION_NAME.getAddress(), standbyConditionName.get());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Combines the fields in declaration order with multiplier 31. For example, if the first two
	 * field hashes are 5 and 7, the first two steps give 31 * (31 + 5) + 7 = 1123. The result is
	 * cached in hash, and a true hash of zero is recomputed on each call.
	 */
	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + identifier.hashCode();
			result = prime * result + comment.hashCode();
			result = prime * result + ipcClientName.hashCode();
			result = prime * result + roleIdentifiers.hashCode();
			result = prime * result + Booleans.hashCode(standby);
			result = prime * result + standbyConditionName.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ConfigurationServerTarget)) {
			return false;
		}
		final ConfigurationServerTarget other = (ConfigurationServerTarget) obj;
		// Hashes that have both been computed and differ prove inequality before any field
		// comparison. Otherwise every field is compared in turn.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if (!identifier.equals(other.identifier)) {
			return false;
		}
		if (!comment.equals(other.comment)) {
			return false;
		}
		if (!ipcClientName.equals(other.ipcClientName)) {
			return false;
		}
		if (!roleIdentifiers.equals(other.roleIdentifiers)) {
			return false;
		}
		if (standby != other.standby) {
			return false;
		}
		if (!standbyConditionName.equals(other.standbyConditionName)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Addresses of the single-value fields. Role identifiers use the separate Stores enum because
	 * they are written with setStore and read with getStore, not as values.
	 */
	public enum Values implements PbStoreField {

		IDENTIFIER("identifier"), 
		COMMENT("comment"), 
		IPC_CLIENT_NAME("ipcClientName"),
		STANDBY("standby"),
		STANDBY_CONDITION_NAME("standbyConditionName");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Addresses of nested stores. Only the role identifier set is kept as a sub-store.
	 */
	private enum Stores implements PbStoreField {

		ROLE_IDENTIFIERS("roleIdentifiers");

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

}
