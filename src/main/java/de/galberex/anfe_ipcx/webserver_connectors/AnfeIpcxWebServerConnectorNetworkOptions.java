/*
 * Holds immutable network options for a web server connector: an interface identifier filter, an
 * IP version and an IP address filter, each optional and empty by default. Instances come from
 * Builder. store writes each present field into a PbStore under the address that the Values enum
 * gives it. Builder.restore reads those addresses back and sets only the fields it finds. The hash
 * is computed lazily and cached, and equals uses it to reject mismatches early. The Builder's
 * equals, hashCode and toString all go through a freshly built instance, so builders compare by
 * content.
 */
package de.galberex.anfe_ipcx.webserver_connectors;

import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.xzwo.in.InInterfaceIdentifierFilter;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxWebServerConnectorNetworkOptions {

    /**
     * Built from an empty builder, so all three options are absent and store() produces an empty
     * store.
     */
    private static final AnfeIpcxWebServerConnectorNetworkOptions DEFAULT_INSTANCE =
            new AnfeIpcxWebServerConnectorNetworkOptions( Builder.newInstance() );

    public static AnfeIpcxWebServerConnectorNetworkOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnfeIpcxWebServerConnectorNetworkOptions restore(
            final PbStore store ) {
        return Builder.restore( store ).build();
    }

    private final PbOptional< InInterfaceIdentifierFilter > interfaceIdentifier;
    private final PbOptional< AnfeIpcxIpAddressVersion > ipVersion;
    private final PbOptional< InAddressFilter > ipAddress;

    /**
     * Zero means the hash is not yet computed. A hash that really is 0 is simply recomputed on
     * each call, and racing threads write the same value.
     */
    private int hash;

    /**
     * Takes the builder's current references, so later setter calls on that builder do not affect
     * this instance.
     */
    public AnfeIpcxWebServerConnectorNetworkOptions(
            final Builder builder ) {
        PbArguments.checkNotNull( builder, "builder" );
        this.interfaceIdentifier = builder.interfaceIdentifier;
        this.ipVersion = builder.ipVersion;
        this.ipAddress = builder.ipAddress;
    }

    public PbOptional< InInterfaceIdentifierFilter > getInterfaceIdentifier() {
        return this.interfaceIdentifier;
    }

    public PbOptional< AnfeIpcxIpAddressVersion > getIpVersion() {
        return this.ipVersion;
    }

    public PbOptional< InAddressFilter > getIpAddress() {
        return this.ipAddress;
    }

    /**
     * Absent fields leave no entry at all, so restore leaves them empty again and the round trip
     * keeps the value of every field.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if ( this.interfaceIdentifier.isPresent() ) {
            storeBuilder.setValue( Values.INTERFACE_IDENTIFIER.getAddress(),
                                   this.interfaceIdentifier.get().toString() );
        }
        if ( this.ipVersion.isPresent() ) {
            storeBuilder.setValue( Values.IP_VERSION.getAddress(), this.ipVersion.get().toString() );
        }
        if ( this.ipAddress.isPresent() ) {
            storeBuilder.setValue( Values.IP_ADDRESS.getAddress(), this.ipAddress.get().toString() );
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf( this );
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        if ( result == 0 ) {
            final int prime = 31;
            result = 1;
            // Standard 31-multiplier combination. With field hashes a, b and c, the result is
            // 31*(31*(31+a)+b)+c.
            result = prime * result + this.interfaceIdentifier.hashCode();
            result = prime * result + this.ipVersion.hashCode();
            result = prime * result + this.ipAddress.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(
            final Object obj ) {
        if ( this == obj ) {
            return true;
        } else if ( !(obj instanceof AnfeIpcxWebServerConnectorNetworkOptions) ) {
            return false;
        } else {
            final AnfeIpcxWebServerConnectorNetworkOptions other =
                    (AnfeIpcxWebServerConnectorNetworkOptions) obj;
            // Only when both hashes are already cached and differ can the objects be rejected
            // without comparing fields. An uncached 0 proves nothing.
            if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
                return false;
            } else if ( this.interfaceIdentifier.equals( other.interfaceIdentifier ) == false ) {
                return false;
            } else if ( this.ipVersion.equals( other.ipVersion ) == false ) {
                return false;
            } else if ( this.ipAddress.equals( other.ipAddress ) == false ) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(
                final AnfeIpcxWebServerConnectorNetworkOptions source ) {
            return new Builder( source );
        }

        public static Builder restore(
                final PbStore store ) {
            PbArguments.checkNotNull( store, "store" );
            Builder builder = newInstance();
            PbOptional< String > interfaceIdentifier =
                    store.getValue( Values.INTERFACE_IDENTIFIER.getAddress() );
            // The optional itself is passed to the InInterfaceIdentifierFilter.fromString
            // overload, and its result is set as an optional.
            if ( interfaceIdentifier.isPresent() ) {
                builder.setInterfaceIdentifier( InInterfaceIdentifierFilter.fromString( interfaceIdentifier ) );
            }
            // The optional from the store is handed straight to the parser. The field stays empty
            // if the key is missing or the parser returns no value.
            PbOptional< AnfeIpcxIpAddressVersion > ipVersion =
                    AnfeIpcxIpAddressVersion.fromString( store.getValue( Values.IP_VERSION.getAddress() ) );
            if ( ipVersion.isPresent() ) {
                builder.setIpVersion( ipVersion.get() );
            }
            PbOptional< String > ipAddress = store.getValue( Values.IP_ADDRESS.getAddress() );
            if ( ipAddress.isPresent() ) {
                // Unlike the IP version, the raw string is parsed and wrapped with PbOptional.of
                // by the setter.
                builder.setIpAddress( InAddressFilter.fromString( ipAddress.get() ) );
            }
            return builder;
        }

        private PbOptional< InInterfaceIdentifierFilter > interfaceIdentifier = PbOptional.empty();
        private PbOptional< AnfeIpcxIpAddressVersion > ipVersion = PbOptional.empty();
        private PbOptional< InAddressFilter > ipAddress = PbOptional.empty();

        private Builder() {
        }

        private Builder(
                final AnfeIpcxWebServerConnectorNetworkOptions source ) {
            PbArguments.checkNotNull( source, "source" );
            this.interfaceIdentifier = source.interfaceIdentifier;
            this.ipVersion = source.ipVersion;
            this.ipAddress = source.ipAddress;
        }

        public PbOptional< InInterfaceIdentifierFilter > getInterfaceIdentifier() {
            return this.interfaceIdentifier;
        }

        public Builder setInterfaceIdentifier(
                final PbOptional< InInterfaceIdentifierFilter > interfaceIdentifier ) {
            // Null is rejected, so clearing a field requires passing PbOptional.empty().
            PbArguments.checkNotNull( interfaceIdentifier, "interfaceIdentifier" );
            this.interfaceIdentifier = interfaceIdentifier;
            return this;
        }

        public Builder setInterfaceIdentifier(
                final InInterfaceIdentifierFilter interfaceIdentifier ) {
            return setInterfaceIdentifier( PbOptional.of( interfaceIdentifier ) );
        }

        public PbOptional< AnfeIpcxIpAddressVersion > getIpVersion() {
            return this.ipVersion;
        }

        public Builder setIpVersion(
                final PbOptional< AnfeIpcxIpAddressVersion > ipVersion ) {
            PbArguments.checkNotNull( ipVersion, "ipVersion" );
            this.ipVersion = ipVersion;
            return this;
        }

        public Builder setIpVersion(
                final AnfeIpcxIpAddressVersion ipVersion ) {
            return setIpVersion( PbOptional.of( ipVersion ) );
        }

        public PbOptional< InAddressFilter > getIpAddress() {
            return this.ipAddress;
        }

        public Builder setIpAddress(
                final PbOptional< InAddressFilter > ipAddress ) {
            PbArguments.checkNotNull( ipAddress, "ipAddress" );
            this.ipAddress = ipAddress;
            return this;
        }

        public Builder setIpAddress(
                final InAddressFilter ipAddress ) {
            return setIpAddress( PbOptional.of( ipAddress ) );
        }

        public AnfeIpcxWebServerConnectorNetworkOptions build() {
            return new AnfeIpcxWebServerConnectorNetworkOptions( this );
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // A new instance is built on each call, so the hash follows the builder's current
            // fields and changes after any setter call.
            return build().hashCode();
        }

        @Override
        public boolean equals(
                final Object obj ) {
            if ( this == obj ) {
                return true;
            } else if ( !(obj instanceof Builder) ) {
                return false;
            } else {
                final Builder other = (Builder) obj;
                // Two builders are equal when the options they would build are equal, whatever
                // their identity.
                return build().equals( other.build() );
            }
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Maps each option to its key in the PbStore. These key strings must stay the same for already
     * stored data to restore.
     */
    private enum Values implements PbStoreField {

        INTERFACE_IDENTIFIER( "interfaceIdentifier" ),
        IP_VERSION( "ipVersion" ),
        IP_ADDRESS( "ipAddress" );

        private final PbStoreAddress address;

        private Values(
                final String address ) {
            PbArguments.checkNotNull( address, "address" );
            this.address = PbStoreAddress.newInstance( address );
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

}
