package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.telrt.rewrite.TelrtRewriteSegment;
import de.galberex.xzwo.telrt.rewrite.TelrtRewriteSegmentList;

/**
 * This class reads and writes TelrtRewriteSegmentLists from or to 
 * JSON-Arrays.
 */
public final class TelrtRewriteSegmentListRest
{
	// - Public class methods --------------------------------------------------

	// - Generation ----------------------------------------------------

	/**
	 * Creates a JSON-representation of the provided
	 * TelrtRewriteSegmentList instance.
	 */
	public static JsonArray toJsonList(TelrtRewriteSegmentList source)
	{
		PbArguments.checkNotNull(source, "source");

		final JsonArray.Builder jsonBuilder = JsonArray.Builder.newInstance();

		for(TelrtRewriteSegment object : source)
			jsonBuilder.add(TelrtRewriteSegmentRest.toJson(object));

		return jsonBuilder.build();
	}

	// - Consumption -------------------------------------------------

	/**
	 * Creates a TelrtRewriteSegmentList instance according
	 * to the provided JSON-array by calling
	 * copyWithJson(TelrtRewriteSegmentList.
	 * getEmptyInstance(), objectList).
	 */
	public static TelrtRewriteSegmentList fromJson(JsonArray objectList)
	{
		return copyWithJson(TelrtRewriteSegmentList.getEmptyInstance(),
			objectList);
	}

	/**
	 * Creates a TelrtRewriteSegmentList instance according
	 * to the provided JSON-array.
	 * The returned TelrtRewriteSegmentList will 
	 * be a copy of the provided source instance with the 
	 * provided entries added.
	 * 
	 * @param source another TelrtRewriteSegmentList instance
	 * @param objectList the JSON-array containing the entries to add to 
	 * 	the source instance
	 */
	public static TelrtRewriteSegmentList copyWithJson(
		TelrtRewriteSegmentList source, JsonArray objectList)
	{
		PbArguments.checkNotNull(source, "source");
		PbArguments.checkNotNull(objectList, "objectList");

		// New entries are appended after the source's existing segments; duplicates are not
		// removed.
		final TelrtRewriteSegmentList.Builder builder = source.newBuilder();

		TelrtRewriteSegment TelrtRewriteSegment;
		JsonObject object;
		for(int i=0; i< objectList.size(); i++)
		{
			PbOptional<JsonObject> opt = objectList.getObject(i);
			// Non-object array elements are skipped silently, so the result can be shorter than
			// the input array.
			if(!opt.isPresent())
				continue;

			object = opt.get();

			// Unlike the stack table, there is no catch here, so this loop relies on
			// TelrtRewriteSegmentRest.fromJson throwing no checked exception.
			TelrtRewriteSegment = TelrtRewriteSegmentRest.fromJson(object);

			builder.add(TelrtRewriteSegment);
		}

		return builder.build();
	}

	// - Private constructors --------------------------------------------------

	private TelrtRewriteSegmentListRest()
	{}
}
