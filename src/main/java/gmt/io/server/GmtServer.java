/*
 * Listens on one port through ipworks TcpDaemon and keeps a ServiceClient record for each accepted
 * connection, keyed by remote host, remote port and connection id joined with |. Incoming data is
 * split into messages (whole lines in line mode), optionally decrypted, counted per client and per
 * server, and offered to the shared receive queue as SERVER MsgObjVOs. Outgoing messages enter
 * sendQ through addSendMsg; the single send thread started by Listen resolves each destID to a
 * connection and writes it. When the socket takes only part of the bytes, the rest waits in that
 * client's reSendQ until onReadyToSend flushes it. The allow and reject lists and the SingleConn
 * flag are read for each new connection.
 */
package gmt.io.server;

import gmt.common.type.LogLevelType;
import gmt.common.type.MonitorUpdateType;
import gmt.common.type.SocketType;
import gmt.common.util.GmtUtils;
import gmt.common.vo.MonitorInfoVO;
import gmt.common.vo.MsgObjVO;
import gmt.common.vo.NetStatVO;
import gmt.io.server.event.GmtServerEventListener;
import gmt.io.server.vo.ServiceClientVO;
import gmt.logger.GmtLogManager;
import gmt.protocol.event.GmtEncryptEventListener;

import ipworks.Connection;
import ipworks.TcpDaemon;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * @summary : 포트 하나를 listen 하는 서버. 서비스 클라이언트별 정보는 SCKey(host|port|connectionId)로 관리한다.
 */
public class GmtServer extends TcpDaemon {
	private Queue<MsgObjVO> recvQ;
	private GmtServerEventListener gmtServerEventListener;
	private GmtEncryptEventListener encryptListener;
	private GmtEncryptEventListener decryptListener;
	private GmtLogManager logger;

	private int id;
	private int tag;
	private String name;
	private int port;
	private boolean use;
	private boolean chkRecvDt;
	private int interval;
	private boolean lineMode;
	private boolean doResend;
	private boolean allowAny;
	private boolean singleConn;

	/**
	 * Hold IP strings only, so an entry matches that IP from any remote port.
	 */
	private Set<String> allowList = ConcurrentHashMap.newKeySet();
	private Set<String> rejectList = ConcurrentHashMap.newKeySet();

	/** 송신 대기 메시지 (destID 의 연결로 보냄) */
	private LinkedBlockingQueue<MsgObjVO> sendQ = new LinkedBlockingQueue<MsgObjVO>();
	/**
	 * Created in the constructor but started only by Listen, so messages queued earlier wait until
	 * then.
	 */
	private Thread sendThread;
	private MonitorInfoVO monitorInfo = new MonitorInfoVO();
	/**
	 * An entry exists from an accepted onConnected until onDisconnected; every per-client lookup
	 * treats a missing key as no client.
	 */
	private ConcurrentHashMap<String, ServiceClient> serviceClients = new ConcurrentHashMap<String, ServiceClient>();

	/** 서비스 클라이언트 하나의 상태 */
	private static class ServiceClient {
		ServiceClientVO info = new ServiceClientVO();
		NetStatVO netStat = new NetStatVO();
		/**
		 * Partial line carried between onDataIn calls in line mode.
		 */
		String msgBuffer = "";
		/** 소켓이 받지 못해 재전송을 기다리는 데이터 (순서대로) */
		ArrayDeque<byte[]> reSendQ = new ArrayDeque<byte[]>();
		/**
		 * Both hold the 1900 default while no send is blocked; sendDone puts them back.
		 */
		LocalDateTime wouldBlockFromTime = GmtUtils.defaultTime();
		LocalDateTime wouldBlockToTime = GmtUtils.defaultTime();
	}

	public GmtServer(Queue<MsgObjVO> _recvQ, GmtServerEventListener _gmtServerEventListener) {
		this.recvQ = _recvQ;
		this.gmtServerEventListener = _gmtServerEventListener;
		this.logger = GmtLogManager.getInstance();

		sendThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						MsgObjVO vo = sendQ.take();
						// A destID with no live connection is skipped without a log line.
						Connection connection = getConnections().get(vo.getDestID());
						if (connection == null) continue;

						byte[] data = vo.getMsg();
						if (lineMode) {
							// Copied because vo.getMsg() can be shared between clones; e.g. 3
							// bytes become 5 ending in CR LF.
							data = Arrays.copyOf(data, data.length + 2);
							data[data.length - 2] = '\r';
							data[data.length - 1] = '\n';
						}
						// Counted with the original length, without the CR LF, and before the
						// write, even if the write then blocks.
						updateScMonitorInfo(vo.getMsg(), MonitorUpdateType.SEND, scKey(connection));
						updateMonitorInfo(vo.getMsg(), MonitorUpdateType.SEND);
						send(connection, data);
					} catch (Exception e) {
						// Any failure, including an IOException from send, is logged and the loop
						// moves on to the next message.
						logger.writeLevelLog("[SERVER : "+String.valueOf(port)+"] send Error "+GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
					}
				}
			}
		});
		sendThread.setName("GmtServer-sendThread");
	}

	@Override
	public void Listen(int port) throws IOException {
		// The send thread starts only after Listen succeeds; Listen may be called only once per
		// instance, since a Thread cannot be started twice.
		super.Listen(port);
		sendThread.start();
	}

	private static String scKey(Connection connection) {
		// E.g. host h, port 51000 and connection id 7 give "h|51000|7"; the per-client getters and
		// setters below take this same string.
		return connection.getRemoteHost() + "|" + connection.getRemotePort() + "|" + connection.getConnectionId();
	}

	// region 접속 / 수신 / 해제

	@Override
	protected boolean onConnected(Connection connection) {
		String ip = connection.getRemoteHost();
		// 거부 목록의 IP, AllowAny 가 아니면 허용 목록에 없는 IP 는 받지 않는다.
		if (rejectList.contains(ip) || (!allowAny && !allowList.contains(ip))) {
			logger.writeLevelLog("[SERVER : "+String.valueOf(port)+"]["+ip+":"+connection.getRemotePort()+"] Service Client Rejected", LogLevelType.LOG_INFO, "AllLog");
			return false;
		}
		// SingleConn: IP 당 연결 하나, 이전 연결을 닫는다.
		if (singleConn) {
			// Compares host strings only, so every earlier connection from that IP is closed,
			// whatever its port.
			for (Connection other : getConnections().values()) {
				if (other != connection && other.getRemoteHost().equals(ip)) {
					other.close();
				}
			}
		}

		ServiceClient sc = new ServiceClient();
		sc.info.setIp(ip);
		sc.info.setPort(connection.getRemotePort());
		sc.info.setConnectionId(connection.getConnectionId());
		sc.info.setServerId(id);
		sc.info.setServerPort(port);
		// Starts the receive clock at connect time instead of the 1900 default.
		sc.info.getMonitorInfo().setLastRecvDT(LocalDateTime.now());
		// Stored before the listener runs, so the listener can already use the SCKey methods for
		// this client.
		serviceClients.put(scKey(connection), sc);

		try {
			if (gmtServerEventListener != null) {
				gmtServerEventListener.onConnected(sc.info);
			}
		} catch (Exception e) {
			logger.writeLevelLog(GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
		}
		return true;
	}

	@Override
	protected void onDisconnected(Connection connection) {
		// A connection without a record, such as one refused in onConnected, gets no listener
		// call.
		ServiceClient sc = serviceClients.remove(scKey(connection));
		try {
			if (sc != null && gmtServerEventListener != null) {
				gmtServerEventListener.onDisconnected(sc.info);
			}
		} catch (Exception e) {
			logger.writeLevelLog(GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
		}
	}

	/** LineMode 면 줄 단위로 잘라 한 줄을 메시지 하나로, 아니면 한 번 읽은 것을 메시지 하나로 넘긴다. */
	@Override
	protected void onDataIn(Connection connection, byte[] data) {
		try {
			ServiceClient sc = serviceClients.get(scKey(connection));
			// Data from a connection without a record is dropped.
			if (sc == null) return;

			if (!lineMode) {
				recvMsg(connection, data);
				return;
			}
			ArrayList<byte[]> lines = new ArrayList<byte[]>();
			// E.g. reads "A\nB" then "C\r\n" produce message A, then message BC.
			sc.msgBuffer = GmtUtils.cutLines(sc.msgBuffer, data, lines);
			for (byte[] line : lines) {
				recvMsg(connection, line);
			}
		} catch (Exception e) {
			logger.writeLevelLog("[SERVER : "+String.valueOf(port)+"] recv Error "+GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
		}
	}

	private void recvMsg(Connection connection, byte[] msg) {
		if (decryptListener != null) {
			// Runs after line splitting, so in line mode each line is decrypted on its own; the
			// server id tells the listener which server the data came from.
			msg = decryptListener.getByteArray(id, msg);
		}
		MsgObjVO vo = new MsgObjVO();
		vo.setMsg(msg);
		vo.setRecvSocketType(SocketType.SERVER);
		vo.setRecvID(id);
		vo.setRecvServerPort(port);
		vo.setRecvIP(connection.getRemoteHost());
		vo.setRecvPort(connection.getRemotePort());
		vo.setRecvConnID(connection.getConnectionId());

		// Both monitors count the decrypted length.
		updateScMonitorInfo(msg, MonitorUpdateType.RECV, scKey(connection));
		updateMonitorInfo(msg, MonitorUpdateType.RECV);
		recvQ.offer(vo);
	}
	// endregion

	// region 송신

	public void addSendMsg(MsgObjVO vo) {
		// Never blocks, since the queue has no capacity bound.
		sendQ.offer(vo);
	}

	public int getServerSendQCount() {
		return sendQ.size();
	}

	/**
	 * 소켓이 바로 받지 못하는 송신은 would block: 처음부터 마지막 would block 까지의 구간을 기록하고,
	 * ReSend 면 남은 데이터를 재전송 큐에 순서대로 넣는다. 송신이 끝나면 구간을 지운다.
	 */
	private void send(Connection connection, byte[] data) throws IOException {
		ServiceClient sc = serviceClients.get(scKey(connection));
		if (sc == null) return;

		// The per-client lock keeps this method and onReadyToSend from interleaving writes or
		// reSendQ changes for one client.
		synchronized (sc) {
			// 재전송 대기 데이터가 있으면 순서를 지키기 위해 뒤에 붙인다.
			int n = sc.reSendQ.isEmpty() ? connection.send(data) : 0;
			// E.g. 100 bytes with connection.send returning 60 queue the last 40 when ReSend is
			// on; if reSendQ was already non-empty, n is 0 and all 100 bytes are queued.
			if (n == data.length) {
				sendDone(sc);
				return;
			}
			LocalDateTime now = LocalDateTime.now(); 
			// From keeps the first block of a run and To moves with each later one, until sendDone
			// clears both.
			if (sc.wouldBlockFromTime.equals(GmtUtils.defaultTime())) {
				sc.wouldBlockFromTime = now;
			}
			sc.wouldBlockToTime = now;
			// Without ReSend the unsent bytes are not kept; only the blocked period is recorded.
			if (doResend) {
				sc.reSendQ.add(Arrays.copyOfRange(data, n, data.length));
				connection.setWriteInterest(true);
			}
		}
	}

	/** 클라이언트가 다시 읽기 시작하면 재전송 큐를 보낸다. */
	@Override
	protected void onReadyToSend(Connection connection) {
		ServiceClient sc = serviceClients.get(scKey(connection));
		if (sc == null) return;

		try {
			synchronized (sc) {
				byte[] data;
				// Sends in FIFO order; a partial write puts the rest back at the front, so the
				// next onReadyToSend resumes at the same byte.
				while ((data = sc.reSendQ.poll()) != null) {
					int n = connection.send(data);
					if (n < data.length) {
						sc.reSendQ.addFirst(Arrays.copyOfRange(data, n, data.length));
						return;
					}
				}
				// Reached only once reSendQ is empty; only then is the blocked period cleared and
				// write interest turned off.
				sendDone(sc);
				connection.setWriteInterest(false);
			}
		} catch (IOException e) {
			logger.writeLevelLog("[SERVER : "+String.valueOf(port)+"] resend Error "+GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
			// A failed resend closes the connection; its record and queued bytes are dropped when
			// onDisconnected removes it.
			connection.close();
		}
	}

	private void sendDone(ServiceClient sc) {
		// A new NetStatVO already holds the connect time, so this moves forward only on completed
		// sends.
		sc.netStat.setLastSendTime(LocalDateTime.now());
		sc.netStat.setRetryCount(0);
		sc.wouldBlockFromTime = GmtUtils.defaultTime();
		sc.wouldBlockToTime = GmtUtils.defaultTime();
	}
	// endregion

	// region 접속 해제

	public void closeServiceClientOne(String connectionId) {
		// connectionId is a key of getConnections(), the same map the send thread looks destID up
		// in.
		Connection connection = getConnections().get(connectionId);
		if (connection != null) {
			connection.close();
		}
	}

	public void closeServiceClient(String ip) {
		for (Connection connection : getConnections().values()) {
			if (connection.getRemoteHost().equals(ip)) {
				connection.close();
			}
		}
	}

	public void closeServiceClient(String ip, int port) {
		for (Connection connection : getConnections().values()) {
			if (connection.getRemoteHost().equals(ip) && connection.getRemotePort() == port) {
				connection.close();
			}
		}
	}
	// endregion

	// region 서비스 클라이언트별 정보 (SCKey)

	public LocalDateTime getwouldBlockFromTime(String SCKey) {
		ServiceClient sc = serviceClients.get(SCKey);
		// Unknown keys return the 1900 default, the same value as a client that is not blocked.
		return sc == null ? GmtUtils.defaultTime() : sc.wouldBlockFromTime;
	}

	public LocalDateTime getwouldBlockToTime(String SCKey) {
		ServiceClient sc = serviceClients.get(SCKey);
		return sc == null ? GmtUtils.defaultTime() : sc.wouldBlockToTime;
	}

	public int getSCReSendQCnt(String SCKey) {
		ServiceClient sc = serviceClients.get(SCKey);
		if (sc == null) return 0;
		// Locked because send and onReadyToSend change this ArrayDeque under the same lock.
		synchronized (sc) {
			return sc.reSendQ.size();
		}
	}

	public NetStatVO getClientNetStatVO(String SCKey) {
		ServiceClient sc = serviceClients.get(SCKey);
		// Unknown keys get a fresh NetStatVO whose lastSendTime is now, not a stored record.
		return sc == null ? new NetStatVO() : sc.netStat;
	}

	public MonitorInfoVO getMonitorInfoVO(String SCKey) {
		ServiceClient sc = serviceClients.get(SCKey);
		// Returns null for an unknown key, unlike the NetStatVO getter above.
		return sc == null ? null : sc.info.getMonitorInfo();
	}

	public void updateScMonitorInfo(byte[] msg, MonitorUpdateType type, String SCKey) {
		ServiceClient sc = serviceClients.get(SCKey);
		if (sc != null) {
			sc.info.getMonitorInfo().update(msg, type);
		}
	}

	public String getServerMsgBuffer(String SCKey) {
		ServiceClient sc = serviceClients.get(SCKey);
		return sc == null ? "" : sc.msgBuffer;
	}

	/**
	 * Replaces the partial line that onDataIn continues from on the next read.
	 */
	public void setServerMsgBuffer(String SCKey, String msgBuffer) {
		ServiceClient sc = serviceClients.get(SCKey);
		if (sc != null) {
			sc.msgBuffer = msgBuffer;
		}
	}

	public void setServiceClientUserInfo(int serverId, String SCKey, String userInfo) {
		ServiceClient sc = serviceClients.get(SCKey);
		if (sc != null) {
			sc.info.setUserInfo(userInfo);
		}
	}

	public ServiceClientVO getServiceClientInfo(String SCKey) {
		ServiceClient sc = serviceClients.get(SCKey);
		return sc == null ? null : sc.info;
	}
	// endregion

	// region 서버 전체 모니터링

	public void updateMonitorInfo(byte[] msg, MonitorUpdateType type) {
		// Server-wide totals; each message is counted here and also in its client's own monitor.
		monitorInfo.update(msg, type);
	}

	public MonitorInfoVO getServerMonitorInfoVO() {
		return monitorInfo;
	}
	// endregion

	// region 설정

	public void setAllowList(String name, String ip, int port) {
		allowList.add(ip);
	}

	public void setRejectList(String name, String ip, int port) {
		rejectList.add(ip);
	}

	public void setEncryptEventListener(GmtEncryptEventListener encryptListener) {
		this.encryptListener = encryptListener;
	}

	public void setDecryptEventListener(GmtEncryptEventListener decryptListener) {
		this.decryptListener = decryptListener;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getTag() {
		return tag;
	}
	public void setTag(int tag) {
		this.tag = tag;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public boolean isUse() {
		return use;
	}
	public void setUse(boolean use) {
		this.use = use;
	}
	public boolean isChkRecvDt() {
		return chkRecvDt;
	}
	public void setChkRecvDt(boolean chkRecvDt) {
		this.chkRecvDt = chkRecvDt;
	}
	public void setInterval(int interval) {
		this.interval = interval;
	}
	/**
	 * Affects both receive splitting and the CR LF the send thread appends.
	 */
	public void setLineMode(boolean lineMode) {
		this.lineMode = lineMode;
	}
	/**
	 * Checked at each blocked send; bytes already in reSendQ stay there when it is turned off.
	 */
	public void setDoResend(boolean doResend) {
		this.doResend = doResend;
	}
	/**
	 * When false, only IPs in allowList may connect; rejectList wins over allowList either way.
	 */
	public void setAllowAny(boolean allowAny) {
		this.allowAny = allowAny;
	}
	public void setSingleConn(boolean singleConn) {
		this.singleConn = singleConn;
	}
	// endregion
}
