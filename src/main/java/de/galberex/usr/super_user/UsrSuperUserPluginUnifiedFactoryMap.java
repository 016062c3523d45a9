/*
 * Holds an immutable mapping from user plugin names to super-user plugin factories, with a nested
 * builder for assembling one. Both types plug into generic base classes that call the protected
 * hooks here to make copies and convert between map and builder. Whenever a new map is built, the
 * builder's LinkedHashMap is snapshotted into an ImmutableMap. Map and builder each register their
 * own reference-counted sort under the user module.
 */
package de.galberex.usr.super_user;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.usr.UsrModule;
import de.galberex.usr.UsrUserPluginName;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UsrSuperUserPluginUnifiedFactoryMap extends
    PbRcBaseObjectMap<
        UsrUserPluginName,
        UsrSuperUserPluginUnifiedFactory<?>,
        UsrSuperUserPluginUnifiedFactoryMap.Builder,
        UsrSuperUserPluginUnifiedFactoryMap> {
    
    /**
     * Passed to every map constructor, so all instances share this one sort, which is kept
     * separate from the builder's.
     */
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE, UsrSuperUserPluginUnifiedFactoryMap.class);
    
    public static UsrSuperUserPluginUnifiedFactoryMap newEmptyInstance() {
        return new UsrSuperUserPluginUnifiedFactoryMap(ImmutableMap.of());
    }
    
    /**
     * Private, so instances come only from newEmptyInstance, the copy hook or the builder.
     */
    private UsrSuperUserPluginUnifiedFactoryMap(
        ImmutableMap<UsrUserPluginName, UsrSuperUserPluginUnifiedFactory<?>> objectMap) {
        super(SORT, objectMap);
    }
    
    /**
     * Called by the base class to wrap an already immutable map in this concrete type.
     */
    @Override
    protected UsrSuperUserPluginUnifiedFactoryMap copyOfImpl(
        ImmutableMap<UsrUserPluginName, UsrSuperUserPluginUnifiedFactory<?>> objectMap) {
        return new UsrSuperUserPluginUnifiedFactoryMap(objectMap);
    }
    
    @Override
    protected Builder copyToBuilderImpl(
        ImmutableMap<UsrUserPluginName, UsrSuperUserPluginUnifiedFactory<?>> objectMap) {
        return new Builder(objectMap);
    }
    
    public static final class Builder extends PbRcBaseObjectMap.Builder<
        UsrUserPluginName,
        UsrSuperUserPluginUnifiedFactory<?>,
        UsrSuperUserPluginUnifiedFactoryMap,
        Builder> {
        
        /**
         * A separate sort from the map's, so builders are tracked apart from the maps they
         * produce.
         */
        public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE, Builder.class);
        
        public static Builder newInstance() {
            return new Builder();
        }
        
        private Builder() {
            super(SORT);
        }
        
        /**
         * Used by both copy hooks to seed a builder from an existing mapping.
         */
        private Builder(Map<UsrUserPluginName, UsrSuperUserPluginUnifiedFactory<?>> objectMap) {
            super(SORT, objectMap);
        }
        
        private Builder(UsrSuperUserPluginUnifiedFactoryMap objectMap) {
            super(SORT, objectMap);
        }
        
        @Override
        protected Builder copyOfImpl(Map<UsrUserPluginName, UsrSuperUserPluginUnifiedFactory<?>> objectMap) {
            return new Builder(objectMap);
            
        }
        
        @Override
        protected UsrSuperUserPluginUnifiedFactoryMap copyToMapImpl(
            LinkedHashMap<UsrUserPluginName, UsrSuperUserPluginUnifiedFactory<?>> linkedHashMap) {
            // copyOf keeps the builder's insertion order and copies the entries, so later builder
            // edits do not change the map; a null key or value makes it throw.
            return new UsrSuperUserPluginUnifiedFactoryMap(ImmutableMap.copyOf(linkedHashMap));
        }
        
    }
}
