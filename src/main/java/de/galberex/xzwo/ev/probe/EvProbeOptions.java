/*
 * Holds an immutable set of optional settings for a probe run (a message, several nested option
 * groups and a maximum duration) and converts it to and from a PbStore tree. Instances are made
 * only through the nested Builder, which starts fresh, copies an existing instance, or restores
 * one from a store. store writes each present group under its key from the Stores enum and always
 * writes the duration under the key from Values. Builder.restore reads the same keys back, so the
 * two must stay in step. Equality, hashing and toString all work from the field values, and the
 * hash is cached after first use.
 */
package de.galberex.xzwo.ev.probe;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.x509.CryX509StackOptions;
import de.galberex.xzwo.ev.EvMessage;
import de.galberex.xzwo.ev.EvOptions;
import de.galberex.xzwo.ev.http.EvHttpOptions;
import de.galberex.xzwo.ev.smtp.EvSmtpOptions;
import de.galberex.xzwo.http.client.HttpClientOptions;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.ins.stack.InsStackOptions;
import de.galberex.xzwo.oauth.client.OauthClientOptions;
import de.galberex.xzwo.smtp.client.SmtpClientOptions;

/**
 * Immutable apart from the lazily filled hash cache; every value field is final and set once from
 * a builder.
 */
public class EvProbeOptions {

    /**
     * Default for every fresh builder. It is declared before DEFAULT_INSTANCE because static
     * fields initialise in text order and that instance's builder reads this value, so swapping
     * the two declarations would leave the default instance's duration null.
     */
    private static final PbDuration DEFAULT_MAX_DURATION_SECONDS = PbDuration.valueOf(30);

    /**
     * Equal to Builder.newInstance().build(): every group empty and the duration at its default.
     */
    private static final EvProbeOptions DEFAULT_INSTANCE = new EvProbeOptions(EvProbeOptions.Builder.newInstance());

    /**
     * Empty when no message was set or restored. Each PbOptional field here is non-null because
     * the builder starts them empty and its setters reject null.
     */
    private final PbOptional<EvMessage> message;

    private final PbOptional<EvOptions> evOptions;
    private final PbOptional<EvHttpOptions> evHttpOptions;
    private final PbOptional<EvSmtpOptions> evSmtpOptions;

    private final PbOptional<HttpClientOptions> httpClientOptions;
    private final PbOptional<SmtpClientOptions> smtpClientOptions;
    private final PbOptional<OauthClientOptions> oauthClientOptions;

    private final PbOptional<InOptions> inOptions;
    private final PbOptional<InsStackOptions> insStackOptions;
    private final PbOptional<CryX509StackOptions> cryX509StackOptions;

    /**
     * Non-null by the same rule: the builder starts it at the default and its setter rejects null.
     */
    private final PbDuration maxDurationSeconds;

    /**
     * Cached result of hashCode. A value of 0 means not yet computed, so a field set whose hash
     * works out to 0 is recomputed on every call.
     */
    private int hash;

    public static PbDuration getMaxDurationSecondsDefault() {
        return DEFAULT_MAX_DURATION_SECONDS;
    }

    /**
     * Returns one shared instance rather than building a new one per call.
     */
    public static EvProbeOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore(store).build(). Keys missing from the store leave the matching
     * group empty and the duration at its default.
     */
    public static EvProbeOptions restore(final PbStore store) {
        return EvProbeOptions.Builder.restore(store).build();
    }

    /**
     * Copies the builder's current values, so later setter calls on that builder do not reach this
     * instance. No checks are repeated here because the builder's setters already reject null.
     */
    private EvProbeOptions(final EvProbeOptions.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.message = builder.message;
        this.evOptions = builder.evOptions;
        this.evHttpOptions = builder.evHttpOptions;
        this.evSmtpOptions = builder.evSmtpOptions;
        this.httpClientOptions = builder.httpClientOptions;
        this.smtpClientOptions = builder.smtpClientOptions;
        this.oauthClientOptions = builder.oauthClientOptions;
        this.inOptions = builder.inOptions;
        this.insStackOptions = builder.insStackOptions;
        this.cryX509StackOptions = builder.cryX509StackOptions;
        this.maxDurationSeconds = builder.maxDurationSeconds;
    }

    /**
     * Absent groups are skipped, so a later restore sees them as empty again. The flags are passed
     * on only where the nested type takes them. message gets neither. EvOptions,
     * HttpClientOptions, InOptions and InsStackOptions get only includeDefaults. The other five
     * groups get both flags.
     */
    public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.message.isPresent()) {
            storeBuilder.setStore(EvProbeOptions.Stores.MESSAGE.getAddress(), this.message.get().store());
        }
        if (this.evOptions.isPresent()) {
            storeBuilder.setStore(EvProbeOptions.Stores.EV_OPTIONS.getAddress(), this.evOptions.get().store(includeDefaults));
        }
        if (this.evHttpOptions.isPresent()) {
            storeBuilder.setStore(EvProbeOptions.Stores.EV_HTTP_OPTIONS.getAddress(), this.evHttpOptions.get().store(includeDefaults, includePrivateData));
        }
        if (this.evSmtpOptions.isPresent()) {
            storeBuilder.setStore(EvProbeOptions.Stores.EV_SMTP_OPTIONS.getAddress(), this.evSmtpOptions.get().store(includeDefaults, includePrivateData));
        }
        if (this.httpClientOptions.isPresent()) {
            storeBuilder.setStore(EvProbeOptions.Stores.HTTP_CLIENT_OPITONS.getAddress(), this.httpClientOptions.get().store(includeDefaults));
        }
        if (this.smtpClientOptions.isPresent()) {
            storeBuilder.setStore(EvProbeOptions.Stores.SMTP_CLIENT_OPTIONS.getAddress(), this.smtpClientOptions.get().store(includeDefaults, includePrivateData));
        }
        if (this.oauthClientOptions.isPresent()) {
            storeBuilder.setStore(EvProbeOptions.Stores.OAUTH_CLIENT_OPTIONS.getAddress(), this.oauthClientOptions.get().store(includeDefaults, includePrivateData));
        }
        if (this.inOptions.isPresent()) {
            storeBuilder.setStore(EvProbeOptions.Stores.IN_OPITONS.getAddress(), this.inOptions.get().store(includeDefaults));
        }
        if (this.insStackOptions.isPresent()) {
            storeBuilder.setStore(EvProbeOptions.Stores.INS_STACK_OPTIONS.getAddress(), this.insStackOptions.get().store(includeDefaults));
        }
        if (this.cryX509StackOptions.isPresent()) {
            storeBuilder.setStore(EvProbeOptions.Stores.CRY_X509_STACK_OPTIONS.getAddress(), this.cryX509StackOptions.get().store(includeDefaults, includePrivateData));
        }
        // Written whatever includeDefaults says, so a store of the default instance still holds
        // this one entry with the 30-second default.
        storeBuilder.setValueInt(EvProbeOptions.Values.MAX_DURATION_SECONDS.getAddress(), this.maxDurationSeconds.intValue());
        return storeBuilder.build();
    }

    /**
     * Starts a builder from this instance's values; changing the builder leaves this instance as
     * it is.
     */
    public EvProbeOptions.Builder newBuilder() {
        return EvProbeOptions.Builder.copyOf(this);
    }

    public PbOptional<EvMessage> getMessage() {
        return this.message;
    }

    public PbOptional<EvOptions> getEvOptions() {
        return this.evOptions;
    }

    public PbOptional<EvHttpOptions> getEvHttpOptions() {
        return this.evHttpOptions;
    }

    public PbOptional<EvSmtpOptions> getEvSmtpOptions() {
        return this.evSmtpOptions;
    }

    public PbOptional<HttpClientOptions> getHttpClientOptions() {
        return this.httpClientOptions;
    }

    public PbOptional<SmtpClientOptions> getSmtpClientOptions() {
        return this.smtpClientOptions;
    }

    public PbOptional<OauthClientOptions> getOauthClientOptions() {
        return this.oauthClientOptions;
    }

    public PbOptional<InOptions> getInOptions() {
        return this.inOptions;
    }

    public PbOptional<InsStackOptions> getInsStackOptions() {
        return this.insStackOptions;
    }

    public PbOptional<CryX509StackOptions> getCryX509StackOptions() {
        return this.cryX509StackOptions;
    }

    public PbDuration getMaxDurationSeconds() {
        return this.maxDurationSeconds;
    }

    @Override
    public int hashCode() {
        // Folds the fields with multiplier 31 in declaration order and caches the result in hash.
        // Since every field is final, the cached value stays valid for the object's life.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.message.hashCode();
            result = prime * result + this.evOptions.hashCode();
            result = prime * result + this.evHttpOptions.hashCode();
            result = prime * result + this.evSmtpOptions.hashCode();
            result = prime * result + this.httpClientOptions.hashCode();
            result = prime * result + this.smtpClientOptions.hashCode();
            result = prime * result + this.oauthClientOptions.hashCode();
            result = prime * result + this. inOptions.hashCode();
            result = prime * result + this.insStackOptions.hashCode();
            result = prime * result + this.cryX509StackOptions.hashCode();
            result = prime * result + this.maxDurationSeconds.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EvProbeOptions)) {
            return false;
        }
        final EvProbeOptions other = (EvProbeOptions) obj;
        // Early exit: when both hashes are already cached and differ, the objects cannot be equal.
        // A 0 on either side means not cached, and the full comparison runs.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        // The checks follow hashCode's field order, and the first field that differs returns
        // false.
        if (!this.message.equals(other.message)) {
            return false;
        }
        if (!this.evOptions.equals(other.evOptions)) {
            return false;
        }
        if (!this.evHttpOptions.equals(other.evHttpOptions)) {
            return false;
        }
        if (!this.evSmtpOptions.equals(other.evSmtpOptions)) {
            return false;
        }
        if (!this.httpClientOptions.equals(other.httpClientOptions)) {
            return false;
        }
        if (!this.smtpClientOptions.equals(other.smtpClientOptions)) {
            return false;
        }
        if (!this.oauthClientOptions.equals(other.oauthClientOptions)) {
            return false;
        }
        if (!this.inOptions.equals(other.inOptions)) {
            return false;
        }
        if (!this.insStackOptions.equals(other.insStackOptions)) {
            return false;
        }
        if (!this.cryX509StackOptions.equals(other.cryX509StackOptions)) {
            return false;
        }
        if (!this.maxDurationSeconds.equals(other.maxDurationSeconds)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders the store built with both flags false, so defaults and private data are left out
        // of the text.
        return store(false, false).toString();
    }

    public static final class Builder {

        /**
         * Fresh builder with every group empty and the duration at the 30-second default.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * A null source is rejected by the private constructor's check.
         */
        public static Builder copyOf(final EvProbeOptions source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            // Reads each group under the same Stores key that EvProbeOptions.store writes. A group
            // whose key is absent keeps the empty value the fresh builder starts with.
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbOptional<PbStore> messageStore = store.getStore(Stores.MESSAGE.getAddress());
            if (messageStore.isPresent()) {
                builder.setMessage(EvMessage.restore(messageStore.get()));
            }
            final PbOptional<PbStore> evOptionsStore = store.getStore(Stores.EV_OPTIONS.getAddress());
            if (evOptionsStore.isPresent()) {
                builder.setEvOptions(EvOptions.restore(evOptionsStore.get()));
            }
            final PbOptional<PbStore> evHttpOptionsStore = store.getStore(Stores.EV_HTTP_OPTIONS.getAddress());
            if (evHttpOptionsStore.isPresent()) {
                builder.setEvHttpOptions(EvHttpOptions.restore(evHttpOptionsStore.get()));
            }
            final PbOptional<PbStore> evSmtpOptionsStore = store.getStore(Stores.EV_SMTP_OPTIONS.getAddress());
            if (evSmtpOptionsStore.isPresent()) {
                builder.setEvSmtpOptions(EvSmtpOptions.restore(evSmtpOptionsStore.get()));
            }
            final PbOptional<PbStore> httpClientOptionsStore = store.getStore(Stores.HTTP_CLIENT_OPITONS.getAddress());
            if (httpClientOptionsStore.isPresent()) {
                builder.setHttpClientOptions(HttpClientOptions.restore(httpClientOptionsStore.get()));
            }
            final PbOptional<PbStore> smtpClientOptionsStore = store.getStore(Stores.SMTP_CLIENT_OPTIONS.getAddress());
            if (smtpClientOptionsStore.isPresent()) {
                builder.setSmtpClientOptions(SmtpClientOptions.restore(smtpClientOptionsStore.get()));
            }
            final PbOptional<PbStore> oauthClientOptionsStore = store.getStore(Stores.OAUTH_CLIENT_OPTIONS.getAddress());
            if (oauthClientOptionsStore.isPresent()) {
                builder.setOauthClientOptions(OauthClientOptions.restore(oauthClientOptionsStore.get()));
            }
            final PbOptional<PbStore> inOptionsStore = store.getStore(Stores.IN_OPITONS.getAddress());
            if (inOptionsStore.isPresent()) {
                builder.setInOptions(InOptions.restore(inOptionsStore.get()));
            }
            final PbOptional<PbStore> insStackOptionsStore = store.getStore(Stores.INS_STACK_OPTIONS.getAddress());
            if (insStackOptionsStore.isPresent()) {
                builder.setInsStackOptions(InsStackOptions.restore(insStackOptionsStore.get()));
            }
            final PbOptional<PbStore> cryX509StackOptionsStore = store.getStore(Stores.CRY_X509_STACK_OPTIONS.getAddress());
            if (cryX509StackOptionsStore.isPresent()) {
                builder.setCryX509StackOptions(CryX509StackOptions.restore(cryX509StackOptionsStore.get()));
            }
            // When fromInt gives no duration, the builder keeps the default set by its
            // constructor; otherwise the stored value replaces it.
            final PbOptional<PbDuration> maxDurationSeconds = PbDuration.fromInt(store.getValueInt(Values.MAX_DURATION_SECONDS.getAddress()));
            if (maxDurationSeconds.isPresent()) {
                builder.setMaxDurationSeconds(maxDurationSeconds.get());
            }
            return builder;
        }

        /**
         * These fields mirror the instance fields one for one. A new field must be added here and
         * in both builder constructors, the instance constructor, store, restore, hashCode and
         * equals.
         */
        private PbOptional<EvMessage> message;

        private PbOptional<EvOptions> evOptions;
        private PbOptional<EvHttpOptions> evHttpOptions;
        private PbOptional<EvSmtpOptions> evSmtpOptions;

        private PbOptional<HttpClientOptions> httpClientOptions;
        private PbOptional<SmtpClientOptions> smtpClientOptions;
        private PbOptional<OauthClientOptions> oauthClientOptions;

        private PbOptional<InOptions> inOptions;
        private PbOptional<InsStackOptions> insStackOptions;
        private PbOptional<CryX509StackOptions> cryX509StackOptions;

        private PbDuration maxDurationSeconds;

        /**
         * Every group starts as an empty optional rather than null, so store and build can call
         * isPresent without further checks.
         */
        private Builder() {
            this.message = PbOptional.empty();
            this.evOptions = PbOptional.empty();
            this.evHttpOptions = PbOptional.empty();
            this.evSmtpOptions = PbOptional.empty();
            this.httpClientOptions = PbOptional.empty();
            this.smtpClientOptions = PbOptional.empty();
            this.oauthClientOptions = PbOptional.empty();
            this.inOptions = PbOptional.empty();
            this.insStackOptions = PbOptional.empty();
            this.cryX509StackOptions = PbOptional.empty();
            this.maxDurationSeconds = EvProbeOptions.getMaxDurationSecondsDefault();
        }

        /**
         * Shares the source's PbOptional values. Setters replace a field rather than change it, so
         * the source instance is not affected.
         */
        private Builder(final EvProbeOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.message = source.message;
            this.evOptions = source.evOptions;
            this.evHttpOptions = source.evHttpOptions;
            this.evSmtpOptions = source.evSmtpOptions;
            this.httpClientOptions = source.httpClientOptions;
            this.smtpClientOptions = source.smtpClientOptions;
            this.oauthClientOptions = source.oauthClientOptions;
            this.inOptions = source.inOptions;
            this.insStackOptions = source.insStackOptions;
            this.cryX509StackOptions = source.cryX509StackOptions;
            this.maxDurationSeconds = source.maxDurationSeconds;
        }

        /**
         * Each call makes a new instance from the current values, so the builder can keep being
         * changed and built again.
         */
        public EvProbeOptions build() {
            return new EvProbeOptions(this);
        }

        /**
         * Same output as build().store(false, false): no defaults and no private data.
         */
        public PbStore store() {
            return build().store(false, false);
        }

        public PbOptional<EvMessage> getMessage() {
            return this.message;
        }

        /**
         * An empty optional clears the message for the next build; only a null argument is
         * rejected.
         */
        public Builder setMessage(final PbOptional<EvMessage> message) {
            PbArguments.checkNotNull(message, "message");
            this.message = message;
            return this;
        }

        /**
         * Wraps the value and delegates to the optional setter above; every group below follows
         * the same two-setter pattern.
         */
        public Builder setMessage(final EvMessage message) {
            return setMessage(PbOptional.of(message));
        }

        public PbOptional<EvOptions> getEvOptions() {
            return this.evOptions;
        }

        /**
         * As with the message, passing PbOptional.empty() removes this group, so store will skip
         * it.
         */
        public Builder setEvOptions(final PbOptional<EvOptions> evOptions) {
            PbArguments.checkNotNull(evOptions, "evOptions");
            this.evOptions = evOptions;
            return this;
        }

        public Builder setEvOptions(final EvOptions evOptions) {
            return setEvOptions(PbOptional.of(evOptions));
        }

        public PbOptional<EvHttpOptions> getEvHttpOptions() {
            return this.evHttpOptions;
        }

        public Builder setEvHttpOptions(final PbOptional<EvHttpOptions> evHttpOptions) {
            PbArguments.checkNotNull(evHttpOptions, "evHttpOptions");
            this.evHttpOptions = evHttpOptions;
            return this;
        }

        public Builder setEvHttpOptions(final EvHttpOptions evHttpOptions) {
            return setEvHttpOptions(PbOptional.of(evHttpOptions));
        }

        public PbOptional<EvSmtpOptions> getEvSmtpOptions() {
            return this.evSmtpOptions;
        }

        public Builder setEvSmtpOptions(final PbOptional<EvSmtpOptions> evSmtpOptions) {
            PbArguments.checkNotNull(evSmtpOptions, "evSmtpOptions");
            this.evSmtpOptions = evSmtpOptions;
            return this;
        }

        public Builder setEvSmtpOptions(final EvSmtpOptions evSmtpOptions) {
            return setEvSmtpOptions(PbOptional.of(evSmtpOptions));
        }

        public PbOptional<HttpClientOptions> getHttpClientOptions() {
            return this.httpClientOptions;
        }

        /**
         * Passing an empty optional here means store writes no httpClientOptions entry at all.
         */
        public Builder setHttpClientOptions(final PbOptional<HttpClientOptions> httpClientOptions) {
            PbArguments.checkNotNull(httpClientOptions, "httpClientOptions");
            this.httpClientOptions = httpClientOptions;
            return this;
        }

        public Builder setHttpClientOptions(final HttpClientOptions httpClientOptions) {
            return setHttpClientOptions(PbOptional.of(httpClientOptions));
        }

        public PbOptional<SmtpClientOptions> getSmtpClientOptions() {
            return this.smtpClientOptions;
        }

        public Builder setSmtpClientOptions(final PbOptional<SmtpClientOptions> smtpClientOptions) {
            PbArguments.checkNotNull(smtpClientOptions, "smtpClientOptions");
            this.smtpClientOptions = smtpClientOptions;
            return this;
        }

        public Builder setSmtpClientOptions(final SmtpClientOptions smtpClientOptions) {
            return setSmtpClientOptions(PbOptional.of(smtpClientOptions));
        }

        public PbOptional<OauthClientOptions> getOauthClientOptions() {
            return this.oauthClientOptions;
        }

        public Builder setOauthClientOptions(final PbOptional<OauthClientOptions> oauthClientOptions) {
            PbArguments.checkNotNull(oauthClientOptions, "oauthClientOptions");
            this.oauthClientOptions = oauthClientOptions;
            return this;
        }

        public Builder setOauthClientOptions(final OauthClientOptions oauthClientOptions) {
            return setOauthClientOptions(PbOptional.of(oauthClientOptions));
        }

        public PbOptional<InOptions> getInOptions() {
            return this.inOptions;
        }

        public Builder setInOptions(final PbOptional<InOptions> inOptions) {
            PbArguments.checkNotNull(inOptions, "inOptions");
            this.inOptions = inOptions;
            return this;
        }

        public Builder setInOptions(final InOptions inOptions) {
            return setInOptions(PbOptional.of(inOptions));
        }

        public PbOptional<InsStackOptions> getInsStackOptions() {
            return this.insStackOptions;
        }

        /**
         * Setting an empty optional drops the group, and restore will give it back as empty.
         */
        public Builder setInsStackOptions(final PbOptional<InsStackOptions> insStackOptions) {
            PbArguments.checkNotNull(insStackOptions, "insStackOptions");
            this.insStackOptions = insStackOptions;
            return this;
        }

        public Builder setInsStackOptions(final InsStackOptions insStackOptions) {
            return setInsStackOptions(PbOptional.of(insStackOptions));
        }

        public PbOptional<CryX509StackOptions> getCryX509StackOptions() {
            return this.cryX509StackOptions;
        }

        /**
         * Replaces the whole group at once; no merge with a previous value takes place.
         */
        public Builder setCryX509StackOptions(final PbOptional<CryX509StackOptions> cryX509StackOptions) {
            PbArguments.checkNotNull(cryX509StackOptions, "cryX509StackOptions");
            this.cryX509StackOptions = cryX509StackOptions;
            return this;
        }

        public Builder setCryX509StackOptions(final CryX509StackOptions cryX509StackOptions) {
            return setCryX509StackOptions(PbOptional.of(cryX509StackOptions));
        }

        public PbDuration getMaxDurationSeconds() {
            return this.maxDurationSeconds;
        }

        /**
         * Rejects null so build never gets a null duration. No range check is made here.
         */
        public Builder setMaxDurationSeconds(final PbDuration maxDurationSeconds) {
            PbArguments.checkNotNull(maxDurationSeconds, "maxDurationSeconds");
            this.maxDurationSeconds = maxDurationSeconds;
            return this;
        }

        /**
         * Converts the int through PbDuration.valueOf, the same call that makes the 30-second
         * default, then applies the null check above.
         */
        public Builder setMaxDurationSeconds(final int maxDurationSeconds) {
            return setMaxDurationSeconds(PbDuration.valueOf(maxDurationSeconds));
        }

        @Override
        public int hashCode() {
            // Builds a new instance on each call, so the result always matches what build would
            // give now. It changes whenever a setter changes a value, which matters if a builder
            // is kept in a hashed collection.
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
            // Two builders are equal when the instances they would build now are equal; each call
            // builds two new instances.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Shows the same text as build().toString(), the store without defaults or private
            // data.
            return build().toString();
        }
    }

    /**
     * Keys for plain values in the store. MAX_DURATION_SECONDS is the only one, read and written
     * as an int.
     */
    private static enum Values implements PbStoreField {

        MAX_DURATION_SECONDS("maxDurationSeconds");

        private final PbStoreAddress address;

        /**
         * Turns the key text into a PbStoreAddress once, when the enum initialises.
         */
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
     * Keys for nested stores, one per optional group. store and restore both take the address from
     * here, so changing a constant's text changes the stored format. A store written with the old
     * text would then restore that group as empty.
     */
    private static enum Stores implements PbStoreField {

        MESSAGE("message"),
        EV_OPTIONS("evOptions"),
        EV_HTTP_OPTIONS("evHttpOptions"),
        EV_SMTP_OPTIONS("evSmtpOptions"),
        HTTP_CLIENT_OPITONS("httpClientOptions"),
        SMTP_CLIENT_OPTIONS("smtpClientOptions"),
        OAUTH_CLIENT_OPTIONS("oauthClientOptions"),
        IN_OPITONS("inOptions"),
        INS_STACK_OPTIONS("insStackOptions"),
        CRY_X509_STACK_OPTIONS("cryX509StackOptions");

        private final PbStoreAddress address;

        /**
         * Same pattern as Values: the address is built once from the text given to each constant.
         */
        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
