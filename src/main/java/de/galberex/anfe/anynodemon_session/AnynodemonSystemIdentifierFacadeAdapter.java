/*
 * Adapts AnynodemonConfigService to the SystemIdentifierFacade interface by forwarding supported
 * calls to the config service's system-identifier methods: reading and setting the identifier,
 * acquiring and releasing exclusive access, and registering update signalables. Each method takes
 * the object's monitor and calls checkReleased before doing anything else, so calls arriving after
 * release never reach the config service. The config service is retained in the constructor and
 * released in onRelease, and it is the only state the adapter holds.
 */
package de.galberex.anfe.anynodemon_session;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.PbException;
import de.galberex.base.UnimplementedException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo_system.ExclusiveAccessOwner;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.PbIdentifierSystemData;
import de.galberex.xzwo_system.SystemIdentifierFacade;

public final class AnynodemonSystemIdentifierFacadeAdapter extends BaseReferenceCountedObject implements
   SystemIdentifierFacade
{
   public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodemonConfigService.class);
   /**
    * This is a retained reference and the adapter's only state; onRelease releases it.
    */
   private final AnynodemonConfigService anynodemonConfigService;
   
   public static AnynodemonSystemIdentifierFacadeAdapter newInstance(
      final AnynodemonConfigService anynodemonConfigService)
   {
      return new AnynodemonSystemIdentifierFacadeAdapter(anynodemonConfigService);
   }
   
   private AnynodemonSystemIdentifierFacadeAdapter(final AnynodemonConfigService anynodemonConfigService)
   {
      super(SORT);
      // The null check comes before the retain, so a bad argument leaves nothing retained.
      PbArguments.checkNotNull(anynodemonConfigService, "anynodemonConfigService");
      this.anynodemonConfigService = References.retain(anynodemonConfigService);
   }
   
   // SystemIdentifierFacade
   
   @Override
   public void completeAnchor(final TraceAnchorFactory anchorFactory)
   {
      synchronized (isMonitor)
      {
         checkReleased();
         // Trace anchoring is delegated entirely to the config service.
         anynodemonConfigService.completeAnchor(anchorFactory);
      }
   }
   
   @Override
   public boolean isExclusiveAccessOwner(final ExclusiveAccessToken token)
   {
      synchronized (isMonitor)
      {
         checkReleased();
         // Whether the token owns exclusive access is answered by the config service.
         return anynodemonConfigService.isSystemIdentifierExclusiveAccessOwner(token);
      }
   }
   
   @Override
   public PbOptional<ExclusiveAccessOwner> getExclusiveAccessOwner()
   {
      synchronized (isMonitor)
      {
         checkReleased();
         throw new UnimplementedException();
      }
   }
   
   @Override
   public void addExclusiveAccessOwnerUpdatedSignalable(final Signalable signalable)
   {
      synchronized (isMonitor)
      {
         checkReleased();
         // The signalable goes to the config service's exclusive-access-owner list; it is removed
         // through removeExclusiveAccessOwnerUpdatedSignalable.
         anynodemonConfigService.addSystemIdentifierExclusiveAccessOwnerUpdatedSignalable(signalable);
      }
   }
   
   @Override
   public void removeExclusiveAccessOwnerUpdatedSignalable(final Signalable signalable)
   {
      synchronized (isMonitor)
      {
         checkReleased();
         anynodemonConfigService.removeSystemIdentifierExclusiveAccessOwnerUpdatedSignalable(signalable);
      }
   }
   
   @Override
   public boolean isExclusiveAccessAcquirable(final boolean enforce,
      final ExclusiveAccessPriority priority)
   {
      synchronized (isMonitor)
      {
         checkReleased();
         throw new UnimplementedException();
      }
   }
   
   @Override
   public PbFutureResult<PbOptional<Void>, PbException> acquireExclusiveAccess(
      final ExclusiveAccessToken token, final boolean enforce, final ExclusiveAccessPriority priority)
   {
      synchronized (isMonitor)
      {
         checkReleased();
         // The config service's future is returned unchanged; the monitor is held only while the
         // call starts, not until the future completes.
         return anynodemonConfigService.acquireSystemIdentifierExclusiveAccess(token, enforce, priority);
      }
   }
   
   @Override
   public void releaseExclusiveAccess(final ExclusiveAccessToken token)
   {
      synchronized (isMonitor)
      {
         checkReleased();
         // The token is handed to the config service with nothing checked here beyond release.
         anynodemonConfigService.releaseSystemIdentifierExclusiveAccess(token);
      }
   }
   
   @Override
   public PbOptional<PbIdentifierSystemData> get()
   {
      synchronized (isMonitor)
      {
         checkReleased();
         // Returns the config service's optional unchanged, including when it is empty.
         return anynodemonConfigService.getSystemIdentifier();
      }
   }
   
   @Override
   public PbFutureResult<PbIdentifierSystemData, PbException> set(
      final ExclusiveAccessToken token, final PbIdentifier systemIdentifier, final PbIdentifier
      value)
   {
      synchronized (isMonitor)
      {
         checkReleased();
         // The token and both identifiers are forwarded unchanged, and the resulting future comes
         // straight from the config service.
         return anynodemonConfigService.setSystemIdentifier(token, systemIdentifier, value);
      }
   }
   
   @Override
   public void addUpdatedSignalable(final Signalable signalable)
   {
      synchronized (isMonitor)
      {
         checkReleased();
         // Identifier-update signalables are kept by the config service, separate from the
         // exclusive-access-owner ones.
         anynodemonConfigService.addSystemIdentifierUpdatedSignalable(signalable);
      }
   }
   
   @Override
   public void removeUpdatedSignalable(final Signalable signalable)
   {
      synchronized (isMonitor)
      {
         checkReleased();
         anynodemonConfigService.removeSystemIdentifierUpdatedSignalable(signalable);
      }
   }
   
   @Override
   protected void onRelease()
   {
      // Drops the reference retained in the constructor; checkReleased in each method blocks any
      // further delegation.
      References.cleanup(anynodemonConfigService);
   }
}
