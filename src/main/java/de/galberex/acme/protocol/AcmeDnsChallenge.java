/*
 * Represents an ACME challenge of type dns-01: a concrete AcmeChallenge that adds no fields of its
 * own. Storage, JSON conversion, hashing, equality and restoring all run through the base class's
 * protected Impl hooks, called with this class's own builder and result objects. The Builder
 * re-declares the base setters only to narrow their return type. Chained calls therefore keep
 * yielding this Builder and end in build(), which produces an AcmeDnsChallenge.
 */
package de.galberex.acme.protocol;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.base.DateTime;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.iri.Iri;

public final class AcmeDnsChallenge extends AcmeChallenge {

    /**
     * Type identifier returned through getType() by both the challenge and its builder.
     */
    public static final String TYPE = "dns-01";

    public static AcmeDnsChallenge restore(final PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    @GwtIncompatible
    public static AcmeDnsChallenge fromJson(final JsonObject jsonObject) throws PbConversionException {
        return Builder.fromJson(jsonObject).build();
    }

    /**
     * Cached hash for this subclass, where 0 means not yet computed.
     */
    private int hash;

    private AcmeDnsChallenge(final Builder builder) {
        super(builder);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * Fills a fresh store builder through storeImpl, so every field the base hook writes is
     * included; includeDefaults is passed through unchanged.
     */
    @Override
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        this.storeImpl(storeBuilder, includeDefaults);
        return storeBuilder.build();
    }

    @Override
    public JsonObject toJson(final boolean includeDefaults) {
        final JsonObject.Builder builder = JsonObject.Builder.newInstance();
        this.toJsonImpl(builder, includeDefaults);
        return builder.build();
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        // Starts from 1, lets the base hook fold in its fields with prime 31, then caches the
        // result.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = this.hashCodeImpl(prime, result);
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AcmeDnsChallenge)) {
            return false;
        }
        final AcmeDnsChallenge other = (AcmeDnsChallenge)obj;
        // Skips the field comparison when both cached hashes are set and differ.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.equalsImpl(other)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form leaves defaults out, since it passes false to store.
        return this.store(false).toString();
    }

    @Override
    protected void storeImpl(final PbStore.Builder storeBuilder, final boolean includeDefaults) {
        super.storeImpl(storeBuilder, includeDefaults);
    }

    @Override
    protected void toJsonImpl(final JsonObject.Builder builder, final boolean includeDefaults) {
        super.toJsonImpl(builder, includeDefaults);
    }

    @Override
    protected int hashCodeImpl(final int prime, int result) {
        result = super.hashCodeImpl(prime, result);
        return result;
    }

    protected boolean equalsImpl(final AcmeDnsChallenge other) {
        if (!super.equalsImpl(other)) {
            return false;
        }
        return true;
    }

    public static final class Builder extends AcmeChallenge.Builder {

        public static Builder newInstance(final Iri url, final AcmeChallengeStatus status) {
            return new Builder(url, status);
        }

        public static Builder copyOf(final AcmeDnsChallenge source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            // URL and status must be read first because the builder constructor requires them.
            // restoreImpl then fills the remaining fields.
            final Builder builder = newInstance(restoreUrlImpl(store), restoreStatusImpl(store));
            restoreImpl(builder, store);
            return builder;
        }

        /**
         * The annotation excludes JSON parsing from GWT builds, as it does for fromJsonImpl.
         */
        @GwtIncompatible
        public static Builder fromJson(final JsonObject jsonObject) throws PbConversionException {
            PbArguments.checkNotNull(jsonObject, "jsonObject");
            final Builder builder = newInstance(urlFromJsonImpl(jsonObject), statusFromJsonImpl(jsonObject));
            fromJsonImpl(builder, jsonObject);
            return builder;
        }

        protected static void restoreImpl(final Builder builder, final PbStore store) throws PbRestorationException {
            AcmeChallenge.Builder.restoreImpl(builder, store);
        }

        @GwtIncompatible
        protected static void fromJsonImpl(final Builder builder, final JsonObject jsonObject)
                throws PbConversionException {
            AcmeChallenge.Builder.fromJsonImpl(builder, jsonObject);
        }

        private Builder(final Iri url, final AcmeChallengeStatus status) {
            super(url, status);
        }

        private Builder(final AcmeDnsChallenge source) {
            super(source);
        }

        @Override
        public String getType() {
            return AcmeDnsChallenge.TYPE;
        }

        @Override
        public Builder setUrl(final Iri url) {
            return (Builder)super.setUrl(url);
        }

        @Override
        public Builder setStatus(final AcmeChallengeStatus status) {
            return (Builder)super.setStatus(status);
        }

        @Override
        public Builder setValidated(final PbOptional<DateTime> validated) {
            return (Builder)super.setValidated(validated);
        }

        @Override
        public Builder setValidated(final DateTime validated) {
            return (Builder)super.setValidated(validated);
        }

        @Override
        public Builder setError(final PbOptional<AcmeMainProblemDetails> error) {
            return (Builder)super.setError(error);
        }

        @Override
        public Builder setError(final AcmeMainProblemDetails error) {
            return (Builder)super.setError(error);
        }

        @Override
        public AcmeDnsChallenge build() {
            return new AcmeDnsChallenge(this);
        }

    }

}
