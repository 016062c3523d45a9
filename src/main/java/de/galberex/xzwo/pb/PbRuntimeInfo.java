package de.galberex.xzwo.pb;

import de.galberex.base.DateTime;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbUserInformationList;

/**
 * Immutable product specific information.
 */
public final class PbRuntimeInfo
{
    /**
     * The value used to check compatibilities.
     */
    public static final PbIntUnsigned EXPECTED_COMPATIBILITY = PbIntUnsigned.valueOf( 0 );

    /**
     * This is built from an empty builder, so every optional field is empty and the user
     * information is the empty list. Because the fields are final, all callers can share this one
     * instance.
     */
    private static final PbRuntimeInfo DEFAULT_INSTANCE = new PbRuntimeInfo( Builder.newInstance() );

    /**
     * Retrieves a default instance.
     *
     * @return a default instance
     */
    public static PbRuntimeInfo getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores an instance from {@code store}.
     *
     * @param store the store
     *
     * @return the runtime info
     *
     * @throws NullPointerException if {@code store} is {@code null}
     */
    public static PbRuntimeInfo restore( final PbStore store )
    {
        return Builder.restore( store ).build();
    }

    private final PbOptional< String > os;
    private final PbOptional< String > hardware;
    private final PbOptional< String > variant;
    private final PbOptional< String > product;
    private final PbOptional< String > friendlyName;
    private final PbOptional< String > version;
    private final PbOptional< PbIntUnsigned > versionMajor;
    private final PbOptional< PbIntUnsigned > versionMinor;
    private final PbOptional< PbIntUnsigned > versionRelease;
    private final PbOptional< DateTime > buildTime;
    private final PbOptional< PbIntUnsigned > compatibility;
    private final PbOptional< String > applicationIdentifier;
    private final PbOptional< String > applicationFriendlyName;
    private final PbOptional< String > applicationVersion;
    private final PbOptional< String > computerName;
    private final PbOptional< String > operatingSystemInfo;
    private final PbOptional< String > cpuInfo;
    private final PbOptional< DateTime > startTime;
    private final PbUserInformationList userInformation;
    /**
     * This is the only non-final field. It caches hashCode() and stays zero until the first call.
     */
    private int hash;

    /**
     * Fields are copied by reference. The instance is only as immutable as the PbOptional values
     * and the user information list handed over by the builder.
     */
    private PbRuntimeInfo( final Builder builder )
    {
        PbArguments.checkNotNull( builder, "builder" );
        this.os = builder.os;
        this.hardware = builder.hardware;
        this.variant = builder.variant;
        this.product = builder.product;
        this.friendlyName = builder.friendlyName;
        this.version = builder.version;
        this.versionMajor = builder.versionMajor;
        this.versionMinor = builder.versionMinor;
        this.versionRelease = builder.versionRelease;
        this.buildTime = builder.buildTime;
        this.compatibility = builder.compatibility;
        this.applicationIdentifier = builder.applicationIdentifier;
        this.applicationFriendlyName = builder.applicationFriendlyName;
        this.applicationVersion = builder.applicationVersion;
        this.computerName = builder.computerName;
        this.operatingSystemInfo = builder.operatingSystemInfo;
        this.cpuInfo = builder.cpuInfo;
        this.startTime = builder.startTime;
        this.userInformation = builder.userInformation;
    }

    /**
     * Retrieves the OS.
     *
     * @return the OS
     */
    public PbOptional< String > getOs()
    {
        return this.os;
    }

    /**
     * Retrieves the hardware.
     *
     * @return the hardware
     */
    public PbOptional< String > getHardware()
    {
        return this.hardware;
    }

    /**
     * Retrieves the variant.
     *
     * @return the variant
     */
    public PbOptional< String > getVariant()
    {
        return this.variant;
    }

    /**
     * Retrieves the product.
     *
     * @return the product
     */
    public PbOptional< String > getProduct()
    {
        return this.product;
    }

    /**
     * Retrieves the friendly name.
     *
     * @return the friendly name
     */
    public PbOptional< String > getFriendlyName()
    {
        return this.friendlyName;
    }

    /**
     * Retrieves the version.
     *
     * @return the version
     */
    public PbOptional< String > getVersion()
    {
        return this.version;
    }

    /**
     * Retrieves the major version.
     *
     * @return the major version
     */
    public PbOptional< PbIntUnsigned > getVersionMajor()
    {
        return this.versionMajor;
    }

    /**
     * Retrieves the minor version.
     *
     * @return the minor version
     */
    public PbOptional< PbIntUnsigned > getVersionMinor()
    {
        return this.versionMinor;
    }

    /**
     * Retrieves the release version.
     *
     * @return the release version
     */
    public PbOptional< PbIntUnsigned > getVersionRelease()
    {
        return this.versionRelease;
    }

    /**
     * Retrieves the build time.
     *
     * @return the build time
     */
    public PbOptional< DateTime > getBuildTime()
    {
        return this.buildTime;
    }

    /**
     * Retrieves the compatibility.
     *
     * @return the compatibility
     */
    public PbOptional< PbIntUnsigned > getCompatibility()
    {
        return this.compatibility;
    }

    /**
     * Retrieves the application identifier.
     *
     * @return the application identifier
     */
    public PbOptional< String > getApplicationIdentifier()
    {
        return this.applicationIdentifier;
    }

    /**
     * Retrieves the application friendly name.
     *
     * @return the application friendly name
     */
    public PbOptional< String > getApplicationFriendlyName()
    {
        return this.applicationFriendlyName;
    }

    /**
     * Retrieves the application version.
     *
     * @return the application version
     */
    public PbOptional< String > getApplicationVersion()
    {
        return this.applicationVersion;
    }

    /**
     * Retrieves the computer name.
     *
     * @return the computer name
     */
    public PbOptional< String > getComputerName()
    {
        return this.computerName;
    }

    /**
     * Retrieves the operating system information.
     *
     * @return the operating system information
     */
    public PbOptional< String > getOperatingSystemInfo()
    {
        return this.operatingSystemInfo;
    }

    /**
     * Retrieves the cpu information.
     *
     * @return the cpu information
     */
    public PbOptional< String > getCpuInfo()
    {
        return this.cpuInfo;
    }

    /**
     * Retrieves the start time.
     *
     * @return the start time
     */
    public PbOptional< DateTime > getStartTime()
    {
        return this.startTime;
    }

    /**
     * Retrieves the user information.
     *
     * @return the user information
     */
    public PbUserInformationList getUserInformation()
    {
        return this.userInformation;
    }

    /**
     * Tests, if compatibility is matching or not.
     * <p>
     * If compatibility is {@linkplain PbOptional#isPresent() missing}
     * {@code missingValue} is returned.
     *
     * @param missingValue the missing value
     *
     * @return true if compatibility is matching, otherwise false
     */
    public boolean isCompatible( final boolean missingValue )
    {
        // Compatibility is an exact match against EXPECTED_COMPATIBILITY, never a range. For
        // example a stored 1 is incompatible while the expected value is 0.
        if ( this.compatibility.isPresent() ) {
            return this.compatibility.get().equals( EXPECTED_COMPATIBILITY );
        }

        // A missing compatibility is treated as whatever the caller decides, so the caller chooses
        // between lenient and strict handling.
        return missingValue;
    }

    /**
     * Tests, if version is equal to the given one.
     * <p>
     * If one of the versions components {@code major}, {@code minor}, or
     * {@code release} are {@linkplain PbOptional#isPresent() missing} in one
     * of the instances {@code missingValue} is returned.
     *
     * @param other the other instance
     * @param missingValue the missing value
     *
     * @return true if equal, otherwise false
     *
     * @throws NullPointerException if {@code other} is {@code null}
     */
    public boolean isVersionEqual( final PbRuntimeInfo other, final boolean missingValue )
    {
        PbArguments.checkNotNull( other, "other" );

        // All six components must be present. If even one is missing on either side, the result is
        // missingValue, never a partial comparison. For example 2.1 with no release compared with
        // 2.1.0 returns missingValue.
        if (
            this.versionMajor.isPresent() && this.versionMinor.isPresent() && this.versionRelease.isPresent() &&
            other.versionMajor.isPresent() && other.versionMinor.isPresent() && other.versionRelease.isPresent()
        ) {
            // The textual version field plays no part here; only the three numeric components are
            // compared.
            return
                this.versionMajor.get().equals( other.versionMajor.get() ) &&
                this.versionMinor.get().equals( other.versionMinor.get() ) &&
                this.versionRelease.get().equals( other.versionRelease.get() );
        }

        return missingValue;
    }

    /**
     * Tests, if version is greater or equal than the given one.
     * <p>
     * If one of the versions components {@code major}, {@code minor}, or
     * {@code release} are {@linkplain PbOptional#isPresent() missing} in one
     * of the instances {@code missingValue} is returned.
     *
     * @param other the other instance
     * @param missingValue the missing value
     *
     * @return true if greater or equal, otherwise false
     *
     * @throws NullPointerException if {@code other} is {@code null}
     */
    public boolean isVersionGreaterOrEqualThan( final PbRuntimeInfo other, final boolean missingValue )
    {
        PbArguments.checkNotNull( other, "other" );

        // The comparison is lexicographic: major first, then minor, then release, and the first
        // unequal component decides. For example 2.0.9 against 1.9.9 is true after the major step
        // alone.
        if (
            this.versionMajor.isPresent() && this.versionMinor.isPresent() && this.versionRelease.isPresent() &&
            other.versionMajor.isPresent() && other.versionMinor.isPresent() && other.versionRelease.isPresent()
        ) {
            int compareResult;

            compareResult = this.versionMajor.get().compareTo( other.versionMajor.get() );

            // Returning as soon as a component differs keeps lower components from overriding a
            // higher one. For example 1.9.0 against 1.10.0 is false at the minor step.
            if ( compareResult > 0 ) {
                return true;
            } else if ( compareResult < 0 ) {
                return false;
            }

            compareResult = this.versionMinor.get().compareTo( other.versionMinor.get() );

            if ( compareResult > 0 ) {
                return true;
            } else if ( compareResult < 0 ) {
                return false;
            }

            compareResult = this.versionRelease.get().compareTo( other.versionRelease.get() );

            // Equal releases count as success, so a version compared with itself returns true.
            return compareResult >= 0;
        }

        return missingValue;
    }

    /**
     * Tests, if version is greater than the given one.
     * <p>
     * If one of the versions components {@code major}, {@code minor}, or
     * {@code release} are {@linkplain PbOptional#isPresent() missing} in one
     * of the instances {@code missingValue} is returned.
     *
     * @param other the other instance
     * @param missingValue the missing value
     *
     * @return true if greater, otherwise false
     *
     * @throws NullPointerException if {@code other} is {@code null}
     */
    public boolean isVersionGreaterThan( final PbRuntimeInfo other, final boolean missingValue )
    {
        PbArguments.checkNotNull( other, "other" );

        // This follows the same lexicographic order as isVersionGreaterOrEqualThan, with missing
        // components again yielding missingValue.
        if (
            this.versionMajor.isPresent() && this.versionMinor.isPresent() && this.versionRelease.isPresent() &&
            other.versionMajor.isPresent() && other.versionMinor.isPresent() && other.versionRelease.isPresent()
        ) {
            int compareResult;

            compareResult = this.versionMajor.get().compareTo( other.versionMajor.get() );

            if ( compareResult > 0 ) {
                return true;
            } else if ( compareResult < 0 ) {
                return false;
            }

            compareResult = this.versionMinor.get().compareTo( other.versionMinor.get() );

            if ( compareResult > 0 ) {
                return true;
            } else if ( compareResult < 0 ) {
                return false;
            }

            compareResult = this.versionRelease.get().compareTo( other.versionRelease.get() );

            // Unlike the greater-or-equal test, this uses a strict comparison, so a version
            // compared with itself returns false. For example 1.2.3 against 1.2.3 is false, and
            // 1.2.4 against 1.2.3 is true.
            return compareResult > 0;
        }

        return missingValue;
    }

    /**
     * Converts the instance to a {@linkplain PbStore store}.
     *
     * @return the converted instance
     */
    public PbStore store()
    {
        // Empty optionals are left out of the store entirely rather than written as empty values.
        // Builder.restore() therefore sees them as absent and keeps them empty.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if ( this.os.isPresent() ) {
            storeBuilder.setValue( Values.OS.getAddress(), this.os.get() );
        }

        if ( this.hardware.isPresent() ) {
            storeBuilder.setValue( Values.HARDWARE.getAddress(), this.hardware.get() );
        }

        if ( this.variant.isPresent() ) {
            storeBuilder.setValue( Values.VARIANT.getAddress(), this.variant.get() );
        }

        if ( this.product.isPresent() ) {
            storeBuilder.setValue( Values.PRODUCT.getAddress(), this.product.get() );
        }

        if ( this.friendlyName.isPresent() ) {
            storeBuilder.setValue( Values.FRIENDLY_NAME.getAddress(), this.friendlyName.get() );
        }

        if ( this.version.isPresent() ) {
            storeBuilder.setValue( Values.VERSION.getAddress(), this.version.get() );
        }

        if ( this.versionMajor.isPresent() ) {
            // The unsigned components are written as plain ints with intValue(), and restore()
            // reads them back through PbIntUnsigned.fromInt, so the two directions must stay in
            // step.
            storeBuilder.setValueInt( Values.VERSION_MAJOR.getAddress(), this.versionMajor.get().intValue() );
        }

        if ( this.versionMinor.isPresent() ) {
            storeBuilder.setValueInt( Values.VERSION_MINOR.getAddress(), this.versionMinor.get().intValue() );
        }

        if ( this.versionRelease.isPresent() ) {
            storeBuilder.setValueInt( Values.VERSION_RELEASE.getAddress(), this.versionRelease.get().intValue() );
        }

        if ( this.buildTime.isPresent() ) {
            // The build time is handed to the store as a PbDateTime here, while restore() reads it
            // back as a string and parses it with PbDateTime.fromString.
            storeBuilder.setValue( Values.BUILD_TIME.getAddress(), this.buildTime.get() );
        }

        if ( this.compatibility.isPresent() ) {
            storeBuilder.setValueInt( Values.COMPATIBILITY.getAddress(), this.compatibility.get().intValue() );
        }

        if ( this.applicationIdentifier.isPresent() ) {
            storeBuilder.setValue( Values.APPLICATION_IDENTIFIER.getAddress(), this.applicationIdentifier.get() );
        }

        if ( this.applicationFriendlyName.isPresent() ) {
            storeBuilder.setValue( Values.APPLICATION_FRIENDLY_NAME.getAddress(), this.applicationFriendlyName.get() );
        }

        if ( this.applicationVersion.isPresent() ) {
            storeBuilder.setValue( Values.APPLICATION_VERSION.getAddress(), this.applicationVersion.get() );
        }

        if ( this.computerName.isPresent() ) {
            storeBuilder.setValue( Values.COMPUTER_NAME.getAddress(), this.computerName.get() );
        }

        if ( this.operatingSystemInfo.isPresent() ) {
            storeBuilder.setValue( Values.OPERATING_SYSTEM_INFO.getAddress(), this.operatingSystemInfo.get() );
        }

        if ( this.cpuInfo.isPresent() ) {
            storeBuilder.setValue( Values.CPU_INFO.getAddress(), this.cpuInfo.get() );
        }

        if ( this.startTime.isPresent() ) {
            storeBuilder.setValue( Values.START_TIME.getAddress(), this.startTime.get() );
        }

        // The user information is always written, even when it is the empty list, unlike the
        // optional values above.
        storeBuilder.setStore( Stores.USER_INFORMATION.getAddress(), this.userInformation.store() );

        return storeBuilder.build();
    }

    /**
     * Creates a new builder using this instance as source.
     *
     * @return the builder
     */
    public Builder newBuilder()
    {
        // Because the new builder starts from the same field references, building it unchanged
        // gives an instance equal to this one.
        return Builder.copyOf( this );
    }

    /**
     * Retrieves the hash code.
     *
     * @return the hash code
     */
    @Override
    public int hashCode()
    {
        // The hash is computed lazily and cached in a non-final field; zero is the "not yet
        // computed" marker, so an instance whose fields really hash to zero recomputes on every
        // call.
        int result = this.hash;

        // Any field added to the class must be added to this sum, to equals(), to store(), to
        // Builder.restore() and to both Builder constructors, or equal instances would hash
        // differently or lose the field on a round trip.
        if ( result == 0 ) {
            final int prime = 31;

            result = 1;
            result = (prime * result) + this.os.hashCode();
            result = (prime * result) + this.hardware.hashCode();
            result = (prime * result) + this.variant.hashCode();
            result = (prime * result) + this.product.hashCode();
            result = (prime * result) + this.friendlyName.hashCode();
            result = (prime * result) + this.version.hashCode();
            result = (prime * result) + this.versionMajor.hashCode();
            result = (prime * result) + this.versionMinor.hashCode();
            result = (prime * result) + this.versionRelease.hashCode();
            result = (prime * result) + this.buildTime.hashCode();
            result = (prime * result) + this.compatibility.hashCode();
            result = (prime * result) + this.applicationIdentifier.hashCode();
            result = (prime * result) + this.applicationFriendlyName.hashCode();
            result = (prime * result) + this.applicationVersion.hashCode();
            result = (prime * result) + this.computerName.hashCode();
            result = (prime * result) + this.operatingSystemInfo.hashCode();
            result = (prime * result) + this.cpuInfo.hashCode();
            result = (prime * result) + this.startTime.hashCode();
            result = (prime * result) + this.userInformation.hashCode();
            // This write is not synchronized. Concurrent callers may each compute and store the
            // hash, but all of them store the same value because every field is final.
            this.hash = result;
        }

        return result;
    }

    /**
     * Tests, if {@code obj} is equal to this instance.
     *
     * @param obj the object to check
     *
     * @return true if {@code obj} is equal, otherwise false
     */
    @Override
    public boolean equals( final Object obj )
    {
        if ( this == obj ) {
            return true;
        }

        // The instanceof test also returns false for null, so no separate null check is needed.
        if ( !(obj instanceof PbRuntimeInfo) ) {
            return false;
        }

        final PbRuntimeInfo other = (PbRuntimeInfo) obj;

        // Cached hashes are compared only when both sides have already computed one; a zero means
        // "not yet computed", so unequal non-zero hashes prove inequality without touching the
        // fields.
        if ( (this.hash != 0) && (other.hash != 0) && (this.hash != other.hash) ) {
            return false;
        }

        if ( !this.os.equals( other.os ) ) {
            return false;
        }

        if ( !this.hardware.equals( other.hardware ) ) {
            return false;
        }

        if ( !this.variant.equals( other.variant ) ) {
            return false;
        }

        if ( !this.product.equals( other.product ) ) {
            return false;
        }

        if ( !this.friendlyName.equals( other.friendlyName ) ) {
            return false;
        }

        if ( !this.version.equals( other.version ) ) {
            return false;
        }

        if ( !this.versionMajor.equals( other.versionMajor ) ) {
            return false;
        }

        if ( !this.versionMinor.equals( other.versionMinor ) ) {
            return false;
        }

        if ( !this.versionRelease.equals( other.versionRelease ) ) {
            return false;
        }

        if ( !this.buildTime.equals( other.buildTime ) ) {
            return false;
        }

        if ( !this.compatibility.equals( other.compatibility ) ) {
            return false;
        }

        if ( !this.applicationIdentifier.equals( other.applicationIdentifier ) ) {
            return false;
        }

        if ( !this.applicationFriendlyName.equals( other.applicationFriendlyName ) ) {
            return false;
        }

        if ( !this.applicationVersion.equals( other.applicationVersion ) ) {
            return false;
        }

        if ( !this.computerName.equals( other.computerName ) ) {
            return false;
        }

        if ( !this.operatingSystemInfo.equals( other.operatingSystemInfo ) ) {
            return false;
        }

        if ( !this.cpuInfo.equals( other.cpuInfo ) ) {
            return false;
        }

        if ( !this.startTime.equals( other.startTime ) ) {
            return false;
        }

        if ( !this.userInformation.equals( other.userInformation ) ) {
            return false;
        }

        return true;
    }

    /**
     * Converts the instance to a {@linkplain PbStore store} string.
     *
     * @return the converted instance
     */
    @Override
    public String toString()
    {
        // The text form is the store's text form, so two equal instances print the same text.
        return store().toString();
    }

    /**
     * Builder for {@linkplain PbRuntimeInfo runtime infos}.
     */
    public static final class Builder
    {
        /**
         * Creates a new {@code builder} instance.
         *
         * @return the created {@code builder}
         */
        public static Builder newInstance()
        {
            return new Builder();
        }

        /**
         * Creates a new {@code builder} instance with values of {@code source}.
         *
         * @param source the source to copy
         *
         * @return the created {@code builder}
         */
        public static Builder copyOf( final PbRuntimeInfo source )
        {
            return new Builder( source );
        }

        /**
         * Creates a new {@code builder} instance and restores information
         * from {@code store}.
         *
         * @param store the store
         *
         * @return the created {@code builder}
         */
        public static Builder restore( final PbStore store )
        {
            // restore() starts from an empty builder and overwrites only the fields found in the
            // store. Anything absent stays at the builder default: an empty optional, or the empty
            // user information list.
            PbArguments.checkNotNull( store, "store" );

            final Builder builder = Builder.newInstance();
            PbOptional< String > newOs = store.getValue( Values.OS.getAddress() );

            if ( newOs.isPresent() ) {
                builder.setOs( newOs );
            }

            final PbOptional< String > newHardware = store.getValue( Values.HARDWARE.getAddress() );

            if ( newHardware.isPresent() ) {
                builder.setHardware( newHardware );
            }

            final PbOptional< String > newVariant = store.getValue( Values.VARIANT.getAddress() );

            if ( newVariant.isPresent() ) {
                builder.setVariant( newVariant );
            }

            final PbOptional< String > newProduct = store.getValue( Values.PRODUCT.getAddress() );

            if ( newProduct.isPresent() ) {
                builder.setProduct( newProduct );
            }

            final PbOptional< String > newFriendlyName = store.getValue( Values.FRIENDLY_NAME.getAddress() );

            if ( newFriendlyName.isPresent() ) {
                builder.setFriendlyName( newFriendlyName );
            }

            final PbOptional< String > newVersion = store.getValue( Values.VERSION.getAddress() );

            if ( newVersion.isPresent() ) {
                builder.setVersion( newVersion );
            }

            // The int read from the store passes through PbIntUnsigned.fromInt, and only a present
            // result is set, so a value that fromInt does not turn into a present result leaves
            // the component empty.
            final PbOptional< PbIntUnsigned > newVersionMajor = PbIntUnsigned.fromInt(
                store.getValueInt( Values.VERSION_MAJOR.getAddress() )
            );

            if ( newVersionMajor.isPresent() ) {
                builder.setVersionMajor( newVersionMajor );
            }

            final PbOptional< PbIntUnsigned > newVersionMinor = PbIntUnsigned.fromInt(
                store.getValueInt( Values.VERSION_MINOR.getAddress() )
            );

            if ( newVersionMinor.isPresent() ) {
                builder.setVersionMinor( newVersionMinor );
            }

            final PbOptional< PbIntUnsigned > newVersionRelease = PbIntUnsigned.fromInt(
                store.getValueInt( Values.VERSION_RELEASE.getAddress() )
            );

            if ( newVersionRelease.isPresent() ) {
                builder.setVersionRelease( newVersionRelease );
            }

            // A stored build time is parsed from its string; only a present result of fromString
            // is set on the builder.
            final PbOptional< DateTime > newBuildTime = DateTime.fromString(
                store.getValue( Values.BUILD_TIME.getAddress() )
            );

            if ( newBuildTime.isPresent() ) {
                builder.setBuildTime( newBuildTime );
            }

            final PbOptional< PbIntUnsigned > newCompatibility = PbIntUnsigned.fromInt(
                store.getValueInt( Values.COMPATIBILITY.getAddress() )
            );

            if ( newCompatibility.isPresent() ) {
                builder.setCompatibility( newCompatibility );
            }

            final PbOptional< String > newApplicationIdentifier = store.getValue(
                Values.APPLICATION_IDENTIFIER.getAddress()
            );

            if ( newApplicationIdentifier.isPresent() ) {
                builder.setApplicationIdentifier( newApplicationIdentifier );
            }

            final PbOptional< String > newApplicationFriendlyName = store.getValue(
                Values.APPLICATION_FRIENDLY_NAME.getAddress()
            );

            if ( newApplicationFriendlyName.isPresent() ) {
                builder.setApplicationFriendlyName( newApplicationFriendlyName );
            }

            final PbOptional< String > newApplicationVersion = store.getValue(
                Values.APPLICATION_VERSION.getAddress()
            );

            if ( newApplicationVersion.isPresent() ) {
                builder.setApplicationVersion( newApplicationVersion );
            }

            final PbOptional< String > newComputerName = store.getValue( Values.COMPUTER_NAME.getAddress() );

            if ( newComputerName.isPresent() ) {
                builder.setComputerName( newComputerName );
            }

            final PbOptional< String > newOperatingSystemInfo = store.getValue(
                Values.OPERATING_SYSTEM_INFO.getAddress()
            );

            if ( newOperatingSystemInfo.isPresent() ) {
                builder.setOperatingSystemInfo( newOperatingSystemInfo );
            }

            final PbOptional< String > newCpuInfo = store.getValue( Values.CPU_INFO.getAddress() );

            if ( newCpuInfo.isPresent() ) {
                builder.setCpuInfo( newCpuInfo );
            }

            final PbOptional< DateTime > newStartTime = DateTime.fromString(
                store.getValue( Values.START_TIME.getAddress() )
            );

            if ( newStartTime.isPresent() ) {
                builder.setStartTime( newStartTime );
            }

            // User information is kept as a nested store under its own address rather than as a
            // plain value, and it is rebuilt with PbUserInformationList.restore.
            final PbOptional< PbStore > newUserInformationStore = store.getStore(
                Stores.USER_INFORMATION.getAddress()
            );

            if ( newUserInformationStore.isPresent() ) {
                builder.setUserInformation( PbUserInformationList.restore( newUserInformationStore.get() ) );
            }

            return builder;
        }

        private PbOptional< String > os;
        private PbOptional< String > hardware;
        private PbOptional< String > variant;
        private PbOptional< String > product;
        private PbOptional< String > friendlyName;
        private PbOptional< String > version;
        private PbOptional< PbIntUnsigned > versionMajor;
        private PbOptional< PbIntUnsigned > versionMinor;
        private PbOptional< PbIntUnsigned > versionRelease;
        private PbOptional< DateTime > buildTime;
        private PbOptional< PbIntUnsigned > compatibility;
        private PbOptional< String > applicationIdentifier;
        private PbOptional< String > applicationFriendlyName;
        private PbOptional< String > applicationVersion;
        private PbOptional< String > computerName;
        private PbOptional< String > operatingSystemInfo;
        private PbOptional< String > cpuInfo;
        private PbOptional< DateTime > startTime;
        private PbUserInformationList userInformation;

        /**
         * The defaults here define what "missing" means for every field: all optionals are empty
         * and the user list is the shared empty instance, never null.
         */
        private Builder()
        {
            this.os = PbOptional.empty();
            this.hardware = PbOptional.empty();
            this.variant = PbOptional.empty();
            this.product = PbOptional.empty();
            this.friendlyName = PbOptional.empty();
            this.version = PbOptional.empty();
            this.versionMajor = PbOptional.empty();
            this.versionMinor = PbOptional.empty();
            this.versionRelease = PbOptional.empty();
            this.buildTime = PbOptional.empty();
            this.compatibility = PbOptional.empty();
            this.applicationIdentifier = PbOptional.empty();
            this.applicationFriendlyName = PbOptional.empty();
            this.applicationVersion = PbOptional.empty();
            this.computerName = PbOptional.empty();
            this.operatingSystemInfo = PbOptional.empty();
            this.cpuInfo = PbOptional.empty();
            this.startTime = PbOptional.empty();
            this.userInformation = PbUserInformationList.getEmptyInstance();
        }

        /**
         * This copies references from an immutable source, so changes made through this builder
         * never reach the source instance.
         */
        private Builder( final PbRuntimeInfo source )
        {
            PbArguments.checkNotNull( source, "source" );
            this.os = source.os;
            this.hardware = source.hardware;
            this.variant = source.variant;
            this.product = source.product;
            this.friendlyName = source.friendlyName;
            this.version = source.version;
            this.versionMajor = source.versionMajor;
            this.versionMinor = source.versionMinor;
            this.versionRelease = source.versionRelease;
            this.buildTime = source.buildTime;
            this.compatibility = source.compatibility;
            this.applicationIdentifier = source.applicationIdentifier;
            this.applicationFriendlyName = source.applicationFriendlyName;
            this.applicationVersion = source.applicationVersion;
            this.computerName = source.computerName;
            this.operatingSystemInfo = source.operatingSystemInfo;
            this.cpuInfo = source.cpuInfo;
            this.startTime = source.startTime;
            this.userInformation = source.userInformation;
        }

        /**
         * Retrieves the OS.
         *
         * @return the OS
         */
        public PbOptional< String > getOs()
        {
            return this.os;
        }

        /**
         * Sets the OS.
         *
         * @param os the new OS
         *
         * @return this instance
         *
         * @throws NullPointerException if {@code os} is {@code null}
         */
        public Builder setOs( final PbOptional< String > os )
        {
            PbArguments.checkNotNull( os, "os" );
            this.os = os;
            return this;
        }

        /**
         * Sets the OS.
         *
         * @param os the new OS
         *
         * @return this instance
         */
        public Builder setOs( final String os )
        {
            // This wraps the string with PbOptional.of. To clear the field, pass
            // PbOptional.empty() to the other overload instead. The same holds for every
            // convenience setter below.
            return setOs( PbOptional.of( os ) );
        }

        /**
         * Retrieves the hardware.
         *
         * @return the hardware
         */
        public PbOptional< String > getHardware()
        {
            return this.hardware;
        }

        /**
         * Sets the hardware.
         *
         * @param hardware the new hardware
         *
         * @return this instance
         *
         * @throws NullPointerException if {@code hardware} is {@code null}
         */
        public Builder setHardware( final PbOptional< String > hardware )
        {
            PbArguments.checkNotNull( hardware, "hardware" );
            this.hardware = hardware;
            return this;
        }

        /**
         * Sets the hardware.
         *
         * @param hardware the new hardware
         *
         * @return this instance
         */
        public Builder setHardware( final String hardware )
        {
            return setHardware( PbOptional.of( hardware ) );
        }

        /**
         * Retrieves the variant.
         *
         * @return the variant
         */
        public PbOptional< String > getVariant()
        {
            return this.variant;
        }

        /**
         * Sets the variant.
         *
         * @param variant the new variant
         *
         * @return this instance
         *
         * @throws NullPointerException if {@code variant} is {@code null}
         */
        public Builder setVariant( final PbOptional< String > variant )
        {
            PbArguments.checkNotNull( variant, "variant" );
            this.variant = variant;
            return this;
        }

        /**
         * Sets the variant.
         *
         * @param variant the new variant
         *
         * @return this instance
         */
        public Builder setVariant( final String variant )
        {
            return setVariant( PbOptional.of( variant ) );
        }

        /**
         * Retrieves the product.
         *
         * @return the product
         */
        public PbOptional< String > getProduct()
        {
            return this.product;
        }

        /**
         * Sets the product.
         *
         * @param product the new product
         *
         * @return this instance
         *
         * @throws NullPointerException if {@code product} is {@code null}
         */
        public Builder setProduct( final PbOptional< String > product )
        {
            PbArguments.checkNotNull( product, "product" );
            this.product = product;
            return this;
        }

        /**
         * Sets the product.
         *
         * @param product the new product
         *
         * @return this instance
         */
        public Builder setProduct( final String product )
        {
            return setProduct( PbOptional.of( product ) );
        }

        /**
         * Retrieves the friendly name.
         *
         * @return the friendly name
         */
        public PbOptional< String > getFriendlyName()
        {
            return this.friendlyName;
        }

        /**
         * Sets the friendly name.
         *
         * @param friendlyName the new friendly name
         *
         * @return this instance
         *
         * @throws NullPointerException if {@code friendlyName} is
         *             {@code null}
         */
        public Builder setFriendlyName( final PbOptional< String > friendlyName )
        {
            PbArguments.checkNotNull( friendlyName, "friendlyName" );
            this.friendlyName = friendlyName;
            return this;
        }

        /**
         * Sets the friendly name.
         *
         * @param friendlyName the new friendly name
         *
         * @return this instance
         */
        public Builder setFriendlyName( final String friendlyName )
        {
            return setFriendlyName( PbOptional.of( friendlyName ) );
        }

        /**
         * Retrieves the version.
         *
         * @return the version
         */
        public PbOptional< String > getVersion()
        {
            return this.version;
        }

        /**
         * Sets the version.
         *
         * @param version the new version
         *
         * @return this instance
         *
         * @throws NullPointerException if {@code version} is {@code null}
         */
        public Builder setVersion( final PbOptional< String > version )
        {
            PbArguments.checkNotNull( version, "version" );
            this.version = version;
            return this;
        }

        /**
         * Sets the version.
         *
         * @param version the new version
         *
         * @return this instance
         */
        public Builder setVersion( final String version )
        {
            return setVersion( PbOptional.of( version ) );
        }

        /**
         * Retrieves the major version.
         *
         * @return the major version
         */
        public PbOptional< PbIntUnsigned > getVersionMajor()
        {
            return this.versionMajor;
        }

        /**
         * Sets the major version.
         *
         * @param versionMajor the new major version
         *
         * @return this instance
         *
         * @throws NullPointerException if {@code versionMajor} is
         *             {@code null}
         */
        public Builder setVersionMajor( final PbOptional< PbIntUnsigned > versionMajor )
        {
            PbArguments.checkNotNull( versionMajor, "versionMajor" );
            this.versionMajor = versionMajor;
            return this;
        }

        /**
         * Sets the major version.
         *
         * @param versionMajor the new major version
         *
         * @return this instance
         */
        public Builder setVersionMajor( final PbIntUnsigned versionMajor )
        {
            return setVersionMajor( PbOptional.of( versionMajor ) );
        }

        /**
         * Sets the major version.
         *
         * @param versionMajor the new major version
         *
         * @return this instance
         */
        public Builder setVersionMajor( final int versionMajor )
        {
            // The int is converted with PbIntUnsigned.valueOf, so whatever that method does with
            // negative input decides how this setter behaves for it.
            return setVersionMajor( PbIntUnsigned.valueOf( versionMajor ) );
        }

        /**
         * Retrieves the minor version.
         *
         * @return the minor version
         */
        public PbOptional< PbIntUnsigned > getVersionMinor()
        {
            return this.versionMinor;
        }

        /**
         * Sets the minor version.
         *
         * @param versionMinor the new minor version
         *
         * @return this instance
         *
         * @throws NullPointerException if {@code versionMinor} is
         *             {@code null}
         */
        public Builder setVersionMinor( final PbOptional< PbIntUnsigned > versionMinor )
        {
            PbArguments.checkNotNull( versionMinor, "versionMinor" );
            this.versionMinor = versionMinor;
            return this;
        }

        /**
         * Sets the minor version.
         *
         * @param versionMinor the new minor version
         *
         * @return this instance
         */
        public Builder setVersionMinor( final PbIntUnsigned versionMinor )
        {
            return setVersionMinor( PbOptional.of( versionMinor ) );
        }

        /**
         * Sets the minor version.
         *
         * @param versionMinor the new minor version
         *
         * @return this instance
         */
        public Builder setVersionMinor( final int versionMinor )
        {
            return setVersionMinor( PbIntUnsigned.valueOf( versionMinor ) );
        }

        /**
         * Retrieves the release version.
         *
         * @return the release version
         */
        public PbOptional< PbIntUnsigned > getVersionRelease()
        {
            return this.versionRelease;
        }

        /**
         * Sets the release version.
         *
         * @param versionRelease the new release version
         *
         * @return this instance
         *
         * @throws NullPointerException if {@code versionRelease} is
         *             {@code null}
         */
        public Builder setVersionRelease( final PbOptional< PbIntUnsigned > versionRelease )
        {
            PbArguments.checkNotNull( versionRelease, "versionRelease" );
            this.versionRelease = versionRelease;
            return this;
        }

        /**
         * Sets the release version.
         *
         * @param versionRelease the new release version
         *
         * @return this instance
         *
         */
        public Builder setVersionRelease( final PbIntUnsigned versionRelease )
        {
            return setVersionRelease( PbOptional.of( versionRelease ) );
        }

        /**
         * Sets the release version.
         *
         * @param versionRelease the new release version
         *
         * @return this instance
         *
         */
        public Builder setVersionRelease( final int versionRelease )
        {
            return setVersionRelease( PbIntUnsigned.valueOf( versionRelease ) );
        }

        /**
         * Retrieves the build time.
         *
         * @return the build time
         */
        public PbOptional< DateTime > getBuildTime()
        {
            return this.buildTime;
        }

        /**
         * Sets the build time.
         *
         * @param buildTime the new build time
         *
         * @return this instance
         *
         * @throws NullPointerException if {@code buildTime} is {@code null}
         */
        public Builder setBuildTime( final PbOptional< DateTime > buildTime )
        {
            PbArguments.checkNotNull( buildTime, "buildTime" );
            this.buildTime = buildTime;
            return this;
        }

        /**
         * Sets the build time.
         *
         * @param buildTime the new build time
         *
         * @return this instance
         */
        public Builder setBuildTime( final DateTime buildTime )
        {
            return setBuildTime( PbOptional.of( buildTime ) );
        }

        /**
         * Retrieves the compatibility.
         *
         * @return the compatibility
         */
        public PbOptional< PbIntUnsigned > getCompatibility()
        {
            return this.compatibility;
        }

        /**
         * Sets the compatibility.
         *
         * @param compatibility the new compatibility
         *
         * @return this instance
         *
         * @throws NullPointerException if {@code compatibility} is
         *             {@code null}
         */
        public Builder setCompatibility( final PbOptional< PbIntUnsigned > compatibility )
        {
            PbArguments.checkNotNull( compatibility, "compatibility" );
            this.compatibility = compatibility;
            return this;
        }

        /**
         * Sets the compatibility.
         *
         * @param compatibility the new compatibility
         *
         * @return this instance
         *
         */
        public Builder setCompatibility( final PbIntUnsigned compatibility )
        {
            return setCompatibility( PbOptional.of( compatibility ) );
        }

        /**
         * Sets the compatibility.
         *
         * @param compatibility the new compatibility
         *
         * @return this instance
         *
         */
        public Builder setCompatibility( final int compatibility )
        {
            return setCompatibility( PbIntUnsigned.valueOf( compatibility ) );
        }

        /**
         * Retrieves the application identifier.
         *
         * @return the application identifier
         */
        public PbOptional< String > getApplicationIdentifier()
        {
            return this.applicationIdentifier;
        }

        /**
         * Sets the application identifier.
         *
         * @param applicationIdentifier the new application identifier
         *
         * @return this instance
         *
         * @throws NullPointerException if {@code applicationIdentifier} is
         *             {@code null}
         */
        public Builder setApplicationIdentifier( final PbOptional< String > applicationIdentifier )
        {
            PbArguments.checkNotNull( applicationIdentifier, "applicationIdentifier" );
            this.applicationIdentifier = applicationIdentifier;
            return this;
        }

        /**
         * Sets the application identifier.
         *
         * @param applicationIdentifier the new application identifier
         *
         * @return this instance
         */
        public Builder setApplicationIdentifier( final String applicationIdentifier )
        {
            return setApplicationIdentifier( PbOptional.of( applicationIdentifier ) );
        }

        /**
         * Retrieves the application friendly name.
         *
         * @return the application friendly name
         */
        public PbOptional< String > getApplicationFriendlyName()
        {
            return this.applicationFriendlyName;
        }

        /**
         * Sets the application friendly name.
         *
         * @param applicationFriendlyName the new application friendly name
         *
         * @return this instance
         *
         * @throws NullPointerException if {@code applicationFriendlyName} is
         *             {@code null}
         */
        public Builder setApplicationFriendlyName( final PbOptional< String > applicationFriendlyName )
        {
            PbArguments.checkNotNull( applicationFriendlyName, "applicationFriendlyName" );
            this.applicationFriendlyName = applicationFriendlyName;
            return this;
        }

        /**
         * Sets the application friendly name.
         *
         * @param applicationFriendlyName the new application friendly name
         *
         * @return this instance
         */
        public Builder setApplicationFriendlyName( final String applicationFriendlyName )
        {
            return setApplicationFriendlyName( PbOptional.of( applicationFriendlyName ) );
        }

        /**
         * Retrieves the application version.
         *
         * @return the application version
         */
        public PbOptional< String > getApplicationVersion()
        {
            return this.applicationVersion;
        }

        /**
         * Sets the application version.
         *
         * @param applicationVersion the new application version
         *
         * @return this instance
         *
         * @throws NullPointerException if {@code applicationVersion} is
         *             {@code null}
         */
        public Builder setApplicationVersion( final PbOptional< String > applicationVersion )
        {
            PbArguments.checkNotNull( applicationVersion, "applicationVersion" );
            this.applicationVersion = applicationVersion;
            return this;
        }

        /**
         * Sets the application version.
         *
         * @param applicationVersion the new application version
         *
         * @return this instance
         */
        public Builder setApplicationVersion( final String applicationVersion )
        {
            return setApplicationVersion( PbOptional.of( applicationVersion ) );
        }

        /**
         * Retrieves the computer name.
         *
         * @return the computer name
         */
        public PbOptional< String > getComputerName()
        {
            return this.computerName;
        }

        /**
         * Sets the computer name.
         *
         * @param computerName the new computer name
         *
         * @return this instance
         *
         * @throws NullPointerException if {@code computerName} is {@code null}
         */
        public Builder setComputerName( final PbOptional< String > computerName )
        {
            PbArguments.checkNotNull( computerName, "computerName" );
            this.computerName = computerName;
            return this;
        }

        /**
         * Sets the computer name.
         *
         * @param computerName the new computer name
         *
         * @return this instance
         */
        public Builder setComputerName( final String computerName )
        {
            return setComputerName( PbOptional.of( computerName ) );
        }

        /**
         * Retrieves the operating system information.
         *
         * @return the operating system information
         */
        public PbOptional< String > getOperatingSystemInfo()
        {
            return this.operatingSystemInfo;
        }

        /**
         * Sets the operating system information.
         *
         * @param operatingSystemInfo the new operating system information
         *
         * @return this instance
         *
         * @throws NullPointerException if {@code operatingSystemInfo} is
         *             {@code null}
         */
        public Builder setOperatingSystemInfo( final PbOptional< String > operatingSystemInfo )
        {
            PbArguments.checkNotNull( operatingSystemInfo, "operatingSystemInfo" );
            this.operatingSystemInfo = operatingSystemInfo;
            return this;
        }

        /**
         * Sets the operating system information.
         *
         * @param operatingSystemInfo the new operating system information
         *
         * @return this instance
         */
        public Builder setOperatingSystemInfo( final String operatingSystemInfo )
        {
            return setOperatingSystemInfo( PbOptional.of( operatingSystemInfo ) );
        }

        /**
         * Retrieves the cpu information.
         *
         * @return the cpu information
         */
        public PbOptional< String > getCpuInfo()
        {
            return this.cpuInfo;
        }

        /**
         * Sets the cpu information.
         *
         * @param cpuInfo the new cpu information
         *
         * @return this instance
         *
         * @throws NullPointerException if {@code cpuInfo} is
         *             {@code null}
         */
        public Builder setCpuInfo( final PbOptional< String > cpuInfo )
        {
            PbArguments.checkNotNull( cpuInfo, "cpuInfo" );
            this.cpuInfo = cpuInfo;
            return this;
        }

        /**
         * Sets the cpu information.
         *
         * @param cpuInfo the new cpu information
         *
         * @return this instance
         */
        public Builder setCpuInfo( final String cpuInfo )
        {
            return setCpuInfo( PbOptional.of( cpuInfo ) );
        }

        /**
         * Retrieves the start time.
         *
         * @return the start time
         */
        public PbOptional< DateTime > getStartTime()
        {
            return this.startTime;
        }

        /**
         * Sets the start time.
         *
         * @param startTime the new start time
         *
         * @return this instance
         *
         * @throws NullPointerException if {@code startTime} is {@code null}
         */
        public Builder setStartTime( final PbOptional< DateTime > startTime )
        {
            PbArguments.checkNotNull( startTime, "startTime" );
            this.startTime = startTime;
            return this;
        }

        /**
         * Sets the start time.
         *
         * @param startTime the new start time
         *
         * @return this instance
         */
        public Builder setStartTime( final DateTime startTime )
        {
            return setStartTime( PbOptional.of( startTime ) );
        }

        /**
         * Retrieves the user information.
         *
         * @return the user information
         */
        public PbUserInformationList getUserInformation()
        {
            return this.userInformation;
        }

        /**
         * Sets the user information.
         *
         * @param userInformation the new user information
         *
         * @return this instance
         *
         * @throws NullPointerException if {@code userInformation} is
         *             {@code null}
         */
        public Builder setUserInformation( final PbUserInformationList userInformation )
        {
            PbArguments.checkNotNull( userInformation, "userInformation" );
            this.userInformation = userInformation;
            return this;
        }

        /**
         * Sets {@linkplain #setVersion( String ) version} using
         * {@linkplain #getVersionMajor() major version},
         * {@linkplain #getVersionMinor() minor version} and
         * {@linkplain #getVersionRelease() release version}.
         *
         * @return this instance
         *
         * @throws IllegalStateException if one of the three components is not
         *             {@linkplain PbOptional#isPresent() present}
         */
        public Builder setVersionFromComponents()
        {
            // Each component is checked separately so the exception names the first missing one,
            // checked in the order major, minor, release.
            if ( !this.versionMajor.isPresent() ) {
                throw new IllegalStateException( "Unknown major version." );
            }

            if ( !this.versionMinor.isPresent() ) {
                throw new IllegalStateException( "Unknown minor version." );
            }

            if ( !this.versionRelease.isPresent() ) {
                throw new IllegalStateException( "Unknown release version." );
            }

            // The text is built from the toString form of each component and joined with dots. For
            // example major 1, minor 4 and release 2 give "1.4.2". The numeric fields themselves
            // are left unchanged.
            return setVersion( this.versionMajor.get() + "." + this.versionMinor.get() + "." +
                this.versionRelease.get() );
        }

        /**
         * Creates a new {@linkplain PbRuntimeInfo runtime info}.
         *
         * @return the created instance
         */
        public PbRuntimeInfo build()
        {
            // Every call creates a new instance, so later changes to this builder do not affect
            // instances built earlier.
            return new PbRuntimeInfo( this );
        }

        /**
         * Converts the built instance to a {@linkplain PbStore store}.
         *
         * @return the built instance as store
         */
        public PbStore store()
        {
            return build().store();
        }

        /**
         * Retrieves the hash code.
         *
         * @return the hash code
         */
        @Override
        public int hashCode()
        {
            // A fresh instance is built on each call, so hashing and comparing builders costs a
            // full build every time, and the result follows the builder's current state rather
            // than staying fixed.
            return build().hashCode();
        }

        /**
         * Tests, if {@code obj} is equal to this instance.
         *
         * @param obj the object to check
         *
         * @return true if {@code obj} is equal, otherwise false
         */
        @Override
        public boolean equals( final Object obj )
        {
            if ( this == obj ) {
                return true;
            }

            if ( !(obj instanceof Builder) ) {
                return false;
            }

            final Builder other = (Builder) obj;
            // Two builders are equal exactly when the instances they would build are equal, so the
            // builder's identity plays no part.
            return build().equals( other.build() );
        }

        /**
         * Converts the built instance to a {@linkplain PbStore store} string.
         *
         * @return the built instance as string
         */
        @Override
        public String toString()
        {
            return build().toString();
        }
    }

    /**
     * All field identifiers for values.
     */
    public enum Values implements PbStoreField
    {
        /**
         * Field identifier for {@linkplain PbRuntimeInfo#getOs() OS}.
         */
        OS( "os" ),
        /**
         * Field identifier for
         * {@linkplain PbRuntimeInfo#getHardware() hardware}.
         */
        HARDWARE( "hardware" ),
        /**
         * Field identifier for {@linkplain PbRuntimeInfo#getVariant() variant}.
         */
        VARIANT( "variant" ),
        /**
         * Field identifier for {@linkplain PbRuntimeInfo#getProduct() product}.
         */
        PRODUCT( "product" ),
        /**
         * Field identifier for
         * {@linkplain PbRuntimeInfo#getFriendlyName() friendly name}.
         */
        FRIENDLY_NAME( "friendlyName" ),
        /**
         * Field identifier for
         * {@linkplain PbRuntimeInfo#getVersion() version}.
         */
        VERSION( "version" ),
        /**
         * Field identifier for
         * {@linkplain PbRuntimeInfo#getVersionMajor() major version}.
         */
        VERSION_MAJOR( "versionMajor" ),
        /**
         * Field identifier for
         * {@linkplain PbRuntimeInfo#getVersionMinor() minor version}.
         */
        VERSION_MINOR( "versionMinor" ),
        /**
         * Field identifier for
         * {@linkplain PbRuntimeInfo#getVersionRelease() release version}.
         */
        VERSION_RELEASE( "versionRelease" ),
        /**
         * Field identifier for
         * {@linkplain PbRuntimeInfo#getBuildTime() build time}.
         */
        BUILD_TIME( "buildTime" ),
        /**
         * Field identifier for
         * {@linkplain PbRuntimeInfo#getCompatibility() compatibility}.
         */
        COMPATIBILITY( "compatibility" ),
        /**
         * Field identifier for
         * {@linkplain PbRuntimeInfo#getApplicationIdentifier() application
         * identifier}.
         */
        APPLICATION_IDENTIFIER( "applicationIdentifier" ),
        /**
         * Field identifier for
         * {@linkplain PbRuntimeInfo#getApplicationFriendlyName() application
         * friendly name}.
         */
        APPLICATION_FRIENDLY_NAME( "applicationFriendlyName" ),
        /**
         * Field identifier for
         * {@linkplain PbRuntimeInfo#getApplicationVersion() application
         * version}.
         */
        APPLICATION_VERSION( "applicationVersion" ),
        /**
         * Field identifier for
         * {@linkplain PbRuntimeInfo#getComputerName() computer name}.
         */
        COMPUTER_NAME( "computerName" ),
        /**
         * Field identifier for
         * {@linkplain PbRuntimeInfo#getOperatingSystemInfo() operating system
         * info}.
         */
        OPERATING_SYSTEM_INFO( "operatingSystemInfo" ),
        /**
         * Field identifier for
         * {@linkplain PbRuntimeInfo#getCpuInfo() CPU info}.
         */
        CPU_INFO( "cpuInfo" ),
        /**
         * Field identifier for
         * {@linkplain PbRuntimeInfo#getStartTime() start time}.
         */
        START_TIME( "startTime" );

        /**
         * The address is created once per constant and shared. The string given to each constant
         * is the key used in the store, so renaming it makes stores written earlier unreadable for
         * that field.
         */
        private final PbStoreAddress address;

        private Values( final String address )
        {
            PbArguments.checkNotNull( address, "address" );
            this.address = PbStoreAddress.newInstance( address );
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }

    /**
     * This enum is private because nested stores are written and read only by store() and
     * Builder.restore(), unlike Values, which is public for outside lookups.
     */
    private enum Stores implements PbStoreField
    {
        USER_INFORMATION( "userInformation" );

        private final PbStoreAddress address;

        private Stores( final String address )
        {
            PbArguments.checkNotNull( address, "address" );
            this.address = PbStoreAddress.newInstance( address );
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }
}
