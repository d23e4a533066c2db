/*
 * Runs one outbound TCP connection on its own thread: connect to the configured IP and port, read
 * until the peer closes or an error occurs, then sleep interval seconds and try again until close
 * is called. Each read, or in line mode each complete line, becomes a CLIENT MsgObjVO that is
 * offered to the shared receive queue and counted in the ClientInfoVO monitor. The volatile socket
 * field is non-null only while a connection attempt is live, which is how send and close on other
 * threads reach it. Listener exceptions are caught and logged, so they do not end the session.
 */
package gmt.io.client;

import gmt.common.type.LogLevelType;
import gmt.common.type.MonitorUpdateType;
import gmt.common.type.SocketType;
import gmt.common.util.GmtUtils;
import gmt.common.vo.MsgObjVO;
import gmt.io.client.event.GmtClientEventListener;
import gmt.io.client.vo.ClientInfoVO;
import gmt.logger.GmtLogManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Queue;

/**
 * @summary : 설정된 IP / PORT 에 접속하는 TCP 클라이언트 하나. 접속이 안 되거나 끊기면 Interval 초 뒤에 다시 접속한다.
 */
public class GmtClient {
	private ClientInfoVO info;
	private boolean lineMode;
	private int interval;
	private Queue<MsgObjVO> recvQ;
	private GmtClientEventListener gmtClientEventListener;
	private GmtLogManager logger;

	private volatile boolean running;
	private volatile Socket socket;
	private Thread clientThread;

	public GmtClient(ClientInfoVO info, boolean lineMode, int interval, Queue<MsgObjVO> recvQ, GmtClientEventListener listener) {
		this.info = info;
		this.lineMode = lineMode;
		this.interval = interval;
		this.recvQ = recvQ;
		this.gmtClientEventListener = listener;
		this.logger = GmtLogManager.getInstance();
	}

	public ClientInfoVO getInfo() {
		return info;
	}

	public void start() {
		running = true;
		clientThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (running) {
					connectAndRead();
					try {
						// Also runs after a normal disconnect, so with interval 5 a new attempt
						// starts about five seconds after each session ends; close interrupts this
						// sleep so the loop can see running false at once.
						Thread.sleep(interval * 1000L);
					} catch (InterruptedException e) {
						// close 시 종료
					}
				}
			}
		});
		clientThread.setName("GmtClient-" + info.getId());
		clientThread.start();
	}

	/** 접속하여 끊길 때까지 수신한다. */
	private void connectAndRead() {
		try (Socket s = new Socket()) {
			socket = s;
			// connect is given no timeout, so a failed attempt lasts as long as the operating
			// system allows.
			s.connect(new InetSocketAddress(info.getIp(), info.getPort()));
			info.setConnected(true);
			try {
				if (gmtClientEventListener != null) {
					gmtClientEventListener.onConnected(info);
				}
			} catch (Exception e) {
				logger.writeLevelLog(GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
			}

			InputStream in = s.getInputStream();
			byte[] buf = new byte[65536];
			String msgBuffer = "";
			int n;
			// Ends when the peer closes; resets, and the socket being closed by close(), raise
			// exceptions that go to the catch below.
			while ((n = in.read(buf)) > 0) {
				// Copied because buf is overwritten by the next read while the message may still
				// wait in the queue.
				byte[] data = Arrays.copyOf(buf, n);
				if (!lineMode) {
					recvMsg(s, data);
					continue;
				}
				ArrayList<byte[]> lines = new ArrayList<byte[]>();
				// msgBuffer is local, so an unfinished line is lost when the session ends; e.g.
				// reads "AB\r\nC" then "D\n" yield the lines AB and CD.
				msgBuffer = GmtUtils.cutLines(msgBuffer, data, lines);
				for (byte[] line : lines) {
					recvMsg(s, line);
				}
			}
		} catch (Exception e) {
			logger.writeLevelLog("[CLIENT : "+info.getId()+"] "+info.getIp()+":"+info.getPort()+" "+e.getMessage(), LogLevelType.LOG_INFO, "AllLog");
		}
		socket = null;
		// Only a session that reached setConnected(true) reports onDisconnected, so failed
		// connects produce just the log line above.
		if (info.isConnected()) {
			info.setConnected(false);
			try {
				if (gmtClientEventListener != null) {
					gmtClientEventListener.onDisconnected(info);
				}
			} catch (Exception e) {
				logger.writeLevelLog(GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
			}
		}
	}

	private void recvMsg(Socket s, byte[] msg) {
		MsgObjVO vo = new MsgObjVO();
		vo.setMsg(msg);
		vo.setRecvSocketType(SocketType.CLIENT);
		vo.setRecvID(info.getId());
		vo.setRecvIP(s.getInetAddress().getHostAddress());
		vo.setRecvPort(s.getPort());
		info.getMonitorInfo().update(msg, MonitorUpdateType.RECV);
		recvQ.offer(vo);
	}

	/** 접속 중이면 보낸다 (LineMode 면 CR LF 를 붙인다). */
	public synchronized void send(byte[] msg) {
		Socket s = socket;
		if (s == null || !info.isConnected()) return;
		try {
			OutputStream out = s.getOutputStream();
			out.write(msg);
			if (lineMode) {
				// The monitor counts only msg.length, so these two bytes are not in sendBytes.
				out.write("\r\n".getBytes());
			}
			info.getMonitorInfo().update(msg, MonitorUpdateType.SEND);
		} catch (Exception e) {
			logger.writeLevelLog("[CLIENT : "+info.getId()+"] send Error "+GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
		}
	}

	/** 접속을 닫고 재접속을 멈춘다. */
	public void close() {
		running = false;
		try {
			Socket s = socket;
			if (s != null) s.close();
		} catch (Exception e) {
			logger.writeLevelLog(GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
		}
		// Interrupting ends the sleep between attempts, so the thread does not wait out interval
		// seconds before it exits.
		if (clientThread != null) clientThread.interrupt();
	}
}
