/*
 * Marker interface for user plugins that adds nothing to reference-counted objects.
 */
package de.galberex.usr;

import de.galberex.pb.rc.PbRcObject;

public interface UsrUserPlugin
	extends
	PbRcObject
	{
		// marker
	}
