/*
 * An immutable map from session ID strings to session entities, with a mutable Builder for
 * assembling it. The base class calls the two copy hooks in each class to move data between the
 * two forms: the map turns into a Builder seeded with its entries, and the Builder turns back into
 * a new map.
 */
package de.galberex.web_server;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keys are the IDs reported by the native HTTP session, as the session manager stores them.
 */
public final class WebServerSessionEntityMap extends PbRcBaseObjectMap<String,WebServerSessionEntity,WebServerSessionEntityMap.Builder,WebServerSessionEntityMap> {

    // constants.
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE,WebServerSessionEntityMap.class);

    // static functions.
    public static WebServerSessionEntityMap newEmptyInstance() {
        return new WebServerSessionEntityMap(ImmutableMap.of());
    }

    /**
     * Private, so instances come only from newEmptyInstance or from the copy hooks.
     */
    private WebServerSessionEntityMap(ImmutableMap<String,WebServerSessionEntity> map) {
        super(SORT,map);
    }

    @Override
    protected WebServerSessionEntityMap copyOfImpl(ImmutableMap<String,WebServerSessionEntity> map) {
        return new WebServerSessionEntityMap(map);
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableMap<String,WebServerSessionEntity> map) {
        return new Builder(map);
    }

    /**
     * Builder for initialization.
     */
    public static final class Builder extends PbRcBaseObjectMap.Builder<String,WebServerSessionEntity,WebServerSessionEntityMap,Builder> {

        // constants.
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE,Builder.class);

        // builder.
        public static Builder newInstance() {
            return new Builder();
        }

        private Builder() {
            super(SORT);
        }

        private Builder(Map<String,WebServerSessionEntity> map) {
            super(SORT,map);
        }

        private Builder(WebServerSessionEntityMap source) {
            super(SORT,source);
        }

        @Override
        protected Builder copyOfImpl(Map<String,WebServerSessionEntity> map) {
            return new Builder(map);
        }

        /**
         * ImmutableMap.copyOf keeps the LinkedHashMap's insertion order, so a built map iterates
         * in the order the entries were added.
         */
        @Override
        protected WebServerSessionEntityMap copyToMapImpl(LinkedHashMap<String,WebServerSessionEntity> map) {
            return new WebServerSessionEntityMap(ImmutableMap.copyOf(map));
        }

    }

}
