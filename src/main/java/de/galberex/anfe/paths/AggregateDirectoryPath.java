package de.galberex.anfe.paths;

import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.aggregate_directory.AggregateDirectoryOptions;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.usragg.UsraggBackend;

/**
 * Ein {@code AggregateDirectoryPath} beschreibt einen Pfad zu einem Objekt in einem {@link AggregateDirectory}-Konfigurationsobjektelement.
 * 
 * @param   <RE>
 * 			Typargument für {@link AggregateDirectory}.
 * @param   <BOE>
 * 			Typargument für übergeordnete Typen von {@link AggregateDirectory}.
 * @param   <PE>
 * 			Typargument für übergeordneten Pfad.
 * @see de.galberex.anfe.config.aggregate_directory.AggregateDirectoryOptions
 */
public interface AggregateDirectoryPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends DirectoryCollectionPath<RE, BOE, PE, AggregateDirectory> {
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public abstract AggregateDirectoryPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);
	
	/**
	 * Liefert einen {@code UsraggBackendPath}, welcher einen Pfad zu einem bestimmten Backendobjektelement beschreibt.
	 * 
	 * @param index
	 * 		Der Index des Eintrags im Backendverzeichnis, für welchen ein {@code UsraggBackendPath} erzeugt werden soll.
	 * @return
	 * 		Neuer {@code UsraggBackendPath}.
	 */
	public abstract UsraggBackendPath<RE, BOE, AggregateDirectory> backendPath(int index);
	
	/**
	 * Liefert den Backendverzeichniseintragszähler für ein Aggregatkonfigurationsverzeichnis.
	 * 
	 * @param configuration
	 * 		Die Quellkonfiguration.
	 * @return
	 * 		Die aktuelle Zahl der Backendverzeichniseinträge im {@code configuration} entsprechenden Konfigurationsverzeichnis.
	 */
	public abstract int backendPathCount(ConfigStatusConfiguration configuration);
	
	/**
	 * Path to one entry of the parent aggregate directory's backend list, addressed by position,
	 * not by name.
	 */
	public static final class BackendPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends UsraggBackendPathImpl<RE, BOE, AggregateDirectory> {
		
		public static final String QUALIFIER = AggregateDirectoryOptions.Stores.BACKENDS.getAddress().toString();
		
		private final int index;
		
		BackendPathImpl(AggregateDirectoryPath<RE, BOE, ?> parentPath, int index) {
			super(parentPath);
			
			// Only the lower bound is checked here; an index past the current list size is allowed
			// and yields an empty element on lookup.
			PbArguments.checkGreaterOrEqual(index, "index", 0, "0");
			
			this.index = index;
		}
		
		@Override
		public AggregateDirectoryPath<RE, BOE, ?> getParentPath() {
			return (AggregateDirectoryPath<RE, BOE, ?>) super.getParentPath();
		}
		
		@Override
		public PbOptional<UsraggBackend> getElement(ConfigStatusConfiguration configuration) {
			final PbOptional<AggregateDirectory> parentObject = getParentPath().getElement(configuration);
			
			// The bounds check against the current backend count makes removed or not-yet-present
			// entries resolve to empty instead of throwing.
			if(parentObject.isPresent() && (index < parentObject.get().getConfig().getBackends().size())) {
				return PbOptional.of(parentObject.get().getConfig().getBackends().get(index));
			} else {
				return PbOptional.empty();
			}
		}
		
		@Override
		public String getQualification() {
			// Gives, for example, "<backends address>(2)" for index 2, so the qualification
			// carries the position.
			return QUALIFIER + '(' + index + ')';
		}
		
		@Override
		public BackendPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
			final AggregateDirectoryPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			
			// Keeps the same index under the relocated parent; it may point to a different
			// backend, or none, in the new configuration.
			return new BackendPathImpl<>(newParentPath, this.index);
		}
		
		@Override
		public int hashCode() {
			final int prime = 0x1f;
			
			int result = 1;
			
			// Including the class hash keeps this apart from other path types with the same parent
			// and number, matching the exact-class check in equals.
			result = prime * result + this.getClass().hashCode();
			result = prime * result + parentPath.hashCode();
			result = prime * result + index;
			
			return result;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			
			if (obj == null) {
				return false;
			}
			
			// Exact class comparison, not instanceof, so subclasses never equal this class. equals
			// stays symmetric with hashCode.
			if (getClass() != obj.getClass()) {
				return false;
			}
			
			final BackendPathImpl<?, ?> other = (BackendPathImpl<?, ?>) obj;
			
			if (!parentPath.equals(other.parentPath)) {
				return false;
			}
			
			if (index != other.index) {
				return false;
			}
			
			return true;
		}
	}
}
