package de.galberex.xzwo.sipbn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.isdn.IsdnQ850CauseValue;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnReasonText;
import de.galberex.xzwo.sipsn.SipsnStatusCode;

/**
 * This node contains various information concerning the cause for ceasing the service: status code, reason phrase, Q.850 cause, redirection address and
 * accepted-by IRI.
 *
 */
public final class SipbnReason {

    /**
     * The shared default has every option empty and both defaultable options in their default
     * state, so it is equal to any freshly built empty builder's result.
     */
    private static final SipbnReason DEFAULT_INSTANCE = new SipbnReason(Builder.newInstance());

    /**
     * Returns the default instance of this type.
     *
     * @return the default instance
     */
    public static SipbnReason getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Builds a new instance of this type from the given store.
     *
     * @param store the source store
     * @return the built instance
     */
    public static SipbnReason restore(PbStore store) {
        // Unreadable or unknown values in the store are dropped silently rather than failing, so
        // restoring never throws for bad field contents.
        return Builder.restore(store).build();
    }

    /**
     * Returns the store with all known options removed.
     *
     * @param store the source store
     * @return unknown values
     */
    public static PbStore restoreUnknownOptions(PbStore store) {
        // Whatever remains after removing every known value and sub-store address is returned, so
        // a new address added to Values or Stores must be listed there or it will be reported as
        // unknown.
        PbArguments.checkNotNull(store, "store");
        PbStore.Builder unknownOptionsBuilder = store.newBuilder();
        for (PbStoreField field : Values.values()) {
            unknownOptionsBuilder.delValue(field.getAddress());
        }
        for (PbStoreField field : Stores.values()) {
            unknownOptionsBuilder.delStore(field.getAddress());
        }
        return unknownOptionsBuilder.build();
    }

    /**
     * This is the default value for reasonPhrase option.
     *
     * @param statusCode statusCode
     * @return the default value
     */
    public static PbOptional<String> getReasonPhraseDefault(PbOptional<SipsnStatusCode> statusCode) {
        // The reason phrase default follows the status code, so an empty status code gives an
        // empty default and changing the status code changes what a defaulted phrase resolves to.
        PbArguments.checkNotNull(statusCode, "statusCode");
        return statusCode.isPresent() ? statusCode.get().getReasonPhrase() : PbOptional.empty();
    }

    /**
     * This is the default value for q850CauseText option.
     *
     * @param q850CauseValue q850CauseValue
     * @return the default value
     */
    public static PbOptional<SipsnReasonText> getQ850CauseTextDefault(PbOptional<IsdnQ850CauseValue> q850CauseValue) {
        PbArguments.checkNotNull(q850CauseValue, "q850CauseValue");
        // As with the reason phrase, the default text is derived from the cause value and is empty
        // when no cause value is set.
        return q850CauseValue.isPresent() ? PbOptional.of(IsdnQ850CauseValue.getTextDefault(q850CauseValue.get())) : PbOptional.empty();
    }

    private final PbOptional<SipsnStatusCode> statusCode;

    private final PbDefaultable<PbOptional<String>> reasonPhrase;

    private final PbOptional<IsdnQ850CauseValue> q850CauseValue;

    private final PbDefaultable<PbOptional<SipsnReasonText>> q850CauseText;

    private final PbOptional<SipbnAddress> redirectionAddress;

    private final PbOptional<SipsnIri> msAcceptedByIri;

    /**
     * Cached hash code; zero means not yet computed, so a value whose real hash is zero is simply
     * recomputed on every call. Racing threads compute the same result, so the unsynchronized
     * write is harmless to correctness.
     */
    private int hash;

    private SipbnReason(SipbnReason.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.statusCode = builder.statusCode;
        this.reasonPhrase = builder.reasonPhrase;
        this.q850CauseValue = builder.q850CauseValue;
        this.q850CauseText = builder.q850CauseText;
        this.redirectionAddress = builder.redirectionAddress;
        this.msAcceptedByIri = builder.msAcceptedByIri;
    }

    /**
     * The status code (Note: This field is optional).
     *
     * @return the status code
     */
    public PbOptional<SipsnStatusCode> getStatusCode() {
        return this.statusCode;
    }

    /**
     * Reason Phrase (Note: This field is optional).
     *
     * @return the reason phrase
     */
    public PbDefaultable<PbOptional<String>> getReasonPhrase() {
        return this.reasonPhrase;
    }

    /**
     * The Q.850 cause value (Note: This field is optional).
     *
     * @return the q850 cause value
     */
    public PbOptional<IsdnQ850CauseValue> getQ850CauseValue() {
        return this.q850CauseValue;
    }

    /**
     * Q.850 Cause Text (Note: This field is optional).
     *
     * @return the q850 cause text
     */
    public PbDefaultable<PbOptional<SipsnReasonText>> getQ850CauseText() {
        return this.q850CauseText;
    }

    /**
     * The alternative address the user may be reached under (Note: This field is optional).
     *
     * @return the redirection address
     */
    public PbOptional<SipbnAddress> getRedirectionAddress() {
        return this.redirectionAddress;
    }

    /**
     * The SIP IRI the session was accepted by (Note: This field is optional).
     *
     * @return the ms accepted by iri
     */
    public PbOptional<SipsnIri> getMsAcceptedByIri() {
        return this.msAcceptedByIri;
    }

    /**
     * Converts this instance to a store.
     *
     * @param includeDefaults {@code true} if default values are to be stored as well
     * @return the built store
     */
    public PbStore store(boolean includeDefaults) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.statusCode.isPresent()) {
            storeBuilder.setValueInt(Values.STATUS_CODE.getAddress(), this.statusCode.get().intValue());
        }
        // A defaultable option is written only when explicitly set or when defaults are requested;
        // an explicit value equal to the default is still written, because isDefault tracks how it
        // was set, not what it holds.
        if (!this.reasonPhrase.isDefault() || includeDefaults) {
            // When the resolved value is empty, a false flag is written instead, so restore can
            // tell an explicitly empty phrase from an unset one that should fall back to the
            // status code default.
            PbOptional<String> value = this.reasonPhrase.orDefault(getReasonPhraseDefault(this.statusCode));
            if (value.isPresent()) {
                storeBuilder.setValue(Values.REASON_PHRASE.getAddress(), value.get());
            }
            else {
                storeBuilder.setValueBool(Values.REASON_PHRASE_DEFAULT.getAddress(), false);
            }
        }
        if (this.q850CauseValue.isPresent()) {
            storeBuilder.setValueInt(Values.Q_850_CAUSE_VALUE.getAddress(), this.q850CauseValue.get().intValue());
        }
        // Same scheme as the reason phrase: a present value is written directly, an empty one is
        // written as a false default flag.
        if (!this.q850CauseText.isDefault() || includeDefaults) {
            // For example, with a cause value present and the text left at default, storing with
            // includeDefaults writes the derived default text, while storing without it writes
            // nothing for the text.
            PbOptional<SipsnReasonText> value = this.q850CauseText.orDefault(getQ850CauseTextDefault(this.q850CauseValue));
            if (value.isPresent()) {
                storeBuilder.setValue(Values.Q_850_CAUSE_TEXT.getAddress(), value.get());
            }
            else {
                storeBuilder.setValueBool(Values.Q_850_CAUSE_TEXT_DEFAULT.getAddress(), false);
            }
        }
        if (this.redirectionAddress.isPresent()) {
            storeBuilder.setStore(Stores.REDIRECTION_ADDRESS.getAddress(), this.redirectionAddress.get().store());
        }
        if (this.msAcceptedByIri.isPresent()) {
            storeBuilder.setValue(Values.MS_ACCEPTED_BY_IRI.getAddress(), this.msAcceptedByIri.get());
        }
        return storeBuilder.build();
    }

    /**
     * Creates a new mutable {@link SipbnReason.Builder} instance from the data of this instance.
     *
     * @return the built mutable {@link SipbnReason.Builder} instance
     */
    public SipbnReason.Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Computed lazily from all six fields; the fields are final, so the cached value never
        // goes stale.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.statusCode.hashCode();
            result = prime * result + this.reasonPhrase.hashCode();
            result = prime * result + this.q850CauseValue.hashCode();
            result = prime * result + this.q850CauseText.hashCode();
            result = prime * result + this.redirectionAddress.hashCode();
            result = prime * result + this.msAcceptedByIri.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SipbnReason)) {
            return false;
        }
        SipbnReason other = (SipbnReason) obj;
        // Cached hashes are compared only when both are already computed, as a cheap early
        // rejection; zero means unknown and skips the shortcut.
        if ((this.hash != 0) && (other.hash != 0)) {
            if (this.hash != other.hash) {
                return false;
            }
        }
        if (!this.statusCode.equals(other.statusCode)) {
            return false;
        }
        if (!this.reasonPhrase.equals(other.reasonPhrase)) {
            return false;
        }
        if (!this.q850CauseValue.equals(other.q850CauseValue)) {
            return false;
        }
        if (!this.q850CauseText.equals(other.q850CauseText)) {
            return false;
        }
        if (!this.redirectionAddress.equals(other.redirectionAddress)) {
            return false;
        }
        if (!this.msAcceptedByIri.equals(other.msAcceptedByIri)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Defaults are left out so the text shows only what was set explicitly.
        return store(false).toString();
    }

    /**
     * A builder of {@link SipbnReason} instances.
     *
     */
    public static final class Builder {

        /**
         * Creates a new mutable {@link Builder} instance.
         *
         * @return a new instance
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new mutable {@link Builder} instance as copy.
         *
         * @param source the source to copy
         * @return the copied instance
         */
        public static Builder copyOf(SipbnReason source) {
            return new Builder(source);
        }

        /**
         * Builds a new instance of this type from the given store.
         *
         * @param store the source store
         *
         * @return a new instance
         **/
        public static Builder restore(PbStore store) {
            // Reads every known address independently; a missing or unparsable field leaves the
            // builder's initial value in place instead of raising an error.
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            PbOptional<SipsnStatusCode> statusCode = SipsnStatusCode.fromInt(store.getValueInt(Values.STATUS_CODE.getAddress()));
            if (statusCode.isPresent()) {
                builder.setStatusCode(statusCode);
            }
            PbOptional<String> reasonPhrase = store.getValue(Values.REASON_PHRASE.getAddress());
            // A stored phrase marks the option as explicitly set; otherwise only a false default
            // flag restores an explicit empty value, and a missing or true flag keeps the option
            // in its default state.
            if (reasonPhrase.isPresent()) {
                builder.setReasonPhrase(reasonPhrase);
            }
            else {
                PbOptional<Boolean> reasonPhraseDefault = store.getValueBool(Values.REASON_PHRASE_DEFAULT.getAddress());
                if (reasonPhraseDefault.isPresent() && !reasonPhraseDefault.get()) {
                    builder.setReasonPhrase(PbOptional.empty());
                }
            }
            PbOptional<IsdnQ850CauseValue> q850CauseValue = IsdnQ850CauseValue.fromInt(store.getValueInt(Values.Q_850_CAUSE_VALUE.getAddress()));
            if (q850CauseValue.isPresent()) {
                builder.setQ850CauseValue(q850CauseValue);
            }
            PbOptional<String> q850CauseTextStr = store.getValue(Values.Q_850_CAUSE_TEXT.getAddress());
            // A present string that is not a valid reason text still marks the option as
            // explicitly set, but with an empty value.
            if (q850CauseTextStr.isPresent()) {
                builder.setQ850CauseText(SipsnReasonText.fromString(q850CauseTextStr));
            }
            else {
                PbOptional<Boolean> q850CauseTextDefault = store.getValueBool(Values.Q_850_CAUSE_TEXT_DEFAULT.getAddress());
                if (q850CauseTextDefault.isPresent() && !q850CauseTextDefault.get()) {
                    builder.setQ850CauseText(PbOptional.empty());
                }
            }
            PbOptional<PbStore> redirectionAddressStore = store.getStore(Stores.REDIRECTION_ADDRESS.getAddress());
            if (redirectionAddressStore.isPresent()) {
                // A redirection sub-store that cannot be restored is skipped, leaving the address
                // empty, so one broken nested value does not prevent restoring the rest.
                try {
                    builder.setRedirectionAddress(SipbnAddress.restore(redirectionAddressStore.get()));
                }
                catch (PbRestorationException e) {
                    // ignore
                }
            }
            PbOptional<SipsnIri> msAcceptedByIri = SipsnIri.fromString(store.getValue(Values.MS_ACCEPTED_BY_IRI.getAddress()));
            if (msAcceptedByIri.isPresent()) {
                builder.setMsAcceptedByIri(msAcceptedByIri);
            }
            return builder;
        }

        private PbOptional<SipsnStatusCode> statusCode = PbOptional.empty();

        private PbDefaultable<PbOptional<String>> reasonPhrase = PbDefaultable.getDefault();

        private PbOptional<IsdnQ850CauseValue> q850CauseValue = PbOptional.empty();

        private PbDefaultable<PbOptional<SipsnReasonText>> q850CauseText = PbDefaultable.getDefault();

        private PbOptional<SipbnAddress> redirectionAddress = PbOptional.empty();

        private PbOptional<SipsnIri> msAcceptedByIri = PbOptional.empty();

        private Builder() {
        }

        /**
         * Fields are shared with the source, not deep-copied; this relies on the stored values
         * being immutable.
         */
        private Builder(SipbnReason source) {
            PbArguments.checkNotNull(source, "source");
            this.statusCode = source.statusCode;
            this.reasonPhrase = source.reasonPhrase;
            this.q850CauseValue = source.q850CauseValue;
            this.q850CauseText = source.q850CauseText;
            this.redirectionAddress = source.redirectionAddress;
            this.msAcceptedByIri = source.msAcceptedByIri;
        }

        /**
         * The status code (Note: This field is optional).
         *
         * @return the status code
         */
        public PbOptional<SipsnStatusCode> getStatusCode() {
            return this.statusCode;
        }

        /**
         * Sets the status code (Note: This field is optional).
         *
         * @param statusCode the statusCode to set
         *
         * @return this
         **/
        public de.galberex.xzwo.sipbn.SipbnReason.Builder setStatusCode(PbOptional<SipsnStatusCode> statusCode) {
            PbArguments.checkNotNull(statusCode, "statusCode");
            this.statusCode = statusCode;
            return this;
        }

        /**
         * Sets the status code (Note: This field is optional).
         *
         * @param statusCode the statusCode to set
         *
         * @return this
         **/
        public de.galberex.xzwo.sipbn.SipbnReason.Builder setStatusCode(SipsnStatusCode statusCode) {
            return setStatusCode(PbOptional.of(statusCode));
        }

        /**
         * Sets the status code (Note: This field is optional).
         *
         * @param statusCode the statusCode to set
         *
         * @return this
         **/
        public de.galberex.xzwo.sipbn.SipbnReason.Builder setStatusCode(int statusCode) {
            // Any validation of the number happens in SipsnStatusCode.newInstance, not here.
            return setStatusCode(SipsnStatusCode.newInstance(statusCode));
        }

        /**
         * Reason Phrase (Note: This field is optional).
         *
         * @return the reason phrase
         */
        public PbDefaultable<PbOptional<String>> getReasonPhrase() {
            return this.reasonPhrase;
        }

        /**
         * Sets the reason phrase (Note: This field is optional).
         *
         * @param reasonPhrase the reasonPhrase to set
         *
         * @return this
         **/
        public de.galberex.xzwo.sipbn.SipbnReason.Builder setReasonPhrase(PbDefaultable<PbOptional<String>> reasonPhrase) {
            PbArguments.checkNotNull(reasonPhrase, "reasonPhrase");
            this.reasonPhrase = reasonPhrase;
            return this;
        }

        /**
         * Sets the reason phrase (Note: This field is optional).
         *
         * @param reasonPhrase the reasonPhrase to set
         *
         * @return this
         **/
        public de.galberex.xzwo.sipbn.SipbnReason.Builder setReasonPhrase(PbOptional<String> reasonPhrase) {
            // Wrapping the value makes the option explicitly set, even when the given optional is
            // empty; only a fresh builder or restore leaves it in the default state.
            return setReasonPhrase(PbDefaultable.of(reasonPhrase));
        }

        /**
         * Sets the reason phrase (Note: This field is optional).
         *
         * @param reasonPhrase the reasonPhrase to set
         *
         * @return this
         **/
        public de.galberex.xzwo.sipbn.SipbnReason.Builder setReasonPhrase(String reasonPhrase) {
            return setReasonPhrase(PbOptional.of(reasonPhrase));
        }

        /**
         * The Q.850 cause value (Note: This field is optional).
         *
         * @return the q850 cause value
         */
        public PbOptional<IsdnQ850CauseValue> getQ850CauseValue() {
            return this.q850CauseValue;
        }

        /**
         * Sets the q.850 cause value (Note: This field is optional).
         *
         * @param q850CauseValue the q850CauseValue to set
         *
         * @return this
         **/
        public de.galberex.xzwo.sipbn.SipbnReason.Builder setQ850CauseValue(PbOptional<IsdnQ850CauseValue> q850CauseValue) {
            PbArguments.checkNotNull(q850CauseValue, "q850CauseValue");
            this.q850CauseValue = q850CauseValue;
            return this;
        }

        /**
         * Sets the q.850 cause value (Note: This field is optional).
         *
         * @param q850CauseValue the q850CauseValue to set
         *
         * @return this
         **/
        public de.galberex.xzwo.sipbn.SipbnReason.Builder setQ850CauseValue(IsdnQ850CauseValue q850CauseValue) {
            return setQ850CauseValue(PbOptional.of(q850CauseValue));
        }

        /**
         * Q.850 Cause Text (Note: This field is optional).
         *
         * @return the q850 cause text
         */
        public PbDefaultable<PbOptional<SipsnReasonText>> getQ850CauseText() {
            return this.q850CauseText;
        }

        /**
         * Sets the q.850 cause text (Note: This field is optional).
         *
         * @param q850CauseText the q850CauseText to set
         *
         * @return this
         **/
        public de.galberex.xzwo.sipbn.SipbnReason.Builder setQ850CauseText(PbDefaultable<PbOptional<SipsnReasonText>> q850CauseText) {
            PbArguments.checkNotNull(q850CauseText, "q850CauseText");
            this.q850CauseText = q850CauseText;
            return this;
        }

        /**
         * Sets the q.850 cause text (Note: This field is optional).
         *
         * @param q850CauseText the q850CauseText to set
         *
         * @return this
         **/
        public de.galberex.xzwo.sipbn.SipbnReason.Builder setQ850CauseText(PbOptional<SipsnReasonText> q850CauseText) {
            return setQ850CauseText(PbDefaultable.of(q850CauseText));
        }

        /**
         * Sets the q.850 cause text (Note: This field is optional).
         *
         * @param q850CauseText the q850CauseText to set
         *
         * @return this
         **/
        public de.galberex.xzwo.sipbn.SipbnReason.Builder setQ850CauseText(SipsnReasonText q850CauseText) {
            return setQ850CauseText(PbOptional.of(q850CauseText));
        }

        /**
         * Sets the q.850 cause text (Note: This field is optional).
         *
         * @param q850CauseText the q850CauseText to set
         *
         * @return this
         **/
        public de.galberex.xzwo.sipbn.SipbnReason.Builder setQ850CauseText(String q850CauseText) {
            // Any validation of the text happens in SipsnReasonText.newInstance, not here.
            return setQ850CauseText(SipsnReasonText.newInstance(q850CauseText));
        }

        /**
         * The alternative address the user may be reached under (Note: This field is optional).
         *
         * @return the redirection address
         */
        public PbOptional<SipbnAddress> getRedirectionAddress() {
            return this.redirectionAddress;
        }

        /**
         * Sets the redirection address (Note: This field is optional).
         *
         * @param redirectionAddress the redirectionAddress to set
         *
         * @return this
         **/
        public de.galberex.xzwo.sipbn.SipbnReason.Builder setRedirectionAddress(PbOptional<SipbnAddress> redirectionAddress) {
            PbArguments.checkNotNull(redirectionAddress, "redirectionAddress");
            this.redirectionAddress = redirectionAddress;
            return this;
        }

        /**
         * Sets the redirection address (Note: This field is optional).
         *
         * @param redirectionAddress the redirectionAddress to set
         *
         * @return this
         **/
        public de.galberex.xzwo.sipbn.SipbnReason.Builder setRedirectionAddress(SipbnAddress redirectionAddress) {
            return setRedirectionAddress(PbOptional.of(redirectionAddress));
        }

        /**
         * The SIP IRI the session was accepted by (Note: This field is optional).
         *
         * @return the ms accepted by iri
         */
        public PbOptional<SipsnIri> getMsAcceptedByIri() {
            return this.msAcceptedByIri;
        }

        /**
         * Sets the SIP IRI the session was accepted by (Note: This field is optional).
         *
         * @param msAcceptedByIri the msAcceptedByIri to set
         *
         * @return this
         **/
        public de.galberex.xzwo.sipbn.SipbnReason.Builder setMsAcceptedByIri(PbOptional<SipsnIri> msAcceptedByIri) {
            PbArguments.checkNotNull(msAcceptedByIri, "msAcceptedByIri");
            this.msAcceptedByIri = msAcceptedByIri;
            return this;
        }

        /**
         * Sets the SIP IRI the session was accepted by (Note: This field is optional).
         *
         * @param msAcceptedByIri the msAcceptedByIri to set
         *
         * @return this
         **/
        public de.galberex.xzwo.sipbn.SipbnReason.Builder setMsAcceptedByIri(SipsnIri msAcceptedByIri) {
            return setMsAcceptedByIri(PbOptional.of(msAcceptedByIri));
        }

        /**
         * Sets the SIP IRI the session was accepted by (Note: This field is optional).
         *
         * @param msAcceptedByIri the msAcceptedByIri to set
         *
         * @return this
         **/
        public de.galberex.xzwo.sipbn.SipbnReason.Builder setMsAcceptedByIri(String msAcceptedByIri) {
            return setMsAcceptedByIri(SipsnIri.newInstance(msAcceptedByIri));
        }

        /**
         * Creates a new {@link SipbnReason} instance from this builder data.
         *
         * @return the built {@link SipbnReason} instance
         */
        public SipbnReason build() {
            return new SipbnReason(this);
        }

        /**
         * Converts this builder data to a store.
         *
         * @param includeDefaults {@code true} if default values are to be stored as well
         * @return the built store
         */
        public PbStore store(boolean includeDefaults) {
            // Builds a throwaway instance, so storing, hashing, comparing and printing a builder
            // all follow exactly the same rules as for a built instance.
            return build().store(includeDefaults);
        }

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
            Builder other = (Builder) obj;
            // Two builders are equal when they would build equal instances, compared by value at
            // the time of the call; the result changes if either builder is modified afterwards.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * The store addresses of the single options (this property is intended for option members only) exclusive the unknown store.
     */
    private static enum Values implements PbStoreField {

        STATUS_CODE("statusCode"),

        REASON_PHRASE("reasonPhrase"),

        REASON_PHRASE_DEFAULT("reasonPhraseDefault"),

        Q_850_CAUSE_VALUE("q850CauseValue"),

        Q_850_CAUSE_TEXT("q850CauseText"),

        Q_850_CAUSE_TEXT_DEFAULT("q850CauseTextDefault"),

        MS_ACCEPTED_BY_IRI("msAcceptedByIri");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

    /**
     * The store addresses of the store options (this property is intended for option members only).
     */
    private static enum Stores implements PbStoreField {

        REDIRECTION_ADDRESS("redirectionAddress");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

}
