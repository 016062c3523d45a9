/*
 * Defines an immutable map from AcmeCertificateIssuanceKey to AcmeCertificateIssuance, together
 * with its mutable Builder, both tagged with a ReferenceCountedObjectSort. The shared behaviour
 * lives in PbRcBaseObjectMap, which calls back into copyOfImpl, copyToBuilderImpl and
 * copyToMapImpl to create concrete instances. A map becomes a builder through copyToBuilderImpl,
 * and a builder becomes a map again through copyToMapImpl.
 */
package de.galberex.acme.certificate_issuance;

import com.google.common.collect.ImmutableMap;

import de.galberex.acme.AcmeModule;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.HashMap;
import java.util.Map;

public final class AcmeCertificateIssuanceMap extends PbRcBaseObjectMap<
        AcmeCertificateIssuanceKey,
        AcmeCertificateIssuance,
        AcmeCertificateIssuanceMap.Builder,
        AcmeCertificateIssuanceMap> {

    /**
     * The map and its Builder each carry their own sort, built from the module and their own
     * class.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AcmeModule.INSTANCE,
            AcmeCertificateIssuanceMap.class);

    public static AcmeCertificateIssuanceMap newEmptyInstance() {
        return new AcmeCertificateIssuanceMap(ImmutableMap.of());
    }

    private AcmeCertificateIssuanceMap(ImmutableMap<AcmeCertificateIssuanceKey, AcmeCertificateIssuance> map) {
        super(SORT, map);
    }

    /**
     * Called by the base class to wrap an already immutable map in this concrete type.
     */
    @Override
    protected AcmeCertificateIssuanceMap copyOfImpl(ImmutableMap<AcmeCertificateIssuanceKey, AcmeCertificateIssuance> map) {
        return new AcmeCertificateIssuanceMap(map);
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableMap<AcmeCertificateIssuanceKey, AcmeCertificateIssuance> map) {
        return new Builder(map);
    }

    public static final class Builder extends PbRcBaseObjectMap.Builder<
            AcmeCertificateIssuanceKey,
            AcmeCertificateIssuance,
            AcmeCertificateIssuanceMap,
            Builder> {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                AcmeModule.INSTANCE,
                Builder.class);

        public static Builder newInstance() {
            return new Builder();
        }

        private Builder() {
            super(SORT);
        }

        private Builder(Map<AcmeCertificateIssuanceKey, AcmeCertificateIssuance> map) {
            super(SORT, map);
        }

        private Builder(AcmeCertificateIssuanceMap source) {
            super(SORT, source);
        }

        @Override
        protected Builder copyOfImpl(Map<AcmeCertificateIssuanceKey, AcmeCertificateIssuance> map) {
            return new Builder(map);
        }

        @Override
        protected AcmeCertificateIssuanceMap copyToMapImpl(HashMap<AcmeCertificateIssuanceKey, AcmeCertificateIssuance> map) {
            // ImmutableMap.copyOf snapshots the builder's HashMap, so later builder edits do not
            // reach this map; it throws on null keys or values.
            return new AcmeCertificateIssuanceMap(ImmutableMap.copyOf(map));
        }
    }
}
