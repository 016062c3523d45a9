/*
 * Wraps a user-name string validated by isOk, with factories that differ in how they report a bad
 * name. newInstance throws IllegalArgumentException, fromString returns an empty optional, and
 * fromStringOrFail returns a failed PbExpected carrying UsrUserNameInvalidException. Equality,
 * hashing and ordering all follow the wrapped string.
 */
package de.galberex.usr;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbExpected;
import de.galberex.pb.PbOptional;

public final class UsrUserName
	implements Comparable< UsrUserName >
	{
		public static UsrUserName newInstance(
			final String name
		) {
			if(!isOk(name)) {
				throw new IllegalArgumentException("Invalid name: " + name);
			}
			return(new UsrUserName(name));
		}
		
		public static PbOptional< UsrUserName > fromString(
			final String name
		) {
			checkNotNull(name, "name");
			
			if(isOk(name)) {
				return(PbOptional.of(new UsrUserName(name)));
			}
			return(PbOptional.empty());
		}
		
		/**
		 * An absent input and an invalid one both give an empty result, so callers cannot tell the
		 * two apart.
		 */
		public static PbOptional< UsrUserName > fromString(
			final PbOptional< String > name
		) {
			checkNotNull(name, "name");
			
			if(name.isPresent()) {
				return(fromString(name.get()));
			}
			return(PbOptional.empty());
		}
		
		public static PbExpected< UsrUserName > fromStringOrFail(
			final String name
		) {
			if(isOk(name)) {
				return(PbExpected.of(new UsrUserName(name)));
			}
			return(PbExpected.ofException(UsrUserNameInvalidException.newInstance(name)));
		}
		
		/**
		 * Unlike fromString, an absent name counts as success with an empty value, while a present
		 * but invalid name becomes a failure.
		 */
		public static PbExpected< PbOptional< UsrUserName > > fromStringOrFail(
			final PbOptional< String > name
		) {
			checkNotNull(name, "name");
			
			if(!name.isPresent()) {
				return(PbExpected.of(PbOptional.empty()));
			}
			
			if(isOk(name.get())) {
				return(PbExpected.of(PbOptional.of(new UsrUserName(name.get()))));
			}
			return(PbExpected.ofException(UsrUserNameInvalidException.newInstance(name.get())));
		}
		
		// A valid name is non-empty and contains no backslash.
		public static boolean isOk(final String name) {
			// A null name never reaches the empty or failed paths of the factories: it goes to
			// checkNotNull first and then to name.length().
			checkNotNull(name, "name");
			
			if(name.length() < 1) { return(false); }
			for(int i = 0; i < name.length(); ++i) {
				final char c = name.charAt(i);
				if(c == '\\') {
					return(false);
				}
			}
			return(true);
		}
		
		private final String name;
		
			private UsrUserName(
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
			if(!(obj instanceof UsrUserName)) { return(false); }
			
			final UsrUserName other = (UsrUserName)obj;
			
			if(!name.equals(other.name)) { return(false); }
			
			return(true);
		}
		
		@Override
		public String toString() {
			return(name);
		}
		
		@Override
		public int compareTo(final UsrUserName other) {
			// Uses plain String ordering by UTF-16 code units, which is case sensitive, so "Bob"
			// sorts before "alice".
			return(this.name.compareTo(other.name));
		}
	}
