/*
 * Models an ACME http-01 challenge: the shared challenge state handled by AcmeChallenge plus a
 * required HTTP challenge token. Instances are created only through the nested Builder, which is
 * filled from explicit values, a copy of an existing challenge, a PbStore or a JSON object.
 * Serialization, hashing and equality follow one pattern: each protected Impl method first
 * delegates to the superclass and then adds the token, so the base fields always come before the
 * token. The hash is cached after its first computation.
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
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.iri.Iri;

public final class AcmeHttpChallenge extends AcmeChallenge
{
    public static final String TYPE = "http-01";
    public static final String RESOURCE_PREFIX = "/.well-known/acme-challenge/";
    private final AcmeHttpChallengeToken token;
    /**
     * Lazily cached hash; 0 marks it as not computed, so a real hash of 0 is recomputed on each
     * call.
     */
    private int hash;

    public static AcmeHttpChallenge restore(final PbStore store) throws PbRestorationException
    {
        return Builder.restore(store).build();
    }

    @GwtIncompatible
    public static AcmeHttpChallenge fromJson(final JsonObject jsonObject) throws PbConversionException
    {
        return Builder.fromJson(jsonObject).build();
    }

    private AcmeHttpChallenge(final AcmeHttpChallenge.Builder builder)
    {
        super(builder);
        // The builder's token was checked non-null by setToken or copied from an existing
        // challenge, so this field is never null.
        token = builder.token;
    }

    @Override
    public String getType()
    {
        return TYPE;
    }

    public AcmeHttpChallengeToken getToken()
    {
        return token;
    }

    @Override
    public PbStore store(final boolean includeDefaults)
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeImpl(storeBuilder, includeDefaults);
        return storeBuilder.build();
    }

    @Override
    public JsonObject toJson(final boolean includeDefaults)
    {
        final JsonObject.Builder builder = JsonObject.Builder.newInstance();
        toJsonImpl(builder, includeDefaults);
        return builder.build();
    }

    @Override
    public AcmeHttpChallenge.Builder newBuilder()
    {
        return AcmeHttpChallenge.Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        int result = hash;
        if(result != 0)
        {
            return result;
        }
        final int prime = 31;
        result = 1;
        // Starts from 1 and lets hashCodeImpl fold in the superclass fields and then the token,
        // using the multiplier 31.
        result = hashCodeImpl(prime, result);
        hash = result;
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if(this == obj)
        {
            return true;
        }
        if(!(obj instanceof AcmeHttpChallenge))
        {
            return false;
        }
        final AcmeHttpChallenge other = (AcmeHttpChallenge)obj;
        // When both hashes are cached, a mismatch rejects quickly; equal or uncomputed hashes
        // still fall through to the full field comparison.
        if(hash != 0 && other.hash != 0)
        {
            if(hash != other.hash)
            {
                return false;
            }
        }
        if(!equalsImpl(other))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        // Renders the stored form without defaults, so the text shows the same fields as
        // store(false).
        return store(false).toString();
    }

    @Override
    protected void storeImpl(final PbStore.Builder storeBuilder, final boolean includeDefaults)
    {
        super.storeImpl(storeBuilder, includeDefaults);
        // Base fields are stored first, then the token under its own address, which
        // restoreTokenImpl reads back.
        storeBuilder.setValue(Values.TOKEN.getAddress(), token);
    }

    @Override
    protected void toJsonImpl(final JsonObject.Builder builder, final boolean includeDefaults)
    {
        super.toJsonImpl(builder, includeDefaults);
        // JSON carries the token as its string form, which tokenFromJsonImpl parses back with
        // fromStringOrFail.
        builder.putString(Json.TOKEN.getKey(), token.toString());
    }

    @Override
    protected int hashCodeImpl(final int prime, final int result)
    {
        int computedResult = super.hashCodeImpl(prime, result);
        // Example: with a superclass result of r, the final hash is 31 * r + token.hashCode();
        // reordering these steps would change every hash value.
        computedResult = (prime * computedResult) + token.hashCode();
        return computedResult;
    }

    /**
     * Not an override of a public method; equals calls it after the type check, and it compares
     * the superclass state before the token.
     */
    protected boolean equalsImpl(final AcmeHttpChallenge other)
    {
        if(!super.equalsImpl(other))
        {
            return false;
        }
        if(!token.equals(other.token))
        {
            return false;
        }
        return true;
    }

    public static final class Builder extends AcmeChallenge.Builder
    {
        private AcmeHttpChallengeToken token;

        public static Builder newInstance(final Iri url, final AcmeChallengeStatus status, final AcmeHttpChallengeToken token)
        {
            return new Builder(url, status, token);
        }

        public static Builder copyOf(final AcmeHttpChallenge source)
        {
            return new Builder(source);
        }

        /**
         * The required url, status and token are restored first because the constructor demands
         * them; restoreImpl then lets the superclass builder fill the remaining base fields from
         * the same store.
         */
        public static AcmeHttpChallenge.Builder restore(final PbStore store) throws PbRestorationException
        {
            PbArguments.checkNotNull(store, "store");
            final AcmeHttpChallenge.Builder builder = Builder.newInstance(restoreUrlImpl(store), restoreStatusImpl(store), restoreTokenImpl(store));
            restoreImpl(builder, store);
            return builder;
        }

        @GwtIncompatible
        public static AcmeHttpChallenge.Builder fromJson(final JsonObject jsonObject) throws PbConversionException
        {
            PbArguments.checkNotNull(jsonObject, "jsonObject");
            // Mirrors restore for JSON; conversion failures of the token propagate as
            // PbConversionException from tokenFromJsonImpl.
            final AcmeHttpChallenge.Builder builder = Builder.newInstance(urlFromJsonImpl(jsonObject), statusFromJsonImpl(jsonObject), tokenFromJsonImpl(jsonObject));
            fromJsonImpl(builder, jsonObject);
            return builder;
        }

        private static AcmeHttpChallengeToken restoreTokenImpl(final PbStore store) throws PbRestorationException
        {
            // An empty result after conversion is treated as a missing address, not as a format
            // error.
            final PbOptional<AcmeHttpChallengeToken> token = AcmeHttpChallengeToken.fromString(store.getValue(Values.TOKEN.getAddress()));
            if(!token.isPresent())
            {
                throw PbRestorationException.newMissingAddressInstance(Values.TOKEN.getAddress());
            }
            return token.get();
        }

        protected static AcmeHttpChallengeToken tokenFromJsonImpl(final JsonObject jsonObject) throws PbConversionException
        {
            return AcmeHttpChallengeToken.fromStringOrFail(jsonObject.getString2(Json.TOKEN.getKey()));
        }

        protected static void restoreImpl(final AcmeHttpChallenge.Builder builder, final PbStore store) throws PbRestorationException
        {
            AcmeChallenge.Builder.restoreImpl(builder, store);
        }

        @GwtIncompatible
        protected static void fromJsonImpl(final AcmeHttpChallenge.Builder builder, final JsonObject jsonObject) throws PbConversionException
        {
            AcmeChallenge.Builder.fromJsonImpl(builder, jsonObject);
        }

        private Builder(final Iri url, final AcmeChallengeStatus status, final AcmeHttpChallengeToken token)
        {
            super(url, status);
            // Goes through setToken so the constructor shares its null check.
            setToken(token);
        }

        private Builder(final AcmeHttpChallenge source)
        {
            super(source);
            // Copies the token field directly, since the source already holds a non-null token.
            this.token = source.token;
        }

        @Override
        public String getType()
        {
            return TYPE;
        }

        /**
         * Each setter override only narrows the return type to this Builder, so chained calls keep
         * access to setToken.
         */
        @Override
        public Builder setUrl(final Iri url)
        {
            return (Builder)super.setUrl(url);
        }

        @Override
        public Builder setStatus(final AcmeChallengeStatus status)
        {
            return (Builder)super.setStatus(status);
        }

        @Override
        public Builder setValidated(final PbOptional<DateTime> validated)
        {
            return (Builder)super.setValidated(validated);
        }

        @Override
        public Builder setValidated(final DateTime validated)
        {
            return (Builder)super.setValidated(validated);
        }

        @Override
        public Builder setError(final PbOptional<AcmeMainProblemDetails> error)
        {
            return (Builder)super.setError(error);
        }

        @Override
        public Builder setError(final AcmeMainProblemDetails error)
        {
            return (Builder)super.setError(error);
        }

        public AcmeHttpChallengeToken getToken()
        {
            return token;
        }

        public Builder setToken(final AcmeHttpChallengeToken token)
        {
            PbArguments.checkNotNull(token, "token");
            this.token = token;
            return this;
        }

        @Override
        public AcmeHttpChallenge build()
        {
            return new AcmeHttpChallenge(this);
        }
    }

    /**
     * JSON member names, kept separate from the store addresses in Values even though both use the
     * same token key text.
     */
    private static enum Json
    {
        TOKEN("token"),

        ;

        private final String key;

        private Json(final String key)
        {
            PbArguments.checkNotNull(key, "key");
            this.key = key;
        }

        public String getKey()
        {
            return key;
        }
    }

    /**
     * Store address for the token; storeImpl and restoreTokenImpl must use this same entry.
     */
    private static enum Values implements PbStoreField
    {
        TOKEN("token"),

        ;

        private final PbStoreAddress address;

        private Values(final String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }
}
