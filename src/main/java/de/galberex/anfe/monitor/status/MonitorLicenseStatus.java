/*
 * Holds a fixed set of license counters, flags, dates and warnings as an immutable value and moves
 * it between three forms: a LicenseStatus, a PbStore keyed by the Values enum, and this class
 * itself. Data comes in through Builder, which is filled from a LicenseStatus, restored from a
 * store or copied from an existing instance. build() then hands the builder's field references to
 * the private constructor. store() writes each field under its Values key and skips empty
 * optionals, and restore() reads the same keys back, so the two must agree on key strings and
 * value formats. Equality, hashing and toString depend only on content, and the builder delegates
 * all three to a freshly built instance.
 */
package de.galberex.anfe.monitor.status;

import com.google.common.primitives.Booleans;

import de.galberex.anynodemon.status.ExpirationWarning;
import de.galberex.anynodemon.status.LicenseState;
import de.galberex.anynodemon.status.LicenseStatus;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.AnmMonitorDateTimeUtils;

/**
 * Immutable snapshot of a license status that can be built from a LicenseStatus, written to a
 * PbStore and restored from one. Every field is non-null; optional data is held as PbOptional
 * instead of null.
 */
public final class MonitorLicenseStatus {

    /**
     * Built from an untouched builder, so it holds exactly the builder defaults; created after
     * nothing else static in this class is needed by the constructor.
     */
    private static final MonitorLicenseStatus DEFAULT_INSTANCE = new MonitorLicenseStatus(Builder.newInstance());

    /**
     * Maps each field to its key in the PbStore. Renaming a key string breaks restoring stores
     * written with the old key, since restore() then treats the value as missing.
     */
    private enum Values implements PbStoreField {

        /**
         * Each constant pairs one field with the key string that store() writes and restore()
         * reads; only the string reaches the store, so a constant can be renamed freely but its
         * string must stay the same.
         */
        COMMENT("comment"),

        /**
         * SESSIONS through WEBRTC_CLIENTS hold unsigned counters, which are written with
         * setValueInt and read back with getValueInt followed by PbIntUnsigned.fromInt.
         */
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

        /**
         * STATE is optional in the store: store() writes it only when a state is present, so a
         * store without this key restores to an empty state.
         */
        STATE("state"),

        /**
         * This key is always written, because the field is never empty and starts at
         * ExpirationWarning.NONE.
         */
        EXPIRATION_WARNING("expirationWarning"),

        IDENTIFIER("identifier"),

        /**
         * Unlike IDENTIFIER, which is always written, this key appears only when the sequence
         * identifier is present.
         */
        SEQUENCE_IDENTIFIER("sequenceIdentifier"),

        /**
         * TIME_LIMITED and DEMO_LIMITED are the only keys handled as booleans, through
         * setValueBool and getValueBool.
         */
        TIME_LIMITED("timeLimited"),

        DEMO_LIMITED("demoLimited"),

        /**
         * VALID_FROM, VALID_UNTIL and SOFTWARE_UPGRADE_VALID_UNTIL are written only when present;
         * their DateTime values go straight to the store and are parsed back with
         * DateTime.fromString.
         */
        VALID_FROM("validFrom"),

        VALID_UNTIL("validUntil"),

        /**
         * Counter of days left; a missing or rejected value restores as 0, which cannot be told
         * apart from a stored 0.
         */
        EXPIRES_IN_DAYS("expiresInDays"),

        SOFTWARE_UPGRADE_VALID_UNTIL("softwareUpgradeValidUntil"),

        SOFTWARE_UPGRADE_EXPIRES_IN_DAYS("softwareUpgradeExpiresInDays"),

        SOFTWARE_UPGRADE_EXPIRATION_WARNING("softwareUpgradeExpirationWarning"),

        /**
         * The only date key written in the AnmMonitorDateTimeUtils string format rather than
         * handed to the store as a DateTime.
         */
        AUTO_UPDATER_FAILED_AT("autoUpdaterFailedAt"),

        /**
         * A new field needs a constant here plus matching code in the builder, the constructor,
         * store(), restore(), equals and hashCode, or it will silently fail to round-trip or
         * compare.
         */
        AUTO_UPDATER_FAILED_REASON("autoUpdaterFailedReason");

        /**
         * Created once per constant when the enum is initialized, so each getAddress() call
         * returns the same object for the whole run.
         */
        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            // The key string is converted into a store address once here instead of on every read
            // or write.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            // Shared by store() and restore(), which is what ties the written key to the key that
            // is read back.
            return address;
        }
    }

    /**
     * Mutable, chainable counterpart of the outer class. Each object-typed setter rejects null and
     * returns this, so calls chain, and build() copies the current references into a new immutable
     * instance. The builder can be changed further after build() without affecting instances
     * already built.
     */
    public static final class Builder {

        public static Builder newInstance() {
            // Starts from the defaults given on the field declarations below.
            return new Builder();
        }

        /**
         * Copies every field from the given status; the setters reject nulls, so the status
         * getters must not return null.
         */
        public static Builder newInstance(LicenseStatus status) {
            // Fails at once on a null status, before any getter is called.
            PbArguments.checkNotNull(status, "status");
            // The fresh builder's defaults are all overwritten by the chain below, because every
            // field has a setter call in it.
            Builder builder = newInstance();
            // Call order does not matter, because each setter writes only its own field. Each
            // getter result passes through the matching setter's null check, so a null from the
            // status fails here rather than inside the built instance.
            builder.setComment(status.getComment())
                .setSessions(status.getSessions())
                .setG722Decoder(status.getG722Decoder())
                .setG722Encoder(status.getG722Encoder())
                .setG729Decoder(status.getG729Decoder())
                .setG729Encoder(status.getG729Encoder())
                .setOpusDecoder(status.getOpusDecoder())
                .setOpusEncoder(status.getOpusEncoder())
                .setTapiUser(status.getTapiUser())
                .setRecSessions(status.getRecSessions())
                .setTelteamsSiteSessions(status.getTelteamsSiteSessions())
                .setWebrtcClients(status.getWebrtcClients())
                .setState(status.getState())
                .setExpirationWarning(status.getExpirationWarning())
                .setIdentifier(status.getIdentifier())
                .setSequenceIdentifier(status.getSequenceIdentifier())
                .setTimeLimited(status.isTimeLimited())
                .setDemoLimited(status.isDemoLimited())
                .setValidFrom(status.getValidFrom())
                .setValidUntil(status.getValidUntil())
                .setExpiresInDays(status.getExpiresInDays())
                .setSoftwareUpgradeValidUntil(status.getSoftwareUpgradeValidUntil())
                .setSoftwareUpgradeExpiresInDays(status.getSoftwareUpgradeExpiresInDays())
                .setSoftwareUpgradeExpirationWarning(status.getSoftwareUpgradeExpirationWarning())
                .setAutoUpdaterFailedAt(status.getAutoUpdaterFailedAt())
                .setAutoUpdaterFailedReason(status.getAutoUpdaterFailedReason());
            // Returned unbuilt so the caller can adjust fields before calling build().
            return builder;
        }

        /**
         * Starts a builder with all values of source; later setter calls change only the builder,
         * never source.
         */
        public static Builder copyOf(MonitorLicenseStatus source) {
            // The private copying constructor rejects a null source.
            return new Builder(source);
        }

        /**
         * Rebuilds a builder from a store written by store(). Keys that are missing, or whose
         * value cannot be parsed, keep the builder default instead of raising an error.
         */
        public static Builder restore(PbStore store) {
            // Fails at once on a null store.
            PbArguments.checkNotNull(store, "store");
            // Fresh defaults form the base, and each block below replaces one field only when its
            // read succeeds. The blocks are independent of each other, so their order does not
            // matter.
            Builder builder = newInstance();
            // Strings are taken as they are stored; a stored empty comment and a missing comment
            // both end as the empty string.
            PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
            if (comment.isPresent()) {
                builder.setComment(comment.get());
            }
            // Counters are read as ints and wrapped with PbIntUnsigned.fromInt; when that yields
            // empty, the builder keeps its default of 0, so a missing or rejected value restores
            // as 0 rather than failing.
            PbOptional<PbIntUnsigned> sessions = PbIntUnsigned.fromInt(store.getValueInt(Values.SESSIONS.getAddress()));
            if (sessions.isPresent()) {
                builder.setSessions(sessions.get());
            }
            // Each codec counter follows the same read, wrap and check pattern as sessions, each
            // under its own key.
            PbOptional<PbIntUnsigned> g722Decoder = PbIntUnsigned.fromInt(store.getValueInt(Values.G722_DECODER.getAddress()));
            if (g722Decoder.isPresent()) {
                builder.setG722Decoder(g722Decoder.get());
            }
            PbOptional<PbIntUnsigned> g722Encoder = PbIntUnsigned.fromInt(store.getValueInt(Values.G722_ENCODER.getAddress()));
            if (g722Encoder.isPresent()) {
                builder.setG722Encoder(g722Encoder.get());
            }
            PbOptional<PbIntUnsigned> g729Decoder = PbIntUnsigned.fromInt(store.getValueInt(Values.G729_DECODER.getAddress()));
            if (g729Decoder.isPresent()) {
                builder.setG729Decoder(g729Decoder.get());
            }
            PbOptional<PbIntUnsigned> g729Encoder = PbIntUnsigned.fromInt(store.getValueInt(Values.G729_ENCODER.getAddress()));
            if (g729Encoder.isPresent()) {
                builder.setG729Encoder(g729Encoder.get());
            }
            PbOptional<PbIntUnsigned> opusDecoder = PbIntUnsigned.fromInt(store.getValueInt(Values.OPUS_DECODER.getAddress()));
            if (opusDecoder.isPresent()) {
                builder.setOpusDecoder(opusDecoder.get());
            }
            PbOptional<PbIntUnsigned> opusEncoder = PbIntUnsigned.fromInt(store.getValueInt(Values.OPUS_ENCODER.getAddress()));
            if (opusEncoder.isPresent()) {
                builder.setOpusEncoder(opusEncoder.get());
            }
            PbOptional<PbIntUnsigned> tapiUser = PbIntUnsigned.fromInt(store.getValueInt(Values.TAPI_USER.getAddress()));
            if (tapiUser.isPresent()) {
                builder.setTapiUser(tapiUser.get());
            }
            // A recording-session count that is missing from the store restores as 0, as with the
            // codec counters above.
            PbOptional<PbIntUnsigned> recSessions = PbIntUnsigned.fromInt(store.getValueInt(Values.REC_SESSIONS.getAddress()));
            if (recSessions.isPresent()) {
                builder.setRecSessions(recSessions.get());
            }
            PbOptional<PbIntUnsigned> telteamsSiteSessions = PbIntUnsigned.fromInt(store.getValueInt(Values.TELTEAMS_SITE_SESSIONS.getAddress()));
            if (telteamsSiteSessions.isPresent()) {
                builder.setTelteamsSiteSessions(telteamsSiteSessions.get());
            }
            // Last of the counter blocks; every counter key written by store() is read back by one
            // of these blocks.
            PbOptional<PbIntUnsigned> webrtcClients = PbIntUnsigned.fromInt(store.getValueInt(Values.WEBRTC_CLIENTS.getAddress()));
            if (webrtcClients.isPresent()) {
                builder.setWebrtcClients(webrtcClients.get());
            }
            // An absent or unparsable state leaves the builder's empty default; store() likewise
            // omits the key when state is empty, so emptiness survives a store/restore round trip.
            PbOptional<LicenseState> state = LicenseState.fromString(store.getValue(Values.STATE.getAddress()));
            if (state.isPresent()) {
                // The whole optional is passed here, unlike most fields, because the builder keeps
                // state as PbOptional and an absent state stays empty.
                builder.setState(state);
            }
            // When fromString yields empty, the default ExpirationWarning.NONE stays, so a
            // restored NONE can mean either a stored NONE or a missing or unreadable key.
            PbOptional<ExpirationWarning> expirationWarning = ExpirationWarning.fromString(store.getValue(Values.EXPIRATION_WARNING.getAddress()));
            if (expirationWarning.isPresent()) {
                builder.setExpirationWarning(expirationWarning.get());
            }
            // Identifier is a plain string, so a present key sets it even when the stored text is
            // empty; only a missing key leaves the empty default.
            PbOptional<String> identifier = store.getValue(Values.IDENTIFIER.getAddress());
            if (identifier.isPresent()) {
                builder.setIdentifier(identifier.get());
            }
            // A present key, even one holding an empty string, makes the sequence identifier
            // present, which differs from the empty optional a missing key leaves.
            PbOptional<String> sequenceIdentifier = store.getValue(Values.SEQUENCE_IDENTIFIER.getAddress());
            if (sequenceIdentifier.isPresent()) {
                // Passed as an optional to match the field type; when the key is absent the
                // builder keeps PbOptional.empty(), not an empty string.
                builder.setSequenceIdentifier(sequenceIdentifier);
            }
            // A missing or unreadable flag leaves false, so false restores the same whether it was
            // stored or not.
            PbOptional<Boolean> timeLimited = store.getValueBool(Values.TIME_LIMITED.getAddress());
            if (timeLimited.isPresent()) {
                builder.setTimeLimited(timeLimited.get());
            }
            // Same handling as timeLimited, under its own key.
            PbOptional<Boolean> demoLimited = store.getValueBool(Values.DEMO_LIMITED.getAddress());
            if (demoLimited.isPresent()) {
                builder.setDemoLimited(demoLimited.get());
            }
            // DateTime fields are set with the whole optional, so the builder holds exactly what
            // fromString produced; if parsing fails, the empty default remains.
            PbOptional<DateTime> validFrom = DateTime.fromString(store.getValue(Values.VALID_FROM.getAddress()));
            if (validFrom.isPresent()) {
                builder.setValidFrom(validFrom);
            }
            // Same DateTime handling as validFrom; an unreadable end date restores as absent, not
            // as an error.
            PbOptional<DateTime> validUntil = DateTime.fromString(store.getValue(Values.VALID_UNTIL.getAddress()));
            if (validUntil.isPresent()) {
                builder.setValidUntil(validUntil);
            }
            // Restored like the session counters, so 0 stands for both a stored 0 and a missing
            // key.
            PbOptional<PbIntUnsigned> expiresInDays = PbIntUnsigned.fromInt(store.getValueInt(Values.EXPIRES_IN_DAYS.getAddress()));
            if (expiresInDays.isPresent()) {
                builder.setExpiresInDays(expiresInDays.get());
            }
            // Parsed with DateTime.fromString, the same as the other plain date keys.
            PbOptional<DateTime> softwareUpgradeValidUntil = DateTime.fromString(store.getValue(Values.SOFTWARE_UPGRADE_VALID_UNTIL.getAddress()));
            if (softwareUpgradeValidUntil.isPresent()) {
                builder.setSoftwareUpgradeValidUntil(softwareUpgradeValidUntil);
            }
            // The upgrade day counter uses the same unsigned int round trip as expiresInDays.
            PbOptional<PbIntUnsigned> softwareUpgradeExpiresInDays = PbIntUnsigned.fromInt(store.getValueInt(Values.SOFTWARE_UPGRADE_EXPIRES_IN_DAYS.getAddress()));
            if (softwareUpgradeExpiresInDays.isPresent()) {
                builder.setSoftwareUpgradeExpiresInDays(softwareUpgradeExpiresInDays.get());
            }
            // Parsed like expirationWarning; a missing key or unknown text leaves NONE.
            PbOptional<ExpirationWarning> softwareUpgradeExpirationWarning = ExpirationWarning.fromString(store.getValue(Values.SOFTWARE_UPGRADE_EXPIRATION_WARNING.getAddress()));
            if (softwareUpgradeExpirationWarning.isPresent()) {
                builder.setSoftwareUpgradeExpirationWarning(softwareUpgradeExpirationWarning.get());
            }
            // This timestamp goes through AnmMonitorDateTimeUtils rather than
            // PbDateTime.fromString, matching the format store() writes with
            // AnmMonitorDateTimeUtils.toString; switching either side alone would make the value
            // unreadable on restore.
            PbOptional<DateTime> autoUpdaterFailedAt = AnmMonitorDateTimeUtils.fromString(store.getValue(Values.AUTO_UPDATER_FAILED_AT.getAddress()));
            if (autoUpdaterFailedAt.isPresent()) {
                builder.setAutoUpdaterFailedAt(autoUpdaterFailedAt);
            }
            // Any present stored string, including an empty one, makes the reason present.
            PbOptional<String> autoUpdaterFailedReason = store.getValue(Values.AUTO_UPDATER_FAILED_REASON.getAddress());
            if (autoUpdaterFailedReason.isPresent()) {
                builder.setAutoUpdaterFailedReason(autoUpdaterFailedReason);
            }
            // Returned unbuilt; MonitorLicenseStatus.restore() builds it straight away.
            return builder;
        }

        /**
         * Builder defaults: empty strings, zero counters, false flags, ExpirationWarning.NONE and
         * empty optionals. restore() only overrides keys it finds, so any missing key falls back
         * to these values.
         */
        private String comment = "";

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

        /**
         * State starts empty rather than at some LicenseState constant, so a status without state
         * stays distinguishable and store() omits the key.
         */
        private PbOptional<LicenseState> state = PbOptional.empty();

        /**
         * Warnings have no absent form; NONE is the neutral value and is still written by store().
         */
        private ExpirationWarning expirationWarning = ExpirationWarning.NONE;

        private String identifier = "";

        /**
         * Optional, unlike identifier, so "no sequence identifier" and "empty sequence identifier"
         * are different states.
         */
        private PbOptional<String> sequenceIdentifier = PbOptional.empty();

        private boolean timeLimited = false;

        private boolean demoLimited = false;

        /**
         * Dates default to empty rather than to any point in time, and store() omits them in that
         * case.
         */
        private PbOptional<DateTime> validFrom = PbOptional.empty();

        private PbOptional<DateTime> validUntil = PbOptional.empty();

        private PbIntUnsigned expiresInDays = PbIntUnsigned.valueOf(0);

        private PbOptional<DateTime> softwareUpgradeValidUntil = PbOptional.empty();

        private PbIntUnsigned softwareUpgradeExpiresInDays = PbIntUnsigned.valueOf(0);

        /**
         * Defaults to NONE, like expirationWarning, and is always written by store().
         */
        private ExpirationWarning softwareUpgradeExpirationWarning = ExpirationWarning.NONE;

        /**
         * Empty by default; it becomes present only through a setter or a readable stored
         * timestamp.
         */
        private PbOptional<DateTime> autoUpdaterFailedAt = PbOptional.empty();

        private PbOptional<String> autoUpdaterFailedReason = PbOptional.empty();

        /**
         * Private so that builders come only from the static factories and from newBuilder().
         */
        private Builder() {
        }

        /**
         * Field-by-field copy; the referenced values are shared with source, which is fine only
         * because instances never mutate them.
         */
        private Builder(MonitorLicenseStatus source) {
            // Fails at once on a null source.
            PbArguments.checkNotNull(source, "source");
            // Plain reference copies. The builder's setters later only reassign these fields, so
            // changing the builder never changes source.
            comment = source.comment;
            sessions = source.sessions;
            g722Decoder = source.g722Decoder;
            g722Encoder = source.g722Encoder;
            g729Decoder = source.g729Decoder;
            g729Encoder = source.g729Encoder;
            opusDecoder = source.opusDecoder;
            opusEncoder = source.opusEncoder;
            tapiUser = source.tapiUser;
            recSessions = source.recSessions;
            telteamsSiteSessions = source.telteamsSiteSessions;
            webrtcClients = source.webrtcClients;
            state = source.state;
            expirationWarning = source.expirationWarning;
            identifier = source.identifier;
            sequenceIdentifier = source.sequenceIdentifier;
            timeLimited = source.timeLimited;
            demoLimited = source.demoLimited;
            validFrom = source.validFrom;
            validUntil = source.validUntil;
            expiresInDays = source.expiresInDays;
            softwareUpgradeValidUntil = source.softwareUpgradeValidUntil;
            softwareUpgradeExpiresInDays = source.softwareUpgradeExpiresInDays;
            softwareUpgradeExpirationWarning = source.softwareUpgradeExpirationWarning;
            autoUpdaterFailedAt = source.autoUpdaterFailedAt;
            autoUpdaterFailedReason = source.autoUpdaterFailedReason;
        }

        public String getComment() {
            return comment;
        }

        public Builder setComment(String comment) {
            // Null is rejected, but an empty string is accepted and stored as it is.
            PbArguments.checkNotNull(comment, "comment");
            this.comment = comment;
            return this;
        }

        public PbIntUnsigned getSessions() {
            return sessions;
        }

        public Builder setSessions(PbIntUnsigned sessions) {
            // Every object-typed setter repeats this pattern: a null check, then the assignment,
            // then return this so calls can chain.
            PbArguments.checkNotNull(sessions, "sessions");
            this.sessions = sessions;
            return this;
        }

        /**
         * Convenience overload; the int goes through PbIntUnsigned.valueOf, which decides how
         * negative input is handled.
         */
        public Builder setSessions(int sessions) {
            // Routes through the PbIntUnsigned overload, so the null check and the assignment are
            // written in one place.
            return this.setSessions(PbIntUnsigned.valueOf(sessions));
        }

        public PbIntUnsigned getG722Decoder() {
            return g722Decoder;
        }

        public Builder setG722Decoder(PbIntUnsigned g722Decoder) {
            PbArguments.checkNotNull(g722Decoder, "g722Decoder");
            this.g722Decoder = g722Decoder;
            return this;
        }

        public Builder setG722Decoder(int g722Decoder) {
            // Same int-to-PbIntUnsigned route as setSessions(int); the other int overloads below
            // follow it too.
            return this.setG722Decoder(PbIntUnsigned.valueOf(g722Decoder));
        }

        public PbIntUnsigned getG722Encoder() {
            return g722Encoder;
        }

        public Builder setG722Encoder(PbIntUnsigned g722Encoder) {
            PbArguments.checkNotNull(g722Encoder, "g722Encoder");
            this.g722Encoder = g722Encoder;
            return this;
        }

        public Builder setG722Encoder(int g722Encoder) {
            return this.setG722Encoder(PbIntUnsigned.valueOf(g722Encoder));
        }

        public PbIntUnsigned getG729Decoder() {
            return g729Decoder;
        }

        public Builder setG729Decoder(PbIntUnsigned g729Decoder) {
            PbArguments.checkNotNull(g729Decoder, "g729Decoder");
            this.g729Decoder = g729Decoder;
            return this;
        }

        public Builder setG729Decoder(int g729Decoder) {
            return this.setG729Decoder(PbIntUnsigned.valueOf(g729Decoder));
        }

        public PbIntUnsigned getG729Encoder() {
            return g729Encoder;
        }

        public Builder setG729Encoder(PbIntUnsigned g729Encoder) {
            PbArguments.checkNotNull(g729Encoder, "g729Encoder");
            this.g729Encoder = g729Encoder;
            return this;
        }

        public Builder setG729Encoder(int g729Encoder) {
            return this.setG729Encoder(PbIntUnsigned.valueOf(g729Encoder));
        }

        public PbIntUnsigned getOpusDecoder() {
            return opusDecoder;
        }

        public Builder setOpusDecoder(PbIntUnsigned opusDecoder) {
            PbArguments.checkNotNull(opusDecoder, "opusDecoder");
            this.opusDecoder = opusDecoder;
            return this;
        }

        public Builder setOpusDecoder(int opusDecoder) {
            return this.setOpusDecoder(PbIntUnsigned.valueOf(opusDecoder));
        }

        public PbIntUnsigned getOpusEncoder() {
            return opusEncoder;
        }

        public Builder setOpusEncoder(PbIntUnsigned opusEncoder) {
            PbArguments.checkNotNull(opusEncoder, "opusEncoder");
            this.opusEncoder = opusEncoder;
            return this;
        }

        public Builder setOpusEncoder(int opusEncoder) {
            return this.setOpusEncoder(PbIntUnsigned.valueOf(opusEncoder));
        }

        public PbIntUnsigned getTapiUser() {
            return tapiUser;
        }

        public Builder setTapiUser(PbIntUnsigned tapiUser) {
            PbArguments.checkNotNull(tapiUser, "tapiUser");
            this.tapiUser = tapiUser;
            return this;
        }

        public Builder setTapiUser(int tapiUser) {
            return this.setTapiUser(PbIntUnsigned.valueOf(tapiUser));
        }

        public PbIntUnsigned getRecSessions() {
            return recSessions;
        }

        public Builder setRecSessions(PbIntUnsigned recSessions) {
            PbArguments.checkNotNull(recSessions, "recSessions");
            this.recSessions = recSessions;
            return this;
        }

        public Builder setRecSessions(int recSessions) {
            return this.setRecSessions(PbIntUnsigned.valueOf(recSessions));
        }

        public PbIntUnsigned getTelteamsSiteSessions() {
            return telteamsSiteSessions;
        }

        public Builder setTelteamsSiteSessions(PbIntUnsigned telteamsSiteSessions) {
            PbArguments.checkNotNull(telteamsSiteSessions, "telteamsSiteSessions");
            this.telteamsSiteSessions = telteamsSiteSessions;
            return this;
        }

        public Builder setTelteamsSiteSessions(int telteamsSiteSessions) {
            return this.setTelteamsSiteSessions(PbIntUnsigned.valueOf(telteamsSiteSessions));
        }

        public PbIntUnsigned getWebrtcClients() {
            return webrtcClients;
        }

        public Builder setWebrtcClients(PbIntUnsigned webrtcClients) {
            PbArguments.checkNotNull(webrtcClients, "webrtcClients");
            this.webrtcClients = webrtcClients;
            return this;
        }

        public Builder setWebrtcClients(int webrtcClients) {
            return this.setWebrtcClients(PbIntUnsigned.valueOf(webrtcClients));
        }

        public PbOptional<LicenseState> getState() {
            return state;
        }

        public Builder setState(PbOptional<LicenseState> state) {
            // Passing PbOptional.empty() here is how a present state is cleared again.
            PbArguments.checkNotNull(state, "state");
            this.state = state;
            return this;
        }

        /**
         * Wraps in PbOptional.of; use the PbOptional overload to clear the state back to empty.
         */
        public Builder setState(LicenseState state) {
            // Always results in a present state, so the LicenseState overload alone can never
            // clear it.
            return this.setState(PbOptional.of(state));
        }

        public ExpirationWarning getExpirationWarning() {
            return expirationWarning;
        }

        public Builder setExpirationWarning(ExpirationWarning expirationWarning) {
            // No optional form exists here, so setting ExpirationWarning.NONE restores the
            // default.
            PbArguments.checkNotNull(expirationWarning, "expirationWarning");
            this.expirationWarning = expirationWarning;
            return this;
        }

        public String getIdentifier() {
            return identifier;
        }

        public Builder setIdentifier(String identifier) {
            PbArguments.checkNotNull(identifier, "identifier");
            this.identifier = identifier;
            return this;
        }

        public PbOptional<String> getSequenceIdentifier() {
            return sequenceIdentifier;
        }

        public Builder setSequenceIdentifier(PbOptional<String> sequenceIdentifier) {
            // Accepts an empty optional, which removes the key from later store() output.
            PbArguments.checkNotNull(sequenceIdentifier, "sequenceIdentifier");
            this.sequenceIdentifier = sequenceIdentifier;
            return this;
        }

        /**
         * Use the PbOptional overload to reset to empty; this one always marks the value present.
         */
        public Builder setSequenceIdentifier(String sequenceIdentifier) {
            return this.setSequenceIdentifier(PbOptional.of(sequenceIdentifier));
        }

        public boolean isTimeLimited() {
            return timeLimited;
        }

        /**
         * A primitive parameter, so no null check is needed; the same holds for setDemoLimited.
         */
        public Builder setTimeLimited(boolean timeLimited) {
            this.timeLimited = timeLimited;
            return this;
        }

        public boolean isDemoLimited() {
            return demoLimited;
        }

        public Builder setDemoLimited(boolean demoLimited) {
            this.demoLimited = demoLimited;
            return this;
        }

        public PbOptional<DateTime> getValidFrom() {
            return validFrom;
        }

        /**
         * The PbOptional overloads of the date setters are the only way to clear a date back to
         * empty.
         */
        public Builder setValidFrom(PbOptional<DateTime> validFrom) {
            PbArguments.checkNotNull(validFrom, "validFrom");
            this.validFrom = validFrom;
            return this;
        }

        public Builder setValidFrom(DateTime validFrom) {
            // Wraps in a present optional; use the PbOptional overload with an empty value to
            // clear.
            return this.setValidFrom(PbOptional.of(validFrom));
        }

        public PbOptional<DateTime> getValidUntil() {
            return validUntil;
        }

        public Builder setValidUntil(PbOptional<DateTime> validUntil) {
            PbArguments.checkNotNull(validUntil, "validUntil");
            this.validUntil = validUntil;
            return this;
        }

        public Builder setValidUntil(DateTime validUntil) {
            return this.setValidUntil(PbOptional.of(validUntil));
        }

        public PbIntUnsigned getExpiresInDays() {
            return expiresInDays;
        }

        public Builder setExpiresInDays(PbIntUnsigned expiresInDays) {
            PbArguments.checkNotNull(expiresInDays, "expiresInDays");
            this.expiresInDays = expiresInDays;
            return this;
        }

        public Builder setExpiresInDays(int expiresInDays) {
            return this.setExpiresInDays(PbIntUnsigned.valueOf(expiresInDays));
        }

        public PbOptional<DateTime> getSoftwareUpgradeValidUntil() {
            return softwareUpgradeValidUntil;
        }

        public Builder setSoftwareUpgradeValidUntil(PbOptional<DateTime> softwareUpgradeValidUntil) {
            PbArguments.checkNotNull(softwareUpgradeValidUntil, "softwareUpgradeValidUntil");
            this.softwareUpgradeValidUntil = softwareUpgradeValidUntil;
            return this;
        }

        public Builder setSoftwareUpgradeValidUntil(DateTime softwareUpgradeValidUntil) {
            return this.setSoftwareUpgradeValidUntil(PbOptional.of(softwareUpgradeValidUntil));
        }

        public PbIntUnsigned getSoftwareUpgradeExpiresInDays() {
            return softwareUpgradeExpiresInDays;
        }

        public Builder setSoftwareUpgradeExpiresInDays(PbIntUnsigned softwareUpgradeExpiresInDays) {
            PbArguments.checkNotNull(softwareUpgradeExpiresInDays, "softwareUpgradeExpiresInDays");
            this.softwareUpgradeExpiresInDays = softwareUpgradeExpiresInDays;
            return this;
        }

        public Builder setSoftwareUpgradeExpiresInDays(int softwareUpgradeExpiresInDays) {
            return this.setSoftwareUpgradeExpiresInDays(PbIntUnsigned.valueOf(softwareUpgradeExpiresInDays));
        }

        public ExpirationWarning getSoftwareUpgradeExpirationWarning() {
            return softwareUpgradeExpirationWarning;
        }

        public Builder setSoftwareUpgradeExpirationWarning(ExpirationWarning softwareUpgradeExpirationWarning) {
            PbArguments.checkNotNull(softwareUpgradeExpirationWarning, "softwareUpgradeExpirationWarning");
            this.softwareUpgradeExpirationWarning = softwareUpgradeExpirationWarning;
            return this;
        }

        public PbOptional<DateTime> getAutoUpdaterFailedAt() {
            return autoUpdaterFailedAt;
        }

        public Builder setAutoUpdaterFailedAt(PbOptional<DateTime> autoUpdaterFailedAt) {
            // Whatever is set here is written by store() through AnmMonitorDateTimeUtils.toString
            // when present.
            PbArguments.checkNotNull(autoUpdaterFailedAt, "autoUpdaterFailedAt");
            this.autoUpdaterFailedAt = autoUpdaterFailedAt;
            return this;
        }

        public Builder setAutoUpdaterFailedAt(DateTime autoUpdaterFailedAt) {
            return this.setAutoUpdaterFailedAt(PbOptional.of(autoUpdaterFailedAt));
        }

        public PbOptional<String> getAutoUpdaterFailedReason() {
            return autoUpdaterFailedReason;
        }

        public Builder setAutoUpdaterFailedReason(PbOptional<String> autoUpdaterFailedReason) {
            // An empty optional makes store() leave the reason key out.
            PbArguments.checkNotNull(autoUpdaterFailedReason, "autoUpdaterFailedReason");
            this.autoUpdaterFailedReason = autoUpdaterFailedReason;
            return this;
        }

        public Builder setAutoUpdaterFailedReason(String autoUpdaterFailedReason) {
            return this.setAutoUpdaterFailedReason(PbOptional.of(autoUpdaterFailedReason));
        }

        public MonitorLicenseStatus build() {
            // The constructor copies references from this builder, so later setter calls on the
            // builder do not reach the built instance.
            return new MonitorLicenseStatus(this);
        }

        /**
         * Builds a fresh instance on each call, so calling it repeatedly costs a full copy every
         * time.
         */
        public PbStore store() {
            // The output is identical to that of the built instance's store(), including which
            // optional keys are left out.
            return build().store();
        }

        /**
         * Delegates to a freshly built instance, so two builders with equal contents hash alike.
         * The result follows the builder's current fields and changes after any setter, so a
         * builder used as a hash key breaks once modified.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            // A builder is always equal to itself, without building.
            if (this == obj) {
                return true;
            }
            // Only other builders can be equal here; a Builder is never equal to the
            // MonitorLicenseStatus it builds, and the reverse is false too.
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            // Builders compare by content through built snapshots, consistent with hashCode above.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Same text as the built instance, which is the store's textual form.
            return build().toString();
        }
    }

    /**
     * Shared instance holding only defaults; safe to hand out because the class is immutable.
     */
    public static MonitorLicenseStatus getDefaultInstance() {
        // Equal to Builder.newInstance().build() by content, but always the same object.
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.newInstance(status).build().
     */
    public static MonitorLicenseStatus newInstance(LicenseStatus status) {
        // Fails on a null status, or on any null value it returns, through the builder's checks.
        return Builder.newInstance(status).build();
    }

    /**
     * Shortcut for Builder.restore(store).build(); restore tolerates missing keys, so the result
     * may hold defaults.
     */
    public static MonitorLicenseStatus restore(PbStore store) {
        // Fails only on a null store; unreadable values quietly fall back to defaults.
        return Builder.restore(store).build();
    }

    // --- [members] ---------------------------------------------------------------------------------------------------

    private final String comment;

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
     * Optional because a status may carry no state; store() and restore() represent that case as a
     * missing key.
     */
    private final PbOptional<LicenseState> state;

    private final ExpirationWarning expirationWarning;

    private final String identifier;

    private final PbOptional<String> sequenceIdentifier;

    private final boolean timeLimited;

    private final boolean demoLimited;

    private final PbOptional<DateTime> validFrom;

    private final PbOptional<DateTime> validUntil;

    private final PbIntUnsigned expiresInDays;

    private final PbOptional<DateTime> softwareUpgradeValidUntil;

    private final PbIntUnsigned softwareUpgradeExpiresInDays;

    private final ExpirationWarning softwareUpgradeExpirationWarning;

    private final PbOptional<DateTime> autoUpdaterFailedAt;

    /**
     * The last content field; equals and hashCode both end their checks with it.
     */
    private final PbOptional<String> autoUpdaterFailedReason;

    /**
     * Cache for hashCode(), 0 meaning not yet computed. It is excluded from equals apart from the
     * early-exit check.
     */
    private int hash;

    // --- [constructors] ----------------------------------------------------------------------------------------------

    private MonitorLicenseStatus(Builder builder) {
        // The fields are not checked again here; their non-null state relies on the builder's
        // setters having refused nulls.
        PbArguments.checkNotNull(builder, "builder");
        // Reference copies from the builder; because builder setters only reassign their own
        // fields, later builder changes leave this instance unchanged.
        comment = builder.comment;
        sessions = builder.sessions;
        g722Decoder = builder.g722Decoder;
        g722Encoder = builder.g722Encoder;
        g729Decoder = builder.g729Decoder;
        g729Encoder = builder.g729Encoder;
        opusDecoder = builder.opusDecoder;
        opusEncoder = builder.opusEncoder;
        tapiUser = builder.tapiUser;
        recSessions = builder.recSessions;
        telteamsSiteSessions = builder.telteamsSiteSessions;
        webrtcClients = builder.webrtcClients;
        state = builder.state;
        expirationWarning = builder.expirationWarning;
        identifier = builder.identifier;
        sequenceIdentifier = builder.sequenceIdentifier;
        timeLimited = builder.timeLimited;
        demoLimited = builder.demoLimited;
        validFrom = builder.validFrom;
        validUntil = builder.validUntil;
        expiresInDays = builder.expiresInDays;
        softwareUpgradeValidUntil = builder.softwareUpgradeValidUntil;
        softwareUpgradeExpiresInDays = builder.softwareUpgradeExpiresInDays;
        softwareUpgradeExpirationWarning = builder.softwareUpgradeExpirationWarning;
        autoUpdaterFailedAt = builder.autoUpdaterFailedAt;
        autoUpdaterFailedReason = builder.autoUpdaterFailedReason;
    }

    // --- [business] --------------------------------------------------------------------------------------------------

    public String getComment() {
        return comment;
    }

    public PbIntUnsigned getSessions() {
        return sessions;
    }

    public PbIntUnsigned getG722Decoder() {
        return g722Decoder;
    }

    public PbIntUnsigned getG722Encoder() {
        return g722Encoder;
    }

    public PbIntUnsigned getG729Decoder() {
        return g729Decoder;
    }

    public PbIntUnsigned getG729Encoder() {
        return g729Encoder;
    }

    public PbIntUnsigned getOpusDecoder() {
        return opusDecoder;
    }

    public PbIntUnsigned getOpusEncoder() {
        return opusEncoder;
    }

    public PbIntUnsigned getTapiUser() {
        return tapiUser;
    }

    public PbIntUnsigned getRecSessions() {
        return recSessions;
    }

    public PbIntUnsigned getTelteamsSiteSessions() {
        return telteamsSiteSessions;
    }

    public PbIntUnsigned getWebrtcClients() {
        return webrtcClients;
    }

    public PbOptional<LicenseState> getState() {
        return state;
    }

    public ExpirationWarning getExpirationWarning() {
        return expirationWarning;
    }

    public String getIdentifier() {
        return identifier;
    }

    public PbOptional<String> getSequenceIdentifier() {
        return sequenceIdentifier;
    }

    public boolean isTimeLimited() {
        return timeLimited;
    }

    public boolean isDemoLimited() {
        return demoLimited;
    }

    public PbOptional<DateTime> getValidFrom() {
        return validFrom;
    }

    public PbOptional<DateTime> getValidUntil() {
        return validUntil;
    }

    public PbIntUnsigned getExpiresInDays() {
        return expiresInDays;
    }

    public PbOptional<DateTime> getSoftwareUpgradeValidUntil() {
        return softwareUpgradeValidUntil;
    }

    public PbIntUnsigned getSoftwareUpgradeExpiresInDays() {
        return softwareUpgradeExpiresInDays;
    }

    public ExpirationWarning getSoftwareUpgradeExpirationWarning() {
        return softwareUpgradeExpirationWarning;
    }

    public PbOptional<DateTime> getAutoUpdaterFailedAt() {
        return autoUpdaterFailedAt;
    }

    public PbOptional<String> getAutoUpdaterFailedReason() {
        return autoUpdaterFailedReason;
    }

    /**
     * Writes every field; optional fields are left out when empty, which is how restore() tells
     * absent from present. Counters are stored through intValue().
     */
    public PbStore store() {
        // Values are collected in a store builder and fixed by build() at the end.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Written even when empty, unlike the optional fields below.
        storeBuilder.setValue(Values.COMMENT.getAddress(), comment);
        // The unsigned value is written as a plain int; restore() turns it back through
        // PbIntUnsigned.fromInt.
        storeBuilder.setValueInt(Values.SESSIONS.getAddress(), sessions.intValue());
        storeBuilder.setValueInt(Values.G722_DECODER.getAddress(), g722Decoder.intValue());
        storeBuilder.setValueInt(Values.G722_ENCODER.getAddress(), g722Encoder.intValue());
        storeBuilder.setValueInt(Values.G729_DECODER.getAddress(), g729Decoder.intValue());
        storeBuilder.setValueInt(Values.G729_ENCODER.getAddress(), g729Encoder.intValue());
        storeBuilder.setValueInt(Values.OPUS_DECODER.getAddress(), opusDecoder.intValue());
        storeBuilder.setValueInt(Values.OPUS_ENCODER.getAddress(), opusEncoder.intValue());
        storeBuilder.setValueInt(Values.TAPI_USER.getAddress(), tapiUser.intValue());
        storeBuilder.setValueInt(Values.REC_SESSIONS.getAddress(), recSessions.intValue());
        storeBuilder.setValueInt(Values.TELTEAMS_SITE_SESSIONS.getAddress(), telteamsSiteSessions.intValue());
        storeBuilder.setValueInt(Values.WEBRTC_CLIENTS.getAddress(), webrtcClients.intValue());
        // Omitted rather than written blank when empty, so restore() keeps the empty default.
        if (state.isPresent()) {
            storeBuilder.setValue(Values.STATE.getAddress(), state.get());
        }
        // The warning object is handed to the store, and restore() reads it back as a string
        // through ExpirationWarning.fromString, so the two forms must line up.
        storeBuilder.setValue(Values.EXPIRATION_WARNING.getAddress(), expirationWarning);
        // Always written, so restore() sets the identifier even when it is an empty string.
        storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier);
        // Present only when set, so a restored sequence identifier stays empty exactly when it was
        // empty here.
        if (sequenceIdentifier.isPresent()) {
            storeBuilder.setValue(Values.SEQUENCE_IDENTIFIER.getAddress(), sequenceIdentifier.get());
        }
        // Both flags are always written, so a restored false reflects the stored value and not a
        // missing key.
        storeBuilder.setValueBool(Values.TIME_LIMITED.getAddress(), timeLimited);
        storeBuilder.setValueBool(Values.DEMO_LIMITED.getAddress(), demoLimited);
        if (validFrom.isPresent()) {
            // The DateTime goes to the store directly; restore() expects DateTime.fromString to
            // accept the store's text for it.
            storeBuilder.setValue(Values.VALID_FROM.getAddress(), validFrom.get());
        }
        if (validUntil.isPresent()) {
            storeBuilder.setValue(Values.VALID_UNTIL.getAddress(), validUntil.get());
        }
        // Always written, including 0, so only a store not produced by this method lacks the key.
        storeBuilder.setValueInt(Values.EXPIRES_IN_DAYS.getAddress(), expiresInDays.intValue());
        if (softwareUpgradeValidUntil.isPresent()) {
            storeBuilder.setValue(Values.SOFTWARE_UPGRADE_VALID_UNTIL.getAddress(), softwareUpgradeValidUntil.get());
        }
        storeBuilder.setValueInt(Values.SOFTWARE_UPGRADE_EXPIRES_IN_DAYS.getAddress(), softwareUpgradeExpiresInDays.intValue());
        // Always written, like expirationWarning.
        storeBuilder.setValue(Values.SOFTWARE_UPGRADE_EXPIRATION_WARNING.getAddress(), softwareUpgradeExpirationWarning);
        if (autoUpdaterFailedAt.isPresent()) {
            // Written with AnmMonitorDateTimeUtils.toString so restore() can read it back with
            // AnmMonitorDateTimeUtils.fromString; the other date fields are handed to the store
            // directly.
            storeBuilder.setValue(Values.AUTO_UPDATER_FAILED_AT.getAddress(), AnmMonitorDateTimeUtils.toString(autoUpdaterFailedAt.get()));
        }
        if (autoUpdaterFailedReason.isPresent()) {
            // Only a present reason is written; an empty optional leaves no key at all.
            storeBuilder.setValue(Values.AUTO_UPDATER_FAILED_REASON.getAddress(), autoUpdaterFailedReason.get());
        }
        // The returned store is what toString() prints and what restore() accepts.
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        // Starting point for a modified copy: change fields on the returned builder, then build()
        // a new instance, leaving this one unchanged.
        return Builder.copyOf(this);
    }

    // --- [contracts] -------------------------------------------------------------------------------------------------

    @Override
    public int hashCode() {
        // Lazily computed hash cached in a non-volatile field; 0 doubles as "not yet computed", so
        // an instance whose real hash is 0 recomputes on every call. Racing threads may each
        // compute it, but all fields are final so they store the same value.
        int result = hash;
        // Also true whenever the real hash is 0, which only costs a recomputation, never a wrong
        // result.
        if (result == 0) {
            // Worked example for the first two terms: with comment hashing to 5 and sessions to 7,
            // result goes from 1 to 31*1+5 = 36, then to 31*36+7 = 1123. Field order therefore
            // changes the value.
            final int prime = 31;
            // A starting value of 1 instead of 0 lets leading fields that hash to 0 still affect
            // the sum.
            result = 1;
            // 31-based polynomial over all fields in declaration order. Any field added to equals
            // must be added here too, or equal objects could hash differently.
            result = prime * result + comment.hashCode();
            result = prime * result + sessions.hashCode();
            result = prime * result + g722Decoder.hashCode();
            result = prime * result + g722Encoder.hashCode();
            result = prime * result + g729Decoder.hashCode();
            result = prime * result + g729Encoder.hashCode();
            result = prime * result + opusDecoder.hashCode();
            result = prime * result + opusEncoder.hashCode();
            result = prime * result + tapiUser.hashCode();
            result = prime * result + recSessions.hashCode();
            result = prime * result + telteamsSiteSessions.hashCode();
            result = prime * result + webrtcClients.hashCode();
            result = prime * result + state.hashCode();
            result = prime * result + expirationWarning.hashCode();
            result = prime * result + identifier.hashCode();
            result = prime * result + sequenceIdentifier.hashCode();
            // Guava Booleans.hashCode gives 1231 for true and 1237 for false, matching
            // Boolean.hashCode.
            result = prime * result + Booleans.hashCode(timeLimited);
            result = prime * result + Booleans.hashCode(demoLimited);
            result = prime * result + validFrom.hashCode();
            result = prime * result + validUntil.hashCode();
            result = prime * result + expiresInDays.hashCode();
            result = prime * result + softwareUpgradeValidUntil.hashCode();
            result = prime * result + softwareUpgradeExpiresInDays.hashCode();
            result = prime * result + softwareUpgradeExpirationWarning.hashCode();
            result = prime * result + autoUpdaterFailedAt.hashCode();
            result = prime * result + autoUpdaterFailedReason.hashCode();
            // Stored only after the full sum is complete, because result is local. A concurrent
            // reader sees either 0 and recomputes, or the finished value, never a partial sum.
            hash = result;
        }
        // Returns the local copy, so the result never depends on a second read of hash.
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The class is final, so this instanceof test is an exact type check, and equals stays
        // symmetric.
        if (!(obj instanceof MonitorLicenseStatus)) {
            return false;
        }
        // Both sides come from the same class, so every field on other is non-null by the
        // builder's checks as well.
        MonitorLicenseStatus other = (MonitorLicenseStatus) obj;
        // Shortcut only when both hashes are already cached: differing cached hashes prove
        // inequality, while an uncached side (0) falls through to the full field comparison.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        // Fields are compared in declaration order, and the first mismatch returns false.
        if (!comment.equals(other.comment)) {
            return false;
        }
        if (!sessions.equals(other.sessions)) {
            return false;
        }
        if (!g722Decoder.equals(other.g722Decoder)) {
            return false;
        }
        if (!g722Encoder.equals(other.g722Encoder)) {
            return false;
        }
        if (!g729Decoder.equals(other.g729Decoder)) {
            return false;
        }
        if (!g729Encoder.equals(other.g729Encoder)) {
            return false;
        }
        if (!opusDecoder.equals(other.opusDecoder)) {
            return false;
        }
        if (!opusEncoder.equals(other.opusEncoder)) {
            return false;
        }
        if (!tapiUser.equals(other.tapiUser)) {
            return false;
        }
        if (!recSessions.equals(other.recSessions)) {
            return false;
        }
        if (!telteamsSiteSessions.equals(other.telteamsSiteSessions)) {
            return false;
        }
        if (!webrtcClients.equals(other.webrtcClients)) {
            return false;
        }
        // Optional fields compare through PbOptional.equals, so two empty states are equal and an
        // empty state never equals a present one.
        if (!state.equals(other.state)) {
            return false;
        }
        if (!expirationWarning.equals(other.expirationWarning)) {
            return false;
        }
        if (!identifier.equals(other.identifier)) {
            return false;
        }
        if (!sequenceIdentifier.equals(other.sequenceIdentifier)) {
            return false;
        }
        // Booleans compared by value; all other fields use equals, relying on the builder's null
        // checks to keep them non-null.
        if (timeLimited != other.timeLimited) {
            return false;
        }
        if (demoLimited != other.demoLimited) {
            return false;
        }
        if (!validFrom.equals(other.validFrom)) {
            return false;
        }
        if (!validUntil.equals(other.validUntil)) {
            return false;
        }
        if (!expiresInDays.equals(other.expiresInDays)) {
            return false;
        }
        if (!softwareUpgradeValidUntil.equals(other.softwareUpgradeValidUntil)) {
            return false;
        }
        if (!softwareUpgradeExpiresInDays.equals(other.softwareUpgradeExpiresInDays)) {
            return false;
        }
        if (!softwareUpgradeExpirationWarning.equals(other.softwareUpgradeExpirationWarning)) {
            return false;
        }
        if (!autoUpdaterFailedAt.equals(other.autoUpdaterFailedAt)) {
            return false;
        }
        if (!autoUpdaterFailedReason.equals(other.autoUpdaterFailedReason)) {
            return false;
        }
        // Reached only when every field has matched, which also means both hashCode results agree.
        return true;
    }

    @Override
    public String toString() {
        // Output is the store's textual form, so it lists the stored keys, and empty optionals do
        // not appear.
        return store().toString();
    }
}
