package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.telrt.rewrite.TelrtRewrite;
import de.galberex.xzwo.telrt.rewrite.TelrtRewriteSegmentList;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxTelrtRewrite;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxTelrtRewriteSegment;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxTelrtRewriteSegmentList;
import de.galberex.xzwo.telrt.rewrite.TelrtRewriteSegment;

/**
 * This class reads and writes TelrtRewrite objects from or to JSON-Objects.
 */
public final class TelrtRewriteRest
{
	// - Public class methods --------------------------------------------------

	// --- Generation ----------------------------------------------

	/**
	 * Creates a JSON-representation of the provided
	 * TelrtRewrite instance.
	 */
	public static JsonObject toJson(TelrtRewrite source)
	{
		PbArguments.checkNotNull(source, "source");

		final JsonObject.Builder jsonBuilder = JsonObject.Builder.newInstance();

		final TelrtRewriteSegmentList segments = source.getSegments();
		final JsonArray segmentsJsonArray =
			TelrtRewriteSegmentListRest.toJsonList(segments);
		// The segment array is always written, as an empty array when there are no segments.
		jsonBuilder.putArray(Stores.SEGMENTS.toString(), segmentsJsonArray);

		return jsonBuilder.build();
	}

	// - Consumption --------------------------------------------------

	/**
	 * Creates a TelrtRewrite instance according 
	 * to the provided JSON-Object.
	 */
	public static TelrtRewrite fromJson(JsonObject object)
	{
		return copyWithJson(TelrtRewrite.getDefaultInstance(), object);
	}

	/**
	 * Creates a TelrtRewrite instance according 
	 * to the provided JSON-Object. The returned TelrtRewrite 
	 * will be a copy of the provided source instance with overwritten 
	 * parameters  where provided in the JSON-Object.
	 * 
	 * @param source another TelrtRewrite instance
	 * @param object the JSON-Object containing the values to overwrite 
	 * 	of the source instance 
	 */
	public static TelrtRewrite copyWithJson(TelrtRewrite source,
		JsonObject object)
	{
		PbArguments.checkNotNull(source, "source");
		PbArguments.checkNotNull(object, "object");

		final TelrtRewrite.Builder builder = source.newBuilder();

		// Stores (SEGMENTS)
		final PbOptional<JsonArray> jsonSegments =
			object.tryGetArray(Stores.SEGMENTS.toString());

		// A missing "segments" key keeps the source's segments. A present array replaces them with
		// only the entries from the JSON, since its list is built from an empty one.
		if(jsonSegments.isPresent())
		{
			final TelrtRewriteSegmentList segments =
				TelrtRewriteSegmentListRest.fromJson(jsonSegments.get());

			builder.setSegments(segments);
		}

		return builder.build();
	}

	// - Private constructors --------------------------------------------------

	private TelrtRewriteRest()
	{}

	// - Nested classes --------------------------------------------------------

	private enum Stores
	{
		// - Enum constants --------------------------

		SEGMENTS("segments");

		// - Object variables ------------------------

		private final String name;

		// - Private constructors --------------------

		private Stores(String name)
		{
			PbArguments.checkNotNull(name, "name");

			this.name = name;
		}

		// - Overridden methods ------------------------------

		@Override
		public String toString()
		{
			return name;
		}
	}

	public static AnfeIpcxTelrtRewrite toIpcxStruct(TelrtRewrite source)
	{
		PbArguments.checkNotNull(source, "source");

		final AnfeIpcxTelrtRewriteSegmentList.Builder segments =
			AnfeIpcxTelrtRewriteSegmentList.Builder.newInstance();
		for (final TelrtRewriteSegment segment : source.getSegments())
		{
			segments.add(TelrtRewriteSegmentRest.toIpcxStruct(segment));
		}
		return AnfeIpcxTelrtRewrite.Builder.newInstance().setSegments(segments.build()).build();
	}

	public static TelrtRewrite fromIpcxStruct(AnfeIpcxTelrtRewrite source)
	{
		PbArguments.checkNotNull(source, "source");

		final TelrtRewrite.Builder builder = TelrtRewrite.getDefaultInstance().newBuilder();
		if (source.getSegments().isPresent())
		{
			final TelrtRewriteSegmentList.Builder segments = TelrtRewriteSegmentList.Builder.newInstance();
			for (final AnfeIpcxTelrtRewriteSegment segment : source.getSegments().get())
			{
				segments.add(TelrtRewriteSegmentRest.fromIpcxStruct(segment));
			}
			builder.setSegments(segments.build());
		}
		return builder.build();
	}
}
