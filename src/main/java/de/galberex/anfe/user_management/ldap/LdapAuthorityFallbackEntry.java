/*
 * Holds an immutable host name and TCP port pair and converts it to and from a PbStore under the
 * addresses "hostname" and "port". restore and store are inverse to each other, and toString
 * prints the stored form. Equality compares both fields, and the hash code is computed lazily and
 * cached.
 */
package de.galberex.anfe.user_management.ldap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.tcp.TcpPort;

public final class LdapAuthorityFallbackEntry {

    // Methods
    // =======

    public static LdapAuthorityFallbackEntry newInstance(String hostname, TcpPort port) {
        return new LdapAuthorityFallbackEntry(hostname, port);
    }

    /**
     * A missing host name, or a stored port value that TcpPort.fromInt does not accept, throws a
     * missing-address exception naming that field.
     */
    public static LdapAuthorityFallbackEntry restore(PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");

        final PbOptional<String> hostname = store.getValue(Values.HOSTNAME.getAddress());
        if (!hostname.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.HOSTNAME.getAddress());
        }

        final PbOptional<TcpPort> port = TcpPort.fromInt(store.getValueInt(Values.PORT.getAddress()));
        if (!port.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.PORT.getAddress());
        }

        return new LdapAuthorityFallbackEntry(hostname.get(), port.get());
    }

    private LdapAuthorityFallbackEntry(String hostname, TcpPort port) {
        PbArguments.checkNotNull(hostname, "hostname");
        PbArguments.checkNotNull(port, "port");

        // Initialize

        this.hostname = hostname;
        this.port = port;
    }

    public String getHostname() {
        return hostname;
    }

    public TcpPort getPort() {
        return port;
    }

    /**
     * Writes the same two addresses that restore reads, so restore(entry.store()) yields an equal
     * entry.
     */
    public PbStore store() {
        PbStore ret;

        // Build

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.HOSTNAME.getAddress(), hostname);
        storeBuilder.setValueInt(Values.PORT.getAddress(), port.intValue());

        ret = storeBuilder.build();

        return ret;
    }

    @Override
    public int hashCode() {
        int ret;

        ret = hash;

        // Zero marks the hash as not yet computed; if the real hash is 0 it is recomputed on every
        // call, giving the same value each time.
        if (ret == 0) {
            final int prime = 31;
            ret = 1;
            ret = prime * ret + hostname.hashCode();
            ret = prime * ret + port.hashCode();

            hash = ret;
        }

        return ret;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LdapAuthorityFallbackEntry)) {
            return false;
        }

        LdapAuthorityFallbackEntry other = (LdapAuthorityFallbackEntry) obj;

        // When both hashes are already cached and differ, the entries cannot be equal, so the
        // field comparison is skipped.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!hostname.equals(other.hostname)) {
            return false;
        }

        if (!port.equals(other.port)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        String ret;

        // Reuses store(), so the text shows the same address and value pairs that would be
        // persisted.
        ret = store().toString();

        return ret;
    }

    // Fields
    // ======

    // hostname
    // --------

    private final String hostname;

    // port
    // ----

    private final TcpPort port;

    // hash
    // ----
    //
    // Cached hash code, 0 if not yet computed.
    private int hash;

    // Values
    // ======

    private enum Values implements PbStoreField {

        // Enum Fields
        // ===========

        HOSTNAME("hostname"), //

        /**
         * These strings are the store addresses; changing one would make restore unable to read
         * entries stored with the old name.
         */
        PORT("port"), //
        ;

        // Methods
        // =======

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");

            // Initialize

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        // Fields
        // ======

        // address
        // -------

        private final PbStoreAddress address;

    }

}
