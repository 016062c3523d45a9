/*
 * Holds an immutable snapshot of license data: feature counters, license state and expiry
 * warnings, validity and software-upgrade dates, and auto-updater failure details. It converts
 * that snapshot to and from a flat PbStore. Values enter only through the nested Builder, whose
 * build() hands itself to the private constructor, which copies each field reference. store()
 * writes each field under its key from the private Values enum, skipping empty optionals and
 * turning dates into text. Builder.restore reads the same keys into a fresh Builder and keeps the
 * default for anything it cannot read. equals and hashCode compare every field, and the Builder
 * answers equals, hashCode and toString by building a temporary instance.
 */
package de.galberex.anynodemon.status;

import com.google.common.primitives.Booleans;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.AnmMonitorDateTimeUtils;

/**
 * This is an immutable snapshot of license counters, validity dates and updater failure data.
 * Instances are created only through Builder, and they can be converted to and from a Store.
 */
public final class LicenseStatus {

    /**
     * The shared instance holds only the Builder defaults: empty strings, zero counts, NONE
     * warnings, false flags and empty optionals. It is safe to share because the class is
     * immutable.
     */
    private static final LicenseStatus DEFAULT_INSTANCE = new LicenseStatus(LicenseStatus.Builder.newInstance());

    /**
     * Returns the same shared object on every call. Builder.newInstance().build() produces an
     * instance that is equal to it but is a different object, so content checks should use equals
     * rather than reference comparison.
     */
    public static LicenseStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * This is the inverse of store(). Any value that is missing or cannot be read from the store
     * keeps the Builder default, so a partial or empty Store still yields a complete instance.
     */
    public static LicenseStatus restore(PbStore store) {
        // Builds at once from the restored builder. A caller that wants to adjust restored values
        // before freezing them can call Builder.restore directly and apply setters before build().
        return LicenseStatus.Builder.restore(store).build();
    }

    /**
     * Free text that defaults to an empty string. Unlike the optional string fields, store()
     * writes it on every call, so even an empty comment appears as a key.
     */
    private final String comment;
    /**
     * This and the ten counters after it, through webrtcClients, follow one pattern: the default
     * is PbIntUnsigned.valueOf(0), store() writes intValue(), and restore passes the int it reads
     * through PbIntUnsigned.fromInt.
     */
    private final PbIntUnsigned sessions;
    private final PbIntUnsigned g722Decoder;
    private final PbIntUnsigned g722Encoder;
    private final PbIntUnsigned g729Decoder;
    private final PbIntUnsigned g729Encoder;
    private final PbIntUnsigned opusDecoder;
    private final PbIntUnsigned opusEncoder;
    private final PbIntUnsigned tapiUser;
    private final PbIntUnsigned recSessions;
    private final PbIntUnsigned telteamsSiteSessions;
    private final PbIntUnsigned webrtcClients;
    /**
     * The license state is optional, while expirationWarning below is never empty and falls back
     * to ExpirationWarning.NONE. An empty state is not written to the store at all.
     */
    private final PbOptional<LicenseState> state;
    private final ExpirationWarning expirationWarning;
    /**
     * The identifier is a plain string that defaults to empty, whereas sequenceIdentifier is
     * optional. That lets the sequence identifier be told apart as absent, while the identifier is
     * always written.
     */
    private final String identifier;
    private final PbOptional<String> sequenceIdentifier;
    /**
     * Primitive flags that default to false. store() writes both on every call, so a restored
     * store that holds them gives back the exact values rather than defaults.
     */
    private final boolean timeLimited;
    private final boolean demoLimited;
    /**
     * These optional dates go through AnmMonitorDateTimeUtils on the way into and out of the
     * store, so only what that formatter and parser keep survives a round trip.
     */
    private final PbOptional<DateTime> validFrom;
    private final PbOptional<DateTime> validUntil;
    /**
     * A stand-alone counter. Nothing in this class derives it from validUntil, so keeping the two
     * consistent is left to whoever sets them on the Builder.
     */
    private final PbIntUnsigned expiresInDays;
    private final PbOptional<DateTime> softwareUpgradeValidUntil;
    private final PbIntUnsigned softwareUpgradeExpiresInDays;
    private final ExpirationWarning softwareUpgradeExpirationWarning;
    /**
     * The failure time and failure reason are independent optionals. No code here requires both or
     * neither, so one can be present while the other is empty.
     */
    private final PbOptional<DateTime> autoUpdaterFailedAt;
    private final PbOptional<String> autoUpdaterFailedReason;

    /**
     * This is the cached hashCode, where zero means not yet computed. It is the only non-final
     * field.
     */
    private int hash;

    /**
     * Fields are copied by reference. The builder's setters have already rejected nulls, so every
     * field here is non-null.
     */
    private LicenseStatus(Builder builder) {
        // The only caller is Builder.build(), which passes itself. The check guards against a
        // future caller passing null.
        PbArguments.checkNotNull(builder, "builder");
        this.comment = builder.comment;
        this.sessions = builder.sessions;
        this.g722Decoder = builder.g722Decoder;
        this.g722Encoder = builder.g722Encoder;
        this.g729Decoder = builder.g729Decoder;
        this.g729Encoder = builder.g729Encoder;
        this.opusDecoder = builder.opusDecoder;
        this.opusEncoder = builder.opusEncoder;
        this.tapiUser = builder.tapiUser;
        this.recSessions = builder.recSessions;
        this.telteamsSiteSessions = builder.telteamsSiteSessions;
        this.webrtcClients = builder.webrtcClients;
        this.state = builder.state;
        this.expirationWarning = builder.expirationWarning;
        this.identifier = builder.identifier;
        this.sequenceIdentifier = builder.sequenceIdentifier;
        this.timeLimited = builder.timeLimited;
        this.demoLimited = builder.demoLimited;
        this.validFrom = builder.validFrom;
        this.validUntil = builder.validUntil;
        this.expiresInDays = builder.expiresInDays;
        this.softwareUpgradeValidUntil = builder.softwareUpgradeValidUntil;
        this.softwareUpgradeExpiresInDays = builder.softwareUpgradeExpiresInDays;
        this.softwareUpgradeExpirationWarning = builder.softwareUpgradeExpirationWarning;
        this.autoUpdaterFailedAt = builder.autoUpdaterFailedAt;
        this.autoUpdaterFailedReason = builder.autoUpdaterFailedReason;
    }

    /**
     * Getters hand out the stored references as they are. No copies are made, so a returned
     * PbOptional or PbIntUnsigned is the same object that equals and hashCode compare.
     */
    public String getComment() {
        return this.comment;
    }

    public PbIntUnsigned getSessions() {
        return this.sessions;
    }

    public PbIntUnsigned getG722Decoder() {
        return this.g722Decoder;
    }

    public PbIntUnsigned getG722Encoder() {
        return this.g722Encoder;
    }

    public PbIntUnsigned getG729Decoder() {
        return this.g729Decoder;
    }

    public PbIntUnsigned getG729Encoder() {
        return this.g729Encoder;
    }

    public PbIntUnsigned getOpusDecoder() {
        return this.opusDecoder;
    }

    public PbIntUnsigned getOpusEncoder() {
        return this.opusEncoder;
    }

    public PbIntUnsigned getTapiUser() {
        return this.tapiUser;
    }

    public PbIntUnsigned getRecSessions() {
        return this.recSessions;
    }

    public PbIntUnsigned getTelteamsSiteSessions() {
        return this.telteamsSiteSessions;
    }

    public PbIntUnsigned getWebrtcClients() {
        return this.webrtcClients;
    }

    /**
     * Returns an empty optional both when no state was ever set and when the instance was restored
     * from a store that has no state key.
     */
    public PbOptional<LicenseState> getState() {
        return this.state;
    }

    public ExpirationWarning getExpirationWarning() {
        return this.expirationWarning;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public PbOptional<String> getSequenceIdentifier() {
        return this.sequenceIdentifier;
    }

    public boolean isTimeLimited() {
        return this.timeLimited;
    }

    public boolean isDemoLimited() {
        return this.demoLimited;
    }

    public PbOptional<DateTime> getValidFrom() {
        return this.validFrom;
    }

    public PbOptional<DateTime> getValidUntil() {
        return this.validUntil;
    }

    /**
     * Returns the stored counter as set on the Builder. The dates are not consulted, and no
     * recalculation happens when this getter is read.
     */
    public PbIntUnsigned getExpiresInDays() {
        return this.expiresInDays;
    }

    public PbOptional<DateTime> getSoftwareUpgradeValidUntil() {
        return this.softwareUpgradeValidUntil;
    }

    public PbIntUnsigned getSoftwareUpgradeExpiresInDays() {
        return this.softwareUpgradeExpiresInDays;
    }

    public ExpirationWarning getSoftwareUpgradeExpirationWarning() {
        return this.softwareUpgradeExpirationWarning;
    }

    public PbOptional<DateTime> getAutoUpdaterFailedAt() {
        return this.autoUpdaterFailedAt;
    }

    public PbOptional<String> getAutoUpdaterFailedReason() {
        return this.autoUpdaterFailedReason;
    }

    /**
     * The result is a flat key/value Store keyed by the Values addresses. Empty optionals are
     * omitted rather than written as blank entries, which lets restore tell "absent" from an empty
     * string. Counts and booleans are always written.
     */
    public PbStore store() {
        // A new store is assembled on each call and nothing is cached. toString therefore repeats
        // this whole conversion every time it is called.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The comment is written even when it is empty. Restoring an empty comment sets the same
        // value the Builder would have used as its default anyway.
        storeBuilder.setValue(LicenseStatus.Values.COMMENT.getAddress(), this.comment);
        // Each counter leaves as intValue() and comes back through PbIntUnsigned.fromInt in
        // restore. The two conversions must remain inverse for a counter to survive the round trip
        // unchanged.
        storeBuilder.setValueInt(LicenseStatus.Values.SESSIONS.getAddress(), this.sessions.intValue());
        storeBuilder.setValueInt(LicenseStatus.Values.G722_DECODER.getAddress(), this.g722Decoder.intValue());
        storeBuilder.setValueInt(LicenseStatus.Values.G722_ENCODER.getAddress(), this.g722Encoder.intValue());
        storeBuilder.setValueInt(LicenseStatus.Values.G729_DECODER.getAddress(), this.g729Decoder.intValue());
        storeBuilder.setValueInt(LicenseStatus.Values.G729_ENCODER.getAddress(), this.g729Encoder.intValue());
        storeBuilder.setValueInt(LicenseStatus.Values.OPUS_DECODER.getAddress(), this.opusDecoder.intValue());
        storeBuilder.setValueInt(LicenseStatus.Values.OPUS_ENCODER.getAddress(), this.opusEncoder.intValue());
        storeBuilder.setValueInt(LicenseStatus.Values.TAPI_USER.getAddress(), this.tapiUser.intValue());
        storeBuilder.setValueInt(LicenseStatus.Values.REC_SESSIONS.getAddress(), this.recSessions.intValue());
        storeBuilder.setValueInt(LicenseStatus.Values.TELTEAMS_SITE_SESSIONS.getAddress(), this.telteamsSiteSessions.intValue());
        storeBuilder.setValueInt(LicenseStatus.Values.WEBRTC_CLIENTS.getAddress(), this.webrtcClients.intValue());
        // An empty state writes no entry at all. After restore, the state therefore comes back as
        // Optional.empty, the Builder default.
        if (this.state.isPresent()) {
            // The LicenseState object is handed to the store, and restore reads the entry back as
            // a string through LicenseState.fromString. The text the store produces for the value
            // must therefore be text that fromString accepts.
            storeBuilder.setValue(LicenseStatus.Values.STATE.getAddress(), this.state.get());
        }

        // The warning is written even when it is NONE. A restored store therefore carries an
        // explicit value instead of relying on the default.
        storeBuilder.setValue(LicenseStatus.Values.EXPIRATION_WARNING.getAddress(), this.expirationWarning);
        storeBuilder.setValue(LicenseStatus.Values.IDENTIFIER.getAddress(), this.identifier);
        // A present but empty string is still written. Optional.of("") and Optional.empty() thus
        // give different store contents, and they also compare unequal.
        if (this.sequenceIdentifier.isPresent()) {
            storeBuilder.setValue(LicenseStatus.Values.SEQUENCE_IDENTIFIER.getAddress(), this.sequenceIdentifier.get());
        }

        // Booleans use the dedicated setValueBool so that restore can read them with getValueBool.
        // Writing them with plain setValue would leave restore unable to read them back, and they
        // would return as false.
        storeBuilder.setValueBool(LicenseStatus.Values.TIME_LIMITED.getAddress(), this.timeLimited);
        storeBuilder.setValueBool(LicenseStatus.Values.DEMO_LIMITED.getAddress(), this.demoLimited);
        // Dates are written as text through AnmMonitorDateTimeUtils and not as DateTime objects,
        // so that restore can parse them back with the matching fromString.
        if (this.validFrom.isPresent()) {
            storeBuilder.setValue(LicenseStatus.Values.VALID_FROM.getAddress(), AnmMonitorDateTimeUtils.toString(this.validFrom.get()));
        }

        if (this.validUntil.isPresent()) {
            storeBuilder.setValue(LicenseStatus.Values.VALID_UNTIL.getAddress(), AnmMonitorDateTimeUtils.toString(this.validUntil.get()));
        }

        // expiresInDays sits between the validity dates and the software-upgrade fields. It is
        // written on every call, including when it is zero.
        storeBuilder.setValueInt(LicenseStatus.Values.EXPIRES_IN_DAYS.getAddress(), this.expiresInDays.intValue());
        if (this.softwareUpgradeValidUntil.isPresent()) {
            storeBuilder.setValue(LicenseStatus.Values.SOFTWARE_UPGRADE_VALID_UNTIL.getAddress(), AnmMonitorDateTimeUtils.toString(this.softwareUpgradeValidUntil.get()));
        }

        // Like expiresInDays, this counter is always written, whether or not
        // softwareUpgradeValidUntil is present.
        storeBuilder.setValueInt(LicenseStatus.Values.SOFTWARE_UPGRADE_EXPIRES_IN_DAYS.getAddress(), this.softwareUpgradeExpiresInDays.intValue());
        // The software-upgrade warning is written with the same plain setValue as
        // expirationWarning and is parsed back by ExpirationWarning.fromString.
        storeBuilder.setValue(LicenseStatus.Values.SOFTWARE_UPGRADE_EXPIRATION_WARNING.getAddress(), this.softwareUpgradeExpirationWarning);
        if (this.autoUpdaterFailedAt.isPresent()) {
            // The failure time is formatted with the same helper as the license dates, so it
            // follows the same round-trip rule.
            storeBuilder.setValue(LicenseStatus.Values.AUTO_UPDATER_FAILED_AT.getAddress(), AnmMonitorDateTimeUtils.toString(this.autoUpdaterFailedAt.get()));
        }

        if (this.autoUpdaterFailedReason.isPresent()) {
            // The reason is written as it is, with no formatting. A present empty reason produces
            // an entry, while an absent reason produces none.
            storeBuilder.setValue(LicenseStatus.Values.AUTO_UPDATER_FAILED_REASON.getAddress(), this.autoUpdaterFailedReason.get());
        }

        // The returned store is independent of this instance. Building it does not touch the
        // cached hash or any field.
        return storeBuilder.build();
    }

    /**
     * The returned builder is pre-filled with this instance's values. Changes to it do not affect
     * this instance.
     */
    public LicenseStatus.Builder newBuilder() {
        // The copy shares field references with this instance. Setters on the builder replace
        // references rather than changing the shared values, so this instance keeps what it had.
        return LicenseStatus.Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash is computed lazily and cached in a non-final field. Zero means "not computed
        // yet". If the real hash happens to be zero, it is recomputed on every call, which gives
        // the same result. Because all fields are final and immutable, several threads racing here
        // each compute and store the same value, so no locking is needed.
        int result = this.hash;
        if (result == 0) {
            // This is the usual multiply-add scheme. For two fields a and b it yields 31 * (31 * 1
            // + a) + b, so swapping the order of fields changes the result.
            int prime = 31;
            result = 1;
            // Every field takes part in the hash, in the same order as in equals. When a field is
            // added, both methods and store/restore must be extended together, or equal objects
            // could hash differently or not survive a round trip. No null check is made, because
            // the builder rejects nulls and fills every field with a default.
            result = prime * result + this.comment.hashCode();
            result = prime * result + this.sessions.hashCode();
            result = prime * result + this.g722Decoder.hashCode();
            result = prime * result + this.g722Encoder.hashCode();
            result = prime * result + this.g729Decoder.hashCode();
            result = prime * result + this.g729Encoder.hashCode();
            result = prime * result + this.opusDecoder.hashCode();
            result = prime * result + this.opusEncoder.hashCode();
            result = prime * result + this.tapiUser.hashCode();
            result = prime * result + this.recSessions.hashCode();
            result = prime * result + this.telteamsSiteSessions.hashCode();
            result = prime * result + this.webrtcClients.hashCode();
            result = prime * result + this.state.hashCode();
            result = prime * result + this.expirationWarning.hashCode();
            result = prime * result + this.identifier.hashCode();
            result = prime * result + this.sequenceIdentifier.hashCode();
            // A Guava helper hashes primitive booleans without boxing, so they mix in like the
            // object fields.
            result = prime * result + Booleans.hashCode(this.timeLimited);
            result = prime * result + Booleans.hashCode(this.demoLimited);
            result = prime * result + this.validFrom.hashCode();
            result = prime * result + this.validUntil.hashCode();
            result = prime * result + this.expiresInDays.hashCode();
            result = prime * result + this.softwareUpgradeValidUntil.hashCode();
            result = prime * result + this.softwareUpgradeExpiresInDays.hashCode();
            result = prime * result + this.softwareUpgradeExpirationWarning.hashCode();
            result = prime * result + this.autoUpdaterFailedAt.hashCode();
            result = prime * result + this.autoUpdaterFailedReason.hashCode();
            // An int write is atomic in Java, so another thread reads either zero or the complete
            // value, never a half-written one.
            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // The identity check comes first because it costs nothing and also covers comparing the
        // shared default instance with itself.
        if (this == obj) {
            return true;
        } else if (!(obj instanceof LicenseStatus)) {
            return false;
        } else {
            // The cast is safe because the instanceof check above has passed. A null obj fails
            // that check and returns false.
            LicenseStatus other = (LicenseStatus) obj;
            // This is a fast exit that works only when both sides have already cached a hash. A
            // zero hash means "unknown" and must not be compared, or two equal objects where only
            // one has computed its hash would be reported unequal.
            if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
                return false;
            } else if (!this.comment.equals(other.comment)) {
                return false;
            } else if (!this.sessions.equals(other.sessions)) {
                return false;
            } else if (!this.g722Decoder.equals(other.g722Decoder)) {
                return false;
            } else if (!this.g722Encoder.equals(other.g722Encoder)) {
                return false;
            } else if (!this.g729Decoder.equals(other.g729Decoder)) {
                return false;
            } else if (!this.g729Encoder.equals(other.g729Encoder)) {
                return false;
            } else if (!this.opusDecoder.equals(other.opusDecoder)) {
                return false;
            } else if (!this.opusEncoder.equals(other.opusEncoder)) {
                return false;
            } else if (!this.tapiUser.equals(other.tapiUser)) {
                return false;
            } else if (!this.recSessions.equals(other.recSessions)) {
                return false;
            } else if (!this.telteamsSiteSessions.equals(other.telteamsSiteSessions)) {
                return false;
            } else if (!this.webrtcClients.equals(other.webrtcClients)) {
                return false;
            } else if (!this.state.equals(other.state)) {
                return false;
            } else if (!this.expirationWarning.equals(other.expirationWarning)) {
                return false;
            } else if (!this.identifier.equals(other.identifier)) {
                return false;
            } else if (!this.sequenceIdentifier.equals(other.sequenceIdentifier)) {
                return false;
            } else if (this.timeLimited != other.timeLimited) {
                return false;
            } else if (this.demoLimited != other.demoLimited) {
                return false;
            } else if (!this.validFrom.equals(other.validFrom)) {
                return false;
            } else if (!this.validUntil.equals(other.validUntil)) {
                return false;
            } else if (!this.expiresInDays.equals(other.expiresInDays)) {
                return false;
            } else if (!this.softwareUpgradeValidUntil.equals(other.softwareUpgradeValidUntil)) {
                return false;
            } else if (!this.softwareUpgradeExpiresInDays.equals(other.softwareUpgradeExpiresInDays)) {
                return false;
            } else if (!this.softwareUpgradeExpirationWarning.equals(other.softwareUpgradeExpirationWarning)) {
                return false;
            } else if (!this.autoUpdaterFailedAt.equals(other.autoUpdaterFailedAt)) {
                return false;
            } else if (!this.autoUpdaterFailedReason.equals(other.autoUpdaterFailedReason)) {
                return false;
            } else {
                // Reached only when the hash shortcut did not rule the objects out and every field
                // matched.
                return true;
            }
        }
    }

    /**
     * The text form is the Store dump. It therefore lists the same keys as store() and leaves out
     * empty optionals.
     */
    @Override
    public String toString() {
        // Because the text comes from store(), an instance with state Optional.empty() and one
        // whose state was never set print the same. Empty optionals do not show up in the output.
        return this.store().toString();
    }

    /**
     * This is a mutable builder that is not thread-safe. Each setter rejects null and returns the
     * builder for chaining. A field that is never set keeps the default listed below, so build()
     * always succeeds.
     */
    public static final class Builder {

        /**
         * Starts from the defaults that the private no-argument constructor assigns, together with
         * the field initialisers.
         */
        public static LicenseStatus.Builder newInstance() {
            return new LicenseStatus.Builder();
        }

        /**
         * A null source is rejected inside the copy constructor by PbArguments.checkNotNull.
         */
        public static LicenseStatus.Builder copyOf(LicenseStatus source) {
            return new LicenseStatus.Builder(source);
        }

        /**
         * Each entry is read independently. An absent or unparseable entry leaves the default in
         * place instead of failing, so one bad field does not block the rest. For example, a store
         * holding only "sessions" = 5 restores sessions 5, an identifier of "", and
         * ExpirationWarning.NONE.
         */
        public static LicenseStatus.Builder restore(PbStore store) {
            // The null check happens before any read, so a null store fails at once instead of
            // partway through filling the builder.
            PbArguments.checkNotNull(store, "store");
            // Each value found in the store overwrites one default on this fresh builder. Fields
            // that are not found are simply left untouched.
            LicenseStatus.Builder builder = LicenseStatus.Builder.newInstance();
            // A string value is taken as it is. There is no parsing step here, so any present text
            // becomes the comment.
            PbOptional<String> comment = store.getValue(LicenseStatus.Values.COMMENT.getAddress());
            if (comment.isPresent()) {
                builder.setComment(comment.get());
            }

            // The int read from the store goes through Count.fromInt, which returns an Optional.
            // An empty result keeps the default Count of zero.
            PbOptional<PbIntUnsigned> sessions = PbIntUnsigned.fromInt(store.getValueInt(LicenseStatus.Values.SESSIONS.getAddress()));
            if (sessions.isPresent()) {
                builder.setSessions(sessions.get());
            }

            // The G.722, G.729, Opus, TAPI, recording, Teams-site and WebRTC counters below repeat
            // the same read, convert and set steps, each under its own key.
            PbOptional<PbIntUnsigned> g722Decoder = PbIntUnsigned.fromInt(store.getValueInt(LicenseStatus.Values.G722_DECODER.getAddress()));
            if (g722Decoder.isPresent()) {
                builder.setG722Decoder(g722Decoder.get());
            }

            PbOptional<PbIntUnsigned> g722Encoder = PbIntUnsigned.fromInt(store.getValueInt(LicenseStatus.Values.G722_ENCODER.getAddress()));
            if (g722Encoder.isPresent()) {
                builder.setG722Encoder(g722Encoder.get());
            }

            PbOptional<PbIntUnsigned> g729Decoder = PbIntUnsigned.fromInt(store.getValueInt(LicenseStatus.Values.G729_DECODER.getAddress()));
            if (g729Decoder.isPresent()) {
                builder.setG729Decoder(g729Decoder.get());
            }

            PbOptional<PbIntUnsigned> g729Encoder = PbIntUnsigned.fromInt(store.getValueInt(LicenseStatus.Values.G729_ENCODER.getAddress()));
            if (g729Encoder.isPresent()) {
                builder.setG729Encoder(g729Encoder.get());
            }

            PbOptional<PbIntUnsigned> opusDecoder = PbIntUnsigned.fromInt(store.getValueInt(LicenseStatus.Values.OPUS_DECODER.getAddress()));
            if (opusDecoder.isPresent()) {
                builder.setOpusDecoder(opusDecoder.get());
            }

            PbOptional<PbIntUnsigned> opusEncoder = PbIntUnsigned.fromInt(store.getValueInt(LicenseStatus.Values.OPUS_ENCODER.getAddress()));
            if (opusEncoder.isPresent()) {
                builder.setOpusEncoder(opusEncoder.get());
            }

            PbOptional<PbIntUnsigned> tapiUser = PbIntUnsigned.fromInt(store.getValueInt(LicenseStatus.Values.TAPI_USER.getAddress()));
            if (tapiUser.isPresent()) {
                builder.setTapiUser(tapiUser.get());
            }

            PbOptional<PbIntUnsigned> recSessions = PbIntUnsigned.fromInt(store.getValueInt(LicenseStatus.Values.REC_SESSIONS.getAddress()));
            if (recSessions.isPresent()) {
                builder.setRecSessions(recSessions.get());
            }

            PbOptional<PbIntUnsigned> telteamsSiteSessions = PbIntUnsigned.fromInt(store.getValueInt(LicenseStatus.Values.TELTEAMS_SITE_SESSIONS.getAddress()));
            if (telteamsSiteSessions.isPresent()) {
                builder.setTelteamsSiteSessions(telteamsSiteSessions.get());
            }

            PbOptional<PbIntUnsigned> webrtcClients = PbIntUnsigned.fromInt(store.getValueInt(LicenseStatus.Values.WEBRTC_CLIENTS.getAddress()));
            if (webrtcClients.isPresent()) {
                builder.setWebrtcClients(webrtcClients.get());
            }

            // The Optional overload of setState is used here, so the parsed Optional is stored as
            // is. This works only because the presence check above has just succeeded.
            PbOptional<LicenseState> state = LicenseState.fromString(store.getValue(LicenseStatus.Values.STATE.getAddress()));
            if (state.isPresent()) {
                builder.setState(state);
            }

            // The enum text written by store() is parsed back here. Unknown text leaves the
            // default of NONE.
            PbOptional<ExpirationWarning> expirationWarning = ExpirationWarning.fromString(store.getValue(LicenseStatus.Values.EXPIRATION_WARNING.getAddress()));
            if (expirationWarning.isPresent()) {
                builder.setExpirationWarning(expirationWarning.get());
            }

            // The identifier needs no parsing. Any present string, including an empty one,
            // replaces the default.
            PbOptional<String> identifier = store.getValue(LicenseStatus.Values.IDENTIFIER.getAddress());
            if (identifier.isPresent()) {
                builder.setIdentifier(identifier.get());
            }

            // The parsed optional is passed directly to the optional overload, the same way state
            // is handled above.
            PbOptional<String> sequenceIdentifier = store.getValue(LicenseStatus.Values.SEQUENCE_IDENTIFIER.getAddress());
            if (sequenceIdentifier.isPresent()) {
                builder.setSequenceIdentifier(sequenceIdentifier);
            }

            // getValueBool returns an optional. When the key is missing, or the entry cannot be
            // read as a boolean, the flag stays false.
            PbOptional<Boolean> timeLimited = store.getValueBool(LicenseStatus.Values.TIME_LIMITED.getAddress());
            if (timeLimited.isPresent()) {
                builder.setTimeLimited(timeLimited.get());
            }

            PbOptional<Boolean> demoLimited = store.getValueBool(LicenseStatus.Values.DEMO_LIMITED.getAddress());
            if (demoLimited.isPresent()) {
                builder.setDemoLimited(demoLimited.get());
            }

            // Date fields are parsed with the same AnmMonitorDateTimeUtils that store() used to
            // format them. Changing one format without the other breaks the round trip, and the
            // dates would silently come back empty.
            PbOptional<DateTime> validFrom = AnmMonitorDateTimeUtils.fromString(store.getValue(LicenseStatus.Values.VALID_FROM.getAddress()));
            if (validFrom.isPresent()) {
                builder.setValidFrom(validFrom);
            }

            PbOptional<DateTime> validUntil = AnmMonitorDateTimeUtils.fromString(store.getValue(LicenseStatus.Values.VALID_UNTIL.getAddress()));
            if (validUntil.isPresent()) {
                builder.setValidUntil(validUntil);
            }

            // Read separately from validUntil. A store holding only the date leaves this counter
            // at zero.
            PbOptional<PbIntUnsigned> expiresInDays = PbIntUnsigned.fromInt(store.getValueInt(LicenseStatus.Values.EXPIRES_IN_DAYS.getAddress()));
            if (expiresInDays.isPresent()) {
                builder.setExpiresInDays(expiresInDays.get());
            }

            // Uses the same parse-and-check pattern as validFrom and validUntil above, and keeps
            // the empty default if the text does not parse.
            PbOptional<DateTime> softwareUpgradeValidUntil = AnmMonitorDateTimeUtils.fromString(store.getValue(LicenseStatus.Values.SOFTWARE_UPGRADE_VALID_UNTIL.getAddress()));
            if (softwareUpgradeValidUntil.isPresent()) {
                builder.setSoftwareUpgradeValidUntil(softwareUpgradeValidUntil);
            }

            // An unreadable or missing value leaves the software-upgrade counter at zero,
            // independent of the date just read.
            PbOptional<PbIntUnsigned> softwareUpgradeExpiresInDays = PbIntUnsigned.fromInt(store.getValueInt(LicenseStatus.Values.SOFTWARE_UPGRADE_EXPIRES_IN_DAYS.getAddress()));
            if (softwareUpgradeExpiresInDays.isPresent()) {
                builder.setSoftwareUpgradeExpiresInDays(softwareUpgradeExpiresInDays.get());
            }

            // Unrecognised text leaves the software-upgrade warning at NONE, the same as for the
            // main expiration warning.
            PbOptional<ExpirationWarning> softwareUpgradeExpirationWarning = ExpirationWarning.fromString(store.getValue(LicenseStatus.Values.SOFTWARE_UPGRADE_EXPIRATION_WARNING.getAddress()));
            if (softwareUpgradeExpirationWarning.isPresent()) {
                builder.setSoftwareUpgradeExpirationWarning(softwareUpgradeExpirationWarning.get());
            }

            // The failure time follows the date pattern, and the failure reason below follows the
            // string pattern. Restoring one does not depend on the other.
            PbOptional<DateTime> autoUpdaterFailedAt = AnmMonitorDateTimeUtils.fromString(store.getValue(LicenseStatus.Values.AUTO_UPDATER_FAILED_AT.getAddress()));
            if (autoUpdaterFailedAt.isPresent()) {
                builder.setAutoUpdaterFailedAt(autoUpdaterFailedAt);
            }

            PbOptional<String> autoUpdaterFailedReason = store.getValue(LicenseStatus.Values.AUTO_UPDATER_FAILED_REASON.getAddress());
            if (autoUpdaterFailedReason.isPresent()) {
                builder.setAutoUpdaterFailedReason(autoUpdaterFailedReason);
            }

            // The builder is returned unbuilt, so the caller can change fields after restoring and
            // before calling build().
            return builder;
        }

        /**
         * These are the defaults used by newInstance, by restore for missing entries, and by
         * DEFAULT_INSTANCE.
         */
        private String comment = "";
        /**
         * The counters and state are initialised right here, while the fields that follow are set
         * in the constructors. Both routes must be kept in step.
         */
        private PbIntUnsigned sessions = PbIntUnsigned.valueOf(0);
        private PbIntUnsigned g722Decoder = PbIntUnsigned.valueOf(0);
        private PbIntUnsigned g722Encoder = PbIntUnsigned.valueOf(0);
        private PbIntUnsigned g729Decoder = PbIntUnsigned.valueOf(0);
        private PbIntUnsigned g729Encoder = PbIntUnsigned.valueOf(0);
        private PbIntUnsigned opusDecoder = PbIntUnsigned.valueOf(0);
        private PbIntUnsigned opusEncoder = PbIntUnsigned.valueOf(0);
        private PbIntUnsigned tapiUser = PbIntUnsigned.valueOf(0);
        private PbIntUnsigned recSessions = PbIntUnsigned.valueOf(0);
        private PbIntUnsigned telteamsSiteSessions = PbIntUnsigned.valueOf(0);
        private PbIntUnsigned webrtcClients = PbIntUnsigned.valueOf(0);
        private PbOptional<LicenseState> state = PbOptional.empty();
        /**
         * These fields have no initialiser. Each constructor assigns them, so a new field added
         * here must also be set in both constructors. Otherwise it stays null and hashCode and
         * equals throw NullPointerException.
         */
        private ExpirationWarning expirationWarning;
        private String identifier;
        private PbOptional<String> sequenceIdentifier;
        private boolean timeLimited;
        private boolean demoLimited;
        private PbOptional<DateTime> validFrom;
        private PbOptional<DateTime> validUntil;
        private PbIntUnsigned expiresInDays;
        private PbOptional<DateTime> softwareUpgradeValidUntil;
        private PbIntUnsigned softwareUpgradeExpiresInDays;
        private ExpirationWarning softwareUpgradeExpirationWarning;
        private PbOptional<DateTime> autoUpdaterFailedAt;
        private PbOptional<String> autoUpdaterFailedReason;

        /**
         * The remaining defaults are set here and match those in the copy constructor.
         */
        private Builder() {
            // These are the same values the copy constructor assigns before it copies from the
            // source, so newInstance and an empty restore agree on defaults.
            this.expirationWarning = ExpirationWarning.NONE;
            this.identifier = "";
            this.sequenceIdentifier = PbOptional.empty();
            this.timeLimited = false;
            this.demoLimited = false;
            this.validFrom = PbOptional.empty();
            this.validUntil = PbOptional.empty();
            this.expiresInDays = PbIntUnsigned.valueOf(0);
            this.softwareUpgradeValidUntil = PbOptional.empty();
            this.softwareUpgradeExpiresInDays = PbIntUnsigned.valueOf(0);
            this.softwareUpgradeExpirationWarning = ExpirationWarning.NONE;
            this.autoUpdaterFailedAt = PbOptional.empty();
            this.autoUpdaterFailedReason = PbOptional.empty();
        }

        /**
         * The defaults are assigned first, and every field is then overwritten from the source.
         * The null check on the source comes after the defaults, so a null source still throws
         * before any copying.
         */
        private Builder(LicenseStatus source) {
            this.expirationWarning = ExpirationWarning.NONE;
            this.identifier = "";
            this.sequenceIdentifier = PbOptional.empty();
            this.timeLimited = false;
            this.demoLimited = false;
            this.validFrom = PbOptional.empty();
            this.validUntil = PbOptional.empty();
            this.expiresInDays = PbIntUnsigned.valueOf(0);
            this.softwareUpgradeValidUntil = PbOptional.empty();
            this.softwareUpgradeExpiresInDays = PbIntUnsigned.valueOf(0);
            this.softwareUpgradeExpirationWarning = ExpirationWarning.NONE;
            this.autoUpdaterFailedAt = PbOptional.empty();
            this.autoUpdaterFailedReason = PbOptional.empty();
            PbArguments.checkNotNull(source, "source");
            // Each field is overwritten with the source's reference, replacing the defaults just
            // set. The copy therefore builds an instance equal to the source.
            this.comment = source.comment;
            this.sessions = source.sessions;
            this.g722Decoder = source.g722Decoder;
            this.g722Encoder = source.g722Encoder;
            this.g729Decoder = source.g729Decoder;
            this.g729Encoder = source.g729Encoder;
            this.opusDecoder = source.opusDecoder;
            this.opusEncoder = source.opusEncoder;
            this.tapiUser = source.tapiUser;
            this.recSessions = source.recSessions;
            this.telteamsSiteSessions = source.telteamsSiteSessions;
            this.webrtcClients = source.webrtcClients;
            this.state = source.state;
            this.expirationWarning = source.expirationWarning;
            this.identifier = source.identifier;
            this.sequenceIdentifier = source.sequenceIdentifier;
            this.timeLimited = source.timeLimited;
            this.demoLimited = source.demoLimited;
            this.validFrom = source.validFrom;
            this.validUntil = source.validUntil;
            this.expiresInDays = source.expiresInDays;
            this.softwareUpgradeValidUntil = source.softwareUpgradeValidUntil;
            this.softwareUpgradeExpiresInDays = source.softwareUpgradeExpiresInDays;
            this.softwareUpgradeExpirationWarning = source.softwareUpgradeExpirationWarning;
            this.autoUpdaterFailedAt = source.autoUpdaterFailedAt;
            this.autoUpdaterFailedReason = source.autoUpdaterFailedReason;
        }

        /**
         * The builder's getters return the current working value, which is either a default or
         * whatever a setter last stored.
         */
        public String getComment() {
            return this.comment;
        }

        /**
         * Each object setter follows one pattern: reject null with PbArguments.checkNotNull,
         * assign, and return this so that calls can be chained.
         */
        public LicenseStatus.Builder setComment(String comment) {
            PbArguments.checkNotNull(comment, "comment");
            this.comment = comment;
            return this;
        }

        public PbIntUnsigned getSessions() {
            return this.sessions;
        }

        public LicenseStatus.Builder setSessions(PbIntUnsigned sessions) {
            PbArguments.checkNotNull(sessions, "sessions");
            this.sessions = sessions;
            return this;
        }

        /**
         * This is a convenience overload. Any range check on the int is left to Count.valueOf.
         */
        public LicenseStatus.Builder setSessions(int sessions) {
            // Delegates to the object overload, so the null check there always passes on a freshly
            // created value.
            return this.setSessions(PbIntUnsigned.valueOf(sessions));
        }

        public PbIntUnsigned getG722Decoder() {
            return this.g722Decoder;
        }

        public LicenseStatus.Builder setG722Decoder(PbIntUnsigned g722Decoder) {
            PbArguments.checkNotNull(g722Decoder, "g722Decoder");
            this.g722Decoder = g722Decoder;
            return this;
        }

        /**
         * The int overloads for the other counters below work the same way, passing the int
         * through PbIntUnsigned.valueOf to the object setter.
         */
        public LicenseStatus.Builder setG722Decoder(int g722Decoder) {
            return this.setG722Decoder(PbIntUnsigned.valueOf(g722Decoder));
        }

        public PbIntUnsigned getG722Encoder() {
            return this.g722Encoder;
        }

        public LicenseStatus.Builder setG722Encoder(PbIntUnsigned g722Encoder) {
            PbArguments.checkNotNull(g722Encoder, "g722Encoder");
            this.g722Encoder = g722Encoder;
            return this;
        }

        public LicenseStatus.Builder setG722Encoder(int g722Encoder) {
            return this.setG722Encoder(PbIntUnsigned.valueOf(g722Encoder));
        }

        public PbIntUnsigned getG729Decoder() {
            return this.g729Decoder;
        }

        public LicenseStatus.Builder setG729Decoder(PbIntUnsigned g729Decoder) {
            PbArguments.checkNotNull(g729Decoder, "g729Decoder");
            this.g729Decoder = g729Decoder;
            return this;
        }

        public LicenseStatus.Builder setG729Decoder(int g729Decoder) {
            return this.setG729Decoder(PbIntUnsigned.valueOf(g729Decoder));
        }

        public PbIntUnsigned getG729Encoder() {
            return this.g729Encoder;
        }

        public LicenseStatus.Builder setG729Encoder(PbIntUnsigned g729Encoder) {
            PbArguments.checkNotNull(g729Encoder, "g729Encoder");
            this.g729Encoder = g729Encoder;
            return this;
        }

        public LicenseStatus.Builder setG729Encoder(int g729Encoder) {
            return this.setG729Encoder(PbIntUnsigned.valueOf(g729Encoder));
        }

        public PbIntUnsigned getOpusDecoder() {
            return this.opusDecoder;
        }

        public LicenseStatus.Builder setOpusDecoder(PbIntUnsigned opusDecoder) {
            PbArguments.checkNotNull(opusDecoder, "opusDecoder");
            this.opusDecoder = opusDecoder;
            return this;
        }

        public LicenseStatus.Builder setOpusDecoder(int opusDecoder) {
            return this.setOpusDecoder(PbIntUnsigned.valueOf(opusDecoder));
        }

        public PbIntUnsigned getOpusEncoder() {
            return this.opusEncoder;
        }

        public LicenseStatus.Builder setOpusEncoder(PbIntUnsigned opusEncoder) {
            PbArguments.checkNotNull(opusEncoder, "opusEncoder");
            this.opusEncoder = opusEncoder;
            return this;
        }

        public LicenseStatus.Builder setOpusEncoder(int opusEncoder) {
            return this.setOpusEncoder(PbIntUnsigned.valueOf(opusEncoder));
        }

        public PbIntUnsigned getTapiUser() {
            return this.tapiUser;
        }

        public LicenseStatus.Builder setTapiUser(PbIntUnsigned tapiUser) {
            PbArguments.checkNotNull(tapiUser, "tapiUser");
            this.tapiUser = tapiUser;
            return this;
        }

        public LicenseStatus.Builder setTapiUser(int tapiUser) {
            return this.setTapiUser(PbIntUnsigned.valueOf(tapiUser));
        }

        public PbIntUnsigned getRecSessions() {
            return this.recSessions;
        }

        public LicenseStatus.Builder setRecSessions(PbIntUnsigned recSessions) {
            PbArguments.checkNotNull(recSessions, "recSessions");
            this.recSessions = recSessions;
            return this;
        }

        public LicenseStatus.Builder setRecSessions(int recSessions) {
            return this.setRecSessions(PbIntUnsigned.valueOf(recSessions));
        }

        public PbIntUnsigned getTelteamsSiteSessions() {
            return this.telteamsSiteSessions;
        }

        public LicenseStatus.Builder setTelteamsSiteSessions(PbIntUnsigned telteamsSiteSessions) {
            PbArguments.checkNotNull(telteamsSiteSessions, "telteamsSiteSessions");
            this.telteamsSiteSessions = telteamsSiteSessions;
            return this;
        }

        public LicenseStatus.Builder setTelteamsSiteSessions(int telteamsSiteSessions) {
            return this.setTelteamsSiteSessions(PbIntUnsigned.valueOf(telteamsSiteSessions));
        }

        public PbIntUnsigned getWebrtcClients() {
            return this.webrtcClients;
        }

        public LicenseStatus.Builder setWebrtcClients(PbIntUnsigned webrtcClients) {
            PbArguments.checkNotNull(webrtcClients, "webrtcClients");
            this.webrtcClients = webrtcClients;
            return this;
        }

        public LicenseStatus.Builder setWebrtcClients(int webrtcClients) {
            return this.setWebrtcClients(PbIntUnsigned.valueOf(webrtcClients));
        }

        public PbOptional<LicenseState> getState() {
            return this.state;
        }

        /**
         * The Optional overload allows the state to be cleared by passing Optional.empty. Null is
         * rejected.
         */
        public LicenseStatus.Builder setState(PbOptional<LicenseState> state) {
            PbArguments.checkNotNull(state, "state");
            this.state = state;
            return this;
        }

        /**
         * This overload wraps a present value. Whether a null argument is rejected depends on
         * Optional.of.
         */
        public LicenseStatus.Builder setState(LicenseState state) {
            // Wraps the value with PbOptional.of and reuses the optional setter, so there is one
            // assignment path for state.
            return this.setState(PbOptional.of(state));
        }

        public ExpirationWarning getExpirationWarning() {
            return this.expirationWarning;
        }

        public LicenseStatus.Builder setExpirationWarning(ExpirationWarning expirationWarning) {
            // The warning has no optional form. A non-null value is required, and there is no way
            // to clear it other than setting NONE.
            PbArguments.checkNotNull(expirationWarning, "expirationWarning");
            this.expirationWarning = expirationWarning;
            return this;
        }

        public String getIdentifier() {
            return this.identifier;
        }

        public LicenseStatus.Builder setIdentifier(String identifier) {
            PbArguments.checkNotNull(identifier, "identifier");
            this.identifier = identifier;
            return this;
        }

        public PbOptional<String> getSequenceIdentifier() {
            return this.sequenceIdentifier;
        }

        /**
         * Passing Optional.empty clears the sequence identifier, and store() will then omit it.
         */
        public LicenseStatus.Builder setSequenceIdentifier(PbOptional<String> sequenceIdentifier) {
            // Null is rejected, but an empty optional is accepted and clears any earlier value.
            PbArguments.checkNotNull(sequenceIdentifier, "sequenceIdentifier");
            this.sequenceIdentifier = sequenceIdentifier;
            return this;
        }

        public LicenseStatus.Builder setSequenceIdentifier(String sequenceIdentifier) {
            // This is the convenience form for a known value. It goes through PbOptional.of and
            // then the optional setter.
            return this.setSequenceIdentifier(PbOptional.of(sequenceIdentifier));
        }

        public boolean isTimeLimited() {
            return this.timeLimited;
        }

        /**
         * The primitive boolean needs no null check.
         */
        public LicenseStatus.Builder setTimeLimited(boolean timeLimited) {
            // There is no int or optional form. The flag can only be set to true or false.
            this.timeLimited = timeLimited;
            return this;
        }

        public boolean isDemoLimited() {
            return this.demoLimited;
        }

        public LicenseStatus.Builder setDemoLimited(boolean demoLimited) {
            this.demoLimited = demoLimited;
            return this;
        }

        public PbOptional<DateTime> getValidFrom() {
            return this.validFrom;
        }

        /**
         * The date setters come in pairs. The optional form can clear a date, and the plain form
         * wraps a value in PbOptional.of and delegates.
         */
        public LicenseStatus.Builder setValidFrom(PbOptional<DateTime> validFrom) {
            PbArguments.checkNotNull(validFrom, "validFrom");
            this.validFrom = validFrom;
            return this;
        }

        public LicenseStatus.Builder setValidFrom(DateTime validFrom) {
            return this.setValidFrom(PbOptional.of(validFrom));
        }

        public PbOptional<DateTime> getValidUntil() {
            return this.validUntil;
        }

        public LicenseStatus.Builder setValidUntil(PbOptional<DateTime> validUntil) {
            PbArguments.checkNotNull(validUntil, "validUntil");
            this.validUntil = validUntil;
            return this;
        }

        public LicenseStatus.Builder setValidUntil(DateTime validUntil) {
            return this.setValidUntil(PbOptional.of(validUntil));
        }

        public PbIntUnsigned getExpiresInDays() {
            return this.expiresInDays;
        }

        /**
         * This counter is independent of validUntil. Setting either one does not update the other.
         */
        public LicenseStatus.Builder setExpiresInDays(PbIntUnsigned expiresInDays) {
            PbArguments.checkNotNull(expiresInDays, "expiresInDays");
            this.expiresInDays = expiresInDays;
            return this;
        }

        public LicenseStatus.Builder setExpiresInDays(int expiresInDays) {
            // The int goes through PbIntUnsigned.valueOf, the same as for the other counters.
            return this.setExpiresInDays(PbIntUnsigned.valueOf(expiresInDays));
        }

        public PbOptional<DateTime> getSoftwareUpgradeValidUntil() {
            return this.softwareUpgradeValidUntil;
        }

        public LicenseStatus.Builder setSoftwareUpgradeValidUntil(PbOptional<DateTime> softwareUpgradeValidUntil) {
            PbArguments.checkNotNull(softwareUpgradeValidUntil, "softwareUpgradeValidUntil");
            this.softwareUpgradeValidUntil = softwareUpgradeValidUntil;
            return this;
        }

        public LicenseStatus.Builder setSoftwareUpgradeValidUntil(DateTime softwareUpgradeValidUntil) {
            return this.setSoftwareUpgradeValidUntil(PbOptional.of(softwareUpgradeValidUntil));
        }

        public PbIntUnsigned getSoftwareUpgradeExpiresInDays() {
            return this.softwareUpgradeExpiresInDays;
        }

        public LicenseStatus.Builder setSoftwareUpgradeExpiresInDays(PbIntUnsigned softwareUpgradeExpiresInDays) {
            PbArguments.checkNotNull(softwareUpgradeExpiresInDays, "softwareUpgradeExpiresInDays");
            this.softwareUpgradeExpiresInDays = softwareUpgradeExpiresInDays;
            return this;
        }

        public LicenseStatus.Builder setSoftwareUpgradeExpiresInDays(int softwareUpgradeExpiresInDays) {
            return this.setSoftwareUpgradeExpiresInDays(PbIntUnsigned.valueOf(softwareUpgradeExpiresInDays));
        }

        public ExpirationWarning getSoftwareUpgradeExpirationWarning() {
            return this.softwareUpgradeExpirationWarning;
        }

        /**
         * Required and non-optional, like expirationWarning. Reset it by setting NONE.
         */
        public LicenseStatus.Builder setSoftwareUpgradeExpirationWarning(ExpirationWarning softwareUpgradeExpirationWarning) {
            PbArguments.checkNotNull(softwareUpgradeExpirationWarning, "softwareUpgradeExpirationWarning");
            this.softwareUpgradeExpirationWarning = softwareUpgradeExpirationWarning;
            return this;
        }

        public PbOptional<DateTime> getAutoUpdaterFailedAt() {
            return this.autoUpdaterFailedAt;
        }

        /**
         * Passing an empty optional clears the recorded failure time without touching the failure
         * reason.
         */
        public LicenseStatus.Builder setAutoUpdaterFailedAt(PbOptional<DateTime> autoUpdaterFailedAt) {
            PbArguments.checkNotNull(autoUpdaterFailedAt, "autoUpdaterFailedAt");
            this.autoUpdaterFailedAt = autoUpdaterFailedAt;
            return this;
        }

        public LicenseStatus.Builder setAutoUpdaterFailedAt(DateTime autoUpdaterFailedAt) {
            return this.setAutoUpdaterFailedAt(PbOptional.of(autoUpdaterFailedAt));
        }

        public PbOptional<String> getAutoUpdaterFailedReason() {
            return this.autoUpdaterFailedReason;
        }

        /**
         * Null is rejected, while an empty optional clears the reason. It is independent of
         * autoUpdaterFailedAt.
         */
        public LicenseStatus.Builder setAutoUpdaterFailedReason(PbOptional<String> autoUpdaterFailedReason) {
            PbArguments.checkNotNull(autoUpdaterFailedReason, "autoUpdaterFailedReason");
            this.autoUpdaterFailedReason = autoUpdaterFailedReason;
            return this;
        }

        /**
         * Wraps the reason with PbOptional.of and delegates to the optional setter.
         */
        public LicenseStatus.Builder setAutoUpdaterFailedReason(String autoUpdaterFailedReason) {
            return this.setAutoUpdaterFailedReason(PbOptional.of(autoUpdaterFailedReason));
        }

        /**
         * Each call creates a new immutable instance from the current builder state. Later setter
         * calls do not change instances that were already built.
         */
        public LicenseStatus build() {
            // Building does not reset the builder. The same builder can produce several equal
            // instances or be adjusted between builds.
            return new LicenseStatus(this);
        }

        public PbStore store() {
            // Shortcut for build().store(). The intermediate instance is thrown away once the
            // store has been produced.
            return this.build().store();
        }

        /**
         * The hash is derived from a freshly built instance, so it changes whenever a setter
         * changes a field. A builder used as a hash key must not be modified.
         */
        @Override
        public int hashCode() {
            // A new instance is built on every call, so nothing is cached. Each call repeats both
            // the build and the full hash calculation.
            return this.build().hashCode();
        }

        /**
         * Two builders are equal when they would build equal LicenseStatus values. A builder never
         * equals a LicenseStatus, because the type check requires another Builder.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof LicenseStatus.Builder)) {
                return false;
            } else {
                LicenseStatus.Builder other = (LicenseStatus.Builder) obj;
                // Both sides are built at this moment, so the result reflects the builders'
                // current fields and can change after a setter call.
                return this.build().equals(other.build());
            }
        }

        @Override
        public String toString() {
            // Prints the store form of a freshly built instance. The output matches what
            // build().toString() would give for the same field values.
            return this.build().toString();
        }
    }

    /**
     * These are the Store keys for each field. The strings are the persisted names, so renaming
     * one makes older stores restore that field as its default.
     */
    private enum Values implements PbStoreField {
        /**
         * The constants follow the field declaration order. store() and restore reach each key by
         * name, so the order matters only for readability.
         */
        COMMENT("comment"),
        SESSIONS("sessions"),
        G722_DECODER("g722Decoder"),
        G722_ENCODER("g722Encoder"),
        G729_DECODER("g729Decoder"),
        G729_ENCODER("g729Encoder"),
        OPUS_DECODER("opusDecoder"),
        OPUS_ENCODER("opusEncoder"),
        TAPI_USER("tapiUser"),
        REC_SESSIONS("recSessions"),
        TELTEAMS_SITE_SESSIONS("telteamsSiteSessions"),
        WEBRTC_CLIENTS("webrtcClients"),
        STATE("state"),
        EXPIRATION_WARNING("expirationWarning"),
        IDENTIFIER("identifier"),
        SEQUENCE_IDENTIFIER("sequenceIdentifier"),
        TIME_LIMITED("timeLimited"),
        DEMO_LIMITED("demoLimited"),
        VALID_FROM("validFrom"),
        VALID_UNTIL("validUntil"),
        EXPIRES_IN_DAYS("expiresInDays"),
        SOFTWARE_UPGRADE_VALID_UNTIL("softwareUpgradeValidUntil"),
        SOFTWARE_UPGRADE_EXPIRES_IN_DAYS("softwareUpgradeExpiresInDays"),
        SOFTWARE_UPGRADE_EXPIRATION_WARNING("softwareUpgradeExpirationWarning"),
        AUTO_UPDATER_FAILED_AT("autoUpdaterFailedAt"),
        AUTO_UPDATER_FAILED_REASON("autoUpdaterFailedReason");

        /**
         * Created once per constant in the constructor and returned as it is by getAddress.
         */
        private final PbStoreAddress address;

        /**
         * Each key string is wrapped once, when the enum is initialised, and reused for every
         * store and restore.
         */
        private Values(String address) {
            // Each constant passes a literal, so this check would only fire if a constant were
            // declared with null.
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            // Both store() and Builder.restore call this, so the write key and the read key for
            // each field are always the same object.
            return this.address;
        }
    }
}
