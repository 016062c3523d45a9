/*
 * An immutable map from CsObjectRecordName keys to AnynodeHotStandbyStatusIpcProxy values, plus a
 * mutable Builder, both built on PbRcBaseObjectMap. Maps come from newEmptyInstance or from the
 * two protected copy overrides, which supply the concrete types when the base class derives a new
 * map or a builder. A builder turns back into a map through copyToMapImpl, which freezes its
 * HashMap into an ImmutableMap. The map class and the builder each hand their own
 * ReferenceCountedObjectSort to the base constructor.
 */
package de.galberex.anfe.backend.anynode.object_table_status;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

import java.util.HashMap;
import java.util.Map;

public final class CsObjectRecordNameToAnynodeHotStandbyStatusIpcProxyMap
        extends PbRcBaseObjectMap<CsObjectRecordName, AnynodeHotStandbyStatusIpcProxy, CsObjectRecordNameToAnynodeHotStandbyStatusIpcProxyMap.Builder, CsObjectRecordNameToAnynodeHotStandbyStatusIpcProxyMap> {

    /**
     * One sort object is shared by every map instance; the Builder declares a separate sort for
     * itself.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, CsObjectRecordNameToAnynodeHotStandbyStatusIpcProxyMap.class);

    public static CsObjectRecordNameToAnynodeHotStandbyStatusIpcProxyMap newEmptyInstance() {
        return new CsObjectRecordNameToAnynodeHotStandbyStatusIpcProxyMap(ImmutableMap.of());
    }

    /**
     * Being private, this constructor leaves newEmptyInstance, the copy overrides and the Builder
     * as the only ways to get an instance.
     */
    private CsObjectRecordNameToAnynodeHotStandbyStatusIpcProxyMap(
            ImmutableMap<CsObjectRecordName, AnynodeHotStandbyStatusIpcProxy> map) {

        super(SORT, map);
    }

    /**
     * Wraps an already immutable map, so no further copy is made here.
     */
    @Override
    protected CsObjectRecordNameToAnynodeHotStandbyStatusIpcProxyMap copyOfImpl(
            ImmutableMap<CsObjectRecordName, AnynodeHotStandbyStatusIpcProxy> map) {

        return new CsObjectRecordNameToAnynodeHotStandbyStatusIpcProxyMap(map);
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableMap<CsObjectRecordName, AnynodeHotStandbyStatusIpcProxy> map) {
        return new Builder(map);
    }

    public static final class Builder
            extends PbRcBaseObjectMap.Builder<CsObjectRecordName, AnynodeHotStandbyStatusIpcProxy, CsObjectRecordNameToAnynodeHotStandbyStatusIpcProxyMap, Builder> {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                AnynodefeModule.INSTANCE, CsObjectRecordNameToAnynodeHotStandbyStatusIpcProxyMap.Builder.class);

        public static Builder newInstance() {
            return new Builder();
        }

        private Builder() {
            super(SORT);
        }

        /**
         * Used by copyToBuilderImpl and copyOfImpl to start a builder already filled with entries.
         */
        private Builder(Map<CsObjectRecordName, AnynodeHotStandbyStatusIpcProxy> map) {
            super(SORT, map);
        }

        private Builder(CsObjectRecordNameToAnynodeHotStandbyStatusIpcProxyMap source) {
            super(SORT, source);
        }

        @Override
        protected Builder copyOfImpl(Map<CsObjectRecordName, AnynodeHotStandbyStatusIpcProxy> map) {
            return new Builder(map);
        }

        /**
         * ImmutableMap.copyOf takes a snapshot, so later edits to the builder's HashMap do not
         * show in the built map; Guava rejects null keys or values at this point.
         */
        @Override
        protected CsObjectRecordNameToAnynodeHotStandbyStatusIpcProxyMap copyToMapImpl(
                HashMap<CsObjectRecordName, AnynodeHotStandbyStatusIpcProxy> map) {
            return new CsObjectRecordNameToAnynodeHotStandbyStatusIpcProxyMap(ImmutableMap.copyOf(map));
        }
    }
}
