package de.galberex.anfe.config.config_status.object;

/** Visitor for uniform traversal of {@link ConfigStatusObjectRecord} instances. */
public interface ConfigStatusObjectRecordUniformVisitor {

	/**
	 * Visits the given {@link ConfigStatusObjectRecord}.
	 *
	 * @param configObjectRecord
	 *            object instance currently being visited
	 * @return {@code true} if visitation on sub nodes of the given {@code configObjectRecord} is desired to continue,
	 * 		{@code false} if not
	 */
	boolean visit(ConfigStatusObjectRecord<?, ?> configObjectRecord);
}
