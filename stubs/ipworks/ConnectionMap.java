/*
 * Stand-in for the commercial ipworks library, which no registry serves: written for gmt from
 * the calls gmt makes, on java.nio.
 */
package ipworks;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Connection id to connection; safe to iterate while clients come and go.
 */
public class ConnectionMap extends ConcurrentHashMap<String, Connection> {
	private static final long serialVersionUID = 1L;
}
