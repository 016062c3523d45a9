/*
 * Builds invocation domains and keeps one replaceable instance of this factory under a single
 * monitor. _startup installs it and _shutdown clears it, and getInstance and setInstance assert
 * that it is present in between. Unlike the endpoint factories, newInstance needs no context map,
 * options or plugin table, so it acquires and releases nothing.
 */
package de.galberex.ipcx.std;

import de.galberex.ipcx.IpcxInvocationDomain;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultFactory;
import de.galberex.trace.NoOpTraceAnchorFactory;

public class IpcxStdInvocationDomainDefaultFactory //
   implements
      PbDefaultFactory<IpcxInvocationDomain> {

   private static Object monitor;

   private static IpcxStdInvocationDomainDefaultFactory instance;

   static {
      monitor = new Object();
   }

   /**
    * Running this again replaces any factory installed earlier, including one set through
    * setInstance.
    */
   public static void _startup() {
      synchronized (monitor) {
         instance = new IpcxStdInvocationDomainDefaultFactory();
      }
   }

   public static void _shutdown() {
      synchronized (monitor) {
         instance = null;
      }
   }

   public static IpcxStdInvocationDomainDefaultFactory getInstance() {
      synchronized (monitor) {
         PbAsserts.assertNotNull(IpcxStdInvocationDomainDefaultFactory.instance, "instance");
         return IpcxStdInvocationDomainDefaultFactory.instance;
      }
   }

   /**
    * Rejects null, installs the given factory and returns the one it replaced; an installed
    * factory must already exist.
    */
   public static IpcxStdInvocationDomainDefaultFactory setInstance(IpcxStdInvocationDomainDefaultFactory factoryInstance) {
      PbArguments.checkNotNull(factoryInstance, "factoryInstance");
      synchronized (monitor) {
         PbAsserts.assertNotNull(IpcxStdInvocationDomainDefaultFactory.instance, "instance");
         final IpcxStdInvocationDomainDefaultFactory result = IpcxStdInvocationDomainDefaultFactory.instance;
         IpcxStdInvocationDomainDefaultFactory.instance = factoryInstance;
         return result;
      }
   }

   @Override
   public IpcxInvocationDomain newInstance() {
      // Each call creates a new domain with a no-op trace anchor factory.
      return IpcxInvocationDomain.newInstance(NoOpTraceAnchorFactory.instance());
   }

}//class
