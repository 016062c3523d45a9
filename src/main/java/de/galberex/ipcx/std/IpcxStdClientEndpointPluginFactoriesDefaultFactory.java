/*
 * Keeps two separate pieces of static state: the replaceable factory slot, guarded by monitor, and
 * a shared plugin factory builder, guarded by pluginFactoriesMonitor. Plugin code registers or
 * unregisters factories through the static add and remove methods, and newInstance turns whatever
 * the builder holds at that moment into a table. _startup must run before any of these. It and
 * _shutdown update the slot and the builder under separate locks one after the other, so the two
 * do not change as a single step.
 */
package de.galberex.ipcx.std;

import de.galberex.ipcx.client.IpcxClientEndpointPluginFactory;
import de.galberex.ipcx.client.IpcxClientEndpointPluginFactoryTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultFactory;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.References;

/**
 * Replaceable default factory for the client plugin factory table; plugins are collected in a
 * shared builder guarded separately from the factory slot.
 */
public class IpcxStdClientEndpointPluginFactoriesDefaultFactory //
   implements
      PbDefaultFactory<IpcxClientEndpointPluginFactoryTable> {

   /**
    * Guards only instance. Registration uses pluginFactoriesMonitor, so swapping the factory and
    * adding plugins never wait on each other.
    */
   private static Object monitor;

   private static IpcxStdClientEndpointPluginFactoriesDefaultFactory instance;

   private static Object pluginFactoriesMonitor;

   /**
    * Shared by every factory instance, including one installed through setInstance that does not
    * override newInstance. It is null before the first _startup and after _shutdown.
    */
   private static IpcxClientEndpointPluginFactoryTable.Builder pluginFactories;

   static {
      // Both locks are created in the static initializer, so they exist before any static method
      // can synchronize on them.
      monitor = new Object();
      pluginFactoriesMonitor = new Object();
   }

   /**
    * Resets the builder, so plugins added before a restart are dropped.
    */
   public static void _startup() {
      synchronized (IpcxStdClientEndpointPluginFactoriesDefaultFactory.monitor) {
         IpcxStdClientEndpointPluginFactoriesDefaultFactory.instance = new IpcxStdClientEndpointPluginFactoriesDefaultFactory();
      }
      synchronized (IpcxStdClientEndpointPluginFactoriesDefaultFactory.pluginFactoriesMonitor) {
         IpcxStdClientEndpointPluginFactoriesDefaultFactory.pluginFactories = IpcxClientEndpointPluginFactoryTable.Builder.newInstance();
      } //synchronized
   }

   /**
    * Releases the builder; add, remove and newInstance then fail on a null builder until _startup.
    */
   public static void _shutdown() {
      synchronized (IpcxStdClientEndpointPluginFactoriesDefaultFactory.monitor) {
         IpcxStdClientEndpointPluginFactoriesDefaultFactory.instance = null;
      }
      synchronized (IpcxStdClientEndpointPluginFactoriesDefaultFactory.pluginFactoriesMonitor) {
         // The builder is released and the field cleared while the lock is held, so no add, remove
         // or build can reach the released builder in between.
         References.cleanup(IpcxStdClientEndpointPluginFactoriesDefaultFactory.pluginFactories);
         IpcxStdClientEndpointPluginFactoriesDefaultFactory.pluginFactories = null;
      } //synchronized
   }

   /**
    * Reads the slot under monitor so it sees the latest setInstance. The assertion fails outside
    * the window between _startup and _shutdown.
    */
   public static IpcxStdClientEndpointPluginFactoriesDefaultFactory getInstance() {
      synchronized (IpcxStdClientEndpointPluginFactoriesDefaultFactory.monitor) {
         PbAsserts.assertNotNull(IpcxStdClientEndpointPluginFactoriesDefaultFactory.instance, "instance");
         return IpcxStdClientEndpointPluginFactoriesDefaultFactory.instance;
      }
   }

   /**
    * The argument is checked before the lock is taken. The returned previous factory can be passed
    * back in a second call to undo the swap.
    */
   public static IpcxStdClientEndpointPluginFactoriesDefaultFactory setInstance(IpcxStdClientEndpointPluginFactoriesDefaultFactory factoryInstance) {
      PbArguments.checkNotNull(factoryInstance, "factoryInstance");
      synchronized (IpcxStdClientEndpointPluginFactoriesDefaultFactory.monitor) {
         PbAsserts.assertNotNull(IpcxStdClientEndpointPluginFactoriesDefaultFactory.instance, "instance");
         final IpcxStdClientEndpointPluginFactoriesDefaultFactory result = IpcxStdClientEndpointPluginFactoriesDefaultFactory.instance;
         IpcxStdClientEndpointPluginFactoriesDefaultFactory.instance = factoryInstance;
         return result;
      }
   }

   /**
    * Only affects tables built after this call; tables built earlier keep their contents.
    */
   public static boolean add(IpcxClientEndpointPluginFactory factory) {
      synchronized (IpcxStdClientEndpointPluginFactoriesDefaultFactory.pluginFactoriesMonitor) {
         return IpcxStdClientEndpointPluginFactoriesDefaultFactory.pluginFactories.add(factory);
      }
   }

   /**
    * The builder decides what the returned optional holds; this only serializes access.
    */
   public static PbOptional<IpcxClientEndpointPluginFactory> addAndGet(IpcxClientEndpointPluginFactory factory) {
      synchronized (IpcxStdClientEndpointPluginFactoriesDefaultFactory.pluginFactoriesMonitor) {
         return IpcxStdClientEndpointPluginFactoriesDefaultFactory.pluginFactories.addAndGet(factory);
      }
   }

   /**
    * As with add, the boolean comes straight from the builder, and only tables built afterwards
    * are affected.
    */
   public static boolean remove(IpcxClientEndpointPluginFactory factory) {
      synchronized (IpcxStdClientEndpointPluginFactoriesDefaultFactory.pluginFactoriesMonitor) {
         return IpcxStdClientEndpointPluginFactoriesDefaultFactory.pluginFactories.remove(factory);
      }
   }

   public static PbOptional<IpcxClientEndpointPluginFactory> removeAndGet(IpcxClientEndpointPluginFactory factory) {
      synchronized (IpcxStdClientEndpointPluginFactoriesDefaultFactory.pluginFactoriesMonitor) {
         return IpcxStdClientEndpointPluginFactoriesDefaultFactory.pluginFactories.removeAndGet(factory);
      }
   }

   /**
    * Each call builds a new table from the builder's current contents.
    */
   @Override
   public IpcxClientEndpointPluginFactoryTable newInstance() {
      // Building under the same lock as add and remove means a build never runs while a
      // registration is still being applied.
      synchronized (IpcxStdClientEndpointPluginFactoriesDefaultFactory.pluginFactoriesMonitor) {
         return IpcxStdClientEndpointPluginFactoriesDefaultFactory.pluginFactories.build();
      }
   }

}//class
