/*
 * Navigates from a DirectoryRouteSupervision to the directory that its config names, with one
 * nested path class for each of seven directory kinds. Each class resolves its element in two
 * steps. It asks the parent path for the supervision, reads the directory name from the
 * supervision's config, then looks that name up in the matching table of the object table that
 * getObjectTable returns. When the parent finds no supervision, the name and so the element come
 * out empty. relocate always relocates the parent first and wraps the result in a new instance.
 * All seven classes report the same qualifier, built from the DIRECTORY_NAME option address.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectory;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.db_directory.DbDirectory;
import de.galberex.anfe.config.directory_route_supervision.DirectoryRouteSupervision;
import de.galberex.anfe.config.directory_route_supervision.DirectoryRouteSupervisionOptions;
import de.galberex.anfe.config.ldap_directory.LdapDirectory;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.static_dial_string_directory.StaticDialStringDirectory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * RE, BOE and PE pass through unchanged to every sub path, while the element type is fixed to
 * DirectoryRouteSupervision, so each directory sub path below sees that supervision as its parent
 * element.
 */
public interface DirectoryRouteSupervisionPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends RouteSupervisionCollectionPath<RE, BOE, PE, DirectoryRouteSupervision> {

  /**
   * Narrows the inherited relocate so that moving to another base object yields a
   * DirectoryRouteSupervisionPath again. The nested classes rely on this to rebuild themselves on
   * the relocated parent.
   */
  @Override
  public DirectoryRouteSupervisionPath<RE, BOE, PE> relocate(
      CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

  /**
   * Gives the referenced directory as a sub directory path whose concrete kind is left open by the
   * wildcard. Unlike the typed accessors below, it takes the configuration and wraps its result in
   * PbOptional, so callers must handle the empty case.
   */
  public PbOptional<? extends SubDirectoryPath<RE, BOE, DirectoryRouteSupervision, ?>> directoryPath(
      ConfigStatusConfiguration configuration);

  /**
   * One typed accessor per directory kind, each returning a path that treats the supervision's
   * directory name as a reference to that kind. None of them takes a configuration, so any lookup
   * happens later through the returned path.
   */
  public SubAggregateDirectoryPath<RE, BOE, DirectoryRouteSupervision>
      directoryAsAggregateDirectoryPath();

  public SubAzureActiveDirectoryPath<RE, BOE, DirectoryRouteSupervision>
      directoryAsAzureActiveDirectoryPath();

  public SubDbDirectoryPath<RE, BOE, DirectoryRouteSupervision>
      directoryAsDbDirectoryPath();

  public SubLdapDirectoryPath<RE, BOE, DirectoryRouteSupervision>
      directoryAsLdapDirectoryPath();

  public SubSipRegistrarPath<RE, BOE, DirectoryRouteSupervision>
      directoryAsSipRegistrarPath();

  public SubStaticDialStringDirectoryPath<RE, BOE, DirectoryRouteSupervision>
      directoryAsStaticDialStringDirectoryPath();

  public SubStaticUserDirectoryPath<RE, BOE, DirectoryRouteSupervision>
      directoryAsStaticUserDirectoryPath();

  /**
   * Path from a supervision to the AggregateDirectory its directory name refers to. The parent
   * path is the supervision path that it is constructed from.
   */
  static final class DirectoryAsAggregateDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends SubAggregateDirectoryPathImpl<RE, BOE, DirectoryRouteSupervision> {

    /**
     * getQualification returns this string, so the path is qualified by the option that holds the
     * directory reference. Every sibling class computes the identical value.
     */
    public static final String QUALIFIER = DirectoryRouteSupervisionOptions.Values.DIRECTORY_NAME.getAddress()
        .toString();

    /**
     * Package-private, so instances are made only within this package. Accepting only a
     * DirectoryRouteSupervisionPath is what lets getParentPath narrow the superclass result back
     * to that type.
     */
    DirectoryAsAggregateDirectoryPathImpl(
        DirectoryRouteSupervisionPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public DirectoryRouteSupervisionPath<RE, BOE, ?> getParentPath() {
      // The cast restores the parent type that the constructor demanded, so that getName can call
      // getElement and get a DirectoryRouteSupervision back.
      DirectoryRouteSupervisionPath<RE, BOE, ?> parentPath = (DirectoryRouteSupervisionPath<RE, BOE, ?>) super
          .getParentPath();
      return parentPath;
    }

    @Override
    public PbOptional<AggregateDirectory> getElement(
        ConfigStatusConfiguration configuration) {
      // The name comes from getName and may be empty; it is passed straight to the aggregate
      // directory table. Example: a supervision whose config names directory D yields whatever
      // aggregateDirectorys holds under D in that configuration.
      return getObjectTable(configuration).aggregateDirectorys()
          .get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(
        ConfigStatusConfiguration configuration) {
      // Uses the same configuration as the caller, so the name always reflects the supervision as
      // it stands in that configuration.
      PbOptional<DirectoryRouteSupervision> parentObject = getParentPath()
          .getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get()
            .getConfig()
            .getDirectoryName();
      } else {
        // With no supervision there is no name to follow, so the path resolves to empty instead of
        // failing.
        return PbOptional.empty();
      }
    }

    @Override
    public DirectoryAsAggregateDirectoryPathImpl<RE, BOE> relocate(
        CsObjectRecordName baseObjectName,
        ConfigStatusConfiguration configuration) {
      // The class has no instance fields of its own, so relocating only means relocating the
      // parent. The existing path is left unchanged, and a new wrapper is returned.
      final DirectoryRouteSupervisionPath<RE, BOE, ?> newParentPath =
          getParentPath().relocate(baseObjectName, configuration);
      return new DirectoryAsAggregateDirectoryPathImpl<>(newParentPath);
    }

  }

  /**
   * Same navigation as the aggregate variant, but the name is looked up among Azure Active
   * Directory entries; only the table accessor and the element type differ.
   */
  static final class DirectoryAsAzureActiveDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends SubAzureActiveDirectoryPathImpl<RE, BOE, DirectoryRouteSupervision> {

    public static final String QUALIFIER = DirectoryRouteSupervisionOptions.Values.DIRECTORY_NAME.getAddress()
        .toString();

    DirectoryAsAzureActiveDirectoryPathImpl(
        DirectoryRouteSupervisionPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public DirectoryRouteSupervisionPath<RE, BOE, ?> getParentPath() {
      // Narrowing in one step works because the constructor takes only a
      // DirectoryRouteSupervisionPath.
      return (DirectoryRouteSupervisionPath<RE, BOE, ?>) super.getParentPath();
    }

    @Override
    public PbOptional<AzureActiveDirectory> getElement(
        ConfigStatusConfiguration configuration) {
      // An empty name from getName, for example when the parent supervision is missing, is passed
      // unchanged into azureActiveDirectories.
      return getObjectTable(configuration).azureActiveDirectories()
          .get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(
        ConfigStatusConfiguration configuration) {
      PbOptional<DirectoryRouteSupervision> parentObject = getParentPath()
          .getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get()
            .getConfig()
            .getDirectoryName();
      } else {
        // An empty parent element gives an empty name here, exactly as in the sibling classes.
        return PbOptional.empty();
      }
    }

    @Override
    public DirectoryAsAzureActiveDirectoryPathImpl<RE, BOE> relocate(
        CsObjectRecordName baseObjectName,
        ConfigStatusConfiguration configuration) {
      // The parent is relocated first, since every lookup in this class starts from it.
      final DirectoryRouteSupervisionPath<RE, BOE, ?> newParentPath =
          getParentPath().relocate(baseObjectName, configuration);
      return new DirectoryAsAzureActiveDirectoryPathImpl<>(newParentPath);
    }

  }

  /**
   * Variant that resolves the supervision's directory name in the DB directory table.
   */
  static final class DirectoryAsDbDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends SubDbDirectoryPathImpl<RE, BOE, DirectoryRouteSupervision> {

    public static final String QUALIFIER = DirectoryRouteSupervisionOptions.Values.DIRECTORY_NAME.getAddress()
        .toString();

    DirectoryAsDbDirectoryPathImpl(DirectoryRouteSupervisionPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public DirectoryRouteSupervisionPath<RE, BOE, ?> getParentPath() {
      return (DirectoryRouteSupervisionPath<RE, BOE, ?>) super.getParentPath();
    }

    @Override
    public PbOptional<DbDirectory> getElement(
        ConfigStatusConfiguration configuration) {
      // Keyed by the supervision's directory name, so the result changes whenever that config
      // entry is edited.
      return getObjectTable(configuration).dbDirectories()
          .get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(
        ConfigStatusConfiguration configuration) {
      PbOptional<DirectoryRouteSupervision> parentObject = getParentPath()
          .getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get()
            .getConfig()
            .getDirectoryName();
      } else {
        // A missing supervision yields an empty name rather than an exception.
        return PbOptional.empty();
      }
    }

    @Override
    public DirectoryAsDbDirectoryPathImpl<RE, BOE> relocate(
        CsObjectRecordName baseObjectName,
        ConfigStatusConfiguration configuration) {
      final DirectoryRouteSupervisionPath<RE, BOE, ?> newParentPath =
          getParentPath().relocate(baseObjectName, configuration);
      return new DirectoryAsDbDirectoryPathImpl<>(newParentPath);
    }

  }

  /**
   * Variant that resolves the directory name against the LDAP directory table.
   */
  static final class DirectoryAsLdapDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends SubLdapDirectoryPathImpl<RE, BOE, DirectoryRouteSupervision> {

    public static final String QUALIFIER = DirectoryRouteSupervisionOptions.Values.DIRECTORY_NAME.getAddress()
        .toString();

    DirectoryAsLdapDirectoryPathImpl(
        DirectoryRouteSupervisionPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public DirectoryRouteSupervisionPath<RE, BOE, ?> getParentPath() {
      DirectoryRouteSupervisionPath<RE, BOE, ?> parentPath = (DirectoryRouteSupervisionPath<RE, BOE, ?>) super
          .getParentPath();
      return parentPath;
    }

    @Override
    public PbOptional<LdapDirectory> getElement(
        ConfigStatusConfiguration configuration) {
      // Same two-step resolution: parent supervision, then its directory name, then
      // ldapDirectories.
      return getObjectTable(configuration).ldapDirectories()
          .get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(
        ConfigStatusConfiguration configuration) {
      PbOptional<DirectoryRouteSupervision> parentObject = getParentPath()
          .getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get()
            .getConfig()
            .getDirectoryName();
      } else {
        return PbOptional.empty();
      }
    }

    /**
     * The result carries the same type parameters as this path; only the parent, and through it
     * the base object, changes.
     */
    @Override
    public DirectoryAsLdapDirectoryPathImpl<RE, BOE> relocate(
        CsObjectRecordName baseObjectName,
        ConfigStatusConfiguration configuration) {
      final DirectoryRouteSupervisionPath<RE, BOE, ?> newParentPath =
          getParentPath().relocate(baseObjectName, configuration);
      return new DirectoryAsLdapDirectoryPathImpl<>(newParentPath);
    }

  }

  /**
   * Variant in which the directory reference is resolved as a SIP registrar.
   */
  static final class DirectoryAsSipRegistrarPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends SubSipRegistrarPathImpl<RE, BOE, DirectoryRouteSupervision> {

    public static final String QUALIFIER = DirectoryRouteSupervisionOptions.Values.DIRECTORY_NAME.getAddress()
        .toString();

    DirectoryAsSipRegistrarPathImpl(
        DirectoryRouteSupervisionPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public DirectoryRouteSupervisionPath<RE, BOE, ?> getParentPath() {
      DirectoryRouteSupervisionPath<RE, BOE, ?> parentPath = (DirectoryRouteSupervisionPath<RE, BOE, ?>) super
          .getParentPath();
      return parentPath;
    }

    @Override
    public PbOptional<SipRegistrar> getElement(
        ConfigStatusConfiguration configuration) {
      // The lookup goes to sipRegistrars, so a name that is present only in some other directory
      // table does not resolve through this path.
      return getObjectTable(configuration).sipRegistrars()
          .get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(
        ConfigStatusConfiguration configuration) {
      PbOptional<DirectoryRouteSupervision> parentObject = getParentPath()
          .getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get()
            .getConfig()
            .getDirectoryName();
      } else {
        // Empty when the parent supervision cannot be found in this configuration.
        return PbOptional.empty();
      }
    }

    @Override
    public DirectoryAsSipRegistrarPathImpl<RE, BOE> relocate(
        CsObjectRecordName baseObjectName,
        ConfigStatusConfiguration configuration) {
      final DirectoryRouteSupervisionPath<RE, BOE, ?> newParentPath =
          getParentPath().relocate(baseObjectName, configuration);
      return new DirectoryAsSipRegistrarPathImpl<>(newParentPath);
    }

  }

  /**
   * Variant that resolves the directory name in the static dial string directory table.
   */
  static final class DirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends
      SubStaticDialStringDirectoryPathImpl<RE, BOE, DirectoryRouteSupervision> {

    public static final String QUALIFIER = DirectoryRouteSupervisionOptions.Values.DIRECTORY_NAME.getAddress()
        .toString();

    DirectoryAsStaticDialStringDirectoryPathImpl(
        DirectoryRouteSupervisionPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public DirectoryRouteSupervisionPath<RE, BOE, ?> getParentPath() {
      DirectoryRouteSupervisionPath<RE, BOE, ?> parentPath = (DirectoryRouteSupervisionPath<RE, BOE, ?>) super
          .getParentPath();
      return parentPath;
    }

    @Override
    public PbOptional<StaticDialStringDirectory> getElement(
        ConfigStatusConfiguration configuration) {
      // Uses the name from getName below, which depends on the parent supervision being present.
      return getObjectTable(configuration).staticDialStringDirectories()
          .get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(
        ConfigStatusConfiguration configuration) {
      PbOptional<DirectoryRouteSupervision> parentObject = getParentPath()
          .getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get()
            .getConfig()
            .getDirectoryName();
      } else {
        return PbOptional.empty();
      }
    }

    @Override
    public DirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE> relocate(
        CsObjectRecordName baseObjectName,
        ConfigStatusConfiguration configuration) {
      // Relocating the parent also moves the base object that the new wrapper reads the
      // supervision from.
      final DirectoryRouteSupervisionPath<RE, BOE, ?> newParentPath =
          getParentPath().relocate(baseObjectName, configuration);
      return new DirectoryAsStaticDialStringDirectoryPathImpl<>(newParentPath);
    }

  }

  /**
   * Variant that resolves the directory name in the static user directory table.
   */
  static final class DirectoryAsStaticUserDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends SubStaticUserDirectoryPathImpl<RE, BOE, DirectoryRouteSupervision> {

    public static final String QUALIFIER = DirectoryRouteSupervisionOptions.Values.DIRECTORY_NAME.getAddress()
        .toString();

    DirectoryAsStaticUserDirectoryPathImpl(
        DirectoryRouteSupervisionPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public DirectoryRouteSupervisionPath<RE, BOE, ?> getParentPath() {
      DirectoryRouteSupervisionPath<RE, BOE, ?> parentPath = (DirectoryRouteSupervisionPath<RE, BOE, ?>) super
          .getParentPath();
      return parentPath;
    }

    @Override
    public PbOptional<StaticUserDirectory> getElement(
        ConfigStatusConfiguration configuration) {
      // Looks up staticUserDirectories with the possibly empty name taken from the parent
      // supervision's config.
      return getObjectTable(configuration).staticUserDirectories()
          .get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(
        ConfigStatusConfiguration configuration) {
      PbOptional<DirectoryRouteSupervision> parentObject = getParentPath()
          .getElement(configuration);
      // Only a present supervision is asked for its config, so getConfig is never called on an
      // empty optional.
      if (parentObject.isPresent()) {
        return parentObject.get()
            .getConfig()
            .getDirectoryName();
      } else {
        return PbOptional.empty();
      }
    }

    @Override
    public DirectoryAsStaticUserDirectoryPathImpl<RE, BOE> relocate(
        CsObjectRecordName baseObjectName,
        ConfigStatusConfiguration configuration) {
      // The new path wraps the relocated parent; nothing else carries over.
      final DirectoryRouteSupervisionPath<RE, BOE, ?> newParentPath =
          getParentPath().relocate(baseObjectName, configuration);
      return new DirectoryAsStaticUserDirectoryPathImpl<>(newParentPath);
    }

  }

}
