package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyRouterStackTable;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;

/**
 * This class reads and writes TelephonyRouterStackTables from or to JSON-Arrays.
 */
public final class TelephonyRouterStackTableRest
{
	// - Public class methods --------------------------------------------------

	// --- Generation ----------------------------------------------

	/**
	 * Creates a JSON-representation of the provided
	 * TelephonyRouterStackTable instance.
	 */
	public static JsonArray toJsonList(TelephonyRouterStackTable source)
	{
		PbArguments.checkNotNull(source, "source");

		final JsonArray.Builder jsonBuilder = JsonArray.Builder.newInstance();

		for(TelephonyRouterStack object : source)
			jsonBuilder.add(TelephonyRouterStackRest.toJson(object));

		return jsonBuilder.build();
	}

	// - Consumption -------------------------------------------------

	/**
	 * Creates a TelephonyRouterStackTable instance according
	 * to the provided JSON-array by calling
	 * copyWithJson(ConfigStatusObjectTable.
	 * getEmptyInstance(), objectList).
	 */
	public static TelephonyRouterStackTable fromJson(JsonArray objectList)
	{
		// Restoring starts from an empty table, so the result holds only the stacks that could be
		// restored from the array.
		return copyWithJson(ConfigStatusObjectTable.getEmptyInstance(),
			objectList);
	}

	/**
	 * Creates a TelephonyRouterStackTable instance according
	 * to the provided JSON-array.
	 * The returned TelephonyRouterStackTable will 
	 * be a copy of the provided source instance's stacks with the 
	 * provided entries added. Entries that cannot be restored are skipped.
	 * 
	 * @param source a ConfigStatusObjectTable instance
	 * @param objectList the JSON-array containing the entries to add to 
	 * 	the source instance
	 */
	public static TelephonyRouterStackTable copyWithJson(
		ConfigStatusObjectTable source, JsonArray objectList)
	{
		PbArguments.checkNotNull(source, "source");
		PbArguments.checkNotNull(objectList, "objectList");

		final ConfigStatusObjectTable.Builder builder = source.newBuilder();

		TelephonyRouterStack telephonyRouterStack;
		JsonObject object;
		for(int i=0; i< objectList.size(); i++)
		{
			PbOptional<JsonObject> opt = objectList.getObject(i);
			// Array elements that are not JSON objects are skipped silently, and the order of the
			// remaining stacks is kept.
			if(!opt.isPresent())
				continue;

			object = opt.get();
			try
			{
				telephonyRouterStack =
					TelephonyRouterStackRest.fromJson(object);
			}
			catch(PbRestorationException e)
			{
				// A stack that fails to restore, for example one without an "id", is dropped
				// without an error, so one bad entry never fails the whole table.
				continue;
			}

			builder.telephonyRouterStacks().add(telephonyRouterStack);
		}

		// Only the stack table of the built ConfigStatusObjectTable is returned; the rest of the
		// source status table is discarded.
		return builder.build().telephonyRouterStacks();
	}

	// - Private constructors --------------------------------------------------

	private TelephonyRouterStackTableRest()
	{}
}
