/*
 * Base class for directory collection child paths: it registers the six directory sorts with its
 * parent class and implements every factory by creating the matching nested path with this
 * instance as parent. objectPath maps a sort to the typed factory, so both routes produce the same
 * kind of path for a given sort and name.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectory;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.db_directory.DbDirectory;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.anfe.config.ldap_directory.LdapDirectory;
import de.galberex.anfe.config.static_dial_string_directory.StaticDialStringDirectory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.pb.PbArguments;
import de.galberex.base.UnimplementedException;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

public abstract class DirectoryCollectionChildPathImpl<RE, PE> extends ObjectCollectionChildPathImpl<RE, PE, Directory<?, ?>> implements DirectoryCollectionChildPath<RE, PE> {

  DirectoryCollectionChildPathImpl(final Path<RE, PE> parentPath) {
    // Each of these six sorts has a matching branch in objectPath, which is what lets a sort from
    // this list be turned into a path.
    super(parentPath, AggregateDirectory.SORT, AzureActiveDirectory.SORT, DbDirectory.SORT, LdapDirectory.SORT, StaticDialStringDirectory.SORT, StaticUserDirectory.SORT);
  }

  @Override
  public final BaseDirectoryPath<RE, ConfigStatusObjectTable, ? extends Directory<?, ?>> objectPath(final PbSort sort, final CsObjectRecordName baseObjectName) {
    // A null sort is rejected before any comparison is made.
    PbArguments.checkNotNull(sort, "sort");

    // Sorts are tested with equals in a fixed order and the first match returns; for
    // LdapDirectory.SORT the first three tests fail and the fourth calls ldapDirectoryObjectPath.
    if (sort.equals(AggregateDirectory.SORT)) {
      return this.aggregateDirectoryObjectPath(baseObjectName);
    }
    if (sort.equals(AzureActiveDirectory.SORT)) {
      return this.azureActiveDirectoryObjectPath(baseObjectName);
    }
    if (sort.equals(DbDirectory.SORT)) {
      return this.dbDirectoryObjectPath(baseObjectName);
    }
    if (sort.equals(LdapDirectory.SORT)) {
      return this.ldapDirectoryObjectPath(baseObjectName);
    }
    if (sort.equals(StaticDialStringDirectory.SORT)) {
      return this.staticDialStringDirectoryObjectPath(baseObjectName);
    }
    if (sort.equals(StaticUserDirectory.SORT)) {
      return this.staticUserDirectoryObjectPath(baseObjectName);
    }

    // Any sort other than the six listed reaches this line and gets UnimplementedException instead
    // of a path.
    throw new UnimplementedException();
  }

  @Override
  public final BaseAggregateDirectoryPath<RE, ConfigStatusObjectTable> aggregateDirectoryObjectPath(final CsObjectRecordName baseObjectName) {
    // Each factory makes a fresh path on every call, so two calls with the same name return
    // distinct objects.
    return new AggregateDirectoryPathImpl<>(this, baseObjectName);
  }

  @Override
  public final BaseAzureActiveDirectoryPath<RE, ConfigStatusObjectTable> azureActiveDirectoryObjectPath(final CsObjectRecordName baseObjectName) {
    return new AzureActiveDirectoryPathImpl<>(this, baseObjectName);
  }

  @Override
  public final BaseDbDirectoryPath<RE, ConfigStatusObjectTable> dbDirectoryObjectPath(final CsObjectRecordName baseObjectName) {
    return new DbDirectoryPathImpl<>(this, baseObjectName);
  }

  @Override
  public final BaseLdapDirectoryPath<RE, ConfigStatusObjectTable> ldapDirectoryObjectPath(final CsObjectRecordName baseObjectName) {
    return new LdapDirectoryPathImpl<>(this, baseObjectName);
  }

  @Override
  public final BaseStaticDialStringDirectoryPath<RE, ConfigStatusObjectTable> staticDialStringDirectoryObjectPath(final CsObjectRecordName baseObjectName) {
    return new StaticDialStringDirectoryPathImpl<>(this, baseObjectName);
  }

  @Override
  public final BaseStaticUserDirectoryPath<RE, ConfigStatusObjectTable> staticUserDirectoryObjectPath(final CsObjectRecordName baseObjectName) {
    return new StaticUserDirectoryPathImpl<>(this, baseObjectName);
  }

}
