/*
 * Stand-in for the commercial ipworks library, which no registry serves: written for gmt from
 * the calls gmt makes, on java.nio.
 */
package ipworks;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Arrays;

/**
 * A listening TCP port: one thread accepts, reads and reports through the four callbacks. A
 * connection closed from any thread is dropped here and reported once by onDisconnected.
 */
public abstract class TcpDaemon {
	private final ConnectionMap connections = new ConnectionMap();
	private Selector selector;
	private long lastId = 0;

	public void Listen(int port) throws IOException {
		selector = Selector.open();
		ServerSocketChannel server = ServerSocketChannel.open();
		server.bind(new InetSocketAddress(port));
		server.configureBlocking(false);
		server.register(selector, SelectionKey.OP_ACCEPT);
		Thread thread = new Thread(this::run, "TcpDaemon-" + port);
		thread.start();
	}

	public ConnectionMap getConnections() {
		return connections;
	}

	public int getConnectionsCount() {
		return connections.size();
	}

	/** false refuses the connection, which is then closed without onDisconnected. */
	protected abstract boolean onConnected(Connection connection);

	protected abstract void onDataIn(Connection connection, byte[] data);

	/** The socket takes data again after a send that it could not take whole. */
	protected abstract void onReadyToSend(Connection connection);

	protected abstract void onDisconnected(Connection connection);

	private void run() {
		ByteBuffer buffer = ByteBuffer.allocate(65536);
		while (true) {
			try {
				selector.select();
				for (SelectionKey key : selector.selectedKeys()) {
					if (!key.isValid()) {
						continue;
					}
					if (key.isAcceptable()) {
						accept((ServerSocketChannel) key.channel());
						continue;
					}
					Connection connection = (Connection) key.attachment();
					try {
						if (key.isReadable()) {
							buffer.clear();
							int n = ((SocketChannel) key.channel()).read(buffer);
							if (n < 0) {
								connection.close();
							} else if (n > 0) {
								onDataIn(connection, Arrays.copyOf(buffer.array(), n));
							}
						}
						if (key.isValid() && key.isWritable()) {
							onReadyToSend(connection);
						}
					} catch (Exception e) {
						connection.close();
					}
				}
				selector.selectedKeys().clear();

				for (Connection connection : connections.values()) {
					if (!connection.getConnected() && connections.remove(connection.getConnectionId()) != null) {
						onDisconnected(connection);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void accept(ServerSocketChannel server) throws IOException {
		SocketChannel channel = server.accept();
		if (channel == null) {
			return;
		}
		channel.configureBlocking(false);
		SelectionKey key = channel.register(selector, SelectionKey.OP_READ);
		Connection connection = new Connection(String.valueOf(++lastId), channel, key);
		key.attach(connection);
		connections.put(connection.getConnectionId(), connection);
		if (!onConnected(connection)) {
			connections.remove(connection.getConnectionId());
			connection.close();
		}
	}
}
