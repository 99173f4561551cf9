package oracle.sysman.ccr.ocmSDK.common;

/**
 * A source of named configuration values.
 */
public interface
Config {
	/** @return the value of the property 'name', or null when it is not set */
	String getProperty( String name );
}
