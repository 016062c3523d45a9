package de.galberex.anfe.config.config_status.object;

import de.galberex.pb.PbOptional;

/**
 * Visitor for uniform traversal of {@link ConfigStatusObjectRecord} instances.
 */
public interface ConfigStatusObjectRecordUniformTraverseVisitor {

	/**
	 * Visits the given {@link ConfigStatusObjectRecord} along with it's parent.
	 *
	 * @param parent
	 *            parent to {@code record} wrt. the tree structure under visitation
	 * @param record
	 *            object record instance currently being visited
	 * @return {@code true} if visitation on sub nodes of the given {@code
	 *         record} is desired to continue, {@code false} if not
	 */
	boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, ConfigStatusObjectRecord<?, ?> record);
}
