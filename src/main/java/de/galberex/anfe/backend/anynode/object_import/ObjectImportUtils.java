package de.galberex.anfe.backend.anynode.object_import;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbArguments;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;

/**
 * Static helper that merges a source object table into a target builder according to an
 * ObjectImportMode.
 */
public final class ObjectImportUtils {

    /**
     * Import objects to target objects table.
     *
     * @param dstObjects
     *         target objects table
     * @param srcObjects
     *         source objects table
     * @param nameBlacklist
     *         names of objects which are ignored by the OVERRIDE, CANCEL and SKIP modes.
     * @param mode
     *         import mode
     * @param commentFallback
     *         Fallback comment that is used to compose clone object names.
     * @param commentFallbackUsage
     *         Specifies how the fallback comment is used to compose clone object names.
     * @param reassignPortsOnCollision
     *         Specifies whether port pairs of the imported objects should be checked regarding collisions.
     *         If a collision is detected the port pair will be replaced by a collision free one.
     * @param interfaces
     *         Interfaces that are used to assign unique ports if {@code reassignPortsOnCollision == true}
     */
    public static void importObjects(
            ConfigStatusObjectTable.Builder dstObjects,
            ConfigStatusObjectTable srcObjects,
            CsObjectRecordNameSet nameBlacklist,
            ObjectImportMode mode,
            String commentFallback,
            ConfigStatusObjectTable.CloneCommentFallbackUsage commentFallbackUsage,
            boolean reassignPortsOnCollision,
            InNwInterfaceTable interfaces) {
        // commentFallback, commentFallbackUsage and interfaces are not checked here; they are
        // passed through to the builder calls.
        PbArguments.checkNotNull(dstObjects, "dstObjects");
        PbArguments.checkNotNull(srcObjects, "srcObjects");
        PbArguments.checkNotNull(nameBlacklist, "nameBlacklist");
        PbArguments.checkNotNull(mode, "mode");

        // Every replace call rewrites references to the replaced object, so objects pointing at it
        // stay consistent.
        final boolean replaceReferences = true;
        switch (mode) {
            case CLONE:
                boolean leaveUniqueObjectsUnchanged = true;
                // CLONE ignores nameBlacklist and starts from an empty comment mapping; only the
                // clone names in the returned mapping are checked for port collisions.
                ImmutableMap<CsObjectRecordName, CsObjectRecordName> nameMapping = dstObjects
                        .cloneAll(srcObjects, ImmutableMap.<String, String>of(),
                                commentFallback, commentFallbackUsage, leaveUniqueObjectsUnchanged);
                if (reassignPortsOnCollision) {
                    boolean reassignPortsOnCollisionOnly = true;
                    // Only ports that actually collide are reassigned, and only on the objects
                    // touched by this import.
                    dstObjects.assignSipStackNewUniquePortPair(
                            CsObjectRecordNameSet.copyOf(nameMapping.values()),
                            reassignPortsOnCollisionOnly,
                            interfaces);
                }
                break;
            case OVERRIDE:
                CsObjectRecordNameSet.Builder objectNames_override = CsObjectRecordNameSet.Builder.newInstance();
                // OVERRIDE replaces existing objects of the same name and adds new ones;
                // blacklisted names are never written.
                for (ConfigStatusObjectRecord<?, ?> srcObject : srcObjects) {
                    if (nameBlacklist.contains(srcObject.getName())) {
                        continue;
                    }
                    objectNames_override.add(srcObject.getName());
                    dstObjects.replace(srcObject, replaceReferences);
                }
                if (reassignPortsOnCollision) {
                    boolean reassignPortsOnCollisionOnly = true;
                    dstObjects.assignSipStackNewUniquePortPair(objectNames_override.build(), reassignPortsOnCollisionOnly, interfaces);
                }
                break;
            case CANCEL:
                // check first only whether all objects can be imported
                for (ConfigStatusObjectRecord<?, ?> srcObject : srcObjects) {
                    if (nameBlacklist.contains(srcObject.getName())) {
                        continue;
                    }
                    if (!dstObjects.contains(srcObject.getName())) {
                        continue;
                    }
                    // collision found, cancel
                    return;
                }
                // no collision, do import
                CsObjectRecordNameSet.Builder objectNames_cancel = CsObjectRecordNameSet.Builder.newInstance();
                // Reached only when no non-blacklisted source name exists in the target, so every
                // replace here adds a new object.
                for (ConfigStatusObjectRecord<?, ?> srcObject : srcObjects) {
                    if (nameBlacklist.contains(srcObject.getName())) {
                        continue;
                    }
                    objectNames_cancel.add(srcObject.getName());
                    dstObjects.replace(srcObject, replaceReferences);
                }
                if (reassignPortsOnCollision) {
                    boolean reassignPortsOnCollisionOnly = true;
                    dstObjects.assignSipStackNewUniquePortPair(objectNames_cancel.build(), reassignPortsOnCollisionOnly, interfaces);
                }
                break;
            case SKIP:
                CsObjectRecordNameSet.Builder objectNames_skip = CsObjectRecordNameSet.Builder.newInstance();
                for (ConfigStatusObjectRecord<?, ?> srcObject : srcObjects) {
                    if (nameBlacklist.contains(srcObject.getName())) {
                        continue;
                    }
                    // Existing names are left as they are, and only newly added names are
                    // collected for the port check.
                    if (!dstObjects.contains(srcObject.getName())) {
                        objectNames_skip.add(srcObject.getName());
                        dstObjects.replace(srcObject, replaceReferences);
                    }
                }
                if (reassignPortsOnCollision) {
                    boolean reassignPortsOnCollisionOnly = true;
                    dstObjects.assignSipStackNewUniquePortPair(objectNames_skip.build(), reassignPortsOnCollisionOnly, interfaces);
                }
                break;
            default:
                // Guards against a mode added to the enum without a matching case here.
                throw new UnimplementedEnumError(mode);
        }
    }

    // ==================================================================================================

    // No utility class to be instantiated.
    private ObjectImportUtils() {
    }

}
