/*
 * Publishes the detached-object operations on two layers: each of twelve function names is bound
 * to a new handler instance through Ipcx and to a REST mapping options constant through IpcxRest.
 * _deregister undoes _register name for name, removing both bindings for the same twelve names.
 * The two methods keep no state of their own. All bookkeeping is left to Ipcx and IpcxRest, and
 * the name constants are the only thing that ties the two registrations of one operation together.
 */
package de.galberex.anfe_ipcxs.functions.detached_objects;

import de.galberex.anfe_ipcx.detached_objects.AnfeIpcxDetachedObjectsFunctionNames;
import de.galberex.anfe_ipcxs.rest_mapping.detached_objects.AnfeIpcxsDetachedObjectsMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

/**
 * Static-only helper with no fields, so the two methods share nothing but the function-name
 * constants they both use.
 */
public class AnfeIpcxsDetachedObjectsFunctions {

    /**
     * Each operation is registered with Ipcx first, passing a fresh handler object, a 0 argument
     * and an empty optional, and then with IpcxRest, passing the mapping options for that name. A
     * new operation needs a matching pair here and a matching pair in _deregister. Otherwise it
     * lacks one of its two bindings, or it stays bound after _deregister has run.
     */
    public static void _register() {
        // register functions
        Ipcx.registerFunction(
                AnfeIpcxDetachedObjectsFunctionNames.GET_OBJECTS_SORTS,
                0,
                new AnfeIpcxsGetObjectSortsFunc(),
                PbOptional.empty());
        // Uses the same name constant as the Ipcx call before it, as every pair in this method
        // does.
        IpcxRest.registerFunction(
                AnfeIpcxDetachedObjectsFunctionNames.GET_OBJECTS_SORTS,
                AnfeIpcxsDetachedObjectsMappings.GET_SORTS_FUNCTION_MAPPING_OPTIONS);

        // GET_OBJECT is served by AnfeIpcxsGetObjectFunc, whose whole response is the stored
        // object.
        Ipcx.registerFunction(
                AnfeIpcxDetachedObjectsFunctionNames.GET_OBJECT,
                0,
                new AnfeIpcxsGetObjectFunc(),
                PbOptional.empty());
        IpcxRest.registerFunction(
                AnfeIpcxDetachedObjectsFunctionNames.GET_OBJECT,
                AnfeIpcxsDetachedObjectsMappings.GET_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(
                AnfeIpcxDetachedObjectsFunctionNames.GET_UNREFERENCED,
                0,
                new AnfeIpcxsGetUnreferencedObjectsFunc(),
                PbOptional.empty());
        IpcxRest.registerFunction(
                AnfeIpcxDetachedObjectsFunctionNames.GET_UNREFERENCED,
                AnfeIpcxsDetachedObjectsMappings.GET_UNREFERENCED_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(
                AnfeIpcxDetachedObjectsFunctionNames.GET_OBJECT_TREE,
                0,
                new AnfeIpcxsGetObjectTreeFunc(),
                PbOptional.empty());
        IpcxRest.registerFunction(
                AnfeIpcxDetachedObjectsFunctionNames.GET_OBJECT_TREE,
                AnfeIpcxsDetachedObjectsMappings.GET_OBJECT_TREE_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(
                AnfeIpcxDetachedObjectsFunctionNames.GET_SUBTREE_OBJECTS,
                0,
                new AnfeIpcxsGetSubtreeObjectsFunc(),
                PbOptional.empty()
        );
        IpcxRest.registerFunction(
                AnfeIpcxDetachedObjectsFunctionNames.GET_SUBTREE_OBJECTS,
                AnfeIpcxsDetachedObjectsMappings.GET_SUBTREE_OBJECTS_FUNCTION_MAPPING_OPTIONS
        );

        Ipcx.registerFunction(
                AnfeIpcxDetachedObjectsFunctionNames.SET_OBJECT,
                0,
                new AnfeIpcxsSetObjectFunc(),
                PbOptional.empty());
        IpcxRest.registerFunction(
                AnfeIpcxDetachedObjectsFunctionNames.SET_OBJECT,
                AnfeIpcxsDetachedObjectsMappings.SET_OBJECT_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(
                AnfeIpcxDetachedObjectsFunctionNames.REMOVE_OBJECT,
                0,
                new AnfeIpcxsRemoveObjectFunc(),
                PbOptional.empty());
        // REMOVE_OBJECT is bound to the DELETE_OBJECT mapping options, and BULK_REMOVE_OBJECTS
        // below to the BULK_DELETE options, so the REST side of removal has to be looked up under
        // the delete names.
        IpcxRest.registerFunction(
                AnfeIpcxDetachedObjectsFunctionNames.REMOVE_OBJECT,
                AnfeIpcxsDetachedObjectsMappings.DELETE_OBJECT_FUNCTION_MAPPING_OPTIONS);

        // Bulk removal has its own handler class rather than reusing the single-object removal
        // handler.
        Ipcx.registerFunction(
                AnfeIpcxDetachedObjectsFunctionNames.BULK_REMOVE_OBJECTS,
                0,
                new AnfeIpcxsBulkRemoveObjectFunc(),
                PbOptional.empty());
        IpcxRest.registerFunction(
                AnfeIpcxDetachedObjectsFunctionNames.BULK_REMOVE_OBJECTS,
                AnfeIpcxsDetachedObjectsMappings.BULK_DELETE_OBJECT_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(
                AnfeIpcxDetachedObjectsFunctionNames.IMPORT_OBJECT,
                0,
                new AnfeIpcxsImportObjectFunc(),
                PbOptional.empty());
        IpcxRest.registerFunction(
                AnfeIpcxDetachedObjectsFunctionNames.IMPORT_OBJECT,
                AnfeIpcxsDetachedObjectsMappings.IMPORT_OBJECT_FUNCTION_MAPPING_OPTIONS);

        // EXPORT_OBJECT is served by AnfeIpcxsExportObjectFunc, which answers with an encoded
        // configuration stream plus a filename option instead of a plain store.
        Ipcx.registerFunction(
                AnfeIpcxDetachedObjectsFunctionNames.EXPORT_OBJECT,
                0,
                new AnfeIpcxsExportObjectFunc(),
                PbOptional.empty());
        IpcxRest.registerFunction(
                AnfeIpcxDetachedObjectsFunctionNames.EXPORT_OBJECT,
                AnfeIpcxsDetachedObjectsMappings.EXPORT_OBJECT_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(
                AnfeIpcxDetachedObjectsFunctionNames.GET_OBJECT_NOTE,
                0,
                new AnfeIpcxsGetObjectNoteFunc(),
                PbOptional.empty());
        IpcxRest.registerFunction(
                AnfeIpcxDetachedObjectsFunctionNames.GET_OBJECT_NOTE,
                AnfeIpcxsDetachedObjectsMappings.GET_NOTE_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(
                AnfeIpcxDetachedObjectsFunctionNames.SET_OBJECT_NOTE,
                0,
                new AnfeIpcxsSetObjectNoteFunc(),
                PbOptional.empty());
        IpcxRest.registerFunction(
                AnfeIpcxDetachedObjectsFunctionNames.SET_OBJECT_NOTE,
                AnfeIpcxsDetachedObjectsMappings.SET_NOTE_FUNCTION_MAPPING_OPTIONS);
    }

    /**
     * Removes the same twelve names in the same order as _register, each from Ipcx and then from
     * IpcxRest. The handler instances created in _register are not kept here, so removal goes by
     * name alone.
     */
    public static void _deregister() {
        // deregister functions
        Ipcx.deregisterFunction(AnfeIpcxDetachedObjectsFunctionNames.GET_OBJECTS_SORTS);
        IpcxRest.deregisterFunction(AnfeIpcxDetachedObjectsFunctionNames.GET_OBJECTS_SORTS);

        Ipcx.deregisterFunction(AnfeIpcxDetachedObjectsFunctionNames.GET_OBJECT);
        IpcxRest.deregisterFunction(AnfeIpcxDetachedObjectsFunctionNames.GET_OBJECT);

        Ipcx.deregisterFunction(AnfeIpcxDetachedObjectsFunctionNames.GET_UNREFERENCED);
        IpcxRest.deregisterFunction(AnfeIpcxDetachedObjectsFunctionNames.GET_UNREFERENCED);

        Ipcx.deregisterFunction(AnfeIpcxDetachedObjectsFunctionNames.GET_OBJECT_TREE);
        IpcxRest.deregisterFunction(AnfeIpcxDetachedObjectsFunctionNames.GET_OBJECT_TREE);

        Ipcx.deregisterFunction(AnfeIpcxDetachedObjectsFunctionNames.GET_SUBTREE_OBJECTS);
        IpcxRest.deregisterFunction(AnfeIpcxDetachedObjectsFunctionNames.GET_SUBTREE_OBJECTS);

        Ipcx.deregisterFunction(AnfeIpcxDetachedObjectsFunctionNames.SET_OBJECT);
        IpcxRest.deregisterFunction(AnfeIpcxDetachedObjectsFunctionNames.SET_OBJECT);

        Ipcx.deregisterFunction(AnfeIpcxDetachedObjectsFunctionNames.REMOVE_OBJECT);
        IpcxRest.deregisterFunction(AnfeIpcxDetachedObjectsFunctionNames.REMOVE_OBJECT);

        Ipcx.deregisterFunction(AnfeIpcxDetachedObjectsFunctionNames.BULK_REMOVE_OBJECTS);
        IpcxRest.deregisterFunction(AnfeIpcxDetachedObjectsFunctionNames.BULK_REMOVE_OBJECTS);

        Ipcx.deregisterFunction(AnfeIpcxDetachedObjectsFunctionNames.IMPORT_OBJECT);
        IpcxRest.deregisterFunction(AnfeIpcxDetachedObjectsFunctionNames.IMPORT_OBJECT);

        Ipcx.deregisterFunction(AnfeIpcxDetachedObjectsFunctionNames.EXPORT_OBJECT);
        IpcxRest.deregisterFunction(AnfeIpcxDetachedObjectsFunctionNames.EXPORT_OBJECT);

        Ipcx.deregisterFunction(AnfeIpcxDetachedObjectsFunctionNames.GET_OBJECT_NOTE);
        IpcxRest.deregisterFunction(AnfeIpcxDetachedObjectsFunctionNames.GET_OBJECT_NOTE);

        Ipcx.deregisterFunction(AnfeIpcxDetachedObjectsFunctionNames.SET_OBJECT_NOTE);
        IpcxRest.deregisterFunction(AnfeIpcxDetachedObjectsFunctionNames.SET_OBJECT_NOTE);
    }
}
