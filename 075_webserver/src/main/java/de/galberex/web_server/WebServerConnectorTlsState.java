/*
 * Immutable TLS settings for one web server connector: the enabled protocol set, a hostname
 * verification flag, a client-certificate demand flag, an optional certificate chain and a trusted
 * certificate list. Instances come only from the nested Builder, which can start fresh, copy an
 * existing state through newBuilder, or read a PbStore through restore. store writes the fields
 * under the keys held by the private Values and Stores enums, and restore reads the same keys
 * back, so the two must change together. equals, hashCode and toString cover all five fields, and
 * the Builder forwards its own versions of them to a freshly built state.
 */
package de.galberex.web_server;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBooleans;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.xzwo.cry.x509.CryX509CertificateChain;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;

public final class WebServerConnectorTlsState
        implements PbToStoreConvertible {

    /**
     * Exposed only through getProtocolsDefault; the Builder starts from an empty protocol set, so
     * DEFAULT_INSTANCE and fresh builders get these protocols only if a caller passes them to
     * setProtocols.
     */
    private static final ImmutableSet<WebServerTlsProtocol> PROTOCOLS_DEFAULT
            = Sets.immutableEnumSet(
                    WebServerTlsProtocol.TLSv1_2,
                    WebServerTlsProtocol.TLSv1_3);

    /**
     * Built from a fresh Builder, so it carries exactly the defaults set on the Builder fields.
     */
    private static final WebServerConnectorTlsState DEFAULT_INSTANCE
            = new WebServerConnectorTlsState(Builder.newInstance());

    public static WebServerConnectorTlsState getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Missing entries keep the Builder defaults, and a chain that fails to restore is dropped; see
     * Builder.restore.
     */
    public static WebServerConnectorTlsState restore(PbStore store, PbRestoreOptions options) {
        return Builder.restore(store, options).build();
    }

    public static ImmutableSet<WebServerTlsProtocol> getProtocolsDefault() {
        return PROTOCOLS_DEFAULT;
    }

    private final ImmutableSet<WebServerTlsProtocol> protocols;
    private final boolean hostnameVerification;
    private final boolean demandClientCertificate;
    private final PbOptional<CryX509CertificateChain> certificateChain;
    private final CryX509CertificateList trustedCertificates;

    /**
     * Lazily cached hashCode, where 0 means not yet computed. It is written without
     * synchronization, which at worst recomputes the same value because every other field is
     * final. A state whose real hash is 0 recomputes it on every call.
     */
    private int hash;

    /**
     * Takes the builder's references as they are now; later setter calls on the builder replace
     * the builder's own references and leave this state's fields untouched.
     */
    private WebServerConnectorTlsState(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        protocols = builder.protocols;
        hostnameVerification = builder.hostnameVerification;
        demandClientCertificate = builder.demandClientCertificate;
        certificateChain = builder.certificateChain;
        trustedCertificates = builder.trustedCertificates;
    }

    public boolean isHostnameVerification() {
        return hostnameVerification;
    }

    public boolean isDemandClientCertificate() {
        return demandClientCertificate;
    }

    public PbOptional<CryX509CertificateChain> getCertificateChain() {
        return certificateChain;
    }

    public CryX509CertificateList getTrustedCertificates() {
        return trustedCertificates;
    }

    @Override
    public PbStore store(PbStoreOptions options) {
        PbArguments.checkNotNull(options, "options");
        // Both booleans are always written. The chain is written only when present and the trusted
        // list only when non-empty, which matches what restore leaves when those entries are
        // missing: an absent chain and the empty list.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The protocol set is stored as one value from PbIdEnumSets.generate, which restore reads
        // as a string and parses with PbIdEnumSets.parseEnums.
        storeBuilder.setValue(Values.PROTOCOLS.getAddress(), PbIdEnumSets.generate(protocols));
        storeBuilder.setValueBool(Values.HOSTNAME_VERIFICATION.getAddress(), hostnameVerification);
        storeBuilder.setValueBool(Values.DEMAND_CLIENT_CERTIFICATE.getAddress(), demandClientCertificate);
        if (certificateChain.isPresent()) {
            storeBuilder.setStore(Stores.CERTIFICATE_CHAIN.getAddress(),
                    certificateChain.get().store(options));
        }
        if (!trustedCertificates.isEmpty()) {
            storeBuilder.setStore(Stores.TRUSTED_CERTIFICATES.getAddress(),
                    trustedCertificates.store());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // This is the usual 31-multiplier combination over the same five fields that equals
        // compares, starting from 1. For example, with field hashes h1 and h2, the result after
        // two steps is 31 * (31 + h1) + h2.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + protocols.hashCode();
            result = prime * result + PbBooleans.hashCode(hostnameVerification);
            result = prime * result + PbBooleans.hashCode(demandClientCertificate);
            result = prime * result + certificateChain.hashCode();
            result = prime * result + trustedCertificates.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof is also false for null, so no separate null check is needed.
        if (!(obj instanceof WebServerConnectorTlsState)) {
            return false;
        }
        WebServerConnectorTlsState other = (WebServerConnectorTlsState) obj;
        // cached hashes can only rule out equality when both are computed
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!protocols.equals(other.protocols)) {
            return false;
        }
        if (hostnameVerification != other.hostnameVerification) {
            return false;
        }
        if (demandClientCertificate != other.demandClientCertificate) {
            return false;
        }
        if (!certificateChain.equals(other.certificateChain)) {
            return false;
        }
        if (!trustedCertificates.equals(other.trustedCertificates)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders the store form with the to-string options, so the text uses the stored key names
        // and leaves out an absent chain and an empty trusted list.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable assembler for a state. Setters return this for chaining, and each build call creates
     * a new immutable state from the current values.
     */
    public static final class Builder
            implements PbToStoreConvertible {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(WebServerConnectorTlsState source) {
            return new Builder(source);
        }

        /**
         * Reads each key on its own, so a missing key leaves that builder default in place. Only
         * the certificate chain restore is wrapped in a catch, so a bad chain entry leaves the
         * chain absent instead of failing the whole restore.
         */
        public static Builder restore(PbStore store, PbRestoreOptions options) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            PbOptional<String> protocolsStr = store.getValue(Values.PROTOCOLS.getAddress());
            if (protocolsStr.isPresent()) {
                builder.setProtocols(PbIdEnumSets.parseEnums(protocolsStr.get(),
                        WebServerTlsProtocol.values(), WebServerTlsProtocol.class));
            }
            PbOptional<Boolean> hostnameVerification = store.getValueBool(Values.HOSTNAME_VERIFICATION.getAddress());
            if (hostnameVerification.isPresent()) {
                builder.setHostnameVerification(hostnameVerification.get());
            }
            PbOptional<Boolean> demandClientCertificate = store.getValueBool(Values.DEMAND_CLIENT_CERTIFICATE.getAddress());
            if (demandClientCertificate.isPresent()) {
                builder.setDemandClientCertificate(demandClientCertificate.get());
            }
            PbOptional<PbStore> certificateChainStore = store.getStore(Stores.CERTIFICATE_CHAIN.getAddress());
            if (certificateChainStore.isPresent()) {
                try {
                    builder.setCertificateChain(CryX509CertificateChain.restore(certificateChainStore.get(), options));
                } catch (PbRestorationException e) {
                    // assume not present
                }
            }
            PbOptional<PbStore> trustedCertificatesStore = store.getStore(Stores.TRUSTED_CERTIFICATES.getAddress());
            if (trustedCertificatesStore.isPresent()) {
                builder.setTrustedCertificates(CryX509CertificateList.restore(trustedCertificatesStore.get()));
            }
            return builder;
        }

        /**
         * Defaults are an empty protocol set, hostname verification on, no client-certificate
         * demand, no chain and the empty trusted list.
         */
        private ImmutableSet<WebServerTlsProtocol> protocols = ImmutableSet.of();
        private boolean hostnameVerification = true;
        private boolean demandClientCertificate = false;
        private PbOptional<CryX509CertificateChain> certificateChain
                = PbOptional.empty();
        private CryX509CertificateList trustedCertificates
                = CryX509CertificateList.getEmptyInstance();

        private Builder() {
        }

        /**
         * Copies the source's references. Setters replace references rather than changing them, so
         * edits made through newBuilder leave the source state unchanged.
         */
        private Builder(WebServerConnectorTlsState source) {
            PbArguments.checkNotNull(source, "source");
            this.protocols = source.protocols;
            this.hostnameVerification = source.hostnameVerification;
            this.demandClientCertificate = source.demandClientCertificate;
            this.certificateChain = source.certificateChain;
            this.trustedCertificates = source.trustedCertificates;
        }

        public ImmutableSet<WebServerTlsProtocol> getProtocols() {
            return protocols;
        }

        public Builder setProtocols(ImmutableSet<WebServerTlsProtocol> protocols) {
            PbArguments.checkNotNull(protocols, "protocols");
            this.protocols = protocols;
            return this;
        }

        /**
         * Guava's immutableEnumSet drops duplicate entries and throws on null elements.
         */
        public Builder setProtocols(Iterable<WebServerTlsProtocol> protocols) {
            PbArguments.checkNotNull(protocols, "protocols");
            return setProtocols(Sets.<WebServerTlsProtocol>immutableEnumSet(protocols));
        }

        /**
         * Both the first protocol and the varargs array are checked for null before they are
         * merged into one enum set.
         */
        public Builder setProtocols(WebServerTlsProtocol protocol0, WebServerTlsProtocol... otherProtocols) {
            PbArguments.checkNotNull(protocol0, "protocol0");
            PbArguments.checkNotNull(otherProtocols, "otherProtocols");
            return setProtocols(Sets.immutableEnumSet(protocol0, otherProtocols));
        }

        public boolean getHostnameVerification() {
            return hostnameVerification;
        }

        public Builder setHostnameVerification(boolean hostnameVerification) {
            this.hostnameVerification = hostnameVerification;
            return this;
        }

        public boolean getDemandClientCertificate() {
            return demandClientCertificate;
        }

        public Builder setDemandClientCertificate(boolean demandClientCertificate) {
            this.demandClientCertificate = demandClientCertificate;
            return this;
        }

        public PbOptional<CryX509CertificateChain> getCertificateChain() {
            return certificateChain;
        }

        public Builder setCertificateChain(PbOptional<CryX509CertificateChain> certificateChain) {
            PbArguments.checkNotNull(certificateChain, "certificateChain");
            this.certificateChain = certificateChain;
            return this;
        }

        /**
         * Always marks the chain as present; to clear it, pass PbOptional.empty() to the other
         * overload.
         */
        public Builder setCertificateChain(CryX509CertificateChain certificateChain) {
            return setCertificateChain(PbOptional.of(certificateChain));
        }

        public CryX509CertificateList getTrustedCertificates() {
            return trustedCertificates;
        }

        public Builder setTrustedCertificates(CryX509CertificateList trustedCertificates) {
            PbArguments.checkNotNull(trustedCertificates, "trustedCertificates");
            this.trustedCertificates = trustedCertificates;
            return this;
        }

        public WebServerConnectorTlsState build() {
            return new WebServerConnectorTlsState(this);
        }

        /**
         * Builds a throwaway state on each call, so store, hashCode, equals and toString always
         * reflect the builder's current values.
         */
        @Override
        public PbStore store(PbStoreOptions options) {
            return build().store(options);
        }

        /**
         * The result changes whenever a setter changes a value, so a builder must not be mutated
         * while it sits in a hash-based collection.
         */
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
            // Two builders are equal when the states they would build are equal, whatever their
            // history.
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Keys for the scalar entries written with setValue and setValueBool. The strings are the
     * stored key names, so renaming one stops older stores from restoring that field.
     */
    private enum Values
            implements PbStoreField {
        PROTOCOLS("protocols"),
        HOSTNAME_VERIFICATION("hostnameVerification"),
        DEMAND_CLIENT_CERTIFICATE("demandClientCertificate");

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
     * Keys for the nested stores that hold the certificate chain and the trusted list; they follow
     * the same naming rule as Values.
     */
    private enum Stores
            implements PbStoreField {
        CERTIFICATE_CHAIN("certificateChain"),
        TRUSTED_CERTIFICATES("trustedCertificates");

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
}
