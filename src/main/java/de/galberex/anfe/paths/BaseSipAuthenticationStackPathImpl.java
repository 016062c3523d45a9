/*
 * Resolves a SIP authentication stack, named by baseObjectName under a parent path, and hands out
 * typed child paths for its client user reference and its server user directory. Each child path
 * wraps this path as its parent, so it reaches configuration through the getElement defined here.
 * Concrete subclasses supply relocate, which points the path at another object name.
 * serverUserDirectoryPath checks the concrete directory kinds against one configuration to find
 * the one that actually exists.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class BaseSipAuthenticationStackPathImpl<RE, PE> extends BaseObjectChildPathImpl<RE, PE, SipAuthenticationStack>
      implements BaseSipAuthenticationStackPath<RE, PE> {

   /**
    * Passes SipAuthenticationStack.SORT to the base class together with the parent and the name,
    * so this path is tied to that kind of object record.
    */
   BaseSipAuthenticationStackPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName) {
      super(parentPath, baseObjectName,SipAuthenticationStack.SORT);
   }

   @Override
   public final PbOptional<SipAuthenticationStack> getElement(ConfigStatusConfiguration configuration) {
      PbArguments.checkNotNull(configuration, "configuration");
      return getObjectTable(configuration).sipAuthenticationStacks().get(baseObjectName);
   }

   /**
    * Narrows the return type so a relocated path still offers this class's child-path methods.
    */
   @Override
   public abstract BaseSipAuthenticationStackPathImpl<RE, PE> relocate(
         CsObjectRecordName baseObjectName,
         ConfigStatusConfiguration configuration);

   @Override
   public final UsrReferencePath<RE, SipAuthenticationStack, SipAuthenticationStack> clientUsrReferencePath() {
      return new ClientUsrReferencePathImpl<>(this);
   }

   @Override
   public PbOptional<? extends SubDirectoryPath<RE, SipAuthenticationStack, SipAuthenticationStack, ?>> serverUserDirectoryPath(
         ConfigStatusConfiguration configuration) {
      SubDirectoryPath<RE, SipAuthenticationStack, SipAuthenticationStack, ?> result;
      result = serverUserDirectoryAsAggregateDirectoryPath();
      // Each check runs getElement against the same configuration. A new candidate path is created
      // even when it is discarded. For example, if only the DB directory resolves, the aggregate
      // and LDAP checks come back empty and the DB path is returned.
      if (result.getElement(configuration).isPresent()) {
         return PbOptional.of(result);
      }
      result = serverUserDirectoryAsLdapDirectoryPath();
      if (result.getElement(configuration).isPresent()) {
         return PbOptional.of(result);
      }
      result = serverUserDirectoryAsDbDirectoryPath();
      if (result.getElement(configuration).isPresent()) {
         return PbOptional.of(result);
      }
      result = serverUserDirectoryAsSipRegistrarPath();
      if (result.getElement(configuration).isPresent()) {
         return PbOptional.of(result);
      }
      result = serverUserDirectoryAsAzureActiveDirectoryPath();
      if (result.getElement(configuration).isPresent()) {
         return PbOptional.of(result);
      }
      result = serverUserDirectoryAsStaticDialStringDirectoryPath();
      if (result.getElement(configuration).isPresent()) {
         return PbOptional.of(result);
      }
      result = serverUserDirectoryAsStaticUserDirectoryPath();
      if (result.getElement(configuration).isPresent()) {
         return PbOptional.of(result);
      }
      // Reached only when none of the seven candidates resolves an element in this configuration.
      return PbOptional.empty();
   }

   /**
    * Each factory method from here on creates a new path with this path as its parent on every
    * call, without consulting any configuration, so the returned path may resolve to nothing.
    */
   @Override
   public final SubAggregateDirectoryPath<RE, SipAuthenticationStack, SipAuthenticationStack>
   serverUserDirectoryAsAggregateDirectoryPath() {
      return new UserDirectoryAsAggregateDirectoryPathImpl<>(this);
   }

   @Override
   public final SubDbDirectoryPath<RE, SipAuthenticationStack, SipAuthenticationStack> serverUserDirectoryAsDbDirectoryPath() {
      return new UserDirectoryAsDbDirectoryPathImpl<>(this);
   }

   @Override
   public final SubLdapDirectoryPath<RE, SipAuthenticationStack, SipAuthenticationStack>
   serverUserDirectoryAsLdapDirectoryPath() {
      return new UserDirectoryAsLdapDirectoryPathImpl<>(this);
   }

   @Override
   public final SubSipRegistrarPath<RE, SipAuthenticationStack, SipAuthenticationStack>
   serverUserDirectoryAsSipRegistrarPath() {
      return new UserDirectoryAsSipRegistrarPathImpl<>(this);
   }

   @Override
   public final SubStaticDialStringDirectoryPath<RE, SipAuthenticationStack, SipAuthenticationStack>
   serverUserDirectoryAsStaticDialStringDirectoryPath() {
      return new UserDirectoryAsStaticDialStringDirectoryPathImpl<>(this);
   }

   @Override
   public final SubStaticUserDirectoryPath<RE, SipAuthenticationStack, SipAuthenticationStack>
   serverUserDirectoryAsStaticUserDirectoryPath() {
      return new UserDirectoryAsStaticUserDirectoryPathImpl<>(this);
   }

   @Override
   public final SubAzureActiveDirectoryPath<RE, SipAuthenticationStack, SipAuthenticationStack>
   serverUserDirectoryAsAzureActiveDirectoryPath() {
      return new UserDirectoryAsAzureActiveDirectoryPathImpl<>(this);
   }

}
