/*
 * Carries one ACME service's settings: identifier, defaults choice, ACME URL, comment, server
 * certificates and a per-account options table. It converts them between a PbStore form and the
 * server-side AcmeServiceOptions and AcmeTableEntry types. Instances are immutable and made only
 * through the Builder. The Builder starts with an identifier from
 * PbIdentifier.newRandomInstance(), STANDARD defaults, a URL left at its default, an empty comment
 * and empty certificate and account collections. store(...) always writes the identifier,
 * defaults, comment and accounts; it writes the URL only when set explicitly or when defaults are
 * requested, and certificates only when non-empty. Builder.restore(...) reads each key back, and
 * applyTo(...) merges these settings into an existing AcmeTableEntry.
 */
package de.galberex.anfe.acme;

import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.acme.AcmeDefaults;
import de.galberex.acme.AcmeServiceOptions;
import de.galberex.acme.AcmeTableEntry;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.x509.CryX509CertificateSet;
import de.galberex.xzwo.iri.Iri;
import de.galberex.pb.PbIdentifier;

/**
 * An RPC helper class to transfer ACME service options and apply changed
 * attributes to <code>de.galberex.acme.AcmeTableEntry</code> instances.
 */
public class AcmeServiceRpcOptions implements Storable {

    /**
     * These names are the keys that store(...) writes and Builder.restore(...) reads; changing one
     * makes restore miss values in stores written earlier.
     */
    private enum Values implements PbStoreField {

        IDENTIFIER("identifier"),
        DEFAULTS("defaults"),
        URL("url"),
        COMMENT("comment"),
        ;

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
     * Both entries are nested stores produced by the certificate set's and account table's own
     * store methods, so they are written with setStore.
     */
    private enum Stores implements PbStoreField {

        SERVER_CERTIFICATES("serverCertificates"),
        ACCOUNTS("accounts"),
        ;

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

    
    /**
     * PbIdentifier.newRandomInstance() runs once at class initialization for this instance, so
     * getDefaultInstance() always returns the same identifier, while each new builder calls it
     * again.
     */
    private static final AcmeServiceRpcOptions DEFAULT_INSTANCE
    = Builder.newInstance().build();

    
    public static AcmeServiceRpcOptions restore(final PbStore store,
            final PbRestoreOptions restoreOptions)
    		throws PbRestorationException {
        return Builder.restore(store, restoreOptions).build();
    }


    public static AcmeServiceRpcOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    
    /**
     * Returns the default ACME URL for the given defaults.
     */
    public static PbOptional<Iri> getUrlDefault(
    		final AcmeDefaults defaults) {
    	// store(...) uses this to turn a URL left at its default into the concrete value for the
    	// current defaults choice.
    	return AcmeServiceOptions.getAcmeUrlDefault(defaults);
    }
    
    
    @GwtIncompatible
    public static AcmeServiceRpcOptions fromAcmeServiceOptions(
            final PbIdentifier identifier,
            final AcmeServiceOptions options) {
        return Builder.fromAcmeServiceOptions(identifier, options).build();
    }


    /**
     * Takes the identifier from the entry itself and also copies its server certificates, whereas
     * fromAcmeServiceOptions needs the identifier passed in and leaves the certificates empty.
     */
    @GwtIncompatible
	public static AcmeServiceRpcOptions fromAcmeServiceOptionsTableEntry(
			final AcmeTableEntry options) {
    	return Builder.fromAcmeServiceOptionsTableEntry(options).build();
	}


    /**
     * The builder's setters pass every value through checkNotNull, and hashCode() and equals()
     * call methods on all six fields without null checks.
     */
    private final PbIdentifier identifier;

    private final AcmeDefaults defaults;

    /**
     * Has three states: left at default, resolved through getUrlDefault(defaults) when stored with
     * defaults; explicitly set to an IRI; or explicitly set to empty.
     */
    private final PbDefaultable<PbOptional<Iri>> url;

    private final String comment;

    private final CryX509CertificateSet serverCertificates;

    private final AcmeAccountServiceRpcOptionsTable accounts;


    /*
     * Cached hash code, computed lazily; zero until computed.
     */
    private int hash;


    private AcmeServiceRpcOptions(final Builder builder) {

        PbArguments.checkNotNull(builder, "builder");

        this.identifier = builder.identifier;
        this.defaults = builder.defaults;
        this.url = builder.url;
        this.comment = builder.comment;
        this.serverCertificates = builder.serverCertificates;
        this.accounts = builder.accounts;
    }


    public PbIdentifier getIdentifier() {
        return this.identifier;
    }


    public AcmeDefaults getDefaults() {
        return this.defaults;
    }


    public PbDefaultable<PbOptional<Iri>> getUrl() {
        return this.url;
    }


    public String getComment() {
        return this.comment;
    }


    public CryX509CertificateSet getServerCertificates() {
        return this.serverCertificates;
    }


    public AcmeAccountServiceRpcOptionsTable getAccounts() {
        return this.accounts;
    }


    @Override
    public PbStore store(final PbStoreOptions options) {

        final PbStore.Builder storeBuilder
        = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.IDENTIFIER.getAddress(),
                this.identifier);

        storeBuilder.setValue(Values.DEFAULTS.getAddress(),
                this.defaults);

        // A URL at its default is skipped unless the options ask for defaults. When written that
        // way, the resolved default value is stored, so a later restore sees it as an explicit URL
        // rather than as a default. When skipped, restore leaves the URL at its default.
        if ((!this.url.isDefault())
        ||  options.isIncludeDefaults()) {
        	final PbOptional<Iri> url
        	= this.url.orDefault(getUrlDefault(defaults));
        	if (url.isPresent()) {
        		storeBuilder.setValue(Values.URL.getAddress(),
        				url.get());
        	}
        	else {
        		// An empty string marks a URL explicitly set to empty. Builder.restore maps it
        		// back to PbOptional.empty(), unlike a missing key, which leaves the URL at its
        		// default.
        		storeBuilder.setValue(Values.URL.getAddress(),
        				"");
        	}
        }

        storeBuilder.setValue(Values.COMMENT.getAddress(),
                this.comment);

        // An empty set is not written, and restore then keeps the builder's empty set, so the
        // round trip still matches.
        if (!this.serverCertificates.isEmpty()) {
            storeBuilder.setStore(Stores.SERVER_CERTIFICATES.getAddress(),
                    this.serverCertificates.store());
        }
        // The same store options are passed down, so the account table gets the same choice about
        // including defaults.
        storeBuilder.setStore(Stores.ACCOUNTS.getAddress(),
                this.accounts.store(options));
        
        return storeBuilder.build();
    }
    
    
    @GwtIncompatible
	public AcmeTableEntry applyTo(final AcmeTableEntry oldOptions) {

		PbArguments.checkNotNull(oldOptions, "oldOptions");
		
		// Starting from the old entry's builder keeps the values this class does not carry. The
		// identifier is never applied, so the entry keeps its own.
		final AcmeTableEntry.Builder newOptionsBuilder
		= oldOptions.newBuilder()
		.setDefaults(this.defaults);

		/*
		 * Make sure we have all current account info in the object.
		 */
		newOptionsBuilder.setAccounts(
				this.accounts.applyTo(
						oldOptions.getAccounts()));

		/*
		 * Apply all other values.
		 */
		newOptionsBuilder
		.setAcmeUrl(this.url)
		.setComment(this.comment)
		.setServerCertificates(this.serverCertificates)
		;

		return newOptionsBuilder.build();
	}


    public Builder newBuilder() {
        return Builder.copyOf(this);
    }


    @Override
    public int hashCode() {

        // A computed hash of exactly 0 looks the same as "not yet computed" and is recomputed on
        // each call; the fields are final, so the value does not change.
        int result = this.hash;

        if (result == 0) {

            final int prime = 31;

            result = 1;
            result = prime * result + this.identifier.hashCode();
            result = prime * result + this.defaults.hashCode();
            result = prime * result + this.url.hashCode();
            result = prime * result + this.comment.hashCode();
            result = prime * result + this.serverCertificates.hashCode();
            result = prime * result + this.accounts.hashCode();
            this.hash = result;
        }

        return result;
    }


    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AcmeServiceRpcOptions)) {
            return false;
        }

        final AcmeServiceRpcOptions other = (AcmeServiceRpcOptions) obj;

        // Cached hashes are compared only when both are already computed; if either is 0, this
        // shortcut is skipped and the fields are compared.
        if ((this.hash != 0)
        &&  (other.hash != 0)
        &&  (this.hash != other.hash)) {
            return false;
        }

        if (!this.identifier.equals(other.identifier)) {
            return false;
        }

        if (!this.defaults.equals(other.defaults)) {
            return false;
        }

        if (!this.url.equals(other.url)) {
            return false;
        }

        if (!this.comment.equals(other.comment)) {
            return false;
        }

        if (!this.serverCertificates.equals(other.serverCertificates)) {
            return false;
        }

        if (!this.accounts.equals(other.accounts)) {
            return false;
        }

        return true;
    }


    @Override
    public String toString() {
        // Uses PbStoreOptions.TO_STRING_INSTANCE, so whether a URL left at default appears in the
        // text depends on that instance's include-defaults setting.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }


    /**
     * A helper class to create a <code>AcmeServiceRpcOptions</code>
     * instance with changed attributes.
     */
    public static final class Builder
    implements Storable {

        public static Builder newInstance() {
            return new Builder();
        }

        
        /**
         * Creates this instance and copies the data from an existing
         * <code>de.galberex.acme.AcmeServiceOptions</code> instance.
         */
        @GwtIncompatible
        public static Builder fromAcmeServiceOptions(
                final PbIdentifier identifier,
                final AcmeServiceOptions options) {
            
            PbArguments.checkNotNull(options, "options");

            final Builder builder = newInstance();
            
            // The identifier goes through setIdentifier's null check. Server certificates are not
            // copied here, so they keep the builder's empty set.
            builder.setIdentifier(identifier)
            .setDefaults(options.getDefaults())
            .setComment(options.getComment())
            .setUrl(options.getAcmeUrl())
            .setAccounts(
                    AcmeAccountServiceRpcOptionsTable.fromAcmeAccountServiceOptionsTable(
                            options.getAccounts()));

            return builder;
        }

        
        @GwtIncompatible
		public static Builder fromAcmeServiceOptionsTableEntry(
				final AcmeTableEntry options) {

            PbArguments.checkNotNull(options, "options");

            final Builder builder = newInstance();

            builder.setIdentifier(options.getIdentifier())
            .setDefaults(options.getDefaults())
            .setComment(options.getComment())
            .setServerCertificates(options.getServerCertificates())
            .setUrl(options.getAcmeUrl())
            .setAccounts(
                    AcmeAccountServiceRpcOptionsTable.fromAcmeAccountServiceOptionsTable(
                            options.getAccounts()));

            return builder;
        }

        
        public static Builder copyOf(
                final AcmeServiceRpcOptions source) {
            return new Builder(source);
        }

        
        public static Builder restore(final PbStore store,
                final PbRestoreOptions restoreOptions)
        		throws PbRestorationException {

            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // If the lookup or the string parsing yields empty, the builder keeps the identifier
            // it started with; defaults below likewise stay STANDARD.
            final PbOptional<PbIdentifier> identifier =
            PbIdentifier.fromString(
                    store.getValue(Values.IDENTIFIER.getAddress()));
            if (identifier.isPresent()) {
                builder.setIdentifier(identifier.get());
            }

            final PbOptional<AcmeDefaults> defaults =
            AcmeDefaults.fromString(
                    store.getValue(Values.DEFAULTS.getAddress()));
            if (defaults.isPresent()) {
                builder.setDefaults(defaults.get());
            }
            
            // There are three cases. A missing key leaves the URL at its default; an empty string
            // sets it explicitly empty; any other string goes through Iri.fromString.
            // setUrl(PbOptional) marks the result explicit even when parsing yields empty.
            final PbOptional<String> urlStr = store.getValue(Values.URL.getAddress());
            if (urlStr.isPresent()) {
            	if (!urlStr.get().isEmpty()) {
            		builder.setUrl(Iri.fromString(urlStr.get()));
            	}
            	else {
            		builder.setUrl(PbOptional.empty());
            	}
            }
            
            final PbOptional<String> comment =
            store.getValue(Values.COMMENT.getAddress());
            if (comment.isPresent()) {
                builder.setComment(comment.get());
            }

            final PbOptional<PbStore> serverCertificatesStore
            = store.getStore(Stores.SERVER_CERTIFICATES.getAddress());
            if (serverCertificatesStore.isPresent()) {
                builder.setServerCertificates(
                        CryX509CertificateSet.restore(
                                serverCertificatesStore.get()));
            }
            
            final PbOptional<PbStore> accounts =
            store.getStore(Stores.ACCOUNTS.getAddress());
            // restoreOptions is used only for the accounts table; a missing key keeps the
            // builder's empty table.
            if (accounts.isPresent()) {
                builder.setAccounts(
                        AcmeAccountServiceRpcOptionsTable.restore(
                                accounts.get(), restoreOptions));
            }
            
            return builder;
        }

        
        /**
         * Each builder starts with a new identifier from newRandomInstance(), so two results of
         * newInstance().build() differ in identifier and do not compare equal.
         */
        private PbIdentifier identifier
        = PbIdentifier.newRandomInstance();

        private AcmeDefaults defaults
        = AcmeDefaults.STANDARD;

        /**
         * Starts as "use the default", so until setUrl is called, store(...) resolves the URL
         * through getUrlDefault or omits it.
         */
        private PbDefaultable<PbOptional<Iri>> url
        = PbDefaultable.getDefault();

        private String comment
        = "";

        private CryX509CertificateSet serverCertificates
        = CryX509CertificateSet.getEmptyInstance();
        
        private AcmeAccountServiceRpcOptionsTable accounts
        = AcmeAccountServiceRpcOptionsTable.getEmptyInstance();

        
        private Builder() {
            // Keep empty.
        }


        private Builder(final AcmeServiceRpcOptions source) {

            PbArguments.checkNotNull(source, "source");

            this.identifier = source.identifier;
            this.defaults = source.defaults;
            this.url = source.url;
            this.comment = source.comment;
            this.serverCertificates = source.serverCertificates;
            this.accounts = source.accounts;
        }


        public PbIdentifier getIdentifier() {
            return this.identifier;
        }


        public Builder setIdentifier(final PbIdentifier identifier) {

            PbArguments.checkNotNull(identifier, "identifier");

            this.identifier = identifier;

            return this;
        }


        public AcmeDefaults getDefaults() {
            return this.defaults;
        }


        public Builder setDefaults(final AcmeDefaults defaults) {

            PbArguments.checkNotNull(defaults, "defaults");

            this.defaults = defaults;

            return this;
        }


        public PbDefaultable<PbOptional<Iri>> getUrl() {
            return this.url;
        }


        public Builder setUrl(final PbDefaultable<PbOptional<Iri>> url) {

            PbArguments.checkNotNull(url, "url");

            this.url = url;

            return this;
        }


        /**
         * Wrapping with PbDefaultable.of marks the URL as explicit, even for PbOptional.empty().
         * To go back to the default, pass PbDefaultable.getDefault() to the overload above.
         */
        public Builder setUrl(final PbOptional<Iri> url) {
            return setUrl(PbDefaultable.of(url));
        }

        
        public Builder setUrl(final Iri url) {
            return setUrl(PbOptional.of(url));
        }


        public String getComment() {
            return this.comment;
        }


        public Builder setComment(final String comment) {

            PbArguments.checkNotNull(comment, "comment");

            this.comment = comment;

            return this;
        }


        public CryX509CertificateSet getServerCertificates() {
            return this.serverCertificates;
        }


        public Builder setServerCertificates(
                final CryX509CertificateSet serverCertificates) {

            PbArguments.checkNotNull(serverCertificates, "serverCertificates");

            this.serverCertificates = serverCertificates;

            return this;
        }


        public AcmeAccountServiceRpcOptionsTable getAccounts() {
            return this.accounts;
        }


        public Builder setAccounts(
                final AcmeAccountServiceRpcOptionsTable accounts) {

            PbArguments.checkNotNull(accounts, "accounts");

            this.accounts = accounts;

            return this;
        }


        /**
         * Each call copies the builder's current references into a new instance, so the builder
         * can go on being changed and built again.
         */
        public AcmeServiceRpcOptions build() {
            return new AcmeServiceRpcOptions(this);
        }


        /**
         * Needed because the builder also implements Storable; it stores a snapshot built from the
         * current values.
         */
        public PbStore store(final PbStoreOptions options) {
            return build().store(options);
        }


        @Override
        public int hashCode() {
            // Builds a fresh instance on each call, so the hash follows later setter calls and is
            // not cached. It stays consistent with equals(), which compares built instances too.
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
}
