/*
 * Holds an immutable, reference-counted mapping from a class key to an IpcxEndpointPluginFactory,
 * together with a single-threaded Builder for assembling one. The base map classes call the copy
 * hooks here for three conversions: an immutable map into a new map, an immutable map into a
 * builder, and a builder's LinkedHashMap into a finished map. IpcxEndpoint.Imp reads only the
 * values and calls each factory in turn, so the keys just identify entries. The insertion order
 * decides which plugins a later factory can already look up.
 */
package de.galberex.ipcx;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 *     Thread-safety:                                                  <br>
 *       Virtual readers are detached immediately .                    <br>
 *                                                                     <br>
 */
public final class IpcxEndpointPluginFactoryMap extends PbRcBaseObjectMap<
   Class<? extends PbRcObject>, IpcxEndpointPluginFactory,
   de.galberex.ipcx.IpcxEndpointPluginFactoryMap.Builder,
   IpcxEndpointPluginFactoryMap>
{
   /**
    * Immutable map from plugin class to factory; its iteration order sets the plugin build order
    * in IpcxEndpoint.Imp.
    */
   public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxEndpointPluginFactoryMap.class);

   /**
    * Each call builds a new map object with no entries; no instance is shared between calls.
    */
   public static IpcxEndpointPluginFactoryMap newEmptyInstance() {
      // An empty map makes endpoints with no plugins.
      return new IpcxEndpointPluginFactoryMap(ImmutableMap.<Class<? extends PbRcObject>, IpcxEndpointPluginFactory>of());
   }

   /**
    * Private, so instances come only from newEmptyInstance and the copy hooks below, each of which
    * passes an ImmutableMap.
    */
   private IpcxEndpointPluginFactoryMap(final ImmutableMap<Class<? extends PbRcObject>, IpcxEndpointPluginFactory> map) {
      super(SORT, map);
   }

   //
   // PbRcBaseObjectMapBaseTemplate
   //

   @Override
   protected IpcxEndpointPluginFactoryMap copyOfImpl(final ImmutableMap<Class<? extends PbRcObject>, IpcxEndpointPluginFactory> map) {
      // Each call yields a distinct map object holding the given entries, as the base class
      // requests through this hook.
      return new IpcxEndpointPluginFactoryMap(map);
   }

   @Override
   protected Builder copyToBuilderImpl(final ImmutableMap<Class<? extends PbRcObject>, IpcxEndpointPluginFactory> map) {
      // Puts the entries of an existing map into a new Builder, so a caller can extend that map
      // and build again.
      return new Builder(map);
   }

   //
   // Nested types
   //

   /**
    *     Thread-safety:                                                    <br>
    *       Per instance one thread only .                                  <br>
    *                                                                       <br>
    */
   public static final class Builder extends PbRcBaseObjectMap.Builder<
      Class<? extends PbRcObject>, IpcxEndpointPluginFactory,
      IpcxEndpointPluginFactoryMap,
      de.galberex.ipcx.IpcxEndpointPluginFactoryMap.Builder>
   {
      /**
       * A separate sort from the map's SORT, so builders and finished maps carry different sorts.
       */
      public static final ReferenceCountedObjectSort SORT =
         ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxEndpointPluginFactoryMap.Builder.class);

      public static Builder newInstance() {
         return new Builder();
      }

      private Builder() {
         super(SORT);
      }

      /**
       * Both builder copy paths start from existing entries here; the no-argument constructor
       * starts with none.
       */
      private Builder(final Map<Class<? extends PbRcObject>, IpcxEndpointPluginFactory> map) {
         super(SORT, map);
      }

      private Builder(final IpcxEndpointPluginFactoryMap source) {
         super(SORT, source);
      }

      //
      // PbRcBaseObjectMapBaseBuilderTemplate
      //

      @Override
      protected Builder copyOfImpl(final Map<Class<? extends PbRcObject>, IpcxEndpointPluginFactory> map) {
         return new Builder(map);
      }

      @Override
      protected IpcxEndpointPluginFactoryMap copyToMapImpl(final LinkedHashMap<Class<? extends PbRcObject>, IpcxEndpointPluginFactory> map) {
         // Copying the LinkedHashMap into an ImmutableMap keeps insertion order, and so keeps the
         // factory order.
         return new IpcxEndpointPluginFactoryMap(ImmutableMap.copyOf(map));
      }
   }
}
