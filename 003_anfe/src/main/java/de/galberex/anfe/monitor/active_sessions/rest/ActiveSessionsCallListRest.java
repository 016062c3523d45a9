/*
 * Converts a list of active session calls to and from a JSON array, handing each element to
 * ActiveSessionsCallRest. Reading adds calls to the builder from source.newBuilder(), and
 * fromJsonList starts that builder from the empty instance. Array entries that are not objects, or
 * that throw PbRestorationException, are skipped instead of failing the whole list.
 */
package de.galberex.anfe.monitor.active_sessions.rest;

import de.galberex.anynodemon.activecalls.ActiveSessionsCall;
import de.galberex.anynodemon.activecalls.ActiveSessionsCallList;
import de.galberex.base.Arguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;

public final class ActiveSessionsCallListRest {

	private ActiveSessionsCallListRest() {
	}

	/**
	 * Keeps the list's iteration order, so element i of the array is the i-th call of the source.
	 */
	public static JsonArray toJsonList(final ActiveSessionsCallList source) {
		Arguments.checkNotNull(source, "source");

		final JsonArray.Builder builder = JsonArray.Builder.newInstance();
		for (final ActiveSessionsCall item : source) {
			final JsonObject object = ActiveSessionsCallRest.toJson(item);
			builder.add(object);
		}
		return builder.build();
	}

	public static ActiveSessionsCallList fromJsonList(final JsonArray objectList) {
		return copyWithJsonList(ActiveSessionsCallList.getEmptyInstance(), objectList);
	}

	/**
	 * Calls parsed from the array are added to whatever source.newBuilder() already holds, so the
	 * result can keep entries from source.
	 */
	public static ActiveSessionsCallList copyWithJsonList(final ActiveSessionsCallList source,
			final JsonArray objectList) {
		Arguments.checkNotNull(source, "source");
		Arguments.checkNotNull(objectList, "objectList");

		final ActiveSessionsCallList.Builder builder = source.newBuilder();
		for (int i = 0; i < objectList.size(); ++i) {
			// getObject yields an empty Optional for entries that are not objects, and those
			// indexes are silently passed over.
			final Optional<JsonObject> object = objectList.getObject(i);
			if (object.isPresent()) {
				final ActiveSessionsCall item;
				try {
					item = ActiveSessionsCallRest.fromJson(object.get());
				} catch (final PbRestorationException e) {
					continue;
				}
				builder.add(item);
			}
		}
		return builder.build();
	}
}
