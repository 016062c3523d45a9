package de.galberex.cs.options_provider;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.trace.TraceAnchorFactory;

/**
 * A configurable options provider that is bound to a parent options provider.
 *
 * @param <OPTIONS>
 *            the type of the options
 * @param <PARENT>
 *            the type of the parent options provider
 * @param <PARENT_OPTIONS>
 *            the type of the parent's options
 */
public abstract class HierarchicalOptionsProviderTemplate<OPTIONS extends PbToStoreConvertible, PARENT extends OptionsProvider<PARENT_OPTIONS>, PARENT_OPTIONS> extends HierarchicalReadOnlyOptionsProviderTemplate<OPTIONS, PARENT, PARENT_OPTIONS>
		implements OptionsProvider<OPTIONS> {

	/**
	 * Constructor.
	 *
	 * @param sort
	 *            the sort of this {@code PbRcBaseObject}
	 * @param clazz
	 *            the class where trace messages of this class will be
	 *            associated to
	 * @param parentMonitor
	 *            the parent monitor or {@code null} if none
	 * @param parent
	 *            the parent options provider
	 * @param options
	 *            the initially requested options
	 * @param anchor
	 *            the anchor to complete on
	 */
	protected HierarchicalOptionsProviderTemplate(PbRcObjectSort sort, Class<?> clazz, Object parentMonitor,
			PARENT parent, OPTIONS options, TraceAnchorFactory anchor) {
		super(sort, clazz, parentMonitor, parent, options, anchor);
	}

	@Override
	public final void setValue(final NewValueCallback<OPTIONS> newValueCallback) {
		// Arguments are checked before taking the monitor, so a null callback fails even on a
		// released provider.
		PbArguments.checkNotNull(newValueCallback, "newValueCallback");
		synchronized (isMonitor) {
			checkReleased();
			// The write goes to the parent, and extValue is not touched here. It changes only when
			// the parent signals and extractOptions yields a different value, so getValue may
			// return the old value right after this call.
			fixParent.setValue(new NewValueCallback<PARENT_OPTIONS>() {

				@Override
				public PARENT_OPTIONS newValue(PARENT_OPTIONS value) {
					// The caller's callback sees this provider's own current value, not one
					// extracted from the parent's value passed in.
					PbOptional<PARENT_OPTIONS> newParentValue = insertOptions( value,
							newValueCallback.newValue(extValue));
					// Absent means keep the parent's options. Returning the unchanged parent value
					// asks the parent to keep its current value, as NewValueCallback defines.
					if (!newParentValue.isPresent()) {
						return value;
					}
					return newParentValue.get();
				}
			});
		}
	}

	@Override
	public final boolean compareAndSet(final OPTIONS expectedValue, final OPTIONS value) {
		PbArguments.checkNotNull(expectedValue, "expectedValue");
		PbArguments.checkNotNull(value, "value");
		synchronized (isMonitor) {
			checkReleased();
			// The comparison uses the locally cached value, not a fresh extraction from the
			// parent.
			if (!expectedValue.equals(extValue))
				return false;
			fixParent.setValue(new NewValueCallback<PARENT_OPTIONS>() {

				@Override
				public PARENT_OPTIONS newValue(PARENT_OPTIONS parentValue) {
					PbOptional<PARENT_OPTIONS> newParentValue = insertOptions( parentValue, value);
					if (!newParentValue.isPresent()) {
						return parentValue;
					}
					return newParentValue.get();
				}
			});
			// true means the request was forwarded to the parent, even if insertOptions returned
			// absent and nothing changed.
			return true;
		}
	}

	/**
	 * Insert this options into a parent's options.
	 *
	 * @param parentOptions
	 *            the parent's options
	 * @param options
	 *            the options to insert
	 * @return The parent's options to set or an absent value if the parent's
	 *         options shall be kept
	 */
	protected abstract PbOptional<PARENT_OPTIONS> insertOptions(PARENT_OPTIONS parentOptions, OPTIONS options);
}
