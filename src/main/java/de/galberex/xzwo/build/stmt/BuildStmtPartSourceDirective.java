/*
 * Parses the arguments of a source statement into a value object that holds an optional source
 * type, dependency flags, copy flags, copy destinations split into directories and files, and the
 * source files. parse walks two option sequences built from the same argv. The first pass only
 * decides whether any option lifts the path restriction, and the second pass parses the paths with
 * that flag already known. newInstance enforces the same invariants for callers that build the
 * object directly. equals, hashCode and toString cover the same seven fields, and hashCode caches
 * its result in the only non-final field.
 */
package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.Booleans;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStringList;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.build.BuildDirectory;
import de.galberex.xzwo.build.BuildDirectorySet;
import de.galberex.xzwo.build.BuildFile;
import de.galberex.xzwo.build.BuildFileSet;
import de.galberex.xzwo.build.def.BuildDefSourceCopyFlag;
import de.galberex.xzwo.build.def.BuildDefSourceDepFlag;
import de.galberex.xzwo.build.def.BuildDefSourceType;
import de.galberex.xzwo.build.parser.BuildParser;

/**
 * One parsed source directive; as a BuildStmtPartDirective it reports its keyword through
 * getKeyword.
 */
public class BuildStmtPartSourceDirective implements BuildStmtPartDirective
{

    /**
     * Returned by getKeyword and written as the first token of toString.
     */
    public static final String      KEYWORD = "source";

    /**
     * argv is read twice through fresh option sequences, and file and line serve only to locate
     * error messages. Throws PbException on an unreadable option, a second type option, an invalid
     * copy destination or source file, no source file, or several source files combined with a
     * file destination.
     */
    public static
    BuildStmtPartSourceDirective parse( /* final */ PbStringList argv,
                                        final BuildFile<?, ?> file,
                                        final int             line )
                    throws PbException

    {
        // Set by every type option and every dependency option. For example, an OPTION_TYPE_C
        // option alone makes restricted false, although unrestricted stays false.
        boolean unrestrictedImplicit = false;
        // Set only by OPTION_UNRESTRICTED. Unlike the implicit flag, it is stored in the result
        // and printed by toString.
        boolean unrestricted = false;

        BuildStmtPartSourceDirectiveOptSeq optSeq =
            BuildStmtPartSourceDirectiveOptSeq.newInstance( argv );

        // First pass only records flags; no path is parsed yet, because parsing needs the
        // restricted flag.
        while( optSeq.hasNext() )
        {
            final BuildStmtPartSourceDirectiveOpt opt;

            try
            {
                opt = optSeq.next();
            }
            catch( final PbException e )
            {
                // Turns a failure to read the next option into a PbException that carries the
                // statement's file and line.
                throw PbException.newInstanceFmt( "Getting next option failed. File: '%s', Line: %d",
                                                  file,
                                                  line );
            }

            // OPTION_COPY_TO, OPTION_COPY_SET_UNIX_X and OPTION_ARG leave both flags untouched, so
            // a directive with only those options and source files stays restricted.
            switch( opt )
            {
            case OPTION_TYPE_NULL:

                unrestrictedImplicit = true;

                break;

            case OPTION_DEP_C:

                unrestrictedImplicit = true;

                break;

            case OPTION_DEP_CXX:

                unrestrictedImplicit = true;

                break;

            case OPTION_DEP_LINK:

                unrestrictedImplicit = true;

                break;

            case OPTION_COPY_TO:

                break;

            case OPTION_TYPE_H:

                unrestrictedImplicit = true;

                break;

            case OPTION_TYPE_C:

                unrestrictedImplicit = true;

                break;

            case OPTION_TYPE_CXX:

                unrestrictedImplicit = true;

                break;

            case OPTION_TYPE_LINK:

                unrestrictedImplicit = true;

                break;

            case OPTION_TYPE_WINRC:

                unrestrictedImplicit = true;

                break;

            case OPTION_DEP_WINRC:

                unrestrictedImplicit = true;

                break;

            case OPTION_TYPE_WINMC:

                unrestrictedImplicit = true;

                break;

            case OPTION_TYPE_WINIDL:

                unrestrictedImplicit = true;

                break;

            case OPTION_TYPE_WINIMPLIB:

                unrestrictedImplicit = true;

                break;

            case OPTION_COPY_SET_UNIX_X:

                break;

            case OPTION_ARG:

                break;

            case OPTION_UNRESTRICTED:

                unrestricted = true;

                break;

            default:

                break;
            }
        }

        // Accumulators for the second pass start empty; an empty sourceType at the end means no
        // type option was given.
        PbOptional<BuildDefSourceType>                 sourceType        =
        PbOptional  .empty();
        PbFlagSet<BuildDefSourceDepFlag>               sourceDepFlags    =
        PbFlagSet   .getEmptyInstance();
        PbFlagSet<BuildDefSourceCopyFlag>              sourceCopyFlags   =
        PbFlagSet   .getEmptyInstance();
        BuildDirectorySet  .Builder sourceCopyToDirs =
        BuildDirectorySet  .Builder .newInstance();
        BuildFileSet       .Builder sourceCopyToFiles   =
        BuildFileSet       .Builder  .newInstance();
        BuildFileSet       .Builder sourceFiles   =
        BuildFileSet       .Builder  .newInstance();

        // Paths are restricted only when neither flag was set in the first pass, e.g. a directive
        // with only a copy-to and a source file.
        final boolean restricted = !(unrestricted || unrestrictedImplicit);

        /* Second pass: the paths can only be parsed once it is */
        /* known whether they are restricted                    */
        optSeq = BuildStmtPartSourceDirectiveOptSeq.newInstance( argv );

        // Second pass: unlike the first, a failure from next() here propagates as thrown, without
        // file and line added.
        while( optSeq.hasNext() )
        {
            final BuildStmtPartSourceDirectiveOpt opt = optSeq.next();

            switch( opt )
            {
            case OPTION_TYPE_NULL:
            case OPTION_TYPE_H:
            case OPTION_TYPE_C:
            case OPTION_TYPE_CXX:
            case OPTION_TYPE_LINK:
            case OPTION_TYPE_WINRC:
            case OPTION_TYPE_WINMC:
            case OPTION_TYPE_WINIDL:
            case OPTION_TYPE_WINIMPLIB:

                // Allows at most one type option per directive; a second one of any type kind
                // throws, naming the offending option.
                if( sourceType.isPresent() )
                {
                    throw PbException.newInstanceFmt( "Duplicate type specification found. Type: %s, File: '%s', Line: %d",
                                                      opt,
                                                      file,
                                                      line );
                }
                else
                {
                    // Maps each type option to its BuildDefSourceType. The default branch can only
                    // be reached if this case list and the outer one stop matching.
                    switch( opt )
                    {
                    case OPTION_TYPE_NULL:

                        sourceType =
                        PbOptional.of( BuildDefSourceType.NULL );

                        break;

                    case OPTION_TYPE_H:

                        sourceType =
                        PbOptional.of( BuildDefSourceType.H );

                        break;

                    case OPTION_TYPE_C:

                        sourceType =
                        PbOptional.of( BuildDefSourceType.C );

                        break;

                    case OPTION_TYPE_CXX:

                        sourceType =
                        PbOptional.of( BuildDefSourceType.CXX );

                        break;

                    case OPTION_TYPE_LINK:

                        sourceType =
                        PbOptional.of( BuildDefSourceType.LINK );

                        break;

                    case OPTION_TYPE_WINRC:

                        sourceType =
                        PbOptional.of( BuildDefSourceType.WINRC );

                        break;

                    case OPTION_TYPE_WINMC:

                        sourceType =
                        PbOptional.of( BuildDefSourceType.WINMC );

                        break;

                    case OPTION_TYPE_WINIDL:

                        sourceType =
                        PbOptional.of( BuildDefSourceType.WINIDL );

                        break;

                    case OPTION_TYPE_WINIMPLIB:

                        sourceType =
                        PbOptional.of( BuildDefSourceType.WINIMPLIB );

                        break;

                    default:

                        throw new UnimplementedEnumError( opt );
                    }
                }

                break;

            case OPTION_DEP_C:

                // Dependency flags accumulate, and repeating one has no further effect on the set.
                // The result of addKnownFlags is assigned back, so the set is used as a value.
                sourceDepFlags =
                sourceDepFlags.addKnownFlags( BuildDefSourceDepFlag.C );

                break;

            case OPTION_DEP_CXX:

                sourceDepFlags =
                sourceDepFlags.addKnownFlags( BuildDefSourceDepFlag.CXX );

                break;

            case OPTION_DEP_LINK:

                sourceDepFlags =
                sourceDepFlags.addKnownFlags( BuildDefSourceDepFlag.LINK );

                break;

            case OPTION_COPY_TO:

                // A copy-to option must come with its argument from the option sequence.
                PbAsserts  .assertPresent( optSeq.getArg(),
                                           "optSeq.getArg()" );

                final String                                     copyToStr   =
                optSeq.getArg().get();

                // The destination is tried as a directory first. Only if that yields nothing is it
                // tried as a file, and if both are empty the statement is rejected.
                final PbOptional<BuildDirectory<?, ?, ?>> tmpDir      =
                BuildDirectory                     .fromString( copyToStr,
                                                                        restricted );

                if( tmpDir.isPresent() )
                {
                    sourceCopyToDirs.add( tmpDir.get() );
                }
                else
                {
                    final PbOptional<BuildFile<?, ?>> tmpFile     =
                    BuildFile               .fromString( copyToStr,
                                                                     restricted );

                    if( tmpFile.isPresent() )
                    {
                        sourceCopyToFiles.add( tmpFile.get() );
                    }
                    else
                    {
                        throw PbException.newInstanceFmt( "Copy destination is invalid. Destination: '%s', File: '%s', Line: %d",
                                                          copyToStr,
                                                          file,
                                                          line );
                    }
                }

                break;

            case OPTION_DEP_WINRC:

                sourceDepFlags =
                sourceDepFlags.addKnownFlags( BuildDefSourceDepFlag.WINRC );

                break;

            case OPTION_COPY_SET_UNIX_X:

                // Like the dependency flags, the copy flag set is reassigned from addKnownFlags.
                sourceCopyFlags =
                sourceCopyFlags.addKnownFlags(
                    BuildDefSourceCopyFlag.SET_UNIX_X );

                break;

            case OPTION_ARG:

                // OPTION_ARG is a positional value and is taken as a source file.
                PbAsserts  .assertPresent( optSeq.getArg(),
                                           "optSeq.getArg()" );

                final String                                     sourceFileStr =
                optSeq.getArg().get();

                // A PbParsingException from BuildFile.parse is rethrown as PbException together
                // with the source string, file and line.
                try
                {
                    sourceFiles.
                        add( BuildFile.parse( sourceFileStr,
                                                        restricted ) );
                }
                catch( final PbParsingException e )
                {
                    throw PbException.newInstanceFmt( "Source file is invalid. Source file: '%s', File: '%s', Line: %d",
                                                      e,
                                                      sourceFileStr,
                                                      file,
                                                      line );
                }

                break;

            case OPTION_UNRESTRICTED:

                // The second pass sees this option only if the first pass did, so unrestricted
                // must already be true.
                PbAsserts.assertTrue( unrestricted, "unrestricted" );

                break;

            default:

                throw new UnimplementedEnumError( opt );
            }

        }

        // At least one source file is required.
        if( sourceFiles.isEmpty() )
        {
            throw PbException.newInstanceFmt( "Source file name is missing. File: '%s', Line: %d",
                                              file,
                                              line );
        }

        // A file destination is allowed only with a single source file. Two sources plus a copy-to
        // that parses as a file fail here, while directory destinations work with any number of
        // sources.
        if(    ( sourceFiles      .size()  > 1 )
            && !sourceCopyToFiles .isEmpty() )
        {
            throw PbException.newInstanceFmt( "Copy destination must be a directory. File: '%s', Line: %d",
                                              file,
                                              line );
        }

        // Goes straight to the private constructor, because the checks in newInstance were already
        // enforced above.
        return new BuildStmtPartSourceDirective( sourceType,
                                                 sourceDepFlags,
                                                 unrestricted,
                                                 sourceCopyFlags,
                                                 sourceCopyToDirs .build(),
                                                 sourceCopyToFiles   .build(),
                                                 sourceFiles      .build() );

    }

    /**
     * Returns the fixed keyword of this directive kind.
     */
    @Override
    public String getKeyword()
    {

        return KEYWORD;
    }

    /**
     * Checks that no argument is null, that there is at least one file, and that several files are
     * not combined with a file destination. It does not check unrestricted against type or
     * dependency flags.
     */
    public
    static
    BuildStmtPartSourceDirective newInstance(
        final PbOptional<BuildDefSourceType>          type,
        final PbFlagSet<BuildDefSourceDepFlag>        depFlags,
        final boolean                                 unrestricted,
        final PbFlagSet<BuildDefSourceCopyFlag>       copyFlags,
        final BuildDirectorySet               copyToDirs,
        final BuildFileSet                    copyToFiles,
        final BuildFileSet                    files )
    {

        PbArguments.checkNotNull          ( type,                     "type"      );
        PbArguments.checkNotNull          ( depFlags,                 "depFlags"  );
        PbArguments.checkNotNull          ( copyFlags,                "copyFlags" );
        PbArguments.checkNotNull          ( copyToDirs,                "copyToDirs" );
        PbArguments.checkNotNull          ( copyToFiles,                  "copyToFiles"  );
        PbArguments.checkNotNull          ( files,                 "files"     );
        // Requires files.size() > 0, mirroring the missing-source check in parse.
        PbArguments.checkGreater( files.size(), "files.size()", 0, "0" );

        // Same rule as in parse, but reported as IllegalArgumentException without a location.
        if(   ( files.size()  > 1 )
            && !copyToFiles.isEmpty() )
        {
            throw new IllegalArgumentException( "Copy destination must be a directory." );
        }


        return new BuildStmtPartSourceDirective( type,
                                                 depFlags,
                                                 unrestricted,
                                                 copyFlags,
                                                 copyToDirs,
                                                 copyToFiles,
                                                 files );
    }

    /**
     * Stores its arguments without checks; both factories validate before calling it.
     */
    private BuildStmtPartSourceDirective(
        final PbOptional<BuildDefSourceType>          type,
        final PbFlagSet<BuildDefSourceDepFlag>        depFlags,
        final boolean                                 unrestricted,
        final PbFlagSet<BuildDefSourceCopyFlag>       copyFlags,
        final BuildDirectorySet               copyToDirs,
        final BuildFileSet                    copyToFiles,
        final BuildFileSet                    files )
    {

        this.type       = type;
        this.depFlags   = depFlags;
        this.unrestricted = unrestricted;
        this.copyFlags  = copyFlags;
        this.copyToDirs = copyToDirs;
        this.copyToFiles   = copyToFiles;
        this.files      = files;
    }

    /**
     * Empty when the directive named no type.
     */
    public PbOptional<BuildDefSourceType>   getType()
    {

        return this.type;
    }

    public PbFlagSet<BuildDefSourceDepFlag> getDepFlags()
    {

        return this.depFlags;
    }

    /**
     * Reflects only an explicit OPTION_UNRESTRICTED, not the implicit lifting by type or
     * dependency options.
     */
    public boolean                          isUnrestricted()
    {

        return this.unrestricted;
    }

    public PbFlagSet<BuildDefSourceCopyFlag> getCopyFlags()
    {

        return this.copyFlags;
    }

    public BuildDirectorySet  getCopyToDirs()
    {

        return this.copyToDirs;
    }

    public BuildFileSet       getCopyToFiles()
    {

        return this.copyToFiles;
    }

    public BuildFileSet       getFiles()
    {

        return this.files;
    }

    @Override
    public final int hashCode()
    {

        // The hash is computed lazily and cached. The value 0 marks "not computed", so a real hash
        // of 0 is recomputed on each call.
        int result;

        result = this.hash;

        if( result == 0 )
        {
            final int prime = 31;

            result = 1;
            // Folds the same seven fields that equals compares, using the multiplier 31 seeded
            // with 1, so equal objects get equal hashes.
            result = (prime * result) +  this.type      .hashCode();
            result = (prime * result) +  this.depFlags  .hashCode();
            result = (prime * result) +  Booleans.hashCode(this.unrestricted);
            result = (prime * result) +  this.copyFlags .hashCode();
            result = (prime * result) +  this.copyToDirs.hashCode();
            result = (prime * result) +  this.copyToFiles  .hashCode();
            result = (prime * result) +  this.files     .hashCode();

            // A plain write to a non-final field. A concurrent reader may recompute the hash, and
            // gets the same value.
            this.hash = result;
        }

        return result;
    }

    @Override
    public final boolean equals( final Object obj )
    {

        if( this == obj )
        {
            return true;
        }

        // Because of the instanceof test, null yields false; the final class methods keep equality
        // symmetric among instances.
        if( !(obj instanceof BuildStmtPartSourceDirective) )
        {
            return false;
        }

        final BuildStmtPartSourceDirective other = (BuildStmtPartSourceDirective) obj;

        // A shortcut that uses only already cached hashes. If both are computed and differ, the
        // objects cannot be equal, so no fields are compared.
        if(    ( this.hash != 0                    )
            && ( other.hash != 0                    )
            && ( this.hash != other.hash            ) )
        {
            return false;
        }

        if( !this.type      .equals( other.type       ) )
        {
            return false;
        }

        if( !this.depFlags  .equals( other.depFlags   ) )
        {
            return false;
        }

        // unrestricted is a primitive, so it is compared with != rather than equals.
        if( this.unrestricted != other.unrestricted )
        {
            return false;
        }

        if( !this.copyFlags .equals( other.copyFlags  ) )
        {
            return false;
        }

        if( !this.copyToDirs.equals( other.copyToDirs ) )
        {
            return false;
        }

        if( !this.copyToFiles  .equals( other.copyToFiles    ) )
        {
            return false;
        }

        if( !this.files     .equals( other.files      ) )
        {
            return false;
        }

        return true;
    }

    @Override
    public final String toString()
    {

        // Builds the keyword, two tabs, then each present option followed by one space, then the
        // escaped source files.
        final StringBuilder sb = new StringBuilder();

        sb.append( BuildStmtPartSourceDirective.KEYWORD );
        sb.append( "\t\t"                       );


        // The type comes first and is written as its lowercase option text, e.g. CXX becomes
        // "--cxx".
        if( this.type.isPresent() )
        {
            switch( this.type.get() )
            {
            case NULL:

                sb.append( "--null" );

                break;

            case H:

                sb.append( "--h" );

                break;

            case C:

                sb.append( "--c" );

                break;

            case CXX:

                sb.append( "--cxx" );

                break;

            case LINK:

                sb.append( "--link" );

                break;

            case WINRC:

                sb.append( "--winrc" );

                break;

            case WINMC:

                sb.append( "--winmc" );

                break;

            case WINIDL:

                sb.append( "--winidl" );

                break;

            case WINIMPLIB:

                sb.append( "--winimplib" );

                break;

            default:

                throw new UnimplementedEnumError( this.type.get() );
            }

            sb.append( " " );
        }

        // Dependency flags are printed in the fixed order C, CXX, LINK, WINRC, whatever order the
        // options had in the input.
        if( this.depFlags.getKnownFlags().contains( BuildDefSourceDepFlag.C ) )
        {
            sb.append( "--dep-c"   );
            sb.append( " "          );
        }

        if( this.depFlags.getKnownFlags().contains( BuildDefSourceDepFlag.CXX ) )
        {
            sb.append( "--dep-cxx"   );
            sb.append( " "            );
        }

        if( this.depFlags.getKnownFlags().contains( BuildDefSourceDepFlag.LINK ) )
        {
            sb.append( "--dep-link"   );
            sb.append( " "            );
        }

        if( this.depFlags.getKnownFlags().contains( BuildDefSourceDepFlag.WINRC ) )
        {
            sb.append( "--dep-winrc"   );
            sb.append( " "             );
        }

        // Only the explicit flag is printed, so a directive whose paths were implicitly
        // unrestricted prints no "--unrestricted".
        if( unrestricted )
        {
            sb.append( "--unrestricted" );
            sb.append( " "         );
        }

        if( this.copyFlags.getKnownFlags().contains( BuildDefSourceCopyFlag.SET_UNIX_X ) )
        {
            sb.append( "--copy-set-unix-x" );
            sb.append( " "                 );
        }

        // Directory destinations are printed before file destinations, each as "--copy-to" plus
        // the escaped path, so the original option order is not kept.
        for( final BuildDirectory<?, ?, ?> copyToDir : this.copyToDirs )
        {
            sb.append( "--copy-to" );
            sb.append( " "          );
            sb.append( BuildParser.escape(     copyToDir.toString() ) );
            sb.append( " "          );
        }

        for( final BuildFile<?, ?> copyToFile :  this.copyToFiles )
        {
            sb.append( "--copy-to" );
            sb.append( " "          );
            sb.append( BuildParser.escape(     copyToFile.toString() ) );
            sb.append( " "          );
        }

        // Source files come last. Both factories require at least one, so this loop appends at
        // least one trailing space.
        for( final BuildFile<?, ?> file : this.files )
        {
            sb.append( BuildParser.escape(     file.toString() ) );
            sb.append( " "          );
        }

        // Removes the last trailing space. For example, "source\t\t--c x " becomes "source\t\t--c
        // x".
        sb.setLength( sb.length() - 1 );

        return sb.toString();
    }

    /**
     * Empty when no type option was given; at most one type is kept.
     */
    private final PbOptional<BuildDefSourceType>          type;
    private final PbFlagSet<BuildDefSourceDepFlag>        depFlags;
    /**
     * Holds only the explicit option; see isUnrestricted.
     */
    private final boolean                                         unrestricted;
    private final PbFlagSet<BuildDefSourceCopyFlag>       copyFlags;
    private final BuildDirectorySet               copyToDirs;
    /**
     * parse and newInstance keep this empty whenever there is more than one source file.
     */
    private final BuildFileSet                    copyToFiles;
    /**
     * Never empty in an instance created by parse or newInstance.
     */
    private final BuildFileSet                    files;
    /**
     * Cache for hashCode; 0 means not yet computed, which is why this field is not final.
     */
    private       int                                             hash;
}
