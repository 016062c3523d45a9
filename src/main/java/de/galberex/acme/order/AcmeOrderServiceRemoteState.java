/*
 * Captures an immutable snapshot of an ACME order as seen remotely: its status, its identifiers,
 * and an optional expiry time, validity window and problem details. Builder.from copies these
 * fields from an AcmeOrder, and store and restore convert the snapshot to and from a PbStore.
 * Status is the only mandatory field. Optional fields are written only when present, and on
 * restore an absent field keeps the builder's empty default, so emptiness survives a round trip.
 * Identifiers default to the empty list and are always written, and equality and hashing cover all
 * six fields, with the hash cached after first use.
 */
package de.galberex.acme.order;

import de.galberex.acme.protocol.AcmeIdentifierList;
import de.galberex.acme.protocol.AcmeMainProblemDetails;
import de.galberex.acme.protocol.AcmeOrder;
import de.galberex.acme.protocol.AcmeOrderStatus;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;

public final class AcmeOrderServiceRemoteState implements Storable {

	/**
	 * Exposes restore as a factory object, in the same form the other storable types here use.
	 */
	public static final PbRestoreThrowableFactory<AcmeOrderServiceRemoteState> RESTORE_FACTORY = (PbStore store, PbRestoreOptions options) -> restore(store, options);

	/**
	 * Shortcut for Builder.from followed by build, for callers that need no further edits.
	 */
	public static AcmeOrderServiceRemoteState from(AcmeOrder order) {
		return Builder.from(order).build();
	}

	public static AcmeOrderServiceRemoteState restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
		return Builder.restore(store, options).build();
	}

	/**
	 * Addresses of scalar entries, the status and the three timestamps, each written with
	 * setValue.
	 */
	private enum Values implements PbStoreField {

		// Main Enum
		// @formatter:off
		STATUS("status"),
		EXPIRES("expires"),
		NOT_BEFORE("notBefore"),
		NOT_AFTER("notAfter");
		// @formatter:on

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

	/**
	 * Addresses of nested entries: the identifier list and the problem details each serialise into
	 * their own sub-store.
	 */
	private enum Stores implements PbStoreField {

		// Main Enum
		// @formatter:off
		IDENTIFIERS("identifiers"),
		ERROR("error");
		// @formatter:on

		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

	private final AcmeOrderStatus status;

	private final PbOptional<DateTime> expires;

	private final AcmeIdentifierList identifiers;

	private final PbOptional<DateTime> notBefore;

	private final PbOptional<DateTime> notAfter;

	private final PbOptional<AcmeMainProblemDetails> error;

	/**
	 * Cached hash, where zero means not yet computed.
	 */
	private int hash;

	/**
	 * Takes the builder's fields as they are; the builder's setters and defaults ensure none of
	 * them is null.
	 */
	private AcmeOrderServiceRemoteState(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.status = builder.status;
		this.expires = builder.expires;
		this.identifiers = builder.identifiers;
		this.notBefore = builder.notBefore;
		this.notAfter = builder.notAfter;
		this.error = builder.error;
	}

	public AcmeOrderStatus getStatus() {
		return status;
	}

	public PbOptional<DateTime> getExpires() {
		return expires;
	}

	public AcmeIdentifierList getIdentifiers() {
		return identifiers;
	}

	public PbOptional<DateTime> getNotBefore() {
		return notBefore;
	}

	public PbOptional<DateTime> getNotAfter() {
		return notAfter;
	}

	public PbOptional<AcmeMainProblemDetails> getError() {
		return error;
	}

	@Override
	public PbStore store(PbStoreOptions options) {
		PbArguments.checkNotNull(options, "options");

		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.STATUS.getAddress(), status);
		// An empty optional leaves its address unset instead of storing a placeholder, and restore
		// reads that missing address back as empty.
		if (expires.isPresent()) {
			storeBuilder.setValue(Values.EXPIRES.getAddress(), expires.get());
		}
		// Identifiers are written even when the list is empty, so stores produced here always
		// contain this address.
		storeBuilder.setStore(Stores.IDENTIFIERS.getAddress(), identifiers.store());
		if (notBefore.isPresent()) {
			storeBuilder.setValue(Values.NOT_BEFORE.getAddress(), notBefore.get());
		}
		if (notAfter.isPresent()) {
			storeBuilder.setValue(Values.NOT_AFTER.getAddress(), notAfter.get());
		}
		if (error.isPresent()) {
			// The problem details take only the include-defaults flag from the options, not the
			// whole options object.
			storeBuilder.setStore(Stores.ERROR.getAddress(), error.get().store(options.isIncludeDefaults()));
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
            // Folds the six fields with multiplier 31 in declaration order; reordering these lines
            // changes every hash value but not equality.
            final int prime = 31;
            result = 1;
            result = prime * result + status.hashCode();
            result = prime * result + expires.hashCode();
            result = prime * result + identifiers.hashCode();
            result = prime * result + notBefore.hashCode();
            result = prime * result + notAfter.hashCode();
            result = prime * result + error.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AcmeOrderServiceRemoteState)) {
			return false;
		}

		AcmeOrderServiceRemoteState other = (AcmeOrderServiceRemoteState) obj;
		// Cached hashes are compared only when both sides have one; otherwise all six fields
		// decide the result.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}

		if (!status.equals(other.status)) {
			return false;
		}
		if (!expires.equals(other.expires)) {
			return false;
		}
		if (!identifiers.equals(other.identifiers)) {
			return false;
		}
		if (!notBefore.equals(other.notBefore)) {
			return false;
		}
		if (!notAfter.equals(other.notAfter)) {
			return false;
		}
		if (!error.equals(other.error)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Rendering goes through store, so empty optional fields do not appear in the text.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	public static final class Builder implements Storable {

		public static Builder newInstance(AcmeOrderStatus status) {
			return new Builder(status);
		}

		public static Builder copyOf(AcmeOrderServiceRemoteState source) {
			return new Builder(source);
		}

		/**
		 * Copies every field of the order in one chain; which setter overload runs for each field
		 * depends on the return type of the matching AcmeOrder getter.
		 */
		public static Builder from(AcmeOrder order) {
			PbArguments.checkNotNull(order, "order");

			return newInstance(order.getStatus()).setExpires(order.getExpires()).setIdentifiers(order.getIdentifiers()).setNotBefore(order.getNotBefore()).setNotAfter(order.getNotAfter())
					.setError(order.getError());
		}

		/**
		 * Only status is mandatory, and an empty status lookup throws a missing-address error.
		 * Every other field is set only when found, so absent entries keep the builder's defaults:
		 * a store holding just a status yields empty identifiers, no timestamps and no error.
		 */
		public static Builder restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			PbOptional<AcmeOrderStatus> status = AcmeOrderStatus.fromString(store.getValue(Values.STATUS.getAddress()));
			if (!status.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.STATUS.getAddress());
			}
			Builder builder = newInstance(status.get());

			// DateTime.fromString turns the optional stored text into an optional time, and an
			// empty result skips the setter.
			PbOptional<DateTime> expires = DateTime.fromString(store.getValue(Values.EXPIRES.getAddress()));
			if (expires.isPresent()) {
				builder.setExpires(expires);
			}

			PbOptional<PbStore> identifiersStore = store.getStore(Stores.IDENTIFIERS.getAddress());
			if (identifiersStore.isPresent()) {
				builder.setIdentifiers(AcmeIdentifierList.restore(identifiersStore.get()));
			}

			PbOptional<DateTime> notBefore = DateTime.fromString(store.getValue(Values.NOT_BEFORE.getAddress()));
			if (notBefore.isPresent()) {
				builder.setNotBefore(notBefore);
			}

			PbOptional<DateTime> notAfter = DateTime.fromString(store.getValue(Values.NOT_AFTER.getAddress()));
			if (notAfter.isPresent()) {
				builder.setNotAfter(notAfter);
			}

			PbOptional<PbStore> errorStore = store.getStore(Stores.ERROR.getAddress());
			if (errorStore.isPresent()) {
				builder.setError(AcmeMainProblemDetails.restore(errorStore.get()));
			}

			return builder;
		}

		private AcmeOrderStatus status;

		/**
		 * Defaults for fields that are never set are empty optionals and the shared empty
		 * identifier list, so a builder given only a status still builds a valid snapshot.
		 */
		private PbOptional<DateTime> expires = PbOptional.empty();

		private AcmeIdentifierList identifiers = AcmeIdentifierList.getEmptyInstance();

		private PbOptional<DateTime> notBefore = PbOptional.empty();

		private PbOptional<DateTime> notAfter = PbOptional.empty();

		private PbOptional<AcmeMainProblemDetails> error = PbOptional.empty();

		/**
		 * Goes through setStatus, so a null status fails at construction; all other fields start
		 * at their defaults.
		 */
		private Builder(AcmeOrderStatus status) {
			setStatus(status);
		}

		/**
		 * Copies from an existing snapshot whose fields are already non-null, so the checks are
		 * not repeated.
		 */
		private Builder(AcmeOrderServiceRemoteState source) {
			PbArguments.checkNotNull(source, "source");

			this.status = source.status;
			this.expires = source.expires;
			this.identifiers = source.identifiers;
			this.notBefore = source.notBefore;
			this.notAfter = source.notAfter;
			this.error = source.error;
		}

		public AcmeOrderStatus getStatus() {
			return status;
		}

		public Builder setStatus(AcmeOrderStatus status) {
			PbArguments.checkNotNull(status, "status");
			this.status = status;
			return this;
		}

		public PbOptional<DateTime> getExpires() {
			return expires;
		}

		public Builder setExpires(PbOptional<DateTime> expires) {
			PbArguments.checkNotNull(expires, "expires");
			this.expires = expires;
			return this;
		}

		/**
		 * These plain-value overloads wrap the argument with PbOptional.of before delegating; to
		 * clear a field, pass PbOptional.empty() to the optional overload instead.
		 */
		public Builder setExpires(DateTime expires) {
			return setExpires(PbOptional.of(expires));
		}

		public AcmeIdentifierList getIdentifiers() {
			return identifiers;
		}

		public Builder setIdentifiers(AcmeIdentifierList identifiers) {
			PbArguments.checkNotNull(identifiers, "identifiers");
			this.identifiers = identifiers;
			return this;
		}

		public PbOptional<DateTime> getNotBefore() {
			return notBefore;
		}

		public Builder setNotBefore(PbOptional<DateTime> notBefore) {
			PbArguments.checkNotNull(notBefore, "notBefore");
			this.notBefore = notBefore;
			return this;
		}

		public Builder setNotBefore(DateTime notBefore) {
			return setNotBefore(PbOptional.of(notBefore));
		}

		public PbOptional<DateTime> getNotAfter() {
			return notAfter;
		}

		public Builder setNotAfter(PbOptional<DateTime> notAfter) {
			PbArguments.checkNotNull(notAfter, "notAfter");
			this.notAfter = notAfter;
			return this;
		}

		public Builder setNotAfter(DateTime notAfter) {
			return setNotAfter(PbOptional.of(notAfter));
		}

		public PbOptional<AcmeMainProblemDetails> getError() {
			return error;
		}

		public Builder setError(PbOptional<AcmeMainProblemDetails> error) {
			PbArguments.checkNotNull(error, "error");
			this.error = error;
			return this;
		}

		public Builder setError(AcmeMainProblemDetails error) {
			return setError(PbOptional.of(error));
		}

		public AcmeOrderServiceRemoteState build() {
			return new AcmeOrderServiceRemoteState(this);
		}

		/**
		 * Each Object method builds a fresh instance and delegates to it, so builder equality
		 * means the built snapshots are equal, and builders cache no hash.
		 */
		@Override
		public PbStore store(PbStoreOptions options) {
			return build().store(options);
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
