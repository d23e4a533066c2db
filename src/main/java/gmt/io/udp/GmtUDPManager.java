/*
 * Reads UDP entries from cfg/udp.xml, binds one DatagramSocket per entry, and runs one receive
 * thread per socket that puts each datagram on the shared receive queue. initializeUDPFromXML must
 * run before startClient, because startClient only walks the entries the XML load added. The send
 * methods use the same sockets, picked by broadcast, by the first entry, or by id. shutdown closes
 * every socket, and that is also what ends each receive loop.
 */
package gmt.io.udp;

import gmt.common.type.LogLevelType;
import gmt.common.type.SocketType;
import gmt.common.util.GmtUtils;
import gmt.common.vo.MsgObjVO;
import gmt.io.udp.event.GmtUDPEventListener;
import gmt.logger.GmtLogManager;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * @summary : UDP Manager (cfg/udp.xml). 항목마다 로컬 포트에서 수신하고, 설정된 IP / PORT 로 송신한다.
 */
public class GmtUDPManager {
	private String path;
	private Queue<MsgObjVO> recvQ;
	private GmtUDPEventListener gmtUDPEventListener;
	private GmtLogManager logger;
	/**
	 * Entries are added only during the XML load; the copy-on-write list lets send calls and
	 * shutdown iterate it without locking.
	 */
	private CopyOnWriteArrayList<GmtUDP> gmtudps = new CopyOnWriteArrayList<GmtUDP>();

	/** udp.xml 항목 하나 */
	private static class GmtUDP {
		int id;
		String name;
		int localPort;
		InetSocketAddress remote;
		DatagramSocket socket;
	}

	/**
	 * The queue is shared with the caller, who consumes what the receive threads offer; the
	 * listener may be null, which startClient checks before calling it.
	 */
	public GmtUDPManager(Queue<MsgObjVO> _recvQ, String _path, GmtUDPEventListener _gmtUDPEventListener) {
		this.path = _path;
		this.recvQ = _recvQ;
		this.gmtUDPEventListener = _gmtUDPEventListener;
		this.logger = GmtLogManager.getInstance();
	}

	/**
	 * An empty path means the working directory, so the file is read from its cfg folder; a
	 * missing file is logged and leaves the entry list empty.
	 */
	public void initializeUDPFromXML() {
		if(path.equals(""))
			path = System.getProperty("user.dir");

		File xmlFile = new File(path+"/cfg/udp.xml");
		if(!xmlFile.exists()){
			logger.writeLevelLog("[UDPManager] Load fail .. : "+path+"/cfg/udp.xml", LogLevelType.LOG_ERROR, "AllLog");
			return;
		}
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 외부 엔티티 차단
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(xmlFile);

			NodeList nodes = doc.getElementsByTagName("Connection");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);
				// Only a USE attribute equal to "true", ignoring case, keeps the entry; a missing
				// attribute parses as false.
				if (!Boolean.parseBoolean(element.getAttribute("USE"))) continue;

				GmtUDP udp = new GmtUDP();
				// An unparsable ID becomes -1 and an unparsable LocalPort becomes 0, which makes
				// DatagramSocket bind any free port.
				udp.id = GmtUtils.strToIntDef(element.getAttribute("ID"), -1);
				udp.name = element.getAttribute("Name");
				udp.localPort = GmtUtils.strToIntDef(element.getAttribute("LocalPort"), 0);
				// InetSocketAddress resolves the IP attribute here, once, so every later send to
				// this entry reuses that address.
				udp.remote = new InetSocketAddress(element.getAttribute("IP"), GmtUtils.strToIntDef(element.getAttribute("PORT"), 0));
				gmtudps.add(udp);
			}
		}catch(Exception e){
			logger.writeLevelLog("[UDPManager] initializeUDPFromXML Error "+GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
		}
	}

	/** 항목마다 로컬 포트에 바인드하고 수신 스레드를 시작한다. */
	public void startClient() {
		for (GmtUDP udp : gmtudps) {
			try {
				// A bind failure is logged and the entry is skipped with no receive thread; its
				// socket stays null, so send ignores it later.
				udp.socket = new DatagramSocket(udp.localPort);
				logger.writeLevelLog("[UDP] ID : " + udp.id + " " + udp.name + " PORT : " + udp.localPort, LogLevelType.LOG_INFO, "AllLog");
				if (gmtUDPEventListener != null) {
					gmtUDPEventListener.onBind(udp.id, udp.localPort);
				}
			} catch (Exception e) {
				logger.writeLevelLog("[UDP] ID : " + udp.id + " bind Error "+GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
				continue;
			}

			Thread recvThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// 65535 bytes holds any UDP datagram; the buffer is reused for each receive,
					// so the message must be copied before it is queued.
					byte[] buf = new byte[65535];
					// After shutdown closes the socket, the blocked receive throws, that error is
					// logged once, and then the loop ends.
					while (!udp.socket.isClosed()) {
						try {
							DatagramPacket packet = new DatagramPacket(buf, buf.length);
							udp.socket.receive(packet);

							MsgObjVO vo = new MsgObjVO();
							// Copies only the received length; without the copy a later datagram
							// would overwrite this message's bytes.
							vo.setMsg(Arrays.copyOf(packet.getData(), packet.getLength()));
							vo.setRecvSocketType(SocketType.UDP);
							vo.setRecvID(udp.id);
							vo.setRecvIP(packet.getAddress().getHostAddress());
							vo.setRecvPort(packet.getPort());
							// The sender's address and port are recorded, so the UDP test sees
							// port 9222 for a datagram sent from the peer on 9222.
							recvQ.offer(vo);
						} catch (Exception e) {
							logger.writeLevelLog("[UDP] ID : " + udp.id + " recv Error "+GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
						}
					}
				}
			});
			recvThread.setName("GmtUDP-" + udp.id);
			recvThread.start();
		}
	}

	public void broadcastMsg(MsgObjVO vo) {
		for (GmtUDP udp : gmtudps) {
			// Each entry sends from its own socket to its own configured remote, so two entries
			// give two datagrams.
			send(udp, vo.getMsg(), udp.remote);
		}
	}

	/** 첫 번째 UDP 소켓으로 ip:port 에 보낸다. */
	public void sendMsg(String ip, int port, MsgObjVO vo) {
		// The first entry's socket is used for any target; in the UDP test sendUDP to port 9224
		// therefore leaves from the socket bound to 9221. With no entries, nothing is sent.
		if (!gmtudps.isEmpty()) {
			send(gmtudps.get(0), vo.getMsg(), new InetSocketAddress(ip, port));
		}
	}

	/**
	 * Every entry whose id matches sends, so a repeated ID in the XML sends once for each copy.
	 */
	public void sendMsg(int id, MsgObjVO vo) {
		for (GmtUDP udp : gmtudps) {
			if (udp.id == id) {
				send(udp, vo.getMsg(), udp.remote);
			}
		}
	}

	private void send(GmtUDP udp, byte[] msg, InetSocketAddress target) {
		try {
			// A null socket means bind failed or startClient has not run; the message is dropped
			// without a log entry.
			if (udp.socket != null) {
				udp.socket.send(new DatagramPacket(msg, msg.length, target));
			}
		} catch (Exception e) {
			logger.writeLevelLog("[UDP] ID : " + udp.id + " send Error "+GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
		}
	}

	/** 소켓을 닫는다. 수신 스레드는 닫힌 소켓에서 끝난다. */
	public void shutdown() {
		// Closing is enough to stop receiving, because each receive thread checks isClosed after
		// its blocked call returns.
		for (GmtUDP udp : gmtudps) {
			if (udp.socket != null) {
				udp.socket.close();
			}
		}
	}
}
