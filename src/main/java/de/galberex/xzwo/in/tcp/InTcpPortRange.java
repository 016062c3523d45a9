/*
 * Models a contiguous range of TCP ports, built either from a first port and a count or from two
 * ports in any order, and written to and read back from a PbStore. A stored range holds only the
 * first port and the count under the Values addresses. restore reads both, checks them and passes
 * them to the count-based constructor, which derives the last port again. Equality and hashing use
 * the first port and the count, while ordering compares the first port and then the last port.
 */
package de.galberex.xzwo.in.tcp;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Contiguous TCP port range, kept as a first port plus a count with a precomputed last port. Only
 * firstPort and count are stored, and lastPort is derived again on restore.
 */
public final class InTcpPortRange
        implements Comparable< InTcpPortRange > {
    /**
     * Store addresses of the two persisted values. Renaming one means stores written under the old
     * name lack the address restore reads, so restoring them fails.
     */
    private enum Values implements PbStoreField {
        FIRST_PORT( "firstPort" ),
        COUNT( "count" );

        private final PbStoreAddress address;

        private Values( final String address ) {
            PbArguments.checkNotNull( address, "address" );
            this.address = PbStoreAddress.newInstance( address );
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * 65535 is the upper limit, and 0 is allowed.
     */
    public static boolean isCountOk( int count ) {
        return ( 0 <= count ) && ( count <= 65535 );
    }
    
    public static InTcpPortRange newInstance( TcpPort firstPort, int count ) {
        return new InTcpPortRange( firstPort, count );
    }

    public static InTcpPortRange newInstance( TcpPort port1, TcpPort port2 ) {
        return new InTcpPortRange( port1, port2 );
    }

    /**
     * Reads only the two addresses store() writes and ignores any other entries in the store. Each
     * failure is raised as a PbRestorationException naming the offending address.
     */
    public static InTcpPortRange restore( final PbStore store )
            throws PbRestorationException {
        PbArguments.checkNotNull( store, "store" );

        // A missing or unconvertible first port is reported as a missing address.
        PbOptional< TcpPort > firstPort = TcpPort.fromInt( store.getValueInt( Values.FIRST_PORT.getAddress() ) );
        if ( !firstPort.isPresent() ) {
            throw PbRestorationException.newMissingAddressInstance( Values.FIRST_PORT.getAddress() );
        }

        PbOptional< Integer > count = store.getValueInt( Values.COUNT.getAddress() );
        // A count outside 0..65535 is reported as a missing address too, so both cases give the
        // same error.
        if ( !count.isPresent() || !isCountOk( count.get().intValue() ) ) {
            throw PbRestorationException.newMissingAddressInstance( Values.COUNT.getAddress() );
        }

        // Goes through the count-based constructor, so lastPort is recomputed from the restored
        // values, with the same clamping as a newly built range.
        return newInstance(
                firstPort.get(),
                count.get().intValue() );
    }
    
    private final TcpPort firstPort;
    private final TcpPort lastPort;
    private final int count;

    /**
     * Takes the count as given and derives the last port as first plus count minus one, so first
     * 8000 with count 10 gives last 8009. When TcpPort.isOk rejects that sum, lastPort becomes
     * 65535 while count keeps the requested value.
     */
    private InTcpPortRange( TcpPort firstPort, int count ) {
        PbArguments.checkNotNull( firstPort, "firstPort" );
        if ( !isCountOk( count ) ) {
            throw new IllegalArgumentException( "Illegal count: " + count );
        }

        this.firstPort = firstPort;
        this.count = count;

        // Clamp the last port to the highest TCP port.
        int lastPortInt = firstPort.intValue() + count - 1;
        if ( !TcpPort.isOk( lastPortInt ) ) {
            lastPortInt = 65535;
        }

        this.lastPort = TcpPort.newInstance( lastPortInt );
    }

    /**
     * The ports may come in either order. 9000 and 8000 give first 8000, last 9000, count 1001.
     */
    private InTcpPortRange( TcpPort port1, TcpPort port2 ) {
        PbArguments.checkNotNull( port1, "port1" );
        PbArguments.checkNotNull( port2, "port2" );

        if ( port1.compareTo( port2 ) <= 0 ) {
            firstPort = port1;
            lastPort = port2;
        } else {
            firstPort = port2;
            lastPort = port1;
        }

        // Both ends are inclusive, so two equal ports give a count of 1.
        count = lastPort.intValue() - firstPort.intValue() + 1;
        if ( !isCountOk( count ) ) {
            throw new AssertionError( "Invalid count: isCountOk(count)" );
        }
    }

    public TcpPort getFirstPort() {
        return firstPort;
    }

    public TcpPort getLastPort() {
        return lastPort;
    }

    public int getCount() {
        return count;
    }

    /**
     * lastPort is not written, so a clamped range comes back with the same first port and count
     * and is clamped again on restore.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValueInt( Values.FIRST_PORT.getAddress(), getFirstPort().intValue() );
        storeBuilder.setValueInt( Values.COUNT.getAddress(), getCount() );

        return storeBuilder.build();
    }

    /**
     * Combines the same two fields that equals compares, so equal ranges hash equally. Unlike
     * InTcpOptions, the hash is not cached and is computed on each call.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + firstPort.hashCode();
        result = prime * result + count;
        return result;
    }

    @Override
    public boolean equals( Object obj ) {
        if ( this == obj ) {
            return true;
        }
        if ( !( obj instanceof InTcpPortRange ) ) {
            return false;
        }

        final InTcpPortRange other = ( InTcpPortRange ) obj;

        if ( !firstPort.equals( other.firstPort ) ) {
            return false;
        }
        if ( count != other.count ) {
            return false;
        }

        return true;
    }

    /**
     * Compares lastPort in second place, not count, so two ranges with the same first port sort by
     * where they end.
     */
    @Override
    public int compareTo( InTcpPortRange other ) {
        int result = firstPort.compareTo( other.firstPort );
        if ( result != 0 ) {
            return result;
        }

        result = lastPort.compareTo( other.lastPort );
        if ( result != 0 ) {
            return result;
        }

        return 0;
    }

    /**
     * Shows the stored form, that is the first port and the count but not the last port.
     */
    @Override
    public String toString() {
        return store().toString();
    }
}
