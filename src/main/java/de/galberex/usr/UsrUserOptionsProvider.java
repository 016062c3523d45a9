/*
 * Marks options providers whose options are user options, and supplies a hierarchical base class
 * whose work is done by a nested Imp that is handed to the superclass together with a
 * reference-count sort. Imp forwards its sort, class, parent provider and initial options to
 * HierarchicalOptionsProvider2.Imp and always adds a fresh identity adapter. The raw Class cast
 * lets the wildcard class argument be passed through.
 */
package de.galberex.usr;

import de.galberex.cs.options_provider.HierarchicalOptionsProvider2;
import de.galberex.cs.options_provider.HierarchicalOptionsProvider2IdentityAdapter;
import de.galberex.cs.options_provider.OptionsProvider2;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

public interface UsrUserOptionsProvider< OPTIONS extends UsrUserOptions >
	extends
	OptionsProvider2< OPTIONS >
	{
		public abstract static class HierarchicalTemplate<
			OPTIONS extends UsrUserOptions,
			PARENT extends OptionsProvider2< PARENT_OPTIONS >,
			PARENT_OPTIONS extends PbToStoreConvertible
		>
			extends
			HierarchicalOptionsProvider2< OPTIONS, PARENT, PARENT_OPTIONS >
			implements
			UsrUserOptionsProvider< OPTIONS >
			{
				protected HierarchicalTemplate(
					final ReferenceCountedObjectSort sort,
					final UsrUserOptionsProvider.HierarchicalTemplate.Imp< OPTIONS, PARENT, PARENT_OPTIONS > imp
				) {
					super(sort, imp);
				}
				
				public abstract static class Imp<
					OPTIONS extends UsrUserOptions,
					PARENT extends OptionsProvider2< PARENT_OPTIONS >,
					PARENT_OPTIONS extends PbToStoreConvertible
				>
					extends
					HierarchicalOptionsProvider2.Imp<
						OPTIONS,
						PARENT,
						PARENT_OPTIONS
					>
					implements
					UsrUserOptionsProvider< OPTIONS >
					{
						protected Imp(
							final ReferenceCountedObjectSort sort,
							final Class< ? > clazz,
							final PARENT parent,
							final OPTIONS options
						) {
							super(sort, (Class) clazz, parent, options, HierarchicalOptionsProvider2IdentityAdapter.newInstance());
						}
					}
			}
	}
