/*
 * Base for DbDirectory paths: getElement reads the named entry from the configuration's
 * dbDirectories table. Two factories build the query and result rewrite-table sub-paths on this
 * path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.db_directory.DbDirectory;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class BaseDbDirectoryPathImpl<RE, PE> extends BaseObjectChildPathImpl<RE, PE, DbDirectory> implements BaseDbDirectoryPath<RE, PE> {

    BaseDbDirectoryPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName) {
        // Sort is fixed to DbDirectory.SORT.
        super(parentPath, baseObjectName, DbDirectory.SORT);
    }

    @Override
    public final PbOptional<DbDirectory> getElement(ConfigStatusConfiguration configuration) {
        PbArguments.checkNotNull(configuration, "configuration");
        // Gives an empty optional when no entry has baseObjectName.
        return getObjectTable(configuration).dbDirectories().get(baseObjectName);
    }

    @Override
    public abstract BaseDbDirectoryPathImpl<RE, PE> relocate(CsObjectRecordName targetName, ConfigStatusConfiguration sourceConfiguration);

    @Override
    public SubTelephonyRewriteDomainPath<RE, DbDirectory, DbDirectory> rewriteTableQueryPath() {
        // Neither rewrite factory is final, so subclasses may override them; each call creates a
        // fresh sub-path.
        return new  DbDirectoryPath.TelephonyRewriteDomainQueryPathImpl<>(this);
    }

    @Override
    public SubTelephonyRewriteDomainPath<RE, DbDirectory, DbDirectory> rewriteTableResultPath() {
        return new DbDirectoryPath.TelephonyRewriteDomainResultPathImpl<>(this);
    }

}
