/*
 * Tracks the live Role objects made from a RoleTable and notifies listeners when the set of roles
 * or their options change. Roles is a reference-counted facade: each public instance method locks
 * its monitor, checks it is not released and delegates to Imp, which owns the role map, a trace
 * stream and a Task. Adding or removing roles, directly or through setOptions, asserts
 * extUpdatedSignal at once and sets intOptionsUpdatedAlert. The Task is that alert's alertable;
 * its run clears the alert, registers everything again and asserts extOptionsUpdatedSignal.
 * Releasing Roles halts the Task, then cleans up Imp, which unregisters the alert from every role
 * and frees the map.
 */
package de.galberex.anfe.user_management;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.base.Alert;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.util.Iterator;

public final class Roles extends BaseReferenceCountedObject
{
	public static final ReferenceCountedObjectSort SORT =
		ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Roles.class);
	
	public static Roles newInstance(RoleTable options)
	{
		return newInstance(options, PbOptional.<TraceAnchorFactory>empty());
	}
	
	public static Roles newInstance(RoleTable options, TraceAnchorFactory anchorFactory)
	{
		return newInstance(options, PbOptional.of(anchorFactory));
	}
	
	public static Roles newInstance(RoleTable options, PbOptional<TraceAnchorFactory> anchorFactory)
	{
		return new Roles(options, anchorFactory);
	}
	
	private final Imp imp;
	
	private Roles(RoleTable options, PbOptional<TraceAnchorFactory> anchorFactory)
	{
		super(SORT);
		
		imp = Imp.newInstance(options, anchorFactory);
	}
	
	public void completeAnchor(TraceAnchorFactory anchorFactory)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp.completeAnchor(anchorFactory);
		}
	}
	
	/**
	 * Returns a RoleTable rebuilt from the roles' current options, not the table last passed to
	 * setOptions.
	 */
	public RoleTable getOptions()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return imp.getOptions();
		}
	}
	
	public void setOptions(RoleTable options)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp.setOptions(options);
		}
	}
	
	public void addOptionsUpdatedSignalable(Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp.addOptionsUpdatedSignalable(signalable);
		}
	}
	
	public void removeOptionsUpdatedSignalable(Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp.removeOptionsUpdatedSignalable(signalable);
		}
	}
	
	public ReferenceCountedObjectMap<RoleId, Role> toMap()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return imp.toMap();
		}
	}
	
	public boolean contains(RoleId id)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return imp.contains(id);
		}
	}
	
	public PbOptional<Role> get(RoleId id)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return imp.get(id);
		}
	}
	
	public void add(RoleOptions options) throws RoleIdConflictException
	{
		PbArguments.checkNotNull(options, "options");
		
		synchronized (isMonitor)
		{
			checkReleased();
			imp.add(options);
		}
	}
	
	public void replace(RoleOptions options) throws RoleIdNotFoundException
	{
		PbArguments.checkNotNull(options, "options");
		
		synchronized (isMonitor)
		{
			checkReleased();
			imp.replace(options);
		}
	}
	
	public void remove(RoleId id) throws RoleIdNotFoundException
	{
		PbArguments.checkNotNull(id, "id");
		
		synchronized (isMonitor)
		{
			checkReleased();
			imp.remove(id);
		}
	}
	
	public void addUpdatedSignalable(Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp.addUpdatedSignalable(signalable);
		}
	}
	
	public void removeUpdatedSignalable(Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp.removeUpdatedSignalable(signalable);
		}
	}
	
	/**
	 * halt runs first because it calls checkReleased on imp; the Task is stopped while imp is
	 * still usable, before its reference is cleaned up.
	 */
	@Override
	protected void onRelease()
	{
		imp.halt();
		References.cleanup(imp);
	}
	
	static final class Imp extends BaseReferenceCountedObject
	{
		public static final ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
		
		/**
		 * start runs after the constructor has filled intRoles, so the alert is registered on
		 * every initial role.
		 */
		public static Imp newInstance(RoleTable options, PbOptional<TraceAnchorFactory> anchorFactory)
		{
			Imp instance = new Imp(options, anchorFactory);
			instance.start();
			return instance;
		}
		
		private final TraceStream isTrs = Trace.newStream(Roles.class);
		private final Task isTask = Task.newInstance(new TaskFunc());
		/**
		 * Live Role objects by ID; the single source for getOptions, toMap and the lookups.
		 */
		private final ReferenceCountedObjectMap.Builder<RoleId, Role> intRoles =
			ReferenceCountedObjectMap.Builder.newInstance();
		/**
		 * Set whenever roles change; the Task is its alertable, and each Role receives its
		 * signalable through addOptionsUpdatedSignalable.
		 */
		private final Alert intOptionsUpdatedAlert = Alert.newInstance();
		/**
		 * Not final: each assertion is followed by a fresh Signal, so a listener added before an
		 * assertion is not on the new one and must add itself again to hear the next change.
		 * extUpdatedSignal below works the same way.
		 */
		private Signal extOptionsUpdatedSignal = Signal.newInstance();
		private Signal extUpdatedSignal = Signal.newInstance();
		
		private Imp(RoleTable options, PbOptional<TraceAnchorFactory> anchorFactory)
		{
			super(SORT);
			
			PbArguments.checkNotNull(options, "options");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			
			if (anchorFactory.isPresent())
			{
				anchorFactory.get().createAndComplete(isTrs);
			}
			
			// The changed flag is ignored here because no listener can be registered yet.
			rolesFromRoleTable(options);
		}
		
		public void completeAnchor(TraceAnchorFactory anchorFactory)
		{
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			
			synchronized (isMonitor)
			{
				checkReleased();
				anchorFactory.createAndComplete(isTrs);
			}
		}
		
		public RoleTable getOptions()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				
				RoleTable.Builder builder = RoleTable.Builder.newInstance();
				
				for (ReferenceCountedObjectMap.Entry<RoleId, Role> entry : intRoles.entrySet())
				{
					builder.add(entry.value().getOptions());
				}
				
				return builder.build();
			}
		}
		
		public void setOptions(RoleTable options)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				
				// Only an added or removed role counts as a change. For example, going from {a, b}
				// to {b, c} removes a, creates c and raises both notifications, while new options
				// for a and b alone raise none here.
				if (rolesFromRoleTable(options))
				{
					extUpdatedSignal.setAsserted();
					extUpdatedSignal = Signal.newInstance();
					
					intOptionsUpdatedAlert.set();
				}
			}
		}
		
		public void addOptionsUpdatedSignalable(Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				extOptionsUpdatedSignal.addSignalable(signalable);
			}
		}
		
		public void removeOptionsUpdatedSignalable(Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				extOptionsUpdatedSignal.removeSignalable(signalable);
			}
		}
		
		public ReferenceCountedObjectMap<RoleId, Role> toMap()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				return intRoles.build();
			}
		}
		
		public boolean contains(RoleId id)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				return intRoles.containsKey(id);
			}
		}
		
		public PbOptional<Role> get(RoleId id)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				return intRoles.get(id);
			}
		}
		
		public void add(RoleOptions options) throws RoleIdConflictException
		{
			PbArguments.checkNotNull(options, "options");
			
			synchronized (isMonitor)
			{
				checkReleased();
				
				// The lookup result is cleaned up in finally on every path, including the conflict
				// throw.
				Role role = intRoles.get(options.getId()).orElse(null);
				try
				{
					if (role != null)
					{
						isTrs.setNotable();
						isTrs.appendFmt(getClass(), "add",
							"A role with the ID %s already exists and therefore cannot be added.", options.getId());
						throw RoleIdConflictException.newInstance(
							String.format("Role already exists. ID: %s", options.getId()));
					}
					
					role = Role.newInstance(options);
					// put must succeed: the ID's absence was checked above under the same lock.
					PbAsserts.assertTrue(intRoles.put(options.getId(), role), "intRoles.put(options.getId(), role)");
					// A structural change notifies listeners at once and sets the alert, so the
					// Task's next run registers the alert on the new role and reports the options
					// change.
					extUpdatedSignal.setAsserted();
					extUpdatedSignal = Signal.newInstance();
					isTrs.appendFmt(getClass(), "add", "Role added. ID: %s", options.getId());
					intOptionsUpdatedAlert.set();
				}
				finally
				{
					References.cleanupNullable(role);
				}
			}
		}
		
		public boolean replace(RoleOptions options) throws RoleIdNotFoundException
		{
			PbArguments.checkNotNull(options, "options");
			
			synchronized (isMonitor)
			{
				checkReleased();
				
				Role role = intRoles.get(options.getId()).orElse(null);
				try
				{
					if (role == null)
					{
						isTrs.setNotable();
						isTrs.appendFmt(getClass(), "replace",
							"No role with the ID %s exists and therefore the role cannot be changed.", options.getId());
						throw RoleIdNotFoundException.newInstance(
							String.format("Role not found. ID: %s", options.getId()));
					}
					
					// No update signal or alert is raised here; the role's setOptions result only
					// decides what is traced and returned.
					if (role.setOptions(options))
					{
						isTrs.appendFmt(getClass(), "replace", "Role modified. ID: %s", options.getId());
						return true;
					}
					isTrs.appendFmt(getClass(), "replace", "Role was not modified. ID: %s", options.getId());
					return false;
				}
				finally
				{
					References.cleanupNullable(role);
				}
			}
		}
		
		public void remove(RoleId id) throws RoleIdNotFoundException
		{
			PbArguments.checkNotNull(id, "id");
			
			synchronized (isMonitor)
			{
				checkReleased();
				
				// removeAndGet takes the role out of the map first; the returned optional is
				// cleaned up in finally, even when the ID was absent.
				PbOptional<Role> removedRole = intRoles.removeAndGet(id);
				try
				{
					if (!removedRole.isPresent())
					{
						isTrs.setNotable();
						isTrs.appendFmt(getClass(), "remove",
							"No role with the ID %s exists and therefore the role cannot be deleted.", id);
						throw RoleIdNotFoundException.newInstance(
							String.format("Role not found. ID: %s", id));
					}
					
					removedRole.get().removeOptionsUpdatedSignalable(isTask.asSignalable());
					extUpdatedSignal.setAsserted();
					extUpdatedSignal = Signal.newInstance();
					isTrs.appendFmt(getClass(), "remove", "Role was deleted. ID: %s", id);
					intOptionsUpdatedAlert.set();
				}
				finally
				{
					References.cleanup(removedRole);
				}
			}
		}
		
		public void addUpdatedSignalable(Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				extUpdatedSignal.addSignalable(signalable);
			}
		}
		
		public void removeUpdatedSignalable(Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				extUpdatedSignal.removeSignalable(signalable);
			}
		}
		
		public void halt()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				isTask.halt();
				isTrs.append(getClass(), "halt", "Task halt.");
			}
		}
		
		@Override
		protected void onRelease()
		{
			synchronized (isMonitor)
			{
				isTrs.append(getClass(), "onRelease", "Release");
				// Unregisters the alert from every role before the map is cleaned up, then frees
				// the map and the trace stream.
				removeOptionsUpdatedAlert();
				intOptionsUpdatedAlert.removeAlertable(isTask.asAlertable());
				References.cleanup(intRoles);
				References.cleanup(isTrs);
			}
		}
		
		private void start()
		{
			isTask.setClosure(this);
			
			intOptionsUpdatedAlert.addAlertable(isTask.asAlertable());
			addOptionsUpdatedAlert();
		}
		
		/**
		 * Returns true only when a role was removed or created; option updates to existing roles
		 * are applied but do not count.
		 */
		private boolean rolesFromRoleTable(RoleTable roles)
		{
			PbArguments.checkNotNull(roles, "roles");
			
			boolean updated = false;
			
			Iterator<ReferenceCountedObjectMap.Entry<RoleId, Role>> roleIt = intRoles.entrySet().iterator();
			while (roleIt.hasNext())
			{
				ReferenceCountedObjectMap.Entry<RoleId, Role> entry = roleIt.next();
				
				if (!roles.containsKey(entry.getKey()))
				{
					try
					{
						// Unregistration sits in try so the entry leaves the map in finally even
						// if it throws.
						entry.value().removeOptionsUpdatedSignalable(isTask.asSignalable());
						updated = true;
					}
					finally
					{
						roleIt.remove();
					}
				}
			}
			
			for (RoleOptions roleOptions : roles)
			{
				Role role = intRoles.get(roleOptions.getId()).orElse(null);
				try
				{
					if (role == null)
					{
						// New roles get the trace stream's parent anchor factory.
						role = Role.newInstance(roleOptions, isTrs.parentAnchorFactory());
						intRoles.put(roleOptions.getId(), role);
						updated = true;
					}
					else
					{
						role.setOptions(roleOptions);
					}
				}
				finally
				{
					References.cleanupNullable(role);
				}
			}
			
			return updated;
		}
		
		private void addOptionsUpdatedAlert()
		{
			for (Role role : intRoles.values())
			{
				role.addOptionsUpdatedSignalable(intOptionsUpdatedAlert.asSignalable());
			}
		}
		
		private void removeOptionsUpdatedAlert()
		{
			for (Role role : intRoles.values())
			{
				role.removeOptionsUpdatedSignalable(intOptionsUpdatedAlert.asSignalable());
			}
		}
		
		/**
		 * Task body: however often the alert was set since the last run, it produces one
		 * options-updated notification.
		 */
		private final class TaskFunc implements Task.TaskFunction
		{
			@Override
			public void run(Task task)
			{
				// Runs under the same monitor as the mutators, so it sees a consistent set of
				// roles.
				synchronized (isMonitor)
				{
					checkReleased();
					
					if (intOptionsUpdatedAlert.isSet())
					{
						// Clears the alert, adds the Task back as its alertable and registers the
						// alert on all current roles, so roles added since the last run are
						// covered; then notifies the options listeners once.
						intOptionsUpdatedAlert.unset();
						intOptionsUpdatedAlert.addAlertable(isTask.asAlertable());
						addOptionsUpdatedAlert();
						extOptionsUpdatedSignal.setAsserted();
						extOptionsUpdatedSignal = Signal.newInstance();
						
						isTrs.append(getClass(), "run", "Options updated.");
					}
				}
			}
		}
	}
}
