/*
 * Builds endpoint servers from a registry of channel servers and the standard server plugin
 * factory table. Two separate monitors guard the replaceable factory instance and the registered
 * channel-server set. _startup creates both and _shutdown sets both to null, so registration,
 * lookup and instance creation are valid only between those calls. newInstance reads the registry
 * when it is called, builds an IpcxServerChannelServerSet from it, and passes that set with the
 * plugin table and a no-op trace anchor to IpcxServerEndpointServer.newInstance. It then releases
 * every local reference in reverse order.
 */
package de.galberex.ipcx.std;

import de.galberex.ipcx.server.IpcxServerChannelServer;
import de.galberex.ipcx.server.IpcxServerChannelServerSet;
import de.galberex.ipcx.server.IpcxServerEndpointPluginFactoryTable;
import de.galberex.ipcx.server.IpcxServerEndpointServer;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultFactory;
import de.galberex.pb.PbDefaultInstance;
import de.galberex.pb.rc.PbRcContextMap;
import de.galberex.base.refcount.References;
import de.galberex.trace.NoOpTraceAnchorFactory;

import java.util.HashSet;
import java.util.Set;

public class IpcxStdEndpointServerDefaultFactory //
   implements
      PbDefaultFactory<IpcxServerEndpointServer> {

   private static Object monitor;

   private static IpcxStdEndpointServerDefaultFactory instance;

   /**
    * Separate from monitor so that registering servers never waits on a factory swap, and the
    * reverse.
    */
   private static Object serversMonitor;

   /**
    * Holds default instances rather than resolved servers; each one is resolved with get() only
    * when a set is built. Because it is a HashSet, adding an equal instance twice keeps a single
    * entry, and removing one that is absent does nothing.
    */
   private static Set<PbDefaultInstance<? extends IpcxServerChannelServer, ?>> servers;

   static {
      monitor = new Object();
      serversMonitor = new Object();
   }

   /**
    * Starts with an empty registry, so running _startup again drops every server registered before
    * it.
    */
   public static void _startup() {
      synchronized (monitor) {
         instance = new IpcxStdEndpointServerDefaultFactory();
      }
      synchronized (IpcxStdEndpointServerDefaultFactory.serversMonitor) {
         IpcxStdEndpointServerDefaultFactory.servers = new HashSet<>();
      } //synchronized
   }

   /**
    * Once this runs, addServer and removeServer assert that the set is absent, and getServers has
    * no set to iterate, so all three need a new _startup first.
    */
   public static void _shutdown() {
      synchronized (monitor) {
         instance = null;
      }
      synchronized (IpcxStdEndpointServerDefaultFactory.serversMonitor) {
         IpcxStdEndpointServerDefaultFactory.servers = null;
      } //synchronized
   }

   public static IpcxStdEndpointServerDefaultFactory getInstance() {
      synchronized (monitor) {
         PbAsserts.assertNotNull(IpcxStdEndpointServerDefaultFactory.instance, "instance");
         return IpcxStdEndpointServerDefaultFactory.instance;
      }
   }

   /**
    * Returns the replaced factory so it can be restored. A null argument is rejected, and an
    * installed factory must already exist.
    */
   public static IpcxStdEndpointServerDefaultFactory setInstance(IpcxStdEndpointServerDefaultFactory factoryInstance) {
      PbArguments.checkNotNull(factoryInstance, "factoryInstance");
      synchronized (monitor) {
         PbAsserts.assertNotNull(IpcxStdEndpointServerDefaultFactory.instance, "instance");
         final IpcxStdEndpointServerDefaultFactory result = IpcxStdEndpointServerDefaultFactory.instance;
         IpcxStdEndpointServerDefaultFactory.instance = factoryInstance;
         return result;
      }
   }

   /**
    * Registration affects only instances created after this call, because newInstance reads the
    * set at creation time.
    */
   public static void addServer(PbDefaultInstance<? extends IpcxServerChannelServer, ?> server) {
      synchronized (IpcxStdEndpointServerDefaultFactory.serversMonitor) {
         PbAsserts.assertNotNull(IpcxStdEndpointServerDefaultFactory.servers, "servers");
         IpcxStdEndpointServerDefaultFactory.servers.add(server);
      } //synchronized
   }

   public static void removeServer(PbDefaultInstance<? extends IpcxServerChannelServer, ?> server) {
      synchronized (IpcxStdEndpointServerDefaultFactory.serversMonitor) {
         PbAsserts.assertNotNull(IpcxStdEndpointServerDefaultFactory.servers, "servers");
         IpcxStdEndpointServerDefaultFactory.servers.remove(server);
      } //synchronized
   }

   @Override
   public IpcxServerEndpointServer newInstance() {
      // Each reference is cleaned up in its own finally, so the context map, server set and plugin
      // table are released whether or not server creation throws.
      final PbRcContextMap contextDb = PbRcContextMap.newEmptyInstance();
      try {
         final IpcxServerChannelServerSet servers = this.getServers();
         try {
            final IpcxServerEndpointPluginFactoryTable pluginFactories = this.getPluginFactories();
            try {
               return IpcxServerEndpointServer.newInstance(contextDb, servers, pluginFactories, NoOpTraceAnchorFactory.instance());
            } finally {
               References.cleanup(pluginFactories);
            } //finally
         } finally {
            References.cleanup(servers);
         } //finally
      } finally {
         References.cleanup(contextDb);
      } //finally
   }

   /**
    * Resolves every registered default instance while holding serversMonitor, so a concurrent add
    * or remove cannot change the set during iteration. With nothing registered, the builder
    * receives no servers.
    */
   protected IpcxServerChannelServerSet getServers() {
      final IpcxServerChannelServerSet.Builder builder = IpcxServerChannelServerSet.Builder.newInstance();
      synchronized (IpcxStdEndpointServerDefaultFactory.serversMonitor) {
         for (final PbDefaultInstance<? extends IpcxServerChannelServer, ?> server : IpcxStdEndpointServerDefaultFactory.servers) {
            builder.add(server.get());
         }
      } //synchronized
      // The built set goes to the caller, and newInstance releases it with References.cleanup
      // after passing it on.
      return builder.buildAndReleaseReference();
   }

   /**
    * getAndRetain takes a reference to the shared server plugin factory table, and newInstance
    * releases that reference after creating the server.
    */
   protected IpcxServerEndpointPluginFactoryTable getPluginFactories() {
      return IpcxStdServerEndpointPluginFactories.instance.getAndRetain();
   }

}//class
