package de.galberex.anfe.node_wizard.pages;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.sipsn.SipsnIri;

/**
 * Represents a {@link ProxyPageOptions} object.
 */
public final class ProxyPageOptions {
	/**
	 * Built when the class loads, with no proxy IRI.
	 */
	private static final ProxyPageOptions DEFAULT_INSTANCE = new ProxyPageOptions(Builder.newInstance());
	
	/**
	 * @return A default instance of {@link ProxyPageOptions} for comparison.
	 */
	public static ProxyPageOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * Restores a {@link ProxyPageOptions} object from a {@link Store}.
	 * @param store A restoration store.
	 * @return A new {@link ProxyPageOptions} object.
	 */
	public static ProxyPageOptions restore(final Store store) {
		return Builder.restore(store).build();
	}
	
	/**
	 * Empty means no proxy has been chosen. This class supplies no default IRI.
	 */
	private final Optional<SipsnIri> iri;
	private int hash; /* Zero by default. */
	
	/**
	 * Constructor.
	 * @param builder The builder to use for constructing the {@link ProxyPageOptions}.
	 */
	private ProxyPageOptions(final Builder builder) {
		Arguments.checkNotNull(builder, "builder");
		this.iri = builder.iri;
	}
	
	/**
	 * @return The IRI of the proxy to be used.
	 */
	public Optional<SipsnIri> getIri() {
		return this.iri;
	}
	
	/**
	 * Returns a store that can later be used to restore the {@link ProxyPageOptions}.
	 * @return The store into which the {@link ProxyPageOptions} was saved.
	 */
	public Store store() {
		// There is no fullStore switch here. An empty IRI is left out, so the default instance
		// stores nothing.
		final Store.Builder storeBuilder = Store.Builder.newInstance();
		
		if (this.iri.isPresent()) {
			storeBuilder.setValue(Values.IRI.getAddress(), this.iri.get());
		}
		
		return storeBuilder.build();
	}
	
	/**
	 * @return A new builder instance containing a copy of this {@link ProxyPageOptions}.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		// Copy to a local first; 0 is the sentinel for a hash that has not been computed yet.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.iri.hashCode();
			this.hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof ProxyPageOptions)) {
			return false;
		}
		
		final ProxyPageOptions other = (ProxyPageOptions)obj;
		
		// This check only applies when both hashes are already cached; a cached 0 means not yet
		// computed.
		if (this.hash != 0 && other.hash != 0
				&& this.hash != other.hash) {
			return false;
		}
		
		if (!this.iri.equals(other.iri)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		// For an empty IRI this gives the text of an empty store.
		return store().toString();
	}
	
	/**
	 * Represents a builder of {@link ProxyPageOptions}.
	 */
	public static final class Builder {
		/**
		 * @return A new {@link Builder} instance.
		 */
		public static Builder newInstance() {
			return new Builder();
		}
		
		/**
		 * Copies a {@link ProxyPageOptions} object into a builder.
		 * @param source The source {@link ProxyPageOptions} object.
		 * @return A new {@link Builder} instance initialized with the value of the given object. 
		 */
		public static Builder copyOf(final ProxyPageOptions source) {
			return new Builder(source);
		}
		
		/**
		 * Restores a {@link ProxyPageOptions.Builder} object from a {@link Store}.
		 * @param store The store to restore the builder from.
		 * @return A new {@link ProxyPageOptions.Builder} object.
		 */
		public static Builder restore(final Store store) {
			// A null store fails here.
			Arguments.checkNotNull(store, "store");
			
			final Builder builder = Builder.newInstance();
			
			// The IRI is set only when fromString yields a value. A missing or unparsable entry
			// leaves the builder empty.
			final Optional<SipsnIri> iri = SipsnIri.fromString(store.getValue(Values.IRI.getAddress()));
			if (iri.isPresent()) {
				builder.setIri(iri);
			}
			
			return builder;
		}
		
		private Optional<SipsnIri> iri;
		
		/**
		 * Constructor.
		 */
		private Builder() {
			this.iri = Optional.empty();
		}
		
		/**
		 * Constructor.
		 * @param source The {@link ProxyPageOptions} to base this builder on.
		 */
		private Builder(final ProxyPageOptions source) {
			Arguments.checkNotNull(source, "source");
			// The Optional is shared by reference with the source.
			this.iri = source.iri;
		}
		
		/**
		 * @return The IRI of the proxy to be used.
		 */
		public Optional<SipsnIri> getIri() {
			return this.iri;
		}
		
		/**
		 * Sets the IRI of the proxy as an optional value.
		 * @param iri The IRI of the proxy.
		 * @return The {@link Builder} object to allow chained calls.
		 */
		public Builder setIri(final Optional<SipsnIri> iri) {
			Arguments.checkNotNull(iri, "iri");
			this.iri = iri;
			return this;
		}
		
		/**
		 * Sets the IRI of the proxy as a present value.
		 * @param iri The IRI of the proxy.
		 * @return The {@link Builder} object to allow chained calls.
		 */
		public Builder setIri(final SipsnIri iri) {
			return setIri(Optional.of(iri));
		}
		
		/**
		 * Sets the IRI of the proxy as a present value.
		 * @param iri The IRI of the proxy.
		 * @return The {@link Builder} object to allow chained calls.
		 */
		public Builder setIri(final String iri) {
			// The string is turned into an IRI by SipsnIri.newInstance, so any checking of the
			// text happens there.
			return setIri(SipsnIri.newInstance(iri));
		}
		
		/**
		 * @return A new {@link ProxyPageOptions} object that was built from this builder.
		 */
		public ProxyPageOptions build() {
			return new ProxyPageOptions(this);
		}
		
		/**
		 * Returns a store that can later be used to restore the {@link ProxyPageOptions}.
		 * This is equivalent to calling {@link ProxyPageOptions.store()} on the {@link ProxyPageOptions}
		 * object returned by a call to {@link Builder.build()}.
		 * @return The store into which the {@link ProxyPageOptions} was saved.
		 */
		public Store store() {
			return build().store();
		}
		
		@Override
		public int hashCode() {
			// This builds a new object on every call, so the result follows the builder's current
			// contents.
			return build().hashCode();
		}
		
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			
			// A builder is only ever equal to another builder.
			if (!(obj instanceof ProxyPageOptions.Builder)) {
				return false;
			}
			
			final Builder other = (Builder)obj;
			
			/* TODO Won't be performant as long as the hash doesn't get buffered. */
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
	}
	
	/**
	 * Defines values that can be used in a store.
	 */
	private enum Values implements StoreField {
		/**
		 * This key name is the persisted format. Renaming it makes older stores restore with no
		 * IRI.
		 */
		IRI("iri");
		
		/* Object. */
		
		private final StoreAddress address;
		
		/**
		 * Constructor.
		 * @param address The key of the address.
		 */
		private Values(final String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}
		
		@Override
		public StoreAddress getAddress() {
			return this.address;
		}
	}
}
