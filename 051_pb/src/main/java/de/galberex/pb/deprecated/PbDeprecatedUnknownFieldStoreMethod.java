/*
 * Three ways to treat unknown fields: only OMIT leaves them out, while the other two constants
 * both return true from includeUnknownFields.
 */
package de.galberex.pb.deprecated;

public enum PbDeprecatedUnknownFieldStoreMethod {
	
	OMIT {
		
		@Override
		public boolean includeUnknownFields() {
			return false;
		}
	},
	
	PREFER_TO_KNOWN_FIELDS {
		
		@Override
		public boolean includeUnknownFields() {
			return true;
		}
	},
	
	COMPLEMENT_KNOWN_FIELDS {
		
		@Override
		public boolean includeUnknownFields() {
			return true;
		}
	};
	
	public abstract boolean includeUnknownFields();
}
