/*
 * Converts an InFilterEntryList to and from a JSON array of objects and the
 * AnfeIpcxInFilterEntryList structure, handing each single entry to InFilterEntryRest. Both
 * reading paths drop entries they cannot restore, so one bad entry never fails the whole list.
 */
package de.galberex.anfe.rest.objects.nodes.add_node_tools;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.xzwo.in.filter.InFilterEntry;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.anfe_ipcx.xzwo.in.AnfeIpcxInFilterEntry;
import de.galberex.anfe_ipcx.xzwo.in.AnfeIpcxInFilterEntryList;

public final class InFilterEntryListRest {

	public static JsonArray toJsonList(InFilterEntryList source) {
		PbArguments.checkNotNull(source, "source");
		JsonArray.Builder builder = JsonArray.Builder.newInstance();
		// Entries are written in the list's iteration order.
		for(InFilterEntry item : source) {
			builder.add(InFilterEntryRest.toJson(item));
		}
		return builder.build();
	}

	public static InFilterEntryList fromJson(JsonArray objectList) {
		return copyWithJson(InFilterEntryList.getEmptyInstance(), objectList);
	}

	public static InFilterEntryList copyWithJson(InFilterEntryList source, JsonArray objectList) {
		PbArguments.checkNotNull(source, "source");
		PbArguments.checkNotNull(objectList, "objectList");
		InFilterEntryList.Builder builder = source.newBuilder();
		// Elements that are not JSON objects are skipped. A PbRestorationException from
		// InFilterEntryRest.fromJson, which it throws when the host is missing or cannot be
		// parsed, drops only that entry.
		for(int i = 0; i < objectList.size(); i++) {
			PbOptional<JsonObject> object = objectList.getObject(i);
			if(!object.isPresent()) {
				continue;
			}
			InFilterEntry item;
			try {
				item = InFilterEntryRest.fromJson(object.get());
			} catch(PbRestorationException e) {
				continue;
			}
			builder.add(item);
		}
		return builder.build();
	}

	private InFilterEntryListRest() {
		// Nothing
	}

	/**
	 * Mirrors toJsonList, with each entry converted by InFilterEntryRest.toIpcxStruct in iteration
	 * order.
	 */
	public static AnfeIpcxInFilterEntryList toIpcxStruct(InFilterEntryList source) {
		PbArguments.checkNotNull(source, "source");
		AnfeIpcxInFilterEntryList.Builder builder = AnfeIpcxInFilterEntryList.Builder.newInstance();
		for(InFilterEntry item : source) {
			builder.add(InFilterEntryRest.toIpcxStruct(item));
		}
		return builder.build();
	}

	/**
	 * Entries without a valid host are skipped, as in copyWithJson.
	 */
	public static InFilterEntryList fromIpcxStruct(AnfeIpcxInFilterEntryList source) {
		PbArguments.checkNotNull(source, "source");
		// Starts from the empty list, as fromJson does, so the result holds only the entries
		// restored from the structure.
		InFilterEntryList.Builder builder = InFilterEntryList.getEmptyInstance().newBuilder();
		for(AnfeIpcxInFilterEntry item : source) {
			PbOptional<InFilterEntry> entry = InFilterEntryRest.fromIpcxStruct(item);
			if(entry.isPresent()) {
				builder.add(entry.get());
			}
		}
		return builder.build();
	}
}
