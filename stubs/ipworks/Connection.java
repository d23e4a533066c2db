/*
 * Stand-in for the commercial ipworks library, which no registry serves: written for gmt from
 * the calls gmt makes, on java.nio.
 */
package ipworks;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/**
 * One accepted TCP connection of a TcpDaemon.
 */
public class Connection {
	private final String connectionId;
	private final SocketChannel channel;
	private final SelectionKey key;
	private final String remoteHost;
	private final int remotePort;

	Connection(String connectionId, SocketChannel channel, SelectionKey key) throws IOException {
		InetSocketAddress remote = (InetSocketAddress) channel.getRemoteAddress();
		this.connectionId = connectionId;
		this.channel = channel;
		this.key = key;
		this.remoteHost = remote.getAddress().getHostAddress();
		this.remotePort = remote.getPort();
	}

	public boolean getConnected() {
		return channel.isOpen();
	}

	public String getConnectionId() {
		return connectionId;
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public int getRemotePort() {
		return remotePort;
	}

	/**
	 * Writes what the socket takes at once, without blocking, and returns the number of bytes
	 * written: less than data.length when the socket buffer is full.
	 */
	public int send(byte[] data) throws IOException {
		return channel.write(ByteBuffer.wrap(data));
	}

	/**
	 * On: the daemon calls onReadyToSend when the socket takes data again.
	 */
	public void setWriteInterest(boolean on) {
		try {
			key.interestOps(on ? SelectionKey.OP_READ | SelectionKey.OP_WRITE : SelectionKey.OP_READ);
			key.selector().wakeup();
		} catch (CancelledKeyException e) {
			// already closed
		}
	}

	/**
	 * Closes the socket; the daemon then drops the connection and calls onDisconnected.
	 */
	public void close() {
		try {
			channel.close();
		} catch (IOException e) {
			// closed anyway
		}
		key.selector().wakeup();
	}
}
