/*
 * Copies SQL and shell templates from the classpath into a local directory for one vendor, version
 * and region. It also builds and runs shell command lines that execute those files against a
 * database. The constructor writes the files at once through generateLocalDirectoryWithFiles, and
 * every build method points at scripts under EXPORTER_PATH plus getEnvPath(). Placeholders in the
 * table, data and index SQL are replaced with the work schema name and the long-lived schema name,
 * both derived from the three key fields. The skeleton script name comes from a properties table
 * that a static block loads once and all instances share.
 */
package com.fenvovel.database.dump;

import com.fenvovel.content.dns.GlobalNaming;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class RunShellClientLite {
	public static Logger log = Logger.getLogger(RunShellClientLite.class);
	public final static String EXPORTER_PATH = "/tmp/adapterscripts/exporter/";
	public final static String EPL_POSTGRES_TABLE = "epl_postgresql_table.sql";
	public final static String EPL_POSTGRES_DATA = "epl_postgresql_data.sql";
	public final static String EPL_POSTGRES_INDEX = "epl_postgresql_index.sql";
	public final static String LOAD_CSV_SHELL = "loadCsvToWorkDb.sh";
	public final static String LOAD_CSV_SHELL_GENERIC = "loadCsvGeneric.sh";
	public final static String SQL_DUMP_FOLDER = "workdb_dump/resinfo/";
	public final static String SKELETON_DUMP_FOLDER = "workdb_dump/skeleton/";
	public final static String CSV_ROOT = "/home/poiuser/adapted/resinfo/";
	public final static String CSV_FILENAME = "result_info_autobahn";
	public final static String SKELETON_CSV_ROOT = "/home/poiuser/adapted/skeleton/";
	/**
	 * Keys are a vendor name plus ".create", and each value is a skeleton script file name. If
	 * loading throws an IOException, it is only logged, so the table stays empty and every lookup
	 * returns null.
	 */
	private static Properties skProps = new Properties();

	private GlobalNaming.VendorKey vendor;
	private GlobalNaming.SpaceKey region;
	private String version;

	static {
		try {
			skProps.load( RunShellClientLite.class.getResourceAsStream( "skeleton_create.properties" ) );
		} catch ( IOException e ) {
			log.fatal( "Cannot load Skeleton schema creator properties" );
			e.printStackTrace();
		}
	}

	/**
	 * The fields must be assigned before the call below, because generateLocalDirectoryWithFiles
	 * reads them through getWorkSchemaName and getEnvPath. I/O errors during generation are
	 * swallowed, so the constructor itself never reports them.
	 */
	public RunShellClientLite( GlobalNaming.VendorKey vendor, GlobalNaming.SpaceKey region, String version )
	{
		this.vendor = vendor;
		this.region = region;
		this.version = version;
		generateLocalDirectoryWithFiles();
	}

	/**
	 * Joins the vendor name, region name and version with underscores, lowercased with Locale.ROOT
	 * so the result does not depend on the default locale. For example, vendor ABC, region EU and
	 * version V2 give "abc_eu_v2". A null field throws NullPointerException.
	 */
	public String getWorkSchemaName()
	{
		StringBuilder sb = new StringBuilder();
		sb.append( vendor.name().toLowerCase( Locale.ROOT ) );
		sb.append( "_" );
		sb.append( region.name().toLowerCase( Locale.ROOT ) );
		sb.append( "_" );
		sb.append( version.toLowerCase( Locale.ROOT ) );
		return sb.toString();
	}

	/**
	 * Uses region's toString, not name(), before lowercasing; a region printing "BAR" gives
	 * "bar_longlive".
	 */
	public String getLongliveName()
	{
		return ( region + "_longlive" ).toLowerCase( Locale.ROOT );
	}

	/**
	 * Starts from Object's identity hash and mixes in the three key fields with multiplier 31,
	 * with nulls contributing 0. Two instances with equal fields therefore usually still hash
	 * differently.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ( ( vendor == null ) ? 0 : vendor.hashCode() );
		result = prime * result + ( ( region == null ) ? 0 : region.hashCode() );
		result = prime * result + ( ( version == null ) ? 0 : version.hashCode() );
		return result;
	}

	/**
	 * Reads three shell templates and three SQL templates from the classpath and substitutes the
	 * placeholders in the SQL ones. It writes all six files, plus the skeleton script when one
	 * exists, under EXPORTER_PATH + getEnvPath(). The six main files are written only after every
	 * template has been read. An IOException is printed and swallowed, so later files may be
	 * missing and the caller sees no exception.
	 */
	public void generateLocalDirectoryWithFiles()
	{
		// To hold the content of skeleton creation file name
		String skeletonCreateName = skProps.getProperty( vendor.name() + ".create" );

		String schemaName = getWorkSchemaName();
		try {
			List<String> shLines = IOUtils.readLines( RunShellClientLite.class.getClassLoader().getResourceAsStream(
					RunShellClient.DUMP_FOLDER + RunShellClient.EXECUTE_SQL_SHELL_FILE_NAME ) );
			List<String> loadLines = IOUtils.readLines( RunShellClientLite.class.getClassLoader().getResourceAsStream(
					RunShellClient.DUMP_FOLDER + RunShellClientLite.LOAD_CSV_SHELL ) );
			List<String> loadgenericLines = IOUtils.readLines( RunShellClientLite.class.getClassLoader()
					.getResourceAsStream( RunShellClient.DUMP_FOLDER + RunShellClientLite.LOAD_CSV_SHELL_GENERIC ) );

			List<String> templines = new ArrayList<String>();
			List<String> lines = new ArrayList<String>();
			templines = IOUtils.readLines( RunShellClientLite.class.getClassLoader().getResourceAsStream(
					SQL_DUMP_FOLDER + EPL_POSTGRES_TABLE ) );
			// Both quoted forms of the placeholder are replaced, each keeping its own quote
			// character. For example, "schema_placeholder" becomes "abc_eu_v2" and
			// 'schema_placeholder' becomes 'abc_eu_v2'.
			this.populateLinesWithReplacements( templines, lines,
					new String[] { "\"schema_placeholder\"", "'schema_placeholder'" },
					new String[] { '"' + getWorkSchemaName() + '"', '\'' + getWorkSchemaName() + '\'' } );
			templines.clear();

			// Retrieve the generic skeleton creation script
			// add "set search_path to" to the skeleton schema
			InputStream is = RunShellClientLite.class.getClassLoader().getResourceAsStream(
					SKELETON_DUMP_FOLDER + skeletonCreateName );
			// The skeleton script is optional: when no resource exists under that name, nothing is
			// written for it.
			if ( is != null ) {
				List<String> skelLines = new ArrayList<>();
				// The prepended line makes unqualified names in the script resolve in the work
				// schema, e.g. "set search_path to abc_eu_v2;".
				skelLines.add( "set search_path to " + schemaName + ";" );
				skelLines.addAll( IOUtils.readLines( is ) );
				writeLinesToFile( EXPORTER_PATH + getEnvPath() + skeletonCreateName, skelLines );
			}

			List<String> data = new ArrayList<String>();
			templines = IOUtils.readLines( RunShellClientLite.class.getClassLoader().getResourceAsStream(
					SQL_DUMP_FOLDER + EPL_POSTGRES_DATA ) );
			// replaceEach substitutes ${longlive} and ${vendorSchema} in a single pass per line,
			// so a replacement value is never itself searched again.
			this.populateLinesWithReplacements( templines, data, new String[] { "${longlive}", "${vendorSchema}" },
					new String[] { this.getLongliveName(), this.getWorkSchemaName() } );
			templines.clear();

			List<String> index = new ArrayList<String>();
			templines = IOUtils.readLines( RunShellClientLite.class.getClassLoader().getResourceAsStream(
					SQL_DUMP_FOLDER + EPL_POSTGRES_INDEX ) );
			this.populateLinesWithReplacements( templines, index, new String[] { "${longlive}", "${vendorSchema}" },
					new String[] { this.getLongliveName(), this.getWorkSchemaName() } );

			// The shell templates are written unchanged; only the SQL files carry substitutions.
			writeLinesToFile( EXPORTER_PATH + getEnvPath() + RunShellClient.EXECUTE_SQL_SHELL_FILE_NAME, shLines );
			writeLinesToFile( EXPORTER_PATH + getEnvPath() + LOAD_CSV_SHELL, loadLines );
			writeLinesToFile( EXPORTER_PATH + getEnvPath() + LOAD_CSV_SHELL_GENERIC, loadgenericLines );
			writeLinesToFile( EXPORTER_PATH + getEnvPath() + EPL_POSTGRES_TABLE, lines );
			writeLinesToFile( EXPORTER_PATH + getEnvPath() + EPL_POSTGRES_DATA, data );
			writeLinesToFile( EXPORTER_PATH + getEnvPath() + EPL_POSTGRES_INDEX, index );
		} catch ( IOException e ) {
			e.printStackTrace();
		}
	}

	/**
	 * initFile creates any missing parent directories first. FileUtils.writeLines then replaces
	 * the file's content with one line per list element.
	 */
	private static void writeLinesToFile( String filename, List<String> lines ) throws IOException
	{
		File file = new File( filename );
		initFile( file );
		FileUtils.writeLines( file, lines );
	}

	/**
	 * Uses vendor.name(), the version as given and the region's toString, none lowercased, each
	 * followed by "/", e.g. "ABC/V2/EU/". Every file path and command in this class is built on
	 * it, so the command builders find exactly the directory generateLocalDirectoryWithFiles
	 * wrote.
	 */
	public String getEnvPath()
	{
		StringBuilder sb = new StringBuilder();
		sb.append( vendor.name() );
		sb.append( "/" );
		sb.append( version );
		sb.append( "/" );
		sb.append( region );
		sb.append( "/" );
		return sb.toString();
	}

	public static void initFile( File file ) throws IOException
	{
		// createNewFile does nothing when the file already exists; the following write replaces
		// its content either way.
		file.getParentFile().mkdirs();
		file.createNewFile();
	}

	/**
	 * Lines that are empty or whitespace-only are copied untouched, and every other line gets all
	 * replacements. Line order is preserved. replaceString and replaceWith must have equal
	 * lengths, or replaceEach throws IllegalArgumentException.
	 */
	private void populateLinesWithReplacements( List<String> inputLines, List<String> outputLines,
			String[] replaceString, String[] replaceWith )
	{
		for ( String line : inputLines ) {
			if ( StringUtils.isNotBlank( line ) ) {
				outputLines.add( StringUtils.replaceEach( line, replaceString, replaceWith ) );
			} else {
				outputLines.add( line );
			}
		}
	}

	/**
	 * Produces "sh <execute script> <table sql> <server> <user> <password> <dbname>", with both
	 * paths inside the env directory. run hands the whole string to Runtime.exec, which splits on
	 * whitespace, so none of the values may contain spaces.
	 */
	public String buildExecuteTableCreateSQLFileCommand( String dbServer, String user, String password, String dbname )
	{
		return ( new StringBuilder().append( "sh " ).append( EXPORTER_PATH ).append( getEnvPath() )
				.append( RunShellClient.EXECUTE_SQL_SHELL_FILE_NAME ).append( " " ).append( EXPORTER_PATH )
				.append( getEnvPath() ).append( EPL_POSTGRES_TABLE ).append( " " ).append( dbServer ).append( " " )
				.append( user ).append( " " ).append( password ).append( " " ).append( dbname ) ).toString();
	}

	/**
	 * Same shape as the table command, but it passes the data SQL file, whose placeholders were
	 * filled with the long-lived and work schema names.
	 */
	public String buildExecuteEpl_postgresql_data( String dbServer, String user, String password, String dbname )
	{
		return ( new StringBuilder().append( "sh " ).append( EXPORTER_PATH ).append( getEnvPath() )
				.append( RunShellClient.EXECUTE_SQL_SHELL_FILE_NAME ).append( " " ).append( EXPORTER_PATH )
				.append( getEnvPath() ).append( EPL_POSTGRES_DATA ).append( " " ).append( dbServer ).append( " " )
				.append( user ).append( " " ).append( password ).append( " " ).append( dbname ) ).toString();
	}

	/**
	 * Same shape again, this time for the index SQL file.
	 */
	public String buildExecuteEpl_postgresql_index( String dbServer, String user, String password, String dbname )
	{
		return ( new StringBuilder().append( "sh " ).append( EXPORTER_PATH ).append( getEnvPath() )
				.append( RunShellClient.EXECUTE_SQL_SHELL_FILE_NAME ).append( " " ).append( EXPORTER_PATH )
				.append( getEnvPath() ).append( EPL_POSTGRES_INDEX ).append( " " ).append( dbServer ).append( " " )
				.append( user ).append( " " ).append( password ).append( " " ).append( dbname ) ).toString();
	}

	/**
	 * Passes the CSV path CSV_ROOT + getEnvPath() + CSV_FILENAME and then the work schema name,
	 * ahead of the connection arguments.
	 */
	public String buildLoadCSVCommand( String dbServer, String user, String password, String dbname )
	{
		return ( new StringBuilder().append( "sh " ).append( EXPORTER_PATH ).append( getEnvPath() )
				.append( LOAD_CSV_SHELL ).append( " " ).append( CSV_ROOT ).append( getEnvPath() )
				.append( CSV_FILENAME ).append( " " ).append( getWorkSchemaName() ).append( " " ).append( dbServer )
				.append( " " ).append( user ).append( " " ).append( password ).append( " " ).append( dbname ) )
						.toString();
	}

	/**
	 * Looks up the same property as generateLocalDirectoryWithFiles, so the command names the
	 * skeleton file that method wrote, if it wrote one.
	 */
	public String buildSkeletonCreateCommand( String dbServer, String user, String password, String dbname )
	{
		return ( new StringBuilder().append( "sh " ).append( EXPORTER_PATH ).append( getEnvPath() )
				.append( RunShellClient.EXECUTE_SQL_SHELL_FILE_NAME ).append( " " ).append( EXPORTER_PATH )
				.append( getEnvPath() ).append( skProps.getProperty( vendor.name() + ".create" ) ).append( " " )
				.append( dbServer ).append( " " ).append( user ).append( " " ).append( password ).append( " " )
				.append( dbname ) ).toString();
	}

	/**
	 * tablename follows the env directory under SKELETON_CSV_ROOT directly, so it also serves as
	 * the CSV file name.
	 */
	public String buildLoadSkeletonCSVCommand( String tablename, String dbServer, String user, String password,
			String dbname )
	{
		return ( new StringBuilder().append( "sh " ).append( EXPORTER_PATH ).append( getEnvPath() )
				.append( LOAD_CSV_SHELL_GENERIC ).append( " " ).append( SKELETON_CSV_ROOT ).append( getEnvPath() )
				.append( tablename ).append( " " ).append( getWorkSchemaName() ).append( " " ).append( dbServer )
				.append( " " ).append( user ).append( " " ).append( password ).append( " " ).append( dbname ) )
						.toString();
	}

	/**
	 * Run one command and wait for it to return. Throws an exception on error.
	 * 
	 * @param cmd
	 *            - command to run
	 */
	public void run( String cmd ) throws IOException, InterruptedException
	{
		Process ps = Runtime.getRuntime().exec( cmd );
		// Both outputs are read while the process runs, stderr on a thread of its own, so a process
		// that writes more than a pipe holds is not blocked.
		FutureTask<String> errors = new FutureTask<String>( () -> loadStream( ps.getErrorStream() ) );
		new Thread( errors ).start();
		loadStream( ps.getInputStream() );
		// This is reached only after stdout has been read to its end, which happens once the
		// process closes its output.
		int ok = ps.waitFor();
		try {
			// On a non-zero exit, errors.get() waits for the stderr thread and puts its text into
			// the message; a failure in that thread is rethrown as IOException. On exit code 0,
			// both outputs are discarded.
			if ( ok != 0 )
				throw new RuntimeException( "dump csv to pgsql meet error " + errors.get() );
		} catch ( ExecutionException e ) {
			throw new IOException( e.getCause() );
		}
	}

	/**
	 * Reads one byte at a time until end of stream and maps each byte to the char with the same
	 * value, 0 to 255.
	 */
	private String loadStream( InputStream in ) throws IOException
	{

		int ptr = 0;
		in = new BufferedInputStream( in );
		StringBuffer buffer = new StringBuffer();
		while ( ( ptr = in.read() ) != -1 ) {
			buffer.append( (char) ptr );
		}
		return buffer.toString();
	}
}
