/*
 * Immutable, reference-counted set of server invokers, with a mutable Builder for assembling new
 * ones. The set and its Builder convert into each other through the copy hooks, each wrapping the
 * given contents in the matching concrete type. A built set follows the source set's iteration
 * order, because ImmutableSet.copyOf keeps it.
 */
package de.galberex.ipcx_rest.server;

import com.google.common.collect.ImmutableSet;

import de.galberex.ipcx_rest.IpcxRestModule;
import de.galberex.pb.rc.PbRcBaseObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.Collection;
import java.util.Set;

public final class IpcxRestServerInvokerSet extends PbRcBaseObjectSet<IpcxRestServerInvoker,
        IpcxRestServerInvokerSet.Builder, IpcxRestServerInvokerSet> {

    /**
     * Sort registered under the module and this class; the constructor passes it to the base so
     * instances count as this kind of object.
     */
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(IpcxRestModule.INSTANCE, IpcxRestServerInvokerSet.class);

    /**
     * Wraps Guava's shared empty ImmutableSet.
     */
    public static IpcxRestServerInvokerSet newEmptyInstance() {
        return new IpcxRestServerInvokerSet(ImmutableSet.of());
    }

    private IpcxRestServerInvokerSet(ImmutableSet<IpcxRestServerInvoker> set) {
        super(SORT, set);
    }

    @Override
    protected IpcxRestServerInvokerSet copyOfImpl(ImmutableSet<IpcxRestServerInvoker> set) {
        return new IpcxRestServerInvokerSet(set);
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableSet<IpcxRestServerInvoker> set) {
        return new Builder(set);
    }


    /**
     * Mutable counterpart whose sort is keyed by the builder class, so builders are counted apart
     * from finished sets.
     */
    public static final class Builder extends PbRcBaseObjectSet.Builder<IpcxRestServerInvoker,
            IpcxRestServerInvokerSet, Builder> {

        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(IpcxRestModule.INSTANCE, Builder.class);

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Because the argument's static type is Set, this picks the Set constructor over the
         * Collection one.
         */
        public static Builder newInstance(Set<IpcxRestServerInvoker> set) {
            return new Builder(set);
        }

        private Builder() {
            super(SORT);
        }

        private Builder(Set<IpcxRestServerInvoker> set) {
            super(SORT, set);
        }

        private Builder(Collection<IpcxRestServerInvoker> collection) {
            super(SORT, collection);
        }

        private Builder(IpcxRestServerInvokerSet source) {
            super(SORT, source);
        }

        @Override
        protected Builder copyOfImpl(Set<IpcxRestServerInvoker> set) {
            return new Builder(set);
        }

        @Override
        protected IpcxRestServerInvokerSet copyToSetImpl(Set<IpcxRestServerInvoker> set) {
            return new IpcxRestServerInvokerSet(ImmutableSet.copyOf(set));
        }
    }
}
