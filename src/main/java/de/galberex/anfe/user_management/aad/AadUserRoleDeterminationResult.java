/*
 * An immutable value holding four role sets from a role determination: granted role ids, granted
 * built-in roles, and the role ids and built-ins whose checks failed. Instances come only through
 * the nested Builder, which starts from four empty sets, copies an existing result, or restores
 * one from a PbStore. store() and Builder.restore form a round trip: id sets are written as nested
 * stores, built-in sets as plain values. Equality, hashing and text all derive from the four sets,
 * and the Builder's versions delegate to a freshly built result.
 */
package de.galberex.anfe.user_management.aad;

import de.galberex.anfe.user_management.RoleBuiltInSet;
import de.galberex.anfe.user_management.RoleIdSet;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AadUserRoleDeterminationResult {
	/**
	 * Built from a fresh builder, so all four sets are the empty instances.
	 */
	private static final AadUserRoleDeterminationResult DEFAULT_INSTANCE = new AadUserRoleDeterminationResult(
			Builder.newInstance());

	public final static AadUserRoleDeterminationResult getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Entries missing from the store stay empty rather than failing.
	 */
	public static AadUserRoleDeterminationResult restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private final RoleIdSet roles;
	private final RoleBuiltInSet roleBuiltIns;
	private final RoleIdSet failedRoleChecks;
	private final RoleBuiltInSet failedRoleBuiltInChecks;
	/**
	 * Lazily cached hash where 0 means not yet computed; a combination that really comes to 0 is
	 * recomputed on every call, and concurrent callers may each compute it but always write the
	 * same value.
	 */
	private int hash;

	private AadUserRoleDeterminationResult(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.roles = builder.roles;
		this.roleBuiltIns = builder.roleBuiltIns;
		this.failedRoleChecks = builder.failedRoleChecks;
		this.failedRoleBuiltInChecks = builder.failedRoleBuiltInChecks;
	}

	public RoleIdSet getRoles() {
		return roles;
	}

	public RoleBuiltInSet getRoleBuiltIns() {
		return roleBuiltIns;
	}

	public RoleIdSet getFailedRoleChecks() {
		return failedRoleChecks;
	}

	public RoleBuiltInSet getFailedRoleBuiltInChecks() {
		return failedRoleBuiltInChecks;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setStore(Stores.ROLES.getAddress(), roles.store());
		// Built-in sets are stored as values, not nested stores, and Builder.restore reads them
		// back through RoleBuiltInSet.fromString, so the stored form and that parser must agree.
		storeBuilder.setValue(Values.ROLE_BUILT_INS.getAddress(), roleBuiltIns);
		storeBuilder.setStore(Stores.FAILED_ROLE_CHECKS.getAddress(), failedRoleChecks.store());
		storeBuilder.setValue(Values.FAILED_ROLE_BUILT_IN_CHECKS.getAddress(), failedRoleBuiltInChecks);
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Standard 31-multiplier combination over the four sets in field order; if every set
		// hashed to 0 the result would be 31, 961, 29791, then 923521.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + roles.hashCode();
			result = prime * result + roleBuiltIns.hashCode();
			result = prime * result + failedRoleChecks.hashCode();
			result = prime * result + failedRoleBuiltInChecks.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AadUserRoleDeterminationResult)) {
			return false;
		}
		final AadUserRoleDeterminationResult other = (AadUserRoleDeterminationResult) obj;
		// Shortcut only when both hashes are already cached and differ; equal objects always have
		// equal hashes, so this never rejects an equal pair.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}
		if (!roles.equals(other.roles)) {
			return false;
		}
		if (!roleBuiltIns.equals(other.roleBuiltIns)) {
			return false;
		}
		if (!failedRoleChecks.equals(other.failedRoleChecks)) {
			return false;
		}
		if (!failedRoleBuiltInChecks.equals(other.failedRoleBuiltInChecks)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Renders through store(), so each call builds a new PbStore.
		return store().toString();
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final AadUserRoleDeterminationResult source) {
			return new Builder(source);
		}

		/**
		 * Each of the four entries is optional; when the nested store is absent or fromString
		 * yields nothing, the builder keeps its empty default for that set.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			final PbOptional<PbStore> rolesStore = store.getStore(Stores.ROLES.getAddress());
			if (rolesStore.isPresent()) {
				builder.setRoles(RoleIdSet.restore(rolesStore.get()));
			}
			final PbOptional<RoleBuiltInSet> roleBuiltIns = RoleBuiltInSet
					.fromString(store.getValue(Values.ROLE_BUILT_INS.getAddress()));
			if (roleBuiltIns.isPresent()) {
				builder.setRoleBuiltIns(roleBuiltIns.get());
			}
			final PbOptional<PbStore> failedRoleChecksStore = store.getStore(Stores.FAILED_ROLE_CHECKS.getAddress());
			if (failedRoleChecksStore.isPresent()) {
				builder.setFailedRoleChecks(RoleIdSet.restore(failedRoleChecksStore.get()));
			}
			final PbOptional<RoleBuiltInSet> failedRoleBuiltInChecks = RoleBuiltInSet
					.fromString(store.getValue(Values.FAILED_ROLE_BUILT_IN_CHECKS.getAddress()));
			if (failedRoleBuiltInChecks.isPresent()) {
				builder.setFailedRoleBuiltInChecks(failedRoleBuiltInChecks.get());
			}
			return builder;
		}

		private RoleIdSet roles;
		private RoleBuiltInSet roleBuiltIns;
		private RoleIdSet failedRoleChecks;
		private RoleBuiltInSet failedRoleBuiltInChecks;

		private Builder() {
			// Empty defaults keep every field non-null, which hashCode and equals rely on since
			// they dereference each set without checks.
			this.roles = RoleIdSet.getEmptyInstance();
			this.roleBuiltIns = RoleBuiltInSet.getEmptyInstance();
			this.failedRoleChecks = RoleIdSet.getEmptyInstance();
			this.failedRoleBuiltInChecks = RoleBuiltInSet.getEmptyInstance();
		}

		private Builder(final AadUserRoleDeterminationResult source) {
			PbArguments.checkNotNull(source, "source");
			// Shares the source's set references instead of copying them; setters later replace
			// references, so the source is not affected.
			this.roles = source.roles;
			this.roleBuiltIns = source.roleBuiltIns;
			this.failedRoleChecks = source.failedRoleChecks;
			this.failedRoleBuiltInChecks = source.failedRoleBuiltInChecks;
		}

		public RoleIdSet getRoles() {
			return roles;
		}

		public Builder setRoles(final RoleIdSet roles) {
			// Rejecting null here keeps the built result's fields non-null.
			PbArguments.checkNotNull(roles, "roles");
			this.roles = roles;
			return this;
		}

		public RoleBuiltInSet getRoleBuiltIns() {
			return roleBuiltIns;
		}

		public Builder setRoleBuiltIns(final RoleBuiltInSet roleBuiltIns) {
			PbArguments.checkNotNull(roleBuiltIns, "roleBuiltIns");
			this.roleBuiltIns = roleBuiltIns;
			return this;
		}

		public RoleIdSet getFailedRoleChecks() {
			return failedRoleChecks;
		}

		public Builder setFailedRoleChecks(final RoleIdSet failedRoleChecks) {
			PbArguments.checkNotNull(failedRoleChecks, "failedRoleChecks");
			this.failedRoleChecks = failedRoleChecks;
			return this;
		}

		public RoleBuiltInSet getFailedRoleBuiltInChecks() {
			return failedRoleBuiltInChecks;
		}

		public Builder setFailedRoleBuiltInChecks(final RoleBuiltInSet failedRoleBuiltInChecks) {
			PbArguments.checkNotNull(failedRoleBuiltInChecks, "failedRoleBuiltInChecks");
			this.failedRoleBuiltInChecks = failedRoleBuiltInChecks;
			return this;
		}

		/**
		 * Creates a new result from the builder's current references each time, so the builder can
		 * keep being changed after a build without touching earlier results.
		 */
		public AadUserRoleDeterminationResult build() {
			return new AadUserRoleDeterminationResult(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builds a result on every call, and the value changes whenever a setter changes a
			// set, so a builder should not be mutated while it sits in a hash-based collection.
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
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Entries written as nested stores; the string passed to each constant is its key in the
	 * PbStore.
	 */
	private static enum Stores implements PbStoreField {
		ROLES("roles"), FAILED_ROLE_CHECKS("failedRoleChecks");

		private final PbStoreAddress address;

		Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			// The address is created once per constant and reused by both store() and restore.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Entries written as plain values, holding the two built-in role sets.
	 */
	private static enum Values implements PbStoreField {
		ROLE_BUILT_INS("roleBuiltIns"), FAILED_ROLE_BUILT_IN_CHECKS("failedRoleBuiltInChecks");

		private final PbStoreAddress address;

		Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
