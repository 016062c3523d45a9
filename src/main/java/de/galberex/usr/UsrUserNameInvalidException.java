/*
 * A conversion failure for a rejected user name. It keeps the rejected string for getValue and
 * puts it in the message after checkNotNull has been applied to it.
 */
package de.galberex.usr;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

public final class UsrUserNameInvalidException
	extends
	PbConversionException
	{
		public static UsrUserNameInvalidException newInstance(
			final String value
		) {
			return(new UsrUserNameInvalidException(value));
		}
		
			private final String value;
			
			private UsrUserNameInvalidException(
				final String value
			) {
				super(PbStrings.format("The user name is invalid. Value: %s", new Object[]{checkNotNull(value, "value")}));
				
				this.value = value;
			}
			
			public String getValue() {
				return(value);
			}
	}
