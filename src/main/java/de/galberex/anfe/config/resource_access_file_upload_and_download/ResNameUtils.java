/*
 * Builds a fixed set of resource names once, in the static initializer, and hands each one out
 * through its own getter. Each name pairs a root (TRACE, RES or STORAGE) with a list of path
 * components. The helper methods never change the root: they build a new name by appending
 * components or dropping the last one, test whether one name lies under another, and render a
 * component list as a slash-separated string.
 */
package de.galberex.anfe.config.resource_access_file_upload_and_download;

import de.galberex.pb.PbArguments;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameComponentList;
import de.galberex.xzwo.res.ResRoot;

public final class ResNameUtils {
	/**
	 * Assigned only in the static block at the end of the class, so every getter returns the same
	 * object on every call.
	 */
	private static final ResName TRACE_FILE_INSTANCE;
	private static final ResName TRACE_SPLIT_INSTANCE;
	/**
	 * Holds the same object as TRACE_SPLIT_INSTANCE, which is the TRACE root with the single
	 * component anynodefe.
	 */
	private static final ResName TRACE_DIRECTORY_INSTANCE;
	private static final ResName TRACE_ANALYZER_DIRECTORY_INSTANCE;
	private static final ResName MEDIA_SOURCES_DIRECTORY_INSTANCE;
	private static final ResName PRODUCT_UPDATE_DIRECTORY_INSTANCE;
	private static final ResName RECORDING_DIRECTORY_INSTANCE;
	private static final ResName CACHE_DIRECTORY_INSTANCE;
	private static final ResName HTTP_SERVER_INSTANCE;
	private static final ResName CALL_HISTORY_INSTANCE;
	private static final ResName EVENT_LOG_INSTANCE;
	private static final ResName MESSAGE_HISTORY_INSTANCE;


	public static ResName getTraceFileInstance() {
		return TRACE_FILE_INSTANCE;
	}

	public static ResName getTraceSplitInstance() {
		return TRACE_SPLIT_INSTANCE;
	}

	public static ResName getTraceDirectoryInstance() {
		return TRACE_DIRECTORY_INSTANCE;
	}

	public static ResName getTraceAnalyzerDirectoryInstance() {
		return TRACE_ANALYZER_DIRECTORY_INSTANCE;
	}

	public static ResName getMediaSourcesDirectoryInstance() {
		return MEDIA_SOURCES_DIRECTORY_INSTANCE;
	}

	public static ResName getProductUpdateDirectoryInstance() {
		return PRODUCT_UPDATE_DIRECTORY_INSTANCE;
	}

	public static ResName getRecordingDirectoryInstance() {
		return RECORDING_DIRECTORY_INSTANCE;
	}

	public static ResName getCacheDirectoryInstance() {
		return CACHE_DIRECTORY_INSTANCE;
	}

	public static ResName getHttpServerInstance() {
		return HTTP_SERVER_INSTANCE;
	}

	/**
	 * The monitor's call history database under the storage root, read for a backup.
	 */
	public static ResName getCallHistoryInstance() {
		return CALL_HISTORY_INSTANCE;
	}

	/**
	 * The monitor's event log database under the storage root, read for a backup.
	 */
	public static ResName getEventLogInstance() {
		return EVENT_LOG_INSTANCE;
	}

	/**
	 * The monitor's message history database under the storage root, read for a backup.
	 */
	public static ResName getMessageHistoryInstance() {
		return MESSAGE_HISTORY_INSTANCE;
	}

	/**
	 * Starts a builder from the path's component list, adds the component at the end and pairs the
	 * result with the path's root; for example, STORAGE with media plus recording.wav gives
	 * STORAGE with media and recording.wav.
	 */
	public static ResName appendComponent(ResName path, ResNameComponent component) {
		PbArguments.checkNotNull(path, "path");
		PbArguments.checkNotNull(component, "component");
		
		ResNameComponentList.Builder componentsBuilder = path.getComponents().newBuilder();
		componentsBuilder.add(component);
		return ResName.newInstance(path.getRoot(), componentsBuilder.build());
	}
	
	/**
	 * Works like appendComponent but adds every component of the list, in order; an empty list
	 * yields a name with the same root and components as the path.
	 */
	public static ResName appendComponents(ResName path, ResNameComponentList components) {
		PbArguments.checkNotNull(path, "path");
		PbArguments.checkNotNull(components, "components");
		
		ResNameComponentList.Builder componentsBuilder = path.getComponents().newBuilder();
		componentsBuilder.addAll(components);
		return ResName.newInstance(path.getRoot(), componentsBuilder.build());
	}
	
	/**
	 * Returns the resName without the last component.
	 */
	public static ResName removeLastComponent(ResName resName) {
		PbArguments.checkNotNull(resName, "resName");
		
		ResNameComponentList componentList = resName.getComponents();
		// For two components (a, b), lastIndex is 1 and subList(0, 1) leaves (a).
		int lastIndex = componentList.size() - 1;
		
		// With no components, size() - 1 is -1, so the index is clamped to 0 and the range 0 to 0
		// is requested. An empty name then comes back as an empty name on the same root.
		if(lastIndex < 0) {
			lastIndex = 0;
		}		
		
		componentList = componentList.subList(0, lastIndex);
		
		return ResName.newInstance(resName.getRoot(), componentList);
	}
	
	public static boolean pathStartsWith(ResName resName, ResName prefixPath) {
		PbArguments.checkNotNull(resName, "resName");
		PbArguments.checkNotNull(prefixPath, "prefixPath");
		
		// Names under different roots never match, even with identical components.
		if(!resName.getRoot().equals(prefixPath.getRoot())) {
			return false;
		}
		
		// This check stops the loop below from indexing past the end of a shorter resName.
		if(resName.getComponents().size() < prefixPath.getComponents().size()) {
			return false;
		}
		
		ResNameComponentList prefixComponents = prefixPath.getComponents();
		
		// Compares position by position from the start. The STORAGE name media/x starts with
		// STORAGE media, and any name starts with itself. A prefix with no components matches
		// every name on the same root.
		for(int i = 0; i < prefixComponents.size(); ++i) {
			if(!prefixComponents.get(i).equals(resName.getComponents().get(i))) {
				return false;
			}
		}

		return true;
	}
	
	public static String componentsToString(ResNameComponentList list) {
		PbArguments.checkNotNull(list, "list");
		
		StringBuilder builder = new StringBuilder();
		// Each component is preceded by a slash, so the list (media, x) becomes "/media/x" and an
		// empty list becomes "".
		for(ResNameComponent component : list) {
			builder.append("/");
			builder.append(component);
		}
		
		return builder.toString();
	}

	/**
	 * Private so that no instance is ever created; all members are static.
	 */
	private ResNameUtils() {
	}

	static {
		// One builder is reused for every constant; the clear() calls between constants stop the
		// components of one name from carrying into the next.
		ResNameComponentList.Builder listBuilder = ResNameComponentList.Builder.newInstance();
		

		// The trace file is the TRACE root with anynodefe/trace.xztrace, one level below the trace
		// split name built next.
		listBuilder.add(ResNameComponent.newInstance("anynodefe"));
		listBuilder.add(ResNameComponent.newInstance("trace.xztrace"));
		TRACE_FILE_INSTANCE = ResName.newInstance(ResRoot.TRACE, listBuilder.build());
		
		listBuilder.clear();

		listBuilder.add(ResNameComponent.newInstance("anynodefe"));
		TRACE_SPLIT_INSTANCE = ResName.newInstance(ResRoot.TRACE, listBuilder.build());
		TRACE_DIRECTORY_INSTANCE = TRACE_SPLIT_INSTANCE;
		
		listBuilder.clear();

		listBuilder.add(ResNameComponent.newInstance("trace-analyzer"));
		TRACE_ANALYZER_DIRECTORY_INSTANCE = ResName.newInstance(ResRoot.RES, listBuilder.build());
		
		listBuilder.clear();

		listBuilder.add(ResNameComponent.newInstance("media"));
		MEDIA_SOURCES_DIRECTORY_INSTANCE = ResName.newInstance(ResRoot.STORAGE, listBuilder.build());
		
		listBuilder.clear();

		listBuilder.add(ResNameComponent.newInstance("productUpdate"));
		PRODUCT_UPDATE_DIRECTORY_INSTANCE = ResName.newInstance(ResRoot.STORAGE, listBuilder.build());
		
		listBuilder.clear();

		listBuilder.add(ResNameComponent.newInstance("recordings"));
		RECORDING_DIRECTORY_INSTANCE = ResName.newInstance(ResRoot.STORAGE, listBuilder.build());
		
		listBuilder.clear();

		listBuilder.add(ResNameComponent.newInstance("fileCache"));
		CACHE_DIRECTORY_INSTANCE = ResName.newInstance(ResRoot.STORAGE, listBuilder.build());
		
		listBuilder.clear();

		listBuilder.add(ResNameComponent.newInstance("http_server"));
		HTTP_SERVER_INSTANCE = ResName.newInstance(ResRoot.STORAGE, listBuilder.build());

		listBuilder.clear();

		listBuilder.add(ResNameComponent.newInstance("callHistory"));
		CALL_HISTORY_INSTANCE = ResName.newInstance(ResRoot.STORAGE, listBuilder.build());

		listBuilder.clear();

		listBuilder.add(ResNameComponent.newInstance("eventLog"));
		EVENT_LOG_INSTANCE = ResName.newInstance(ResRoot.STORAGE, listBuilder.build());

		listBuilder.clear();

		listBuilder.add(ResNameComponent.newInstance("messageHistory"));
		MESSAGE_HISTORY_INSTANCE = ResName.newInstance(ResRoot.STORAGE, listBuilder.build());
	}
}
