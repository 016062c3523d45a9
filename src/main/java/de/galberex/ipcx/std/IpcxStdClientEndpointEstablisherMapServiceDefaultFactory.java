/*
 * Builds client endpoint establisher map services and keeps one replaceable instance of this
 * factory, guarded by a single monitor. _startup installs a fresh factory and _shutdown clears it.
 * getInstance and setInstance both assert that a factory is installed, so _startup has to run
 * first. newInstance collects a context map, an options provider and a plugin factory table,
 * passes them with a no-op trace anchor factory to
 * IpcxClientEndpointEstablisherMapService.newInstance, and then cleans each one up. The two
 * protected getters are the points where a subclass can supply other inputs.
 */
package de.galberex.ipcx.std;

import de.galberex.ipcx.IpcxModule;
import de.galberex.ipcx.IpcxOptionsProvider;
import de.galberex.ipcx.client.IpcxClientEndpointEstablisherMapService;
import de.galberex.ipcx.client.IpcxClientEndpointEstablisherMapServiceOptionsProvider;
import de.galberex.ipcx.client.IpcxClientEndpointPluginFactoryTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultFactory;
import de.galberex.pb.rc.PbRcContextMap;
import de.galberex.base.refcount.References;
import de.galberex.trace.NoOpTraceAnchorFactory;

public class IpcxStdClientEndpointEstablisherMapServiceDefaultFactory
   implements
      PbDefaultFactory<IpcxClientEndpointEstablisherMapService> {

   /**
    * Assigned once in the static initializer and used as the lock for every read and write of
    * instance.
    */
   private static Object monitor;

   private static IpcxStdClientEndpointEstablisherMapServiceDefaultFactory instance;

   static {
      monitor = new Object();
   }

   /**
    * Calling this again replaces any installed factory, including one set through setInstance,
    * with a new default one.
    */
   public static void _startup() {
      synchronized (IpcxStdClientEndpointEstablisherMapServiceDefaultFactory.monitor) {
         instance = new IpcxStdClientEndpointEstablisherMapServiceDefaultFactory();
      }
   }

   public static void _shutdown() {
      synchronized (IpcxStdClientEndpointEstablisherMapServiceDefaultFactory.monitor) {
         instance = null;
      }
   }

   public static IpcxStdClientEndpointEstablisherMapServiceDefaultFactory getInstance() {
      synchronized (IpcxStdClientEndpointEstablisherMapServiceDefaultFactory.monitor) {
         PbAsserts.assertNotNull(IpcxStdClientEndpointEstablisherMapServiceDefaultFactory.instance, "instance");
         return IpcxStdClientEndpointEstablisherMapServiceDefaultFactory.instance;
      } //synchronized
   }

   /**
    * Returns the factory it replaced so a caller can restore it later. A null argument is rejected
    * before the lock is taken, and the swap also requires an installed factory.
    */
   public static IpcxStdClientEndpointEstablisherMapServiceDefaultFactory setInstance(IpcxStdClientEndpointEstablisherMapServiceDefaultFactory factoryInstance) {
      PbArguments.checkNotNull(factoryInstance, "factoryInstance");
      synchronized (IpcxStdClientEndpointEstablisherMapServiceDefaultFactory.monitor) {
         PbAsserts.assertNotNull(IpcxStdClientEndpointEstablisherMapServiceDefaultFactory.instance, "instance");
         final IpcxStdClientEndpointEstablisherMapServiceDefaultFactory result = IpcxStdClientEndpointEstablisherMapServiceDefaultFactory.instance;
         IpcxStdClientEndpointEstablisherMapServiceDefaultFactory.instance = factoryInstance;
         return result;
      } //synchronized
   }

   @Override
   public IpcxClientEndpointEstablisherMapService newInstance() {
      // Each resource is released in its own finally, in reverse order of acquisition, so the
      // earlier references are cleaned up even when a later step or the service creation throws.
      final PbRcContextMap contextDb = PbRcContextMap.newEmptyInstance();
      try {
         final IpcxClientEndpointEstablisherMapServiceOptionsProvider optionsProvider = this.getOptionsProvider();
         try {
            final IpcxClientEndpointPluginFactoryTable pluginFactories = this.getPluginFactories();
            try {
               return IpcxClientEndpointEstablisherMapService.newInstance(contextDb, optionsProvider, pluginFactories, NoOpTraceAnchorFactory.instance());
            } finally {
               References.cleanup(pluginFactories);
            } //finally
         } finally {
            References.cleanup(optionsProvider);
         } //finally
      } finally {
         References.cleanup(contextDb);
      } //finally
   }

   /**
    * Uses the module-wide IpcxModule options provider narrowed to its channel establishers
    * section. optionsProvider() is called twice, once as the parent and once to read the current
    * value.
    */
   protected IpcxClientEndpointEstablisherMapServiceOptionsProvider getOptionsProvider() {
      return //
         IpcxOptionsProvider.ChannelEstablishersChildOptionsProvider.newInstance(IpcxModule.optionsProvider(), IpcxModule.optionsProvider().getValue().getChannelEstablishers());
   }

   /**
    * getAndRetain takes a reference to the shared client plugin factory table, and newInstance
    * releases that reference through References.cleanup.
    */
   protected IpcxClientEndpointPluginFactoryTable getPluginFactories() {
      return IpcxStdClientEndpointPluginFactories.instance.getAndRetain();
   }

}//class
