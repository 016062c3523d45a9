package de.galberex.anfe.rest.objects.directories.objects;

import de.galberex.anfe.config.config_status.object.DirectoryGroup;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;

/**
 * Converts a directory group into a JSON array, one element per directory in iteration order.
 */
public class DirectoryListRest {

public static JsonArray toJson(DirectoryGroup source) {
	PbArguments.checkNotNull(source, "source");

	final JsonArray.Builder builder = JsonArray.Builder.newInstance();
	// An empty group yields an empty array.
	for (Directory<?, ?> directory : source) {
		builder.add(DirectoryRest.toJson(directory));
	}

	return builder.build();
}

}
