/*
 * Base implementation of the route establish path that provides the child path factories and the
 * fork directory type probe, and leaves relocate to subclasses. Each factory builds a new nested
 * child path with this object as parent. forkDirectoryPath uses those factories to find which
 * directory table holds the route's fork directory name in a given configuration.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteEstablish;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Every accessor here is final, so subclasses can only supply relocate and what the superclass
 * leaves open.
 */
public abstract class TelephonyRouterRouteEstablishPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
      extends SubObjectBasedChildPathImpl<RE, BOE, PE, TelephonyRouterRouteEstablish>
      implements TelephonyRouterRouteEstablishPath<RE, BOE, PE> {
   /**
    * The parent may be any object-based child path; the package-private constructor limits
    * subclasses to this package.
    */
   TelephonyRouterRouteEstablishPathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
      super(parentPath);
   }

   // / {@inheritDoc}
   @Override
   abstract public TelephonyRouterRouteEstablishPathImpl<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
                                                                               ConfigStatusConfiguration configuration);

   // / {@inheritDoc}
   @Override
   @SuppressWarnings("unchecked" )
   public final PbOptional<? extends SubDirectoryPath<RE, BOE, TelephonyRouterRouteEstablish, ?>> forkDirectoryPath(
         final ConfigStatusConfiguration configuration) {
      // The variants are probed in a fixed order: aggregate, LDAP, SIP registrar, static dial
      // string, static user. The first whose element resolves wins. Example: if the route names N
      // and both an LDAP directory N and a static user directory N exist, but no aggregate
      // directory N, the LDAP path is returned. Each probe builds a new path and resolves the
      // parent route again, so a miss costs up to five route lookups.
      SubDirectoryPath<RE, BOE, TelephonyRouterRouteEstablish, ?> result;
      result = forkDirectoryAsAggregateDirectoryPath();
      if (result.getElement(configuration).isPresent()) {
         return PbOptional.of(result);
      }
      result = forkDirectoryAsLdapDirectoryPath();
      if (result.getElement(configuration).isPresent()) {
         return PbOptional.of(result);
      }
      result = forkDirectoryAsSipRegistrarPath();
      if (result.getElement(configuration).isPresent()) {
         return PbOptional.of(result);
      }
      result = forkDirectoryAsStaticDialStringDirectoryPath();
      if (result.getElement(configuration).isPresent()) {
         return PbOptional.of(result);
      }
      result = forkDirectoryAsStaticUserDirectoryPath();
      if (result.getElement(configuration).isPresent()) {
         return PbOptional.of(result);
      }
      // Empty when no table holds the name, and also when the parent route itself is absent.
      return PbOptional.empty();
   }

   // / {@inheritDoc}
   @Override
   public final SubAggregateDirectoryPath<RE, BOE, TelephonyRouterRouteEstablish> forkDirectoryAsAggregateDirectoryPath() {
      // Builds a new child on every call, with no caching; passing this as parent ties the child's
      // relocation to this path's relocate.
      return new ForkDirectoryAsAggregateDirectoryPathImpl<>(this);
   }

   // / {@inheritDoc}
   @Override
   public final SubLdapDirectoryPath<RE, BOE, TelephonyRouterRouteEstablish> forkDirectoryAsLdapDirectoryPath() {
      return new ForkDirectoryAsLdapDirectoryPathImpl<>(this);
   }

   // / {@inheritDoc}
   @Override
   public final SubSipRegistrarPath<RE, BOE, TelephonyRouterRouteEstablish> forkDirectoryAsSipRegistrarPath() {
      return new ForkDirectoryAsSipRegistrarPathImpl<>(this);
   }

   // / {@inheritDoc}
   @Override
   public final SubStaticDialStringDirectoryPath<RE, BOE, TelephonyRouterRouteEstablish> forkDirectoryAsStaticDialStringDirectoryPath() {
      return new ForkDirectoryAsStaticDialStringDirectoryPathImpl<>(this);
   }

   // / {@inheritDoc}
   @Override
   public final SubStaticUserDirectoryPath<RE, BOE, TelephonyRouterRouteEstablish> forkDirectoryAsStaticUserDirectoryPath() {
      return new ForkDirectoryAsStaticUserDirectoryPathImpl<>(this);
   }

   // / {@inheritDoc}
   @Override
   public final SubTelephonyStackPath<RE, BOE, TelephonyRouterRouteEstablish> acceptTelephonyStackPath() {
      return new AcceptTelephonyStackPathImpl<>(this);
   }

   // / {@inheritDoc}
   @Override
   public final SubTelephonyForwardingStackPath<RE, BOE, TelephonyRouterRouteEstablish> acceptForwarderDomainPath() {
      return new AcceptForwarderDomainPathImpl<>(this);
   }
}
