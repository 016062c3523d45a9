/*
 * Declares the path to a database directory within a directory collection, plus two paths that
 * follow the rewrite domain names in the directory's configuration: one for queries and one for
 * results. Both nested paths resolve the same way: getName reads the DbDirectory at the parent
 * path and takes the name from getConfig(), and getElement looks that name up among the table's
 * telephony rewrite domains. Relocation goes through the parent, so the leaf is rebuilt under the
 * relocated directory.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.db_directory.DbDirectory;
import de.galberex.anfe.config.db_directory.DbDirectoryOptions;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface DbDirectoryPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends DirectoryCollectionPath<RE, BOE, PE, DbDirectory> {

  @Override
  DbDirectoryPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

  SubTelephonyRewriteDomainPath<RE, BOE, DbDirectory> rewriteTableQueryPath();

  SubTelephonyRewriteDomainPath<RE, BOE, DbDirectory> rewriteTableResultPath();

  final class TelephonyRewriteDomainQueryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends SubTelephonyRewriteDomainPathImpl<RE, BOE, DbDirectory> {

    /**
     * The address text of the query rewrite domain value in DbDirectoryOptions, rather than a
     * literal.
     */
    public static final String QUALIFIER = DbDirectoryOptions.Values.REWRITE_DOMAIN_QUERY_NAME.getAddress().toString();

    TelephonyRewriteDomainQueryPathImpl(DbDirectoryPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public DbDirectoryPath<RE, BOE, ?> getParentPath() {
      // The cast holds because the only constructor takes a DbDirectoryPath as parent.
      return (DbDirectoryPath<RE, BOE, ?>) super.getParentPath();
    }

    @Override
    public PbOptional<TelephonyRewriteDomain> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).telephonyRewriteDomains()
          .get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<DbDirectory> parentObject = getParentPath().getElement(configuration);
      // With no directory at the parent path the name is empty; otherwise the configured query
      // domain name, itself optional, is returned.
      if (parentObject.isPresent()) {
        return parentObject.get().getConfig().getRewriteDomainQueryName();
      }
      return PbOptional.empty();
    }

    @Override
    public TelephonyRewriteDomainQueryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
      // Example: relocating to another base object relocates the directory path first and then
      // wraps it, so the query name is read from the directory under the new base.
      DbDirectoryPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new TelephonyRewriteDomainQueryPathImpl<>(newParentPath);
    }

  }

  /**
   * Differs from the query path only in its qualifier and in reading getRewriteDomainResultName;
   * both resolve in one shared rewrite domain collection.
   */
  final class TelephonyRewriteDomainResultPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends SubTelephonyRewriteDomainPathImpl<RE, BOE, DbDirectory> {

    public static final String QUALIFIER = DbDirectoryOptions.Values.REWRITE_DOMAIN_RESULT_NAME.getAddress().toString();

    TelephonyRewriteDomainResultPathImpl(DbDirectoryPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public DbDirectoryPath<RE, BOE, ?> getParentPath() {
      return (DbDirectoryPath<RE, BOE, ?>) super.getParentPath();
    }

    @Override
    public PbOptional<TelephonyRewriteDomain> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).telephonyRewriteDomains()
          .get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<DbDirectory> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getConfig().getRewriteDomainResultName();
      }
      return PbOptional.empty();
    }

    @Override
    public TelephonyRewriteDomainResultPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
      DbDirectoryPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new TelephonyRewriteDomainResultPathImpl<>(newParentPath);
    }

  }

}
