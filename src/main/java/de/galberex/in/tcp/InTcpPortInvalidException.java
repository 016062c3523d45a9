/*
 * Signals that a value could not be accepted as a TCP port and puts the rejected value into its
 * message. _startup registers RESTORE_FACTORY with PbException so a stored exception of this class
 * can be rebuilt, and _shutdown removes that registration. restore reads back the message, the
 * cause and the stack trace.
 */
package de.galberex.in.tcp;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStrings;

public final class InTcpPortInvalidException extends PbConversionException {
    public static final PbRestoreThrowableFactory< InTcpPortInvalidException > RESTORE_FACTORY = ( store, options )
            -> InTcpPortInvalidException.restore( store, options );

    public static void _startup() {
        PbException.registerRestoreFactory(
                InTcpPortInvalidException.class,
                InTcpPortInvalidException.RESTORE_FACTORY );
    }

    public static void _shutdown() {
        PbException.deregisterRestoreFactory( InTcpPortInvalidException.class );
    }

    /**
     * The value goes into the message as decimal text; newInstance(70000) gives "The TCP port is
     * invalid. Value: 70000".
     */
    public static InTcpPortInvalidException newInstance( int value ) {
        return new InTcpPortInvalidException( Integer.toString( value ) );
    }

    public static InTcpPortInvalidException newInstance( String value ) {
        return new InTcpPortInvalidException( value );
    }

    public static InTcpPortInvalidException restore( final PbStore store, final PbRestoreOptions options )
            throws PbRestorationException {
        PbArguments.checkNotNull( store, "store" );
        PbArguments.checkNotNull( options, "options" );

        // Uses the stored message as it is instead of calling generateMessage, so a restored
        // exception keeps the text it was saved with.
        return new InTcpPortInvalidException(
                InTcpPortInvalidException.restoreMessageImpl( store, options ),
                InTcpPortInvalidException.restoreCauseImpl( store, options ),
                InTcpPortInvalidException.restoreStackTraceImpl( store, options ) );
    }

    private static String generateMessage( String value ) {
        PbArguments.checkNotNull( value, "value" );

        return PbStrings.format( "The TCP port is invalid. Value: %s", value );
    }

    protected InTcpPortInvalidException( String value ) {
        super( InTcpPortInvalidException.generateMessage( value ) );
    }

    /**
     * Called only by restore, to pass the saved message, optional cause and stack trace to the
     * superclass.
     */
    protected InTcpPortInvalidException( String message, PbOptional< PbException > cause, StackTraceElement[] stackTrace ) {
        super( message, cause, stackTrace );
    }
}
