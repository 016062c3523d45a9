/*
 * Models an ACME problem document as the base HTTP API problem fields plus an optional list of
 * subproblems, and maps each ACME error type IRI to a fixed English description. Data comes in
 * through the abstract Builder: restoreImpl and fromJsonImpl fill the base fields first, then set
 * subproblems only when an entry exists, and a concrete subclass's build() hands the builder to
 * the protected constructor. The instance writes itself back through storeImpl and toJsonImpl,
 * again base fields first and subproblems only when present, so a round trip keeps an absent list
 * absent rather than turning it into an empty one. hashCodeImpl and equalsImpl extend the base
 * hooks with the one added field.
 */
package de.galberex.acme.protocol;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbDefaultable;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.http.rfc7807.HttpApiProblemDetails;
import de.galberex.xzwo.iri.Iri;

/**
 * Problem document that adds an optional "subproblems" list to the base HTTP problem fields;
 * concrete subclasses supply build().
 */
public abstract class AcmeProblemDetails extends HttpApiProblemDetails {
    
    /**
     * Error type IRIs in the "urn:ietf:params:acme:error:" namespace, with a fixed English
     * description for each.
     */
    public static final class Type {
        
        /**
         * Each constant is a separate Iri instance, and getDescription matches by equals rather
         * than identity, so an Iri parsed from a document with the same text also finds its
         * description.
         */
        public static final Iri ACCOUNT_DOES_NOT_EXIST   = Iri.newInstance("urn:ietf:params:acme:error:accountDoesNotExist"); //$NON-NLS-1$
        public static final Iri ALREADY_REVOKED          = Iri.newInstance("urn:ietf:params:acme:error:alreadyRevoked"); //$NON-NLS-1$
        public static final Iri BAD_CSR                  = Iri.newInstance("urn:ietf:params:acme:error:badCSR"); //$NON-NLS-1$
        public static final Iri BAD_NONCE                = Iri.newInstance("urn:ietf:params:acme:error:badNonce"); //$NON-NLS-1$
        public static final Iri BAD_PUBLIC_KEY           = Iri.newInstance("urn:ietf:params:acme:error:badPublicKey"); //$NON-NLS-1$
        public static final Iri BAD_REVOCATION_REASON    = Iri.newInstance("urn:ietf:params:acme:error:badRevocationReason"); //$NON-NLS-1$
        public static final Iri BAD_SIGNATURE_ALGORITHM  = Iri.newInstance("urn:ietf:params:acme:error:badSignatureAlgorithm"); //$NON-NLS-1$
        public static final Iri CAA                      = Iri.newInstance("urn:ietf:params:acme:error:caa"); //$NON-NLS-1$
        public static final Iri COMPOUND                 = Iri.newInstance("urn:ietf:params:acme:error:compound"); //$NON-NLS-1$
        public static final Iri CONNECTION               = Iri.newInstance("urn:ietf:params:acme:error:connection"); //$NON-NLS-1$
        public static final Iri DNS                      = Iri.newInstance("urn:ietf:params:acme:error:dns"); //$NON-NLS-1$
        public static final Iri EXTERNAL_ACCOUNT_REQUIRED = Iri.newInstance("urn:ietf:params:acme:error:externalAccountRequired"); //$NON-NLS-1$
        public static final Iri INCORRECT_RESPONSE       = Iri.newInstance("urn:ietf:params:acme:error:incorrectResponse"); //$NON-NLS-1$
        public static final Iri INVALID_CONTACT          = Iri.newInstance("urn:ietf:params:acme:error:invalidContact"); //$NON-NLS-1$
        public static final Iri MALFORMED                = Iri.newInstance("urn:ietf:params:acme:error:malformed"); //$NON-NLS-1$
        public static final Iri ORDER_NOT_READY          = Iri.newInstance("urn:ietf:params:acme:error:orderNotReady"); //$NON-NLS-1$
        public static final Iri RATE_LIMITED             = Iri.newInstance("urn:ietf:params:acme:error:rateLimited"); //$NON-NLS-1$
        public static final Iri REJECTED_IDENTIFIER      = Iri.newInstance("urn:ietf:params:acme:error:rejectedIdentifier"); //$NON-NLS-1$
        public static final Iri SERVER_INTERNAL          = Iri.newInstance("urn:ietf:params:acme:error:serverInternal"); //$NON-NLS-1$
        public static final Iri TLS                      = Iri.newInstance("urn:ietf:params:acme:error:tls"); //$NON-NLS-1$
        public static final Iri UNAUTHORIZED             = Iri.newInstance("urn:ietf:params:acme:error:unauthorized"); //$NON-NLS-1$
        public static final Iri UNSUPPORTED_CONTACT      = Iri.newInstance("urn:ietf:params:acme:error:unsupportedContact"); //$NON-NLS-1$
        public static final Iri UNSUPPORTED_IDENTIFIER   = Iri.newInstance("urn:ietf:params:acme:error:unsupportedIdentifier"); //$NON-NLS-1$
        public static final Iri USER_ACTION_REQUIRED     = Iri.newInstance("urn:ietf:params:acme:error:userActionRequired"); //$NON-NLS-1$
        
        //-------------
        
        public static PbOptional<String> getDescription(final Iri type) {
            
            // A null type is rejected up front; every other value reaches the chain below and gets
            // either a description or an empty result.
            PbArguments.checkNotNull(type, "type"); //$NON-NLS-1$
            
            // The branches are checked in order and the first equal constant wins; for example, a
            // type equal to CAA skips the eleven earlier branches and returns the CAA sentence.
            // Adding a constant above needs a matching branch here, or its description stays
            // empty.
            if (type.equals(Type.ACCOUNT_DOES_NOT_EXIST)) {
                return PbOptional.of("The request specified an account that does not exist."); //$NON-NLS-1$
            } else if (type.equals(Type.ALREADY_REVOKED)) {
                return PbOptional.of("The request specified a certificate to be revoked that has already been revoked."); //$NON-NLS-1$
            } else if (type.equals(Type.BAD_CSR)) {
                return PbOptional.of("The CSR is unacceptable (e.g., due to a short key)."); //$NON-NLS-1$
            } else if (type.equals(Type.BAD_NONCE)) {
                return PbOptional.of("The client sent an unacceptable anti-replay nonce."); //$NON-NLS-1$
            } else if (type.equals(Type.BAD_PUBLIC_KEY)) {
                return PbOptional.of("The JWS was signed by a public key the server does not support."); //$NON-NLS-1$
            } else if (type.equals(Type.BAD_REVOCATION_REASON)) {
                return PbOptional.of("The revocation reason provided is not allowed by the server."); //$NON-NLS-1$
            } else if (type.equals(Type.BAD_SIGNATURE_ALGORITHM)) {
                return PbOptional.of("The JWS was signed with an algorithm the server does not support."); //$NON-NLS-1$
            } else if (type.equals(Type.CAA)) {
                return PbOptional.of("Certification Authority Authorization (CAA) records forbid the CA from issuing a certificate."); //$NON-NLS-1$
            } else if (type.equals(Type.COMPOUND)) {
                // The compound description points at the "subproblems" field that this class adds
                // to the base problem fields.
                return PbOptional.of("Specific error conditions are indicated in the \"subproblems\" array."); //$NON-NLS-1$
            } else if (type.equals(Type.CONNECTION)) {
                return PbOptional.of("The server could not connect to validation target."); //$NON-NLS-1$
            } else if (type.equals(Type.DNS)) {
                return PbOptional.of("There was a problem with a DNS query during identifier validation."); //$NON-NLS-1$
            } else if (type.equals(Type.EXTERNAL_ACCOUNT_REQUIRED)) {
                return PbOptional.of("The request must include a value for the \"externalAccountBinding\" field."); //$NON-NLS-1$
            } else if (type.equals(Type.INCORRECT_RESPONSE)) {
                return PbOptional.of("Response received didn't match the challenge's requirements."); //$NON-NLS-1$
            } else if (type.equals(Type.INVALID_CONTACT)) {
                return PbOptional.of("A contact URL for an account was invalid."); //$NON-NLS-1$
            } else if (type.equals(Type.MALFORMED)) {
                return PbOptional.of("The request message was malformed."); //$NON-NLS-1$
            } else if (type.equals(Type.ORDER_NOT_READY)) {
                return PbOptional.of("The request attempted to finalize an order that is not ready to be finalized"); //$NON-NLS-1$
            } else if (type.equals(Type.RATE_LIMITED)) {
                return PbOptional.of("The request exceeds a rate limit."); //$NON-NLS-1$
            } else if (type.equals(Type.REJECTED_IDENTIFIER)) {
                return PbOptional.of("The server will not issue certificates for the identifier."); //$NON-NLS-1$
            } else if (type.equals(Type.SERVER_INTERNAL)) {
                return PbOptional.of("The server experienced an internal error."); //$NON-NLS-1$
            } else if (type.equals(Type.TLS)) {
                return PbOptional.of("The server received a TLS error during validation."); //$NON-NLS-1$
            } else if (type.equals(Type.UNAUTHORIZED)) {
                return PbOptional.of("The client lacks sufficient authorization."); //$NON-NLS-1$
            } else if (type.equals(Type.UNSUPPORTED_CONTACT)) {
                return PbOptional.of("A contact URL for an account used an unsupported protocol scheme."); //$NON-NLS-1$
            } else if (type.equals(Type.UNSUPPORTED_IDENTIFIER)) {
                return PbOptional.of("An identifier is of an unsupported type."); //$NON-NLS-1$
            } else if (type.equals(Type.USER_ACTION_REQUIRED)) {
                return PbOptional.of("Visit the \"instance\" URL and take actions specified there."); //$NON-NLS-1$
            } else {
                // Any type outside this list, including problem types from other namespaces,
                // yields an empty optional rather than an exception, so callers must handle the
                // absent case.
                return PbOptional.empty();
            }
        }
        
        /**
         * The private constructor keeps Type a holder of constants and a static lookup that is
         * never instantiated.
         */
        private Type() {}
    }
    
    //============
    
    private enum Stores implements PbStoreField {
        
        /**
         * The store address uses the same text as the JSON key below, so both output forms name
         * the list alike.
         */
        SUBPROBLEMS("subproblems"); //$NON-NLS-1$
        
        private final PbStoreAddress address;
        
        /**
         * Runs once per constant while the enum is initialised; a null address would fail at class
         * load rather than later.
         */
        private Stores(final String address) {
            
            PbArguments.checkNotNull(address, "address"); //$NON-NLS-1$
            
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
    
    private enum Json {
        
        /**
         * Used for writing in toJsonImpl and for the optional read in fromJsonImpl, so the written
         * and read key cannot drift apart.
         */
        SUBPROBLEMS("subproblems"); //$NON-NLS-1$
        
        private final String key;
        
        private Json(final String key) {
            
            PbArguments.checkNotNull(key, "key"); //$NON-NLS-1$
            
            this.key = key;
        }
        
        public String getKey() {
            return this.key;
        }
    }
    
    //============
    
    private final PbOptional<AcmeSubProblemDetailsList> subproblems;
    
    /**
     * The base constructor runs first and reads its own fields from the same builder; this class
     * then takes the optional as it stands, which is never null because the builder's setter
     * rejects null.
     */
    protected AcmeProblemDetails(final Builder builder) {
        
        super(builder);
        
        this.subproblems = builder.subproblems;
    }
    
    /**
     * Returns the optional itself; an empty optional means the document had no subproblems entry,
     * which differs from a present but empty list.
     */
    public PbOptional<AcmeSubProblemDetailsList> getSubproblems() {
        return this.subproblems;
    }
    
    /**
     * The base fields are written first; subproblems are written only when present, so an absent
     * list leaves no entry and restores as absent.
     */
    @Override
    protected void storeImpl(final de.galberex.pb.PbStore.Builder storeBuilder, final boolean includeDefaults) {
        
        // Calling the base first lets the base fields be written before the added one, and a
        // subclass that overrides this method must call it in turn to keep the subproblems.
        super.storeImpl(storeBuilder, includeDefaults);
        
        if (this.subproblems.isPresent()) {
            // The list's own store form is written as a value under the subproblems address and
            // takes the same includeDefaults flag, so defaults are handled alike at both levels.
            storeBuilder.setValue(Stores.SUBPROBLEMS.getAddress(), this.subproblems.get().store(includeDefaults));
        }
    }
    
    /**
     * Same rule as storeImpl: the "subproblems" key is emitted only when a list is present.
     */
    @Override
    protected void toJsonImpl(final JsonObject.Builder builder, final boolean includeDefaults) {
        
        // The base keys are put before the subproblems array, mirroring storeImpl.
        super.toJsonImpl(builder, includeDefaults);
        
        if (this.subproblems.isPresent()) {
            // An absent optional writes no key at all, so a reader sees a missing field rather
            // than null or an empty array.
            builder.putArray(Json.SUBPROBLEMS.getKey(), this.subproblems.get().toJson(includeDefaults));
        }
    }
    
    //============
    
    @Override
    protected int hashCodeImpl(final int prime, int result) {
        
        // The base result is folded in first and the subproblems hash is added with the same
        // prime; with a base result of 2, a prime of 31 and a subproblems hash of 7, the result is
        // 31 * 2 + 7 = 69.
        result = super.hashCodeImpl(prime, result);
        result = prime * result + this.subproblems.hashCode();
        return result;
    }
    
    /**
     * Base fields are compared first so a mismatch there ends the check before the subproblem
     * lists are compared.
     */
    protected boolean equalsImpl(final AcmeProblemDetails other) {
        
        // The base comparison runs first and can return false without touching the subproblem
        // lists.
        if (!super.equalsImpl(other)) {
            return false;
        }
        
        // subproblems
        if (!this.subproblems.equals(other.subproblems)) {
            // Two instances differ if one has subproblems and the other does not, even when the
            // present list is empty.
            return false;
        }
        
        return true;
    }
    
    //=============
    
    public static abstract class Builder extends HttpApiProblemDetails.Builder {
        
        /**
         * Restores the base fields before subproblems; a missing "subproblems" entry leaves the
         * builder's empty default.
         */
        protected static void restoreImpl(final Builder builder, final PbStore store) {
            
            // Base fields are restored first so that any base logic runs before the subproblems
            // are set on the same builder.
            HttpApiProblemDetails.Builder.restoreImpl(builder, store);
            
            // Reading through an optional avoids a failure when the entry is absent; an absent
            // entry leaves the builder's empty default untouched.
            final PbOptional<PbStore> subproblemsStore = store.getStore(Stores.SUBPROBLEMS.getAddress());
            if (subproblemsStore.isPresent()) {
                // A present entry is restored as a list and wrapped by the overload that calls
                // PbOptional.of.
                builder.setSubproblems(AcmeSubProblemDetailsList.restore(subproblemsStore.get()));
            }
        }
        
        protected static void fromJsonImpl(final Builder builder, final JsonObject jsonObject) throws PbConversionException {
            
            // A PbConversionException from the base fields stops the read before subproblems are
            // looked at.
            HttpApiProblemDetails.Builder.fromJsonImpl(builder, jsonObject);
            
            // The key is optional here, so a missing array keeps subproblems absent rather than
            // raising ConversionException.
            final PbOptional<JsonArray> subproblemsJson = jsonObject.getOptionalArray2(Json.SUBPROBLEMS.getKey(), false);
            // Only a present array is converted; a conversion failure inside the list propagates
            // as PbConversionException from this method.
            if (subproblemsJson.isPresent()) {
                builder.setSubproblems(AcmeSubProblemDetailsList.fromJson(subproblemsJson.get()));
            }
        }
        
        //============
        
        private PbOptional<AcmeSubProblemDetailsList> subproblems = PbOptional.empty();
        
        /**
         * Subproblems start absent, not as an empty list, so they are omitted from output until
         * set.
         */
        protected Builder() {}
        
        /**
         * Copies the base fields through the base copy constructor, then takes the source's
         * subproblems optional as is, so the copy starts equal to the source.
         */
        protected Builder(final AcmeProblemDetails source) {
            
            super(source);
            
            this.subproblems = source.subproblems;
        }
        
        public PbOptional<AcmeSubProblemDetailsList> getSubproblems() {
            return this.subproblems;
        }
        
        /**
         * Taking the optional lets a caller clear the list by passing PbOptional.empty(), while
         * null itself is rejected so the field is never null.
         */
        public Builder setSubproblems(final PbOptional<AcmeSubProblemDetailsList> subproblems) {
            
            PbArguments.checkNotNull(subproblems, "subproblems"); //$NON-NLS-1$
            
            this.subproblems = subproblems;
            
            return this;
        }
        
        /**
         * Wraps the list in Optional.of; passing null is not turned into an absent value here.
         */
        public Builder setSubproblems(final AcmeSubProblemDetailsList subproblems) {
            // Convenience overload for the common case of a known list; it delegates so the null
            // check on the optional still applies.
            return setSubproblems(PbOptional.of(subproblems));
        }
        
        //-------------
        
        @Override
        public Builder setType(final PbDefaultable<Iri> type) {
            // Each base setter is overridden only to narrow its return type to this Builder, so a
            // chain such as setType(...).setSubproblems(...) compiles; the same pattern repeats
            // for every setter below.
            return (Builder)super.setType(type);
        }
        
        @Override
        public Builder setType(final Iri type) {
            return (Builder)super.setType(type);
        }
        
        @Override
        public Builder setTitle(final PbOptional<String> title) {
            return (Builder)super.setTitle(title);
        }
        
        @Override
        public Builder setTitle(final String title) {
            return (Builder)super.setTitle(title);
        }
        
        @Override
        public Builder setStatus(final PbOptional<Integer> status) {
            return (Builder)super.setStatus(status);
        }
        
        @Override
        public Builder setStatus(final Integer status) {
            // The boxed overload is kept beside the PbOptional and int forms so that each call
            // picks one overload without ambiguity.
            return (Builder)super.setStatus(status);
        }
        
        /**
         * The primitive overload lets a plain int status be passed without boxing or wrapping.
         */
        @Override
        public Builder setStatus(final int status) {
            return (Builder)super.setStatus(status);
        }
        
        @Override
        public Builder setDetail(final PbOptional<String> detail) {
            return (Builder)super.setDetail(detail);
        }
        
        @Override
        public Builder setDetail(final String detail) {
            return (Builder)super.setDetail(detail);
        }
        
        @Override
        public Builder setInstance(final PbOptional<Iri> instance) {
            // Taking an optional allows the instance to be cleared, while the plain Iri overload
            // below sets it.
            return (Builder)super.setInstance(instance);
        }
        
        @Override
        public Builder setInstance(final Iri instance) {
            return (Builder)super.setInstance(instance);
        }
        
        /**
         * Left abstract because only a concrete subclass knows which problem type to create.
         */
        @Override
        public abstract AcmeProblemDetails build();
    }
}
