/*
 * Turns a UsraggBackend sub-object's directory-name reference into typed paths for the five kinds
 * of object that name may denote. Each nested implementation reads the name from the parent
 * backend element on every lookup and then reads one kind's table of the object table, so nothing
 * is cached and results follow the configuration passed in. All five share the reference field's
 * qualifier and relocate by rebuilding only their parent. Callers that do not know the kind use
 * directoryPath; callers that do pick one typed accessor.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.ldap_directory.LdapDirectory;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.static_dial_string_directory.StaticDialStringDirectory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.usragg.UsraggBackend;

/**
 * Path to a UsraggBackend sub-object. Its directory reference names one object that may be any of
 * five kinds, so a typed sub-path is offered per kind.
 */
public interface UsraggBackendPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends
    SubObjectBasedChildPath<RE, BOE, PE, UsraggBackend> {

  /**
   * Narrowing the return type lets each nested relocate pass the result straight to its
   * constructor, which accepts only a UsraggBackendPath.
   */
  @Override
  UsraggBackendPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration);

  /**
   * Returns the first typed directory path whose element exists in the configuration, or empty
   * when none does.
   */
  PbOptional<? extends SubDirectoryPath<RE, BOE, UsraggBackend, ?>> directoryPath(
      ConfigStatusConfiguration configuration);

  /**
   * The typed accessors do not check that the named object really is of their kind; a mismatched
   * kind simply makes that path's getElement empty.
   */
  SubAggregateDirectoryPath<RE, BOE, UsraggBackend> directoryAsAggregateDirectoryPath();

  /**
   * Reads the same reference as the aggregate accessor but resolves it against LDAP directories.
   */
  SubLdapDirectoryPath<RE, BOE, UsraggBackend> directoryAsLdapDirectoryPath();

  SubSipRegistrarPath<RE, BOE, UsraggBackend> directoryAsSipRegistrarPath();

  SubStaticDialStringDirectoryPath<RE, BOE, UsraggBackend> directoryAsStaticDialStringDirectoryPath();

  SubStaticUserDirectoryPath<RE, BOE, UsraggBackend> directoryAsStaticUserDirectoryPath();

  /**
   * Resolves the backend's directory name against the aggregate directory table. All five typed
   * paths share one qualifier, so they differ only in the table they read.
   */
  final class DirectoryAsAggregateDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends
      SubAggregateDirectoryPathImpl<RE, BOE, UsraggBackend> {

    /**
     * Same qualifier in every typed directory path: the qualifier is the reference field, not the
     * target kind.
     */
    public static final String QUALIFIER = UsraggBackend.Values.DIRECTORY_NAME.getAddress().toString();

    /**
     * Package-private, so these paths are created by the backend path accessors in this package
     * rather than by outside callers.
     */
    DirectoryAsAggregateDirectoryPathImpl(UsraggBackendPath<RE, BOE, ?> parentPath) {
      // The parent is stored by the superclass; getParentPath below reads it back with the
      // narrower backend type.
      super(parentPath);
    }

    @Override
    public UsraggBackendPath<RE, BOE, ?> getParentPath() {
      // The constructor only accepts a UsraggBackendPath, so this cast cannot fail for instances
      // built here.
      final UsraggBackendPath<RE, BOE, ?> parentPath = (UsraggBackendPath<RE, BOE, ?>) super.
          getParentPath();
      return parentPath;
    }

    @Override
    public PbOptional<AggregateDirectory> getElement(ConfigStatusConfiguration configuration) {
      // An empty name, or a name not present in this table, yields an empty result.
      return getObjectTable(configuration).aggregateDirectorys().get(getName(configuration));
    }

    @Override
    public String getQualification() {
      // Constant per class, so two instances over different backends still report the same
      // qualification.
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      // Without a parent backend element there is no reference to follow, so the name is empty.
      final PbOptional<UsraggBackend> parentObject = getParentPath().getElement(configuration);
      // For example, a present backend whose directory name is set returns that name; a missing
      // backend returns empty, and getElement then looks up an empty name.
      if (parentObject.isPresent()) {
        return parentObject.get().getDirectoryName();
      } else {
        return PbOptional.empty();
      }
    }

    @Override
    public DirectoryAsAggregateDirectoryPathImpl<RE, BOE> relocate(
        CsObjectRecordName baseObjectName,
        ConfigStatusConfiguration configuration) {
      // Only the parent is relocated; the directory name is re-read from the relocated backend on
      // each lookup.
      final UsraggBackendPath<RE, BOE, ?> newParentPath = getParentPath()
          .relocate(baseObjectName, configuration);
      // A new instance is returned and this path is left unchanged, so a path can be relocated
      // several times from the same original.
      return new DirectoryAsAggregateDirectoryPathImpl<>(newParentPath);
    }

  }

  /**
   * Resolves the backend's directory name against the LDAP directory table.
   */
  final class DirectoryAsLdapDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends
      SubLdapDirectoryPathImpl<RE, BOE, UsraggBackend> {

    /**
     * Holds the same value as the aggregate QUALIFIER because both read the same DIRECTORY_NAME
     * field.
     */
    public static final String QUALIFIER = UsraggBackend.Values.DIRECTORY_NAME.getAddress().toString();

    /**
     * Created by directoryAsLdapDirectoryPath with the calling backend path as parent.
     */
    DirectoryAsLdapDirectoryPathImpl(UsraggBackendPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public UsraggBackendPath<RE, BOE, ?> getParentPath() {
      // Narrowing the stored parent back to a backend path lets getName call getElement and
      // receive a UsraggBackend.
      final UsraggBackendPath<RE, BOE, ?> parentPath = (UsraggBackendPath<RE, BOE, ?>) super.
          getParentPath();
      return parentPath;
    }

    @Override
    public PbOptional<LdapDirectory> getElement(ConfigStatusConfiguration configuration) {
      // If the referenced name exists only among SIP registrars, this lookup is empty while the
      // SIP registrar path's lookup is present.
      return getObjectTable(configuration).ldapDirectories().get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      // The parent element is resolved again on each call, so every getElement here repeats the
      // whole parent lookup.
      final PbOptional<UsraggBackend> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getDirectoryName();
      } else {
        return PbOptional.empty();
      }
    }

    @Override
    public DirectoryAsLdapDirectoryPathImpl<RE, BOE> relocate(
        CsObjectRecordName baseObjectName,
        ConfigStatusConfiguration configuration) {
      final UsraggBackendPath<RE, BOE, ?> newParentPath = getParentPath()
          .relocate(baseObjectName, configuration);
      // Returning the concrete LDAP type keeps relocated paths usable without casting.
      return new DirectoryAsLdapDirectoryPathImpl<>(newParentPath);
    }

  }

  /**
   * Resolves the backend's directory name against the SIP registrar table.
   */
  final class DirectoryAsSipRegistrarPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends
      SubSipRegistrarPathImpl<RE, BOE, UsraggBackend> {

    /**
     * Shared with the other four kinds; the kind is decided by the class, not by the qualifier.
     */
    public static final String QUALIFIER = UsraggBackend.Values.DIRECTORY_NAME.getAddress().toString();

    /**
     * The parent must be the backend that holds the reference, since getName reads
     * getDirectoryName from its element.
     */
    DirectoryAsSipRegistrarPathImpl(UsraggBackendPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public UsraggBackendPath<RE, BOE, ?> getParentPath() {
      // The cast holds for every instance, because the only constructor takes a UsraggBackendPath.
      final UsraggBackendPath<RE, BOE, ?> parentPath = (UsraggBackendPath<RE, BOE, ?>) super.
          getParentPath();
      return parentPath;
    }

    @Override
    public PbOptional<SipRegistrar> getElement(ConfigStatusConfiguration configuration) {
      // Third table probed by directoryPath, so this result is only chosen there when neither the
      // aggregate nor the LDAP table has the name.
      return getObjectTable(configuration).sipRegistrars().get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      // Returns the raw reference even when no SIP registrar by that name exists; only getElement
      // tells whether it resolves.
      final PbOptional<UsraggBackend> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getDirectoryName();
      } else {
        return PbOptional.empty();
      }
    }

    @Override
    public DirectoryAsSipRegistrarPathImpl<RE, BOE> relocate(
        CsObjectRecordName baseObjectName,
        ConfigStatusConfiguration configuration) {
      // Delegates relocation entirely to the backend path, which chooses the new base object.
      final UsraggBackendPath<RE, BOE, ?> newParentPath = getParentPath()
          .relocate(baseObjectName, configuration);
      return new DirectoryAsSipRegistrarPathImpl<>(newParentPath);
    }

  }

  /**
   * Resolves the backend's directory name against the static dial string directory table.
   */
  final class DirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends
      SubStaticDialStringDirectoryPathImpl<RE, BOE, UsraggBackend> {

    /**
     * Same reference field as the other kinds, so this value equals the other QUALIFIER constants.
     */
    public static final String QUALIFIER = UsraggBackend.Values.DIRECTORY_NAME.getAddress().toString();

    DirectoryAsStaticDialStringDirectoryPathImpl(UsraggBackendPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public UsraggBackendPath<RE, BOE, ?> getParentPath() {
      final UsraggBackendPath<RE, BOE, ?> parentPath = (UsraggBackendPath<RE, BOE, ?>) super.
          getParentPath();
      return parentPath;
    }

    @Override
    public PbOptional<StaticDialStringDirectory> getElement(ConfigStatusConfiguration configuration) {
      // Fourth table probed by directoryPath; a name also present in an earlier table is never
      // reported as a static dial string directory there.
      return getObjectTable(configuration).staticDialStringDirectories().get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      // An absent backend or an unset directory name both end as an empty name and thus an empty
      // element.
      final PbOptional<UsraggBackend> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getDirectoryName();
      } else {
        return PbOptional.empty();
      }
    }

    @Override
    public DirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE> relocate(
        CsObjectRecordName baseObjectName,
        ConfigStatusConfiguration configuration) {
      final UsraggBackendPath<RE, BOE, ?> newParentPath = getParentPath()
          .relocate(baseObjectName, configuration);
      // The new path keeps no link to this one; it only shares the relocated parent.
      return new DirectoryAsStaticDialStringDirectoryPathImpl<>(newParentPath);
    }

  }

  /**
   * Resolves the backend's directory name against the static user directory table.
   */
  final class DirectoryAsStaticUserDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends
      SubStaticUserDirectoryPathImpl<RE, BOE, UsraggBackend> {

    /**
     * Identical to the other QUALIFIER constants, since the qualifier names the reference field.
     */
    public static final String QUALIFIER = UsraggBackend.Values.DIRECTORY_NAME.getAddress().toString();

    DirectoryAsStaticUserDirectoryPathImpl(UsraggBackendPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public UsraggBackendPath<RE, BOE, ?> getParentPath() {
      final UsraggBackendPath<RE, BOE, ?> parentPath = (UsraggBackendPath<RE, BOE, ?>) super.
          getParentPath();
      return parentPath;
    }

    @Override
    public PbOptional<StaticUserDirectory> getElement(ConfigStatusConfiguration configuration) {
      // Last table probed by directoryPath; if this is also empty, directoryPath returns empty.
      return getObjectTable(configuration).staticUserDirectories().get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      // The name is never cached, so changing the backend's reference in a later configuration
      // changes the result.
      final PbOptional<UsraggBackend> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getDirectoryName();
      } else {
        return PbOptional.empty();
      }
    }

    @Override
    public DirectoryAsStaticUserDirectoryPathImpl<RE, BOE> relocate(
        CsObjectRecordName baseObjectName,
        ConfigStatusConfiguration configuration) {
      final UsraggBackendPath<RE, BOE, ?> newParentPath = getParentPath()
          .relocate(baseObjectName, configuration);
      // Relocates through the parent, so the directory name is re-read from the relocated backend
      // on each lookup.
      return new DirectoryAsStaticUserDirectoryPathImpl<>(newParentPath);
    }

  }

}
