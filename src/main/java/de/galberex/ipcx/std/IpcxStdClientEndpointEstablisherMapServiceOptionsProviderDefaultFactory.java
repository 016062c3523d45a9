/*
 * Builds the options provider for the client endpoint establisher map service and keeps one
 * replaceable instance of this factory under a single monitor. _startup installs the factory and
 * _shutdown clears it. getInstance and setInstance assert that a factory is present, so they are
 * valid only between those two calls. Each newInstance call derives a new provider from the
 * module-wide options, limited to the channel establishers section.
 */
package de.galberex.ipcx.std;

import de.galberex.ipcx.IpcxModule;
import de.galberex.ipcx.IpcxOptionsProvider;
import de.galberex.ipcx.client.IpcxClientEndpointEstablisherMapServiceOptionsProvider;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultFactory;

public class IpcxStdClientEndpointEstablisherMapServiceOptionsProviderDefaultFactory
   implements
      PbDefaultFactory<IpcxClientEndpointEstablisherMapServiceOptionsProvider> {

   /**
    * Lock object created in the static initializer; every access to instance synchronizes on it.
    */
   private static Object monitor;

   private static IpcxStdClientEndpointEstablisherMapServiceOptionsProviderDefaultFactory instance;

   static {
      monitor = new Object();
   }

   /**
    * Running this a second time discards whatever factory is installed, including one swapped in
    * with setInstance.
    */
   public static void _startup() {
      synchronized (IpcxStdClientEndpointEstablisherMapServiceOptionsProviderDefaultFactory.monitor) {
         instance = new IpcxStdClientEndpointEstablisherMapServiceOptionsProviderDefaultFactory();
      }
   }

   public static void _shutdown() {
      synchronized (IpcxStdClientEndpointEstablisherMapServiceOptionsProviderDefaultFactory.monitor) {
         instance = null;
      }
   }

   public static IpcxStdClientEndpointEstablisherMapServiceOptionsProviderDefaultFactory getInstance() {
      synchronized (IpcxStdClientEndpointEstablisherMapServiceOptionsProviderDefaultFactory.monitor) {
         PbAsserts.assertNotNull(IpcxStdClientEndpointEstablisherMapServiceOptionsProviderDefaultFactory.instance, "instance");
         return IpcxStdClientEndpointEstablisherMapServiceOptionsProviderDefaultFactory.instance;
      } //synchronized
   }

   /**
    * Rejects a null replacement, then installs it and returns the previous factory; it asserts
    * that a previous factory exists, so it cannot be the first installation.
    */
   public static IpcxStdClientEndpointEstablisherMapServiceOptionsProviderDefaultFactory setInstance(IpcxStdClientEndpointEstablisherMapServiceOptionsProviderDefaultFactory factoryInstance) {
      PbArguments.checkNotNull(factoryInstance, "factoryInstance");
      synchronized (IpcxStdClientEndpointEstablisherMapServiceOptionsProviderDefaultFactory.monitor) {
         PbAsserts.assertNotNull(IpcxStdClientEndpointEstablisherMapServiceOptionsProviderDefaultFactory.instance, "instance");
         final IpcxStdClientEndpointEstablisherMapServiceOptionsProviderDefaultFactory result = IpcxStdClientEndpointEstablisherMapServiceOptionsProviderDefaultFactory.instance;
         IpcxStdClientEndpointEstablisherMapServiceOptionsProviderDefaultFactory.instance = factoryInstance;
         return result;
      } //synchronized
   }

   /**
    * Performs the same construction as getOptionsProvider in
    * IpcxStdClientEndpointEstablisherMapServiceDefaultFactory, which builds its own provider
    * instead of using this factory.
    */
   @Override
   public IpcxClientEndpointEstablisherMapServiceOptionsProvider newInstance() {
      return //
         IpcxOptionsProvider.ChannelEstablishersChildOptionsProvider.newInstance(IpcxModule.optionsProvider(), IpcxModule.optionsProvider().getValue().getChannelEstablishers());
   }

}//class
