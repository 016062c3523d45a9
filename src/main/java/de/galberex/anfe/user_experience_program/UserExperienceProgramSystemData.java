package de.galberex.anfe.user_experience_program;

import javax.annotation.Nonnull;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbIdentifier;

/**
 * The system data to submit for the user experience program.
 */
public final class UserExperienceProgramSystemData {

    /**
     * The default instance.
     */
    private static final UserExperienceProgramSystemData DEFAULT_INSTANCE
            = new UserExperienceProgramSystemData(Builder.newInstance());

    /**
     * Returns the default instance.
     *
     * @return The default instance.
     */
    public static UserExperienceProgramSystemData getDefaultInstance() {
        // One shared instance is returned; it is unchangeable apart from its lazily cached hash.
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores system data from a store.
     *
     * @param store The store from which the data is restored.
     * @return The system data.
     * @throws NullPointerException is thrown if {@code store} is null.
     */
    @Nonnull
    public static UserExperienceProgramSystemData restore(final PbStore store) {

        // There is no null check at this level; a null store is rejected in Builder.restore.
        return Builder.restore(store).build();
    }

    /**
     * The constructor may not be used.
     *
     * @param builder The builder for the data structure.
     * @throws NullPointerException is thrown if {@code builder} is null.
     */
    private UserExperienceProgramSystemData(
            @Nonnull final Builder builder) {

        super();

        PbArguments.checkNotNull(builder, "builder");

        // The Optional references are taken from the builder as they are now; later setter calls
        // on the builder replace the builder's fields, not these.
        this.operatingSystem = builder.operatingSystem;

        this.osInfo = builder.osInfo;

        this.architecture = builder.architecture;

        this.cpuInfo = builder.cpuInfo;

        this.identifier = builder.identifier;
    }

    /**
     * Returns the optional name of the operating system.
     *
     * @return The optional name of the operating system.
     */
    @Nonnull
    public PbOptional<String> getOperatingSystem() {

        return this.operatingSystem;
    }

    /**
     * Returns the optional information about the operating system.
     *
     * @return The optional information about the operating system.
     */
    @Nonnull
    public PbOptional<String> getOsInfo() {

        return this.osInfo;
    }

    /**
     * Returns the optional architecture of the system.
     *
     * @return The optional architecture of the system.
     */
    @Nonnull
    public PbOptional<String> getArchitecture() {

        return this.architecture;
    }

    /**
     * Returns the optional CPU info.
     *
     * @return The optional CPU info.
     */
    @Nonnull
    public PbOptional<String> getCpuInfo() {

        return this.cpuInfo;
    }

    /**
     * Returns the optional identifier of the system.
     *
     * @return The optional identifier of the system.
     */
    @Nonnull
    public PbOptional<PbIdentifier> getIdentifier() {

        return this.identifier;
    }

    /**
     * Returns the data structure as JSON object.
     *
     * @return The data structure as JSON object.
     */
    public JsonObject toJsonObject() {

        // The JSON keys reuse the store address strings, so JSON and store use the same field
        // names.
        final JsonObject.Builder jsonBuilder = JsonObject.Builder.newInstance();
        if (this.operatingSystem.isPresent()) {
            // Absent values are omitted from the JSON instead of being written as null or an empty
            // string.
            jsonBuilder.putString(Values.OPERATING_SYSTEM.getAddress().toString(),
                    this.operatingSystem.get());
        }
        if (this.osInfo.isPresent()) {
            jsonBuilder.putString(Values.OS_INFO.getAddress().toString(),
                    this.osInfo.get());
        }
        if (this.architecture.isPresent()) {
            jsonBuilder.putString(Values.ARCHITECTURE.getAddress().toString(),
                    this.architecture.get());
        }
        if (this.cpuInfo.isPresent()) {
            jsonBuilder.putString(Values.CPU_INFO.getAddress().toString(),
                    this.cpuInfo.get());
        }
        if (this.identifier.isPresent()) {
            // The identifier is written as its toString() text here, while store() passes the
            // identifier object itself; changing either form changes what consumers receive.
            jsonBuilder.putString(Values.IDENTIFIER.getAddress().toString(),
                    this.identifier.get().toString());
        }

        return jsonBuilder.build();
    }

    /**
     * Returns the system data as store.
     *
     * @return The system data as store.
     */
    @Nonnull
    public PbStore store() {

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Only present values are written, so restore() brings missing entries back as empty.
        if (this.operatingSystem.isPresent()) {
            storeBuilder.setValue(Values.OPERATING_SYSTEM.getAddress(),
                    this.operatingSystem.get());
        }

        if (this.osInfo.isPresent()) {
            storeBuilder.setValue(Values.OS_INFO.getAddress(),
                    this.osInfo.get());
        }

        if (this.architecture.isPresent()) {
            storeBuilder.setValue(Values.ARCHITECTURE.getAddress(),
                    this.architecture.get());
        }

        if (this.cpuInfo.isPresent()) {
            storeBuilder.setValue(Values.CPU_INFO.getAddress(),
                    this.cpuInfo.get());
        }

        if (this.identifier.isPresent()) {
            // The identifier object is handed to the store as is; Builder.restore reads it back
            // through PbIdentifier.fromString.
            storeBuilder.setValue(Values.IDENTIFIER.getAddress(),
                    this.identifier.get());
        }

        return storeBuilder.build();
    }

    /**
     * Creates a new builder where all values are set to those of this instance.
     *
     * @return The new builder for the data structure where all values are set
     *         to this instance.
     */
    @Nonnull
    public Builder newBuilder() {

        // The builder starts with this instance's values, so building it unchanged gives an
        // instance equal to this one.
        return Builder.copyOf(this);
    }

    /**
     * Returns the hash code for the data structure.
     *
     * @return The hash code for the data structure.
     */
    @Override
    public int hashCode() {

        // A cached 0 means "not yet computed". A real hash of 0 is recomputed on every call,
        // giving the same value each time because the fields are final.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;

            // The five fields are combined in declaration order with 31 as the multiplier. Adding
            // a field means adding it here and in equals(), so that equal objects keep equal
            // hashes.
            result = prime * result + this.operatingSystem.hashCode();

            result = prime * result + this.osInfo.hashCode();

            result = prime * result + this.architecture.hashCode();

            result = prime * result + this.cpuInfo.hashCode();

            result = prime * result + this.identifier.hashCode();

            // Concurrent first calls may each compute and write the value; the writes are
            // identical, so the outcome does not depend on timing.
            this.hash = result;
        }

        return result;
    }

    /**
     * Compares this object to another object.
     * <P>
     * The data structure is equal to another object if and only if the other
     * object is an instance of this class with equal values.
     *
     * @param obj The object to compare.
     * @return True if the specified object is equal to this data structure,
     *         false otherwise.
     */
    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof UserExperienceProgramSystemData)) {
            return false;
        }

        final UserExperienceProgramSystemData other = (UserExperienceProgramSystemData) obj;

        // Differing cached hashes prove inequality without comparing the fields; this check is
        // skipped when either hash is still 0, meaning not computed.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        if (!this.operatingSystem.equals(other.operatingSystem)) {
            return false;
        }

        if (!this.osInfo.equals(other.osInfo)) {
            return false;
        }

        if (!this.architecture.equals(other.architecture)) {
            return false;
        }

        if (!this.cpuInfo.equals(other.cpuInfo)) {
            return false;
        }

        // The identifier is compared last, after the cheaper string fields.
        if (!this.identifier.equals(other.identifier)) {
            return false;
        }

        return true;
    }

    /**
     * Returns the data structure as string.
     *
     * @return The data structure as string.
     */
    @Override
    @Nonnull
    public String toString() {

        // The text is taken from the store form, so absent fields do not appear.
        return store().toString();
    }

    /**
     * This class is a builder for new instances of the data structure.
     */
    public static final class Builder {

        /**
         * Returns a new builder with default settings.
         *
         * @return A builder to build system data for the user experience
         *         program.
         */
        public static Builder newInstance() {

            return new Builder();
        }

        /**
         * Creates a builder which already contains all values of an existing
         * data structure ("copy constructor").
         *
         * @param source The source to copy.
         * @return A builder to build system data for the user experience
         *         program.
         * @throws NullPointerException is thrown if {@code source} is null.
         */
        @Nonnull
        public static Builder copyOf(
                @Nonnull final UserExperienceProgramSystemData source) {

            return new Builder(source);
        }

        /**
         * Creates a builder which already contains all values restored from a
         * store.
         *
         * @param store The store to restore.
         * @return A builder to build the data.
         * @throws NullPointerException is thrown if {@code store} is null.
         */
        @Nonnull
        public static Builder restore(@Nonnull final PbStore store) {

            // This check comes before any store access so that a null store fails with a named
            // argument.
            PbArguments.checkNotNull(store, "store");

            final Builder result = newInstance();

            // The four text fields are read back as stored, without any parsing.
            final PbOptional<String> operatingSystem = store
                    .getValue(Values.OPERATING_SYSTEM.getAddress());
            // Setting only present values leaves empty defaults in place, which has the same
            // effect as setting empty.
            if (operatingSystem.isPresent()) {
                result.setOperatingSystem(operatingSystem);
            }

            final PbOptional<String> osInfo = store
                    .getValue(Values.OS_INFO.getAddress());
            if (osInfo.isPresent()) {
                result.setOsInfo(osInfo);
            }

            final PbOptional<String> architecture = store
                    .getValue(Values.ARCHITECTURE.getAddress());
            if (architecture.isPresent()) {
                result.setArchitecture(architecture);
            }

            final PbOptional<String> cpuInfo = store
                    .getValue(Values.CPU_INFO.getAddress());
            if (cpuInfo.isPresent()) {
                result.setCpuInfo(cpuInfo);
            }

            // Only the identifier needs parsing from its stored form; an empty parse result leaves
            // the field empty.
            final PbOptional<PbIdentifier> identifier = PbIdentifier
                    .fromString(store.getValue(Values.IDENTIFIER.getAddress()));
            if (identifier.isPresent()) {
                result.setIdentifier(identifier);
            }

            return result;
        }

        /**
         * The optional name of the operating system.
         */
        private PbOptional<String> operatingSystem = PbOptional.empty();

        /**
         * The optional information about the operating system.
         */
        private PbOptional<String> osInfo = PbOptional.empty();

        /**
         * The optional architecture of the system.
         */
        private PbOptional<String> architecture = PbOptional.empty();

        /**
         * The optional CPU info.
         */
        private PbOptional<String> cpuInfo = PbOptional.empty();

        /**
         * The optional identifier of the system.
         */
        private PbOptional<PbIdentifier> identifier = PbOptional.empty();

        /**
         * Creates a new empty builder.
         */
        private Builder() {

            super();
        }

        /**
         * Creates a new builder which already contains all values of an
         * existing data structure ("copy constructor").
         *
         * @param source The source to copy.
         * @throws NullPointerException is thrown if {@code source} is null.
         */
        private Builder(@Nonnull final UserExperienceProgramSystemData source) {

            super();

            PbArguments.checkNotNull(source, "source");

            // The Optional references are shared with the source; this is harmless because setters
            // replace them rather than changing them in place.
            this.operatingSystem = source.operatingSystem;
            this.osInfo = source.osInfo;
            this.architecture = source.architecture;
            this.cpuInfo = source.cpuInfo;
            this.identifier = source.identifier;
        }

        /**
         * Returns the optional name of the operating system.
         *
         * @return The optional name of the operating system.
         */
        @Nonnull
        public PbOptional<String> getOperatingSystem() {

            return this.operatingSystem;
        }

        /**
         * Sets the optional name of the operating system.
         *
         * @param operatingSystem The optional name of the operating system.
         * @return This builder object for "method chaining".
         * @throws NullPointerException is thrown if {@code operatingSystem} is
         *                              null.
         */
        @Nonnull
        public Builder setOperatingSystem(
                @Nonnull final PbOptional<String> operatingSystem) {

            // Null is rejected so that absence is always an empty Optional, which toJsonObject(),
            // store(), hashCode() and equals() depend on.
            PbArguments.checkNotNull(operatingSystem, "operatingSystem");

            this.operatingSystem = operatingSystem;

            return this;
        }

        /**
         * Sets the name of the operating system.
         *
         * @param operatingSystem The name of the operating system.
         * @return This builder object for "method chaining".
         * @throws NullPointerException is thrown if {@code operatingSystem} is
         *                              null.
         */
        @Nonnull
        public Builder setOperatingSystem(
                @Nonnull final String operatingSystem) {

            // A null name fails inside Optional.of, before the checked overload is reached.
            return setOperatingSystem(PbOptional.of(operatingSystem));
        }

        /**
         * Returns the optional information about the operating system.
         *
         * @return The optional information about the operating system.
         */
        @Nonnull
        public PbOptional<String> getOsInfo() {

            return this.osInfo;
        }

        /**
         * Sets the optional information about the operating system.
         *
         * @param osInfo The optional information about the operating system.
         * @return This builder object for "method chaining".
         * @throws NullPointerException is thrown if {@code osInfo} is null.
         */
        @Nonnull
        public Builder setOsInfo(
                @Nonnull final PbOptional<String> osInfo) {

            PbArguments.checkNotNull(osInfo, "osInfo");

            this.osInfo = osInfo;

            return this;
        }

        /**
         * Sets the information about the operating system.
         *
         * @param osInfo The information about the operating system.
         * @return This builder object for "method chaining".
         * @throws NullPointerException is thrown if {@code osInfo} is null.
         */
        @Nonnull
        public Builder setOsInfo(
                @Nonnull final String osInfo) {

            return setOsInfo(PbOptional.of(osInfo));
        }

        /**
         * Returns the optional architecture of the system.
         *
         * @return The optional architecture of the system.
         */
        @Nonnull
        public PbOptional<String> getArchitecture() {

            return this.architecture;
        }

        /**
         * Sets the optional architecture of the system.
         *
         * @param architecture The optional architecture of the system.
         * @return This builder object for "method chaining".
         * @throws NullPointerException is thrown if {@code architecture} is
         *                              null.
         */
        @Nonnull
        public Builder setArchitecture(
                @Nonnull final PbOptional<String> architecture) {

            PbArguments.checkNotNull(architecture, "architecture");

            this.architecture = architecture;

            return this;
        }

        /**
         * Sets the architecture of the system.
         *
         * @param architecture The architecture of the system.
         * @return This builder object for "method chaining".
         * @throws NullPointerException is thrown if {@code architecture} is
         *                              null.
         */
        @Nonnull
        public Builder setArchitecture(
                @Nonnull final String architecture) {

            return setArchitecture(PbOptional.of(architecture));
        }

        /**
         * Returns the optional CPU info.
         *
         * @return The optional CPU info.
         */
        @Nonnull
        public PbOptional<String> getCpuInfo() {

            return this.cpuInfo;
        }

        /**
         * Sets the optional CPU info.
         *
         * @param cpuInfo The optional CPU info.
         * @return This builder object for "method chaining".
         * @throws NullPointerException is thrown if {@code cpuInfo} is
         *                              null.
         */
        @Nonnull
        public Builder setCpuInfo(
                @Nonnull final PbOptional<String> cpuInfo) {

            PbArguments.checkNotNull(cpuInfo, "cpuInfo");

            this.cpuInfo = cpuInfo;

            return this;
        }

        /**
         * Sets the CPU info.
         *
         * @param cpuInfo The CPU info.
         * @return This builder object for "method chaining".
         * @throws NullPointerException is thrown if {@code cpuInfo} is null.
         */
        @Nonnull
        public Builder setCpuInfo(
                @Nonnull final String cpuInfo) {

            return setCpuInfo(PbOptional.of(cpuInfo));
        }

        /**
         * Returns the optional identifier of the system.
         *
         * @return The optional identifier of the system.
         */
        @Nonnull
        public PbOptional<PbIdentifier> getIdentifier() {

            return this.identifier;
        }

        /**
         * Sets the optional identifier of the system.
         *
         * @param identifier The optional identifier of the system.
         * @return This builder object for "method chaining".
         * @throws NullPointerException is thrown if {@code identifier} is
         *                              null.
         */
        @Nonnull
        public Builder setIdentifier(
                @Nonnull final PbOptional<PbIdentifier> identifier) {

            // Null is rejected so that the identifier field is always a non-null Optional.
            PbArguments.checkNotNull(identifier, "identifier");

            this.identifier = identifier;

            return this;
        }

        /**
         * Sets the identifier of the system.
         *
         * @param identifier The identifier of the system.
         * @return This builder object for "method chaining".
         * @throws NullPointerException is thrown if {@code identifier}
         *                              is null.
         */
        @Nonnull
        public Builder setIdentifier(
                @Nonnull final PbIdentifier identifier) {

            return setIdentifier(PbOptional.of(identifier));
        }

        /**
         * Creates the new instance of the data structure out of the values in
         * this builder.
         *
         * @return The new instance of the data structure.
         */
        @Nonnull
        public UserExperienceProgramSystemData build() {

            // Every call creates a new instance, so the builder stays usable and its later changes
            // do not affect instances already built.
            return new UserExperienceProgramSystemData(this);
        }

        /**
         * Returns the data structure being built by this builder as a store.
         *
         * @return The data structure being built by this builder as a store.
         */
        @Nonnull
        public PbStore store() {

            return build().store();
        }

        /**
         * Returns the hash code for the data structure built by this builder.
         * <P>
         * The result is the same as {@code build().hashCode()}.
         *
         * @return The hash code for the data structure built by this builder.
         */
        @Override
        public int hashCode() {

            // The result follows the builder's current settings, so a builder that is still being
            // changed must not be used as a hash key.
            return build().hashCode();
        }

        /**
         * Compares the data structure this builder would create with another
         * object.
         * <P>
         * Two builders are equal if the data structures they build are equal.
         *
         * @param obj The object to compare.
         * @return True if the specified object is a builder whose data
         *         structure is equal to the one of this builder.
         */
        @Override
        public boolean equals(final Object obj) {

            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;

            // The comparison builds both sides each time, so two distinct builders with the same
            // settings are equal.
            return build().equals(other.build());
        }

        /**
         * Returns the data structure this builder would create as string.
         * <P>
         * The result is the same as {@code build().toString()}.
         *
         * @return The string representation for the data structure this builder
         *         would create.
         */
        @Override
        @Nonnull
        public String toString() {

            return build().toString();
        }
    }

    /**
     * The enumeration for the fields to store the system data.
     */
    private enum Values implements PbStoreField {

        /**
         * A {@link StoreField} value.
         */
        OPERATING_SYSTEM("operatingSystem"),

        /**
         * A {@link StoreField} value.
         */
        OS_INFO("osInfo"),

        /**
         * A {@link StoreField} value.
         */
        ARCHITECTURE("architecture"),

        /**
         * A {@link StoreField} value.
         */
        CPU_INFO("cpuInfo"),

        /**
         * A {@link StoreField} value.
         */
        IDENTIFIER("identifier");

        /**
         * The field of the {@link StoreAddress}.
         */
        private final PbStoreAddress address;

        /**
         * The constructor for the enumeration value.
         *
         * @param address The field of the {@link StoreAddress}.
         * @throws NullPointerException is thrown if argument is null.
         */
        Values(@Nonnull final String address) {

            PbArguments.checkNotNull(address, "address");

            // These strings serve both as store keys and as JSON keys in toJsonObject(); renaming
            // one affects both formats and stops earlier stores from being read into that field.
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Returns the field of a {@link StoreAddress}.
         *
         * @return The field of a {@link StoreAddress}.
         */
        @Override
        @Nonnull
        public PbStoreAddress getAddress() {

            return this.address;
        }
    }

    /**
     * The optional name of the operating system.
     */
    private final PbOptional<String> operatingSystem;

    /**
     * The optional information about the operating system.
     */
    private final PbOptional<String> osInfo;

    /**
     * The optional architecture of the system.
     */
    private final PbOptional<String> architecture;

    /**
     * The optional CPU info.
     */
    private final PbOptional<String> cpuInfo;

    /**
     * The optional identifier of the system.
     */
    private final PbOptional<PbIdentifier> identifier;

    /**
     * The hash code.
     */
    private int hash;
}
