/*
 * Fixes the generic user options provider to UsrAppUserOptions. The interface narrows
 * UsrUserOptionsProvider, and HierarchicalTemplate with its nested Imp bind that options type
 * while the parent provider and its options type stay generic. Both constructors only forward
 * their arguments to the generic templates, so all lookup and reference-counting behaviour comes
 * from there.
 */
package de.galberex.usr.app_user;

import de.galberex.cs.options_provider.OptionsProvider2;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.usr.UsrUserOptionsProvider;

/**
 * Supplies UsrAppUserOptions, usually derived from a parent provider in a hierarchy.
 */
public interface UsrAppUserOptionsProvider
	extends
	UsrUserOptionsProvider<UsrAppUserOptions>
{
	// ----------------------------------------------------------------------------------------------------------------
	public static abstract class HierarchicalTemplate<PARENT extends OptionsProvider2<PARENT_OPTIONS>, PARENT_OPTIONS extends PbToStoreConvertible>
		extends
		UsrUserOptionsProvider.HierarchicalTemplate<UsrAppUserOptions, PARENT, PARENT_OPTIONS>
		implements
		UsrAppUserOptionsProvider
	{
		// ------------------------------------------------------------------------------------------------------------
		protected HierarchicalTemplate(
			ReferenceCountedObjectSort sort,
			Imp<PARENT, PARENT_OPTIONS> imp)
		{
			// The Imp is handed on as given; this class adds no state of its own.
			super(sort, imp);
		}

		// ====================================================================================================================
		public static abstract class Imp<PARENT extends OptionsProvider2<PARENT_OPTIONS>, PARENT_OPTIONS extends PbToStoreConvertible>
			extends
			UsrUserOptionsProvider.HierarchicalTemplate.Imp<UsrAppUserOptions, PARENT, PARENT_OPTIONS>
			implements
			UsrAppUserOptionsProvider
		{
			// ------------------------------------------------------------------------------------------------------------
			protected Imp(
				ReferenceCountedObjectSort sort,
				Class<?> clazz,
				PARENT parent,
				UsrAppUserOptions options)
			{
				// Parent provider and initial options are forwarded with no checks at this level.
				super(sort, clazz, parent, options);
			}
		}
	}
}
