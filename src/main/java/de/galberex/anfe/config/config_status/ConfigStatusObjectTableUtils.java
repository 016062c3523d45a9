/*
 * Proposes a comment that no object in a table or table builder already has, ignoring case. If the
 * plain comment is taken, it appends " 2", " 3" and so on, and returns the first free variant.
 * Both overloads use the same steps against their own target.
 */
package de.galberex.anfe.config.config_status;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbArguments;

public final class ConfigStatusObjectTableUtils {

	/**
	 * Example: if "Trunk" and "Trunk 2" are taken in any letter case, the loop checks "Trunk 2",
	 * then "Trunk 3", and returns "Trunk 3". The suffix starts at 2 because the bare comment acts
	 * as the first one.
	 */
	public static final String proposeUniqueComment(String comment, ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(comment, "comment");
		PbArguments.checkNotNull(objectTable, "objectTableBuilder");
		if (!objectTable.containsCommentIgnoreCase(comment)) {
			return comment;
		}
		for (int i = 2; i < Integer.MAX_VALUE; i++) {
			String commentWithNumber = comment + " " + i;
			if (!objectTable.containsCommentIgnoreCase(commentWithNumber)) {
				return commentWithNumber;
			}
		}
		
		// Reached only if every suffix from 2 up to Integer.MAX_VALUE - 1 is already taken.
		throw new AssertionError("More than Integer.MAX_VALUE comments are invalid.");
	}

	/**
	 * Same search as the table overload, but run against a builder, so the names added so far in
	 * that builder are checked too.
	 */
	public static final String proposeUniqueComment(String comment, ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(comment, "comment");
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		if (!objectTableBuilder.containsCommentIgnoreCase(comment)) {
			return comment;
		}
		for (int i = 2; i < Integer.MAX_VALUE; i++) {
			String commentWithNumber = comment + " " + i;
			if (!objectTableBuilder.containsCommentIgnoreCase(commentWithNumber)) {
				return commentWithNumber;
			}
		}
		
		throw new AssertionError("More than Integer.MAX_VALUE comments are invalid.");
	}

}
