/*
 * Static helpers that navigate a tree of PbDeprecatedStore nodes by dot-separated paths, read,
 * write, rename and delete values and child stores at those paths, turn collections into stores
 * keyed by index, and log the differences between two trees. Each String-path overload splits its
 * path with toPath and delegates to the array overload. Most value and rename operations find the
 * parent of the last path element through getParentStore, which walks getStore over all elements
 * but the last, and then act on that last element as an address inside the parent. The set and
 * delete value methods pass create as true, so missing intermediate stores are added on the way.
 */
package de.galberex.base.deprecated;

import static de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.gte;
import static de.galberex.pb.deprecated.PbDeprecatedExceptionStrings.objectNull;
import static de.galberex.pb.deprecated.PbDeprecatedStrings.getDigitCount;
import static de.galberex.pb.deprecated.PbDeprecatedStrings.longToString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import de.galberex.base.Storable;
import de.galberex.pb.deprecated.PbDeprecatedStore;

public final class PbStoreUtils {
    
    /*--------------------------------------------------------------------------------------------------- Path utils --*/
    
    public static String[] toPath(String pathString) {
        // A null path string is rejected rather than treated as an empty path.
        if (pathString == null) throw new IllegalArgumentException(objectNull("pathString"));
        
        // The argument of split is a regular expression, so the dot must be escaped; "a.b.c"
        // yields {"a", "b", "c"}, and split drops trailing empty strings, so "a.b." yields {"a",
        // "b"}.
        return pathString.split("\\.");
    }
    
    
    /*-------------------------------------------------------------------------------------------------------- Store --*/
    
    public static PbDeprecatedStore getStore(PbDeprecatedStore store, String pathString, boolean create) {
        return getStore(store, toPath(pathString), create);
    }
    
    /**
     * Walks the path one address at a time from the given store. With create false, the first
     * missing step ends the walk with null. With create true, each missing step is filled with a
     * new empty store attached to its parent. An empty path returns the starting store itself.
     */
    public static PbDeprecatedStore getStore(PbDeprecatedStore store, String[] path, boolean create) {
        if (store == null) throw new IllegalArgumentException(objectNull("store"));
        if (path == null) throw new IllegalArgumentException(objectNull("path"));
        
        PbDeprecatedStore current = store;
        for (String address: path) {
            // The parent is kept so that a newly created child can be attached to it under the
            // same address.
            PbDeprecatedStore parent = current;
            current = parent.store(address);
            if (current == null) {
                // current is null at this point, so the caller receives null.
                if (!create) return current;
                
                current = new PbDeprecatedStore();
                parent.setStore(address, current);
            }
        }
        
        return current;
    }
    
    public static PbDeprecatedStore getParentStore(PbDeprecatedStore store, String pathString, boolean create) {
        return getParentStore(store, toPath(pathString), create);
    }
    
    /**
     * Resolves the store that holds the last path element by walking all elements but the last;
     * for {"a", "b", "c"} it walks {"a", "b"}, and for a one-element path the parent is the given
     * store itself.
     */
    public static PbDeprecatedStore getParentStore(PbDeprecatedStore store, String[] path, boolean create) {
        if (store == null) throw new IllegalArgumentException(objectNull("store"));
        if (path == null) throw new IllegalArgumentException(objectNull("path"));
        // An empty path has no last element, so it is rejected here before the copy below would
        // try to size an array at -1.
        if (path.length < 1) {
            throw new IllegalArgumentException(gte("path.length", path.length, "1", 1));
        }
        
        String[] parentPath = new String[path.length - 1];
        System.arraycopy(path, 0, parentPath, 0, parentPath.length);
        return getStore(store, parentPath, create);
    }
    
    public static boolean hasStore(PbDeprecatedStore store, String pathString) {
        return hasStore(store, toPath(pathString));
    }
    
    public static boolean hasStore(PbDeprecatedStore store, String[] path) {
        // Never creates anything because create is false; a null store or path still throws from
        // getStore.
        return getStore(store, path, false) != null;
    }
    
    public static boolean renameStore(PbDeprecatedStore store, String pathString, String newName) {
        return renameStore(store, toPath(pathString), newName);
    }
    
    /**
     * Moves the child store at the last path element to the address newName in the same parent.
     * Returns false without any change when either the parent or the child is missing.
     */
    public static boolean renameStore(PbDeprecatedStore store, String[] path, String newName) {
        PbDeprecatedStore parentStore = getParentStore(store, path, false);
        if (parentStore == null) return false;
        
        PbDeprecatedStore childStore = parentStore.store(path[path.length - 1]);
        if (childStore == null) return false;
        
        // Delete old store
        parentStore.delStore(path[path.length - 1]);
        
        // Set store at new location
        parentStore.setStore(newName, childStore);
        
        return true;
    }
    
    public static boolean renameValue(PbDeprecatedStore store, String pathString, String newName) {
        return renameValue(store, toPath(pathString), newName);
    }
    
    /**
     * Follows the same steps as renameStore but for a string value: read it, delete the old
     * address, write it under newName. Returns false when the parent or the value is missing.
     */
    public static boolean renameValue(PbDeprecatedStore store, String[] path, String newName) {
        PbDeprecatedStore parentStore = getParentStore(store, path, false);
        if (parentStore == null) return false;
        
        String value = parentStore.value(path[path.length - 1]);
        if (value == null) return false;
        
        // Delete old value
        parentStore.delValue(path[path.length - 1]);
        
        // Set value at new location
        parentStore.setValue(newName, value);
        
        return true;
    }
    
    public static boolean deleteStore(PbDeprecatedStore store, String pathString) {
        return deleteStore(store, toPath(pathString));
    }
    
    /**
     * Looks up the parent without creating it. The result comes from hasAddress before deleting,
     * so it tells whether the address existed; delStore is called either way.
     */
    public static boolean deleteStore(PbDeprecatedStore store, String[] path) {
        PbDeprecatedStore parentStore = getParentStore(store, path, false);
        if (parentStore == null) return false;
        boolean result = parentStore.hasAddress(path[path.length - 1]);
        
        parentStore.delStore(path[path.length - 1]);
        
        return result;
    }
    
    
    /*---------------------------------------------------------------------------------------------- Value: generic --*/
    
    public static String getValue(PbDeprecatedStore store, String pathString) {
        return getValue(store, toPath(pathString));
    }
    
    /**
     * Returns null when any store on the way to the parent is missing, and creates nothing.
     */
    public static String getValue(PbDeprecatedStore store, String[] path) {
        PbDeprecatedStore parentStore = getParentStore(store, path, false);
        if (parentStore == null) return null;
        
        return parentStore.value(path[path.length - 1]);
    }
    
    
    /*------------------------------------------------------------------------------------------------ Value: bool --*/
    
    public static Boolean getValueBool(PbDeprecatedStore store, String pathString) {
        return getValueBool(store, toPath(pathString));
    }
    
    /**
     * Same lookup as getValue; the conversion to Boolean is left to valueBool on the parent.
     */
    public static Boolean getValueBool(PbDeprecatedStore store, String[] path) {
        PbDeprecatedStore parentStore = getParentStore(store, path, false);
        if (parentStore == null) return null;
        
        return parentStore.valueBool(path[path.length - 1]);
    }
    
    public static void setValue(PbDeprecatedStore store, String pathString, String value) {
        setValue(store, toPath(pathString), value);
    }
    
    /**
     * Missing stores along the path are created, so the parent is never null here and the value
     * can be written directly.
     */
    public static void setValue(PbDeprecatedStore store, String[] path, String value) {
        PbDeprecatedStore parentStore = getParentStore(store, path, true);
        
        parentStore.setValue(path[path.length - 1], value);
    }
    
    public static void setValueBool(PbDeprecatedStore store, String pathString, boolean value) {
        setValueBool(store, toPath(pathString), value);
    }
    
    public static void setValueBool(PbDeprecatedStore store, String[] path, boolean value) {
        PbDeprecatedStore parentStore = getParentStore(store, path, true);
        
        parentStore.setValueBool(path[path.length - 1], value);
    }
    
    public static void deleteValue(PbDeprecatedStore store, String pathString) {
        deleteValue(store, toPath(pathString));
    }
    
    /**
     * The parent is resolved with create true, so missing stores along the path are added before
     * the value is removed.
     */
    public static void deleteValue(PbDeprecatedStore store, String[] path) {
        PbDeprecatedStore parentStore = getParentStore(store, path, true);
        
        parentStore.delValue(path[path.length - 1]);
    }
    
    
    /*----------------------------------------------------------------------------------------------------- Storage --*/
    
    public static String getSort(PbDeprecatedStore objectStore) {
        // Reads the value under the fixed address "sort" of a single object store; setSort writes
        // that same address.
        if (objectStore == null) throw new IllegalArgumentException(objectNull("objectStore"));
        
        return objectStore.value("sort");
    }
    
    public static void setSort(PbDeprecatedStore objectStore, String sort) {
        if (objectStore == null) throw new IllegalArgumentException(objectNull("objectStore"));
        
        objectStore.setValue("sort", sort);
    }
    
    public static PbDeprecatedStore getObjectsStore(PbDeprecatedStore store) {
        if (store == null) throw new IllegalArgumentException(objectNull("store"));
        
        return store.store("objects");
    }
    
    /**
     * Keeps each child of the "objects" store whose "sort" value equals the given sort, in the
     * order stores() returns them. A child with no sort value never matches, because sort itself
     * is checked for null first.
     */
    public static List<PbDeprecatedStore> getObjectsBySort(PbDeprecatedStore store, String sort) {
        if (sort == null) throw new IllegalArgumentException(objectNull("sort"));
        
        List<PbDeprecatedStore> result = new ArrayList<PbDeprecatedStore>();
        
        for (PbDeprecatedStore objectStore: getObjectsStore(store).stores()) {
            if (sort.equals(getSort(objectStore))) {
                result.add(objectStore);
            }
        }
        
        return result;
    }
    
    public static PbDeprecatedStore getObjectStore(PbDeprecatedStore store, String objectName, boolean create) {
        // Same as getStore with the path {"objects", objectName}, so with create true both the
        // objects store and the object store are added if they are missing.
        return getStore(store, new String[] {"objects", objectName}, create);
    }
    
    
    /*------------------------------------------------------------------------------------------- Serialize objects --*/
    
    public static PbDeprecatedStore storeCollection(Collection<? extends PbDeprecatedStore> stores) {
        if (stores == null) throw new IllegalArgumentException(objectNull("stores"));
        
        PbDeprecatedStore result = new PbDeprecatedStore();
        
        // Keys come from each element's position in iteration order, starting at 0, formatted by
        // longToString. The digit count is computed once from the collection size, so every key in
        // one result uses the same count.
        int digitCount = getDigitCount(stores.size());
        int i = 0;
        for (PbDeprecatedStore storeStore: stores) {
            result.setStore(longToString(i, digitCount), storeStore);
            ++i;
        }
        
        return result;
    }
    
    public static PbDeprecatedStore storeCollection(
            Collection<? extends Storable> collection, boolean includeDefaults, boolean includePrivateData) {
        if (collection == null) throw new IllegalArgumentException(objectNull("collection"));
        
        PbDeprecatedStore result = new PbDeprecatedStore();
        
        // Uses the same keying as the overload above, but each element is first turned into a
        // store by its own store method, with both flags passed through.
        int digitCount = getDigitCount(collection.size());
        int i = 0;
        for (Storable storableObject: collection) {
            result.setStore(
                    longToString(i, digitCount), storableObject.store(includeDefaults, includePrivateData));
            ++i;
        }
        
        return result;
    }
    
    /**
     * Uses the same keying again, with each string stored as a value instead of a child store.
     */
    public static PbDeprecatedStore storeValueCollection(Collection<? extends String> values) {
        if (values == null) throw new IllegalArgumentException(objectNull("values"));
        
        PbDeprecatedStore result = new PbDeprecatedStore();
        
        int digitCount = getDigitCount(values.size());
        int i = 0;
        for (String value: values) {
            result.setValue(longToString(i, digitCount), value);
            ++i;
        }
        
        return result;
    }
    
    
    /*---------------------------------------------------------------------------------------------- Store methods --*/
    
    private static void logDiff(Logger logger, Level level, String prefix, PbDeprecatedStore store1, PbDeprecatedStore store2) {
        if (logger.isLoggable(level)) {
            TreeSet<String> addresses = new TreeSet<String>();
            for (String address: store1.addresses()) addresses.add(address);
            for (String address: store2.addresses()) addresses.add(address);
            
            // Example: store1 holds a=1 and store2 holds a=2; with prefix "" this logs "--> .a=1"
            // and then "<-- .a=2".
            for (String address: addresses) {
                String value1 = store1.value(address);
                String value2 = store2.value(address);
                if (value1 != null) {
                    if (value2 == null) logger.log(level, "--> " + prefix + "." + address + "=" + value1);
                    else if (!value1.equals(value2)) {
                        logger.log(level, "--> " + prefix + "." + address + "=" + value1);
                        logger.log(level, "<-- " + prefix + "." + address + "=" + value2);
                    }
                } else if (value2 != null) {
                    logger.log(level, "<-- " + prefix + "." + address + "=" + value2);
                }
                
                PbDeprecatedStore subStore1 = store1.store(address);
                PbDeprecatedStore subStore2 = store2.store(address);
                if (subStore1 != null || subStore2 != null) {
                    if (subStore1 == null) subStore1 = new PbDeprecatedStore();
                    if (subStore2 == null) subStore2 = new PbDeprecatedStore();
                    
                    logDiff(logger, level, prefix + "." + address, subStore1, subStore2);
                }
            }
        }
    }
    
    /**
     * Starts with an empty prefix, so every logged path begins with a dot; when the level is off,
     * the isLoggable check skips the walk entirely.
     */
    public static void logDiff(Logger logger, Level level, PbDeprecatedStore store1, PbDeprecatedStore store2) {
        if (logger.isLoggable(level)) logDiff(logger, level, "", store1, store2);
    }
    
}
