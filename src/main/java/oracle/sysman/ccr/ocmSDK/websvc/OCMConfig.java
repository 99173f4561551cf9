package oracle.sysman.ccr.ocmSDK.websvc;

import HTTPClient.AuthorizationPrompter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.PasswordAuthentication;
import java.util.Properties;

import oracle.sysman.ccr.ocmSDK.common.Config;

/**
 * The configuration kept under an install root, in the properties file CONFIG_FILE. It also
 * answers authentication challenges with the credentials it holds.
 */
public class 
OCMConfig 
	implements Config, AuthorizationPrompter {

	public final static String CONFIG_FILE = "config/ocm.properties";

	private
	OCMConfig( Properties properties ) { m_properties = properties; }

	/**
		reads the configuration kept under 'installRoot'.

		@param installRoot the folder holding CONFIG_FILE
		@param defaults values used where the file sets none; may be null
	*/
	public static
	OCMConfig getInstance( String installRoot, Properties defaults )
		throws 
			FileNotFoundException,
			PathNotADirectoryException,
			OCMNotConfiguredException,
			InvalidOCMStateException, 
			UnexpectedOCMConfigException {

		File root = new File( installRoot );
		if( !root.exists() ) {
			throw new FileNotFoundException( installRoot );
		}
		if( !root.isDirectory() ) {
			throw new PathNotADirectoryException( installRoot );
		}
		File file = new File( root, CONFIG_FILE );
		if( !file.exists() ) {
			throw new OCMNotConfiguredException( file.getPath() );
		}

		Properties properties = new Properties( defaults );
		try( InputStream in = new FileInputStream( file )) {
			properties.load( in );
		}
		catch( IOException | IllegalArgumentException ex ) { throw new UnexpectedOCMConfigException( ex ); }

		if( properties.getProperty( "ccr.endpoint", "" ).trim().length() == 0 ) {
			throw new InvalidOCMStateException( file.getPath() + " sets no ccr.endpoint" );
		}
		return new OCMConfig( properties );
	}

	public
	String getProperty( String name ) { return m_properties.getProperty( name ); }

	/**
		answers a challenge with http.user and http.password, or for a proxy with
		http.proxyUser and http.proxyPassword; null when the user is not set.
	*/
	public
	PasswordAuthentication getUsernamePassword( String challenge, boolean forProxy ) {
		String user = getProperty( forProxy ? "http.proxyUser" : "http.user" );
		String password = getProperty( forProxy ? "http.proxyPassword" : "http.password" );

		if( user == null ) {
			return null;
		}
		return new PasswordAuthentication( user, (password == null ? "" : password).toCharArray() );
	}

	private Properties m_properties;
}// OCMConfig
