package de.galberex.pb.events;

import de.galberex.pb.rc.PbRcObject;
import de.galberex.pb.rc.PbRcObjectFactory;

/**
 * Abstraction of an event.
 * 
 */
public interface PbEvent
	extends PbRcObject
{
	/**
	 * Factory interface of {@link PbEvent PbEvents}.
	 * 
	 */
	public static interface Factory
		extends PbRcObjectFactory<PbEvent>
	{
	}
}
