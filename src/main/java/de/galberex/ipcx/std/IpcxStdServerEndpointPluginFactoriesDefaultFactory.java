/*
 * Keeps a replaceable factory slot and a shared server plugin factory builder under separate
 * locks, like the client variant. Here, though, newInstance is guarded by a flag that lasts as
 * long as the class stays loaded. Plugins must therefore be registered before the one build that
 * is allowed, because registrations made after it stay in the builder only. For example, _startup,
 * add A and newInstance yield a table holding A and set the flag. After _shutdown, _startup and
 * add B, newInstance fails its assertion and B reaches no table.
 */
package de.galberex.ipcx.std;

import de.galberex.ipcx.server.IpcxServerEndpointPluginFactory;
import de.galberex.ipcx.server.IpcxServerEndpointPluginFactoryTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultFactory;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.References;

/**
 * Like the client plugin factory, but a table may be built only once per class load.
 */
public class IpcxStdServerEndpointPluginFactoriesDefaultFactory //
   implements
      PbDefaultFactory<IpcxServerEndpointPluginFactoryTable> {

   /**
    * Guards only instance. The builder and isInstanciated are both guarded by
    * pluginFactoriesMonitor.
    */
   private static Object monitor;

   private static IpcxStdServerEndpointPluginFactoriesDefaultFactory instance;

   private static Object pluginFactoriesMonitor;

   /**
    * Null before the first _startup and after _shutdown, and replaced by an empty builder on each
    * _startup.
    */
   private static IpcxServerEndpointPluginFactoryTable.Builder pluginFactories;

   /**
    * Set by the first newInstance and never reset, not even by _shutdown or _startup.
    */
   private static boolean isInstanciated;

   static {
      monitor = new Object();
      pluginFactoriesMonitor = new Object();
      // Starts false, so the first newInstance after the class loads is the one allowed build.
      IpcxStdServerEndpointPluginFactoriesDefaultFactory.isInstanciated = false;
   }

   /**
    * Replaces the builder with an empty one; this does not clear isInstanciated.
    */
   public static void _startup() {
      synchronized (IpcxStdServerEndpointPluginFactoriesDefaultFactory.monitor) {
         IpcxStdServerEndpointPluginFactoriesDefaultFactory.instance = new IpcxStdServerEndpointPluginFactoriesDefaultFactory();
      }
      synchronized (IpcxStdServerEndpointPluginFactoriesDefaultFactory.pluginFactoriesMonitor) {
         // Because the flag survives a restart, a builder filled after a restart can only produce
         // a table if no table was built before the restart.
         IpcxStdServerEndpointPluginFactoriesDefaultFactory.pluginFactories = IpcxServerEndpointPluginFactoryTable.Builder.newInstance();
      } //synchronized
   }

   /**
    * Builder access fails after this until _startup.
    */
   public static void _shutdown() {
      synchronized (IpcxStdServerEndpointPluginFactoriesDefaultFactory.monitor) {
         IpcxStdServerEndpointPluginFactoriesDefaultFactory.instance = null;
      }
      synchronized (IpcxStdServerEndpointPluginFactoriesDefaultFactory.pluginFactoriesMonitor) {
         // Released and cleared under the lock, so a concurrent add or build never touches a
         // released builder.
         References.cleanup(IpcxStdServerEndpointPluginFactoriesDefaultFactory.pluginFactories);
         IpcxStdServerEndpointPluginFactoriesDefaultFactory.pluginFactories = null;
      } //synchronized
   }

   public static IpcxStdServerEndpointPluginFactoriesDefaultFactory getInstance() {
      synchronized (IpcxStdServerEndpointPluginFactoriesDefaultFactory.monitor) {
         PbAsserts.assertNotNull(IpcxStdServerEndpointPluginFactoriesDefaultFactory.instance, "instance");
         return IpcxStdServerEndpointPluginFactoriesDefaultFactory.instance;
      }
   }

   /**
    * Swapping the factory does not reset isInstanciated, so a replacement that inherits
    * newInstance is bound by the same single build.
    */
   public static IpcxStdServerEndpointPluginFactoriesDefaultFactory setInstance(IpcxStdServerEndpointPluginFactoriesDefaultFactory factoryInstance) {
      PbArguments.checkNotNull(factoryInstance, "factoryInstance");
      synchronized (IpcxStdServerEndpointPluginFactoriesDefaultFactory.monitor) {
         PbAsserts.assertNotNull(IpcxStdServerEndpointPluginFactoriesDefaultFactory.instance, "instance");
         final IpcxStdServerEndpointPluginFactoriesDefaultFactory result = IpcxStdServerEndpointPluginFactoriesDefaultFactory.instance;
         IpcxStdServerEndpointPluginFactoriesDefaultFactory.instance = factoryInstance;
         return result;
      }
   }

   /**
    * Factories added after the one allowed build never reach any table.
    */
   public static boolean add(IpcxServerEndpointPluginFactory factory) {
      synchronized (IpcxStdServerEndpointPluginFactoriesDefaultFactory.pluginFactoriesMonitor) {
         return IpcxStdServerEndpointPluginFactoriesDefaultFactory.pluginFactories.add(factory);
      }
   }

   public static PbOptional<IpcxServerEndpointPluginFactory> addAndGet(IpcxServerEndpointPluginFactory factory) {
      synchronized (IpcxStdServerEndpointPluginFactoriesDefaultFactory.pluginFactoriesMonitor) {
         return IpcxStdServerEndpointPluginFactoriesDefaultFactory.pluginFactories.addAndGet(factory);
      }
   }

   /**
    * Returns the builder's result directly. Like add, it only changes what a table holds if it
    * runs before the single build reads the builder.
    */
   public static boolean remove(IpcxServerEndpointPluginFactory factory) {
      synchronized (IpcxStdServerEndpointPluginFactoriesDefaultFactory.pluginFactoriesMonitor) {
         return IpcxStdServerEndpointPluginFactoriesDefaultFactory.pluginFactories.remove(factory);
      }
   }

   public static PbOptional<IpcxServerEndpointPluginFactory> removeAndGet(IpcxServerEndpointPluginFactory factory) {
      synchronized (IpcxStdServerEndpointPluginFactoriesDefaultFactory.pluginFactoriesMonitor) {
         return IpcxStdServerEndpointPluginFactoriesDefaultFactory.pluginFactories.removeAndGet(factory);
      }
   }

   /**
    * A second call asserts, even after a restart, so this table is built at most once per class
    * load.
    */
   @Override
   public IpcxServerEndpointPluginFactoryTable newInstance() {
      synchronized (IpcxStdServerEndpointPluginFactoriesDefaultFactory.pluginFactoriesMonitor) {
         // The flag is checked and set in the same locked block, so two threads racing into
         // newInstance cannot both pass the assertion.
         PbAsserts.assertFalse(IpcxStdServerEndpointPluginFactoriesDefaultFactory.isInstanciated, "isInstanciated");
         IpcxStdServerEndpointPluginFactoriesDefaultFactory.isInstanciated = true;
         // The build also runs under the lock, so no add or remove can change the builder while
         // the one table is being made.
         return IpcxStdServerEndpointPluginFactoriesDefaultFactory.pluginFactories.build();
      }
   }

}//class
