package de.galberex.pb.events;

import de.galberex.pb.rc.PbRcBaseObject;
import de.galberex.pb.rc.PbRcObjectSort;

/**
 * Base class for {@link PbEvent} objects.
 * 
 */
public abstract class PbBaseEvent
	extends PbRcBaseObject
	implements PbEvent
{
	/**
	 * Default constructor.
	 * 
	 * @param sort {@link PbRcObjectSort} - Mandatory
	 */
	protected PbBaseEvent( PbRcObjectSort sort )
	{
		// The sort identifies the concrete event type to the reference-counting base; each
		// subclass passes its own.
		super( sort );
	}
}
