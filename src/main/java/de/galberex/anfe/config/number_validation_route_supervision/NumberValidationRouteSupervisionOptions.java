/*
 * Keeps immutable settings for number-validation route supervision, three optional record names
 * and a store of unrecognised entries, and translates them between a PbStore and NumvalrtOptions.
 * Builder is the only way in: restore parses a store, fromXzwo copies NumvalrtOptions, and build
 * freezes the current values into a new object. store writes the present names at their Values
 * addresses and merges the remaining entries after them, the same addresses restore reads.
 * NumvalrtOptions carries no xzwoTelrtRouteSvName, so toXzwoBuilder omits it and fromXzwo receives
 * it separately.
 */
package de.galberex.anfe.config.number_validation_route_supervision;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.numvalrt.NumvalrtOptions;

/**
 * Number Validation Route Supervision configuration options: the HTTP client the validation
 * service is queried over and the rewrite domain applied to the query.
 *
 * @see NumvalrtOptions
 */
public final class NumberValidationRouteSupervisionOptions {

    /**
     * Every name is empty and there are no unknown entries, because the builder is used as
     * created; one shared instance serves all callers of getDefaultInstance.
     */
    private static final NumberValidationRouteSupervisionOptions DEFAULT_INSTANCE = new NumberValidationRouteSupervisionOptions(Builder.newInstance());

    public static NumberValidationRouteSupervisionOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A null store is rejected in Builder.restore; entries that fail to parse end up empty.
     */
    public static NumberValidationRouteSupervisionOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Creates the options for the given xzwo options; xzwoTelrtRouteSvName is not part of the xzwo
     * options and is passed separately.
     */
    public static NumberValidationRouteSupervisionOptions fromXzwo(final NumvalrtOptions xzwoOptions,
            final PbOptional<CsObjectRecordName> xzwoTelrtRouteSvName) {
        return Builder.fromXzwo(xzwoOptions, xzwoTelrtRouteSvName).build();
    }

    /**
     * Final fields filled once from the builder; after construction only hash is ever written.
     */
    private final PbOptional<CsObjectRecordName> xzwoTelrtRouteSvName;
    private final PbOptional<CsObjectRecordName> httpClientName;
    private final PbOptional<CsObjectRecordName> rewriteDomainQueryName;
    private final PbStore unknownOptions;

    /**
     * Cached hash code, computed lazily; zero means "not yet computed".
     */
    private int hash;

    /**
     * Takes the builder's values at this moment, so later changes to the builder leave this object
     * as built.
     */
    private NumberValidationRouteSupervisionOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.xzwoTelrtRouteSvName = builder.xzwoTelrtRouteSvName;
        this.httpClientName = builder.httpClientName;
        this.rewriteDomainQueryName = builder.rewriteDomainQueryName;
        this.unknownOptions = builder.unknownOptions;
    }

    /**
     * The name of the xzwo telrt route supervision that refers to this route supervision, if any.
     */
    public PbOptional<CsObjectRecordName> getXzwoTelrtRouteSvName() {
        return this.xzwoTelrtRouteSvName;
    }

    public PbOptional<CsObjectRecordName> getHttpClientName() {
        return this.httpClientName;
    }

    public PbOptional<CsObjectRecordName> getRewriteDomainQueryName() {
        return this.rewriteDomainQueryName;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Names are written only when present; with includeDefaults false, a defaultable setting is
     * written only if it was set. Unknown options are merged last.
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Absent names leave their address out entirely, which restore reads back as empty.
        if (this.xzwoTelrtRouteSvName.isPresent()) {
            storeBuilder.setValue(Values.XZWO_TELRT_ROUTE_SV_NAME.getAddress(), this.xzwoTelrtRouteSvName.get());
        }
        if (this.httpClientName.isPresent()) {
            storeBuilder.setValue(Values.HTTP_CLIENT_NAME.getAddress(), this.httpClientName.get());
        }
        if (this.rewriteDomainQueryName.isPresent()) {
            storeBuilder.setValue(Values.REWRITE_DOMAIN_QUERY_NAME.getAddress(), this.rewriteDomainQueryName.get());
        }

        // Entries kept as unknown by restore exclude the three known addresses, since restore
        // deleted them.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * The returned builder does not contain xzwoTelrtRouteSvName.
     */
    public NumvalrtOptions.Builder toXzwoBuilder() {
        // httpClientName and rewriteDomainQueryName keep their names on the NumvalrtOptions side;
        // fromXzwo reads them back through the matching getters.
        return NumvalrtOptions.Builder.newInstance()
                .setHttpClientName(this.httpClientName)
                .setRewriteDomainQueryName(this.rewriteDomainQueryName)
                .setUnknownOptions(this.unknownOptions);
    }

    public NumvalrtOptions toXzwo() {
        return toXzwoBuilder().build();
    }

    /**
     * Starts a builder from these values; changing it never changes this object.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // 0 marks an uncomputed hash; a combination that truly equals 0 is recomputed on each call
        // with the same outcome.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // For four field hashes h1 to h4 the result is 31^4 + 31^3·h1 + 31^2·h2 + 31·h3 + h4
            // in wrapping int arithmetic, so h1 = 1 and the rest 0 give 923521 + 29791 = 953312.
            result = prime * result + this.xzwoTelrtRouteSvName.hashCode();
            result = prime * result + this.httpClientName.hashCode();
            result = prime * result + this.rewriteDomainQueryName.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof NumberValidationRouteSupervisionOptions)) {
            return false;
        }

        final NumberValidationRouteSupervisionOptions other = (NumberValidationRouteSupervisionOptions) obj;

        // Both hashes cached and different means the objects cannot be equal, as equal objects
        // hash alike; otherwise the fields are compared.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        // The same four fields as hashCode, which keeps the two methods consistent.
        if (!this.xzwoTelrtRouteSvName.equals(other.xzwoTelrtRouteSvName)) {
            return false;
        }

        if (!this.httpClientName.equals(other.httpClientName)) {
            return false;
        }

        if (!this.rewriteDomainQueryName.equals(other.rewriteDomainQueryName)) {
            return false;
        }

        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text form lists present names and unknown entries only.
        return store(false).toString();
    }

    /**
     * Mutable and unsynchronized; setters return this for chaining, the PbOptional and PbStore
     * setters reject null, and build may be called repeatedly.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final NumberValidationRouteSupervisionOptions source) {
            return new Builder(source);
        }

        /**
         * Missing or unparsable entries keep the builder defaults; everything not known here is kept
         * as unknown options.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // Copies all entries, then deletes the three Values addresses, so what remains is
            // exactly the unhandled entries; a known entry that fails to parse is dropped, neither
            // restored nor kept as unknown.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            // Example: a store with a parsable httpClientName and an unparsable
            // rewriteDomainQueryName gives the HTTP client set, both other names empty, and
            // unknown options without either address.
            final PbOptional<CsObjectRecordName> xzwoTelrtRouteSvName = CsObjectRecordName.fromString(store.getValue(Values.XZWO_TELRT_ROUTE_SV_NAME.getAddress()));
            if (xzwoTelrtRouteSvName.isPresent()) {
                builder.setXzwoTelrtRouteSvName(xzwoTelrtRouteSvName);
            }

            final PbOptional<CsObjectRecordName> httpClientName = CsObjectRecordName.fromString(store.getValue(Values.HTTP_CLIENT_NAME.getAddress()));
            if (httpClientName.isPresent()) {
                builder.setHttpClientName(httpClientName);
            }

            final PbOptional<CsObjectRecordName> rewriteDomainQueryName = CsObjectRecordName.fromString(store.getValue(Values.REWRITE_DOMAIN_QUERY_NAME.getAddress()));
            if (rewriteDomainQueryName.isPresent()) {
                builder.setRewriteDomainQueryName(rewriteDomainQueryName);
            }

            // Applied after the deletions, so the unknown store cannot repeat a known address.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        public static Builder fromXzwo(final NumvalrtOptions xzwoOptions,
                final PbOptional<CsObjectRecordName> xzwoTelrtRouteSvName) {
            // xzwoTelrtRouteSvName goes through its setter, which rejects null; use
            // PbOptional.empty() when there is none.
            PbArguments.checkNotNull(xzwoOptions, "xzwoOptions");

            return Builder.newInstance()
                    .setXzwoTelrtRouteSvName(xzwoTelrtRouteSvName)
                    .setHttpClientName(xzwoOptions.getHttpClientName())
                    .setRewriteDomainQueryName(xzwoOptions.getRewriteDomainQueryName())
                    .setUnknownOptions(xzwoOptions.getUnknownOptions());
        }

        /**
         * Defaults for newInstance and for any entry restore cannot find: all names empty, no
         * unknown options.
         */
        private PbOptional<CsObjectRecordName> xzwoTelrtRouteSvName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> httpClientName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> rewriteDomainQueryName = PbOptional.empty();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * Reads source's final fields; reassigning builder fields later cannot touch source.
         */
        private Builder(final NumberValidationRouteSupervisionOptions source) {
            PbArguments.checkNotNull(source, "source");

            this.xzwoTelrtRouteSvName = source.xzwoTelrtRouteSvName;
            this.httpClientName = source.httpClientName;
            this.rewriteDomainQueryName = source.rewriteDomainQueryName;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getXzwoTelrtRouteSvName() {
            return this.xzwoTelrtRouteSvName;
        }

        /**
         * Null is not allowed; clear the name with PbOptional.empty().
         */
        public Builder setXzwoTelrtRouteSvName(final PbOptional<CsObjectRecordName> xzwoTelrtRouteSvName) {
            PbArguments.checkNotNull(xzwoTelrtRouteSvName, "xzwoTelrtRouteSvName");
            this.xzwoTelrtRouteSvName = xzwoTelrtRouteSvName;
            return this;
        }

        public Builder setXzwoTelrtRouteSvName(final CsObjectRecordName xzwoTelrtRouteSvName) {
            return setXzwoTelrtRouteSvName(PbOptional.of(xzwoTelrtRouteSvName));
        }

        /**
         * Goes through CsObjectRecordName.newInstance, unlike restore, which uses fromString and
         * skips what it cannot parse.
         */
        public Builder setXzwoTelrtRouteSvName(final String xzwoTelrtRouteSvName) {
            return setXzwoTelrtRouteSvName(CsObjectRecordName.newInstance(xzwoTelrtRouteSvName));
        }

        public PbOptional<CsObjectRecordName> getHttpClientName() {
            return this.httpClientName;
        }

        /**
         * Supplies the HTTP client name that toXzwoBuilder passes to NumvalrtOptions.
         */
        public Builder setHttpClientName(final PbOptional<CsObjectRecordName> httpClientName) {
            PbArguments.checkNotNull(httpClientName, "httpClientName");
            this.httpClientName = httpClientName;
            return this;
        }

        public Builder setHttpClientName(final CsObjectRecordName httpClientName) {
            return setHttpClientName(PbOptional.of(httpClientName));
        }

        public Builder setHttpClientName(final String httpClientName) {
            return setHttpClientName(CsObjectRecordName.newInstance(httpClientName));
        }

        public PbOptional<CsObjectRecordName> getRewriteDomainQueryName() {
            return this.rewriteDomainQueryName;
        }

        public Builder setRewriteDomainQueryName(final PbOptional<CsObjectRecordName> rewriteDomainQueryName) {
            PbArguments.checkNotNull(rewriteDomainQueryName, "rewriteDomainQueryName");
            this.rewriteDomainQueryName = rewriteDomainQueryName;
            return this;
        }

        public Builder setRewriteDomainQueryName(final CsObjectRecordName rewriteDomainQueryName) {
            return setRewriteDomainQueryName(PbOptional.of(rewriteDomainQueryName));
        }

        public Builder setRewriteDomainQueryName(final String rewriteDomainQueryName) {
            return setRewriteDomainQueryName(CsObjectRecordName.newInstance(rewriteDomainQueryName));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Swaps in the given store as a whole; nothing is merged with earlier unknown options.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * A new instance per call; the builder remains usable.
         */
        public NumberValidationRouteSupervisionOptions build() {
            return new NumberValidationRouteSupervisionOptions(this);
        }

        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        public NumvalrtOptions toXzwo() {
            return build().toXzwo();
        }

        @Override
        public int hashCode() {
            // Follows the current values, so any setter call may change it; do not change a
            // builder while it serves as a hash key.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            }
            // Builders are equal exactly when the options they would build are equal.
            return build().equals(((Builder) obj).build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Restoring removes every address listed here from the unknown options.
     */
    public enum Values implements PbStoreField {

        /**
         * Address strings match the field names; a field without a constant here would stay among
         * the unknown options after restore.
         */
        XZWO_TELRT_ROUTE_SV_NAME("xzwoTelrtRouteSvName"),
        HTTP_CLIENT_NAME("httpClientName"),
        REWRITE_DOMAIN_QUERY_NAME("rewriteDomainQueryName");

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
}
