/*
 * Static helpers that treat a PbDeprecatedStore as a tree of named sub-stores addressed by dotted
 * paths. toPath splits a path string into segments, and getStore walks those segments, optionally
 * creating missing nodes. getParentStore walks all but the last segment, so the value, rename and
 * delete helpers can act on that last segment within its parent. Other helpers read object entries
 * under an "objects" sub-store, number collections into stores, and log a recursive diff of two
 * stores.
 */
package de.galberex.pb.deprecated;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * See {@link PbDeprecatedStore}
 */
public final class PbDeprecatedStoreUtils {

	// --------------------------
	// sub-store functions
	// --------------------------

	public static String[] toPath(String pathString) {
		if (pathString == null) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("pathString"));
		}
		// Splits on literal dots (the regex escapes the dot), so "a.b.c" yields the three segments
		// a, b and c.
		return pathString.split("\\.");
	}

	public static PbDeprecatedStore getStore(PbDeprecatedStore store, String pathString, boolean create) {
		return getStore(store, toPath(pathString), create);
	}

	public static PbDeprecatedStore getStore(PbDeprecatedStore store, String[] path, boolean create) {
		if (store == null) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("store"));
		}
		if (path == null) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("path"));
		}
		// Walks from the given store one segment at a time; with an empty path the loop never runs
		// and the store itself is returned.
		PbDeprecatedStore current = store;
		for (String address : path) {
			// The parent is kept because a missing child must be attached to it when create is
			// true.
			final PbDeprecatedStore parent = current;
			current = parent.store(address);
			if (current == null) {
				if (create) {
					current = new PbDeprecatedStore();
					parent.setStore(address, current);
				} else {
					// Stops at the first missing segment with current left null, so a partly
					// existing path yields null rather than an intermediate store.
					break;
				}
			}
		}
		return current;
	}

	public static PbDeprecatedStore getParentStore(PbDeprecatedStore store, String pathString, boolean create) {
		return getParentStore(store, toPath(pathString), create);
	}

	public static PbDeprecatedStore getParentStore(PbDeprecatedStore store, String[] path, boolean create) {
		if (store == null) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("store"));
		}
		if (path == null) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("path"));
		}
		if (path.length < 1) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte("path.length", path.length, "1", 1));
		}
		// Drops the last segment, so ["a","b","c"] gives ["a","b"]; a one-segment path gives an
		// empty array, which makes the root store itself the parent.
		final String[] parentPath = new String[path.length - 1];
		System.arraycopy(path, 0, parentPath, 0, parentPath.length);
		return getStore(store, parentPath, create);
	}

	public static boolean hasStore(PbDeprecatedStore store, String pathString) {
		return hasStore(store, toPath(pathString));
	}

	public static boolean hasStore(PbDeprecatedStore store, String[] path) {
		return getStore(store, path, false) != null;
	}

	public static boolean renameStore(PbDeprecatedStore store, String pathString, String newName) {
		return renameStore(store, toPath(pathString), newName);
	}

	public static boolean renameStore(PbDeprecatedStore store, String[] path, String newName) {
		final PbDeprecatedStore parentStore = getParentStore(store, path, false);
		if (parentStore == null) {
			return false;
		}

		// The last segment names the child inside the parent; renameStore moves only a sub-store
		// under that name, and renameValue only a value.
		final PbDeprecatedStore childStore = parentStore.store(path[path.length - 1]);
		if (childStore == null) {
			return false;
		}

		// The child is removed under its old name before it is set under the new one, so renaming
		// to the same name still leaves the child present.
		parentStore.delStore(path[path.length - 1]);
		parentStore.setStore(newName, childStore);
		return true;
	}

	public static boolean renameValue(PbDeprecatedStore store, String pathString, String newName) {
		return renameValue(store, toPath(pathString), newName);
	}

	public static boolean renameValue(PbDeprecatedStore store, String[] path, String newName) {
		final PbDeprecatedStore parentStore = getParentStore(store, path, false);
		if (parentStore == null) {
			return false;
		}

		final String value = parentStore.value(path[path.length - 1]);
		if (value == null) {
			return false;
		}

		parentStore.delValue(path[path.length - 1]);
		parentStore.setValue(newName, value);
		return true;
	}

	public static boolean deleteStore(PbDeprecatedStore store, String pathString) {
		return deleteStore(store, toPath(pathString));
	}

	public static boolean deleteStore(PbDeprecatedStore store, String[] path) {
		final PbDeprecatedStore parentStore = getParentStore(store, path, false);
		if (parentStore == null) {
			return false;
		}
		// The address is checked before delStore runs, so the return value reports whether
		// anything existed there beforehand.
		final boolean result = parentStore.hasAddress(path[path.length - 1]);
		parentStore.delStore(path[path.length - 1]);
		return result;
	}

	// --------------------------
	// value functions
	// --------------------------

	public static String getValue(PbDeprecatedStore store, String pathString) {
		return getValue(store, toPath(pathString));
	}

	/**
	 * Reads never create stores: a missing parent on the path returns null, just as a missing
	 * value does.
	 */
	public static String getValue(PbDeprecatedStore store, String[] path) {
		final PbDeprecatedStore parentStore = getParentStore(store, path, false);
		if (parentStore == null) {
			return null;
		}
		return parentStore.value(path[path.length - 1]);
	}

	public static Boolean getValueBool(PbDeprecatedStore store, String pathString) {
		return getValueBool(store, toPath(pathString));
	}

	public static Boolean getValueBool(PbDeprecatedStore store, String[] path) {
		final PbDeprecatedStore parentStore = getParentStore(store, path, false);
		if (parentStore == null) {
			return null;
		}
		return parentStore.valueBool(path[path.length - 1]);
	}

	// ---

	public static void setValue(PbDeprecatedStore store, String pathString, String value) {
		setValue(store, toPath(pathString), value);
	}

	public static void setValue(PbDeprecatedStore store, String[] path, String value) {
		// Writes pass create as true, so setValue(root, "a.b.c", v) builds sub-stores a and a.b as
		// needed before setting c.
		final PbDeprecatedStore parentStore = getParentStore(store, path, true);
		parentStore.setValue(path[path.length - 1], value);
	}

	public static void setValueBool(PbDeprecatedStore store, String pathString, boolean value) {
		setValueBool(store, toPath(pathString), value);
	}

	public static void setValueBool(PbDeprecatedStore store, String[] path, boolean value) {
		final PbDeprecatedStore parentStore = getParentStore(store, path, true);
		parentStore.setValueBool(path[path.length - 1], value);
	}

	// ---

	public static void deleteValue(PbDeprecatedStore store, String pathString) {
		deleteValue(store, toPath(pathString));
	}

	public static void deleteValue(PbDeprecatedStore store, String[] path) {
		// Also passes create as true, so any missing parents on the path are created before the
		// delete.
		final PbDeprecatedStore parentStore = getParentStore(store, path, true);
		parentStore.delValue(path[path.length - 1]);
	}

	// --------------------------
	// object functions
	// --------------------------

	public static String getSort(PbDeprecatedStore objectStore) {
		if (objectStore == null) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("objectStore"));
		}
		// An object's kind is kept as the plain value under the "sort" address of its own store.
		return objectStore.value("sort");
	}

	public static void setSort(PbDeprecatedStore objectStore, String sort) {
		if (objectStore == null) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("objectStore"));
		}
		objectStore.setValue("sort", sort);
	}

	public static PbDeprecatedStore getObjectsStore(PbDeprecatedStore store) {
		if (store == null) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("store"));
		}
		return store.store("objects");
	}

	public static List<PbDeprecatedStore> getObjectsBySort(PbDeprecatedStore store, String sort) {
		if (sort == null) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("sort"));
		}
		final List<PbDeprecatedStore> result = new ArrayList<>();
		final PbDeprecatedStore objectsStore = getObjectsStore(store);
		// Checks every sub-store of the "objects" store and keeps those whose sort value equals
		// the requested one; objects without a sort value compare unequal and are skipped.
		for (PbDeprecatedStore objectStore : objectsStore.stores()) {
			if (sort.equals(getSort(objectStore))) {
				result.add(objectStore);
			}
		}
		return result;
	}

	public static PbDeprecatedStore getObjectStore(PbDeprecatedStore store, String objectName, boolean create) {
		// Resolves the two-level path objects.<objectName>, so with create true both the "objects"
		// store and the object store are created if absent.
		return getStore(store, new String[] {"objects", objectName}, create);
	}

	// --------------------------
	// collections
	// --------------------------

	public static PbDeprecatedStore storeCollection(Collection<? extends PbDeprecatedStore> stores) {
		if (stores == null) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("stores"));
		}
		final PbDeprecatedStore result = new PbDeprecatedStore();
		int i = 0;
		// The key width is computed once from the collection size, so every entry key is built
		// with the same width; keys follow iteration order starting at 0.
		final int digitCount = PbDeprecatedStrings.getDigitCount(stores.size());
		for (PbDeprecatedStore entryStore : stores) {
			result.setStore(PbDeprecatedStrings.longToString(i, digitCount), entryStore);
			i++;
		}
		return result;
	}

	public static PbDeprecatedStore storeCollection(Collection<? extends PbDeprecatedStorable> collection, boolean includeDefaults, boolean includePrivateData) {
		if (collection == null) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("collection"));
		}
		final PbDeprecatedStore result = new PbDeprecatedStore();
		int i = 0;
		final int digitCount = PbDeprecatedStrings.getDigitCount(collection.size());
		for (PbDeprecatedStorable entry : collection) {
			// Each element is converted by its own store method with the caller's flags, then
			// numbered into the result.
			result.setStore(PbDeprecatedStrings.longToString(i, digitCount), entry.store(includeDefaults, includePrivateData));
			i++;
		}
		return result;
	}

	public static PbDeprecatedStore storeValueCollection(Collection<? extends String> values) {
		if (values == null) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("values"));
		}
		final PbDeprecatedStore result = new PbDeprecatedStore();
		int i = 0;
		final int digitCount = PbDeprecatedStrings.getDigitCount(values.size());
		for (String entryValue : values) {
			result.setValue(PbDeprecatedStrings.longToString(i, digitCount), entryValue);
			i++;
		}
		return result;
	}

	// --------------------------
	// diffing
	// --------------------------

	private static void logDiff(Logger logger, Level level, String prefix, PbDeprecatedStore store1, PbDeprecatedStore store2) {
		if (logger.isLoggable(level)) {
			// A TreeSet merges the addresses of both stores without duplicates and in sorted
			// order, which keeps the log lines in a stable order.
			final TreeSet<String> addresses = new TreeSet<String>();
			for (String address : store1.addresses()) {
				addresses.add(address);
			}
			for (String address : store2.addresses()) {
				addresses.add(address);
			}
			for (String address : addresses) {
				{
					final String value1 = store1.value(address);
					final String value2 = store2.value(address);
					if (value1 != null) {
						if (value2 == null) {
							// "-->" marks a value only in store1, "<--" a value only in store2;
							// a value that differs on both sides is logged with both marks.
							logger.log(level, "--> " + prefix + "." + address + "=" + value1);
						} else if (!value1.equals(value2)) {
							logger.log(level, "--> " + prefix + "." + address + "=" + value1);
							logger.log(level, "<-- " + prefix + "." + address + "=" + value2);
						}
					} else {
						if (value2 != null) {
							logger.log(level, "<-- " + prefix + "." + address + "=" + value2);
						}
					}
				}

				{
					// Each address is also checked for a sub-store, independently of the value
					// comparison above.
					PbDeprecatedStore subStore1 = store1.store(address);
					PbDeprecatedStore subStore2 = store2.store(address);
					if ((subStore1 == null) && (subStore2 == null)) {
						continue;
					}
					// A side lacking the sub-store is replaced by an empty store, so the recursion
					// logs every entry of the other side as one-sided.
					if (subStore1 == null) {
						subStore1 = new PbDeprecatedStore();
					}
					if (subStore2 == null) {
						subStore2 = new PbDeprecatedStore();
					}
					// The prefix grows by one segment per level; starting from "", the logged
					// paths look like ".a.b=value".
					logDiff(logger, level, prefix + "." + address, subStore1, subStore2);
				}
			}
		}
	}

	public static void logDiff(Logger logger, Level level, PbDeprecatedStore store1, PbDeprecatedStore store2) {
		if (logger.isLoggable(level)) {
			// Starts the recursion with an empty prefix; the isLoggable check skips building the
			// address sets when nothing would be written.
			logDiff(logger, level, "", store1, store2);
		}
	}

}
