/*
 * Holds a challenge page's settings as an immutable value: an optional web server connector
 * identifier, an optional interface filter, an address version filter and an address filter. The
 * last two default to their 'any' instances rather than to empty. Edits go through the mutable
 * Builder. store writes the fields into a PbStore under their Values addresses, and restore
 * rebuilds them through Builder.restore and build. store always writes the version filter, but it
 * leaves out empty optionals and an any-address filter. The Builder's equality, hash and text
 * delegate to a freshly built instance.
 */
package de.galberex.anfe.node_wizard.pages;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.xzwo.in.InAddressVersionFilter;
import de.galberex.xzwo.in.InInterfaceIdentifierFilter;
import de.galberex.pb.PbIdentifier;

public class AcmeChallengePageOptions {
	/**
	 * Built from a fresh Builder: both optionals empty, version and address filters at their 'any'
	 * instances; all callers share this object.
	 */
	private static final AcmeChallengePageOptions DEFAULT_INSTANCE = new AcmeChallengePageOptions(Builder.newInstance());

	public static AcmeChallengePageOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static AcmeChallengePageOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private final PbOptional<PbIdentifier> webServerConnectorIdentifier;
	private final PbOptional<InInterfaceIdentifierFilter> interfaceFilter;
	private final InAddressVersionFilter addressVersionFilter;
	private final InAddressFilter addressFilter;

	// Caching
	private int hash;

	private AcmeChallengePageOptions(final Builder builder) {
		checkNotNull(builder, "builder");
		// References are copied as they stand; the builder's setters replace references instead of
		// changing them, so edits after build do not reach this instance.
		this.webServerConnectorIdentifier = builder.webServerConnectorIdentifier;
		this.interfaceFilter = builder.interfaceFilter;
		this.addressVersionFilter = builder.addressVersionFilter;
		this.addressFilter = builder.addressFilter;
	}

	public PbOptional<PbIdentifier> getWebServerConnectorIdentifier() {
		return this.webServerConnectorIdentifier;
	}

	public PbOptional<InInterfaceIdentifierFilter> getInterfaceFilter() {
		return this.interfaceFilter;
	}

	public InAddressVersionFilter getAddressVersionFilter() {
		return this.addressVersionFilter;
	}

	public InAddressFilter getAddressFilter() {
		return this.addressFilter;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (this.webServerConnectorIdentifier.isPresent()) {
			storeBuilder.setValue(Values.WEB_SERVER_CONNECTOR_IDENTIFIER.getAddress(),
			    this.webServerConnectorIdentifier.get());
		}
		if (this.interfaceFilter.isPresent()) {
			storeBuilder.setValue(Values.INTERFACE_FILTER.getAddress(), this.interfaceFilter.get());
		}
		// The version filter is written even when it is the any-version instance, so every stored
		// result carries this address.
		storeBuilder.setValue(Values.ADDRESS_VERSION_FILTER.getAddress(), this.addressVersionFilter.get());
		// An any-address filter is left out; restore only overrides the builder's any-address
		// default when the parsed filter is not any-address.
		if (!this.addressFilter.isAnyAddress()) {
			storeBuilder.setValue(Values.ADDRESS_FILTER.getAddress(), this.addressFilter.get());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Computed lazily and cached, with zero meaning not yet computed. Starting from 1, each of
		// the four fields multiplies by 31 and adds its hash, and int overflow wraps. If all four
		// field hashes were 0, the steps give 31, 961, 29791 and finally 923521.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.webServerConnectorIdentifier.hashCode();
			result = prime * result + this.interfaceFilter.hashCode();
			result = prime * result + this.addressVersionFilter.hashCode();
			result = prime * result + this.addressFilter.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AcmeChallengePageOptions)) {
			return false;
		}
		final AcmeChallengePageOptions other = (AcmeChallengePageOptions) obj;
		// The cached hashes serve as a shortcut only when both are nonzero; differing hashes prove
		// inequality, and otherwise all four fields are compared in turn.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if (!this.webServerConnectorIdentifier.equals(other.webServerConnectorIdentifier)) {
			return false;
		}
		if (!this.interfaceFilter.equals(other.interfaceFilter)) {
			return false;
		}
		if (!this.addressVersionFilter.equals(other.addressVersionFilter)) {
			return false;
		}
		if (!this.addressFilter.equals(other.addressFilter)) {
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

		public static Builder copyOf(final AcmeChallengePageOptions source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			checkNotNull(store, "store");
			final Builder builder = newInstance();

			// Each of the four entries is parsed on its own and applied only when it is present or
			// not an 'any' filter; otherwise the default set by the private constructor stays in
			// place.
			PbOptional<PbIdentifier> webServerConnectorIdentifier = PbIdentifier
			    .fromString(store.getValue(Values.WEB_SERVER_CONNECTOR_IDENTIFIER.getAddress()));
			if (webServerConnectorIdentifier.isPresent()) {
				// Passes the unwrapped identifier to the overload that wraps it again with
				// PbOptional.of.
				builder.setWebServerConnectorIdentifier(webServerConnectorIdentifier.get());
			}

			InInterfaceIdentifierFilter interfaceFilter = InInterfaceIdentifierFilter
			    .fromString(store.getValue(Values.INTERFACE_FILTER.getAddress()));
			// A filter that parses to any interface is not applied, so the optional stays empty,
			// matching the builder's default.
			if (!interfaceFilter.isAnyInterface()) {
				builder.setInterfaceFilter(interfaceFilter);
			}

			InAddressVersionFilter addressVersionFilter = InAddressVersionFilter
			    .fromString(store.getValue(Values.ADDRESS_VERSION_FILTER.getAddress()));
			// The any-version case is skipped because the builder already starts at
			// getAnyVersionInstance.
			if (!addressVersionFilter.isAnyAddressVersion()) {
				builder.setAddressVersionFilter(addressVersionFilter);
			}

			InAddressFilter addressFilter = InAddressFilter
			    .fromString(store.getValue(Values.ADDRESS_FILTER.getAddress()));
			if (!addressFilter.isAnyAddress()) {
				builder.setAddressFilter(addressFilter);
			}

			return builder;
		}

		private PbOptional<PbIdentifier> webServerConnectorIdentifier;
		private PbOptional<InInterfaceIdentifierFilter> interfaceFilter;
		private InAddressVersionFilter addressVersionFilter;
		private InAddressFilter addressFilter;

		private Builder() {
			// These defaults are what restore leaves in place when a stored entry parses to empty
			// or to an 'any' filter.
			this.webServerConnectorIdentifier = PbOptional.empty();
			this.interfaceFilter = PbOptional.empty();
			this.addressVersionFilter = InAddressVersionFilter.getAnyVersionInstance();
			this.addressFilter = InAddressFilter.getAnyAddressInstance();
		}

		private Builder(final AcmeChallengePageOptions source) {
			checkNotNull(source, "source");
			this.webServerConnectorIdentifier = source.webServerConnectorIdentifier;
			this.interfaceFilter = source.interfaceFilter;
			this.addressVersionFilter = source.addressVersionFilter;
			this.addressFilter = source.addressFilter;
		}

		public PbOptional<PbIdentifier> getWebServerConnectorIdentifier() {
			return this.webServerConnectorIdentifier;
		}

		public Builder setWebServerConnectorIdentifier(final PbOptional<PbIdentifier> webServerConnectorIdentifier) {
			checkNotNull(webServerConnectorIdentifier, "webServerConnectorIdentifier");
			this.webServerConnectorIdentifier = webServerConnectorIdentifier;
			return this;
		}

		public Builder setWebServerConnectorIdentifier(final PbIdentifier webServerConnectorIdentifier) {
			return setWebServerConnectorIdentifier(PbOptional.of(webServerConnectorIdentifier));
		}

		public PbOptional<InInterfaceIdentifierFilter> getInterfaceFilter() {
			return this.interfaceFilter;
		}

		public Builder setInterfaceFilter(final PbOptional<InInterfaceIdentifierFilter> interfaceFilter) {
			checkNotNull(interfaceFilter, "interfaceFilter");
			this.interfaceFilter = interfaceFilter;
			return this;
		}

		public Builder setInterfaceFilter(final InInterfaceIdentifierFilter interfaceFilter) {
			return setInterfaceFilter(PbOptional.of(interfaceFilter));
		}

		public InAddressVersionFilter getAddressVersionFilter() {
			return addressVersionFilter;
		}

		public Builder setAddressVersionFilter(final InAddressVersionFilter addressVersionFilter) {
			// Null is refused and there is no optional form, so the field always holds a filter
			// and store can call get on it without a presence check.
			checkNotNull(addressVersionFilter, "addressVersionFilter");
			this.addressVersionFilter = addressVersionFilter;
			return this;
		}

		public InAddressFilter getAddressFilter() {
			return this.addressFilter;
		}

		public Builder setAddressFilter(final InAddressFilter addressFilter) {
			// Null is refused here too, so store's isAnyAddress check always has an object to
			// call.
			checkNotNull(addressFilter, "addressFilter");
			this.addressFilter = addressFilter;
			return this;
		}

		public AcmeChallengePageOptions build() {
			return new AcmeChallengePageOptions(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Each call builds a new instance, so the hash tracks the builder's current fields and
			// changes after any setter.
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
			// Equality is by built values, so two distinct builders with the same four fields
			// compare equal.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Maps each stored field to a PbStoreAddress built once per constant from its key string;
	 * store and restore both use these addresses, so changing a key changes where saved data is
	 * looked up.
	 */
	private static enum Values implements PbStoreField {
		SELECTION("selection"), WEB_SERVER_CONNECTOR_IDENTIFIER(
		    "webServerConnectorIdentifier"), INTERFACE_FILTER("interfaceFilter"), ADDRESS_VERSION_FILTER(
		        "addressVersionFilter"), ADDRESS_FILTER("addressFilter");

		private final PbStoreAddress address;

		private Values(final String address) {
			checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}
