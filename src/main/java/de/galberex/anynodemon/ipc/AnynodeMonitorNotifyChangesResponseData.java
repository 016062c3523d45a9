/*
 * Keeps 24 boolean change flags in an immutable value object and converts it to and from a PbStore
 * whose keys come from the private Values enum. Every instance comes from the nested Builder:
 * newInstance starts all false, copyOf and newBuilder start from an existing instance, and restore
 * reads whatever flags a store holds. build then copies the builder's current flags into a new
 * object. store() writes each flag under its Values address and Builder.restore reads the same
 * addresses, so the two stay symmetric only while both use the same constants. equals compares
 * every flag, hashCode caches a 31-based combination of them, and the Builder's equals, hashCode
 * and toString each delegate to a freshly built instance.
 */
package de.galberex.anynodemon.ipc;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * The AnyNodeMonitor response
 */
public final class AnynodeMonitorNotifyChangesResponseData {

    /**
     * Every flag is false here, because a fresh builder leaves all of them at the Java default.
     */
    private final static AnynodeMonitorNotifyChangesResponseData DEFAULT_INSTANCE = new AnynodeMonitorNotifyChangesResponseData(Builder.newInstance());

    /**
     * Each flag is final and assigned once in the constructor. Every flag also appears in the
     * Builder fields, the copy constructor, store(), Builder.restore, hashCode, equals and Values.
     * A flag added to only some of these places would be dropped on a round trip or ignored by
     * equality.
     */
    private final boolean activeCallsChanged;
    private final boolean activeCallsCounterChanged;
    private final boolean callHistoryDatabaseChanged;
    private final boolean eventlogDatabaseChanged;
    private final boolean statisticsChanged;
    private final boolean systemInfoChanged;
    private final boolean nodeInfoChanged;
    private final boolean nodeStatusChanged;
    private final boolean routeInfoChanged;
    private final boolean networkChanged;
    private final boolean registrationChanged;
    private final boolean ldapChanged;
    private final boolean aadChanged;
    private final boolean numvalrtChanged;
    private final boolean restrtChanged;
    private final boolean usrldapChanged;
    private final boolean usrdbChanged;
    private final boolean usrrtChanged;
    private final boolean licensesChanged;
    private final boolean certificatesChanged;
    private final boolean configChanged;
    private final boolean conditionChanged;
    private final boolean resourceUsageChanged;
    private final boolean versionUcmaChanged;

    /**
     * Caches the hash code. Zero means it has not been computed yet. Every field is final, so two
     * threads that compute it at the same time store the same value.
     */
    private int hash;

    /**
     * Returns the same shared object on every call, built from an untouched builder. Instances
     * built elsewhere with all flags false are equal to it but are different references, so
     * compare them with equals rather than ==.
     */
    public static AnynodeMonitorNotifyChangesResponseData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Flags missing from the store come back as false, so a store with no entries restores to an
     * instance equal to the default instance.
     */
    public static AnynodeMonitorNotifyChangesResponseData restore(PbStore store) {
        // Builder.restore performs the null check and every lookup, and build() then copies the
        // result. Each call therefore returns a new object, even when the same store is passed
        // twice.
        return Builder.restore(store).build();
    }

    /**
     * Copies every flag by value. Later changes to the builder never reach an instance that is
     * already built.
     */
    private AnynodeMonitorNotifyChangesResponseData(final Builder builder) {
        // A null builder fails here before any field is read. The two callers in this file, the
        // DEFAULT_INSTANCE initializer and Builder.build, both pass a non-null builder.
        PbArguments.checkNotNull(builder, "builder");

        // Each assignment reads the builder field of the same name. The builder is read only here
        // and never kept, so the new instance holds no reference back to it.
        this.activeCallsChanged = builder.activeCallsChanged;
        this.activeCallsCounterChanged = builder.activeCallsCounterChanged;
        this.callHistoryDatabaseChanged = builder.callHistoryDatabaseChanged;
        this.eventlogDatabaseChanged = builder.eventlogDatabaseChanged;
        this.statisticsChanged = builder.statisticsChanged;
        this.systemInfoChanged = builder.systemInfoChanged;
        this.nodeInfoChanged = builder.nodeInfoChanged;
        this.nodeStatusChanged = builder.nodeStatusChanged;
        this.routeInfoChanged = builder.routeInfoChanged;
        this.networkChanged = builder.networkChanged;
        this.registrationChanged = builder.registrationChanged;
        this.ldapChanged = builder.ldapChanged;
        this.aadChanged = builder.aadChanged;
        this.numvalrtChanged = builder.numvalrtChanged;
        this.restrtChanged = builder.restrtChanged;
        this.usrldapChanged = builder.usrldapChanged;
        this.usrdbChanged = builder.usrdbChanged;
        this.usrrtChanged = builder.usrrtChanged;
        this.licensesChanged = builder.licensesChanged;
        this.certificatesChanged = builder.certificatesChanged;
        this.configChanged = builder.configChanged;
        this.conditionChanged = builder.conditionChanged;
        this.resourceUsageChanged = builder.resourceUsageChanged;
        this.versionUcmaChanged = builder.versionUcmaChanged;
    }

    /**
     * Getters return the final fields directly. Because the fields are final and set in the
     * constructor, Java guarantees that any thread that obtains the reference sees the values the
     * constructor wrote.
     */
    public boolean isActiveCallsChanged() {
        return activeCallsChanged;
    }

    public boolean isActiveCallsCounterChanged() {
        return activeCallsCounterChanged;
    }

    public boolean isCallHistoryDatabaseChanged() {
        return callHistoryDatabaseChanged;
    }

    public boolean isEventlogDatabaseChanged() {
        return eventlogDatabaseChanged;
    }

    public boolean isStatisticsChanged() {
        return statisticsChanged;
    }

    public boolean isSystemInfoChanged() {
        return systemInfoChanged;
    }

    public boolean isNodeInfoChanged() {
        return nodeInfoChanged;
    }

    public boolean isNodeStatusChanged() {
        return nodeStatusChanged;
    }

    public boolean isRouteInfoChanged() {
        return routeInfoChanged;
    }

    public boolean isNetworkChanged() {
        return networkChanged;
    }

    public boolean isRegistrationChanged() {
        return registrationChanged;
    }

    public boolean isLdapChanged() {
        return ldapChanged;
    }

    public boolean isAadChanged() {
        return aadChanged;
    }

    public boolean isNumvalrtChanged() {
        return numvalrtChanged;
    }

    public boolean isRestrtChanged() {
        return restrtChanged;
    }

    public boolean isUsrldapChanged() {
        return usrldapChanged;
    }

    public boolean isUsrdbChanged() {
        return usrdbChanged;
    }

    public boolean isUsrrtChanged() {
        return usrrtChanged;
    }

    public boolean isLicensesChanged() {
        return licensesChanged;
    }

    public boolean isCertificatesChanged() {
        return certificatesChanged;
    }

    public boolean isConfigChanged() {
        return configChanged;
    }

    public boolean isConditionChanged() {
        return conditionChanged;
    }

    public boolean isResourceUsageChanged() {
        return resourceUsageChanged;
    }

    public boolean isVersionUcmaChanged() {
        return versionUcmaChanged;
    }

    /**
     * Writes all 24 flags, including the false ones. A store produced here always has every key,
     * so restoring it gives an instance equal to this one.
     */
    public PbStore store() {
        // A new store builder is made per call, so two calls on the same instance produce two
        // separate stores with the same contents.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Keys come from the Values enum. Reading and writing through the same constants keeps
        // store() and Builder.restore in step.
        storeBuilder.setValueBool(Values.ACTIVE_CALLS_CHANGED.getAddress(), activeCallsChanged);
        // The same address object is used on every call, because each Values constant creates its
        // PbStoreAddress only once, in its constructor.
        storeBuilder.setValueBool(Values.ACTIVE_CALLS_COUNTER_CHANGED.getAddress(), activeCallsCounterChanged);
        storeBuilder.setValueBool(Values.CALL_HISTORY_DATABASE_CHANGED.getAddress(), callHistoryDatabaseChanged);
        storeBuilder.setValueBool(Values.EVENTLOG_DATABASE_CHANGED.getAddress(), eventlogDatabaseChanged);
        storeBuilder.setValueBool(Values.STATISTICS_CHANGED.getAddress(), statisticsChanged);
        storeBuilder.setValueBool(Values.SYSTEM_INFO_CHANGED.getAddress(), systemInfoChanged);
        storeBuilder.setValueBool(Values.NODE_INFO_CHANGED.getAddress(), nodeInfoChanged);
        storeBuilder.setValueBool(Values.NODE_STATUS_CHANGED.getAddress(), nodeStatusChanged);
        storeBuilder.setValueBool(Values.ROUTE_INFO_CHANGED.getAddress(), routeInfoChanged);
        storeBuilder.setValueBool(Values.NETWORK_CHANGED.getAddress(), networkChanged);
        storeBuilder.setValueBool(Values.REGISTRATION_CHANGED.getAddress(), registrationChanged);
        storeBuilder.setValueBool(Values.LDAP_CHANGED.getAddress(), ldapChanged);
        // Each call pairs one Values constant with the field of the same name. Pairing a constant
        // with the wrong field would swap two flags on restore without any error.
        storeBuilder.setValueBool(Values.AAD_CHANGED.getAddress(), aadChanged);
        storeBuilder.setValueBool(Values.NUMVALRT_CHANGED.getAddress(), numvalrtChanged);
        storeBuilder.setValueBool(Values.RESTRT_CHANGED.getAddress(), restrtChanged);
        storeBuilder.setValueBool(Values.USRLDAP_CHANGED.getAddress(), usrldapChanged);
        storeBuilder.setValueBool(Values.USRDB_CHANGED.getAddress(), usrdbChanged);
        storeBuilder.setValueBool(Values.USRRT_CHANGED.getAddress(), usrrtChanged);
        storeBuilder.setValueBool(Values.LICENSES_CHANGED.getAddress(), licensesChanged);
        storeBuilder.setValueBool(Values.CERTIFICATES_CHANGED.getAddress(), certificatesChanged);
        // Config is written before condition here and in restore, while the Builder declares the
        // two fields in the opposite order. Field order has no effect on what is stored.
        storeBuilder.setValueBool(Values.CONFIG_CHANGED.getAddress(), configChanged);
        storeBuilder.setValueBool(Values.CONDITION_CHANGED.getAddress(), conditionChanged);
        storeBuilder.setValueBool(Values.RESOURCE_USAGE_CHANGED.getAddress(), resourceUsageChanged);
        storeBuilder.setValueBool(Values.VERSION_UCMA_CHANGED.getAddress(), versionUcmaChanged);

        // build() fixes the 24 entries into the returned store. This instance is left unchanged
        // and keeps no reference to the store builder.
        return storeBuilder.build();
    }


    /**
     * The returned builder starts from this instance's flags. Changing it leaves this instance as
     * it is.
     */
    public Builder newBuilder() {
        // Passing this cannot trip the null check in copyOf. Example:
        // getDefaultInstance().newBuilder().setLdapChanged(true).build() gives a new instance with
        // only ldapChanged true, while the default instance stays all false.
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The result could itself be zero. In that case it is recomputed on every call, which
        // gives the same answer each time.
        if (hash == 0) {
            // Combines the flags with the usual 31-multiplier scheme. The order of the lines
            // changes the value but not whether it agrees with equals, which compares the same 24
            // flags.
            int result = 1;
            // Worked start: result is 1, then becomes 31 * 1 +
            // Booleans.hashCode(activeCallsChanged). Each later line multiplies the running value
            // by 31 before adding the next flag's code. Java defines int overflow to wrap without
            // error, so large intermediate values do not stop the computation.
            result = 31 * result + Booleans.hashCode(activeCallsChanged);
            result = 31 * result + Booleans.hashCode(activeCallsCounterChanged);
            result = 31 * result + Booleans.hashCode(callHistoryDatabaseChanged);
            result = 31 * result + Booleans.hashCode(eventlogDatabaseChanged);
            // From here the order differs from the field declarations. Certificates, config and
            // licenses come early, and statistics and systemInfo come late. Changing this order
            // changes every computed hash but keeps it consistent with equals.
            result = 31 * result + Booleans.hashCode(certificatesChanged);
            result = 31 * result + Booleans.hashCode(configChanged);
            result = 31 * result + Booleans.hashCode(licensesChanged);
            result = 31 * result + Booleans.hashCode(nodeInfoChanged);
            result = 31 * result + Booleans.hashCode(nodeStatusChanged);
            result = 31 * result + Booleans.hashCode(routeInfoChanged);
            result = 31 * result + Booleans.hashCode(networkChanged);
            result = 31 * result + Booleans.hashCode(registrationChanged);
            result = 31 * result + Booleans.hashCode(ldapChanged);
            // Each step is result = 31 * result + code. A flag higher in the list is therefore
            // multiplied by 31 more times than one lower down, so swapping the values of two flags
            // usually changes the hash.
            result = 31 * result + Booleans.hashCode(aadChanged);
            result = 31 * result + Booleans.hashCode(numvalrtChanged);
            result = 31 * result + Booleans.hashCode(restrtChanged);
            result = 31 * result + Booleans.hashCode(usrldapChanged);
            result = 31 * result + Booleans.hashCode(usrdbChanged);
            result = 31 * result + Booleans.hashCode(usrrtChanged);
            result = 31 * result + Booleans.hashCode(statisticsChanged);
            result = 31 * result + Booleans.hashCode(systemInfoChanged);
            result = 31 * result + Booleans.hashCode(conditionChanged);
            result = 31 * result + Booleans.hashCode(resourceUsageChanged);
            result = 31 * result + Booleans.hashCode(versionUcmaChanged);

            // Writing an int is atomic in Java. A racing reader sees either 0, which makes it
            // compute the value itself, or the finished value.
            hash = result;
        }
        // If the computed result is 0, the cache stays 0 and the next call recomputes it.
        // Otherwise later calls return here without touching the flags.
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        // Same reference is equal without comparing any fields.
        if (this == obj) {
            return true;
        }

        // instanceof is false for null, so equals(null) returns false. The class is final, so no
        // subclass can break symmetry.
        if (obj instanceof AnynodeMonitorNotifyChangesResponseData == false) {
            return false;
        }

        // The cast cannot fail, because the instanceof check above already ruled out null and
        // other types.
        final AnynodeMonitorNotifyChangesResponseData other = (AnynodeMonitorNotifyChangesResponseData) obj;

        /**
         * A hash of 0 means not yet computed; two different computed hashes mean the objects differ.
         */
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            // Reads the other object's cache field directly and never computes it, so this
            // shortcut costs nothing. Example: if this hash is 42 and the other's is 17, the
            // objects are unequal. If either is 0, the field comparisons below decide.
            return false;
        }

        // Every flag must match. The flags checked here are the same set that hashCode combines,
        // so equal objects always have equal hashes.
        if (activeCallsChanged != other.activeCallsChanged) {
            return false;
        }

        if (activeCallsCounterChanged != other.activeCallsCounterChanged) {
            return false;
        }

        if (callHistoryDatabaseChanged != other.callHistoryDatabaseChanged) {
            return false;
        }

        if (eventlogDatabaseChanged != other.eventlogDatabaseChanged) {
            return false;
        }

        // Flags are compared in the same order that hashCode combines them. The order only affects
        // which mismatch returns first, not the result.
        if (certificatesChanged != other.certificatesChanged) {
            return false;
        }

        if (configChanged != other.configChanged) {
            return false;
        }

        if (licensesChanged != other.licensesChanged) {
            return false;
        }

        if (nodeInfoChanged != other.nodeInfoChanged) {
            return false;
        }

        if (nodeStatusChanged != other.nodeStatusChanged) {
            return false;
        }

        if (routeInfoChanged != other.routeInfoChanged) {
            return false;
        }

        if (networkChanged != other.networkChanged) {
            return false;
        }

        if (registrationChanged != other.registrationChanged) {
            return false;
        }

        if (ldapChanged != other.ldapChanged) {
            return false;
        }

        if (aadChanged != other.aadChanged) {
            return false;
        }

        if (numvalrtChanged != other.numvalrtChanged) {
            return false;
        }

        if (restrtChanged != other.restrtChanged) {
            return false;
        }

        if (usrldapChanged != other.usrldapChanged) {
            return false;
        }

        if (usrdbChanged != other.usrdbChanged) {
            return false;
        }

        if (usrrtChanged != other.usrrtChanged) {
            return false;
        }

        // statisticsChanged and systemInfoChanged are checked late, as in hashCode, even though
        // they are declared early.
        if (statisticsChanged != other.statisticsChanged) {
            return false;
        }

        if (systemInfoChanged != other.systemInfoChanged) {
            return false;
        }

        if (conditionChanged != other.conditionChanged) {
            return false;
        }

        if (resourceUsageChanged != other.resourceUsageChanged) {
            return false;
        }

        if (versionUcmaChanged != other.versionUcmaChanged) {
            return false;
        }

        // All 24 flags matched.
        return true;
    }

    @Override
    public String toString() {
        // Builds a new Store on every call, so the text shows the same keys and values that
        // store() would write.
        return store().toString();
    }

    /**
     * Mutable companion of the data class. Setters change this builder in place, and build() takes
     * a snapshot of it.
     */
    public static final class Builder {

        /**
         * Flags start false through Java's default field values, and newInstance relies on that.
         * The fields are plain and unsynchronized, so a builder changed on one thread and read on
         * another has no visibility guarantee.
         */
        private boolean activeCallsChanged;
        private boolean activeCallsCounterChanged;
        private boolean callHistoryDatabaseChanged;
        private boolean eventlogDatabaseChanged;
        private boolean statisticsChanged;
        private boolean systemInfoChanged;
        private boolean nodeInfoChanged;
        private boolean nodeStatusChanged;
        private boolean routeInfoChanged;
        private boolean networkChanged;
        private boolean registrationChanged;
        private boolean ldapChanged;
        private boolean aadChanged;
        private boolean numvalrtChanged;
        private boolean restrtChanged;
        private boolean usrldapChanged;
        private boolean usrdbChanged;
        private boolean usrrtChanged;
        private boolean licensesChanged;
        private boolean certificatesChanged;
        /**
         * conditionChanged is declared before configChanged here but after it in the data class.
         * Declaration order has no effect on copying, storing or comparing.
         */
        private boolean conditionChanged;
        private boolean configChanged;
        private boolean resourceUsageChanged;
        private boolean versionUcmaChanged;

        /**
         * Every flag starts as false.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * The source must not be null. The copy constructor rejects it.
         */
        public static Builder copyOf(final AnynodeMonitorNotifyChangesResponseData source) {
            return new Builder(source);
        }

        /**
         * Starts from all-false and sets only the flags present in the store. Keys the store lacks
         * stay false, and keys not listed in Values are ignored.
         */
        public static Builder restore(final PbStore store) {
            // A null store is rejected before any lookup.
            PbArguments.checkNotNull(store, "store");

            // The all-false start is what makes missing keys read as false. Restoring into a
            // copyOf builder instead would let missing keys keep the copied values.
            Builder builder = newInstance();

            // An absent key yields an empty Optional. The flag is then left as it was rather than
            // forced to a value.
            final PbOptional<Boolean> activeCallsChanged = store.getValueBool(Values.ACTIVE_CALLS_CHANGED.getAddress());
            // get() runs only after isPresent() has returned true, so it is never called on an
            // empty PbOptional.
            if (activeCallsChanged.isPresent()) {
                builder.setActiveCallsChanged(activeCallsChanged.get());
            }

            // Each block reads one key through the same Values constant that store() writes with,
            // so renaming a key in Values changes both sides at once.
            final PbOptional<Boolean> activeCallsCounterChanged = store.getValueBool(Values.ACTIVE_CALLS_COUNTER_CHANGED.getAddress());
            if (activeCallsCounterChanged.isPresent()) {
                builder.setActiveCallsCounterChanged(activeCallsCounterChanged.get());
            }

            final PbOptional<Boolean> callHistoryDatabaseChanged = store.getValueBool(Values.CALL_HISTORY_DATABASE_CHANGED.getAddress());
            if (callHistoryDatabaseChanged.isPresent()) {
                builder.setCallHistoryDatabaseChanged(callHistoryDatabaseChanged.get());
            }

            final PbOptional<Boolean> eventlogDatabaseChanged = store.getValueBool(Values.EVENTLOG_DATABASE_CHANGED.getAddress());
            if (eventlogDatabaseChanged.isPresent()) {
                builder.setEventlogDatabaseChanged(eventlogDatabaseChanged.get());
            }

            final PbOptional<Boolean> statisticsChanged = store.getValueBool(Values.STATISTICS_CHANGED.getAddress());
            if (statisticsChanged.isPresent()) {
                builder.setStatisticsChanged(statisticsChanged.get());
            }

            final PbOptional<Boolean> systemInfoChanged = store.getValueBool(Values.SYSTEM_INFO_CHANGED.getAddress());
            if (systemInfoChanged.isPresent()) {
                builder.setSystemInfoChanged(systemInfoChanged.get());
            }

            final PbOptional<Boolean> nodeInfoChanged = store.getValueBool(Values.NODE_INFO_CHANGED.getAddress());
            if (nodeInfoChanged.isPresent()) {
                builder.setNodeInfoChanged(nodeInfoChanged.get());
            }

            final PbOptional<Boolean> nodeStatusChanged = store.getValueBool(Values.NODE_STATUS_CHANGED.getAddress());
            if (nodeStatusChanged.isPresent()) {
                builder.setNodeStatusChanged(nodeStatusChanged.get());
            }

            final PbOptional<Boolean> routeInfoChanged = store.getValueBool(Values.ROUTE_INFO_CHANGED.getAddress());
            if (routeInfoChanged.isPresent()) {
                builder.setRouteInfoChanged(routeInfoChanged.get());
            }

            final PbOptional<Boolean> networkChanged = store.getValueBool(Values.NETWORK_CHANGED.getAddress());
            if (networkChanged.isPresent()) {
                builder.setNetworkChanged(networkChanged.get());
            }

            final PbOptional<Boolean> registrationChanged = store.getValueBool(Values.REGISTRATION_CHANGED.getAddress());
            if (registrationChanged.isPresent()) {
                builder.setRegistrationChanged(registrationChanged.get());
            }

            final PbOptional<Boolean> ldapChanged = store.getValueBool(Values.LDAP_CHANGED.getAddress());
            if (ldapChanged.isPresent()) {
                builder.setLdapChanged(ldapChanged.get());
            }

            final PbOptional<Boolean> aadChanged = store.getValueBool(Values.AAD_CHANGED.getAddress());
            if (aadChanged.isPresent()) {
                builder.setAadChanged(aadChanged.get());
            }

            // A store that holds this key with the value false sets the flag to false explicitly.
            // That matches the all-false start, so the result is the same as when the key is
            // missing.
            final PbOptional<Boolean> numvalrtChanged = store.getValueBool(Values.NUMVALRT_CHANGED.getAddress());
            if (numvalrtChanged.isPresent()) {
                builder.setNumvalrtChanged(numvalrtChanged.get());
            }

            final PbOptional<Boolean> restrtChanged = store.getValueBool(Values.RESTRT_CHANGED.getAddress());
            if (restrtChanged.isPresent()) {
                builder.setRestrtChanged(restrtChanged.get());
            }

            // usrldap, usrdb and usrrt are three separate keys and flags, and each lookup sets
            // only its own flag.
            final PbOptional<Boolean> usrldapChanged = store.getValueBool(Values.USRLDAP_CHANGED.getAddress());
            if (usrldapChanged.isPresent()) {
                builder.setUsrldapChanged(usrldapChanged.get());
            }

            final PbOptional<Boolean> usrdbChanged = store.getValueBool(Values.USRDB_CHANGED.getAddress());
            if (usrdbChanged.isPresent()) {
                builder.setUsrdbChanged(usrdbChanged.get());
            }

            final PbOptional<Boolean> usrrtChanged = store.getValueBool(Values.USRRT_CHANGED.getAddress());
            if (usrrtChanged.isPresent()) {
                builder.setUsrrtChanged(usrrtChanged.get());
            }

            final PbOptional<Boolean> licensesChanged = store.getValueBool(Values.LICENSES_CHANGED.getAddress());
            if (licensesChanged.isPresent()) {
                builder.setLicensesChanged(licensesChanged.get());
            }

            final PbOptional<Boolean> certificatesChanged = store.getValueBool(Values.CERTIFICATES_CHANGED.getAddress());
            if (certificatesChanged.isPresent()) {
                builder.setCertificatesChanged(certificatesChanged.get());
            }

            // Config is read before condition, in the same order store() writes them. Lookup order
            // does not change the result, because each key is independent.
            final PbOptional<Boolean> configChanged = store.getValueBool(Values.CONFIG_CHANGED.getAddress());
            if (configChanged.isPresent()) {
                builder.setConfigChanged(configChanged.get());
            }

            final PbOptional<Boolean> conditionChanged = store.getValueBool(Values.CONDITION_CHANGED.getAddress());
            if (conditionChanged.isPresent()) {
                builder.setConditionChanged(conditionChanged.get());
            }

            final PbOptional<Boolean> resourceUsageChanged = store.getValueBool(Values.RESOURCE_USAGE_CHANGED.getAddress());
            if (resourceUsageChanged.isPresent()) {
                builder.setResourceUsageChanged(resourceUsageChanged.get());
            }

            // If the store lacks only this key, the result differs from the stored instance only
            // in versionUcmaChanged, which reads as false.
            final PbOptional<Boolean> versionUcmaChanged = store.getValueBool(Values.VERSION_UCMA_CHANGED.getAddress());
            if (versionUcmaChanged.isPresent()) {
                builder.setVersionUcmaChanged(versionUcmaChanged.get());
            }

            // Returned unbuilt, so callers can adjust flags before calling build().
            return builder;
        }

        /**
         * Reached only through newInstance. The body is empty because every flag already starts
         * false.
         */
        private Builder() {
        }

        /**
         * Takes all 24 flags from the source. A field left out here would silently reset to false
         * in newBuilder() copies.
         */
        private Builder(final AnynodeMonitorNotifyChangesResponseData source) {
            // A null source fails here before any flag is copied, so copyOf never returns a
            // half-filled builder.
            PbArguments.checkNotNull(source, "source");

            // The copy reads the source's private fields directly, which a nested class may do.
            // The builder keeps no reference to the source afterwards.
            activeCallsChanged = source.activeCallsChanged;
            activeCallsCounterChanged = source.activeCallsCounterChanged;
            callHistoryDatabaseChanged = source.callHistoryDatabaseChanged;
            eventlogDatabaseChanged = source.eventlogDatabaseChanged;
            statisticsChanged = source.statisticsChanged;
            systemInfoChanged = source.systemInfoChanged;
            nodeInfoChanged = source.nodeInfoChanged;
            nodeStatusChanged = source.nodeStatusChanged;
            routeInfoChanged = source.routeInfoChanged;
            networkChanged = source.networkChanged;
            registrationChanged = source.registrationChanged;
            ldapChanged = source.ldapChanged;
            aadChanged = source.aadChanged;
            numvalrtChanged = source.numvalrtChanged;
            restrtChanged = source.restrtChanged;
            usrldapChanged = source.usrldapChanged;
            usrdbChanged = source.usrdbChanged;
            usrrtChanged = source.usrrtChanged;
            licensesChanged = source.licensesChanged;
            certificatesChanged = source.certificatesChanged;
            configChanged = source.configChanged;
            conditionChanged = source.conditionChanged;
            resourceUsageChanged = source.resourceUsageChanged;
            versionUcmaChanged = source.versionUcmaChanged;
        }

        /**
         * Builder getters report the current value, which can differ between calls as setters run.
         */
        public boolean isActiveCallsChanged() {
            return activeCallsChanged;
        }

        /**
         * Each setter overwrites the flag and returns this, so calls can be chained, e.g.
         * Builder.newInstance().setActiveCallsChanged(true).setNetworkChanged(true).build().
         */
        public Builder setActiveCallsChanged(final boolean activeCallsChanged) {
            this.activeCallsChanged = activeCallsChanged;

            return this;
        }

        public boolean isActiveCallsCounterChanged() {
            return activeCallsCounterChanged;
        }

        public Builder setActiveCallsCounterChanged(final boolean activeCallsCounterChanged) {
            this.activeCallsCounterChanged = activeCallsCounterChanged;

            return this;
        }

        public boolean isCallHistoryDatabaseChanged() {
            return callHistoryDatabaseChanged;
        }

        public Builder setCallHistoryDatabaseChanged(final boolean callHistoryDatabaseChanged) {
            PbArguments.checkNotNull(callHistoryDatabaseChanged, "callHistoryDatabaseChanged");
            this.callHistoryDatabaseChanged = callHistoryDatabaseChanged;

            return this;
        }

        public boolean isEventlogDatabaseChanged() {
            return eventlogDatabaseChanged;
        }

        public Builder setEventlogDatabaseChanged(final boolean eventlogDatabaseChanged) {
            PbArguments.checkNotNull(eventlogDatabaseChanged, "eventlogDatabaseChanged");
            this.eventlogDatabaseChanged = eventlogDatabaseChanged;

            return this;
        }

        public boolean isStatisticsChanged() {
            return statisticsChanged;
        }

        public Builder setStatisticsChanged(final boolean statisticsChanged) {
            this.statisticsChanged = statisticsChanged;

            return this;
        }

        public boolean isSystemInfoChanged() {
            return systemInfoChanged;
        }

        public Builder setSystemInfoChanged(final boolean systemInfoChanged) {
            this.systemInfoChanged = systemInfoChanged;

            return this;
        }

        public boolean isNodeInfoChanged() {
            return nodeInfoChanged;
        }

        public Builder setNodeInfoChanged(final boolean nodeInfoChanged) {
            this.nodeInfoChanged = nodeInfoChanged;

            return this;
        }

        public boolean isNodeStatusChanged() {
            return nodeStatusChanged;
        }

        public Builder setNodeStatusChanged(final boolean nodeStatusChanged) {
            this.nodeStatusChanged = nodeStatusChanged;

            return this;
        }

        public boolean isRouteInfoChanged() {
            return routeInfoChanged;
        }

        public Builder setRouteInfoChanged(final boolean routeInfoChanged) {
            this.routeInfoChanged = routeInfoChanged;

            return this;
        }

        public boolean isNetworkChanged() {
            return networkChanged;
        }

        public Builder setNetworkChanged(final boolean networkChanged) {
            this.networkChanged = networkChanged;

            return this;
        }

        public boolean isRegistrationChanged() {
            return registrationChanged;
        }

        public Builder setRegistrationChanged(final boolean registrationChanged) {
            this.registrationChanged = registrationChanged;

            return this;
        }

        public boolean isLdapChanged() {
            return ldapChanged;
        }

        /**
         * Setting a flag to the value it already holds has no visible effect. The builder keeps no
         * record of which flags were set explicitly.
         */
        public Builder setLdapChanged(final boolean ldapChanged) {
            this.ldapChanged = ldapChanged;

            return this;
        }

        public boolean isAadChanged() {
            return aadChanged;
        }

        public Builder setAadChanged(final boolean aadChanged) {
            this.aadChanged = aadChanged;

            return this;
        }

        public boolean isNumvalrtChanged() {
            return numvalrtChanged;
        }

        public Builder setNumvalrtChanged(final boolean numvalrtChanged) {
            PbArguments.checkNotNull(numvalrtChanged, "numvalrtChanged");
            this.numvalrtChanged = numvalrtChanged;

            return this;
        }

        public boolean isRestrtChanged() {
            return restrtChanged;
        }

        public Builder setRestrtChanged(final boolean restrtChanged) {
            this.restrtChanged = restrtChanged;

            return this;
        }

        public boolean isUsrldapChanged() {
            return usrldapChanged;
        }

        public Builder setUsrldapChanged(final boolean usrldapChanged) {
            this.usrldapChanged = usrldapChanged;

            return this;
        }

        public boolean isUsrdbChanged() {
            return usrdbChanged;
        }

        public Builder setUsrdbChanged(final boolean usrdbChanged) {
            this.usrdbChanged = usrdbChanged;

            return this;
        }

        public boolean isUsrrtChanged() {
            return usrrtChanged;
        }

        public Builder setUsrrtChanged(final boolean usrrtChanged) {
            this.usrrtChanged = usrrtChanged;

            return this;
        }

        public boolean isLicensesChanged() {
            return licensesChanged;
        }

        public Builder setLicensesChanged(final boolean licensesChanged) {
            this.licensesChanged = licensesChanged;

            return this;
        }

        public boolean isCertificatesChanged() {
            return certificatesChanged;
        }

        public Builder setCertificatesChanged(final boolean certificatesChanged) {
            this.certificatesChanged = certificatesChanged;

            return this;
        }

        public boolean isConfigChanged() {
            return configChanged;
        }

        public Builder setConfigChanged(final boolean configChanged) {
            this.configChanged = configChanged;

            return this;
        }

        public boolean isConditionChanged() {
            return conditionChanged;
        }

        public void setConditionChanged(final boolean conditionChanged) {
            // A later call overwrites an earlier one, and only the value current at build() time
            // ends up in an instance.
            this.conditionChanged = conditionChanged;
        }

        public boolean isResourceUsageChanged() {
            return resourceUsageChanged;
        }

        public Builder setResourceUsageChanged(final boolean resourceUsageChanged) {
            this.resourceUsageChanged = resourceUsageChanged;

            return this;
        }

        public boolean isVersionUcmaChanged() {
            return versionUcmaChanged;
        }

        public Builder setVersionUcmaChanged(final boolean versionUcmaChanged) {
            this.versionUcmaChanged = versionUcmaChanged;

            return this;
        }

        /**
         * Each call returns a new instance. The builder stays usable afterwards, and later changes
         * do not affect instances already built.
         */
        public AnynodeMonitorNotifyChangesResponseData build() {
            // Example: calling build() twice on an unchanged builder gives two distinct objects.
            // equals is true for them, their hashCode matches, and each has its own empty hash
            // cache.
            return new AnynodeMonitorNotifyChangesResponseData(this);
        }

        /**
         * Snapshot of the current flags. It does not track later setter calls.
         */
        public PbStore store() {
            // Reuses the data class's store() so the builder never writes keys itself. The
            // temporary instance is discarded once the store is made.
            return build().store();
        }

        /**
         * Built from the current flags, so the value changes whenever a setter is called. A
         * builder used as a hash key must not be changed while it is stored.
         */
        @Override
        public int hashCode() {
            // The fresh instance starts with an empty cache, so the hash is recomputed on every
            // call. Builders that are equal under equals build equal instances and therefore get
            // equal hashes.
            return build().hashCode();
        }

        /**
         * Two builders are equal when instances built from them would be equal. It compares their
         * current flags, not their identity.
         */
        @Override
        public boolean equals(final Object obj) {
            // A builder is equal to itself without building anything.
            if (this == obj) {
                return true;
            }

            // instanceof is false for null and for instances of the data class. A builder is
            // therefore never equal to a built instance, even when the flags are the same.
            if (obj instanceof Builder == false) {
                return false;
            }

            // The cast is valid after the instanceof check.
            final Builder other = (Builder) obj;

            // Builds both sides on each call. This costs two allocations per comparison.
            return build().equals(other.build());
        }

        /**
         * Rebuilds a store on every call, so printing a builder costs one instance and one store.
         */
        @Override
        public String toString() {
            // Same text as toString() of the instance this builder would build now.
            return build().toString();
        }
    }

    /**
     * Store keys for each flag. The strings are the names written into and read from a Store.
     * Renaming one means stores written with the old name no longer restore that flag, which then
     * reads as false.
     */
    private static enum Values implements PbStoreField {
        /**
         * Each name must be unique. Two constants with the same string would make two flags share
         * a single store entry.
         */
        ACTIVE_CALLS_CHANGED("activeCallsChanged"),
        /**
         * Constants are declared in field order. store() and restore refer to them by name, so
         * reordering the constants does not change the stored keys.
         */
        ACTIVE_CALLS_COUNTER_CHANGED("activeCallsCounterChanged"),
        CALL_HISTORY_DATABASE_CHANGED("callHistoryDatabaseChanged"),
        EVENTLOG_DATABASE_CHANGED("eventlogDatabaseChanged"),
        STATISTICS_CHANGED("statisticsChanged"),
        SYSTEM_INFO_CHANGED("systemInfoChanged"),
        NODE_INFO_CHANGED("nodeInfoChanged"),
        NODE_STATUS_CHANGED("nodeStatusChanged"),
        ROUTE_INFO_CHANGED("routeInfoChanged"),
        NETWORK_CHANGED("networkChanged"),
        REGISTRATION_CHANGED("registrationChanged"),
        LDAP_CHANGED("ldapChanged"),
        AAD_CHANGED("aadChanged"),
        /**
         * The strings are used exactly as given, odd spellings included. Changing the casing of
         * one changes its key.
         */
        NUMVALRT_CHANGED("numvalrtChanged"),
        RESTRT_CHANGED("restrtChanged"),
        USRLDAP_CHANGED("usrldapChanged"),
        USRDB_CHANGED("usrdbChanged"),
        USRRT_CHANGED("usrrtChanged"),
        LICENSES_CHANGED("licensesChanged"),
        CERTIFICATES_CHANGED("certificatesChanged"),
        CONFIG_CHANGED("configChanged"),
        CONDITION_CHANGED("conditionChanged"),
        RESOURCE_USAGE_CHANGED("resourceUsageChanged"),
        /**
         * The semicolon ends the constant list. The field and constructor below are shared by all
         * 24 constants.
         */
        VERSION_UCMA_CHANGED("versionUcmaChanged");

        /**
         * One address per constant, assigned once in the constructor and never changed.
         */
        private final PbStoreAddress address;

        /**
         * The address is created once per constant when the enum loads and is reused for every
         * store and restore call.
         */
        private Values(String address) {
            // A null name is rejected before the address is made.
            PbArguments.checkNotNull(address, "address");
            // If checkNotNull or newInstance throws here, initialisation of Values fails. Java
            // then makes every later use of any key fail as well, as it does for any failed class
            // initialiser.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            // Returns the stored address object itself, the same one on every call for a given
            // constant.
            return address;
        }
    }
}
