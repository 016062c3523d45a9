/*
 * Holds a reference-counted set of certificate issuance table services on top of a Guava
 * ImmutableSet, with the nested Builder as its mutable counterpart. The set class and the Builder
 * only supply the constructors that the generic base classes call from their copy hooks. Because
 * every constructor is private, new sets come from newEmptyInstance, copyOfImpl or
 * Builder.copyToSetImpl.
 */
package de.galberex.cry.certificate_issuance;

import com.google.common.collect.ImmutableSet;

import de.galberex.cry.CryModule;
import de.galberex.pb.rc.PbRcBaseObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.Collection;
import java.util.Set;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceTableService;

public final class CertificateIssuanceTableServiceSet extends PbRcBaseObjectSet<CertificateIssuanceTableService,
        CertificateIssuanceTableServiceSet.Builder, CertificateIssuanceTableServiceSet> {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(CryModule.INSTANCE,
                                                                         CertificateIssuanceTableServiceSet.class);

    /**
     * Each call wraps ImmutableSet.of() in a new set object, so the result holds no services.
     */
    public static CertificateIssuanceTableServiceSet newEmptyInstance() {
        return new CertificateIssuanceTableServiceSet(ImmutableSet.of());
    }

    private CertificateIssuanceTableServiceSet(final ImmutableSet<CertificateIssuanceTableService> services) {
        super(SORT, services);
    }

    /**
     * Hook the base class calls to make another set from an already immutable set of services.
     */
    @Override
    protected CertificateIssuanceTableServiceSet copyOfImpl(
            final ImmutableSet<CertificateIssuanceTableService> services) {
        return new CertificateIssuanceTableServiceSet(services);
    }

    /**
     * Hook that starts a Builder seeded with this set's current elements.
     */
    @Override
    protected Builder copyToBuilderImpl(final ImmutableSet<CertificateIssuanceTableService> services) {
        return new Builder(services);
    }

    public static final class Builder extends PbRcBaseObjectSet.Builder<CertificateIssuanceTableService,
            CertificateIssuanceTableServiceSet, Builder> {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(CryModule.INSTANCE, Builder.class);

        /**
         * Starts with no services; the overload below seeds the builder with a given set.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final Set<CertificateIssuanceTableService> services) {
            return new Builder(services);
        }

        private Builder() {
            super(SORT);
        }

        private Builder(final Set<CertificateIssuanceTableService> services) {
            super(SORT, services);
        }

        private Builder(final Collection<CertificateIssuanceTableService> services) {
            super(SORT, services);
        }

        private Builder(final CertificateIssuanceTableServiceSet services) {
            super(SORT, services);
        }

        @Override
        protected Builder copyOfImpl(final Set<CertificateIssuanceTableService> services) {
            return new Builder(services);
        }

        @Override
        protected CertificateIssuanceTableServiceSet copyToSetImpl(final Set<CertificateIssuanceTableService> services) {
            // ImmutableSet.copyOf takes a snapshot, so later edits to the builder's set do not
            // appear in the returned set.
            return new CertificateIssuanceTableServiceSet(ImmutableSet.copyOf(services));
        }

    }

}
