package de.galberex.usr.local;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;

/**
 * Validated, immutable name of a local user (the name a user logs in with at the local
 * authentication backend); every instance satisfies isOk.
 */
public final class UsrLocalUserName
	implements Comparable< UsrLocalUserName >
	{
		public static UsrLocalUserName newInstance(
			final String name
		) {
			// Strict counterpart of fromString: an invalid name throws IllegalArgumentException,
			// and a null one fails in isOk.
			if(!isOk(name)) {
				throw new IllegalArgumentException("Invalid local user name: " + name);
			}
			return(new UsrLocalUserName(name));
		}
		
		/**
		 * Lenient parser: an invalid name gives an empty optional instead of throwing.
		 */
		public static PbOptional< UsrLocalUserName > fromString(
			final String name
		) {
			checkNotNull(name, "name");
			
			if(isOk(name)) {
				return(PbOptional.of(new UsrLocalUserName(name)));
			}
			return(PbOptional.empty());
		}
		
		// A valid name is non-empty and contains no backslash (the separator of backend and user
		// name).
		public static boolean isOk(final String name) {
			checkNotNull(name, "name");
			
			if(name.length() < 1) { return(false); }
			return(name.indexOf('\\') < 0);
		}
		
		private final String name;
		
			/**
			 * Only called after isOk has passed, so every instance holds a valid name.
			 */
			private UsrLocalUserName(
				final String name
			) {
				this.name = name;
			}
		
		@Override
		public int hashCode() {
			return(name.hashCode());
		}
		
		@Override
		public boolean equals(final Object obj) {
			if(this == obj) { return(true); }
			if(!(obj instanceof UsrLocalUserName)) { return(false); }
			
			final UsrLocalUserName other = (UsrLocalUserName)obj;
			
			return(name.equals(other.name));
		}
		
		@Override
		public String toString() {
			return(name);
		}
		
		@Override
		public int compareTo(final UsrLocalUserName other) {
			// Orders by String.compareTo, which is case-sensitive and consistent with equals.
			return(this.name.compareTo(other.name));
		}
	}
