/*
 * Exposes a shared TaskTimeCorrelator default-instance holder backed by the standard factory.
 */
package de.galberex.task.std;

import de.galberex.pb.PbDefaultInstance;
import de.galberex.task.TaskTimeCorrelator;

public final class TaskStdTimeCorrelator {

	/**
	 * Class initialization calls getInstance, so the factory must be started first.
	 */
	public static final PbDefaultInstance<TaskTimeCorrelator, TaskStdTimeCorrelatorDefaultFactory> instance =
			PbDefaultInstance.newInstance(TaskStdTimeCorrelatorDefaultFactory.getInstance());

	private TaskStdTimeCorrelator() {

	}
}
