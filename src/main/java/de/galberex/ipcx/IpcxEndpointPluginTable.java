/*
 * Holds an endpoint's plugins in an immutable map keyed by each plugin's runtime class, with a
 * mutable Builder that collects them and then produces the table. Table and builder answer the
 * same four lookups: under the monitor and after the release check, they fetch by exact class,
 * cast unchecked to the requested type, and either wrap the result in an optional or assert it is
 * present, retaining it or not depending on the variant. The base classes drive copying through
 * copyOfImpl, copyToBuilderImpl and copyToTableImpl, which here only call the matching
 * constructors.
 */
package de.galberex.ipcx;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcBaseObjectTable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 *     Thread-safety:                                                  <br>
 *       Virtual readers are detached immediately .                    <br>
 *                                                                     <br>
 *     @see IpcxEndpointPlugin                                         <br>
 *     @see IpcxEndpointPluginFactory                                  <br>
 *                                                                     <br>
 */
public final class IpcxEndpointPluginTable extends PbRcBaseObjectTable<
         Class<? extends IpcxEndpointPlugin>, IpcxEndpointPlugin,
         de.galberex.ipcx.IpcxEndpointPluginTable.Builder,
         IpcxEndpointPluginTable>
      implements IpcxEndpointPluginDb
{
   public static final ReferenceCountedObjectSort SORT =
         ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxEndpointPluginTable.class);

   /**
    * Each call makes a new table over an empty map; lookups on it give empty optionals and the
    * OrAssert variants fail.
    */
   public static IpcxEndpointPluginTable newEmptyInstance() {
      return new IpcxEndpointPluginTable(ImmutableMap.<Class<? extends IpcxEndpointPlugin>, IpcxEndpointPlugin>of());
   }

   private IpcxEndpointPluginTable(final ImmutableMap<Class<? extends IpcxEndpointPlugin>, IpcxEndpointPlugin> table) {
      super(SORT, table);
   }

   //
   // IpcxEndpointPluginDb
   //

   @SuppressWarnings("unchecked")
   @Override
   public <PL extends IpcxEndpointPlugin> PbOptional<PL> getCasted(final Class<PL> clazz) {
      PbArguments.checkNotNull(clazz, "clazz");

      synchronized (isMonitor) {
         checkReleased();

         // The unchecked cast holds for tables filled through Builder, whose extractKey stores
         // each plugin under its own class, so the value found for clazz is an instance of clazz.
         final PL result = (PL)this.table.get(clazz);

         // The caller owns the retained optional and must clean it up.
         return References.retain(PbOptional.ofNullable(result));
      }
   }

   @SuppressWarnings("unchecked")
   @Override
   public <PL extends IpcxEndpointPlugin> PbOptional<PL> getCastedRetainless(final Class<PL> clazz) {
      PbArguments.checkNotNull(clazz, "clazz");

      synchronized (isMonitor) {
         checkReleased();

         final PL result = (PL)this.table.get(clazz);

         // Borrowed result, valid only while the table still holds the plugin.
         return PbOptional.ofNullable(result);
      }
   }

   @SuppressWarnings("unchecked")
   @Override
   public <PL extends IpcxEndpointPlugin> PL getCastedOrAssert(final Class<PL> clazz) {
      PbArguments.checkNotNull(clazz, "clazz");

      synchronized (isMonitor) {
         checkReleased();

         final PL result = (PL)this.table.get(clazz);

         // A missing class fails the assertion rather than returning null.
         PbAsserts.assertNotNull(result, "result");

         return References.retain(result);
      }
   }

   @SuppressWarnings("unchecked")
   @Override
   public <PL extends IpcxEndpointPlugin> PL getCastedRetainlessOrAssert(final Class<PL> clazz) {
      PbArguments.checkNotNull(clazz, "clazz");

      synchronized (isMonitor) {
         checkReleased();

         final PL result = (PL)this.table.get(clazz);

         PbAsserts.assertNotNull(result, "result");

         return result;
      }
   }

   //
   // PbRcBaseObjectTableBaseTemplate
   //

   @Override
   protected IpcxEndpointPluginTable copyOfImpl(final ImmutableMap<Class<? extends IpcxEndpointPlugin>, IpcxEndpointPlugin> table) {
      // The map is immutable, so the new table can use it directly.
      return new IpcxEndpointPluginTable(table);
   }

   @Override
   protected Builder copyToBuilderImpl(final ImmutableMap<Class<? extends IpcxEndpointPlugin>, IpcxEndpointPlugin> table) {
      // Starts a builder from this table's entries.
      return new Builder(table);
   }

   //
   // Nested types
   //

   /**
    *     Thread-safety:                                                    <br>
    *       Per instance one thread only .                                  <br>
    *       Assume thread-safety through synchronization with global        <br>
    *       isMonitor .                                                     <br>
    *                                                                       <br>
    */
   public static final class Builder extends PbRcBaseObjectTable.Builder<
            Class<? extends IpcxEndpointPlugin>, IpcxEndpointPlugin,
            IpcxEndpointPluginTable,
            de.galberex.ipcx.IpcxEndpointPluginTable.Builder>
         implements IpcxEndpointPluginDb
   {
      /**
       * The builder has its own sort, separate from the table's.
       */
      public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxEndpointPluginTable.Builder.class);

      public static Builder newInstance() {
         return new Builder();
      }

      private Builder() {
         super(SORT);
      }

      private Builder(final Map<Class<? extends IpcxEndpointPlugin>, IpcxEndpointPlugin> table) {
         super(SORT, table);
      }

      private Builder(final IpcxEndpointPluginTable source) {
         super(SORT, source);
      }

      //
      // IpcxEndpointPluginDb
      //

      @SuppressWarnings("unchecked")
      @Override
      public <PL extends IpcxEndpointPlugin> PbOptional<PL> getCasted(final Class<PL> clazz) {
         PbArguments.checkNotNull(clazz, "clazz");

         synchronized (isMonitor) {
            checkReleased();

            // Reads the builder's current map, so a factory given the builder sees the plugins
            // added before it.
            final PL result = (PL)this.table.get(clazz);

            return References.retain(PbOptional.ofNullable(result));
         }
      }

      @SuppressWarnings("unchecked")
      @Override
      public <PL extends IpcxEndpointPlugin> PbOptional<PL> getCastedRetainless(final Class<PL> clazz) {
         PbArguments.checkNotNull(clazz, "clazz");

         synchronized (isMonitor) {
            checkReleased();

            final PL result = (PL)this.table.get(clazz);

            return PbOptional.ofNullable(result);
         }
      }

      @SuppressWarnings("unchecked")
      @Override
      public <PL extends IpcxEndpointPlugin> PL getCastedOrAssert(final Class<PL> clazz) {
         PbArguments.checkNotNull(clazz, "clazz");

         synchronized (isMonitor) {
            checkReleased();

            final PL result = (PL)this.table.get(clazz);

            PbAsserts.assertNotNull(result, "result");

            return References.retain(result);
         }
      }

      @SuppressWarnings("unchecked")
      @Override
      public <PL extends IpcxEndpointPlugin> PL getCastedRetainlessOrAssert(final Class<PL> clazz) {
         PbArguments.checkNotNull(clazz, "clazz");

         synchronized (isMonitor) {
            checkReleased();

            final PL result = (PL)this.table.get(clazz);

            PbAsserts.assertNotNull(result, "result");

            return result;
         }
      }

      //
      // PbRcBaseObjectTableBaseBuilderTemplate
      //

      @SuppressWarnings("unchecked")
      @Override
      protected Class<? extends IpcxEndpointPlugin> extractKey(final IpcxEndpointPlugin value) {
         // The key is the exact runtime class; for example, a plugin whose class extends another
         // plugin class is found only under its own class, not under the parent.
         return ((Class<? extends IpcxEndpointPlugin>)value.getClass());
      }

      @Override
      protected Builder copyOfImpl(final Map<Class<? extends IpcxEndpointPlugin>, IpcxEndpointPlugin> table) {
         return new Builder(table);
      }

      @Override
      protected IpcxEndpointPluginTable copyToTableImpl(final LinkedHashMap<Class<? extends IpcxEndpointPlugin>, IpcxEndpointPlugin> table) {
         // ImmutableMap.copyOf keeps the LinkedHashMap's insertion order, so the table lists
         // plugins in the order they were added.
         return new IpcxEndpointPluginTable(ImmutableMap.copyOf(table));
      }
   }
}
