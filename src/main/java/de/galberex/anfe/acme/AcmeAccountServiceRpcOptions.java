/*
 * Holds an ACME account's settings as an immutable value that travels over RPC, and it can only be
 * created through the nested Builder. A builder starts from a bare identifier, from an
 * AcmeAccountServiceOptions, from a copy of an existing value, or from a PbStore, and build then
 * freezes its fields. store writes the fields under the addresses named in Values and Stores, and
 * Builder.restore reads those addresses back, keeping the builder default for each one that is
 * missing. applyTo goes the other way and merges the fields onto an existing
 * AcmeAccountServiceOptions. The hash code is cached after first use, and equals uses the cached
 * values to reject early.
 */
package de.galberex.anfe.acme;

import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.acme.account.AcmeAccountServiceOptions;
import de.galberex.acme.protocol.AcmeExternalAccountBinding;
import de.galberex.email.imf.ImfAddressSpecList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.iri.Iri;

/**
 * RPC parameters of an ACME account service. The account's private key is carried as private
 * data; applyTo keeps the old account's key when none is given, and always its key in use.
 */
public final class AcmeAccountServiceRpcOptions implements Storable {

	/**
	 * @throws PbRestorationException if the identifier is missing; any other absent or unreadable
	 *             field takes its builder default.
	 */
	public static AcmeAccountServiceRpcOptions restore(final PbStore store, final PbRestoreOptions options)
			throws PbRestorationException {
		// Delegates to Builder.restore and builds the filled builder without further changes.
		return Builder.restore(store, options).build();
	}

	@GwtIncompatible
	public static AcmeAccountServiceRpcOptions fromAcmeAccountServiceOptions(final AcmeAccountServiceOptions account) {
		// Copies every field of the account as is, except the orders table, which is converted to
		// its RPC form; account fields without a counterpart here are not carried.
		return Builder.fromAcmeAccountServiceOptions(account).build();
	}

	private final PbIdentifier identifier;

	private final String comment;

	private final PbOptional<Iri> url;

	/**
	 * Empty when no key was given, when the store held none (for example because it was written
	 * without private data), or when the stored key could not be restored.
	 */
	private final PbOptional<CryPkeyPrivate> privateKey;

	private final ImfAddressSpecList contactAddresses;

	/**
	 * Empty means unknown; store writes the flag only when present, so an empty value survives a
	 * round trip through store and restore.
	 */
	private final PbOptional<Boolean> termsOfServiceAgreed;

	private final PbOptional<AcmeExternalAccountBinding> externalAccountBinding;

	/**
	 * Orders of this account in RPC form; applyTo hands this table the old account's orders and
	 * uses what it returns.
	 */
	private final AcmeOrderServiceRpcOptionsTable orders;

	/**
	 * Cached hash code, 0 until hashCode first runs; a value whose hash really is 0 is recomputed
	 * on each call, which gives the same result.
	 */
	private int hash;

	private AcmeAccountServiceRpcOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.identifier = builder.identifier;
		this.comment = builder.comment;
		this.url = builder.url;
		this.privateKey = builder.privateKey;
		this.contactAddresses = builder.contactAddresses;
		this.termsOfServiceAgreed = builder.termsOfServiceAgreed;
		this.externalAccountBinding = builder.externalAccountBinding;
		this.orders = builder.orders;
	}

	public PbIdentifier getIdentifier() {
		return identifier;
	}

	public String getComment() {
		return comment;
	}

	public PbOptional<Iri> getUrl() {
		return url;
	}

	public PbOptional<CryPkeyPrivate> getPrivateKey() {
		return privateKey;
	}

	public ImfAddressSpecList getContactAddresses() {
		return contactAddresses;
	}

	public PbOptional<Boolean> getTermsOfServiceAgreed() {
		return termsOfServiceAgreed;
	}

	public PbOptional<AcmeExternalAccountBinding> getExternalAccountBinding() {
		return externalAccountBinding;
	}

	public AcmeOrderServiceRpcOptionsTable getOrders() {
		return orders;
	}

	/**
	 * Writes the values of this object over those of the old account. The old account's key in use
	 * is kept, and so are its private key and external account binding when this object carries
	 * none, because both are private data that a client may not have received.
	 */
	@GwtIncompatible
	public AcmeAccountServiceOptions applyTo(final AcmeAccountServiceOptions oldAccount) {
		PbArguments.checkNotNull(oldAccount, "oldAccount");

		// The old account's builder supplies every field not set below. Comment, URL, contact
		// addresses and terms flag are taken from this object even when empty, so an empty URL
		// here clears the old account's URL, while an empty private key or binding keeps the old
		// one.
		return oldAccount.newBuilder()
				.setComment(comment)
				.setUrl(url)
				.setPrivateKey(privateKey.isPresent() ? privateKey : oldAccount.getPrivateKey())
				.setContactAddresses(contactAddresses)
				.setTermsOfServiceAgreed(termsOfServiceAgreed)
				.setExternalAccountBinding(externalAccountBinding.isPresent() ? externalAccountBinding : oldAccount.getExternalAccountBinding())
				.setOrders(orders.applyTo(oldAccount.getOrders()))
				.build();
	}

	@Override
	public PbStore store(final PbStoreOptions options) {
		PbArguments.checkNotNull(options, "options");

		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// The identifier is written as text and parsed back with PbIdentifier.fromString by
		// restore; it is the one field restore cannot do without.
		storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier.toString());
		storeBuilder.setValue(Values.COMMENT.getAddress(), comment);
		// An absent URL is written as an empty string, so restore can tell it from a missing key.
		storeBuilder.setValue(Values.URL.getAddress(), url.isPresent() ? url.get().toString() : "");
		// Written only when present, so restore then finds no key and leaves the flag empty rather
		// than false.
		if (termsOfServiceAgreed.isPresent()) {
			storeBuilder.setValueBool(Values.TERMS_OF_SERVICE_AGREED.getAddress(), termsOfServiceAgreed.get());
		}
		// Without private data the key is left out; restore then yields an empty key, and applyTo
		// on that result keeps the old account's key.
		if (privateKey.isPresent() && options.isIncludePrivateData()) {
			storeBuilder.setStore(Stores.PRIVATE_KEY.getAddress(), privateKey.get().store());
		}
		// Contact addresses are always written, also when the list is empty.
		storeBuilder.setStore(Stores.CONTACT_ADDRESSES.getAddress(), contactAddresses.store());
		// The binding holds the key of the account binding and is private data.
		if (externalAccountBinding.isPresent() && options.isIncludePrivateData()) {
			storeBuilder.setStore(Stores.EXTERNAL_ACCOUNT_BINDING.getAddress(), externalAccountBinding.get().store());
		}
		// The orders table gets the same options, so it can apply the same private-data choice to
		// its entries.
		storeBuilder.setStore(Stores.ORDERS.getAddress(), orders.store(options));
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Computes the hash once from all eight fields in declaration order and caches it; the
		// fields are final, so the cached value stays valid.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + identifier.hashCode();
			result = prime * result + comment.hashCode();
			result = prime * result + url.hashCode();
			result = prime * result + privateKey.hashCode();
			result = prime * result + contactAddresses.hashCode();
			result = prime * result + termsOfServiceAgreed.hashCode();
			result = prime * result + externalAccountBinding.hashCode();
			result = prime * result + orders.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AcmeAccountServiceRpcOptions)) {
			return false;
		}
		final AcmeAccountServiceRpcOptions other = (AcmeAccountServiceRpcOptions) obj;
		// When both hashes are already cached and differ, the objects cannot be equal and the
		// field comparison is skipped; a 0 means not computed yet and disables this shortcut.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		return identifier.equals(other.identifier)
				&& comment.equals(other.comment)
				&& url.equals(other.url)
				&& privateKey.equals(other.privateKey)
				&& contactAddresses.equals(other.contactAddresses)
				&& termsOfServiceAgreed.equals(other.termsOfServiceAgreed)
				&& externalAccountBinding.equals(other.externalAccountBinding)
				&& orders.equals(other.orders);
	}

	@Override
	public String toString() {
		// Goes through store with the toString options, so whether the private key and binding
		// appear depends on whether those options include private data.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * Mutable counterpart used to create or change values; as a Storable it writes what build
	 * would produce at that moment.
	 */
	public static final class Builder implements Storable {

		public static Builder newInstance(final PbIdentifier identifier) {
			return new Builder(identifier);
		}

		@GwtIncompatible
		public static Builder fromAcmeAccountServiceOptions(final AcmeAccountServiceOptions account) {
			PbArguments.checkNotNull(account, "account");

			return newInstance(account.getIdentifier())
					.setComment(account.getComment())
					.setUrl(account.getUrl())
					.setPrivateKey(account.getPrivateKey())
					.setContactAddresses(account.getContactAddresses())
					.setTermsOfServiceAgreed(account.getTermsOfServiceAgreed())
					.setExternalAccountBinding(account.getExternalAccountBinding())
					.setOrders(AcmeOrderServiceRpcOptionsTable.fromAcmeOrderServiceOptionsTable(account.getOrders()));
		}

		public static Builder copyOf(final AcmeAccountServiceRpcOptions source) {
			return new Builder(source);
		}

		/**
		 * @throws PbRestorationException if the identifier is missing or invalid
		 */
		public static Builder restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			PbArguments.checkNotNull(options, "options");

			// fromString takes the optional value directly, so a missing key and an unparsable
			// identifier both end up here, and both are reported as a missing address.
			final PbOptional<PbIdentifier> identifier = PbIdentifier.fromString(store.getValue(Values.IDENTIFIER.getAddress()));
			if (!identifier.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
			}
			final Builder builder = newInstance(identifier.get());

			// A missing comment leaves the default empty string.
			final PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
			if (comment.isPresent()) {
				builder.setComment(comment.get());
			}
			// An empty string means explicitly no URL; an unparsable IRI also becomes no URL.
			final PbOptional<String> urlStr = store.getValue(Values.URL.getAddress());
			if (urlStr.isPresent()) {
				builder.setUrl(urlStr.get().isEmpty() ? PbOptional.<Iri> empty() : Iri.fromString(urlStr.get()));
			}
			final PbOptional<PbStore> privateKey = store.getStore(Stores.PRIVATE_KEY.getAddress());
			if (privateKey.isPresent()) {
				// an unreadable key is skipped, as AcmeAccountServiceOptions does
				try {
					builder.setPrivateKey(PbOptional.of(CryPkeyPrivate.restore(privateKey.get())));
				} catch (final PbRestorationException e) {
				}
			}
			final PbOptional<Boolean> termsOfServiceAgreed = store.getValueBool(Values.TERMS_OF_SERVICE_AGREED.getAddress());
			if (termsOfServiceAgreed.isPresent()) {
				// The optional is passed on as is; when the key is absent the builder keeps its
				// empty default.
				builder.setTermsOfServiceAgreed(termsOfServiceAgreed);
			}
			final PbOptional<PbStore> contactAddresses = store.getStore(Stores.CONTACT_ADDRESSES.getAddress());
			if (contactAddresses.isPresent()) {
				builder.setContactAddresses(ImfAddressSpecList.restore(contactAddresses.get()));
			}
			final PbOptional<PbStore> externalAccountBinding = store.getStore(Stores.EXTERNAL_ACCOUNT_BINDING.getAddress());
			if (externalAccountBinding.isPresent()) {
				// Unlike the private key, a PbRestorationException from restoring the binding is
				// not caught here and ends the whole restore.
				builder.setExternalAccountBinding(PbOptional.of(AcmeExternalAccountBinding.restore(externalAccountBinding.get())));
			}
			final PbOptional<PbStore> orders = store.getStore(Stores.ORDERS.getAddress());
			if (orders.isPresent()) {
				// Of the nested parts, only the orders table receives the restore options.
				builder.setOrders(AcmeOrderServiceRpcOptionsTable.restore(orders.get(), options));
			}
			return builder;
		}

		private final PbIdentifier identifier;

		/**
		 * The initial values below are the defaults: a new builder starts with them, and restore
		 * keeps them for every field the store lacks.
		 */
		private String comment = "";

		private PbOptional<Iri> url = PbOptional.empty();

		private PbOptional<CryPkeyPrivate> privateKey = PbOptional.empty();

		private ImfAddressSpecList contactAddresses = ImfAddressSpecList.getEmptyInstance();

		private PbOptional<Boolean> termsOfServiceAgreed = PbOptional.empty();

		private PbOptional<AcmeExternalAccountBinding> externalAccountBinding = PbOptional.empty();

		private AcmeOrderServiceRpcOptionsTable orders = AcmeOrderServiceRpcOptionsTable.getEmptyInstance();

		private Builder(final PbIdentifier identifier) {
			PbArguments.checkNotNull(identifier, "identifier");

			this.identifier = identifier;
		}

		/**
		 * Takes over the source's field values without copying them, so newBuilder followed by
		 * build with no changes yields an equal object.
		 */
		private Builder(final AcmeAccountServiceRpcOptions source) {
			PbArguments.checkNotNull(source, "source");

			this.identifier = source.identifier;
			this.comment = source.comment;
			this.url = source.url;
			this.privateKey = source.privateKey;
			this.contactAddresses = source.contactAddresses;
			this.termsOfServiceAgreed = source.termsOfServiceAgreed;
			this.externalAccountBinding = source.externalAccountBinding;
			this.orders = source.orders;
		}

		public PbIdentifier getIdentifier() {
			return identifier;
		}

		/**
		 * Each setter rejects null through PbArguments.checkNotNull, so the fields never hold
		 * null; absent values are expressed with PbOptional.empty() or the empty list and table.
		 */
		public Builder setComment(final String comment) {
			PbArguments.checkNotNull(comment, "comment");
			this.comment = comment;
			return this;
		}

		public Builder setUrl(final PbOptional<Iri> url) {
			PbArguments.checkNotNull(url, "url");
			this.url = url;
			return this;
		}

		public Builder setPrivateKey(final PbOptional<CryPkeyPrivate> privateKey) {
			PbArguments.checkNotNull(privateKey, "privateKey");
			this.privateKey = privateKey;
			return this;
		}

		public Builder setContactAddresses(final ImfAddressSpecList contactAddresses) {
			PbArguments.checkNotNull(contactAddresses, "contactAddresses");
			this.contactAddresses = contactAddresses;
			return this;
		}

		public Builder setTermsOfServiceAgreed(final PbOptional<Boolean> termsOfServiceAgreed) {
			PbArguments.checkNotNull(termsOfServiceAgreed, "termsOfServiceAgreed");
			this.termsOfServiceAgreed = termsOfServiceAgreed;
			return this;
		}

		public Builder setExternalAccountBinding(final PbOptional<AcmeExternalAccountBinding> externalAccountBinding) {
			PbArguments.checkNotNull(externalAccountBinding, "externalAccountBinding");
			this.externalAccountBinding = externalAccountBinding;
			return this;
		}

		public Builder setOrders(final AcmeOrderServiceRpcOptionsTable orders) {
			PbArguments.checkNotNull(orders, "orders");
			this.orders = orders;
			return this;
		}

		/**
		 * Every call creates a new value from the current fields; the builder can be changed and
		 * built again.
		 */
		public AcmeAccountServiceRpcOptions build() {
			return new AcmeAccountServiceRpcOptions(this);
		}

		@Override
		public PbStore store(final PbStoreOptions options) {
			// Builds a snapshot and stores that, so the output matches storing the built value.
			return build().store(options);
		}
	}

	/**
	 * Addresses of the plain string and boolean values. These strings are the stored format, so
	 * renaming one makes restore miss that field in stores written before.
	 */
	private enum Values implements PbStoreField {
		IDENTIFIER("identifier"),
		COMMENT("comment"),
		URL("url"),
		TERMS_OF_SERVICE_AGREED("termsOfServiceAgreed");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	/**
	 * Addresses of nested stores, each written and read by the component type's own store and
	 * restore methods.
	 */
	private enum Stores implements PbStoreField {
		PRIVATE_KEY("privateKey"),
		CONTACT_ADDRESSES("contactAddresses"),
		EXTERNAL_ACCOUNT_BINDING("externalAccountBinding"),
		ORDERS("orders");

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}
