/*
 * Models a path to a telephony router route establish record in a configuration, plus typed child
 * paths for the objects the route names: a fork directory that may sit in any of five directory
 * tables, an accepting telephony stack and an accepting forwarder domain. The nested child paths
 * add no instance fields. On each call they resolve the parent route from the given configuration,
 * read the referenced name from it and look that name up in the matching table of the
 * configuration's object table. Relocation moves the parent first and then wraps a new child
 * around it, so a child path always follows whichever parent it was built from.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.ldap_directory.LdapDirectory;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.static_dial_string_directory.StaticDialStringDirectory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingStack;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteEstablish;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * The last type argument fixes the element to TelephonyRouterRouteEstablish, which is what the
 * nested child paths receive when they call getElement on their parent. relocate is redeclared
 * with this interface as its return type, so callers keep the fork and accept accessors after
 * relocation without a cast.
 */
public interface TelephonyRouterRouteEstablishPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
      extends SubObjectBasedChildPath<RE, BOE, PE, TelephonyRouterRouteEstablish> {
   // / {@inheritDoc}
   @Override
   TelephonyRouterRouteEstablishPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
         ConfigStatusConfiguration configuration);

   // / The fork directory subpath whose element is present, {@link Optional#empty}
   // / if none of the subpaths is present.
   PbOptional<? extends SubDirectoryPath<RE, BOE, TelephonyRouterRouteEstablish, ?>> forkDirectoryPath(
         ConfigStatusConfiguration configuration);

   // / Sub {@link AggregateDirectoryPath} for the fork directory. Use {@link
   // / #forkDirectoryPath(ConfigStatusConfiguration)} only if it is not known
   // / which subtype is relevant.
   SubAggregateDirectoryPath<RE, BOE, TelephonyRouterRouteEstablish> forkDirectoryAsAggregateDirectoryPath();

   // / Sub {@link LdapDirectoryPath} for the fork directory. Use {@link
   // / #forkDirectoryPath(ConfigStatusConfiguration)} only if it is not known
   // / which subtype is relevant.
   SubLdapDirectoryPath<RE, BOE, TelephonyRouterRouteEstablish> forkDirectoryAsLdapDirectoryPath();

   // / Sub {@link SipRegistrarPath} for the fork directory. Use {@link
   // / #forkDirectoryPath(ConfigStatusConfiguration)} only if it is not known
   // / which subtype is relevant.
   SubSipRegistrarPath<RE, BOE, TelephonyRouterRouteEstablish> forkDirectoryAsSipRegistrarPath();

   // / Sub {@link StaticDialStringDirectoryPath} for the fork directory. Use {@link
   // / #forkDirectoryPath(ConfigStatusConfiguration)} only if it is not known
   // / which subtype is relevant.
   SubStaticDialStringDirectoryPath<RE, BOE, TelephonyRouterRouteEstablish> forkDirectoryAsStaticDialStringDirectoryPath();

   // / Sub {@link StaticUserDirectoryPath} for the fork directory. Use {@link
   // / #forkDirectoryPath(ConfigStatusConfiguration)} only if it is not known
   // / which subtype is relevant.
   SubStaticUserDirectoryPath<RE, BOE, TelephonyRouterRouteEstablish> forkDirectoryAsStaticUserDirectoryPath();

   // / Sub {@link TelephonyStack} path for the accepting telephony stack.
   SubTelephonyStackPath<RE, BOE, TelephonyRouterRouteEstablish> acceptTelephonyStackPath();

   // / Sub {@link TelephonyForwardingStack} path for the accepting forwarder domain.
   SubTelephonyForwardingStackPath<RE, BOE, TelephonyRouterRouteEstablish> acceptForwarderDomainPath();

   /**
    * Child path that treats the route's fork directory name as the name of an aggregate directory.
    * It resolves to an element only when the aggregate directory table holds a record under that
    * name. Because it is declared inside an interface it is implicitly public and static, but its
    * package-private constructor limits creation to this package.
    */
   final class ForkDirectoryAsAggregateDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
         extends SubAggregateDirectoryPathImpl<RE, BOE, TelephonyRouterRouteEstablish> {
      /**
       * Built from the address of the route's fork directory name field, so it names the route
       * attribute being followed, not the target table. All five fork directory variants therefore
       * report the same qualification.
       */
      public static final String QUALIFIER = TelephonyRouterRouteEstablish.Values.FORK_DIRECTORY_NAME.getAddress()
            .toString();

      /**
       * The parent must be a route establish path; getParentPath narrows to that type and getName
       * reads the fork directory name from its element.
       */
      ForkDirectoryAsAggregateDirectoryPathImpl(final TelephonyRouterRouteEstablishPath<RE, BOE, ?> parentPath) {
         super(parentPath);
      }

      // / {@inheritDoc}
      @Override
      public TelephonyRouterRouteEstablishPath<RE, BOE, ?> getParentPath() {
         // The cast relies on the parent handed to super being the route establish path accepted
         // by the constructor. It gives getName and relocate the route-specific getElement and
         // relocate signatures.
         final TelephonyRouterRouteEstablishPath<RE, BOE, ?> parentPath = (TelephonyRouterRouteEstablishPath<RE, BOE, ?>) super
               .getParentPath();
         return parentPath;
      }

      @Override
      public PbOptional<AggregateDirectory> getElement(final ConfigStatusConfiguration configuration) {
         // getName resolves the parent route and reads its fork directory name. That optional name
         // goes straight into the aggregate directory table lookup, with no separate empty check
         // here.
         return getObjectTable(configuration).aggregateDirectorys().get(getName(configuration));
      }

      // / {@inheritDoc}
      @Override
      public String getQualification() {
         return QUALIFIER;
      }

      // / {@inheritDoc}
      @Override
      public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
         // The parent route is resolved again from the configuration passed in on every call, and
         // nothing is cached. The same path object can therefore give different names for
         // different configurations.
         final PbOptional<TelephonyRouterRouteEstablish> parentObject = getParentPath().getElement(configuration);
         if (parentObject.isPresent()) {
            // The name is returned unchanged. Whether a directory with that name exists is decided
            // only later, by getElement.
            return parentObject.get().getForkDirectoryName();
         }
         // An absent parent route gives an empty name instead of an error.
         return PbOptional.empty();
      }

      // / {@inheritDoc}
      @Override
      public ForkDirectoryAsAggregateDirectoryPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
                                                                         final ConfigStatusConfiguration configuration) {
         // The parent is relocated first, and its relocate recurses up towards the base object.
         // Each level then wraps the relocated result, so the whole chain above this path is moved
         // before this level is rebuilt.
         final TelephonyRouterRouteEstablishPath<RE, BOE, ?> newParentPath = getParentPath()
               .relocate(baseObjectName, configuration);
         // Returns a new instance and leaves this one as it was, so existing references keep
         // following the old base.
         return new ForkDirectoryAsAggregateDirectoryPathImpl<>(newParentPath);
      }
   }

   /**
    * Uses the same resolution scheme as the aggregate variant, but looks the fork directory name
    * up among LDAP directories. For one configuration several variants can resolve if more than
    * one table holds a record under the same name.
    */
   final class ForkDirectoryAsLdapDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
         extends SubLdapDirectoryPathImpl<RE, BOE, TelephonyRouterRouteEstablish> {
      /**
       * Equal to the other fork directory qualifiers, so qualification alone does not tell the
       * variants apart; the concrete class and its table do.
       */
      public static final String QUALIFIER = TelephonyRouterRouteEstablish.Values.FORK_DIRECTORY_NAME.getAddress()
            .toString();

      ForkDirectoryAsLdapDirectoryPathImpl(final TelephonyRouterRouteEstablishPath<RE, BOE, ?> parentPath) {
         super(parentPath);
      }

      // / {@inheritDoc}
      @Override
      public TelephonyRouterRouteEstablishPath<RE, BOE, ?> getParentPath() {
         final TelephonyRouterRouteEstablishPath<RE, BOE, ?> parentPath = (TelephonyRouterRouteEstablishPath<RE, BOE, ?>) super
               .getParentPath();
         return parentPath;
      }

      @Override
      public PbOptional<LdapDirectory> getElement(final ConfigStatusConfiguration configuration) {
         // Only the LDAP directory table is searched; a record of the same name in another table
         // does not make this path resolve.
         return getObjectTable(configuration).ldapDirectories().get(getName(configuration));
      }

      // / {@inheritDoc}
      @Override
      public String getQualification() {
         return QUALIFIER;
      }

      // / {@inheritDoc}
      @Override
      public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
         // Reads the parent route afresh, exactly as the other fork directory variants do, so all
         // of them agree on the name for a given configuration.
         final PbOptional<TelephonyRouterRouteEstablish> parentObject = getParentPath().getElement(configuration);
         if (parentObject.isPresent()) {
            return parentObject.get().getForkDirectoryName();
         }
         return PbOptional.empty();
      }

      // / {@inheritDoc}
      @Override
      public ForkDirectoryAsLdapDirectoryPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
                                                                    final ConfigStatusConfiguration configuration) {
         final TelephonyRouterRouteEstablishPath<RE, BOE, ?> newParentPath = getParentPath()
               .relocate(baseObjectName, configuration);
         // The new instance keeps the LDAP variant, so the target table does not change under
         // relocation.
         return new ForkDirectoryAsLdapDirectoryPathImpl<>(newParentPath);
      }
   }

   /**
    * Fork directory variant whose target is a SIP registrar record. getName still reads the fork
    * directory name, so a SIP registrar and a directory of another kind that share that name would
    * both resolve.
    */
   final class ForkDirectoryAsSipRegistrarPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
         extends SubSipRegistrarPathImpl<RE, BOE, TelephonyRouterRouteEstablish> {
      public static final String QUALIFIER = TelephonyRouterRouteEstablish.Values.FORK_DIRECTORY_NAME.getAddress()
            .toString();

      ForkDirectoryAsSipRegistrarPathImpl(final TelephonyRouterRouteEstablishPath<RE, BOE, ?> parentPath) {
         super(parentPath);
      }

      // / {@inheritDoc}
      @Override
      public TelephonyRouterRouteEstablishPath<RE, BOE, ?> getParentPath() {
         final TelephonyRouterRouteEstablishPath<RE, BOE, ?> parentPath = (TelephonyRouterRouteEstablishPath<RE, BOE, ?>) super
               .getParentPath();
         return parentPath;
      }

      @Override
      public PbOptional<SipRegistrar> getElement(final ConfigStatusConfiguration configuration) {
         // Only the SIP registrar table is searched for the fork directory name.
         return getObjectTable(configuration).sipRegistrars().get(getName(configuration));
      }

      // / {@inheritDoc}
      @Override
      public String getQualification() {
         return QUALIFIER;
      }

      // / {@inheritDoc}
      @Override
      public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
         final PbOptional<TelephonyRouterRouteEstablish> parentObject = getParentPath().getElement(configuration);
         if (parentObject.isPresent()) {
            return parentObject.get().getForkDirectoryName();
         }
         return PbOptional.empty();
      }

      // / {@inheritDoc}
      @Override
      public ForkDirectoryAsSipRegistrarPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
                                                                   final ConfigStatusConfiguration configuration) {
         final TelephonyRouterRouteEstablishPath<RE, BOE, ?> newParentPath = getParentPath()
               .relocate(baseObjectName, configuration);
         // Only the parent changes on relocation; the target table stays the SIP registrar table.
         return new ForkDirectoryAsSipRegistrarPathImpl<>(newParentPath);
      }
   }

   /**
    * Fork directory variant that looks the name up among static dial string directories. It is the
    * fourth one probed by forkDirectoryPath in the implementation class.
    */
   final class ForkDirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
         extends SubStaticDialStringDirectoryPathImpl<RE, BOE, TelephonyRouterRouteEstablish> {
      public static final String QUALIFIER = TelephonyRouterRouteEstablish.Values.FORK_DIRECTORY_NAME.getAddress()
            .toString();

      ForkDirectoryAsStaticDialStringDirectoryPathImpl(final TelephonyRouterRouteEstablishPath<RE, BOE, ?> parentPath) {
         super(parentPath);
      }

      // / {@inheritDoc}
      @Override
      public TelephonyRouterRouteEstablishPath<RE, BOE, ?> getParentPath() {
         final TelephonyRouterRouteEstablishPath<RE, BOE, ?> parentPath = (TelephonyRouterRouteEstablishPath<RE, BOE, ?>) super
               .getParentPath();
         return parentPath;
      }

      @Override
      public PbOptional<StaticDialStringDirectory> getElement(final ConfigStatusConfiguration configuration) {
         // A match here counts only when the aggregate, LDAP and SIP registrar tables held no
         // record under the name, if the caller went through forkDirectoryPath.
         return getObjectTable(configuration).staticDialStringDirectories().get(getName(configuration));
      }

      // / {@inheritDoc}
      @Override
      public String getQualification() {
         return QUALIFIER;
      }

      // / {@inheritDoc}
      @Override
      public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
         final PbOptional<TelephonyRouterRouteEstablish> parentObject = getParentPath().getElement(configuration);
         if (parentObject.isPresent()) {
            // Reads the same fork directory name as the other four variants.
            return parentObject.get().getForkDirectoryName();
         }
         return PbOptional.empty();
      }

      // / {@inheritDoc}
      @Override
      public ForkDirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
                                                                                final ConfigStatusConfiguration configuration) {
         final TelephonyRouterRouteEstablishPath<RE, BOE, ?> newParentPath = getParentPath()
               .relocate(baseObjectName, configuration);
         return new ForkDirectoryAsStaticDialStringDirectoryPathImpl<>(newParentPath);
      }
   }

   /**
    * Fork directory variant for static user directories. It is the last variant that
    * forkDirectoryPath tries, so it is chosen there only when no other fork directory table holds
    * the name.
    */
   final class ForkDirectoryAsStaticUserDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
         extends SubStaticUserDirectoryPathImpl<RE, BOE, TelephonyRouterRouteEstablish> {
      public static final String QUALIFIER = TelephonyRouterRouteEstablish.Values.FORK_DIRECTORY_NAME.getAddress()
            .toString();

      ForkDirectoryAsStaticUserDirectoryPathImpl(final TelephonyRouterRouteEstablishPath<RE, BOE, ?> parentPath) {
         super(parentPath);
      }

      // / {@inheritDoc}
      @Override
      public TelephonyRouterRouteEstablishPath<RE, BOE, ?> getParentPath() {
         final TelephonyRouterRouteEstablishPath<RE, BOE, ?> parentPath = (TelephonyRouterRouteEstablishPath<RE, BOE, ?>) super
               .getParentPath();
         return parentPath;
      }

      @Override
      public PbOptional<StaticUserDirectory> getElement(final ConfigStatusConfiguration configuration) {
         // Only the static user directory table is searched.
         return getObjectTable(configuration).staticUserDirectories().get(getName(configuration));
      }

      // / {@inheritDoc}
      @Override
      public String getQualification() {
         return QUALIFIER;
      }

      // / {@inheritDoc}
      @Override
      public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
         final PbOptional<TelephonyRouterRouteEstablish> parentObject = getParentPath().getElement(configuration);
         if (parentObject.isPresent()) {
            return parentObject.get().getForkDirectoryName();
         }
         return PbOptional.empty();
      }

      // / {@inheritDoc}
      @Override
      public ForkDirectoryAsStaticUserDirectoryPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
                                                                          final ConfigStatusConfiguration configuration) {
         final TelephonyRouterRouteEstablishPath<RE, BOE, ?> newParentPath = getParentPath()
               .relocate(baseObjectName, configuration);
         // Only the parent changes on relocation; the static user variant is kept.
         return new ForkDirectoryAsStaticUserDirectoryPathImpl<>(newParentPath);
      }
   }

   /**
    * Child path for a reference with a single target type. The route's accept telephony stack name
    * is always looked up in the telephony stack table, so unlike the fork directory there is
    * nothing to choose between.
    */
   final class AcceptTelephonyStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
         extends SubTelephonyStackPathImpl<RE, BOE, TelephonyRouterRouteEstablish> {
      /**
       * Comes from the accept telephony stack name field, so it differs from the fork directory
       * qualifier and from the forwarder domain qualifier.
       */
      public static final String QUALIFIER = TelephonyRouterRouteEstablish.Values.ACCEPT_TELEPHONY_STACK_NAME.getAddress()
            .toString();

      AcceptTelephonyStackPathImpl(final TelephonyRouterRouteEstablishPath<RE, BOE, ?> parentPath) {
         super(parentPath);
      }

      // / {@inheritDoc}
      @Override
      public TelephonyRouterRouteEstablishPath<RE, BOE, ?> getParentPath() {
         final TelephonyRouterRouteEstablishPath<RE, BOE, ?> parentPath = (TelephonyRouterRouteEstablishPath<RE, BOE, ?>) super
               .getParentPath();
         return parentPath;
      }

      @Override
      public PbOptional<TelephonyStack> getElement(final ConfigStatusConfiguration configuration) {
         // The name read by getName is looked up in the telephony stack table only.
         return getObjectTable(configuration).telephonyStacks().get(getName(configuration));
      }

      // / {@inheritDoc}
      @Override
      public String getQualification() {
         return QUALIFIER;
      }

      // / {@inheritDoc}
      @Override
      public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
         final PbOptional<TelephonyRouterRouteEstablish> parentObject = getParentPath().getElement(configuration);
         if (parentObject.isPresent()) {
            // Reads the accepting telephony stack name rather than the fork directory name.
            return parentObject.get().getAcceptTelephonyStackName();
         }
         return PbOptional.empty();
      }

      // / {@inheritDoc}
      @Override
      public AcceptTelephonyStackPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
                                                            final ConfigStatusConfiguration configuration) {
         final TelephonyRouterRouteEstablishPath<RE, BOE, ?> newParentPath = getParentPath()
               .relocate(baseObjectName, configuration);
         // Relocates the parent and wraps it again; the referenced field stays the accept
         // telephony stack name.
         return new AcceptTelephonyStackPathImpl<>(newParentPath);
      }
   }

   /**
    * Child path for the accepting forwarder domain. The route's forwarder domain name is resolved
    * against the telephony forwarding stack table, not against a table of its own.
    */
   final class AcceptForwarderDomainPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
         extends SubTelephonyForwardingStackPathImpl<RE, BOE, TelephonyRouterRouteEstablish> {
      /**
       * Comes from the accept forwarder domain name field, which is distinct from the other two
       * route attributes followed in this interface.
       */
      public static final String QUALIFIER = TelephonyRouterRouteEstablish.Values.ACCEPT_FORWARDER_DOMAIN_NAME.getAddress()
            .toString();

      AcceptForwarderDomainPathImpl(final TelephonyRouterRouteEstablishPath<RE, BOE, ?> parentPath) {
         super(parentPath);
      }

      // / {@inheritDoc}
      @Override
      public TelephonyRouterRouteEstablishPath<RE, BOE, ?> getParentPath() {
         final TelephonyRouterRouteEstablishPath<RE, BOE, ?> parentPath = (TelephonyRouterRouteEstablishPath<RE, BOE, ?>) super
               .getParentPath();
         return parentPath;
      }

      @Override
      public PbOptional<TelephonyForwardingStack> getElement(final ConfigStatusConfiguration configuration) {
         // The forwarder domain name is looked up in the telephony forwarding stack table.
         return getObjectTable(configuration).telephonyForwardingStacks().get(getName(configuration));
      }

      // / {@inheritDoc}
      @Override
      public String getQualification() {
         return QUALIFIER;
      }

      // / {@inheritDoc}
      @Override
      public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
         final PbOptional<TelephonyRouterRouteEstablish> parentObject = getParentPath().getElement(configuration);
         if (parentObject.isPresent()) {
            // Reads the accepting forwarder domain name from the resolved route.
            return parentObject.get().getAcceptForwarderDomainName();
         }
         return PbOptional.empty();
      }

      // / {@inheritDoc}
      @Override
      public AcceptForwarderDomainPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
                                                             final ConfigStatusConfiguration configuration) {
         final TelephonyRouterRouteEstablishPath<RE, BOE, ?> newParentPath = getParentPath()
               .relocate(baseObjectName, configuration);
         // Returns a new instance bound to the relocated parent; this instance is unchanged.
         return new AcceptForwarderDomainPathImpl<>(newParentPath);
      }
   }
}
