/*
 * Abstract hooks into header parsing, TLS setup, the connection pool and the route database.
 * Callers reach them through the static instance field, which stays null until some subclass
 * object is assigned to it.
 */
package unnamed;

import java.util.logging.Logger;

import javax.net.ssl.SSLSocket;

public abstract class InternalConnector {
    /**
     * Named after HttpClient, so records go to that class's logger rather than one for this class.
     */
    public static final Logger LOGGER = Logger.getLogger(HttpClient.class.getName());
    public static InternalConnector instance;

    public abstract void addLine(Headers.Builder builder, String line);

    public abstract void configureTls(TlsSpec tlsSpec, SSLSocket socket, boolean flag);

    public abstract boolean isPoolable(ConnectionPool pool, PooledConnection connection);

    public abstract RouteDatabase getRouteDatabase(HttpClient client);

    public abstract void putConnection(ConnectionPool pool, PooledConnection connection);

    public abstract HttpCodec getHttpCodec(ConnectionPool connection);

    public abstract PooledConnection newCodec(ConnectionPool connection, ConnectionAddress chain, ConnectionAllocation context);
}
