/*
 * A subject alternative name that holds either a DNS name or an IP address, with a type tag saying
 * which. The two factories are the only way to create one, and each fills exactly the optional
 * that matches its type, which toString relies on. fromHostString classifies a raw host string,
 * while store and restore map the value to and from a PbStore under the "type", "dnsName" and
 * "ipAddress" keys. Equality and hashing cover the tag and both optionals.
 */
package de.galberex.cry.x509;

import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.UnimplementedEnumError;

public final class CryX509San {

    /**
     * Sets only the DNS optional and leaves the IP optional empty, keeping the type tag and the
     * present field in step.
     */
    public static CryX509San newInstance(final IdnaDomainName dnsName) {
        return new CryX509San(CryX509SanType.DNS_NAME, PbOptional.of(dnsName), PbOptional.empty());
    }

    public static CryX509San newInstance(final InAddress ipAddress) {
        return new CryX509San(CryX509SanType.IP_ADDRESS, PbOptional.empty(), PbOptional.of(ipAddress));
    }

    public static PbOptional<CryX509San> fromHostString(final String host) {
        PbArguments.checkNotNull(host, "host");
        final PbOptional<InAddress> ipAddress = InAddress.fromString(host);
        if (ipAddress.isPresent()) {
            return PbOptional.of(newInstance(ipAddress.get()));
        }
        final PbOptional<IdnaDomainName> dnsName = IdnaDomainName.fromString(host);
        if (dnsName.isPresent()) {
            return PbOptional.of(newInstance(dnsName.get()));
        }
        return PbOptional.empty();
    }

    /**
     * Reads the type first; a missing or unrecognised type fails with the type's address. Only the
     * field that matches the type is then read, and the other is ignored. For example, a store
     * with type DNS_NAME but only an ipAddress value throws for the dnsName address.
     */
    public static CryX509San restore(final PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        PbOptional<CryX509SanType> type = CryX509SanType.fromString(store.getValue(Values.TYPE.getAddress()));
        if (! type.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
        }
        switch (type.get()) {
        case DNS_NAME:
            {
                final PbOptional<IdnaDomainName> dnsName = IdnaDomainName.fromString(store.getValue(Values.DNS_NAME.getAddress()));
                if (! dnsName.isPresent()) {
                    throw PbRestorationException.newMissingAddressInstance(Values.DNS_NAME.getAddress());
                }
                return newInstance(dnsName.get());
            }
        case IP_ADDRESS:
            {
                final PbOptional<InAddress> ipAddress = InAddress.fromString(store.getValue(Values.IP_ADDRESS.getAddress()));
                if (! ipAddress.isPresent()) {
                    throw PbRestorationException.newMissingAddressInstance(Values.IP_ADDRESS.getAddress());
                }
                return newInstance(ipAddress.get());
            }
        default:
            // Reached only if a SAN type constant exists without a matching case above.
            throw new UnimplementedEnumError(type.get());
        }
    }

    /**
     * Keys shared by store and restore; changing an address here changes both the written and the
     * expected key.
     */
    private enum Values implements PbStoreField {
        TYPE("type"),
        DNS_NAME("dnsName"),
        IP_ADDRESS("ipAddress")
        ;
        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private final CryX509SanType type;
    private final PbOptional<IdnaDomainName> dnsName;
    private final PbOptional<InAddress> ipAddress;

    /**
     * Rejects null optionals but does not check that the present optional matches the type; only
     * the factories keep that pairing.
     */
    private CryX509San(final CryX509SanType type, final PbOptional<IdnaDomainName> dnsName, final PbOptional<InAddress> ipAddress) {
        PbArguments.checkNotNull(type, "type");
        PbArguments.checkNotNull(dnsName, "dnsName");
        PbArguments.checkNotNull(ipAddress, "ipAddress");
        this.type = type;
        this.dnsName = dnsName;
        this.ipAddress = ipAddress;
    }

    public CryX509SanType getType() {
        return type;
    }

    public PbOptional<IdnaDomainName> getDnsName() {
        return dnsName;
    }

    public PbOptional<InAddress> getIpAddress() {
        return ipAddress;
    }

    public PbStore store() {
        final PbStore.Builder builder = PbStore.Builder.newInstance();
        // The enum itself is handed to setValue, and restore parses the value back with
        // CryX509SanType.fromString.
        builder.setValue(Values.TYPE.getAddress(), type);
        // Each optional is written only when present; with the factories exactly one of the two is
        // ever set.
        if (dnsName.isPresent()) {
            builder.setValue(Values.DNS_NAME.getAddress(), dnsName.get().toString());
        }
        if (ipAddress.isPresent()) {
            builder.setValue(Values.IP_ADDRESS.getAddress(), ipAddress.get().toString());
        }
        return builder.build();
    }

    @Override
    public int hashCode() {
        // Combines the three fields with the usual 31 multiplier, matching the fields compared in
        // equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + type.hashCode();
        result = prime * result + dnsName.hashCode();
        result = prime * result + ipAddress.hashCode();
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (! (obj instanceof CryX509San)) {
            return false;
        }
        final CryX509San other = (CryX509San) obj;
        if (! type.equals(other.type)) {
            return false;
        }
        if (! dnsName.equals(other.dnsName)) {
            return false;
        }
        if (! ipAddress.equals(other.ipAddress)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the bare name or address rather than the store form; assertPresent checks the
     * invariant that the optional for the current type is filled.
     */
    @Override
    public String toString() {
        switch (type) {
        case DNS_NAME:
            PbAsserts.assertPresent(dnsName, "dnsName");
            return dnsName.get().toString();
        case IP_ADDRESS:
            PbAsserts.assertPresent(ipAddress, "ipAddress");
            return ipAddress.get().toString();
        default:
            throw new UnimplementedEnumError(type);
        }
    }

}
