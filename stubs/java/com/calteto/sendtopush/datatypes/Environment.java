package com.calteto.sendtopush.datatypes;

/**
 * Stand-in for the push SDK's backend environment: the code only ever registers against production.
 */
public enum Environment {
	PRODUCTION
}
