/*
 * Represents top-level ACME problem details as an immutable value made by its own Builder. It adds
 * no fields to AcmeProblemDetails: storage, JSON conversion, hashing and equality each delegate to
 * the superclass Impl methods. restore and fromJson fill a Builder and then call build(). The
 * Builder's setters only narrow the superclass return type, so chained calls keep returning this
 * Builder. The hash code is cached after its first computation.
 */
package de.galberex.acme.protocol;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbDefaultable;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.iri.Iri;

public final class AcmeMainProblemDetails extends AcmeProblemDetails {

    /**
     * Cached hash code, where 0 means not yet computed, so a real hash of 0 is recomputed on every
     * call.
     */
    private int hash;



    // Factories

    public static AcmeMainProblemDetails restore(PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    public static AcmeMainProblemDetails fromJson(JsonObject jsonObject) throws PbConversionException {
        return Builder.fromJson(jsonObject).build();
    }



    // Internal constructors

    private AcmeMainProblemDetails(Builder builder) {
        super(builder);
    }



    // Store

    public PbStore store(boolean includeDefaults) {
        // includeDefaults is passed unchanged to storeImpl, and the same flag drives toJson below.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeImpl(storeBuilder, includeDefaults);

        return storeBuilder.build();
    }



    // Json

    public JsonObject toJson(boolean includeDefaults) {
        JsonObject.Builder builder = JsonObject.Builder.newInstance();

        toJsonImpl(builder, includeDefaults);

        return builder.build();
    }



    // Conversions

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }



    // Generated methods

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Starts from 1 with prime 31 and lets the superclass fold in its fields, the same
            // scheme that AcmeIdentifier uses.
            result = hashCodeImpl(prime, result);
            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The instanceof test would admit subclasses, but the class is final, so only
        // AcmeMainProblemDetails instances reach the field comparison.
        if (!(obj instanceof AcmeMainProblemDetails)) {
            return false;
        }

        AcmeMainProblemDetails other = (AcmeMainProblemDetails) obj;

        // Cached hashes can prove inequality only when both are set. A zero on either side leaves
        // the decision to equalsImpl.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) {
                return false;
            }
        }

        if (!equalsImpl(other)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Uses store(false), the form without defaults, for the text.
        return store(false).toString();
    }

    @Override
    protected void storeImpl(PbStore.Builder storeBuilder, boolean includeDefaults) {
        // Only the superclass fields are written. Any fields this class gains belong after this
        // call.
        super.storeImpl(storeBuilder, includeDefaults);
    }

    @Override
    protected void toJsonImpl(JsonObject.Builder builder, boolean includeDefaults) {
        super.toJsonImpl(builder, includeDefaults);
    }

    @Override
    protected int hashCodeImpl(int prime, int result) {
        result = super.hashCodeImpl(prime, result);
        return result;
    }

    /**
     * Overload taking this class, which equals calls after its type check. It compares only the
     * superclass fields.
     */
    protected boolean equalsImpl(AcmeMainProblemDetails other) {
        if (!super.equalsImpl(other)) {
            return false;
        }

        return true;
    }



    public static final class Builder extends AcmeProblemDetails.Builder {

        // Factories

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AcmeMainProblemDetails source) {
            return new Builder(source);
        }

        public static Builder fromJson(JsonObject jsonObject) throws PbConversionException {
            PbArguments.checkNotNull(jsonObject, "jsonObject");

            // Starts from an empty builder and lets the superclass read its keys. Any conversion
            // failure propagates as a PbConversionException.
            Builder builder = newInstance();
            fromJsonImpl(builder, jsonObject);
            return builder;
        }

        public static Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();
            restoreImpl(builder, store);
            return builder;
        }



        // Internal from/restore

        protected static void restoreImpl(Builder builder, PbStore store) {
            // Delegates completely, so this class reads no store addresses of its own.
            AcmeProblemDetails.Builder.restoreImpl(builder, store);
        }

        protected static void fromJsonImpl(Builder builder, JsonObject jsonObject) throws PbConversionException {
            AcmeProblemDetails.Builder.fromJsonImpl(builder, jsonObject);
        }



        // Internal constructors

        private Builder() {
        }

        private Builder(AcmeMainProblemDetails source) {
            super(source);
        }



        // Setters

        @Override
        public Builder setSubproblems(AcmeSubProblemDetailsList subproblems) {
            // Each override calls the superclass setter and casts its result to Builder, so
            // chained calls keep this type. The cast relies on the superclass setter returning the
            // builder it was called on.
            return (Builder) super.setSubproblems(subproblems);
        }

        @Override
        public Builder setType(PbDefaultable<Iri> type) {
            return (Builder) super.setType(type);
        }

        @Override
        public Builder setType(Iri type) {
            return (Builder) super.setType(type);
        }

        @Override
        public Builder setTitle(PbOptional<String> title) {
            return (Builder) super.setTitle(title);
        }

        @Override
        public Builder setTitle(String title) {
            return (Builder) super.setTitle(title);
        }

        @Override
        public Builder setStatus(PbOptional<Integer> status) {
            return (Builder) super.setStatus(status);
        }

        @Override
        public Builder setStatus(Integer status) {
            return (Builder) super.setStatus(status);
        }

        @Override
        public Builder setStatus(int status) {
            return (Builder) super.setStatus(status);
        }

        @Override
        public Builder setDetail(PbOptional<String> detail) {
            return (Builder) super.setDetail(detail);
        }

        @Override
        public Builder setDetail(String detail) {
            return (Builder) super.setDetail(detail);
        }

        @Override
        public Builder setInstance(PbOptional<Iri> instance) {
            return (Builder) super.setInstance(instance);
        }

        @Override
        public Builder setInstance(Iri instance) {
            return (Builder) super.setInstance(instance);
        }



        // Build

        @Override
        public AcmeMainProblemDetails build() {
            // Hands this builder to the private constructor, which passes it on to the superclass
            // constructor.
            return new AcmeMainProblemDetails(this);
        }
    }
}
