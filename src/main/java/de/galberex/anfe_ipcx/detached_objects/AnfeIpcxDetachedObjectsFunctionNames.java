/*
 * Holds one shared constant for each remote function that works with detached objects. Each
 * constant is built once, at class load, by pairing AnfeIpcxModule.INSTANCE with an IpcxName made
 * from a fixed string. Callers refer to these fields instead of building the function handles
 * again.
 */
package de.galberex.anfe_ipcx.detached_objects;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxName;

/**
 * Every member is static final. Reading any one field runs class initialization, which builds all
 * twelve handles in the order written and reads AnfeIpcxModule.INSTANCE at that moment.
 */
public class AnfeIpcxDetachedObjectsFunctionNames
{
	public static final IpcxFunction GET_OBJECTS_SORTS = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetObjectSorts"));
	public static final IpcxFunction GET_OBJECT = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetObject"));
	public static final IpcxFunction GET_UNREFERENCED = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetUnreferenced"));
	public static final IpcxFunction GET_OBJECT_TREE = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetObjectTree"));
	public static final IpcxFunction GET_SUBTREE_OBJECTS = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetSubtreeObjects"));
	public static final IpcxFunction SET_OBJECT = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetObject"));
	public static final IpcxFunction REMOVE_OBJECT = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeRemoveObject"));
	public static final IpcxFunction BULK_REMOVE_OBJECTS = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeBulkRemoveObjects"));
	public static final IpcxFunction IMPORT_OBJECT = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeImportObject"));
	public static final IpcxFunction EXPORT_OBJECT = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeExportObject"));
	public static final IpcxFunction GET_OBJECT_NOTE = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetObjectNote"));
	public static final IpcxFunction SET_OBJECT_NOTE = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetObjectNote"));
}
