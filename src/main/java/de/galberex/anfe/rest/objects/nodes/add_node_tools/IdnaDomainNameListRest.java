/*
 * Converts an IdnaDomainNameList to a JSON array holding each name's toString form, and back
 * again. Reading goes through copyWithJson, which adds the parsed names to a builder taken from
 * the given list; fromJson passes the empty instance as that starting list.
 */
package de.galberex.anfe.rest.objects.nodes.add_node_tools;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainNameList;

public final class IdnaDomainNameListRest {

	public static JsonArray toJsonList(IdnaDomainNameList source) {
		PbArguments.checkNotNull(source, "source");
		JsonArray.Builder builder = JsonArray.Builder.newInstance();
		for(IdnaDomainName item : source) {
			builder.add(item.toString());
		}
		return builder.build();
	}

	public static IdnaDomainNameList fromJson(JsonArray objectList) {
		return copyWithJson(IdnaDomainNameList.getEmptyInstance(), objectList);
	}

	public static IdnaDomainNameList copyWithJson(IdnaDomainNameList source, JsonArray objectList) {
		PbArguments.checkNotNull(source, "source");
		PbArguments.checkNotNull(objectList, "objectList");
		IdnaDomainNameList.Builder builder = source.newBuilder();
		// A position that holds no string, or a string IdnaDomainName.fromString rejects, is
		// skipped without error. For example, an array of three items where one is a number yields
		// at most two names.
		for(int i = 0; i < objectList.size(); i++) {
			PbOptional<String> object = objectList.getString(i);
			if(!object.isPresent()) {
				continue;
			}
			PbOptional<IdnaDomainName> item = IdnaDomainName.fromString(object.get());
			if(!item.isPresent()) {
				continue;
			}
			builder.add(item.get());
		}
		return builder.build();
	}

	private IdnaDomainNameListRest() {
		// Nothing
	}
}
