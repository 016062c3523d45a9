/*
 * Holds one registered client's details as an immutable value. It is built through the nested
 * Builder and saved to and loaded from a flat PbStore. A Builder starts empty (newInstance), from
 * an existing instance (copyOf) or from a store (restore). Its null-checked setters fill it, and
 * build() hands it to the private constructor, which copies every field. store() writes each field
 * under the address given by the Values enum and leaves out absent times and address, an empty
 * identifier, a false flag and zero counters, and Builder.restore sets only the keys it finds and
 * keeps the defaults otherwise. The hash code is computed lazily and cached, and equals uses the
 * cached hashes to reject early.
 */
package de.galberex.anynodemon.status;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.AnmMonitorDateTimeUtils;
import de.galberex.xzwo.in.InAddress;

/**
 * Information about a remote client registered under this node.
 *
 */
public final class NodeDetailStatusRegisteredClient {

    /**
     * Built from an untouched builder, so every string is empty, every optional is empty, the flag
     * is false and all four counters are zero. The same values are what restore produces from a
     * store that has none of the keys.
     */
    private static final NodeDetailStatusRegisteredClient DEFAULT_INSTANCE = new NodeDetailStatusRegisteredClient(Builder.newInstance());


    public static NodeDetailStatusRegisteredClient getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }


    /**
     * Delegates to Builder.restore, so a null store is rejected there, and any key missing from
     * the store keeps the builder default instead of failing.
     */
    public static NodeDetailStatusRegisteredClient restore(final PbStore store) {

        return Builder.restore(store).build();
    }


    /**
     * None of the reference fields below is ever null: the builder defaults are non-null and every
     * builder setter rejects null. hashCode and equals depend on this, because they call methods
     * on these fields without a null check.
     */
    private final String clientUserName;

    private final String clientAddressOfRecordIri;

    private final String clientAddressOfRecordName;

    private final String clientBindingAddressIri;

    private final String clientBindingAddressName;

    /**
     * An empty optional means no time was set; store() writes nothing for it and the key is absent
     * from the result.
     */
    private final PbOptional<DateTime> clientRegisterTime;

    private final PbOptional<DateTime> clientLastRefreshTime;

    private final PbOptional<DateTime> clientExpiresTime;
    
    /**
     * Kept as a parsed address; store() passes the object itself to the store, while restore reads
     * it back through InAddress.fromString.
     */
    private final PbOptional<InAddress> clientRequestIpAddress;

    private final String clientRequestSipUserAgent;

    /**
     * Stored only when non-empty, so an empty identifier and a missing key both restore to "".
     */
    private final String clientIdentifier;

    /**
     * Written to the store only when true, because restore already defaults a missing key to
     * false.
     */
    private final boolean clientSupportsNotification;

    /**
     * Unsigned counters; each is written as its intValue and only when non-zero, matching the
     * builder default of zero used when the key is missing.
     */
    private final PbIntUnsigned clientReassignCount;

    private final PbIntUnsigned  clientWakeupCount;

    private final PbIntUnsigned  clientWakeupExpired;
    
    private final PbIntUnsigned  clientWakeupFailed;

    // cached hash code, 0 until computed
    private int hash;


    /**
     * Takes a snapshot of the builder's current field references. Builder setters replace
     * references and never change the objects behind them, so calling a setter after build() does
     * not affect an instance that was already built. No field check is needed here because the
     * setters have already rejected nulls.
     */
    private NodeDetailStatusRegisteredClient(final Builder builder) {

        PbArguments.checkNotNull(builder, "builder");

        this.clientUserName= builder.clientUserName;
        this.clientAddressOfRecordIri= builder.clientAddressOfRecordIri;
        this.clientAddressOfRecordName= builder.clientAddressOfRecordName;
        this.clientBindingAddressIri= builder.clientBindingAddressIri;
        this.clientBindingAddressName= builder.clientBindingAddressName;
        this.clientRegisterTime= builder.clientRegisterTime;
        this.clientLastRefreshTime= builder.clientLastRefreshTime;
        this.clientExpiresTime= builder.clientExpiresTime;
        this.clientRequestIpAddress= builder.clientRequestIpAddress;
        this.clientRequestSipUserAgent= builder.clientRequestSipUserAgent;
        this.clientIdentifier= builder.clientIdentifier;
        this.clientSupportsNotification= builder.clientSupportsNotification;
        this.clientReassignCount= builder.clientReassignCount;
        this.clientWakeupCount= builder.clientWakeupCount;
        this.clientWakeupExpired= builder.clientWakeupExpired;
        this.clientWakeupFailed= builder.clientWakeupFailed;
    }


    public String getClientUserName() {

        return clientUserName;
    }


    public String getClientAddressOfRecordIri() {

        return clientAddressOfRecordIri;
    }


    public String getClientAddressOfRecordName() {

        return clientAddressOfRecordName;
    }


    public String getClientBindingAddressIri() {

        return clientBindingAddressIri;
    }


    public String getClientBindingAddressName() {

        return clientBindingAddressName;
    }


    public PbOptional<DateTime> getClientRegisterTime() {

        return clientRegisterTime;
    }


    public PbOptional<DateTime> getClientLastRefreshTime() {

        return clientLastRefreshTime;
    }


    public PbOptional<DateTime> getClientExpiresTime() {

        return clientExpiresTime;
    }


    public PbOptional<InAddress> getClientRequestIpAddress() {

        return clientRequestIpAddress;
    }
    

    public String getClientRequestSipUserAgent() {

        return clientRequestSipUserAgent;
    }


    public String getClientIdentifier() {

        return clientIdentifier;
    }


    public boolean isClientSupportsNotification() {

        return clientSupportsNotification;
    }


    public PbIntUnsigned getClientReassignCount() {

        return clientReassignCount;
    }


    public PbIntUnsigned  getClientWakeupCount() {

        return clientWakeupCount;
    }


    public PbIntUnsigned  getClientWakeupExpired() {
        return clientWakeupExpired;
    }


    public PbIntUnsigned  getClientWakeupFailed() {
        return clientWakeupFailed;
    }


    /**
     * Produces a fresh store on every call, and toString also uses it. The five address strings
     * and the SIP user agent are always written, even when empty; all other fields are written
     * only when they differ from the builder default. For example, the default instance gives a
     * store with exactly six keys, each holding an empty string.
     */
    public PbStore store() {

        final PbStore.Builder storeBuilder= PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.CLIENT_USER_NAME.getAddress(), this.clientUserName);
        storeBuilder.setValue(Values.CLIENT_ADDRESS_OF_RECORD_IRI.getAddress(), this.clientAddressOfRecordIri);
        storeBuilder.setValue(Values.CLIENT_ADDRESS_OF_RECORD_NAME.getAddress(), this.clientAddressOfRecordName);
        storeBuilder.setValue(Values.CLIENT_BINDING_ADDRESS_IRI.getAddress(), this.clientBindingAddressIri);
        storeBuilder.setValue(Values.CLIENT_BINDING_ADDRESS_NAME.getAddress(), this.clientBindingAddressName);

        // Each time is written as text produced by AnmMonitorDateTimeUtils.toString; restore turns
        // it back into a value with AnmMonitorDateTimeUtils.fromString.
        if (this.clientRegisterTime.isPresent()) {

            storeBuilder.setValue(Values.CLIENT_REGISTER_TIME.getAddress(), AnmMonitorDateTimeUtils.toString(this.clientRegisterTime.get()));
        }

        if (this.clientLastRefreshTime.isPresent()) {

            storeBuilder.setValue(Values.CLIENT_LAST_REFRESH_TIME.getAddress(), AnmMonitorDateTimeUtils.toString(this.clientLastRefreshTime.get()));
        }

        if (this.clientExpiresTime.isPresent()) {

            storeBuilder.setValue(Values.CLIENT_EXPIRES_TIME.getAddress(), AnmMonitorDateTimeUtils.toString(this.clientExpiresTime.get()));
        }
        
        if (this.clientRequestIpAddress.isPresent()) {

            storeBuilder.setValue(Values.CLIENT_REQUEST_IP_ADDRESS.getAddress(), this.clientRequestIpAddress.get());
        }

        storeBuilder.setValue(Values.CLIENT_REQUEST_SIP_USER_AGENT.getAddress(), this.clientRequestSipUserAgent);

        // The empty identifier is left out rather than stored as "", which unlike the other
        // strings keeps the key off the store entirely.
        if (!this.clientIdentifier.isEmpty()) {
            storeBuilder.setValue(Values.CLIENT_IDENTIFIER.getAddress(), this.clientIdentifier);
        }

        // setValueBool is reached only with true, so a stored flag key always reads true.
        if (this.clientSupportsNotification) {

            storeBuilder.setValueBool(Values.CLIENT_SUPPORTS_NOTIFICATION.getAddress(), this.clientSupportsNotification);
        }

        // A zero count gets no key; for example, a client with two reassignments and no wakeups
        // stores only the reassign key with the value 2.
        if (!this.clientReassignCount.isZero()) {

            storeBuilder.setValueInt(Values.CLIENT_REASSING_COUNT.getAddress(), this.clientReassignCount.intValue());
        }

        if (!this.clientWakeupCount.isZero()) {

            storeBuilder.setValueInt(Values.CLIENT_WAKEUP_COUNT.getAddress(), this.clientWakeupCount.intValue());
        }

        if (!this.clientWakeupExpired.isZero()) {

            storeBuilder.setValueInt(Values.CLIENT_WAKEUP_EXPIRED.getAddress(), this.clientWakeupExpired.intValue());
        }

        if (!this.clientWakeupFailed.isZero()) {

            storeBuilder.setValueInt(Values.CLIENT_WAKEUP_FAILED.getAddress(), this.clientWakeupFailed.intValue());
        }

        return storeBuilder.build();
    }


    /**
     * Return a new {@link Builder builder} instance from this {@link NodeDetailStatusRegisteredClient} instance.
     * <br>All the properties in the new builder are initialized from this left instance. Afterwards, you can use the <code>setXXX</code> methods to change values from the new builder instance.
     *
     * @return                      A new builder instance (not <code>null</code>).
     */
    public Builder newBuilder() {

        // The returned builder is independent: setters on it replace its own references and never
        // change this instance.
        return Builder.copyOf(this);
    }


    @Override
    public int hashCode() {

        // Zero marks "not yet computed". A state whose hash really is 0 is recomputed on every
        // call but still gives the same answer. Two threads may both compute it at the same time,
        // but they write the same int, so the cache stays consistent.
        int result= this.hash;

        if (result == 0) {

            final int prime= 31;
            result= 1;

            // Standard 31-multiplier accumulation starting from 1: after the first field the
            // result is 31 + hash(userName), and each later field multiplies the running value by
            // 31 before adding its own hash. Every field compared in equals is folded in, and any
            // new field has to be added both here and there.
            result= prime * result + this.clientUserName.hashCode();
            result= prime * result + this.clientAddressOfRecordIri.hashCode();
            result= prime * result + this.clientAddressOfRecordName.hashCode();
            result= prime * result + this.clientBindingAddressIri.hashCode();
            result= prime * result + this.clientBindingAddressName.hashCode();
            result= prime * result + this.clientRegisterTime.hashCode();
            result= prime * result + this.clientLastRefreshTime.hashCode();
            result= prime * result + this.clientExpiresTime.hashCode();
            result= prime * result + this.clientRequestIpAddress.hashCode();
            result= prime * result + this.clientRequestSipUserAgent.hashCode();
            result= prime * result + this.clientIdentifier.hashCode();
            result= prime * result + Booleans.hashCode(this.clientSupportsNotification);
            result= prime * result + this.clientReassignCount.hashCode();
            result= prime * result + this.clientWakeupCount.hashCode();
            result= prime * result + this.clientWakeupExpired.hashCode();
            result= prime * result + this.clientWakeupFailed.hashCode();

            this.hash= result;
        }

        return result;
    }


    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof NodeDetailStatusRegisteredClient)) {
            return false;
        }

        final NodeDetailStatusRegisteredClient other= (NodeDetailStatusRegisteredClient)obj;

        // Early reject that applies only when both hashes are already cached; equal objects must
        // have equal hash codes, so different cached values prove inequality. A zero on either
        // side skips this test and falls through to the full comparison.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        // Fields are compared one by one in declaration order, and the first mismatch returns
        // false. Calling equals directly on the fields is allowed only because none of them can be
        // null.
        if (!this.clientUserName.equals(other.clientUserName)) {
            return false;
        }

        if (!this.clientAddressOfRecordIri.equals(other.clientAddressOfRecordIri)) {
            return false;
        }

        if (!this.clientAddressOfRecordName.equals(other.clientAddressOfRecordName)) {
            return false;
        }

        if (!this.clientBindingAddressIri.equals(other.clientBindingAddressIri)) {
            return false;
        }

        if (!this.clientBindingAddressName.equals(other.clientBindingAddressName)) {
            return false;
        }

        if (!this.clientRegisterTime.equals(other.clientRegisterTime)) {
            return false;
        }

        if (!this.clientLastRefreshTime.equals(other.clientLastRefreshTime)) {
            return false;
        }

        if (!this.clientExpiresTime.equals(other.clientExpiresTime)) {
            return false;
        }

        if (!this.clientRequestIpAddress.equals(other.clientRequestIpAddress)) {
            return false;
        }

        if (!this.clientRequestSipUserAgent.equals(other.clientRequestSipUserAgent)) {
            return false;
        }

        if (!this.clientIdentifier.equals(other.clientIdentifier)) {
            return false;
        }

        // The only primitive field, so it is compared by value.
        if (this.clientSupportsNotification != other.clientSupportsNotification) {
            return false;
        }

        if (!this.clientReassignCount.equals(other.clientReassignCount)) {
            return false;
        }

        if (!this.clientWakeupCount.equals(other.clientWakeupCount)) {
            return false;
        }

        if (!this.clientWakeupExpired.equals(other.clientWakeupExpired)) {
            return false;
        }

        if (!this.clientWakeupFailed.equals(other.clientWakeupFailed)) {
            return false;
        }

        return true;
    }


    @Override
    public String toString() {

        // Shows only the keys that store() writes, so default times, an empty identifier, a false
        // flag and zero counters do not appear in the text.
        return store().toString();
    }


    /**
     * Mutable builder with three entry points: newInstance for defaults, copyOf for an existing
     * value and restore for a store. Each setter returns the builder so calls can be chained.
     */
    public static final class Builder {

        public static Builder newInstance() {

            return new Builder();
        }


        public static Builder copyOf(final NodeDetailStatusRegisteredClient source) {

            return new Builder(source);
        }


        /**
         * Reads each of the sixteen keys and calls the matching setter only when a value is found,
         * so missing keys leave the defaults in place. The string keys are passed through as they
         * are read, while times, the address and the counters are first converted from their
         * stored form.
         */
        public static Builder restore(final PbStore store) {

            PbArguments.checkNotNull(store, "store");

            final Builder builder= newInstance();

            PbOptional<String> clientUserName= store.getValue(Values.CLIENT_USER_NAME.getAddress());
            if (clientUserName.isPresent())
                builder.setClientUserName(clientUserName.get());

            PbOptional<String> clientAddressOfRecordIri= store.getValue(Values.CLIENT_ADDRESS_OF_RECORD_IRI.getAddress());
            if (clientAddressOfRecordIri.isPresent())
                builder.setClientAddressOfRecordIri(clientAddressOfRecordIri.get());

            PbOptional<String> clientAddressOfRecordName= store.getValue(Values.CLIENT_ADDRESS_OF_RECORD_NAME.getAddress());
            if (clientAddressOfRecordName.isPresent())
                builder.setClientAddressOfRecordName(clientAddressOfRecordName.get());

            PbOptional<String> clientBindingAddressIri= store.getValue(Values.CLIENT_BINDING_ADDRESS_IRI.getAddress());
            if (clientBindingAddressIri.isPresent())
                builder.setClientBindingAddressIri(clientBindingAddressIri.get());

            PbOptional<String> clientBindingAddressName= store.getValue(Values.CLIENT_BINDING_ADDRESS_NAME.getAddress());
            if (clientBindingAddressName.isPresent())
                builder.setClientBindingAddressName(clientBindingAddressName.get());

            // fromString takes the store's optional as it is, and the resulting optional, not its
            // contents, is handed to the optional-taking setter once it is known to be present.
            PbOptional<DateTime> clientRegisterTime= AnmMonitorDateTimeUtils.fromString(store.getValue(Values.CLIENT_REGISTER_TIME.getAddress()));
            if (clientRegisterTime.isPresent())
                builder.setClientRegisterTime(clientRegisterTime);

            PbOptional<DateTime> clientLastRefreshTime= AnmMonitorDateTimeUtils.fromString(store.getValue(Values.CLIENT_LAST_REFRESH_TIME.getAddress()));
            if (clientLastRefreshTime.isPresent())
                builder.setClientLastRefreshTime(clientLastRefreshTime);

            PbOptional<DateTime> clientExpiresTime= AnmMonitorDateTimeUtils.fromString(store.getValue(Values.CLIENT_EXPIRES_TIME.getAddress()));
            if (clientExpiresTime.isPresent())
                builder.setClientExpiresTime(clientExpiresTime);

            // The stored address text is parsed by InAddress.fromString; only a present result
            // replaces the default empty optional.
            PbOptional<InAddress> clientRequestIpAddress= InAddress.fromString(store.getValue(Values.CLIENT_REQUEST_IP_ADDRESS.getAddress()));
            if (clientRequestIpAddress.isPresent())
                builder.setClientRequestIpAddress(clientRequestIpAddress);

            PbOptional<String> clientRequestSipUserAgent= store.getValue(Values.CLIENT_REQUEST_SIP_USER_AGENT.getAddress());
            if (clientRequestSipUserAgent.isPresent())
                builder.setClientRequestSipUserAgent(clientRequestSipUserAgent.get());

            PbOptional<String> clientIdentifier= store.getValue(Values.CLIENT_IDENTIFIER.getAddress());
            if (clientIdentifier.isPresent())
                builder.setClientIdentifier(clientIdentifier.get());

            // The store gives back a boxed Boolean, which get() unboxes for the primitive setter.
            PbOptional<Boolean> clientSupportsNotification= store.getValueBool(Values.CLIENT_SUPPORTS_NOTIFICATION.getAddress());
            if (clientSupportsNotification.isPresent())
                builder.setClientSupportsNotification(clientSupportsNotification.get());

            // getValueInt's optional is converted by PbIntUnsigned.fromInt, and only a present
            // result replaces the zero default. The three wakeup counters below follow the same
            // steps.
            PbOptional<PbIntUnsigned> clientReassignCount= PbIntUnsigned.fromInt(store.getValueInt(Values.CLIENT_REASSING_COUNT.getAddress()));
            if (clientReassignCount.isPresent())
                builder.setClientReassignCount(clientReassignCount.get());

            PbOptional<PbIntUnsigned> clientWakeupCount= PbIntUnsigned.fromInt(store.getValueInt(Values.CLIENT_WAKEUP_COUNT.getAddress()));
            if (clientWakeupCount.isPresent())
                builder.setClientWakeupCount(clientWakeupCount.get());

            PbOptional<PbIntUnsigned> clientWakeupExpired= PbIntUnsigned.fromInt(store.getValueInt(Values.CLIENT_WAKEUP_EXPIRED.getAddress()));
            if (clientWakeupExpired.isPresent())
                builder.setClientWakeupExpired(clientWakeupExpired.get());

            PbOptional<PbIntUnsigned> clientWakeupFailed= PbIntUnsigned.fromInt(store.getValueInt(Values.CLIENT_WAKEUP_FAILED.getAddress()));
            if (clientWakeupFailed.isPresent())
                builder.setClientWakeupFailed(clientWakeupFailed.get());

            return builder;
        }


        /**
         * These defaults set the default instance's values and what restore keeps for missing
         * keys. They also match the values store() leaves out, so changing one means changing the
         * matching skip test in store().
         */
        private String clientUserName= "";

        private String clientAddressOfRecordIri= "";

        private String clientAddressOfRecordName= "";

        private String clientBindingAddressIri= "";

        private String clientBindingAddressName= "";

        private PbOptional<DateTime> clientRegisterTime= PbOptional.empty();

        private PbOptional<DateTime> clientLastRefreshTime= PbOptional.empty();

        private PbOptional<DateTime> clientExpiresTime= PbOptional.empty();
                
        private PbOptional<InAddress> clientRequestIpAddress= PbOptional.empty();

        private String clientRequestSipUserAgent= "";

        private String clientIdentifier= "";

        private boolean clientSupportsNotification= false;

        private PbIntUnsigned clientReassignCount= PbIntUnsigned.valueOf(0);

        private PbIntUnsigned  clientWakeupCount= PbIntUnsigned.valueOf(0);

        private PbIntUnsigned  clientWakeupExpired= PbIntUnsigned.valueOf(0);

        private PbIntUnsigned  clientWakeupFailed= PbIntUnsigned.valueOf(0);


        /**
         * Private; callers go through newInstance, copyOf or restore.
         */
        private Builder() {

            // empty
        }


        /**
         * Copies references from the source; because the setters only reassign fields, later edits
         * to this builder leave the source instance unchanged.
         */
        private Builder(final NodeDetailStatusRegisteredClient source) {

            PbArguments.checkNotNull(source, "source");

            this.clientUserName= source.clientUserName;
            this.clientAddressOfRecordIri= source.clientAddressOfRecordIri;
            this.clientAddressOfRecordName= source.clientAddressOfRecordName;
            this.clientBindingAddressIri= source.clientBindingAddressIri;
            this.clientBindingAddressName= source.clientBindingAddressName;
            this.clientRegisterTime= source.clientRegisterTime;
            this.clientLastRefreshTime= source.clientLastRefreshTime;
            this.clientExpiresTime= source.clientExpiresTime;
            this.clientRequestIpAddress= source.clientRequestIpAddress;
            this.clientRequestSipUserAgent= source.clientRequestSipUserAgent;
            this.clientIdentifier= source.clientIdentifier;
            this.clientSupportsNotification= source.clientSupportsNotification;
            this.clientReassignCount= source.clientReassignCount;
            this.clientWakeupCount= source.clientWakeupCount;
            this.clientWakeupExpired= source.clientWakeupExpired;
            this.clientWakeupFailed= source.clientWakeupFailed;
        }


        public String getClientUserName() {

            return this.clientUserName;
        }


        /**
         * Rejects null through PbArguments.checkNotNull and then returns this, so calls chain, for
         * example newInstance().setClientUserName("a").setClientIdentifier("b").build(). The other
         * setters work the same way.
         */
        public Builder setClientUserName(final String clientUserName) {

            PbArguments.checkNotNull(clientUserName, "clientUserName");

            this.clientUserName= clientUserName;

            return this;
        }


        public String getClientAddressOfRecordIri() {

            return this.clientAddressOfRecordIri;
        }


        public Builder setClientAddressOfRecordIri(final String clientAddressOfRecordIri) {

            PbArguments.checkNotNull(clientAddressOfRecordIri, "clientAddressOfRecordIri");

            this.clientAddressOfRecordIri= clientAddressOfRecordIri;

            return this;
        }


        public String getClientAddressOfRecordName() {

            return this.clientAddressOfRecordName;
        }


        public Builder setClientAddressOfRecordName(final String clientAddressOfRecordName) {

            PbArguments.checkNotNull(clientAddressOfRecordName, "clientAddressOfRecordName");

            this.clientAddressOfRecordName= clientAddressOfRecordName;

            return this;
        }


        public String getClientBindingAddressIri() {

            return this.clientBindingAddressIri;
        }


        public Builder setClientBindingAddressIri(final String clientBindingAddressIri) {

            PbArguments.checkNotNull(clientBindingAddressIri, "clientBindingAddressIri");

            this.clientBindingAddressIri= clientBindingAddressIri;

            return this;
        }


        public String getClientBindingAddressName() {

            return this.clientBindingAddressName;
        }


        public Builder setClientBindingAddressName(final String clientBindingAddressName) {

            PbArguments.checkNotNull(clientBindingAddressName, "clientBindingAddressName");

            this.clientBindingAddressName= clientBindingAddressName;

            return this;
        }


        public PbOptional<DateTime> getClientRegisterTime() {

            return this.clientRegisterTime;
        }


        /**
         * The optional-taking form is the one restore uses; passing PbOptional.empty() here clears
         * a time that was set earlier.
         */
        public Builder setClientRegisterTime(final PbOptional<DateTime> clientRegisterTime) {

            PbArguments.checkNotNull(clientRegisterTime, "clientRegisterTime");

            this.clientRegisterTime= clientRegisterTime;

            return this;
        }


        /**
         * Convenience overload that wraps the value with PbOptional.of and passes it to the
         * optional form above, which does the null check and the assignment.
         */
        public Builder setClientRegisterTime(final DateTime clientRegisterTime) {

            return setClientRegisterTime(PbOptional.of(clientRegisterTime));
        }


        public PbOptional<DateTime> getClientLastRefreshTime() {

            return this.clientLastRefreshTime;
        }


        public Builder setClientLastRefreshTime(final PbOptional<DateTime> clientLastRefreshTime) {

            PbArguments.checkNotNull(clientLastRefreshTime, "clientLastRefreshTime");

            this.clientLastRefreshTime= clientLastRefreshTime;

            return this;
        }


        public Builder setClientLastRefreshTime(final DateTime clientLastRefreshTime) {

            return setClientLastRefreshTime(PbOptional.of(clientLastRefreshTime));
        }


        public PbOptional<DateTime> getClientExpiresTime() {

            return this.clientExpiresTime;
        }


        public Builder setClientExpiresTime(final PbOptional<DateTime> clientExpiresTime) {

            PbArguments.checkNotNull(clientExpiresTime, "clientExpiresTime");

            this.clientExpiresTime= clientExpiresTime;

            return this;
        }


        public Builder setClientExpiresTime(final DateTime clientExpiresTime) {

            return setClientExpiresTime(PbOptional.of(clientExpiresTime));
        }


        public PbOptional<InAddress> getClientRequestIpAddress() {

            return this.clientRequestIpAddress;
        }


        /**
         * Passing PbOptional.empty() clears a previously set address; the two overloads below both
         * end up here.
         */
        public Builder setClientRequestIpAddress(final PbOptional<InAddress> clientRequestIpAddress) {

            PbArguments.checkNotNull(clientRequestIpAddress, "clientRequestIpAddress");

            this.clientRequestIpAddress= clientRequestIpAddress;

            return this;
        }


        public Builder setClientRequestIpAddress(final InAddress clientRequestIpAddress) {

            return setClientRequestIpAddress(PbOptional.of(clientRequestIpAddress));
        }


        /**
         * Parses the text with InAddress.newInstance, then goes through the InAddress overload,
         * which wraps the result in PbOptional.of, so a string, an address and an optional all
         * reach the same assignment.
         */
        public Builder setClientRequestIpAddress(final String clientRequestIpAddress) {

            return setClientRequestIpAddress(InAddress.newInstance(clientRequestIpAddress));
        }
        

        public String getClientRequestSipUserAgent() {

            return this.clientRequestSipUserAgent;
        }


        public Builder setClientRequestSipUserAgent(final String clientRequestSipUserAgent) {

            PbArguments.checkNotNull(clientRequestSipUserAgent, "clientRequestSipUserAgent");

            this.clientRequestSipUserAgent= clientRequestSipUserAgent;

            return this;
        }


        public String getClientIdentifier() {

            return this.clientIdentifier;
        }


        /**
         * An empty string is accepted here, but store() then leaves this key out.
         */
        public Builder setClientIdentifier(final String clientIdentifier) {

            PbArguments.checkNotNull(clientIdentifier, "clientIdentifier");

            this.clientIdentifier= clientIdentifier;

            return this;
        }


        public boolean isClientSupportsNotification() {

            return this.clientSupportsNotification;
        }


        /**
         * Stored as a primitive; store() writes the key only when the value is true.
         */
        public Builder setClientSupportsNotification(final boolean clientSupportsNotification) {

            PbArguments.checkNotNull(clientSupportsNotification, "clientSupportsNotification");

            this.clientSupportsNotification= clientSupportsNotification;

            return this;
        }


        public PbIntUnsigned getClientReassignCount() {

            return this.clientReassignCount;
        }


        /**
         * Takes a ready PbIntUnsigned; restore gets one from PbIntUnsigned.fromInt. The other
         * counter setters below work the same way.
         */
        public Builder setClientReassignCount(final PbIntUnsigned clientReassignCount) {

            PbArguments.checkNotNull(clientReassignCount, "clientReassignCount");

            this.clientReassignCount= clientReassignCount;

            return this;
        }


        public PbIntUnsigned  getClientWakeupCount() {

            return this.clientWakeupCount;
        }


        public Builder setClientWakeupCount(final PbIntUnsigned clientWakeupCount) {

            PbArguments.checkNotNull(clientWakeupCount, "clientWakeupCount");

            this.clientWakeupCount= clientWakeupCount;

            return this;
        }


        public PbIntUnsigned  getClientWakeupExpired() {

            return this.clientWakeupExpired;
        }


        public Builder setClientWakeupExpired(final PbIntUnsigned clientWakeupExpired) {

            PbArguments.checkNotNull(clientWakeupExpired, "clientWakeupExpired");

            this.clientWakeupExpired= clientWakeupExpired;

            return this;
        }


        public PbIntUnsigned  getClientWakeupFailed() {

            return this.clientWakeupFailed;
        }


        public Builder setClientWakeupFailed(final PbIntUnsigned clientWakeupFailed) {

            PbArguments.checkNotNull(clientWakeupFailed, "clientWakeupFailed");

            this.clientWakeupFailed= clientWakeupFailed;

            return this;
        }


        /**
         * Creates a new immutable instance on each call, so one builder can be changed and built
         * again to produce several different values.
         */
        public NodeDetailStatusRegisteredClient build() {

            return new NodeDetailStatusRegisteredClient(this);
        }


        public PbStore store() {

            // Builds a temporary instance just to serialize it, so the result reflects the
            // builder's current fields.
            return build().store();
        }


        @Override
        public int hashCode() {

            // Builds a new instance on every call, and the value is not cached. It therefore
            // changes after any setter call, so a builder changed while held in a hash-based
            // collection can no longer be found there.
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

            final Builder other= (Builder)obj;

            // Two builders are equal when the instances they would build are equal, even if they
            // were created through different entry points.
            return build().equals(other.build());
        }


        @Override
        public String toString() {

            // Gives the same text as the built instance, which is the store form of the current
            // fields.
            return build().toString();
        }
    }


    /**
     * Maps each field to the fixed key it has in the PbStore. These strings are the persisted key
     * names, so changing one means stores written with the old name no longer restore that field.
     */
    private static enum Values implements PbStoreField {

        CLIENT_USER_NAME("clientUserName"),
        CLIENT_ADDRESS_OF_RECORD_IRI("clientAddressOfRecordIri"),
        CLIENT_ADDRESS_OF_RECORD_NAME("clientAddressOfRecordName"),
        CLIENT_BINDING_ADDRESS_IRI("clientBindingAddressIri"),
        CLIENT_BINDING_ADDRESS_NAME("clientBindingAddressName"),
        CLIENT_REGISTER_TIME("clientRegisterTime"),
        CLIENT_LAST_REFRESH_TIME("clientLastRefreshTime"),
        CLIENT_EXPIRES_TIME("clientExpiresTime"),
        CLIENT_REQUEST_IP_ADDRESS("clientRequestIpAddress"),
        CLIENT_REQUEST_SIP_USER_AGENT("clientRequestSipUserAgent"),
        CLIENT_IDENTIFIER("clientIdentifier"),
        CLIENT_SUPPORTS_NOTIFICATION("clientSupportsNotification"),
        CLIENT_REASSING_COUNT("clientReassignCount"),
        CLIENT_WAKEUP_COUNT("clientWakeupCount"),
        CLIENT_WAKEUP_EXPIRED("clientWakeupExpired"),
        CLIENT_WAKEUP_FAILED("clientWakeupFailed");

        private final PbStoreAddress address;


        private Values(final String address) {

            PbArguments.checkNotNull(address, "address");

            // Each address is created once, when the enum constant is initialized, and reused for
            // every store and restore call.
            this.address= PbStoreAddress.newInstance(address);
        }


        @Override
        public PbStoreAddress getAddress() {

            return this.address;
        }
    }
}
