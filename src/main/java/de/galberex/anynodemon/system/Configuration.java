/*
 * Holds monitor settings as an immutable value: directories and size limits for call history and
 * the event log, four on/off switches, and day counts for license and certificate expiry.
 * Instances come only from the nested Builder, which starts from the static defaults, from a copy
 * through newBuilder, or from Builder.restore reading a PbStore. store() writes each field under
 * the Values address that restore reads it from, so these two methods are the persistence path.
 * The static ...Ok checks are shared by the Builder setters and by restore, so every instance
 * stays in the same ranges. equals, hashCode and store all cover the same fourteen fields.
 */
package de.galberex.anynodemon.system;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * This is an immutable set of monitor settings, created only through Builder. Directory strings
 * are never null, because the builder starts them at "" and its setters reject null.
 */
public final class Configuration {

    // ---------------- static ----------------

    private enum Values implements PbStoreField {

        /**
         * Each string here is the key under which store() writes a field and restore reads it
         * back. Renaming one means stores written with the old key no longer match, and that
         * setting silently falls back to its default on restore.
         */
        CALL_HISTORY_DIRECTORY("callHistoryDirectory"),
        CALL_HISTORY_MAX_M_BYTES("callHistoryMaxMBytes"),
        EVENT_LOG_DIRECTORY("eventLogDirectory"),
        EVENT_LOG_MAX_M_MBYTES("eventLogMaxMBytes"),
        EVENT_LOG_ENABLED("eventLogEnabled"),
        EVENT_LOG_SYSTEM_ENABLED("eventLogSystemEnabled"),
        EVENT_ON_CALL_NO_LICENSE("eventOnCallNoLicense"),
        EVENT_ON_CALL_NO_ROUTE("eventOnCallNoRoute"),
        LICENSE_EXPIRES_WARNING_DAYS("licenseExpiresWarningDays"),
        LICENSE_EXPIRES_CRITICAL_DAYS("licenseExpiresCriticalDays"),
        LICENSE_REPEAT_WARNING_DAYS("licenseRepeatWarningDays"),
        CERTIFICATE_EXPIRES_WARNING_DAYS("certificateExpiresWarningDays"),
        CERTIFICATE_EXPIRES_CRITICAL_DAYS("certificateExpiresCriticalDays"),
        CERTIFICATE_REPEAT_WARNING_DAYS("certificateRepeatWarningDays");

        /**
         * Built from the constant's key string in the constructor. Both store() and restore go
         * through this field, so they always use identical addresses.
         */
        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            // The address is built once per constant, so getAddress always returns the same
            // instance.
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * This is the PbStoreField method, so a constant can be passed wherever that interface is
         * expected, not only through the explicit getAddress calls in this file.
         */
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private static enum Stores implements PbStoreField {

        ;

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * This is built from a fresh Builder, so it holds exactly the get...Default() values and empty
     * directory strings. Because Configuration is immutable, one shared instance is enough.
     */
    private static final Configuration DEFAULT_INSTANCE = new Configuration(Builder.newInstance());

    /**
     * Repeated calls return the same object, and it equals any Configuration built from an
     * untouched Builder.newInstance(), because both take the same defaults. A restore from a store
     * with none of the keys also equals it.
     */
    public static Configuration getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Invalid or missing entries become defaults through Builder.restore. A null store is rejected
     * by its argument check.
     */
    public static Configuration restore(PbStore store) {
        // The Builder is built at once, so the caller gets no chance to adjust values between
        // reading and building.
        return Builder.restore(store).build();
    }

    // ---------------- validation ----------------

    public static boolean isCallHistoryMaxMBytesOk(int callHistoryMaxMBytes) {
        // The only bound is a lower one: 0 passes, -1 fails, and there is no upper limit, so
        // Integer.MAX_VALUE passes as well. The setter and restore both call this method, so
        // changing it changes what each of them accepts.
        return callHistoryMaxMBytes >= 0;
    }

    public static boolean isEventLogMaxMBytesOk(int eventLogMaxMBytes) {
        // The same non-negative rule as above. A stored -3 under this key is skipped by restore,
        // leaving the default of 10.
        return eventLogMaxMBytes >= 0;
    }

    public static boolean isLicenseExpiresWarningDaysOk(int licenseExpiresWarningDays) {
        return licenseExpiresWarningDays >= 0;
    }

    public static boolean isLicenseExpiresCriticalDaysOk(int licenseExpiresCriticalDays) {
        // Nothing compares the critical value with the warning value; each day count is checked
        // only against zero on its own.
        return licenseExpiresCriticalDays >= 0;
    }

    public static boolean isLicenseRepeatWarningDaysOk(int licenseRepeatWarningDays) {
        return licenseRepeatWarningDays >= 0;
    }

    public static boolean isCertificateExpiresWarningDaysOk(int certificateExpiresWarningDays) {
        // Like the license checks, the three certificate checks each apply only the non-negative
        // rule, with no relation among them.
        return certificateExpiresWarningDays >= 0;
    }

    public static boolean isCertificateExpiresCriticalDaysOk(int certificateExpiresCriticalDays) {
        return certificateExpiresCriticalDays >= 0;
    }

    public static boolean isCertificateRepeatWarningDaysOk(int certificateRepeatWarningDays) {
        return certificateRepeatWarningDays >= 0;
    }

    // ---------------- defaults ----------------

    public static int getCallHistoryMaxMBytesDefault() {
        // The private Builder constructor reads these getters, so a changed default changes
        // DEFAULT_INSTANCE and also what restore yields for a missing or negative key.
        return 100;
    }

    public static int getEventLogMaxMBytesDefault() {
        return 10;
    }

    public static boolean getEventLogEnabledDefault() {
        // Boolean defaults need no check method, because every boolean value is accepted by the
        // setters and by restore.
        return true;
    }

    public static boolean getEventLogSystemEnabledDefault() {
        return false;
    }

    public static boolean getEventOnCallNoLicenseDefault() {
        return true;
    }

    public static boolean getEventOnCallNoRouteDefault() {
        return true;
    }

    public static int getLicenseExpiresWarningDaysDefault() {
        // With the defaults, the license warning count of 15 is larger than the critical count of
        // 7. The certificate defaults below follow the same pattern, 30 and 14.
        return 15;
    }

    public static int getLicenseExpiresCriticalDaysDefault() {
        return 7;
    }

    /**
     * A value of 0 is within range here, since the checks allow 0.
     */
    public static int getLicenseRepeatWarningDaysDefault() {
        return 0;
    }

    public static int getCertificateExpiresWarningDaysDefault() {
        return 30;
    }

    public static int getCertificateExpiresCriticalDaysDefault() {
        return 14;
    }

    public static int getCertificateRepeatWarningDaysDefault() {
        // This and the license repeat default of 0 are the only repeat defaults. A fresh Builder
        // therefore holds 0 for licenses and 3 for certificates.
        return 3;
    }

    //
    // data
    //

    private final String callHistoryDirectory;

    /**
     * Every int field of this class is non-negative, since values reach it only through Builder
     * defaults, Builder setters or restore, and each of those paths passes the matching ...Ok
     * check.
     */
    private final int callHistoryMaxMBytes;

    private final String eventLogDirectory;

    private final int eventLogMaxMBytes;

    /**
     * The boolean fields carry no invariant; each comes straight from its Builder field.
     */
    private final boolean eventLogEnabled;

    private final boolean eventLogSystemEnabled;

    private final boolean eventOnCallNoLicense;

    private final boolean eventOnCallNoRoute;

    private final int licenseExpiresWarningDays;

    private final int licenseExpiresCriticalDays;

    private final int licenseRepeatWarningDays;

    private final int certificateExpiresWarningDays;

    private final int certificateExpiresCriticalDays;

    private final int certificateRepeatWarningDays;

    //
    // initialization
    //

    private Configuration(final Builder builder) {
        // The fields are copied, not linked, so later setter calls on the same Builder do not
        // change a Configuration already built from it. No checks run here, because the Builder
        // has already enforced every range.
        PbArguments.checkNotNull(builder, "builder");

        callHistoryDirectory = builder.callHistoryDirectory;
        callHistoryMaxMBytes = builder.callHistoryMaxMBytes;

        eventLogDirectory = builder.eventLogDirectory;
        eventLogMaxMBytes = builder.eventLogMaxMBytes;
        eventLogEnabled = builder.eventLogEnabled;
        eventLogSystemEnabled = builder.eventLogSystemEnabled;

        eventOnCallNoLicense = builder.eventOnCallNoLicense;
        eventOnCallNoRoute = builder.eventOnCallNoRoute;

        licenseExpiresWarningDays = builder.licenseExpiresWarningDays;
        licenseExpiresCriticalDays = builder.licenseExpiresCriticalDays;
        licenseRepeatWarningDays = builder.licenseRepeatWarningDays;

        certificateExpiresWarningDays = builder.certificateExpiresWarningDays;
        certificateExpiresCriticalDays = builder.certificateExpiresCriticalDays;
        certificateRepeatWarningDays = builder.certificateRepeatWarningDays;
    }

    //
    // properties
    //

    public String getCallHistoryDirectory() {
        // The directory getters return the String itself. Strings cannot change, so handing it out
        // does not expose the object's state.
        return callHistoryDirectory;
    }

    public int getCallHistoryMaxMBytes() {
        return callHistoryMaxMBytes;
    }

    public String getEventLogDirectory() {
        return eventLogDirectory;
    }

    public int getEventLogMaxMBytes() {
        return eventLogMaxMBytes;
    }

    public boolean isEventLogEnabled() {
        return eventLogEnabled;
    }

    public boolean isEventLogSystemEnabled() {
        return eventLogSystemEnabled;
    }

    public boolean isEventOnCallNoLicense() {
        return eventOnCallNoLicense;
    }

    public boolean isEventOnCallNoRoute() {
        return eventOnCallNoRoute;
    }

    public int getLicenseExpiresWarningDays() {
        return licenseExpiresWarningDays;
    }

    public int getLicenseExpiresCriticalDays() {
        return licenseExpiresCriticalDays;
    }

    public int getLicenseRepeatWarningDays() {
        return licenseRepeatWarningDays;
    }

    public int getCertificateExpiresWarningDays() {
        return certificateExpiresWarningDays;
    }

    public int getCertificateExpiresCriticalDays() {
        return certificateExpiresCriticalDays;
    }

    public int getCertificateRepeatWarningDays() {
        return certificateRepeatWarningDays;
    }

    //
    // store
    //

    public PbStore store() {
        // A new PbStore builder is made on each call, so every call returns a separate store
        // holding all fourteen entries.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The directory is written even when it is "". On restore that entry counts as present and
        // is set again to "", which gives the same result as the default.
        storeBuilder.setValue(Values.CALL_HISTORY_DIRECTORY.getAddress(), callHistoryDirectory);
        storeBuilder.setValueInt(Values.CALL_HISTORY_MAX_M_BYTES.getAddress(), callHistoryMaxMBytes);

        storeBuilder.setValue(Values.EVENT_LOG_DIRECTORY.getAddress(), eventLogDirectory);
        storeBuilder.setValueInt(Values.EVENT_LOG_MAX_M_MBYTES.getAddress(), eventLogMaxMBytes);
        // Booleans use setValueBool and ints use setValueInt, matching the getValueBool and
        // getValueInt calls in restore. Writing one type and reading another could make that key
        // appear absent, leaving restore to use the default.
        storeBuilder.setValueBool(Values.EVENT_LOG_ENABLED.getAddress(), eventLogEnabled);
        storeBuilder.setValueBool(Values.EVENT_LOG_SYSTEM_ENABLED.getAddress(), eventLogSystemEnabled);

        storeBuilder.setValueBool(Values.EVENT_ON_CALL_NO_LICENSE.getAddress(), eventOnCallNoLicense);
        storeBuilder.setValueBool(Values.EVENT_ON_CALL_NO_ROUTE.getAddress(), eventOnCallNoRoute);

        storeBuilder.setValueInt(Values.LICENSE_EXPIRES_WARNING_DAYS.getAddress(),
                licenseExpiresWarningDays);
        storeBuilder.setValueInt(Values.LICENSE_EXPIRES_CRITICAL_DAYS.getAddress(),
                licenseExpiresCriticalDays);
        storeBuilder.setValueInt(Values.LICENSE_REPEAT_WARNING_DAYS.getAddress(),
                licenseRepeatWarningDays);

        storeBuilder.setValueInt(Values.CERTIFICATE_EXPIRES_WARNING_DAYS.getAddress(),
                certificateExpiresWarningDays);
        storeBuilder.setValueInt(Values.CERTIFICATE_EXPIRES_CRITICAL_DAYS.getAddress(),
                certificateExpiresCriticalDays);
        storeBuilder.setValueInt(Values.CERTIFICATE_REPEAT_WARNING_DAYS.getAddress(),
                certificateRepeatWarningDays);

        // Every field is written by this point, so the store can be passed to restore without
        // missing keys.
        return storeBuilder.build();
    }

    //
    // build
    //

    public Builder newBuilder() {
        // Changes made to the returned Builder never touch this instance, because a Configuration
        // has no setters and the Builder keeps its own fields.
        return Builder.copyOf(this);
    }

    /**
     * This is a mutable, chainable builder. Integer setters throw IllegalArgumentException for
     * negative values, and directory setters reject null, so every built Configuration satisfies
     * the same checks that restore applies.
     */
    public static final class Builder {

        // ---------------- static ----------------

        public static Builder newInstance() {
            // The no-argument constructor fills every field with its default, so build() on the
            // result gives a value equal to getDefaultInstance().
            return new Builder();
        }

        public static Builder copyOf(Configuration source) {
            // A null source fails the constructor's argument check before any field is read.
            return new Builder(source);
        }

        /**
         * Each key is optional. A missing key, or one that fails its range check, leaves the
         * builder default in place, so an empty store restores to a configuration equal to
         * getDefaultInstance().
         */
        public static Builder restore(PbStore store) {
            // This check runs first, so no builder is created when the store is null.
            PbArguments.checkNotNull(store, "store");

            // Starting from defaults is what makes every key optional below: if a key is skipped,
            // its field keeps the value set here.
            Builder builder = newInstance();

            PbOptional<String> callHistoryDirectory = store
                    .getValue(Values.CALL_HISTORY_DIRECTORY.getAddress());
            // The stored directory text is used as is, including an empty string; only absence
            // falls back to the default of "".
            if (callHistoryDirectory.isPresent()) {
                builder.setCallHistoryDirectory(callHistoryDirectory.get());
            }
            PbOptional<Integer> callHistoryMaxMBytes = store
                    .getValueInt(Values.CALL_HISTORY_MAX_M_BYTES.getAddress());
            // A stored size that is present but negative is dropped rather than rejected, so the
            // builder keeps the default of 100 and restoring never throws on that key.
            if (callHistoryMaxMBytes.isPresent() && isCallHistoryMaxMBytesOk(callHistoryMaxMBytes.get())) {
                // Example: a stored 250 becomes 250, a stored 0 becomes 0, and a stored -1 fails
                // the check, so the field stays at 100.
                builder.setCallHistoryMaxMBytes(callHistoryMaxMBytes.get());
            }

            PbOptional<String> eventLogDirectory = store
                    .getValue(Values.EVENT_LOG_DIRECTORY.getAddress());
            if (eventLogDirectory.isPresent()) {
                // As with the call history directory, any present string is taken, including "".
                builder.setEventLogDirectory(eventLogDirectory.get());
            }
            PbOptional<Integer> eventLogMaxMBytes = store
                    .getValueInt(Values.EVENT_LOG_MAX_M_MBYTES.getAddress());
            // A negative stored value is dropped in the same way, leaving the default of 10.
            if (eventLogMaxMBytes.isPresent() && isEventLogMaxMBytesOk(eventLogMaxMBytes.get())) {
                builder.setEventLogMaxMBytes(eventLogMaxMBytes.get());
            }
            PbOptional<Boolean> eventLogEnabled = store
                    .getValueBool(Values.EVENT_LOG_ENABLED.getAddress());
            // Booleans have no range check, so any present value replaces the default. For
            // eventLogSystemEnabled, whose default is false, only a stored true changes the
            // outcome.
            if (eventLogEnabled.isPresent()) {
                builder.setEventLogEnabled(eventLogEnabled.get());
            }
            PbOptional<Boolean> eventLogSystemEnabled = store
                    .getValueBool(Values.EVENT_LOG_SYSTEM_ENABLED.getAddress());
            if (eventLogSystemEnabled.isPresent()) {
                builder.setEventLogSystemEnabled(eventLogSystemEnabled.get());
            }

            PbOptional<Boolean> eventOnCallNoLicense = store
                    .getValueBool(Values.EVENT_ON_CALL_NO_LICENSE.getAddress());
            if (eventOnCallNoLicense.isPresent()) {
                builder.setEventOnCallNoLicense(eventOnCallNoLicense.get());
            }
            PbOptional<Boolean> eventOnCallNoRoute = store
                    .getValueBool(Values.EVENT_ON_CALL_NO_ROUTE.getAddress());
            if (eventOnCallNoRoute.isPresent()) {
                builder.setEventOnCallNoRoute(eventOnCallNoRoute.get());
            }

            PbOptional<Integer> licenseExpiresWarningDays = store
                    .getValueInt(Values.LICENSE_EXPIRES_WARNING_DAYS.getAddress());
            // The range checks below mirror the setters, so restore never reaches the
            // IllegalArgumentException those setters throw.
            if (licenseExpiresWarningDays.isPresent()
                    && isLicenseExpiresWarningDaysOk(licenseExpiresWarningDays.get())) {
                // Example: a stored 20 replaces the default of 15, while a stored -20 leaves 15 in
                // place.
                builder.setLicenseExpiresWarningDays(licenseExpiresWarningDays.get());
            }
            PbOptional<Integer> licenseExpiresCriticalDays = store
                    .getValueInt(Values.LICENSE_EXPIRES_CRITICAL_DAYS.getAddress());
            if (licenseExpiresCriticalDays.isPresent()
                    && isLicenseExpiresCriticalDaysOk(licenseExpiresCriticalDays.get())) {
                builder.setLicenseExpiresCriticalDays(licenseExpiresCriticalDays.get());
            }
            PbOptional<Integer> licenseRepeatWarningDays = store
                    .getValueInt(Values.LICENSE_REPEAT_WARNING_DAYS.getAddress());
            if (licenseRepeatWarningDays.isPresent()
                    && isLicenseRepeatWarningDaysOk(licenseRepeatWarningDays.get())) {
                // The default here is 0, so a negative stored value and a missing key both end up
                // as 0, while a stored 5 becomes 5.
                builder.setLicenseRepeatWarningDays(licenseRepeatWarningDays.get());
            }

            PbOptional<Integer> certificateExpiresWarningDays = store
                    .getValueInt(Values.CERTIFICATE_EXPIRES_WARNING_DAYS.getAddress());
            if (certificateExpiresWarningDays.isPresent()
                    && isCertificateExpiresWarningDaysOk(certificateExpiresWarningDays.get())) {
                builder.setCertificateExpiresWarningDays(certificateExpiresWarningDays.get());
            }
            PbOptional<Integer> certificateExpiresCriticalDays = store
                    .getValueInt(Values.CERTIFICATE_EXPIRES_CRITICAL_DAYS.getAddress());
            if (certificateExpiresCriticalDays.isPresent()
                    && isCertificateExpiresCriticalDaysOk(certificateExpiresCriticalDays.get())) {
                // A stored -1 leaves the default of 14. This path uses the checking setter, not
                // the Default method below.
                builder.setCertificateExpiresCriticalDays(certificateExpiresCriticalDays.get());
            }
            PbOptional<Integer> certificateRepeatWarningDays = store
                    .getValueInt(Values.CERTIFICATE_REPEAT_WARNING_DAYS.getAddress());
            if (certificateRepeatWarningDays.isPresent()
                    && isCertificateRepeatWarningDaysOk(certificateRepeatWarningDays.get())) {
                builder.setCertificateRepeatWarningDays(certificateRepeatWarningDays.get());
            }

            // The builder is returned unbuilt, so a caller can still change values before build.
            // Configuration.restore builds it at once.
            return builder;
        }

        //
        // data
        //

        private String callHistoryDirectory;

        /**
         * These fields mirror the fields of Configuration one for one; build copies them in the
         * same grouping.
         */
        private int callHistoryMaxMBytes;

        private String eventLogDirectory;

        private int eventLogMaxMBytes;

        private boolean eventLogEnabled;

        private boolean eventLogSystemEnabled;

        private boolean eventOnCallNoLicense;

        private boolean eventOnCallNoRoute;

        private int licenseExpiresWarningDays;

        private int licenseExpiresCriticalDays;

        private int licenseRepeatWarningDays;

        private int certificateExpiresWarningDays;

        private int certificateExpiresCriticalDays;

        private int certificateRepeatWarningDays;

        //
        // initialization
        //

        private Builder() {
            // Directories start at "" and not null, which is what lets equals and hashCode call
            // methods on them with no null check.
            callHistoryDirectory = "";
            callHistoryMaxMBytes = getCallHistoryMaxMBytesDefault();

            eventLogDirectory = "";
            eventLogMaxMBytes = getEventLogMaxMBytesDefault();
            eventLogEnabled = getEventLogEnabledDefault();
            eventLogSystemEnabled = getEventLogSystemEnabledDefault();

            eventOnCallNoLicense = getEventOnCallNoLicenseDefault();
            eventOnCallNoRoute = getEventOnCallNoRouteDefault();

            licenseExpiresWarningDays = getLicenseExpiresWarningDaysDefault();
            licenseExpiresCriticalDays = getLicenseExpiresCriticalDaysDefault();
            licenseRepeatWarningDays = getLicenseRepeatWarningDaysDefault();

            certificateExpiresWarningDays = getCertificateExpiresWarningDaysDefault();
            certificateExpiresCriticalDays = getCertificateExpiresCriticalDaysDefault();
            certificateRepeatWarningDays = getCertificateRepeatWarningDaysDefault();
        }

        /**
         * This copies field by field from the source. The only reference fields are Strings, which
         * are immutable, so the copy shares nothing mutable with the source.
         */
        private Builder(Configuration source) {
            PbArguments.checkNotNull(source, "source");

            // The source's fields have already been validated, so the copy skips the setters and
            // their checks and assigns the fields directly.
            callHistoryDirectory = source.callHistoryDirectory;
            callHistoryMaxMBytes = source.callHistoryMaxMBytes;

            eventLogDirectory = source.eventLogDirectory;
            eventLogMaxMBytes = source.eventLogMaxMBytes;
            eventLogEnabled = source.eventLogEnabled;
            eventLogSystemEnabled = source.eventLogSystemEnabled;

            eventOnCallNoLicense = source.eventOnCallNoLicense;
            eventOnCallNoRoute = source.eventOnCallNoRoute;

            licenseExpiresWarningDays = source.licenseExpiresWarningDays;
            licenseExpiresCriticalDays = source.licenseExpiresCriticalDays;
            licenseRepeatWarningDays = source.licenseRepeatWarningDays;

            certificateExpiresWarningDays = source.certificateExpiresWarningDays;
            certificateExpiresCriticalDays = source.certificateExpiresCriticalDays;
            certificateRepeatWarningDays = source.certificateRepeatWarningDays;
        }

        //
        // properties
        //

        public String getCallHistoryDirectory() {
            return callHistoryDirectory;
        }

        public Builder setCallHistoryDirectory(final String callHistoryDirectory) {
            // The check comes before the assignment, so a rejected null leaves the previous
            // directory in place.
            PbArguments.checkNotNull(callHistoryDirectory, "callHistoryDirectory");

            this.callHistoryDirectory = callHistoryDirectory;

            // Returning this lets calls chain, for example
            // newInstance().setEventLogEnabled(false).setEventLogMaxMBytes(5).build().
            return this;
        }

        public int getCallHistoryMaxMBytes() {
            return callHistoryMaxMBytes;
        }

        /**
         * A negative value throws, and the current value stays unchanged.
         */
        public Builder setCallHistoryMaxMBytes(final int callHistoryMaxMBytes) {
            if (!isCallHistoryMaxMBytesOk(callHistoryMaxMBytes)) {
                // Example: setCallHistoryMaxMBytes(-5) throws with the message "Invalid
                // callHistoryMaxMBytes: -5", and the field keeps its earlier value.
                throw new IllegalArgumentException(
                        "Invalid callHistoryMaxMBytes: " + callHistoryMaxMBytes);
            }

            this.callHistoryMaxMBytes = callHistoryMaxMBytes;

            return this;
        }

        /**
         * This restores the default of 100 without going through the range check.
         */
        public Builder setCallHistoryMaxMBytesDefault() {
            callHistoryMaxMBytes = getCallHistoryMaxMBytesDefault();

            return this;
        }

        public String getEventLogDirectory() {
            return eventLogDirectory;
        }

        public Builder setEventLogDirectory(final String eventLogDirectory) {
            // The event log directory follows the same null rule as the call history directory; ""
            // is accepted.
            PbArguments.checkNotNull(eventLogDirectory, "eventLogDirectory");

            this.eventLogDirectory = eventLogDirectory;

            return this;
        }

        public int getEventLogMaxMBytes() {
            return eventLogMaxMBytes;
        }

        public Builder setEventLogMaxMBytes(final int eventLogMaxMBytes) {
            if (!isEventLogMaxMBytesOk(eventLogMaxMBytes)) {
                // Unlike restore, which quietly skips a negative value, this setter throws, so
                // callers holding unchecked input can test it first with isEventLogMaxMBytesOk.
                throw new IllegalArgumentException("Invalid eventLogMaxMBytes: " + eventLogMaxMBytes);
            }

            this.eventLogMaxMBytes = eventLogMaxMBytes;

            return this;
        }

        /**
         * This restores the default of 10.
         */
        public Builder setEventLogMaxMBytesDefault() {
            eventLogMaxMBytes = getEventLogMaxMBytesDefault();

            return this;
        }

        public boolean isEventLogEnabled() {
            return eventLogEnabled;
        }

        public Builder setEventLogEnabled(final boolean eventLogEnabled) {
            // Boolean setters have no check and cannot throw.
            this.eventLogEnabled = eventLogEnabled;

            return this;
        }

        public Builder setEventLogEnabledDefault() {
            // Each ...Default method reads the matching static getter, so the builder and
            // getDefaultInstance() always agree on the value.
            eventLogEnabled = getEventLogEnabledDefault();

            return this;
        }

        public boolean isEventLogSystemEnabled() {
            return eventLogSystemEnabled;
        }

        public Builder setEventLogSystemEnabled(final boolean eventLogSystemEnabled) {
            this.eventLogSystemEnabled = eventLogSystemEnabled;

            return this;
        }

        public Builder setEventLogSystemEnabledDefault() {
            eventLogSystemEnabled = getEventLogSystemEnabledDefault();

            return this;
        }

        public boolean isEventOnCallNoLicense() {
            return eventOnCallNoLicense;
        }

        public Builder setEventOnCallNoLicense(final boolean eventOnCallNoLicense) {
            this.eventOnCallNoLicense = eventOnCallNoLicense;

            return this;
        }

        public Builder setEventOnCallNoLicenseDefault() {
            eventOnCallNoLicense = getEventOnCallNoLicenseDefault();

            return this;
        }

        public boolean isEventOnCallNoRoute() {
            return eventOnCallNoRoute;
        }

        public Builder setEventOnCallNoRoute(final boolean eventOnCallNoRoute) {
            this.eventOnCallNoRoute = eventOnCallNoRoute;

            return this;
        }

        public Builder setEventOnCallNoRouteDefault() {
            eventOnCallNoRoute = getEventOnCallNoRouteDefault();

            return this;
        }

        public int getLicenseExpiresWarningDays() {
            return licenseExpiresWarningDays;
        }

        public Builder setLicenseExpiresWarningDays(final int licenseExpiresWarningDays) {
            // The license and certificate setters below share this pattern: check with the static
            // ...Ok method, throw IllegalArgumentException naming the field and value, otherwise
            // assign and return this.
            if (!isLicenseExpiresWarningDaysOk(licenseExpiresWarningDays)) {
                throw new IllegalArgumentException(
                        "Invalid licenseExpiresWarningDays: " + licenseExpiresWarningDays);
            }

            this.licenseExpiresWarningDays = licenseExpiresWarningDays;

            return this;
        }

        public Builder setLicenseExpiresWarningDaysDefault() {
            licenseExpiresWarningDays = getLicenseExpiresWarningDaysDefault();

            return this;
        }

        public int getLicenseExpiresCriticalDays() {
            return licenseExpiresCriticalDays;
        }

        public Builder setLicenseExpiresCriticalDays(final int licenseExpiresCriticalDays) {
            if (!isLicenseExpiresCriticalDaysOk(licenseExpiresCriticalDays)) {
                throw new IllegalArgumentException(
                        "Invalid licenseExpiresCriticalDays: " + licenseExpiresCriticalDays);
            }

            this.licenseExpiresCriticalDays = licenseExpiresCriticalDays;

            return this;
        }

        public Builder setLicenseExpiresCriticalDaysDefault() {
            licenseExpiresCriticalDays = getLicenseExpiresCriticalDaysDefault();

            return this;
        }

        public int getLicenseRepeatWarningDays() {
            return licenseRepeatWarningDays;
        }

        public Builder setLicenseRepeatWarningDays(final int licenseRepeatWarningDays) {
            // A value of 0 passes, since the check is greater than or equal to zero, and 0 is also
            // this field's default.
            if (!isLicenseRepeatWarningDaysOk(licenseRepeatWarningDays)) {
                throw new IllegalArgumentException(
                        "Invalid licenseRepeatWarningDays: " + licenseRepeatWarningDays);
            }

            this.licenseRepeatWarningDays = licenseRepeatWarningDays;

            return this;
        }

        public Builder setLicenseRepeatWarningDaysDefault() {
            licenseRepeatWarningDays = getLicenseRepeatWarningDaysDefault();

            return this;
        }

        public int getCertificateExpiresWarningDays() {
            return certificateExpiresWarningDays;
        }

        public Builder setCertificateExpiresWarningDays(final int certificateExpiresWarningDays) {
            if (!isCertificateExpiresWarningDaysOk(certificateExpiresWarningDays)) {
                throw new IllegalArgumentException(
                        "Invalid certificateExpiresWarningDays: " + certificateExpiresWarningDays);
            }

            this.certificateExpiresWarningDays = certificateExpiresWarningDays;

            return this;
        }

        public Builder setCertificateExpiresWarningDaysDefault() {
            certificateExpiresWarningDays = getCertificateExpiresWarningDaysDefault();

            return this;
        }

        public int getCertificateExpiresCriticalDays() {
            return certificateExpiresCriticalDays;
        }

        public Builder setCertificateExpiresCriticalDays(
                final int certificateExpiresCriticalDays) {
            // Example: -14 throws, while 0 and 14 are both stored as given.
            if (!isCertificateExpiresCriticalDaysOk(certificateExpiresCriticalDays)) {
                throw new IllegalArgumentException(
                        "Invalid certificateExpiresCriticalDays: " + certificateExpiresCriticalDays);
            }

            this.certificateExpiresCriticalDays = certificateExpiresCriticalDays;

            return this;
        }

        public Builder setCertificateExpiresCriticalDaysDefault(
                int certificateExpiresCriticalDays) {
            // The parameter is not read; the field is always set to the default of 14.
            this.certificateExpiresCriticalDays = getCertificateExpiresCriticalDaysDefault();

            return this;
        }

        public int getCertificateRepeatWarningDays() {
            return certificateRepeatWarningDays;
        }

        public Builder setCertificateRepeatWarningDays(final int certificateRepeatWarningDays) {
            // This is the last checked setter; with the others it covers every int field, which is
            // why build needs no checks of its own.
            if (!isCertificateRepeatWarningDaysOk(certificateRepeatWarningDays)) {
                throw new IllegalArgumentException(
                        "Invalid certificateRepeatWarningDays: " + certificateRepeatWarningDays);
            }

            this.certificateRepeatWarningDays = certificateRepeatWarningDays;

            return this;
        }

        public Builder setCertificateRepeatWarningDaysDefault() {
            certificateRepeatWarningDays = getCertificateRepeatWarningDaysDefault();

            return this;
        }

        //
        // build
        //

        public Configuration build() {
            // Each call makes a new instance, and the Builder can go on being changed and built
            // again. Two builds with no setter calls between them are equal but not the same
            // object.
            return new Configuration(this);
        }

        //
        // Object
        //

        @Override
        public String toString() {
            // A snapshot is built only to produce the text, so the result reads the same as
            // toString on the Configuration that build would return.
            return build().toString();
        }
    }

    //
    // Object
    //

    @Override
    public int hashCode() {
        // Uses the usual 31-based scheme over the same fourteen fields that equals compares, so
        // equal objects always get equal hash codes. The int arithmetic may overflow and wrap,
        // which does not matter for a hash.
        int prime = 31;
        int result = 1;

        // The directory fields are never null here, because the builder guarantees that.
        result = prime * result + callHistoryDirectory.hashCode();
        result = prime * result + callHistoryMaxMBytes;
        result = prime * result + eventLogDirectory.hashCode();
        result = prime * result + eventLogMaxMBytes;
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false, so each switch
        // adds the same amount Boolean.hashCode would.
        result = prime * result + (eventLogEnabled ? 1231 : 1237);
        result = prime * result + (eventLogSystemEnabled ? 1231 : 1237);
        result = prime * result + (eventOnCallNoLicense ? 1231 : 1237);
        result = prime * result + (eventOnCallNoRoute ? 1231 : 1237);
        result = prime * result + licenseExpiresWarningDays;
        result = prime * result + licenseExpiresCriticalDays;
        result = prime * result + licenseRepeatWarningDays;
        result = prime * result + certificateExpiresWarningDays;
        result = prime * result + certificateExpiresCriticalDays;
        result = prime * result + certificateRepeatWarningDays;

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        // The identity check is only a shortcut; each of the fourteen field comparisons below
        // would also return true for the same object.
        if (this == obj) {
            return true;
        }
        // An instanceof check is enough for symmetry because the class is final.
        if (!(obj instanceof Configuration)) {
            return false;
        }

        Configuration other = (Configuration)obj;
        // String.equals compares content, so two directories with the same text are equal even
        // when they are different String objects.
        if (!callHistoryDirectory.equals(other.callHistoryDirectory)) {
            return false;
        }
        // The ints and booleans are compared with !=, and the first mismatch returns false, so the
        // order of these checks affects only speed, not the result.
        if (callHistoryMaxMBytes != other.callHistoryMaxMBytes) {
            return false;
        }
        if (!eventLogDirectory.equals(other.eventLogDirectory)) {
            return false;
        }
        if (eventLogMaxMBytes != other.eventLogMaxMBytes) {
            return false;
        }
        if (eventLogEnabled != other.eventLogEnabled) {
            return false;
        }
        if (eventLogSystemEnabled != other.eventLogSystemEnabled) {
            return false;
        }
        if (eventOnCallNoLicense != other.eventOnCallNoLicense) {
            return false;
        }
        if (eventOnCallNoRoute != other.eventOnCallNoRoute) {
            return false;
        }
        if (licenseExpiresWarningDays != other.licenseExpiresWarningDays) {
            return false;
        }
        if (licenseExpiresCriticalDays != other.licenseExpiresCriticalDays) {
            return false;
        }
        if (licenseRepeatWarningDays != other.licenseRepeatWarningDays) {
            return false;
        }
        if (certificateExpiresWarningDays != other.certificateExpiresWarningDays) {
            return false;
        }
        if (certificateExpiresCriticalDays != other.certificateExpiresCriticalDays) {
            return false;
        }
        if (certificateRepeatWarningDays != other.certificateRepeatWarningDays) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text is whatever the PbStore's toString gives for the fourteen stored entries, so it
        // changes if the store's format or the Values key strings change.
        return store().toString();
    }
}
