/*
 * Turns a group of directories into a JSON array with one object per directory, in the group's
 * iteration order, and derives the IPCX list struct from that same JSON through its store form.
 */
package de.galberex.anfe.rest.objects.directories.objects;

import de.galberex.anfe.config.config_status.object.DirectoryGroup;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.directories.AnfeIpcxDirectoryList;
import de.galberex.pb.PbRestorationException;

public class DirectoryListRest {

public static JsonArray toJson(DirectoryGroup source) {
	PbArguments.checkNotNull(source, "source");

	final JsonArray.Builder builder = JsonArray.Builder.newInstance();
	// Each element comes from DirectoryRest.toJson, so list and single-directory forms share one
	// shape.
	for (Directory<?, ?> directory : source) {
		builder.add(DirectoryRest.toJson(directory));
	}

	return builder.build();
}

    /**
     * The IPCX struct is the store form of the JSON form.
     */
    public static AnfeIpcxDirectoryList toIpcxStruct(DirectoryGroup source) {
        try {
            return AnfeIpcxDirectoryList.restore(RestIpcxStoreUtils.toStore(toJson(source)));
        } catch (final PbRestorationException e) {
            // A failed restore means the JSON and IPCX shapes disagree, so it is raised as an
            // unchecked AssertionError instead of a checked exception.
            throw new AssertionError("The JSON form is no AnfeIpcxDirectoryList store.", e);
        }
    }
}
