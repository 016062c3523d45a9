/*
 * Defines an immutable list of access controllers and its mutable Builder, both reference counted
 * through PbRcBaseObjectList. The base class does the list work and calls copyOfImpl,
 * copyToBuilderImpl and copyToListImpl to create instances of these concrete types, with the list
 * side held in a Guava ImmutableList.
 */
package de.galberex.xzwo_system;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.rc.PbRcBaseObjectList;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class DeferredExclusiveAccessControllerList extends PbRcBaseObjectList<DeferredExclusiveAccessController, DeferredExclusiveAccessControllerList.Builder, DeferredExclusiveAccessControllerList> {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, DeferredExclusiveAccessControllerList.class);

    public static DeferredExclusiveAccessControllerList newEmptyInstance() {
        // ImmutableList.of() yields Guava's shared empty list.
        return new DeferredExclusiveAccessControllerList(ImmutableList.of());
    }

    private DeferredExclusiveAccessControllerList(ImmutableList<DeferredExclusiveAccessController> list) {
        super(SORT, list);
    }

    @Override
    protected DeferredExclusiveAccessControllerList copyOfImpl(ImmutableList<DeferredExclusiveAccessController> list) {
        return new DeferredExclusiveAccessControllerList(list);
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<DeferredExclusiveAccessController> list) {
        return new Builder(list);
    }

    public static final class Builder extends PbRcBaseObjectList.Builder<DeferredExclusiveAccessController, DeferredExclusiveAccessControllerList, Builder> {

        /**
         * Builders get a sort of their own, distinct from the list's SORT.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, Builder.class);

        /**
         * Public entry points; the capacity and source constructors stay private.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(List<DeferredExclusiveAccessController> list) {
            return new Builder(list);
        }

        private Builder() {
            super(SORT);
        }

        private Builder(int initialCapacity) {
            super(SORT, initialCapacity);
        }

        private Builder(Collection<DeferredExclusiveAccessController> objects) {
            super(SORT, objects);
        }

        private Builder(DeferredExclusiveAccessControllerList source) {
            super(SORT, source);
        }

        @Override
        protected Builder copyOfImpl(List<DeferredExclusiveAccessController> list) {
            return new Builder(list);
        }

        @Override
        protected DeferredExclusiveAccessControllerList copyToListImpl(ArrayList<DeferredExclusiveAccessController> list) {
            // ImmutableList.copyOf snapshots the builder's ArrayList, so later builder edits do
            // not reach the built list.
            return new DeferredExclusiveAccessControllerList(ImmutableList.copyOf(list));
        }
    }
}
