/*
 * Holds an immutable snapshot of a hot-standby pair's status as fifteen optional values, any of
 * which may be absent, and converts it to and from a PbStore of named entries. Every instance is
 * made from a Builder: callers fill one through setters, copyOf or restore, then build() hands it
 * to the constructor, which copies the builder's fifteen optionals into final fields. store writes
 * each present value under the address held by the matching Values constant, and Builder.restore
 * reads the same addresses back, so the two must stay in step. equals, hashCode and toString are
 * defined on the field values, and the Builder's versions of them work by building a fresh
 * instance.
 */
package de.galberex.anfe_ipcx.hot_standby.status;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Implements PbToStoreConvertible through store(PbStoreOptions). The class is not final, and
 * equals uses instanceof, so a subclass instance can compare equal to a plain one when all fifteen
 * fields match.
 */
public class AnfeIpcxHotStandbyStatus implements PbToStoreConvertible {

    /**
     * Built from a Builder on which no setter was called, so every field is empty and store on it
     * writes no entries. It is created during class initialisation and shared by every caller of
     * getDefaultInstance.
     */
    private static final AnfeIpcxHotStandbyStatus DEFAULT_INSTANCE = new AnfeIpcxHotStandbyStatus(Builder.newInstance());

    /**
     * Returns the same object on every call; sharing it works because its fields are final and the
     * class exposes no setters, only newBuilder for making changed copies.
     */
    public static AnfeIpcxHotStandbyStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shorthand for Builder.restore(store).build(); any field whose stored entry does not parse to
     * a value stays empty in the result.
     */
    public static AnfeIpcxHotStandbyStatus restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Each field is a PbOptional so that an unset value is an empty optional rather than null. The
     * Builder starts all fifteen at PbOptional.empty(), and every optional-taking setter passes
     * its argument through checkNotNull before assigning it, so the fields here are expected to be
     * non-null optionals.
     */
    private final PbOptional<CsObjectRecordName> hotStandbyId;
    private final PbOptional<AnfeIpcxHotStandbySystemStatus> mainStatus;
    private final PbOptional<Boolean> mainLinkActive;
    private final PbOptional<AnfeIpcxHotStandbySystemStatus> standbyStatus;
    private final PbOptional<Boolean> standbyLinkActive;
    private final PbOptional<AnfeIpcxHotStandbyLinkStatus> linkStatus;
    private final PbOptional<AnfeIpcxHotStandbyMasterRoleStatus> mainRoleStatus;
    private final PbOptional<AnfeIpcxHotStandbySlaveRoleStatus> standbyRoleStatus;
    private final PbOptional<Boolean> handoverPossible;
    private final PbOptional<Boolean> recoveryPossible;
    private final PbOptional<Boolean> onlyImmediateRoleChangePossible;
    private final PbOptional<Boolean> mainEnabled;
    private final PbOptional<Boolean> mainSetEnabledPossible;
    private final PbOptional<Boolean> standbyEnabled;
    private final PbOptional<Boolean> standbySetEnabledPossible;
    /**
     * Lazily filled cache for hashCode, where 0 means not yet computed. It is the only non-final
     * field; hashCode writes it and equals reads it for a quick mismatch check.
     */
    private int hash;

    /**
     * Copies the builder's optionals by reference at this moment. Later setter calls on the same
     * builder replace the builder's own fields and leave this instance unchanged, so one builder
     * can produce several differing instances.
     */
    public AnfeIpcxHotStandbyStatus(Builder builder) {
        checkNotNull(builder, "builder");
        this.hotStandbyId = builder.hotStandbyId;
        this.mainStatus = builder.mainStatus;
        this.mainLinkActive = builder.mainLinkActive;
        this.standbyStatus = builder.standbyStatus;
        this.standbyLinkActive = builder.standbyLinkActive;
        this.linkStatus = builder.linkStatus;
        this.mainRoleStatus = builder.mainRoleStatus;
        this.standbyRoleStatus = builder.standbyRoleStatus;
        this.handoverPossible = builder.handoverPossible;
        this.recoveryPossible = builder.recoveryPossible;
        this.onlyImmediateRoleChangePossible = builder.onlyImmediateRoleChangePossible;
        this.mainEnabled = builder.mainEnabled;
        this.mainSetEnabledPossible = builder.mainSetEnabledPossible;
        this.standbyEnabled = builder.standbyEnabled;
        this.standbySetEnabledPossible = builder.standbySetEnabledPossible;
    }

    /**
     * Getters return the stored optional itself. An empty result means the value was never set, or
     * that restore found no entry it could parse for it.
     */
    public PbOptional<CsObjectRecordName> getHotStandbyId() {
        return this.hotStandbyId;
    }

    public PbOptional<AnfeIpcxHotStandbySystemStatus> getMainStatus() {
        return this.mainStatus;
    }

    public PbOptional<Boolean> getMainLinkActive() {
        return this.mainLinkActive;
    }

    public PbOptional<AnfeIpcxHotStandbySystemStatus> getStandbyStatus() {
        return this.standbyStatus;
    }

    public PbOptional<Boolean> getStandbyLinkActive() {
        return this.standbyLinkActive;
    }

    public PbOptional<AnfeIpcxHotStandbyLinkStatus> getLinkStatus() {
        return this.linkStatus;
    }

    public PbOptional<AnfeIpcxHotStandbyMasterRoleStatus> getMainRoleStatus() {
        return this.mainRoleStatus;
    }

    public PbOptional<AnfeIpcxHotStandbySlaveRoleStatus> getStandbyRoleStatus() {
        return this.standbyRoleStatus;
    }

    public PbOptional<Boolean> getHandoverPossible() {
        return this.handoverPossible;
    }

    public PbOptional<Boolean> getRecoveryPossible() {
        return this.recoveryPossible;
    }

    public PbOptional<Boolean> getOnlyImmediateRoleChangePossible() {
        return this.onlyImmediateRoleChangePossible;
    }

    public PbOptional<Boolean> getMainEnabled() {
        return this.mainEnabled;
    }

    public PbOptional<Boolean> getMainSetEnabledPossible() {
        return this.mainSetEnabledPossible;
    }

    public PbOptional<Boolean> getStandbyEnabled() {
        return this.standbyEnabled;
    }

    public PbOptional<Boolean> getStandbySetEnabledPossible() {
        return this.standbySetEnabledPossible;
    }

    /**
     * Builds a fresh PbStore on each call and writes only present fields, so an absent value
     * leaves no entry at all rather than an empty one. For example, with only mainLinkActive set
     * to true and handoverPossible set to false, the result holds exactly two entries, under
     * "mainLinkActive" and "handoverPossible".
     */
    @Override
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Record names and status values are written as their toString text, which Builder.restore
        // parses back with the matching type's fromString. A change to how one of those types
        // prints must keep fromString able to read the text, or restored instances will lose that
        // field.
        if (this.hotStandbyId.isPresent()) {
            storeBuilder.setValue(Values.HOT_STANDBY_ID.getAddress(),
                    this.hotStandbyId.get().toString());
        }
        if (this.mainStatus.isPresent()) {
            storeBuilder.setValue(Values.MAIN_STATUS.getAddress(),
                    this.mainStatus.get().toString());
        }
        // Booleans use setValueBool here and getValueBool in restore, so they keep their typed
        // form in the store instead of going through text.
        if (this.mainLinkActive.isPresent()) {
            storeBuilder.setValueBool(Values.MAIN_LINK_ACTIVE.getAddress(),
                    this.mainLinkActive.get());
        }
        if (this.standbyStatus.isPresent()) {
            storeBuilder.setValue(Values.STANDBY_STATUS.getAddress(),
                    this.standbyStatus.get().toString());
        }
        if (this.standbyLinkActive.isPresent()) {
            storeBuilder.setValueBool(Values.STANDBY_LINK_ACTIVE.getAddress(),
                    this.standbyLinkActive.get());
        }
        if (this.linkStatus.isPresent()) {
            storeBuilder.setValue(Values.LINK_STATUS.getAddress(),
                    this.linkStatus.get().toString());
        }
        if (this.mainRoleStatus.isPresent()) {
            storeBuilder.setValue(Values.MAIN_ROLE_STATUS.getAddress(),
                    this.mainRoleStatus.get().toString());
        }
        if (this.standbyRoleStatus.isPresent()) {
            storeBuilder.setValue(Values.STANDBY_ROLE_STATUS.getAddress(),
                    this.standbyRoleStatus.get().toString());
        }
        if (this.handoverPossible.isPresent()) {
            storeBuilder.setValueBool(Values.HANDOVER_POSSIBLE.getAddress(),
                    this.handoverPossible.get());
        }
        if (this.recoveryPossible.isPresent()) {
            storeBuilder.setValueBool(Values.RECOVERY_POSSIBLE.getAddress(),
                    this.recoveryPossible.get());
        }
        if (this.onlyImmediateRoleChangePossible.isPresent()) {
            storeBuilder.setValueBool(Values.ONLY_IMMEDIATE_ROLE_CHANGE_POSSIBLE.getAddress(),
                    this.onlyImmediateRoleChangePossible.get());
        }
        if (this.mainEnabled.isPresent()) {
            storeBuilder.setValueBool(Values.MAIN_ENABLED.getAddress(),
                    this.mainEnabled.get());
        }
        if (this.mainSetEnabledPossible.isPresent()) {
            storeBuilder.setValueBool(Values.MAIN_SET_ENABLED_POSSIBLE.getAddress(),
                    this.mainSetEnabledPossible.get());
        }
        if (this.standbyEnabled.isPresent()) {
            storeBuilder.setValueBool(Values.STANDBY_ENABLED.getAddress(),
                    this.standbyEnabled.get());
        }
        if (this.standbySetEnabledPossible.isPresent()) {
            storeBuilder.setValueBool(Values.STANDBY_SET_ENABLED_POSSIBLE.getAddress(),
                    this.standbySetEnabledPossible.get());
        }
        return storeBuilder.build();
    }

    /**
     * Returns a builder pre-filled with this instance's values, for making a changed copy:
     * status.newBuilder().setMainEnabled(false).build() yields a new instance and leaves status
     * itself untouched.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Combines all fifteen optionals with the usual 31-based formula in declaration order and
     * caches the result in hash. With two fields hashing to 2 and 3 the steps would be 31*1+2 =
     * 33, then 31*33+3 = 1026; swapping them gives 31*(31+3)+2 = 1056, so the order matters only
     * in that it must stay fixed. A combination that really comes out as 0 cannot be told apart
     * from the unset cache and is recomputed on each call.
     */
    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.hotStandbyId.hashCode();
            result = prime * result + this.mainStatus.hashCode();
            result = prime * result + this.mainLinkActive.hashCode();
            result = prime * result + this.standbyStatus.hashCode();
            result = prime * result + this.standbyLinkActive.hashCode();
            result = prime * result + this.linkStatus.hashCode();
            result = prime * result + this.mainRoleStatus.hashCode();
            result = prime * result + this.standbyRoleStatus.hashCode();
            result = prime * result + this.handoverPossible.hashCode();
            result = prime * result + this.recoveryPossible.hashCode();
            result = prime * result + this.onlyImmediateRoleChangePossible.hashCode();
            result = prime * result + this.mainEnabled.hashCode();
            result = prime * result + this.mainSetEnabledPossible.hashCode();
            result = prime * result + this.standbyEnabled.hashCode();
            result = prime * result + this.standbySetEnabledPossible.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The instanceof test also returns false for a null argument, so no separate null check is
        // needed before the cast.
        if (!(obj instanceof AnfeIpcxHotStandbyStatus)) {
            return false;
        }
        AnfeIpcxHotStandbyStatus other = (AnfeIpcxHotStandbyStatus) obj;
        // Shortcut: when both sides already hold a cached hash and the two differ, the objects
        // cannot be equal, because equal instances produce equal hashes. If either side has not
        // computed its hash yet (still 0), the shortcut is skipped and the field checks decide;
        // equals never computes a hash itself.
        if ((this.hash != 0) && (other.hash != 0)
                && (this.hash != other.hash)) {
            return false;
        }
        // Compares the fields in the same order as hashCode, returning false at the first one that
        // differs. Any field added to the class must be added here, to hashCode, store, restore
        // and both constructors together.
        if (!this.hotStandbyId.equals(other.hotStandbyId)) {
            return false;
        }
        if (!this.mainStatus.equals(other.mainStatus)) {
            return false;
        }
        if (!this.mainLinkActive.equals(other.mainLinkActive)) {
            return false;
        }
        if (!this.standbyStatus.equals(other.standbyStatus)) {
            return false;
        }
        if (!this.standbyLinkActive.equals(other.standbyLinkActive)) {
            return false;
        }
        if (!this.linkStatus.equals(other.linkStatus)) {
            return false;
        }
        if (!this.mainRoleStatus.equals(other.mainRoleStatus)) {
            return false;
        }
        if (!this.standbyRoleStatus.equals(other.standbyRoleStatus)) {
            return false;
        }
        if (!this.handoverPossible.equals(other.handoverPossible)) {
            return false;
        }
        if (!this.recoveryPossible.equals(other.recoveryPossible)) {
            return false;
        }
        if (!this.onlyImmediateRoleChangePossible.equals(other.onlyImmediateRoleChangePossible)) {
            return false;
        }
        if (!this.mainEnabled.equals(other.mainEnabled)) {
            return false;
        }
        if (!this.mainSetEnabledPossible.equals(other.mainSetEnabledPossible)) {
            return false;
        }
        if (!this.standbyEnabled.equals(other.standbyEnabled)) {
            return false;
        }
        // The last field's comparison is the result, so true means all fifteen optionals matched.
        return this.standbySetEnabledPossible.equals(other.standbySetEnabledPossible);
    }

    /**
     * Renders through store with the TO_STRING_INSTANCE options, so the text lists only present
     * fields under their store addresses, and each call builds a full store.
     */
    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable counterpart used to assemble instances. Each setter replaces one field and returns
     * this, so calls can be chained before build().
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Starts from the source's current values; the source instance itself is never changed by
         * later setter calls on the returned builder.
         */
        public static Builder copyOf(AnfeIpcxHotStandbyStatus source) {
            return new Builder(source);
        }

        /**
         * Starts from an empty builder and, for each Values address, reads the stored entry,
         * parses or fetches it, and sets the field only when that yields a present optional, so
         * missing entries keep the empty default. Each of the fifteen reads touches only its own
         * field, so their order does not affect the result.
         */
        public static Builder restore(PbStore store) {
            checkNotNull(store, "store");
            Builder builder = Builder.newInstance();
            // The record name goes straight into the optional-taking setter, whereas the other
            // fields are unwrapped with get() and re-wrapped by the plain setter; both leave the
            // field present with the parsed value.
            PbOptional<CsObjectRecordName> hotStandbyId
                    = CsObjectRecordName.fromString(store.getValue(Values.HOT_STANDBY_ID.getAddress()));
            if (hotStandbyId.isPresent()) {
                builder.setHotStandbyId(hotStandbyId);
            }
            // For example, a store whose only entry is mainStatus text that
            // AnfeIpcxHotStandbySystemStatus.fromString accepts yields a builder with mainStatus
            // set and the other fourteen fields empty.
            PbOptional<AnfeIpcxHotStandbySystemStatus> mainStatus
                    = AnfeIpcxHotStandbySystemStatus.fromString(store.getValue(Values.MAIN_STATUS.getAddress()));
            if (mainStatus.isPresent()) {
                builder.setMainStatus(mainStatus.get());
            }
            // getValueBool already returns an optional, so a boolean field is set only when the
            // store holds a boolean entry at that address.
            PbOptional<Boolean> mainLinkActive
                    = store.getValueBool(Values.MAIN_LINK_ACTIVE.getAddress());
            if (mainLinkActive.isPresent()) {
                builder.setMainLinkActive(mainLinkActive.get());
            }
            PbOptional<AnfeIpcxHotStandbySystemStatus> standbyStatus
                    = AnfeIpcxHotStandbySystemStatus.fromString(store.getValue(Values.STANDBY_STATUS.getAddress()));
            if (standbyStatus.isPresent()) {
                builder.setStandbyStatus(standbyStatus.get());
            }
            PbOptional<Boolean> standbyLinkActive
                    = store.getValueBool(Values.STANDBY_LINK_ACTIVE.getAddress());
            if (standbyLinkActive.isPresent()) {
                builder.setStandbyLinkActive(standbyLinkActive.get());
            }
            PbOptional<AnfeIpcxHotStandbyLinkStatus> linkStatus
                    = AnfeIpcxHotStandbyLinkStatus.fromString(store.getValue(Values.LINK_STATUS.getAddress()));
            if (linkStatus.isPresent()) {
                builder.setLinkStatus(linkStatus.get());
            }
            PbOptional<AnfeIpcxHotStandbyMasterRoleStatus> mainRoleStatus
                    = AnfeIpcxHotStandbyMasterRoleStatus.fromString(store.getValue(Values.MAIN_ROLE_STATUS.getAddress()));
            if (mainRoleStatus.isPresent()) {
                builder.setMainRoleStatus(mainRoleStatus.get());
            }
            PbOptional<AnfeIpcxHotStandbySlaveRoleStatus> standbyRoleStatus
                    = AnfeIpcxHotStandbySlaveRoleStatus.fromString(store.getValue(Values.STANDBY_ROLE_STATUS.getAddress()));
            if (standbyRoleStatus.isPresent()) {
                builder.setStandbyRoleStatus(standbyRoleStatus.get());
            }
            PbOptional<Boolean> handoverPossible
                    = store.getValueBool(Values.HANDOVER_POSSIBLE.getAddress());
            if (handoverPossible.isPresent()) {
                builder.setHandoverPossible(handoverPossible.get());
            }
            PbOptional<Boolean> recoveryPossible
                    = store.getValueBool(Values.RECOVERY_POSSIBLE.getAddress());
            if (recoveryPossible.isPresent()) {
                builder.setRecoveryPossible(recoveryPossible.get());
            }
            PbOptional<Boolean> onlyImmediateRoleChangePossible
                    = store.getValueBool(Values.ONLY_IMMEDIATE_ROLE_CHANGE_POSSIBLE.getAddress());
            if (onlyImmediateRoleChangePossible.isPresent()) {
                builder.setOnlyImmediateRoleChangePossible(onlyImmediateRoleChangePossible.get());
            }
            PbOptional<Boolean> mainEnabled
                    = store.getValueBool(Values.MAIN_ENABLED.getAddress());
            if (mainEnabled.isPresent()) {
                builder.setMainEnabled(mainEnabled.get());
            }
            PbOptional<Boolean> mainSetEnabledPossible
                    = store.getValueBool(Values.MAIN_SET_ENABLED_POSSIBLE.getAddress());
            if (mainSetEnabledPossible.isPresent()) {
                builder.setMainSetEnabledPossible(mainSetEnabledPossible.get());
            }
            PbOptional<Boolean> standbyEnabled
                    = store.getValueBool(Values.STANDBY_ENABLED.getAddress());
            if (standbyEnabled.isPresent()) {
                builder.setStandbyEnabled(standbyEnabled.get());
            }
            PbOptional<Boolean> standbySetEnabledPossible
                    = store.getValueBool(Values.STANDBY_SET_ENABLED_POSSIBLE.getAddress());
            if (standbySetEnabledPossible.isPresent()) {
                builder.setStandbySetEnabledPossible(standbySetEnabledPossible.get());
            }
            // The builder is returned unbuilt so callers can adjust fields before calling build();
            // the static restore on the outer class does exactly that with no changes.
            return builder;
        }

        /**
         * Every field starts empty, which is what makes a builder from newInstance build an
         * instance equal in content to the default instance.
         */
        private PbOptional<CsObjectRecordName> hotStandbyId = PbOptional.empty();
        private PbOptional<AnfeIpcxHotStandbySystemStatus> mainStatus = PbOptional.empty();
        private PbOptional<Boolean> mainLinkActive = PbOptional.empty();
        private PbOptional<AnfeIpcxHotStandbySystemStatus> standbyStatus = PbOptional.empty();
        private PbOptional<Boolean> standbyLinkActive = PbOptional.empty();
        private PbOptional<AnfeIpcxHotStandbyLinkStatus> linkStatus = PbOptional.empty();
        private PbOptional<AnfeIpcxHotStandbyMasterRoleStatus> mainRoleStatus = PbOptional.empty();
        private PbOptional<AnfeIpcxHotStandbySlaveRoleStatus> standbyRoleStatus = PbOptional.empty();
        private PbOptional<Boolean> handoverPossible = PbOptional.empty();
        private PbOptional<Boolean> recoveryPossible = PbOptional.empty();
        private PbOptional<Boolean> onlyImmediateRoleChangePossible = PbOptional.empty();
        private PbOptional<Boolean> mainEnabled = PbOptional.empty();
        private PbOptional<Boolean> mainSetEnabledPossible = PbOptional.empty();
        private PbOptional<Boolean> standbyEnabled = PbOptional.empty();
        private PbOptional<Boolean> standbySetEnabledPossible = PbOptional.empty();

        /**
         * Private constructors leave newInstance, copyOf and restore as the only ways to obtain a
         * builder.
         */
        private Builder() {
        }

        /**
         * Copies references to the source's optionals but not its cached hash, so an instance
         * built from this builder computes its own hash on first use.
         */
        private Builder(AnfeIpcxHotStandbyStatus source) {
            checkNotNull(source, "source");
            this.hotStandbyId = source.hotStandbyId;
            this.mainStatus = source.mainStatus;
            this.mainLinkActive = source.mainLinkActive;
            this.standbyStatus = source.standbyStatus;
            this.standbyLinkActive = source.standbyLinkActive;
            this.linkStatus = source.linkStatus;
            this.mainRoleStatus = source.mainRoleStatus;
            this.standbyRoleStatus = source.standbyRoleStatus;
            this.handoverPossible = source.handoverPossible;
            this.recoveryPossible = source.recoveryPossible;
            this.onlyImmediateRoleChangePossible = source.onlyImmediateRoleChangePossible;
            this.mainEnabled = source.mainEnabled;
            this.mainSetEnabledPossible = source.mainSetEnabledPossible;
            this.standbyEnabled = source.standbyEnabled;
            this.standbySetEnabledPossible = source.standbySetEnabledPossible;
        }

        public PbOptional<CsObjectRecordName> getHotStandbyId() {
            return this.hotStandbyId;
        }

        /**
         * The optional-taking setter is the way to clear a field: passing PbOptional.empty() makes
         * store omit that entry. The argument is checked with checkNotNull before it replaces the
         * current value.
         */
        public Builder setHotStandbyId(PbOptional<CsObjectRecordName> hotStandbyId) {
            checkNotNull(hotStandbyId, "hotStandbyId");
            this.hotStandbyId = hotStandbyId;
            return this;
        }

        /**
         * Wraps the value with PbOptional.of and delegates, so both setter forms share the same
         * check and assignment.
         */
        public Builder setHotStandbyId(CsObjectRecordName hotStandbyId) {
            return setHotStandbyId(PbOptional.of(hotStandbyId));
        }

        public PbOptional<AnfeIpcxHotStandbySystemStatus> getMainStatus() {
            return this.mainStatus;
        }

        public Builder setMainStatus(PbOptional<AnfeIpcxHotStandbySystemStatus> mainStatus) {
            checkNotNull(mainStatus, "mainStatus");
            this.mainStatus = mainStatus;
            return this;
        }

        public Builder setMainStatus(AnfeIpcxHotStandbySystemStatus mainStatus) {
            return setMainStatus(PbOptional.of(mainStatus));
        }

        public PbOptional<Boolean> getMainLinkActive() {
            return this.mainLinkActive;
        }

        public Builder setMainLinkActive(PbOptional<Boolean> mainLinkActive) {
            checkNotNull(mainLinkActive, "mainLinkActive");
            this.mainLinkActive = mainLinkActive;
            return this;
        }

        /**
         * Takes a boxed Boolean; a primitive true or false is autoboxed before PbOptional.of wraps
         * it.
         */
        public Builder setMainLinkActive(Boolean mainLinkActive) {
            return setMainLinkActive(PbOptional.of(mainLinkActive));
        }

        public PbOptional<AnfeIpcxHotStandbySystemStatus> getStandbyStatus() {
            return this.standbyStatus;
        }

        public Builder setStandbyStatus(PbOptional<AnfeIpcxHotStandbySystemStatus> standbyStatus) {
            checkNotNull(standbyStatus, "standbyStatus");
            this.standbyStatus = standbyStatus;
            return this;
        }

        public Builder setStandbyStatus(AnfeIpcxHotStandbySystemStatus standbyStatus) {
            return setStandbyStatus(PbOptional.of(standbyStatus));
        }

        public PbOptional<Boolean> getStandbyLinkActive() {
            return this.standbyLinkActive;
        }

        public Builder setStandbyLinkActive(PbOptional<Boolean> standbyLinkActive) {
            checkNotNull(standbyLinkActive, "standbyLinkActive");
            this.standbyLinkActive = standbyLinkActive;
            return this;
        }

        public Builder setStandbyLinkActive(Boolean standbyLinkActive) {
            return setStandbyLinkActive(PbOptional.of(standbyLinkActive));
        }

        public PbOptional<AnfeIpcxHotStandbyLinkStatus> getLinkStatus() {
            return this.linkStatus;
        }

        public Builder setLinkStatus(PbOptional<AnfeIpcxHotStandbyLinkStatus> linkStatus) {
            checkNotNull(linkStatus, "linkStatus");
            this.linkStatus = linkStatus;
            return this;
        }

        public Builder setLinkStatus(AnfeIpcxHotStandbyLinkStatus linkStatus) {
            return setLinkStatus(PbOptional.of(linkStatus));
        }

        public PbOptional<AnfeIpcxHotStandbyMasterRoleStatus> getMainRoleStatus() {
            return this.mainRoleStatus;
        }

        public Builder setMainRoleStatus(PbOptional<AnfeIpcxHotStandbyMasterRoleStatus> mainRoleStatus) {
            checkNotNull(mainRoleStatus, "mainRoleStatus");
            this.mainRoleStatus = mainRoleStatus;
            return this;
        }

        public Builder setMainRoleStatus(AnfeIpcxHotStandbyMasterRoleStatus mainRoleStatus) {
            return setMainRoleStatus(PbOptional.of(mainRoleStatus));
        }

        public PbOptional<AnfeIpcxHotStandbySlaveRoleStatus> getStandbyRoleStatus() {
            return this.standbyRoleStatus;
        }

        public Builder setStandbyRoleStatus(PbOptional<AnfeIpcxHotStandbySlaveRoleStatus> standbyRoleStatus) {
            checkNotNull(standbyRoleStatus, "standbyRoleStatus");
            this.standbyRoleStatus = standbyRoleStatus;
            return this;
        }

        public Builder setStandbyRoleStatus(AnfeIpcxHotStandbySlaveRoleStatus standbyRoleStatus) {
            return setStandbyRoleStatus(PbOptional.of(standbyRoleStatus));
        }

        public PbOptional<Boolean> getHandoverPossible() {
            return this.handoverPossible;
        }

        public Builder setHandoverPossible(PbOptional<Boolean> handoverPossible) {
            checkNotNull(handoverPossible, "handoverPossible");
            this.handoverPossible = handoverPossible;
            return this;
        }

        public Builder setHandoverPossible(Boolean handoverPossible) {
            return setHandoverPossible(PbOptional.of(handoverPossible));
        }

        public PbOptional<Boolean> getRecoveryPossible() {
            return this.recoveryPossible;
        }

        public Builder setRecoveryPossible(PbOptional<Boolean> recoveryPossible) {
            checkNotNull(recoveryPossible, "recoveryPossible");
            this.recoveryPossible = recoveryPossible;
            return this;
        }

        public Builder setRecoveryPossible(Boolean recoveryPossible) {
            return setRecoveryPossible(PbOptional.of(recoveryPossible));
        }

        public PbOptional<Boolean> getOnlyImmediateRoleChangePossible() {
            return this.onlyImmediateRoleChangePossible;
        }

        /**
         * Same two-form pattern as the other setters; the optional form can also copy a field
         * straight from another instance's getter, such as
         * other.getOnlyImmediateRoleChangePossible().
         */
        public Builder setOnlyImmediateRoleChangePossible(PbOptional<Boolean> onlyImmediateRoleChangePossible) {
            checkNotNull(onlyImmediateRoleChangePossible, "onlyImmediateRoleChangePossible");
            this.onlyImmediateRoleChangePossible = onlyImmediateRoleChangePossible;
            return this;
        }

        public Builder setOnlyImmediateRoleChangePossible(Boolean onlyImmediateRoleChangePossible) {
            return setOnlyImmediateRoleChangePossible(PbOptional.of(onlyImmediateRoleChangePossible));
        }

        public PbOptional<Boolean> getMainEnabled() {
            return this.mainEnabled;
        }

        public Builder setMainEnabled(PbOptional<Boolean> mainEnabled) {
            checkNotNull(mainEnabled, "mainEnabled");
            this.mainEnabled = mainEnabled;
            return this;
        }

        public Builder setMainEnabled(Boolean mainEnabled) {
            return setMainEnabled(PbOptional.of(mainEnabled));
        }

        public PbOptional<Boolean> getMainSetEnabledPossible() {
            return this.mainSetEnabledPossible;
        }

        public Builder setMainSetEnabledPossible(PbOptional<Boolean> mainSetEnabledPossible) {
            checkNotNull(mainSetEnabledPossible, "mainSetEnabledPossible");
            this.mainSetEnabledPossible = mainSetEnabledPossible;
            return this;
        }

        public Builder setMainSetEnabledPossible(Boolean mainSetEnabledPossible) {
            return setMainSetEnabledPossible(PbOptional.of(mainSetEnabledPossible));
        }

        public PbOptional<Boolean> getStandbyEnabled() {
            return this.standbyEnabled;
        }

        public Builder setStandbyEnabled(PbOptional<Boolean> standbyEnabled) {
            checkNotNull(standbyEnabled, "standbyEnabled");
            this.standbyEnabled = standbyEnabled;
            return this;
        }

        public Builder setStandbyEnabled(Boolean standbyEnabled) {
            return setStandbyEnabled(PbOptional.of(standbyEnabled));
        }

        public PbOptional<Boolean> getStandbySetEnabledPossible() {
            return this.standbySetEnabledPossible;
        }

        public Builder setStandbySetEnabledPossible(PbOptional<Boolean> standbySetEnabledPossible) {
            checkNotNull(standbySetEnabledPossible, "standbySetEnabledPossible");
            this.standbySetEnabledPossible = standbySetEnabledPossible;
            return this;
        }

        public Builder setStandbySetEnabledPossible(Boolean standbySetEnabledPossible) {
            return setStandbySetEnabledPossible(PbOptional.of(standbySetEnabledPossible));
        }

        /**
         * Each call creates a new, independent instance from the current fields; the builder stays
         * usable afterwards, and further changes do not reach instances already built.
         */
        public AnfeIpcxHotStandbyStatus build() {
            return new AnfeIpcxHotStandbyStatus(this);
        }

        /**
         * Builds a throwaway instance and stores it, so the output matches what
         * build().store(options) would give at this moment.
         */
        public PbStore store(PbStoreOptions options) {
            return this.build().store(options);
        }

        /**
         * Builds a throwaway instance on every call, so nothing is cached here and the result
         * changes whenever a setter changes a field. A builder used as a key in a hash-based
         * collection must not be modified while it is stored there.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
        }

        /**
         * Two builders are equal when the instances they would build are equal, so distinct
         * builders with the same field values match. A builder never equals an
         * AnfeIpcxHotStandbyStatus, because of the instanceof Builder check.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            return this.build().equals(other.build());
        }

        /**
         * Delegates to a built instance, so builder text and instance text look the same for the
         * same values.
         */
        @Override
        public String toString() {
            return this.build().toString();
        }

    }

    /**
     * Maps each field to the fixed store address it is written under and read from. Each string is
     * both the key in stored data and the label shown by toString, so changing one means entries
     * stored under the old string are no longer found and that field comes back empty on restore.
     */
    private static enum Values implements PbStoreField {

        HOT_STANDBY_ID("hotStandbyId"),
        MAIN_STATUS("mainStatus"),
        MAIN_LINK_ACTIVE("mainLinkActive"),
        STANDBY_STATUS("standbyStatus"),
        STANDBY_LINK_ACTIVE("standbyLinkActive"),
        LINK_STATUS("linkStatus"),
        MAIN_ROLE_STATUS("mainRoleStatus"),
        STANDBY_ROLE_STATUS("standbyRoleStatus"),
        HANDOVER_POSSIBLE("handoverPossible"),
        RECOVERY_POSSIBLE("recoveryPossible"),
        ONLY_IMMEDIATE_ROLE_CHANGE_POSSIBLE("onlyImmediateRoleChangePossible"),
        MAIN_ENABLED("mainEnabled"),
        MAIN_SET_ENABLED_POSSIBLE("mainSetEnabledPossible"),
        STANDBY_ENABLED("standbyEnabled"),
        STANDBY_SET_ENABLED_POSSIBLE("standbySetEnabledPossible");

        private final PbStoreAddress address;

        /**
         * Converts the name to a PbStoreAddress once, during enum initialisation, so getAddress
         * returns the same object on every call and store and restore always use identical
         * addresses.
         */
        private Values(String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

}
