package de.galberex.anfe.backend.anynode.object_export;

import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;

/**
 * Static helpers for exporting a config object graph and naming the export file; the class cannot
 * be instantiated.
 */
public final class ObjectExportUtils {

    /**
     * Creates an export table containing a cloned graph starting from {@code rootObjectName}.
     *
     * @param srcObjects
     *     source table
     * @param rootObjectName
     *     Name of record that is the root node of cloning source graph.
     *
     * @return the export table.
     */
    public static ConfigStatusObjectTable exportObjects(ConfigStatusObjectTable srcObjects, CsObjectRecordName rootObjectName) {
        PbArguments.checkNotNull(srcObjects, "srcObjects");
        PbArguments.checkNotNull(rootObjectName, "rootObjectName");

        /**
         * Use fixed empty blacklist.
         */
        CsObjectRecordNameSet blackList = CsObjectRecordNameSet.getEmptyInstance();

        /**
         * Use fixed empty whitelist.
         */
        CsObjectRecordNameSet whiteList = CsObjectRecordNameSet.getEmptyInstance();

        // Both name sets are empty, so the clone graph is built from the root alone, with no names
        // forced out or in.
        return srcObjects.getCloneGraph(rootObjectName, blackList, whiteList);
    }

    /**
     * Used to create the default export filename.
     * <p>
     * File name pattern: {@code ${export_object.comment}_${system_info.computer_name}_${backend_name}.xzconfig}
     *
     * @return the export file name.
     */
    public static String createExportFileName(ConfigStatusConfiguration config, PbOptional<AnynodefeBackendName> backendName, ConfigStatusObjectRecord<?, ?> baseObject) {
        PbArguments.checkNotNull(config, "config");
        PbArguments.checkNotNull(backendName, "backendName");
        PbArguments.checkNotNull(baseObject, "baseObject");

        StringBuilder fileName = new StringBuilder();
        // The comment is appended as returned and always comes first, even when the other parts
        // are absent.
        fileName.append(baseObject.getComment());
        if (config.getInfo().isPresent()) {
            PbOptional<String> computerName = config.getInfo().get().getComputerName();
            if (computerName.isPresent()) {
                fileName.append("_").append(computerName.get());
            }
        }
        if (backendName.isPresent()) {
            fileName.append("_").append(backendName.get());
        }
        // The extension is always appended, so the result is never empty even if every other part
        // is.
        fileName.append(".xzconfig");

        return fileName.toString();
    }

    // ==================================================================================================

    // No utility class to be instantiated.
    private ObjectExportUtils() {
    }

}
