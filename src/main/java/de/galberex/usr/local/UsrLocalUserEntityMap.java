/*
 * Immutable, reference-counted map from UsrLocalUserName to UsrUserEntity, built on
 * PbRcBaseObjectMap. The base class calls copyOfImpl and copyToBuilderImpl whenever it needs a new
 * map or builder of this concrete type. The Builder's copyToMapImpl turns its LinkedHashMap into
 * an instance through ImmutableMap.copyOf, which keeps the builder's insertion order. The map and
 * its builder each register their own SORT with the base class.
 */
package de.galberex.usr.local;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.usr.UsrModule;
import de.galberex.usr.UsrUserEntity;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UsrLocalUserEntityMap
    extends
    PbRcBaseObjectMap<UsrLocalUserName, UsrUserEntity, UsrLocalUserEntityMap.Builder, UsrLocalUserEntityMap> {
    /**
     * Identifies this class under UsrModule in reference counting. Every constructor passes it to
     * the superclass.
     */
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE, UsrLocalUserEntityMap.class);

    public static UsrLocalUserEntityMap newEmptyInstance() {
        return new UsrLocalUserEntityMap(ImmutableMap.of());
    }

    private UsrLocalUserEntityMap(final ImmutableMap<UsrLocalUserName, UsrUserEntity> map) {
        super(SORT, map);
    }

    @Override
    protected UsrLocalUserEntityMap copyOfImpl(final ImmutableMap<UsrLocalUserName, UsrUserEntity> map) {
        return new UsrLocalUserEntityMap(map);
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableMap<UsrLocalUserName, UsrUserEntity> map) {
        // The base class supplies the current contents, so the new builder starts as a copy of
        // this map.
        return new Builder(map);
    }

    public static final class Builder extends
        PbRcBaseObjectMap.Builder<UsrLocalUserName, UsrUserEntity, UsrLocalUserEntityMap,
            Builder> {
        public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE, Builder.class);

        public static Builder newInstance() {
            return new Builder();
        }

        private Builder() {
            super(SORT);
        }

        private Builder(final Map<UsrLocalUserName, UsrUserEntity> map) {
            super(SORT, map);
        }

        private Builder(final UsrLocalUserEntityMap source) {
            super(SORT, source);
        }

        @Override
        protected Builder copyOfImpl(final Map<UsrLocalUserName, UsrUserEntity> map) {
            return new Builder(map);
        }

        @Override
        protected UsrLocalUserEntityMap copyToMapImpl(final LinkedHashMap<UsrLocalUserName, UsrUserEntity> map) {
            // The LinkedHashMap's order survives into the ImmutableMap, so iteration follows the
            // order in which entries were put.
            return new UsrLocalUserEntityMap(ImmutableMap.copyOf(map));
        }
    }
}
