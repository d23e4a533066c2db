/*
 * Subclasses GmtController to log each inbound message and each connection event at INFO level to
 * the "AllLog" logger through one private helper. The four data callbacks each format the
 * receiving socket's identity, the sender address and the payload. Server, client and UDP messages
 * are then handed on to broadcastAllServer as the same MsgObjVO, while serial messages are only
 * logged. The three listener factories return anonymous listeners that log connect, disconnect and
 * bind events in the same format.
 */
package example;

import gmt.common.type.LogLevelType;
import gmt.common.vo.MsgObjVO;
import gmt.controller.GmtController;
import gmt.io.client.event.GmtClientEventListener;
import gmt.io.client.vo.ClientInfoVO;
import gmt.io.server.event.GmtServerEventListener;
import gmt.io.server.vo.ServiceClientVO;
import gmt.io.udp.event.GmtUDPEventListener;

/**
 * Example: a GmtController on the working directory's cfg/. Every message that the server, the
 * client or the UDP socket receives is logged and passed on to the service clients.
 */
public class ExampleController extends GmtController {

	public ExampleController(String path) {
		super(path);
	}

	public static void main(String[] args) {
		// Passes an empty path, which GmtClientManager treats as the JVM working directory when it
		// looks for cfg/client.xml.
		new ExampleController("").start();
	}

	private void log(String text) {
		logger.writeLevelLog(text, LogLevelType.LOG_INFO, "AllLog");
	}

	@Override
	protected void serialDataIn(MsgObjVO vo) {
		// Decodes the bytes with the platform default charset, so non-ASCII payloads can print
		// differently on different hosts; unlike the other three inputs, this one is not
		// forwarded.
		log("[SERIAL] " + new String(vo.getMsg()));
	}

	@Override
	protected void serverDataIn(MsgObjVO vo) {
		log("[SERVER " + vo.getRecvServerPort() + "] " + vo.getRecvIP() + ":" + vo.getRecvPort() + " " + new String(vo.getMsg()));
		// Passes on the received object itself, not a clone.
		broadcastAllServer(vo);
	}

	@Override
	protected void clientDataIn(MsgObjVO vo) {
		log("[CLIENT " + vo.getRecvID() + "] " + vo.getRecvIP() + ":" + vo.getRecvPort() + " " + new String(vo.getMsg()));
		broadcastAllServer(vo);
	}

	@Override
	protected void udpDataIn(MsgObjVO vo) {
		log("[UDP " + vo.getRecvID() + "] " + vo.getRecvIP() + ":" + vo.getRecvPort() + " " + new String(vo.getMsg()));
		broadcastAllServer(vo);
	}

	@Override
	protected GmtServerEventListener createServerEventListener() {
		// When used as GmtServer's listener, the ServiceClientVO fields are those filled in
		// GmtServer.onConnected, so serverPort is the listening port and ip/port belong to the
		// remote peer.
		return new GmtServerEventListener() {
			public void onConnected(ServiceClientVO sc) {
				log("[SERVER " + sc.getServerPort() + "] connect " + sc.getIp() + ":" + sc.getPort());
			}

			public void onDisconnected(ServiceClientVO sc) {
				log("[SERVER " + sc.getServerPort() + "] disconnect " + sc.getIp() + ":" + sc.getPort());
			}
		};
	}

	@Override
	protected GmtClientEventListener createClientEventListener() {
		return new GmtClientEventListener() {
			// ID, IP and port come from the Connection element of client.xml; GmtClient fires
			// onDisconnected only after a connect succeeded, so failed attempts never reach this
			// listener.
			public void onConnected(ClientInfoVO client) {
				log("[CLIENT " + client.getId() + "] connect " + client.getIp() + ":" + client.getPort());
			}

			public void onDisconnected(ClientInfoVO client) {
				log("[CLIENT " + client.getId() + "] disconnect " + client.getIp() + ":" + client.getPort());
			}
		};
	}

	@Override
	protected GmtUDPEventListener createUDPEventListener() {
		return new GmtUDPEventListener() {
			public void onBind(int id, int localPort) {
				log("[UDP " + id + "] bind " + localPort);
			}
		};
	}
}
