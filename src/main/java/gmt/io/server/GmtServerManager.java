/*
 * Owns a set of socket servers, one per listening port, built from cfg/server.xml under a base
 * directory and optionally given allow or reject client lists from cfg/allowclient.xml. A
 * background thread started in the constructor runs connection checks about once a second. Those
 * checks close clients whose would-block period, pending resends or receive silence pass fixed
 * limits. Outgoing messages are cloned once per target connection, optionally encrypted per server
 * id, stamped with that connection's id, host and port, and queued on the owning server; the
 * connection a message came from is always skipped. The decrypt listener must be set before
 * server.xml is loaded, allowclient.xml only applies to servers already loaded, and nothing
 * listens until startServer runs.
 */
package gmt.io.server;

import gmt.common.type.LogLevelType;
import gmt.common.type.MonitorUpdateType;
import gmt.common.util.GmtUtils;
import gmt.common.vo.MonitorInfoVO;
import gmt.common.vo.MsgObjVO;
import gmt.common.vo.NetStatVO;
import gmt.io.server.event.GmtServerEventListener;
import gmt.io.server.vo.ServerInfoVO;
import gmt.io.server.vo.ServiceClientVO;
import gmt.logger.GmtLogManager;
import gmt.protocol.event.GmtEncryptEventListener;
import gmt.protocol.event.GmtTestEventListener;

import ipworks.Connection;
import ipworks.ConnectionMap;

import java.io.File;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @summary : 다중 Server Manager
 */
public class GmtServerManager {
	/**
	 * Base directory holding the cfg folder; an empty string is replaced by the working directory
	 * (user.dir) the first time either XML loader runs, and the replacement sticks.
	 */
	private String path;
	/**
	 * Inbound message queue shared by every server this manager creates; when the caller passes
	 * null, a bounded queue of 100000 entries is created instead.
	 */
	private Queue<MsgObjVO> recvQ;
	private GmtServerEventListener gmtServerEventListener;
	/**
	 * Optional per-recipient filter consulted by the broadcast methods; when it returns false for
	 * a connection, that connection gets no copy.
	 */
	private GmtTestEventListener gmtTestEventListener;
	/**
	 * Encrypts outgoing payloads keyed by server id; read at send time by the broadcast and send
	 * methods, and also handed to each server when it is created from XML.
	 */
	private GmtEncryptEventListener encryptListener;
	/**
	 * Only passed on to servers at creation time, so it must be set before initializeServerFromXML
	 * to take effect.
	 */
	private GmtEncryptEventListener decryptListener;
	
	/**
	 * Keyed by server port.
	 */
	private ConcurrentHashMap<Integer, GmtServer> gmtservers;
	/**
	 * Polls about every 100 ms and runs checkSocket once at least one second has passed since
	 * checkDt.
	 */
	private Thread checkSocketThread;		

	/**
	 * Time the last socket check finished; after construction it is written only by the check
	 * thread.
	 */
	private LocalDateTime checkDt = LocalDateTime.now();
	private GmtLogManager logger;
	
	/**
	 * Loop flag of the check thread; volatile so that shutdown, called from another thread, is
	 * seen by the loop.
	 */
	protected volatile boolean running;


	
	/**
	 * Starts the check thread immediately, before any server exists; checkSocket returns at once
	 * while the server map is empty.
	 */
	public GmtServerManager(Queue<MsgObjVO> _recvQ, String _path, GmtServerEventListener _gmtServerEventListener) {
		this.path = _path;
		this.logger = GmtLogManager.getInstance();
		this.recvQ = _recvQ;
		this.gmtServerEventListener = _gmtServerEventListener;
		
		this.running = true;
		
		if(recvQ == null) {
			recvQ = new LinkedBlockingQueue<MsgObjVO>(100000);
		}
		gmtservers = new ConcurrentHashMap<Integer, GmtServer>();
		
		checkSocketThread = new Thread(new Runnable() {			
			Duration duration;

			@Override
			public void run() {
				while(running){
					try {
						try {
							// Measured from the end of the previous check, so a check taking 300
							// ms puts the next start roughly 1.3 to 1.4 s after the previous one.
							// If checkSocket throws, checkDt is not updated and the check is
							// retried after the next 100 ms sleep.
							duration = Duration.between(checkDt, LocalDateTime.now());
							if(duration.getSeconds() >= 1) {
								checkSocket();
								checkDt = LocalDateTime.now();
							}
						} catch(Exception e) {
							logger.writeLevelLog("[ServerManager] checkSocketThread duration Error "+GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
						}
						Thread.sleep(100);
					} catch (InterruptedException e) {
						logger.writeLevelLog("[ServerManager] checkSocketThread Error"+GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
					}
				}
			}
		});
		checkSocketThread.setName("GmtServerManager-checkSocketThread");
		checkSocketThread.start();
	}

	/**
	 * Builds one server per enabled Server element and registers it by port; servers are not
	 * listening until startServer runs. A parse error is logged and leaves servers registered
	 * before the failure in place.
	 */
	public void initializeServerFromXML() {
		if(path.equals("")) 
			path = System.getProperty("user.dir");
		
		// The file is cfg/server.xml beneath path; when it is missing, the method logs and returns
		// without registering anything.
		File xmlFile = new File(path+"/cfg/server.xml");
		if(!xmlFile.exists()){
			logger.writeLevelLog("[ServerManager] Load fail .. : "+path + "\\cfg/server.xml", LogLevelType.LOG_ERROR, "AllLog");
			return;
		}
		logger.writeLevelLog("[ServerManager] Load file .. : "+path + "\\cfg\\server.xml", LogLevelType.LOG_DEBUG, "AllLog");
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 외부 엔티티 차단
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(xmlFile);

			NodeList nodes = doc.getElementsByTagName("Server");
			for (int i = 0; i < nodes.getLength(); i++) {
				GmtServer server;
				Node serverNode = nodes.item(i);

				// Defaults used when a Server has no Connection or Option child. An element that
				// is present but lacks an attribute gives an empty string from getAttribute, which
				// Boolean.parseBoolean turns into false. For example, an Option with CheckRcv but
				// no SingleConn sets singleConn to false, not true.
				int id = -1;
				int tag = 0;
				boolean use = false;
				int port = 0;
				String name = "";
				boolean lineMode = true;
				boolean chkRecvDt = false;
				int interval = 60;
				boolean doResend = false;
				boolean allowAny = true;
				boolean singleConn = true;

				// 노드 1개당 읽음
				for (Node child = serverNode.getFirstChild(); child != null; child = child.getNextSibling()) {
					if (child.getNodeType() == Node.ELEMENT_NODE) {
						// The catch is per child, so a bad child is logged and the remaining
						// children are still read.
						try {
							Element chiledElement = (Element) child;
							
							if(child.getNodeName().equals("Connection")) {
								id = GmtUtils.strToIntDef(chiledElement.getAttribute("ID"), -1);
								tag = GmtUtils.strToIntDef(chiledElement.getAttribute("TAG"), -1);
								port = GmtUtils.strToIntDef(chiledElement.getAttribute("PORT"), 0);
								use = Boolean.parseBoolean(chiledElement.getAttribute("USE"));
								name = chiledElement.getAttribute("Name");
								allowAny = Boolean.parseBoolean(chiledElement.getAttribute("AllowAny"));
							}
							
                            if (child.getNodeName().equals("Option")) {
                                chkRecvDt = Boolean.parseBoolean(chiledElement.getAttribute("CheckRcv"));
                                interval = GmtUtils.strToIntDef(chiledElement.getAttribute("Interval"), -1);
                                lineMode = Boolean.parseBoolean(chiledElement.getAttribute("LineMode"));
                                doResend = Boolean.parseBoolean(chiledElement.getAttribute("ReSend"));
                                singleConn = Boolean.parseBoolean(chiledElement.getAttribute("SingleConn"));
                            }
							
						} catch (Exception e) {
							logger.writeLevelLog("[ServerManager] initializeServerFromXML Error "+GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
						}
					}
				}
				
				// Disabled entries and entries whose ID resolved to -1 are dropped before any
				// server object is created.
				if (!use || id == -1) continue;
					
				// Every server shares the manager's recvQ and event listener.
				server = new GmtServer(recvQ, gmtServerEventListener);
				server.setId(id);
				server.setTag(tag);
				server.setName(name);
				server.setPort(port);
				server.setChkRecvDt(chkRecvDt);
				server.setUse(use);
				server.setInterval(interval);
				server.setLineMode(lineMode);
				server.setDoResend(doResend);
                server.setAllowAny(allowAny);
                server.setSingleConn(singleConn);

                // encrypt, decrypt listener 등록
                server.setDecryptEventListener(decryptListener);
                server.setEncryptEventListener(encryptListener);
                
				// port 기준으로 등록
				if (!gmtservers.containsKey(server.getPort())) {
					logger.writeLevelLog("[SERVER] ID : " + String.valueOf(server.getId()) + " PORT : " + String.valueOf(server.getPort()), LogLevelType.LOG_INFO, "AllLog");
					
					gmtservers.put(server.getPort(), server);
				}

			}
			
		}catch(Exception e){
			logger.writeLevelLog("[ServerManager] initializeServerFromXML Error "+GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
		}
	}
	
	/**
	 * Applies per-client allow and reject entries to servers already registered, so it must run
	 * after initializeServerFromXML; with no servers, or no cfg/allowclient.xml, it returns
	 * silently.
	 */
	public void initAllowClientXML() {
		if(gmtservers.isEmpty())
			return;
			
		if(path.equals(""))
			path = System.getProperty("user.dir");
		
		File xmlFile = new File(path+"/cfg/allowclient.xml");
		if(!xmlFile.exists()){
			return;
		}
		try{
							
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 외부 엔티티 차단
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(xmlFile);

			NodeList nodes = doc.getElementsByTagName("AllowClient");
			for (int i = 0; i < nodes.getLength(); i++) {
				Node serverNode = nodes.item(i);

				// 노드 1개당 읽음
				for (Node child = serverNode.getFirstChild(); child != null; child = child.getNextSibling()) {
					if (child.getNodeType() == Node.ELEMENT_NODE) {
						// These are reset for every child element, so each Connection child stands
						// alone; an Option or Reconnect child leaves them at their defaults.
						int id = -1;
						String ip = "";
						int server_port = 0;
						String name = "";
						boolean allow = true;
						boolean SndStat = true;
						
						try {
							Element chiledElement = (Element) child;
							
							if(child.getNodeName().equals("Connection")) {
								id = GmtUtils.strToIntDef(chiledElement.getAttribute("ID"), -1);
								ip = chiledElement.getAttribute("IP");
								server_port = GmtUtils.strToIntDef(chiledElement.getAttribute("ServerPort"), 0);
								name = chiledElement.getAttribute("Name");
								// RejectConn="true" (in any letter case) sends the entry to the
								// reject list; an absent or other value sends it to the allow
								// list.
								if(!Boolean.parseBoolean(chiledElement.getAttribute("RejectConn"))) {
									allow = true;
								} else {
									allow = false;
								}
							}
							
							else if (child.getNodeName().equals("Option")) {
								SndStat = Boolean.parseBoolean(chiledElement.getAttribute("SndStat"));
							}
							
							else if (child.getNodeName().equals("Reconnect")) {
							}
						} catch (Exception e) {
							logger.writeLevelLog("[ServerManager] initAllowClientXML Error "+GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
							// A child that failed to parse is not applied to any server.
							continue;
						}
						
						// The entry goes to whichever server listens on ServerPort; for example,
						// ServerPort="5000" reaches only the server on port 5000, and an unmatched
						// port applies it nowhere.
						for(GmtServer server : gmtservers.values()) {
							if(server == null) 
								return;
							
							if(server.getPort() == server_port) {
								if(allow) {
									server.setAllowList(name, ip, server_port);
								}
								else {
									server.setRejectList(name, ip, server_port);
								}
							}
						}
					}
				}
			}
			
			
		}catch(Exception e){
			logger.writeLevelLog("[ServerManager] initAllowClientXML Error "+GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
		}
	}

	/**
	 * Runs on the check thread roughly once per second; for each server it first applies the
	 * send-side limits, then the receive-silence limit.
	 */
	public void checkSocket() {
		if(gmtservers.isEmpty())
			return;
				
		for(GmtServer server : gmtservers.values()) {
			if(server == null) 
				return;
			
			checkSocketSc(server);
			checkSocketScRcv(server);
		}
		
	}
	
	/**
	 * Closes a client when its would-block window reaches 5 s, or when it still has messages
	 * awaiting resend after three counted attempts spaced by send silence. Only connected clients
	 * with a connection id are checked.
	 */
	public void checkSocketSc(GmtServer server) {
		String clientConnId;
		LocalDateTime WBFromDT, WBToDT;
		String SCKey;
		Duration duration;
		
		if(server == null) {
			return;
		}		
		
		ConnectionMap connections = server.getConnections();
		if(connections == null) {
			return;
		}
		
		for(Connection connection : connections.values()) {
			if(connection == null) continue;
			
			if(!connection.getConnected() || connection.getConnectionId() == null || connection.getConnectionId() == "")
				continue;
			
			clientConnId = connection.getConnectionId();
			SCKey = connection.getRemoteHost() + "|" + connection.getRemotePort() + "|" + connection.getConnectionId();	
			
			// 5초이상 would block이 발생할 경우 SC Disconnect
			WBFromDT = server.getwouldBlockFromTime(SCKey);
			WBToDT = server.getwouldBlockToTime(SCKey);
			
			
			// The server reports the start and end of the current would-block period; a span of 5
			// s or more closes the client and skips the resend check for it.
			duration = Duration.between(WBFromDT, WBToDT);
			if(duration.getSeconds() >= 5) {
				server.closeServiceClientOne(clientConnId);
				logger.writeLevelLog("[SERVER : "+String.valueOf(server.getPort())+"]["+connection.getRemoteHost()+":"+connection.getRemotePort()+"] Service Client Disconnect - WouldBLock occurred for 5 seconds..", LogLevelType.LOG_INFO, "AllLog");										
				continue;
			}
			
			// 재전송 대기 메시지가 있는 상태로 10초 이상 송신이 없으면 재시도, 재시도 횟수 초과 시 SC Disconnect
			int reSendCount = server.getSCReSendQCnt(SCKey);
			NetStatVO netStatVO = server.getClientNetStatVO(SCKey);
			
			// Example with resends pending and no sends: at 10 s the retry count goes from 0 to 1
			// with no log and no timestamp reset. One check later it goes to 2, is logged and
			// lastSendTime is reset; 10 s after that it reaches 3. Another 10 s later the count is
			// no longer below 3, and the client is closed.
			duration = Duration.between(netStatVO.getLastSendTime(), LocalDateTime.now());
			if(duration.getSeconds() >= 10 && reSendCount > 0) {
				if(netStatVO.getRetryCount() < 3) {
					netStatVO.setRetryCount(netStatVO.getRetryCount() + 1);
					
					if(netStatVO.getRetryCount() == 1) continue;
					logger.writeLevelLog("["+connection.getRemoteHost()+":"+connection.getRemotePort()+"] Service Client Message \ufffd\ufffd\ufffd\ufffd Retry "+netStatVO.getRetryCount(), LogLevelType.LOG_INFO, "AllLog");									
					netStatVO.setLastSendTime(LocalDateTime.now());
				}
				else {
					logger.writeLevelLog("["+connection.getRemoteHost()+":"+connection.getRemotePort()+"] Service Client DisConnect - 30\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\u06fd\ufffd\ufffd\ufffd..", LogLevelType.LOG_INFO, "AllLog");
					server.closeServiceClientOne(clientConnId);
				}
			}
			
			clientConnId = null;
			WBFromDT = null;
			WBToDT = null;
			SCKey = null;
		}
		duration = null;		
	}
	
	/**
	 * When the server has receive checking on, closes any client whose last receive is 60 s or
	 * more in the past: 59 s of silence survives a check, 60 s does not. The limit is fixed here,
	 * independent of the server's Interval. Unlike checkSocketSc, getConnected is not required,
	 * and clients without monitor info are left alone.
	 */
	public void checkSocketScRcv(GmtServer server) {
		if(server == null) {
			return;
		}
		
		// checkRcv가 체크된 경우 수신정보가 없으면 Sc Disconnect 
		if(server.isChkRecvDt()) {
			
			ConnectionMap connections = server.getConnections();
			if(connections == null) {
				return;
			}
			
			for(Connection connection : connections.values()) {
				if(connection == null) continue;
				
				if(connection.getConnectionId() == null || connection.getConnectionId() == "")
					continue;
				
				String clientConnId = connection.getConnectionId();
				String SCKey = connection.getRemoteHost() + "|" + connection.getRemotePort() + "|" + connection.getConnectionId();
				MonitorInfoVO monitorInfoVO = server.getMonitorInfoVO(SCKey);
				
				if(monitorInfoVO != null && Duration.between(monitorInfoVO.getLastRecvDT(), LocalDateTime.now()).getSeconds() >= 60) {
					server.closeServiceClientOne(clientConnId);					
					logger.writeLevelLog("["+connection.getRemoteHost()+":"+connection.getRemotePort()+"] Service Client DisConnect - 60\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\u07bd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u07fd\ufffd\ufffd\u03f4\ufffd..", LogLevelType.LOG_INFO, "AllLog");
				}
								
				SCKey = null;
				clientConnId = null;
				monitorInfoVO = null;
			}
						
			connections = null;
		}
	}
	
	/**
	 * Refreshes monitor counters once for every server and for each of its clients that has a
	 * connection id, passing an empty payload with MonitorUpdateType.UPDATE.
	 */
	public void initMonitor() {
		if(gmtservers.isEmpty())
			return;
			
		for(GmtServer server : gmtservers.values()) {
			if(server == null) 
				return;
			
			// Server-wide info is refreshed once per server, with or without clients.
			server.updateMonitorInfo("".getBytes(), MonitorUpdateType.UPDATE);

			// 전체 서버 접속 클라이언트에 대해서 모니터링 정보 갱신
			ConnectionMap connections = server.getConnections();
			if(connections == null) {
				return;
			}
			
			for(Connection connection : connections.values()) {
				if(connection == null || connection.getConnectionId() == null || connection.getConnectionId().isEmpty())
					continue;

				String SCKey = connection.getRemoteHost() + "|" + connection.getRemotePort() + "|" + connection.getConnectionId();

				server.updateScMonitorInfo("".getBytes(), MonitorUpdateType.UPDATE, SCKey);
								
				SCKey = null;
			}
		}
	}

	/**
	 * Opens the listening socket for every registered server in map order; the first failure logs
	 * and ends the whole JVM with exit status 0, including servers already listening.
	 */
	public void startServer() {
		for (GmtServer server : gmtservers.values()) {
			try {
				server.Listen(server.getPort());
			} catch (Exception e) {
				logger.writeLevelLog("Start Server["+String.valueOf(server.getPort())+"] : "+GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
				System.exit(0);
			}
		}
	}
	
	/**
	 * Sends a copy of vo to every client of every server except the connection the message came
	 * from. Encryption runs once per server because the encryptor is keyed by server id, and is
	 * skipped when the payload is empty. All clients of one server then get the same encrypted
	 * bytes.
	 */
	public void broadcastMsg(MsgObjVO vo) {
		try {
			boolean isEncrypt = false;
			// Decoded with the platform charset only to test for emptiness; a zero-length payload
			// gives "".
			String msgChk = new String(vo.getMsg());
			byte[] origin = vo.getMsg();
			byte[] encMsg = "".getBytes();
			
			for(GmtServer server : gmtservers.values()) {
				if(server == null) 
					continue;
				
				isEncrypt = false;
				if(encryptListener != null && !msgChk.equals("")) {
					encMsg = encryptListener.getByteArray(server.getId(), origin);
					isEncrypt = true;
				}
				
				for(Connection connection : server.getConnections().values()) {
					if(connection == null)
						continue;
					
					// Skips the originating client, matched on both its IP and its port; a second
					// client on the same IP but another port still gets the message.
					if( vo.getRecvIP().equals(connection.getRemoteHost()) && vo.getRecvPort() == connection.getRemotePort() )
						continue;
					
					// Each recipient gets its own clone, so the destination id, IP and port set
					// below do not overwrite one another.
					MsgObjVO newVO = vo.getClone();
					
					// Filtering In
					if(gmtTestEventListener != null) {
						// The filter sees the caller's vo, not the clone, together with the
						// recipient host and the server port.
						if(!gmtTestEventListener.filterTesta(vo, connection.getRemoteHost(), server.getPort())) 
							continue;
					}
					
					if(newVO != null) {
						if(isEncrypt) {
							newVO.setMsg(encMsg);
						}
						newVO.setDestID(connection.getConnectionId());
						newVO.setDestIP(connection.getRemoteHost());
						newVO.setDestPort(connection.getRemotePort());
						
						server.addSendMsg(newVO);
					}
					newVO = null;
				}
			}
		} catch(Exception e) {
			logger.writeLevelLog("[Server] broadcastServer Error "+GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
		}
	}
	
	/**
	 * Same as the one-argument broadcastMsg, but limited to clients whose remote host equals
	 * destIP, on every server; for example, two clients from that host on ports 5000 and 6000 both
	 * receive it.
	 */
	public void broadcastMsg(String destIP, MsgObjVO vo) {
		try {
			boolean isEncrypt = false;
			String msgChk = new String(vo.getMsg());
			byte[] encMsg = "".getBytes();
			
			for(GmtServer server : gmtservers.values()) {
				if(server == null) 
					continue;
				
				isEncrypt = false;
				if(encryptListener != null && !msgChk.equals("")) {
					encMsg = encryptListener.getByteArray(server.getId(), vo.getMsg());
					isEncrypt = true;
				}
				
				for(Connection connection : server.getConnections().values()) {
					if(connection == null)
						continue;
					
					if( vo.getRecvIP().equals(connection.getRemoteHost()) && vo.getRecvPort() == connection.getRemotePort() )
						continue;
					
					if(!connection.getRemoteHost().equals(destIP)) continue;
					
					MsgObjVO newVO = vo.getClone();

					// Filtering In
					if(gmtTestEventListener != null) {
						if(!gmtTestEventListener.filterTesta(vo, connection.getRemoteHost(), server.getPort())) 
							continue;
					}
					
					if(newVO != null) {
						if(isEncrypt) {
							newVO.setMsg(encMsg);
						}
						newVO.setDestID(connection.getConnectionId());
						newVO.setDestIP(connection.getRemoteHost());
						newVO.setDestPort(connection.getRemotePort());
						
						server.addSendMsg(newVO);
					}
					newVO = null;
				}
			}
		} catch(Exception e) {
			logger.writeLevelLog("[Server] broadcastServer Error "+GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
		}
	}
	
	/**
	 * Broadcasts only on the server listening at serverPort; unlike broadcastMsg it encrypts even
	 * an empty payload, and the filter is given the clone.
	 */
	public void broadcastServer(int serverPort, MsgObjVO vo) {
		try {
			boolean isEncrypt = false;
			byte[] encMsg = "".getBytes();
			
			// An unknown port gets null, so nothing is sent and nothing is logged.
			GmtServer server = gmtservers.get(serverPort);
			
			if(server != null) {
				if(encryptListener != null) {
					encMsg = encryptListener.getByteArray(server.getId(), vo.getMsg());
					isEncrypt = true;
				}
				
				for(Connection connection : server.getConnections().values()) {
					if(connection == null)
						continue;
					
					if( vo.getRecvIP().equals(connection.getRemoteHost()) && vo.getRecvPort() == connection.getRemotePort() )
						continue;
					
					MsgObjVO newVO = vo.getClone();
					// Filtering In
					if(gmtTestEventListener != null) {
						if(!gmtTestEventListener.filterTesta(newVO, connection.getRemoteHost(), server.getPort())) 
							continue;
					}
					
					if(newVO != null) {
						if(isEncrypt) {
							newVO.setMsg(encMsg);
						}
						newVO.setDestID(connection.getConnectionId());
						newVO.setDestIP(connection.getRemoteHost());
						newVO.setDestPort(connection.getRemotePort());
						
						server.addSendMsg(newVO);
					}
					newVO = null;
				}
			}
			server = null;
		} catch(Exception e) {
			logger.writeLevelLog("[Server] broadcastServer Error "+GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
		}
	}
	
	/**
	 * Sends to every client on the given server whose host is targetIP; the filter listener is not
	 * consulted.
	 */
	public void sendServer(String targetIP, int serverPort, MsgObjVO vo) {
		try {
			GmtServer server = gmtservers.get(serverPort);
			
			byte[] encMsg = "".getBytes();

			if(server != null) {
				if(encryptListener != null) {
					// The encrypted bytes are written into the caller's vo, so the clones below
					// carry them and the caller sees the encrypted payload after the call returns.
					encMsg = encryptListener.getByteArray(server.getId(), vo.getMsg());
					vo.setMsg(encMsg);
				}
				
				for(Connection connection : server.getConnections().values()) {
					if(connection == null)
						continue;
					
					if( vo.getRecvIP().equals(connection.getRemoteHost()) && vo.getRecvPort() == connection.getRemotePort() )
						continue;
					
					if(!connection.getRemoteHost().equals(targetIP)) continue;
					
					MsgObjVO newVO = vo.getClone();

					if(newVO != null) {
						newVO.setDestID(connection.getConnectionId());
						newVO.setDestIP(connection.getRemoteHost());
						newVO.setDestPort(connection.getRemotePort());
						
						server.addSendMsg(newVO);
					}
					newVO = null;
				}
			}
			server = null;
		} catch(Exception e) {
			logger.writeLevelLog("[Server] sendServer Error "+GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
		}
	}

	/**
	 * Targets one host and port pair on the given server. The caller's vo stays unchanged, because
	 * encryption is applied to each clone after its destination fields are set.
	 */
	public void sendServer(String targetIP, int targetPort, int serverPort, MsgObjVO vo) {
		try {
			GmtServer server = gmtservers.get(serverPort);
			
			byte[] encMsg = "".getBytes();

			if(server != null) {
				for(Connection connection : server.getConnections().values()) {
					if(connection == null)
						continue;
					
					if( vo.getRecvIP().equals(connection.getRemoteHost()) && vo.getRecvPort() == connection.getRemotePort() )
						continue;
					
					if(!connection.getRemoteHost().equals(targetIP) || (connection.getRemotePort() != targetPort)) continue;
					
					MsgObjVO newVO = vo.getClone();

					if(newVO != null) {
						newVO.setDestID(connection.getConnectionId());
						newVO.setDestIP(connection.getRemoteHost());
						newVO.setDestPort(connection.getRemotePort());
						
						if(encryptListener != null) {
							encMsg = encryptListener.getByteArray(server.getId(), newVO.getMsg());
							newVO.setMsg(encMsg);
						}
						
						server.addSendMsg(newVO);
					}
					newVO = null;
				}
			}
			server = null;
		} catch(Exception e) {
			logger.writeLevelLog("[Server] sendServer Error "+GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
		}
	}
	
	/**
	 * Broadcasts on one server to every client except the originating connection and every client
	 * from exceptIP, whatever its port.
	 */
	public void broadcastServerExceptSC(String exceptIP, int serverPort, MsgObjVO vo) {
		try {
			GmtServer server = gmtservers.get(serverPort);
			
			if(server != null) {
				boolean isEncrypt = false;
				byte[] encMsg = "".getBytes();
				if(encryptListener != null) {
					encMsg = encryptListener.getByteArray(server.getId(), vo.getMsg());
					isEncrypt = true;
				}
				
				// Filter
				for(Connection connection : server.getConnections().values()) {
					if(connection == null)
						continue;
					
					if( vo.getRecvIP().equals(connection.getRemoteHost()) && vo.getRecvPort() == connection.getRemotePort() )
						continue;
					
					if(exceptIP.equals(connection.getRemoteHost())) continue;
					
					MsgObjVO newVO = vo.getClone();
					// Filtering In
					if(gmtTestEventListener != null) {
						if(!gmtTestEventListener.filterTesta(newVO, connection.getRemoteHost(), server.getPort())) 
							continue;
					}
					
					if(newVO != null) {
						if(isEncrypt) {
							newVO.setMsg(encMsg);
						}
						
						newVO.setDestID(connection.getConnectionId());
						newVO.setDestIP(connection.getRemoteHost());
						newVO.setDestPort(connection.getRemotePort());
						
						server.addSendMsg(newVO);
					}
					newVO = null;
				}
			}
			server = null;
		} catch(Exception e) {
			logger.writeLevelLog("[Server] broadcastServerExceptSC Error "+GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
		}
	}
	
	// ServiceClient 접속 카운트 리턴
	public int getServiceClientCount() {
		// Totals getConnectionsCount across every registered server; 0 when none are registered.
		int count = 0;
		for(GmtServer server : gmtservers.values()) {
			count += server.getConnectionsCount();
		}
		return count;
	}

	/**
	 * Returns "" when no server listens on serverPort, so an empty result does not tell a missing
	 * server from an empty buffer.
	 */
	public String getMsgBuffer(int serverPort, String SCKey) {
		GmtServer server = gmtservers.get(serverPort);
		if(server != null) {
			return server.getServerMsgBuffer(SCKey);
		}
		return "";
	}
	
	/**
	 * Returns true once a server on serverPort has been handed the buffer; false only means there
	 * is no such server.
	 */
	public boolean setMsgBuffer(int serverPort, String SCKey, String msgBuffer) {
		boolean result = false;
		GmtServer server = gmtservers.get(serverPort);
		if(server != null) {
			server.setServerMsgBuffer(SCKey, msgBuffer);
			result = true;
		}
		
		return result;
	}

	/**
	 * The server's own id is passed along with the key; an unknown port does nothing.
	 */
	public void setSCUserInfo(int serverPort, String SCKey, String userInfo) {
		try {
			GmtServer server = gmtservers.get(serverPort);
			if(server != null) {
				server.setServiceClientUserInfo(server.getId(), SCKey, userInfo);
			}
			server = null;
		} catch(Exception e) {
			logger.writeLevelLog("[ServerManager] UserInfo setter Error "+GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
		}
	}
	
	// server별 sendQCount를 넘김
	public int getSendQCount(int serverPort) {
		int result = 0;
		
		try {
			GmtServer server = gmtservers.get(serverPort);
			
			if(server != null) {
				result = server.getServerSendQCount();
			}
			
			server = null;
		} catch(Exception e){
			logger.writeLevelLog("[ServerManager] SendQCount getter Error "+GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
		}
		
		return result;
	}
	
	/**
	 * Copies one server's identity and counters into the caller's serverInfoVO; returns false for
	 * a null argument or an unknown port. An exception part way through leaves the object partly
	 * filled and returns false.
	 */
	public boolean getServerMonitorInfo(int serverPort, ServerInfoVO serverInfoVO) {
		boolean result = false;
		
		try {
			if(serverInfoVO == null) return result;
			
			GmtServer server = gmtservers.get(serverPort);
			if(server == null) return result;
			
			serverInfoVO.setId(server.getId());
			serverInfoVO.setTag(server.getTag());
			serverInfoVO.setPort(server.getPort());
			serverInfoVO.setName(server.getName());
			serverInfoVO.setMonitorInfo(server.getServerMonitorInfoVO());
			serverInfoVO.setSndQcount(	server.getServerSendQCount());
			serverInfoVO.setServiceClientCount(server.getConnectionsCount());
			serverInfoVO.setUseFlag(server.isUse());
			
			result = true;
			
			server = null;

		}catch(Exception e){
			logger.writeLevelLog("[ServerManager] TargetServerMonitorInfo getter Error"+GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
		}
		return result;
	}
	
	/**
	 * Rebuilds the caller's list with one new ServerInfoVO per server. Because the list is cleared
	 * first, other readers of the shared list can briefly see it empty or partly filled; after an
	 * exception it stays partial and false is returned.
	 */
	public boolean getServerMonitorInfo(boolean init, CopyOnWriteArrayList<ServerInfoVO> serverInfoList) {
		boolean result = false;
		
		if(serverInfoList == null) { 
			return result;
		}
		
		try {
			serverInfoList.clear();
			
			for(GmtServer server : gmtservers.values()) {
				if(server == null) { 
					return result;
				}
				
				ServerInfoVO tempServerInfoVO = new ServerInfoVO();
				tempServerInfoVO.setId(server.getId());
				tempServerInfoVO.setTag(server.getTag());
				tempServerInfoVO.setPort(server.getPort());
				tempServerInfoVO.setName(server.getName());
				tempServerInfoVO.setMonitorInfo(server.getServerMonitorInfoVO());
				tempServerInfoVO.setSndQcount(server.getServerSendQCount());
				tempServerInfoVO.setServiceClientCount(server.getConnectionsCount());
				tempServerInfoVO.setUseFlag(server.isUse());
				
				serverInfoList.add(tempServerInfoVO);
				
				tempServerInfoVO = null;
			}
			
			result = true;
			
		} catch(Exception e){
			logger.writeLevelLog("[ServerManager] AllServerMonitorInfo"+GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
		}
		
		return result;
	}

	
	/**
	 * Rebuilds the caller's map, keyed by the same host|port|connectionId key, with each client's
	 * info taken from its server.
	 */
	public boolean getSCMonitorInfo(boolean init, ConcurrentHashMap<String, ServiceClientVO> serviceClientList) {
		boolean result = false;
		
		if(serviceClientList == null) { 
			return result;
		}
		
		try {
			serviceClientList.clear();
						
			for(GmtServer server : gmtservers.values()) {
				if(server != null) {					
					// 전체 서버 접속 클라이언트에 대해서 모니터링 정보 가져오기
					for(Connection connection : server.getConnections().values()) {
						if(connection == null || connection.getConnectionId() == null || connection.getConnectionId() == "")
							continue;
						
						String SCKey = connection.getRemoteHost() + "|" + connection.getRemotePort() + "|" + connection.getConnectionId();

						ServiceClientVO tempServiceClientInfoVO = server.getServiceClientInfo(SCKey);
						
						// ConcurrentHashMap rejects null values, so a client without info makes
						// put throw; the catch then returns false and leaves the map partly
						// filled.
						serviceClientList.put(SCKey, tempServiceClientInfoVO);
						
						tempServiceClientInfoVO = null;
						
						SCKey = null;
					}
				}
			}
			
			result = true;
		} catch(Exception e){
			logger.writeLevelLog("[ServerManager] ServiceClientMonitorInfo getter Error "+GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
		}
		
		return result;
	}

	/**
	 * Scans servers linearly; if two servers share an id, which port comes back follows the map's
	 * iteration order.
	 */
	public int getServerPort(int serverId) {
		// The ID must be registered; an unknown ID throws.
		return gmtservers.values().stream().filter(server -> server.getId() == serverId).findFirst().get().getPort();
	}

	// serverPort가 일치하는 서버에서 serviceClient ip(port가 -1이면 ip만) 일치하는 접속클라이언트 접속 해제
	public void closeServiceClient(int serverPort, String serviceClientIP, int serviceClientPort) {
		// The map is keyed by port, so at most one server matches and returning after it skips
		// nothing; an unknown serverPort closes no client.
		try {
			for(GmtServer server : gmtservers.values()) {
				// serverPort가 일치하지 않으면 다음 loop 호출
				if(server.getPort() != serverPort)
					continue;
				
				if(serviceClientPort == -1) {
					server.closeServiceClient(serviceClientIP);
				}
				else {
					server.closeServiceClient(serviceClientIP, serviceClientPort);
				}
				
				return;
			}		
		} catch(Exception e) {
			logger.writeLevelLog("[ServerManager] closeServiceClient Error "+GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
		}
	}
	
	/**
	 * Walks every registered server and closes clients by each connection's remote host, which
	 * also closes every other client from that host on the same server.
	 */
	public void closeAllServiceClient(int serverPort) {
		try {
			for(GmtServer server : gmtservers.values()) {
				// 전체 서버를 loop 하여 전체 접속 클라이언트 접속 해제
				if(server != null) {
					for(Connection connection : server.getConnections().values()) {
						server.closeServiceClient(connection.getRemoteHost());
					}
				}				
			}
		} catch(Exception e) {
			logger.writeLevelLog("[ServerManager] closeServiceClient Error "+GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");				
		}
	}

	/**
	 * A null listener is ignored, so once a filter is set it cannot be cleared through this
	 * method.
	 */
	public void setFilteringListener(GmtTestEventListener listener) {
		if(listener != null)
			this.gmtTestEventListener = listener;
	}

	/**
	 * Passing null turns encryption off in this manager's send and broadcast methods; servers
	 * created earlier keep the listener they were given.
	 */
	public void setEncryptListener(GmtEncryptEventListener encryptListener) {
		this.encryptListener = encryptListener;
	}
	
	public void setDecryptListener(GmtEncryptEventListener decryptListener) {
		this.decryptListener = decryptListener;
	}
	
	/**
	 * Only stops the check thread, which sees the flag within about 100 ms plus any check in
	 * progress; servers and their connections are left as they are.
	 */
	public void shutdown() {
		running = false;
	}
}
