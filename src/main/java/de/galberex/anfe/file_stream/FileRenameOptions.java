/*
 * Immutable description of a rename request: a source path, a target path and what to do when the
 * target already exists. store writes the three values to a PbStore under fixed addresses, and
 * restore reads them back, so a stored instance restores to an equal one. equals compares all
 * three fields, and hashCode caches its result in a field to skip recomputation.
 */
package de.galberex.anfe.file_stream;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class FileRenameOptions {
	public static FileRenameOptions newInstance(
			String path, String newPath, FileAlreadyExistsBehavior fileAlreadyExistsBehavior) {
		return new FileRenameOptions(path, newPath, fileAlreadyExistsBehavior);
	}
	
	/**
	 * Fails with a missing-address exception for the first absent value. A behavior value that
	 * names no enum constant is reported the same way, because fromString then returns empty.
	 */
	public static FileRenameOptions restore(PbStore store)
			throws PbRestorationException {
		checkNotNull(store, "store");
		
		PbOptional<String> path = store.getValue(Values.PATH.getAddress());
		if(!path.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.PATH.getAddress());
		}
		
		PbOptional<String> newPath = store.getValue(Values.NEW_PATH.getAddress());
		if(!newPath.isPresent()){
			throw PbRestorationException.newMissingAddressInstance(Values.NEW_PATH.getAddress());
		}
		
		PbOptional<FileAlreadyExistsBehavior> fileAlreadyExistsBehavior =
			FileAlreadyExistsBehavior.fromString(store.getValue(Values.FILE_ALREADY_EXISTS_BEHAVIOR.getAddress()));
		if(!fileAlreadyExistsBehavior.isPresent()){
			throw PbRestorationException.newMissingAddressInstance(Values.FILE_ALREADY_EXISTS_BEHAVIOR.getAddress());
		}
		
		return newInstance(path.get(), newPath.get(), fileAlreadyExistsBehavior.get());
	}
	
	private final String path;
	private final String newPath;
	private final FileAlreadyExistsBehavior fileAlreadyExistsBehavior;
	/**
	 * Cached hash code; zero means it has not been computed yet, so an instance whose real hash is
	 * zero recomputes it on each call.
	 */
	private int hash;
	
	private FileRenameOptions(String path, String newPath,
			FileAlreadyExistsBehavior fileAlreadyExistsBehavior) {
		checkNotNull(path, "path");
		checkNotNull(newPath, "newPath");
		checkNotNull(fileAlreadyExistsBehavior, "fileAlreadyExistsBehavior");
		
		this.path = path;
		this.newPath = newPath;
		this.fileAlreadyExistsBehavior = fileAlreadyExistsBehavior;
	}
	
	public String getPath() {
		return path;
	}
	
	public String getNewPath() {
		return newPath;
	}
	
	public FileAlreadyExistsBehavior getFileAlreadyExistsBehavior() {
		return fileAlreadyExistsBehavior;
	}
	
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.PATH.getAddress(), path);
		storeBuilder.setValue(Values.NEW_PATH.getAddress(), newPath);
		storeBuilder.setValue(Values.FILE_ALREADY_EXISTS_BEHAVIOR.getAddress(), fileAlreadyExistsBehavior);
		return storeBuilder.build();
	}
	
	@Override
	public int hashCode() {
		int result = hash;
		if(result == 0) {
			final int prime = 31;
			result = 1;
			// All three fields contribute, matching equals.
			result = prime * result + path.hashCode();
			result = prime * result + newPath.hashCode();
			result = prime * result + fileAlreadyExistsBehavior.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		} else if(!(obj instanceof FileRenameOptions)) {
			return false;
		}
		FileRenameOptions other = (FileRenameOptions) obj;
		// Differing cached hashes prove inequality early; the check is skipped while either side
		// has not yet cached a hash.
		if(hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		} else if(!path.equals(other.path)) {
			return false;
		} else if(!newPath.equals(other.newPath)) {
			return false;
		} else if(fileAlreadyExistsBehavior != other.fileAlreadyExistsBehavior) {
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	public String toString() {
		// Shows the same three values that store would save.
		return store().toString();
	}
	
	/**
	 * What to do, if the file already exists?
	 */
	public enum FileAlreadyExistsBehavior {
		/** Throw an error. */
		THROW_ERROR,
		
		/** Overwrite the old file. */
		OVERWRITE;
		
		/**
		 * Both overloads look up the constant by its text and return empty when none matches.
		 */
		public static PbOptional<FileAlreadyExistsBehavior> fromString(String value) {
			checkNotNull(value, "value");
			return Enums.fromString(value, FileAlreadyExistsBehavior.values());
		}
		
		public static PbOptional<FileAlreadyExistsBehavior> fromString(PbOptional<String> value) {
			checkNotNull(value, "value");
			return Enums.fromString(value, FileAlreadyExistsBehavior.values());
		}
	}
	
	/**
	 * Store addresses used by store and restore; renaming a string here makes previously stored
	 * options fail to restore.
	 */
	private enum Values implements PbStoreField {
		PATH("path"),
		NEW_PATH("newPath"),
		FILE_ALREADY_EXISTS_BEHAVIOR("fileAlreadyExistsBehavior");
		
		private final PbStoreAddress address;
		
		private Values(String address)
		{
			checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
