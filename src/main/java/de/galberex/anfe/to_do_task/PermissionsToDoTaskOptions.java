/*
 * Task options that also report a minimum Permissions value.
 */
package de.galberex.anfe.to_do_task;

import de.galberex.anfe.user_management.Permissions;

public interface
PermissionsToDoTaskOptions
extends ToDoTaskOptions
{
  public Permissions
  getMinimumPermissions();
}
