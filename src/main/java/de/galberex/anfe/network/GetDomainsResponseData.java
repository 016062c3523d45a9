/*
 * Immutable response value for the domains call, holding one IDNA domain name list and converting
 * it to and from a PbStore. The Builder starts with the empty list and is filled by setDomains or
 * restore, and build creates the value. store writes the list under the "domains" address only
 * when it is non-empty, and restore keeps the empty default when that address is absent, so an
 * empty list survives a round trip.
 */
package de.galberex.anfe.network;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainNameList;

public final class GetDomainsResponseData {
	private static final GetDomainsResponseData DEFAULT_INSTANCE = new GetDomainsResponseData(Builder.newInstance());

	public static GetDomainsResponseData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static GetDomainsResponseData restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Never null: the builder starts with the empty list and setDomains rejects null.
	 */
	private final IdnaDomainNameList domains;

	// cached hash code, 0 while not yet computed
	private int hash;

	private GetDomainsResponseData(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.domains = builder.domains;
	}

	public IdnaDomainNameList getDomains() {
		return domains;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// An empty list is left out of the store; restore maps the missing field back to the empty
		// list.
		if (!domains.isEmpty()) {
			storeBuilder.setStore(Stores.DOMAIN_NAMES.getAddress(), domains.store());
		}

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// If the computed value is itself 0 the cache never holds and the hash is recomputed on
		// each call. Example: a list hash of 5 gives 31 * 1 + 5 = 36.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + domains.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof GetDomainsResponseData)) {
			return false;
		}
		final GetDomainsResponseData other = (GetDomainsResponseData) obj;
		// Cached hashes are compared only when both are computed; differing values prove
		// inequality without comparing lists, while equal or uncomputed ones fall through to the
		// list comparison.
		if ((hash != 0) && ((other.hash != 0) && (hash != other.hash))) {
			return false;
		}
		if (!domains.equals(other.domains)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final GetDomainsResponseData source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = Builder.newInstance();

			final PbOptional<PbStore> domainsStore = store.getStore(Stores.DOMAIN_NAMES.getAddress());
			if (domainsStore.isPresent()) {
				builder.setDomains(IdnaDomainNameList.restore(domainsStore.get()));
			}

			return builder;
		}

		private IdnaDomainNameList domains;

		private Builder() {
			super();
			domains = IdnaDomainNameList.getEmptyInstance();
		}

		private Builder(final GetDomainsResponseData source) {
			PbArguments.checkNotNull(source, "source");

			// Shares the source's list reference.
			this.domains = source.domains;
		}

		public IdnaDomainNameList getDomains() {
			return domains;
		}

		public Builder setDomains(final IdnaDomainNameList domains) {
			PbArguments.checkNotNull(domains, "domains");
			this.domains = domains;
			return this;
		}

		public GetDomainsResponseData build() {
			return new GetDomainsResponseData(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Builder hash and equality go through build, so two builders are equal exactly when the
		 * values they would build are equal.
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
			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	private enum Stores implements PbStoreField {
		/**
		 * "domains" is the store key for the list; renaming it means stores written with the old
		 * key restore to an empty list.
		 */
		DOMAIN_NAMES("domains");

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
