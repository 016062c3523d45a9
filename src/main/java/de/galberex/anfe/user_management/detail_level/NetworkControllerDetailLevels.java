/*
 * Holds a network controller's detail levels for seven areas as an immutable value. Values are
 * made through the nested Builder, which starts every area at LOW. An instance is written to a
 * PbStore under the addresses of the Values enum and read back by Builder.restore, which overrides
 * only those areas whose stored text DetailLevel.fromString turns into a level. Setting the
 * general level on a builder copies it to every other area, so restore applies general before the
 * specific areas. Equality and hashing cover all seven levels, and the builder's equals, hashCode
 * and toString delegate to a newly built instance.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class NetworkControllerDetailLevels {

    /**
     * Built from an untouched builder, so every area is LOW; isDefault compares against this
     * instance.
     */
    private static final NetworkControllerDetailLevels DEFAULT_INSTANCE =
            new NetworkControllerDetailLevels(Builder.newInstance());

    public static NetworkControllerDetailLevels getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * An area that is missing from the store, or for which DetailLevel.fromString yields no value,
     * keeps the builder's LOW default.
     */
    public static NetworkControllerDetailLevels restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final DetailLevel general;
    private final DetailLevel object;
    private final DetailLevel ipAddress;
    private final DetailLevel dns;
    private final DetailLevel tcp;
    private final DetailLevel udp;
    private final DetailLevel replication;

    /**
     * Copies the builder's values at this moment into final fields, so later changes to the
     * builder do not reach this instance.
     */
    private NetworkControllerDetailLevels(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.general = builder.general;
        this.object = builder.object;
        this.ipAddress = builder.ipAddress;
        this.dns = builder.dns;
        this.tcp = builder.tcp;
        this.udp = builder.udp;
        this.replication = builder.replication;
    }

    public DetailLevel getGeneral() {
        return general;
    }

    public DetailLevel getObject() {
        return object;
    }

    public DetailLevel getIpAddress() {
        return ipAddress;
    }

    public DetailLevel getDns() {
        return dns;
    }

    public DetailLevel getTcp() {
        return tcp;
    }

    public DetailLevel getUdp() {
        return udp;
    }

    public DetailLevel getReplication() {
        return replication;
    }

    /**
     * True only when all seven areas equal those of DEFAULT_INSTANCE, that is, when every area is
     * LOW.
     */
    public boolean isDefault() {
        return equals(DEFAULT_INSTANCE);
    }

    /**
     * Each level goes under its Values address; Builder.restore reads these same addresses back.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.GENERAL.getAddress(), general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), object);
        storeBuilder.setValue(Values.IP_ADDRESS.getAddress(), ipAddress);
        storeBuilder.setValue(Values.DNS.getAddress(), dns);
        storeBuilder.setValue(Values.TCP.getAddress(), tcp);
        storeBuilder.setValue(Values.UDP.getAddress(), udp);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Lazily cached hash code, where zero means not yet computed, so an instance whose real hash
     * is zero recomputes it on every call.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Starts from 1 and folds in the fields in a fixed order, multiplying by 31 each step;
            // with ints this wraps on overflow rather than failing.
            result = prime * result + general.hashCode();
            result = prime * result + object.hashCode();
            result = prime * result + ipAddress.hashCode();
            result = prime * result + dns.hashCode();
            result = prime * result + tcp.hashCode();
            result = prime * result + udp.hashCode();
            result = prime * result + replication.hashCode();

            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof NetworkControllerDetailLevels)) return false;

        final NetworkControllerDetailLevels other = (NetworkControllerDetailLevels) obj;
        // Rejects early only when both hashes are already cached and differ; if either side is
        // uncached, the check falls through to the field comparison.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
            return false;

        if (!general.equals(other.general)) return false;
        if (!object.equals(other.object)) return false;
        if (!ipAddress.equals(other.ipAddress)) return false;
        if (!dns.equals(other.dns)) return false;
        if (!tcp.equals(other.tcp)) return false;
        if (!udp.equals(other.udp)) return false;
        if (!replication.equals(other.replication)) return false;

        return true;
    }

    @Override
    public String toString() {
        // Uses the store's text form, so the output shows the same keys that store() writes.
        return store().toString();
    }

    //- Classes ----------------------------------------------------------------------------------------------------- //

    private static enum Values implements PbStoreField {

        /**
         * Store keys, one per area. Changing a key string changes where restore looks, so stores
         * written with the old key would no longer restore that area.
         */
        GENERAL("general"),
        OBJECT("object"),
        IP_ADDRESS("idAddress"),
        DNS("dns"),
        TCP("tcp"),
        UDP("udp"),
        REPLICATION("replication");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    //- Builder --------------------------------------------------------------------------------------------------------- //

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final NetworkControllerDetailLevels source) {
            return new Builder(source);
        }

        /**
         * Starts from an all-LOW builder and overrides only the areas the store yields a level
         * for.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // General is restored first because setGeneral overwrites the six specific areas.
            // Reading those areas afterwards lets their stored values win: with general stored as
            // A and tcp as B, the result has tcp B and the other five areas A.
            PbOptional<DetailLevel> general = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));
            if (general.isPresent()) {
                builder.setGeneral(general.get());
            }

            final PbOptional<DetailLevel> object = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()));
            if (object.isPresent()) {
                builder.setObject(object.get());
            }

            final PbOptional<DetailLevel> ipAddress =
                    DetailLevel.fromString(store.getValue(Values.IP_ADDRESS.getAddress()));
            if (ipAddress.isPresent()) {
                builder.setIpAddress(ipAddress.get());
            }

            final PbOptional<DetailLevel> dns = DetailLevel.fromString(store.getValue(Values.DNS.getAddress()));
            if (dns.isPresent()) {
                builder.setDns(dns.get());
            }

            final PbOptional<DetailLevel> tcp = DetailLevel.fromString(store.getValue(Values.TCP.getAddress()));
            if (tcp.isPresent()) {
                builder.setTcp(tcp.get());
            }

            final PbOptional<DetailLevel> udp = DetailLevel.fromString(store.getValue(Values.UDP.getAddress()));
            if (udp.isPresent()) {
                builder.setUdp(udp.get());
            }

            final PbOptional<DetailLevel> replication = DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()));
            if (replication.isPresent()) {
                builder.setReplication(replication.get());
            }

            return builder;
        }

        /**
         * Defaults for a fresh builder; areas that restore leaves untouched keep these.
         */
        private DetailLevel general = DetailLevel.LOW;
        private DetailLevel object = DetailLevel.LOW;
        private DetailLevel ipAddress = DetailLevel.LOW;
        private DetailLevel dns = DetailLevel.LOW;
        private DetailLevel tcp = DetailLevel.LOW;
        private DetailLevel udp = DetailLevel.LOW;
        private DetailLevel replication = DetailLevel.LOW;

        private Builder() {
        }

        /**
         * Starts the builder from an existing instance, so a caller can change single areas and
         * build a modified copy.
         */
        private Builder(final NetworkControllerDetailLevels source) {
            PbArguments.checkNotNull(source, "source");

            this.general = source.general;
            this.object = source.object;
            this.ipAddress = source.ipAddress;
            this.dns = source.dns;
            this.tcp = source.tcp;
            this.udp = source.udp;
            this.replication = source.replication;
        }

        public DetailLevel getGeneral() {
            return general;
        }

        /**
         * Sets all seven areas at once, not just general. Specific setters must be called after
         * this one, because a later call to it discards their values.
         */
        public Builder setGeneral(final DetailLevel general) {
            PbArguments.checkNotNull(general, "general");

            this.general = general;

            this.object = general;
            this.ipAddress = general;
            this.dns = general;
            this.tcp = general;
            this.udp = general;
            this.replication = general;
            return this;
        }

        public DetailLevel getObject() {
            return object;
        }

        public Builder setObject(final DetailLevel object) {
            PbArguments.checkNotNull(object, "object");

            this.object = object;
            return this;
        }

        public DetailLevel getIpAddress() {
            return ipAddress;
        }

        public Builder setIpAddress(final DetailLevel ipAddress) {
            PbArguments.checkNotNull(ipAddress, "ipAddress");

            this.ipAddress = ipAddress;
            return this;
        }

        public DetailLevel getDns() {
            return dns;
        }

        public Builder setDns(final DetailLevel dns) {
            PbArguments.checkNotNull(dns, "dns");

            this.dns = dns;
            return this;
        }

        public DetailLevel getTcp() {
            return tcp;
        }

        public Builder setTcp(final DetailLevel tcp) {
            PbArguments.checkNotNull(tcp, "tcp");

            this.tcp = tcp;
            return this;
        }

        public DetailLevel getUdp() {
            return udp;
        }

        public Builder setUdp(final DetailLevel udp) {
            PbArguments.checkNotNull(udp, "udp");

            this.udp = udp;
            return this;
        }

        public DetailLevel getReplication() {
            return replication;
        }

        public Builder setReplication(final DetailLevel replication) {
            PbArguments.checkNotNull(replication, "replication");

            this.replication = replication;
            return this;
        }

        /**
         * Each call returns a new instance, so the builder can go on being changed and built
         * again.
         */
        public NetworkControllerDetailLevels build() {
            return new NetworkControllerDetailLevels(this);
        }

        /**
         * Builds a temporary instance and stores it, giving the same layout as
         * NetworkControllerDetailLevels.store.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a temporary instance on every call, so the result follows the builder's current
         * values. A builder that is changed after being used as a hash key will hash differently.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof Builder)) return false;

            final Builder other = (Builder) obj;
            // Two builders are equal when the instances they would build are equal, that is, when
            // all seven current levels match.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
