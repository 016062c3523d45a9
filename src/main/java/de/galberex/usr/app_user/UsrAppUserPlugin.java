/*
 * Marker type for app-user plugins; it adds nothing to UsrUserPlugin.
 */
package de.galberex.usr.app_user;

import de.galberex.usr.UsrUserPlugin;

public interface UsrAppUserPlugin
	extends
	UsrUserPlugin
{
}
