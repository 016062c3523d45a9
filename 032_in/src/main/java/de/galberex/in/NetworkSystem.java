/*
 * Keeps a process-wide snapshot of the host's network interfaces, refreshed by a background task,
 * and notifies registered signalables when the snapshot changes. _startup() must run first to
 * create the trace stream and schedule the task. _halt() halts the task, and _shutdown() waits for
 * it to end before releasing the trace stream. Readers get the current immutable table from
 * getInterfaces(); the task swaps both the table and the signal under isMonitor.
 */
package de.galberex.in;

import de.galberex.in.nw.InNwInterface;
import de.galberex.in.nw.InNwInterfaceStatus;
import de.galberex.in.nw.InNwInterfaceTable;
import de.galberex.in.nw.jna.InNwJnaInterfaces;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbSignal;
import de.galberex.pb.PbSignalable;
import de.galberex.pb.PbUnimplementedEnumError;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceStream;

import java.util.concurrent.TimeUnit;

public final class NetworkSystem
{
	/**
	 * Delay in milliseconds after one enumeration finishes before the task runs again.
	 */
	private static final Integer UPDATE_INTERVAL_DEFAULT	= 5000;
	
	
	private static TraceStream				isTrs;

	private static final Object				isMonitor	= new Object();
	private static volatile Task			isTask;
	
	/**
	 * Replaced by a fresh signal after each detected change. A signalable added before a change is
	 * signaled for that change but is not carried over to the new signal, so it must be added
	 * again to hear later changes.
	 */
	private static PbSignal					updateSignal	= PbSignal.newInstance();
	// guarded by isMonitor
	private static NetworkInterfaceTable		interfaces		= NetworkInterfaceTable.getEmptyInstance();

	
	public static final void _startup()
	{
		isTrs = Trace.newStream("NETWORK_SYSTEM");
		
		isTask = Task.newInstance(new TaskFunc());
		
		isTask.schedule();
	}

	public static final void _halt()
	{
		isTask.halt();
	}

	public static final void _shutdown()
	{
		try
		{
			isTask.waitForEnd();
		}
		catch(InterruptedException e)
		{
			// Restores the interrupt flag and still goes on to release the trace stream.
			Thread.currentThread().interrupt();
		}
		PbRcReferences.cleanup(isTrs);
	}
	
	
	public static final NetworkInterfaceTable getInterfaces()
	{
		synchronized(isMonitor)
		{
			return interfaces;
		}
	}
	
	
	/**
	 * Add a signalable to be signaled when the network interfaces are
	 * changed.
	 * 
	 * @param signalable signalable
	 */
	public static final void addSignalable(PbSignalable signalable)
	{
		synchronized(isMonitor)
		{
			updateSignal.addSignalable(signalable);
		}
	}
	
	
	public static final void removeSignalable(PbSignalable signalable)
	{
		synchronized(isMonitor)
		{
			updateSignal.removeSignalable(signalable);
		}
	}
	

	private static final class TaskFunc implements Task.TaskFunction
	{
		@Override
		public void run(Task task)
		{
			PbArguments.checkNotNull(task, "task");
			
			isTrs.append(TaskFunc.class, "run", "Enumerate interfaces.");
			
			NetworkInterfaceTable newInterfaces = enumerate();
			
			PbSignal updateSignal = null;
			
			// The table is compared and replaced under the lock, but the old signal is asserted
			// only after the lock is released, so asserting never happens while isMonitor is held.
			synchronized(isMonitor)
			{
				if(!interfaces.equals(newInterfaces))
				{
					interfaces = newInterfaces;
					
					updateSignal = NetworkSystem.updateSignal;
					NetworkSystem.updateSignal = PbSignal.newInstance();
					
					isTrs.appendBuffer(
						TaskFunc.class, "run",
						"Interfaces changed.", newInterfaces.store(),
						false
						);
				}
			}
			
			if(updateSignal != null)
			{
				updateSignal.setAsserted();
			}
			
			task.schedule(UPDATE_INTERVAL_DEFAULT, TimeUnit.MILLISECONDS);
		}


		private final NetworkInterfaceTable enumerate()
		{
			InNwInterfaceTable interfaces = InNwJnaInterfaces.vector();
			
			NetworkInterfaceTable.Builder result = NetworkInterfaceTable.Builder.newInstance();

			for(InNwInterface intf : interfaces)
			{
				NetworkInterface.Builder networkInterface =
					NetworkInterface.Builder.newInstance(intf.getIdentifier())
						.setDisplayName(intf.getState().getDisplayName())
						.setUnicastAddresses(intf.getState().getLayer3UnicastAddresses());
				
				// A missing status becomes UNKNOWN. Any status other than UP or DOWN throws
				// PbUnimplementedEnumError, which leaves run() before it reschedules the task.
				if(intf.getState().getStatus().isPresent())
				{
					switch((InNwInterfaceStatus)intf.getState().getStatus().get())
					{
						case UP:
							networkInterface.setState(NetworkInterfaceState.UP);
						break;
						case DOWN:
							networkInterface.setState(NetworkInterfaceState.DOWN);
						break;
						default:
							throw new PbUnimplementedEnumError((Enum<?>)intf.getState().getStatus().get());
					}
				}
				else
				{
					networkInterface.setState(NetworkInterfaceState.UNKNOWN);
				}

				result.add(networkInterface.build());
			}

			return result.build();
		}
	}
}
