/*
 * Holds an immutable set of ten status values, built through the nested Builder and converted to
 * and from a PbStore. Callers fill a Builder (fresh, copied from an instance with newBuilder, or
 * restored from a store) and call build, which copies the builder's current field references into
 * the final fields of a new instance. store writes each field under the address given by the
 * private Values enum, and Builder.restore reads the same addresses back, so both sides must agree
 * on keys and value forms. Equality and the cached hash cover all ten fields, and the builder's
 * equals, hashCode and toString each work on a freshly built snapshot.
 */
package de.galberex.anynodemon.status;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.http.HttpStatusCode;

public final class RESTRTStatus
{
    /**
     * Built from an untouched builder: empty comment, base URI and user name, network flag false,
     * and every optional empty. A build on a fresh Builder gives an equal but distinct instance.
     */
    private static final RESTRTStatus DEFAULT_INSTANCE = new RESTRTStatus(Builder.newInstance());

    public static RESTRTStatus getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore followed by build; fields absent from the store keep the
     * builder defaults, so a store with none of the keys yields a value equal to the default
     * instance.
     */
    public static RESTRTStatus restore(final PbStore store)
    {
        return RESTRTStatus.Builder.restore(store).build();
    }

    /**
     * The three String fields and the boolean are always written by store, while the six optional
     * fields are written only when present.
     */
    private final String restrtComment;
    private final PbOptional<CsObjectRecordName> restrtObjectRecordName;
    private final PbOptional<CsObjectRecordName> restrtNetworkObjectRecordName;
    private final boolean restrtNetworkUp;
    private final String restrtBaseUri;
    private final String restrtUserName;
    private final PbOptional<RestrtRoutingType> restrtRoutingType;
    private final PbOptional<PbIntUnsigned> restrtValidationInterval;
    private final PbOptional<RestrtHttpInState> restrtHttpInState;
    private final PbOptional<HttpStatusCode> restrtLastQueryResponseCode;

    /**
     * Lazily filled cache for hashCode, where zero means not yet computed; it is the only
     * non-final field and takes no part in equality.
     */
    private int hash;

    /**
     * Takes the builder's field references as they are. Every String and PbOptional setter on the
     * builder rejects null and its defaults are non-null, so no field here is null, which hashCode
     * and equals rely on when they dereference fields without checks.
     */
    private RESTRTStatus(final Builder builder)
    {
        super();
        PbArguments.checkNotNull(builder, "builder");

        this.restrtComment = builder.restrtComment;
        this.restrtObjectRecordName = builder.restrtObjectRecordName;
        this.restrtNetworkObjectRecordName = builder.restrtNetworkObjectRecordName;
        this.restrtNetworkUp = builder.restrtNetworkUp;
        this.restrtBaseUri = builder.restrtBaseUri;
        this.restrtUserName = builder.restrtUserName;
        this.restrtRoutingType = builder.restrtRoutingType;
        this.restrtValidationInterval = builder.restrtValidationInterval;
        this.restrtHttpInState = builder.restrtHttpInState;
        this.restrtLastQueryResponseCode = builder.restrtLastQueryResponseCode;
    }

    public String getRestrtComment()
    {
        return this.restrtComment;
    }

    public PbOptional<CsObjectRecordName> getRestrtObjectRecordName()
    {
        return this.restrtObjectRecordName;
    }

    public PbOptional<CsObjectRecordName> getRestrtNetworkObjectRecordName()
    {
        return this.restrtNetworkObjectRecordName;
    }

    public boolean isRestrtNetworkUp()
    {
        return this.restrtNetworkUp;
    }

    public String getRestrtBaseUri()
    {
        return this.restrtBaseUri;
    }

    public String getRestrtUserName()
    {
        return this.restrtUserName;
    }

    public PbOptional<RestrtRoutingType> getRestrtRoutingType()
    {
        return this.restrtRoutingType;
    }

    public PbOptional<PbIntUnsigned> getRestrtValidationInterval()
    {
        return this.restrtValidationInterval;
    }

    public PbOptional<RestrtHttpInState> getRestrtHttpInState()
    {
        return this.restrtHttpInState;
    }

    public PbOptional<HttpStatusCode> getRestrtLastQueryResponseCode()
    {
        return this.restrtLastQueryResponseCode;
    }

    /**
     * Builds a new store on every call. The comment, network flag, base URI and user name are
     * always written, even when empty or false; an absent optional leaves no key at all, so
     * restore later leaves that field at its builder default.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.RESTRT_COMMENT.getAddress(), this.restrtComment);
        if (this.restrtObjectRecordName.isPresent())
        {
            storeBuilder.setValue(Values.RESTRT_OBJECT_RECORD_NAME.getAddress(), this.restrtObjectRecordName.get());
        }
        if (this.restrtNetworkObjectRecordName.isPresent())
        {
            storeBuilder.setValue(Values.RESTRT_NETWORK_OBJECT_RECORD_NAME.getAddress(),
                    this.restrtNetworkObjectRecordName.get());
        }
        storeBuilder.setValueBool(Values.RESTRT_NETWORK_UP.getAddress(), this.restrtNetworkUp);
        storeBuilder.setValue(Values.RESTRT_BASE_URI.getAddress(), this.restrtBaseUri);
        storeBuilder.setValue(Values.RESTRT_USER_NAME.getAddress(), this.restrtUserName);
        if (this.restrtRoutingType.isPresent())
        {
            // Written as an object value, while restore reads this key as text and parses it with
            // RestrtRoutingType.fromString.
            storeBuilder.setValue(Values.RESTRT_ROUTING_TYPE.getAddress(), this.restrtRoutingType.get());
        }
        if (this.restrtValidationInterval.isPresent())
        {
            // The unsigned interval is written as a plain int through intValue, and restore reads
            // it back with getValueInt and rewraps it with PbIntUnsigned.fromInt.
            storeBuilder.setValueInt(Values.RESTRT_VALIDATION_INTERVAL.getAddress(),
                    this.restrtValidationInterval.get().intValue());
        }
        if (this.restrtHttpInState.isPresent())
        {
            // Like the routing type, restore reads this key as text and parses it with
            // RestrtHttpInState.fromString.
            storeBuilder.setValue(Values.RESTRT_HTTP_IN_STATE.getAddress(), this.restrtHttpInState.get());
        }
        if (this.restrtLastQueryResponseCode.isPresent())
        {
            // The status code is kept as its int value and turned back into an HttpStatusCode by
            // HttpStatusCode.fromInt during restore.
            storeBuilder.setValueInt(Values.RESTRT_LAST_QUERY_RESPONSE_CODE.getAddress(),
                    this.restrtLastQueryResponseCode.get().intValue());
        }
        return storeBuilder.build();
    }

    /**
     * Returns a builder preloaded with this instance's field references; later changes to the
     * builder cannot affect this instance because its fields are final.
     */
    public RESTRTStatus.Builder newBuilder()
    {
        return RESTRTStatus.Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        // Reads the cache into a local so the check and the return use a single read. If the
        // combined value comes out as 0 it is never cached and is recomputed on every call.
        // Example: if the comment's hash is 5, the first step gives 31 * 1 + 5 = 36, and each
        // later step multiplies the running value by 31 before adding the next field's hash, in
        // declaration order.
        int result = this.hash;
        if (result == 0)
        {
            final int prime = 31;
            result = 1;
            result = prime * result + this.restrtComment.hashCode();
            result = prime * result + this.restrtObjectRecordName.hashCode();
            result = prime * result + this.restrtNetworkObjectRecordName.hashCode();
            result = prime * result + Booleans.hashCode(this.restrtNetworkUp);
            result = prime * result + this.restrtBaseUri.hashCode();
            result = prime * result + this.restrtUserName.hashCode();
            result = prime * result + this.restrtRoutingType.hashCode();
            result = prime * result + this.restrtValidationInterval.hashCode();
            result = prime * result + this.restrtHttpInState.hashCode();
            result = prime * result + this.restrtLastQueryResponseCode.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof RESTRTStatus))
        {
            return false;
        }
        final RESTRTStatus other = (RESTRTStatus) obj;
        // Cached hashes are compared only when both sides have computed theirs. Differing cached
        // values prove inequality because equal field values give equal hashes, while matching
        // hashes still fall through to the full field comparison.
        if (this.hash != 0 && other.hash != 0)
        {
            if (this.hash != other.hash)
            {
                return false;
            }
        }
        // Fields are compared in declaration order and the first mismatch returns false; no field
        // is null, so equals is called on each directly.
        if (!this.restrtComment.equals(other.restrtComment))
        {
            return false;
        }
        if (!this.restrtObjectRecordName.equals(other.restrtObjectRecordName))
        {
            return false;
        }
        if (!this.restrtNetworkObjectRecordName.equals(other.restrtNetworkObjectRecordName))
        {
            return false;
        }
        if (this.restrtNetworkUp != other.restrtNetworkUp)
        {
            return false;
        }
        if (!this.restrtBaseUri.equals(other.restrtBaseUri))
        {
            return false;
        }
        if (!this.restrtUserName.equals(other.restrtUserName))
        {
            return false;
        }
        if (!this.restrtRoutingType.equals(other.restrtRoutingType))
        {
            return false;
        }
        if (!this.restrtValidationInterval.equals(other.restrtValidationInterval))
        {
            return false;
        }
        if (!this.restrtHttpInState.equals(other.restrtHttpInState))
        {
            return false;
        }
        if (!this.restrtLastQueryResponseCode.equals(other.restrtLastQueryResponseCode))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        // Renders the stored form, so the text shows only present optionals and each call costs a
        // full store.
        return this.store().toString();
    }

    /**
     * Mutable builder whose fields start at the same defaults as the default instance. Every
     * setter returns this for chaining, and build may be called repeatedly, each time producing a
     * separate instance from the current settings.
     */
    public static final class Builder
    {

        public static RESTRTStatus.Builder newInstance()
        {
            return new RESTRTStatus.Builder();
        }

        public static RESTRTStatus.Builder copyOf(final RESTRTStatus source)
        {
            return new RESTRTStatus.Builder(source);
        }

        /**
         * Starts from defaults and copies in each key found in the store. A missing key, or a
         * value the converter turns into an empty optional, leaves that field at its default
         * instead of failing; only the keys named in Values are read.
         */
        public static RESTRTStatus.Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            final RESTRTStatus.Builder builder = newInstance();

            final PbOptional<String> restrtComment = store.getValue(Values.RESTRT_COMMENT.getAddress());
            if (restrtComment.isPresent())
            {
                builder.setRestrtComment(restrtComment.get());
            }

            // The optional text goes straight into the converter, which returns an optional, so
            // the PbOptional overload of the setter is used to store the result unchanged.
            final PbOptional<CsObjectRecordName> restrtObjectRecordName = CsObjectRecordName.fromString(store
                    .getValue(Values.RESTRT_OBJECT_RECORD_NAME.getAddress()));
            if (restrtObjectRecordName.isPresent())
            {
                builder.setRestrtObjectRecordName(restrtObjectRecordName);
            }

            final PbOptional<CsObjectRecordName> restrtNetworkObjectRecordName = CsObjectRecordName.fromString(store
                    .getValue(Values.RESTRT_NETWORK_OBJECT_RECORD_NAME.getAddress()));
            if (restrtNetworkObjectRecordName.isPresent())
            {
                builder.setRestrtNetworkObjectRecordName(restrtNetworkObjectRecordName);
            }

            // Read with getValueBool to match the setValueBool used by store.
            final PbOptional<Boolean> restrtNetworkUp = store.getValueBool(Values.RESTRT_NETWORK_UP.getAddress());
            if (restrtNetworkUp.isPresent())
            {
                builder.setRestrtNetworkUp(restrtNetworkUp.get());
            }

            final PbOptional<String> restrtBaseUri = store.getValue(Values.RESTRT_BASE_URI.getAddress());
            if (restrtBaseUri.isPresent())
            {
                builder.setRestrtBaseUri(restrtBaseUri.get());
            }

            final PbOptional<String> restrtUserName = store.getValue(Values.RESTRT_USER_NAME.getAddress());
            if (restrtUserName.isPresent())
            {
                builder.setRestrtUserName(restrtUserName.get());
            }

            final PbOptional<RestrtRoutingType> restrtRoutingType = RestrtRoutingType.fromString(store
                    .getValue(Values.RESTRT_ROUTING_TYPE.getAddress()));
            if (restrtRoutingType.isPresent())
            {
                builder.setRestrtRoutingType(restrtRoutingType);
            }

            // Read with getValueInt to match the setValueInt used by store, then wrapped as
            // unsigned by PbIntUnsigned.fromInt.
            final PbOptional<PbIntUnsigned> restrtValidationInterval = PbIntUnsigned.fromInt(store
                    .getValueInt(Values.RESTRT_VALIDATION_INTERVAL.getAddress()));
            if (restrtValidationInterval.isPresent())
            {
                builder.setRestrtValidationInterval(restrtValidationInterval);
            }

            final PbOptional<RestrtHttpInState> restrtHttpInState = RestrtHttpInState.fromString(store
                    .getValue(Values.RESTRT_HTTP_IN_STATE.getAddress()));
            if (restrtHttpInState.isPresent())
            {
                builder.setRestrtHttpInState(restrtHttpInState);
            }

            final PbOptional<HttpStatusCode> restrtLastQueryResponseCode = HttpStatusCode.fromInt(store
                    .getValueInt(Values.RESTRT_LAST_QUERY_RESPONSE_CODE.getAddress()));
            if (restrtLastQueryResponseCode.isPresent())
            {
                builder.setRestrtLastQueryResponseCode(restrtLastQueryResponseCode);
            }

            return builder;
        }

        /**
         * These defaults are what a fresh builder holds and what restore leaves in place for
         * missing keys: empty strings, false, and empty optionals.
         */
        private String restrtComment = "";
        private PbOptional<CsObjectRecordName> restrtObjectRecordName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> restrtNetworkObjectRecordName = PbOptional.empty();
        private boolean restrtNetworkUp = false;
        private String restrtBaseUri = "";
        private String restrtUserName = "";
        private PbOptional<RestrtRoutingType> restrtRoutingType = PbOptional.empty();
        private PbOptional<PbIntUnsigned> restrtValidationInterval = PbOptional.empty();
        private PbOptional<RestrtHttpInState> restrtHttpInState = PbOptional.empty();
        private PbOptional<HttpStatusCode> restrtLastQueryResponseCode = PbOptional.empty();

        private Builder()
        {
            super();
        }

        /**
         * Copies references only, so the builder starts with the same values the source holds; the
         * source's final fields are not touched by later setter calls.
         */
        private Builder(final RESTRTStatus source)
        {
            super();
            PbArguments.checkNotNull(source, "source");

            this.restrtComment = source.restrtComment;
            this.restrtObjectRecordName = source.restrtObjectRecordName;
            this.restrtNetworkObjectRecordName = source.restrtNetworkObjectRecordName;
            this.restrtNetworkUp = source.restrtNetworkUp;
            this.restrtBaseUri = source.restrtBaseUri;
            this.restrtUserName = source.restrtUserName;
            this.restrtRoutingType = source.restrtRoutingType;
            this.restrtValidationInterval = source.restrtValidationInterval;
            this.restrtHttpInState = source.restrtHttpInState;
            this.restrtLastQueryResponseCode = source.restrtLastQueryResponseCode;
        }

        public String getRestrtComment()
        {
            return this.restrtComment;
        }

        /**
         * Rejects null through PbArguments.checkNotNull; the same check guards every String and
         * PbOptional setter, which keeps every field of a built instance non-null.
         */
        public RESTRTStatus.Builder setRestrtComment(final String restrtComment)
        {
            PbArguments.checkNotNull(restrtComment, "restrtComment");
            this.restrtComment = restrtComment;
            return this;
        }

        public PbOptional<CsObjectRecordName> getRestrtObjectRecordName()
        {
            return this.restrtObjectRecordName;
        }

        /**
         * Passing PbOptional.empty() clears the field so store omits its key; the value and text
         * overloads below wrap their argument and delegate here.
         */
        public RESTRTStatus.Builder setRestrtObjectRecordName(final PbOptional<CsObjectRecordName> restrtObjectRecordName)
        {
            PbArguments.checkNotNull(restrtObjectRecordName, "restrtObjectRecordName");
            this.restrtObjectRecordName = restrtObjectRecordName;
            return this;
        }

        public RESTRTStatus.Builder setRestrtObjectRecordName(final CsObjectRecordName restrtObjectRecordName)
        {
            return this.setRestrtObjectRecordName(PbOptional.of(restrtObjectRecordName));
        }

        /**
         * Converts the text with CsObjectRecordName.newInstance, then wraps it with PbOptional.of
         * and delegates to the optional overload.
         */
        public RESTRTStatus.Builder setRestrtObjectRecordName(final String restrtObjectRecordName)
        {
            return this.setRestrtObjectRecordName(CsObjectRecordName.newInstance(restrtObjectRecordName));
        }

        public PbOptional<CsObjectRecordName> getRestrtNetworkObjectRecordName()
        {
            return this.restrtNetworkObjectRecordName;
        }

        /**
         * Passing an empty optional clears the field, and store then writes no key for it.
         */
        public RESTRTStatus.Builder setRestrtNetworkObjectRecordName(
                final PbOptional<CsObjectRecordName> restrtNetworkObjectRecordName)
        {
            PbArguments.checkNotNull(restrtNetworkObjectRecordName, "restrtNetworkObjectRecordName");
            this.restrtNetworkObjectRecordName = restrtNetworkObjectRecordName;
            return this;
        }

        public RESTRTStatus.Builder setRestrtNetworkObjectRecordName(
                final CsObjectRecordName restrtNetworkObjectRecordName)
        {
            return this.setRestrtNetworkObjectRecordName(PbOptional.of(restrtNetworkObjectRecordName));
        }

        /**
         * Same path as the text overload for the object record name: newInstance, then wrap, then
         * the optional setter.
         */
        public RESTRTStatus.Builder setRestrtNetworkObjectRecordName(final String restrtNetworkObjectRecordName)
        {
            return this.setRestrtNetworkObjectRecordName(CsObjectRecordName.newInstance(restrtNetworkObjectRecordName));
        }

        public boolean isRestrtNetworkUp()
        {
            return this.restrtNetworkUp;
        }

        public RESTRTStatus.Builder setRestrtNetworkUp(final boolean restrtNetworkUp)
        {
            PbArguments.checkNotNull(restrtNetworkUp, "restrtNetworkUp");
            this.restrtNetworkUp = restrtNetworkUp;
            return this;
        }

        public String getRestrtBaseUri()
        {
            return this.restrtBaseUri;
        }

        public RESTRTStatus.Builder setRestrtBaseUri(final String restrtBaseUri)
        {
            PbArguments.checkNotNull(restrtBaseUri, "restrtBaseUri");
            this.restrtBaseUri = restrtBaseUri;
            return this;
        }

        public String getRestrtUserName()
        {
            return this.restrtUserName;
        }

        public RESTRTStatus.Builder setRestrtUserName(final String restrtUserName)
        {
            PbArguments.checkNotNull(restrtUserName, "restrtUserName");
            this.restrtUserName = restrtUserName;
            return this;
        }

        public PbOptional<RestrtRoutingType> getRestrtRoutingType()
        {
            return this.restrtRoutingType;
        }

        /**
         * The single-value overload below wraps its argument with PbOptional.of and delegates
         * here.
         */
        public RESTRTStatus.Builder setRestrtRoutingType(final PbOptional<RestrtRoutingType> restrtRoutingType)
        {
            PbArguments.checkNotNull(restrtRoutingType, "restrtRoutingType");
            this.restrtRoutingType = restrtRoutingType;
            return this;
        }

        public RESTRTStatus.Builder setRestrtRoutingType(final RestrtRoutingType restrtRoutingType)
        {
            return this.setRestrtRoutingType(PbOptional.of(restrtRoutingType));
        }

        public PbOptional<PbIntUnsigned> getRestrtValidationInterval()
        {
            return this.restrtValidationInterval;
        }

        public RESTRTStatus.Builder setRestrtValidationInterval(final PbOptional<PbIntUnsigned> restrtValidationInterval)
        {
            PbArguments.checkNotNull(restrtValidationInterval, "restrtValidationInterval");
            this.restrtValidationInterval = restrtValidationInterval;
            return this;
        }

        public RESTRTStatus.Builder setRestrtValidationInterval(final PbIntUnsigned restrtValidationInterval)
        {
            return this.setRestrtValidationInterval(PbOptional.of(restrtValidationInterval));
        }

        /**
         * Converts the int with PbIntUnsigned.valueOf before wrapping, so whatever that conversion
         * accepts or rejects applies here.
         */
        public RESTRTStatus.Builder setRestrtValidationInterval(final int restrtValidationInterval)
        {
            return this.setRestrtValidationInterval(PbIntUnsigned.valueOf(restrtValidationInterval));
        }

        public PbOptional<RestrtHttpInState> getRestrtHttpInState()
        {
            return this.restrtHttpInState;
        }

        public RESTRTStatus.Builder setRestrtHttpInState(final PbOptional<RestrtHttpInState> restrtHttpInState)
        {
            PbArguments.checkNotNull(restrtHttpInState, "restrtHttpInState");
            this.restrtHttpInState = restrtHttpInState;
            return this;
        }

        public RESTRTStatus.Builder setRestrtHttpInState(final RestrtHttpInState restrtHttpInState)
        {
            return this.setRestrtHttpInState(PbOptional.of(restrtHttpInState));
        }

        public PbOptional<HttpStatusCode> getRestrtLastQueryResponseCode()
        {
            return this.restrtLastQueryResponseCode;
        }

        /**
         * Passing an empty optional removes the code, so store writes no key for it.
         */
        public RESTRTStatus.Builder setRestrtLastQueryResponseCode(
                final PbOptional<HttpStatusCode> restrtLastQueryResponseCode)
        {
            PbArguments.checkNotNull(restrtLastQueryResponseCode, "restrtLastQueryResponseCode");
            this.restrtLastQueryResponseCode = restrtLastQueryResponseCode;
            return this;
        }

        public RESTRTStatus.Builder setRestrtLastQueryResponseCode(final HttpStatusCode restrtLastQueryResponseCode)
        {
            return this.setRestrtLastQueryResponseCode(PbOptional.of(restrtLastQueryResponseCode));
        }

        /**
         * Each call creates a new instance from the current field values; setter calls made
         * afterwards affect only instances built after them.
         */
        public RESTRTStatus build()
        {
            return new RESTRTStatus(this);
        }

        /**
         * Builds a snapshot first, so the result matches what store returns for the built
         * instance.
         */
        public PbStore store()
        {
            return this.build().store();
        }

        @Override
        public int hashCode()
        {
            // Hash, equality and text are computed from a fresh snapshot on every call, so they
            // change as setters run; a builder used as a hash key and then modified will no longer
            // be found under its old hash.
            return this.build().hashCode();
        }

        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (!(obj instanceof RESTRTStatus.Builder))
            {
                return false;
            }
            final RESTRTStatus.Builder other = (RESTRTStatus.Builder) obj;
            // Two distinct builders are equal when snapshots of their current settings are equal.
            return this.build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return this.build().toString();
        }
    }

    /**
     * Maps each field to the store key used by both store and restore. Changing a key string
     * changes the stored format, and stores written under the old key would restore that field to
     * its default.
     */
    private enum Values implements PbStoreField
    {
        RESTRT_COMMENT("restrtComment"),
        RESTRT_OBJECT_RECORD_NAME("restrtObjectRecordName"),
        RESTRT_NETWORK_OBJECT_RECORD_NAME("restrtNetworkObjectRecordName"),
        RESTRT_NETWORK_UP("restrtNetworkUp"),
        RESTRT_BASE_URI("restrtBaseUri"),
        RESTRT_USER_NAME("restrtUserName"),
        RESTRT_ROUTING_TYPE("restrtRoutingType"),
        RESTRT_VALIDATION_INTERVAL("restrtValidationInterval"),
        RESTRT_HTTP_IN_STATE("restrtHttpInState"),
        RESTRT_LAST_QUERY_RESPONSE_CODE("restrtLastQueryResponseCode");

        private final PbStoreAddress address;

        private Values(final String address)
        {
            PbArguments.checkNotNull(address, "address");
            // The address is created once when the enum is initialized and reused by every store
            // and restore call.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }
}
