/*
 * Models a child path over a collection holding several directory kinds, with one factory method
 * per kind plus a generic objectPath that takes the sort. Six nested final classes are the
 * concrete per-kind paths. Each keeps the parent path it was created from and answers
 * getObjectTable by asking that parent for its element under a configuration. Each relocates by
 * building a new instance of the same class under the same parent with a new base object name. No
 * nested class holds state beyond what its constructor passes to its base class.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

public interface DirectoryCollectionChildPath<RE, PE> extends ObjectCollectionChildPath<RE, PE, Directory<?, ?>> {

  /**
   * Returns a path whose directory type depends on sort, so callers who know the kind in advance
   * should use the typed methods below to keep the exact return type.
   */
  @Override
  BaseDirectoryPath<RE, ConfigStatusObjectTable, ? extends Directory<?, ?>> objectPath(final PbSort sort, final CsObjectRecordName baseObjectName);

  /**
   * The typed factories each return the path for one directory kind, with no sort lookup; the base
   * object name is used as given.
   */
  BaseAggregateDirectoryPath<RE, ConfigStatusObjectTable> aggregateDirectoryObjectPath(final CsObjectRecordName baseObjectName);

  BaseAzureActiveDirectoryPath<RE, ConfigStatusObjectTable> azureActiveDirectoryObjectPath(final CsObjectRecordName baseObjectName);

  BaseDbDirectoryPath<RE, ConfigStatusObjectTable> dbDirectoryObjectPath(final CsObjectRecordName baseObjectName);

  BaseLdapDirectoryPath<RE, ConfigStatusObjectTable> ldapDirectoryObjectPath(final CsObjectRecordName baseObjectName);

  BaseStaticDialStringDirectoryPath<RE, ConfigStatusObjectTable> staticDialStringDirectoryObjectPath(final CsObjectRecordName baseObjectName);

  BaseStaticUserDirectoryPath<RE, ConfigStatusObjectTable> staticUserDirectoryObjectPath(final CsObjectRecordName baseObjectName);

  final class AggregateDirectoryPathImpl<RE> extends BaseAggregateDirectoryPathImpl<RE, ConfigStatusObjectTable> {

    /**
     * Package-private, so only code in this package can create it; the factories in
     * DirectoryCollectionChildPathImpl pass the collection child path as parent.
     */
    AggregateDirectoryPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath, final CsObjectRecordName baseObjectName) {
      super(parentPath, baseObjectName);
    }

    @Override
    public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration) {
      // A null configuration fails here, before the parent is asked for anything.
      PbArguments.checkNotNull(configuration, "configuration");
      // The parent's element is itself the object table, so a directory's table is the one its
      // collection resolves to.
      return this.parentPath.getElement(configuration);
    }

    /**
     * The return type is narrowed to this class, so a chain of relocate calls keeps the aggregate
     * directory type.
     */
    @Override
    public AggregateDirectoryPathImpl<RE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
      // Only the base object name changes; the new path still hangs under the same parent, so it
      // reads the same table.
      return new AggregateDirectoryPathImpl<>(this.parentPath, baseObjectName);
    }

  }

  /**
   * Mirrors AggregateDirectoryPathImpl for its own directory kind; the per-kind classes differ
   * only in the base class they extend and the type relocate returns.
   */
  final class AzureActiveDirectoryPathImpl<RE> extends BaseAzureActiveDirectoryPathImpl<RE, ConfigStatusObjectTable> {

    AzureActiveDirectoryPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath, final CsObjectRecordName baseObjectName) {
      super(parentPath, baseObjectName);
    }

    @Override
    public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration) {
      PbArguments.checkNotNull(configuration, "configuration");
      return this.parentPath.getElement(configuration);
    }

    @Override
    public AzureActiveDirectoryPathImpl<RE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
      return new AzureActiveDirectoryPathImpl<>(this.parentPath, baseObjectName);
    }

  }

  final class DbDirectoryPathImpl<RE> extends BaseDbDirectoryPathImpl<RE, ConfigStatusObjectTable> {

    DbDirectoryPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath, final CsObjectRecordName baseObjectName) {
      super(parentPath, baseObjectName);
    }

    @Override
    public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration) {
      PbArguments.checkNotNull(configuration, "configuration");
      return this.parentPath.getElement(configuration);
    }

    @Override
    public DbDirectoryPathImpl<RE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
      return new DbDirectoryPathImpl<>(this.parentPath, baseObjectName);
    }

  }

  final class LdapDirectoryPathImpl<RE> extends BaseLdapDirectoryPathImpl<RE, ConfigStatusObjectTable> {

    LdapDirectoryPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath, final CsObjectRecordName baseObjectName) {
      super(parentPath, baseObjectName);
    }

    @Override
    public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration) {
      PbArguments.checkNotNull(configuration, "configuration");
      return this.parentPath.getElement(configuration);
    }

    @Override
    public LdapDirectoryPathImpl<RE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
      return new LdapDirectoryPathImpl<>(this.parentPath, baseObjectName);
    }

  }

  /**
   * Like the other nested classes, it checks configuration before the parent lookup, so a null
   * configuration fails the same way for every directory kind.
   */
  final class StaticDialStringDirectoryPathImpl<RE> extends BaseStaticDialStringDirectoryPathImpl<RE, ConfigStatusObjectTable> {

    StaticDialStringDirectoryPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath, final CsObjectRecordName baseObjectName) {
      super(parentPath, baseObjectName);
    }

    @Override
    public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration) {
      PbArguments.checkNotNull(configuration, "configuration");
      return this.parentPath.getElement(configuration);
    }

    @Override
    public StaticDialStringDirectoryPathImpl<RE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
      return new StaticDialStringDirectoryPathImpl<>(this.parentPath, baseObjectName);
    }

  }

  final class StaticUserDirectoryPathImpl<RE> extends BaseStaticUserDirectoryPathImpl<RE, ConfigStatusObjectTable> {

    StaticUserDirectoryPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath, final CsObjectRecordName baseObjectName) {
      super(parentPath, baseObjectName);
    }

    @Override
    public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration) {
      PbArguments.checkNotNull(configuration, "configuration");
      return this.parentPath.getElement(configuration);
    }

    @Override
    public StaticUserDirectoryPathImpl<RE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
      return new StaticUserDirectoryPathImpl<>(this.parentPath, baseObjectName);
    }

  }

}
