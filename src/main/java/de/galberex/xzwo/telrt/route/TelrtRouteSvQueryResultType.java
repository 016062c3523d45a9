/*
 * Lists four query result types, each with a symbolic name returned by toString and a numeric id
 * from 0 to 3 in declaration order. Both fromString overloads delegate to PbIdEnums over values(),
 * returning an optional constant, the second taking an optional string.
 */
package de.galberex.xzwo.telrt.route;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Result type of a TEL route query.
 * 
 */
public enum TelrtRouteSvQueryResultType
		implements
			PbIdEnum
{

	/* values ordered by id */

	CONTINUE("TELRT_ROUTE_SV_QUERY_RESULT_TYPE_CONTINUE", 0),

	MODIFY("TELRT_ROUTE_SV_QUERY_RESULT_TYPE_MODIFY", 1),

	IGNORE("TELRT_ROUTE_SV_QUERY_RESULT_TYPE_IGNORE", 2),

	ABORT("TELRT_ROUTE_SV_QUERY_RESULT_TYPE_ABORT", 3);

	/* members */

	private final String name;
	private final long id;

	/* constructor */

	private TelrtRouteSvQueryResultType(final String name, final long id)
	{
		this.name = name;
		this.id = id;
	}

	/* queries */

	@Override
	public String toString()
	{
		return name;
	}

	/**
	 * Ids follow declaration order, so inserting a constant before others would shift nothing only
	 * if its explicit id is chosen to keep this order.
	 */
	public long id()
	{
		return id;
	}

	/* functions */

	public static PbOptional<TelrtRouteSvQueryResultType> fromString(final String value)
	{
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<TelrtRouteSvQueryResultType> fromString( //
			final PbOptional<String> value)
	{
		return PbIdEnums.fromString(value, values());
	}

}
