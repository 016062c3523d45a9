/*
 * Holds an immutable record of six optional values, built through the nested Builder, written to a
 * map-type PbStore under fixed keys, and read back from such a store. Writing puts only present
 * values into the map. Reading fills a Builder field by field, parsing the two state values with
 * fromString and the two counters with PbIntUnsigned.fromInt, and leaves a field empty whenever
 * its lookup or parse yields nothing. The hash is computed on first use and cached. The Builder's
 * equality, hash and string form each build a fresh instance and delegate to it.
 */
package de.galberex.anfe_ipcx.dashboard.ldap_directory;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxDashboardLdapDirectory implements PbToStoreConvertible {

	/**
	 * Built from a fresh Builder, so all six fields are empty and store returns a map with no
	 * entries.
	 */
	private static final AnfeIpcxDashboardLdapDirectory DEFAULT_INSTANCE = new AnfeIpcxDashboardLdapDirectory(
			Builder.newInstance());

	public static AnfeIpcxDashboardLdapDirectory getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Each constant's string is the map key used by both store and Builder.restore, so changing
	 * one means stores written under the old key no longer restore that field.
	 */
	private enum Values implements PbStoreField {

		DISPLAY_NAME("displayName"), STATE("state"), LDAP_CONNECTION(
				"ldapConnection"), SUCCESSFULL_SEARCHES("successfullSearches"), FAILED_SEARCHES(
						"failedSearches"), LAST_SEARCH("lastSearch");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			// The address is created once per constant when the enum class loads, and store and
			// restore both reuse it.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	/**
	 * Any field whose key is missing, or whose value does not parse, stays empty instead of
	 * causing a failure.
	 */
	public static AnfeIpcxDashboardLdapDirectory restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private final PbOptional<String> displayName;
	private final PbOptional<AnfeIpcxLdapDirectoryState> state;
	private final PbOptional<String> ldapConnection;
	private final PbOptional<PbIntUnsigned> successfullSearches;
	private final PbOptional<PbIntUnsigned> failedSearches;
	private final PbOptional<AnfeIpcxLdapDirectoryLastSearchState> lastSearch;

	/**
	 * Zero means not yet computed. A record whose real hash is zero recomputes it on every call,
	 * but always gets the same result.
	 */
	private int hash;

	/**
	 * Takes the builder's current optionals by reference. Later builder setters replace the
	 * builder's own fields, so this instance does not change afterwards.
	 */
	public AnfeIpcxDashboardLdapDirectory(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.displayName = builder.displayName;
		this.state = builder.state;
		this.ldapConnection = builder.ldapConnection;
		this.successfullSearches = builder.successfullSearches;
		this.failedSearches = builder.failedSearches;
		this.lastSearch = builder.lastSearch;
	}

	public PbOptional<String> getDisplayName() {
		return this.displayName;
	}

	public PbOptional<AnfeIpcxLdapDirectoryState> getState() {
		return this.state;
	}

	public PbOptional<String> getLdapConnection() {
		return this.ldapConnection;
	}

	public PbOptional<PbIntUnsigned> getSuccessfullSearches() {
		return this.successfullSearches;
	}

	public PbOptional<PbIntUnsigned> getFailedSearches() {
		return this.failedSearches;
	}

	public PbOptional<AnfeIpcxLdapDirectoryLastSearchState> getLastSearch() {
		return this.lastSearch;
	}

	/**
	 * Returns this object in a {@link PbStore}.
	 *
	 * <p>
	 * The returned {@code PbStore} is of type {@code MAP} and contains the following elements:
	 * </p>
	 *
	 * <dl>
	 * <dt>{@code "displayName"}</dt>
	 * <dd>{@link #getDisplayName()}</dd>
	 * <dt>{@code "state"}</dt>
	 * <dd>{@link #getState()}</dd>
	 * <dt>{@code "ldapConnection"}</dt>
	 * <dd>{@link #getLdapConnection()}</dd>
	 * <dt>{@code "successfullSearches"}</dt>
	 * <dd>{@link #getSuccessfullSearches()}</dd>
	 * <dt>{@code "failedSearches"}</dt>
	 * <dd>{@link #getFailedSearches()}</dd>
	 * <dt>{@code "lastSearch"}</dt>
	 * <dd>{@link #getLastSearch()}</dd>
	 * </dl>
	 *
	 * @return a store representing this object.
	 */
	@Override
	public PbStore store(final PbStoreOptions options) {
		// Absent fields get no key at all rather than an empty value, which is why restore treats
		// a missing key as empty.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (this.displayName.isPresent()) {
			storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), this.displayName.get());
		}
		if (this.state.isPresent()) {
			// The state goes in as its toString form, and restore parses that text back with
			// fromString.
			storeBuilder.setValue(Values.STATE.getAddress(), this.state.get()
				.toString());
		}
		if (this.ldapConnection.isPresent()) {
			storeBuilder.setValue(Values.LDAP_CONNECTION.getAddress(), this.ldapConnection.get());
		}
		if (this.successfullSearches.isPresent()) {
			// The counter is written as a plain int and turned back into a PbIntUnsigned by
			// fromInt on restore. For example, a count of 5 is stored as 5 under the
			// successfullSearches key.
			storeBuilder.setValueInt(Values.SUCCESSFULL_SEARCHES.getAddress(), this.successfullSearches.get()
				.intValue());
		}
		if (this.failedSearches.isPresent()) {
			storeBuilder.setValueInt(Values.FAILED_SEARCHES.getAddress(), this.failedSearches.get()
				.intValue());
		}
		if (this.lastSearch.isPresent()) {
			storeBuilder.setValue(Values.LAST_SEARCH.getAddress(), this.lastSearch.get()
				.toString());
		}
		return storeBuilder.build();
	}

	/**
	 * Creates a new builder with the values of this DashboardLdapDirectory.
	 *
	 * @return a new builder with the same values as this DashboardLdapDirectory.
	 */
	public Builder newBuilder() {
		// The builder starts with the same optional references as this instance, so changing it
		// leaves this instance as it was.
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// On the first call the cache holds 0, so the six field hashes are folded in as 31 *
		// result + h, starting from 1. If every field hash were 0, the result would be 31^6 =
		// 887503681. That value is then cached.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.displayName.hashCode();
			result = prime * result + this.state.hashCode();
			result = prime * result + this.ldapConnection.hashCode();
			result = prime * result + this.successfullSearches.hashCode();
			result = prime * result + this.failedSearches.hashCode();
			result = prime * result + this.lastSearch.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnfeIpcxDashboardLdapDirectory)) {
			return false;
		}
		final AnfeIpcxDashboardLdapDirectory other = (AnfeIpcxDashboardLdapDirectory) obj;
		// When both hashes are already cached and differ, the records cannot be equal, so the
		// field comparisons are skipped. If either hash is still 0, the fields decide.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
			return false;
		}
		if (!this.displayName.equals(other.displayName)) {
			return false;
		}
		if (!this.state.equals(other.state)) {
			return false;
		}
		if (!this.ldapConnection.equals(other.ldapConnection)) {
			return false;
		}
		if (!this.successfullSearches.equals(other.successfullSearches)) {
			return false;
		}
		if (!this.failedSearches.equals(other.failedSearches)) {
			return false;
		}
		if (!this.lastSearch.equals(other.lastSearch)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns this object as the string form of its store.
	 *
	 * @return a string representing this object.
	 */
	@Override
	public String toString() {
		// The text is the store built with the to-string options, so it shows only the keys of
		// present fields.
		return this.store(PbStoreOptions.TO_STRING_INSTANCE)
			.toString();
	}

	/**
	 * Builder for DashboardLdapDirectory.
	 */
	public static final class Builder {

		/**
		 * Creates a new builder.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Creates a new builder with the values of {@code object}.
		 *
		 * @param object
		 *            the DashboardLdapDirectory to be copied.
		 *
		 * @return a {@code Builder} with the fields initialized with the values of {@code object}.
		 *
		 * @throws NullPointerException
		 *             when {@code object} is {@code null}.
		 */
		public static Builder copyOf(final AnfeIpcxDashboardLdapDirectory object) {
			return new Builder(object);
		}

		/**
		 * Restores a Builder from a generic store.
		 *
		 * @param store
		 *
		 * @return new restored Builder.
		 *
		 * @throws NullPointerException
		 *             when {@code store} is {@code null}.
		 */
		public static Builder restore(final PbStore store) {
			// The returned builder can still be changed before build.
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// A missing key yields an empty optional, so the builder keeps its empty default for
			// this field.
			final PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
			if (displayName.isPresent()) {
				builder.setDisplayName(displayName.get());
			}
			final PbOptional<AnfeIpcxLdapDirectoryState> state = AnfeIpcxLdapDirectoryState
					.fromString(store.getValue(Values.STATE.getAddress()));
			if (state.isPresent()) {
				builder.setState(state.get());
			}
			final PbOptional<String> ldapConnection = store.getValue(Values.LDAP_CONNECTION.getAddress());
			if (ldapConnection.isPresent()) {
				builder.setLdapConnection(ldapConnection.get());
			}
			final PbOptional<PbIntUnsigned> successfullSearches = PbIntUnsigned
					.fromInt(store.getValueInt(Values.SUCCESSFULL_SEARCHES.getAddress()));
			if (successfullSearches.isPresent()) {
				builder.setSuccessfullSearches(successfullSearches.get());
			}
			final PbOptional<PbIntUnsigned> failedSearches = PbIntUnsigned
					.fromInt(store.getValueInt(Values.FAILED_SEARCHES.getAddress()));
			if (failedSearches.isPresent()) {
				builder.setFailedSearches(failedSearches.get());
			}
			final PbOptional<AnfeIpcxLdapDirectoryLastSearchState> lastSearch = AnfeIpcxLdapDirectoryLastSearchState
					.fromString(store.getValue(Values.LAST_SEARCH.getAddress()));
			if (lastSearch.isPresent()) {
				builder.setLastSearch(lastSearch.get());
			}
			return builder;
		}

		/**
		 * Every field starts empty, so anything never set stays absent in the built record and in
		 * its store.
		 */
		private PbOptional<String> displayName = PbOptional.empty();
		private PbOptional<AnfeIpcxLdapDirectoryState> state = PbOptional.empty();
		private PbOptional<String> ldapConnection = PbOptional.empty();
		private PbOptional<PbIntUnsigned> successfullSearches = PbOptional.empty();
		private PbOptional<PbIntUnsigned> failedSearches = PbOptional.empty();
		private PbOptional<AnfeIpcxLdapDirectoryLastSearchState> lastSearch = PbOptional.empty();

		/**
		 * Creates a new builder.
		 */
		private Builder() {
			// nothing to do
		}

		private Builder(final AnfeIpcxDashboardLdapDirectory object) {
			// A null object is reported under the name "source".
			PbArguments.checkNotNull(object, "source");
			this.displayName = object.displayName;
			this.state = object.state;
			this.ldapConnection = object.ldapConnection;
			this.successfullSearches = object.successfullSearches;
			this.failedSearches = object.failedSearches;
			this.lastSearch = object.lastSearch;
		}

		public PbOptional<String> getDisplayName() {
			return this.displayName;
		}

		public Builder setDisplayName(final PbOptional<String> option) {
			// Passing null is rejected. To clear a field, pass PbOptional.empty() instead.
			PbArguments.checkNotNull(option, "displayName");
			this.displayName = option;
			return this;
		}

		public Builder setDisplayName(final String element) {
			// The element is wrapped as a present optional and then goes through the same null
			// check as the optional overload.
			return this.setDisplayName(PbOptional.of(element));
		}

		public PbOptional<AnfeIpcxLdapDirectoryState> getState() {
			return this.state;
		}

		public Builder setState(final PbOptional<AnfeIpcxLdapDirectoryState> option) {
			PbArguments.checkNotNull(option, "state");
			this.state = option;
			return this;
		}

		public Builder setState(final AnfeIpcxLdapDirectoryState element) {
			return this.setState(PbOptional.of(element));
		}

		public PbOptional<String> getLdapConnection() {
			return this.ldapConnection;
		}

		public Builder setLdapConnection(final PbOptional<String> option) {
			PbArguments.checkNotNull(option, "ldapConnection");
			this.ldapConnection = option;
			return this;
		}

		public Builder setLdapConnection(final String element) {
			return this.setLdapConnection(PbOptional.of(element));
		}

		public PbOptional<PbIntUnsigned> getSuccessfullSearches() {
			return this.successfullSearches;
		}

		public Builder setSuccessfullSearches(final PbOptional<PbIntUnsigned> option) {
			PbArguments.checkNotNull(option, "successfullSearches");
			this.successfullSearches = option;
			return this;
		}

		public Builder setSuccessfullSearches(final PbIntUnsigned element) {
			return this.setSuccessfullSearches(PbOptional.of(element));
		}

		public PbOptional<PbIntUnsigned> getFailedSearches() {
			return this.failedSearches;
		}

		public Builder setFailedSearches(final PbOptional<PbIntUnsigned> option) {
			PbArguments.checkNotNull(option, "failedSearches");
			this.failedSearches = option;
			return this;
		}

		public Builder setFailedSearches(final PbIntUnsigned element) {
			return this.setFailedSearches(PbOptional.of(element));
		}

		public PbOptional<AnfeIpcxLdapDirectoryLastSearchState> getLastSearch() {
			return this.lastSearch;
		}

		public Builder setLastSearch(final PbOptional<AnfeIpcxLdapDirectoryLastSearchState> option) {
			PbArguments.checkNotNull(option, "lastSearch");
			this.lastSearch = option;
			return this;
		}

		public Builder setLastSearch(final AnfeIpcxLdapDirectoryLastSearchState element) {
			return this.setLastSearch(PbOptional.of(element));
		}

		/**
		 * Each call creates a new instance, and the builder can keep being used and built again.
		 */
		public AnfeIpcxDashboardLdapDirectory build() {
			return new AnfeIpcxDashboardLdapDirectory(this);
		}

		public PbStore store(final PbStoreOptions options) {
			return this.build()
				.store(options);
		}

		@Override
		public int hashCode() {
			// A new instance is built on every call, so the hash follows the builder's current
			// values and changes whenever a setter replaces a field. A builder used as a hash key
			// and then changed can no longer be found under its old hash.
			return this.build()
				.hashCode();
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
			// Two builders are equal exactly when the records built from their current values are
			// equal.
			return this.build()
				.equals(other.build());
		}

		@Override
		public String toString() {
			return this.build()
				.toString();
		}

	}

}
