/*
 * Converts a map from status codes to sets of error-handling flags into a JSON array, and back.
 * Each array element is an object holding "statusCode" and an "errorHandling" array of flag names.
 * toJsonList writes one object per map entry. copyWithJson adds the parsed entries to a builder
 * seeded from an existing map, and fromJson seeds that builder with the empty map. Flag names pass
 * through SiprtPlainErrorFlagUtils in both directions.
 */
package de.galberex.anfe.rest.objects.transport_connections;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.siprt.plain.SiprtPlainErrorFlag;
import de.galberex.xzwo.sipsn.SipsnStatusCodeFrom400To999;
import de.galberex.xzwo.sipsn.SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap;

import java.util.Map;

public final class SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapRest {
	private enum Values {
		STATUS_CODE("statusCode"),
		ERROR_HANDLING("errorHandling");

		Values(String name) {
			PbArguments.checkNotNull(name, "name");
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}

		private final String name;
	}

	public static JsonArray toJsonList(SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap source) {
		PbArguments.checkNotNull(source, "source");

		JsonArray.Builder builder = JsonArray.Builder.newInstance();
		for (Map.Entry<String, PbFlagSet<SiprtPlainErrorFlag>> entry : source.entrySet()) {
			JsonObject.Builder entryJsonBuilder = JsonObject.Builder.newInstance();

			// The map's keys are Strings, so the status code is written as a JSON string.
			entryJsonBuilder.putString(Values.STATUS_CODE.toString(), entry.getKey());

			PbFlagSet<SiprtPlainErrorFlag> errorHandling = entry.getValue();
			JsonArray.Builder flagsBuilder = JsonArray.Builder.newInstance();

			// Only the flags returned by getKnownFlags are written into the array.
			for (final SiprtPlainErrorFlag flag : errorHandling.getKnownFlags()) {
				flagsBuilder.add(SiprtPlainErrorFlagUtils.toJsonString(flag));
			}

			entryJsonBuilder.putArray(Values.ERROR_HANDLING.toString(), flagsBuilder.build());
			builder.add(entryJsonBuilder.build());
		}
		return builder.build();
	}


	public static SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap fromJson(JsonArray objectList) {
		// The result holds only the entries parsed from the array.
		return copyWithJson(SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.getEmptyInstance(), objectList);
	}

	public static SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap copyWithJson(SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap source, JsonArray objectList) {
		PbArguments.checkNotNull(source, "source");
		PbArguments.checkNotNull(objectList, "objectList");

		SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.Builder builder
				= source.newBuilder();


		// Elements that are not objects give an empty optional and are skipped without error.
		for (int i = 0; i < objectList.size(); i++) {
			PbOptional<JsonObject> object = objectList.getObject(i);
			if (object.isPresent()) {
				// statusCode is empty when fromInt does not accept the value, and the entry is
				// then dropped at the check below.
				PbOptional<SipsnStatusCodeFrom400To999> statusCode
						= SipsnStatusCodeFrom400To999.fromInt(object.get().getInt(Values.STATUS_CODE.toString()));

				PbFlagSet<SiprtPlainErrorFlag> errorHandling = PbFlagSet.getEmptyInstance();

				PbOptional<JsonArray> errorHandlingArray = object.get().getArray(Values.ERROR_HANDLING.toString());
				if (errorHandlingArray.isPresent()) {
					for (int j = 0; j < errorHandlingArray.get().size(); j++) {
						PbOptional<String> flagStr = errorHandlingArray.get().getString(j);
						// Elements that are not strings are skipped, but an unknown flag name
						// throws UnimplementedException and ends the whole conversion.
						if (flagStr.isPresent()) {
							SiprtPlainErrorFlag flag = SiprtPlainErrorFlagUtils.fromJsonString(flagStr.get());
							// The set returned by addKnownFlags is assigned back, which is how the
							// flags build up across the loop.
							errorHandling = errorHandling.addKnownFlags(flag);
						}
					}
				}

				// An entry without flags is not stored. For example,
				// {"statusCode":503,"errorHandling":[]} adds nothing, and neither does an entry
				// whose "errorHandling" key is missing.
				if (statusCode.isPresent() && !errorHandling.isEmpty()) {
					builder.put(statusCode.get(), errorHandling);
				}
			}
		}
		return builder.build();
	}


	/**
	 * The private constructor keeps the class as a holder of static methods only.
	 */
	private SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapRest() {
	}
}
