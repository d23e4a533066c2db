/*
 * Controller subclass for tests, built on the src/test/data config. It sends every received
 * message, from serial, server, client or UDP, to one queue, and every listener event, as a
 * string, to another. Tests block on these with next and await; the event strings are built from
 * the ip:port or id values the tests wait for.
 */
package gmt.controller;

import static org.junit.jupiter.api.Assertions.fail;

import gmt.common.vo.MsgObjVO;
import gmt.io.client.event.GmtClientEventListener;
import gmt.io.client.vo.ClientInfoVO;
import gmt.io.server.event.GmtServerEventListener;
import gmt.io.server.vo.ServiceClientVO;
import gmt.io.udp.event.GmtUDPEventListener;

import java.io.ByteArrayOutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test subclass on src/test/data: keeps every received message and listener event.
 */
class TestController extends GmtController {
	/**
	 * All four data paths add here, so next returns whichever message arrived first, whatever its
	 * source.
	 */
	final LinkedBlockingQueue<MsgObjVO> received = new LinkedBlockingQueue<MsgObjVO>();
	/**
	 * Events use the forms "connect ip:port", "disconnect ip:port", "client connect id", "client
	 * disconnect id" and "bind port".
	 */
	final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();

	TestController() {
		super("src/test/data");
	}

	static MsgObjVO msg(String text) {
		MsgObjVO vo = new MsgObjVO();
		vo.setMsg(text.getBytes());
		return vo;
	}

	/**
	 * Returns null after 5 s with nothing, and the caller then fails on the null message.
	 */
	MsgObjVO next() throws InterruptedException {
		return received.poll(5, TimeUnit.SECONDS);
	}

	/** Waits up to 8 s for the event, skipping others. */
	void await(String event) throws InterruptedException {
		String e;
		while ((e = events.poll(8, TimeUnit.SECONDS)) != null) {
			if (e.equals(event)) return;
		}
		fail("no event " + event);
	}

	/** What the socket receives within waitMs; "EOF" is appended when the peer closed. */
	static String read(Socket s, int waitMs) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		s.setSoTimeout(waitMs);
		byte[] buf = new byte[65536];
		try {
			int n;
			while ((n = s.getInputStream().read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.write("EOF".getBytes());
		} catch (SocketTimeoutException e) {
			// nothing more
		}
		return out.toString();
	}

	protected void serialDataIn(MsgObjVO vo) {
		received.add(vo);
	}

	protected void serverDataIn(MsgObjVO vo) {
		received.add(vo);
	}

	protected void clientDataIn(MsgObjVO vo) {
		received.add(vo);
	}

	protected void udpDataIn(MsgObjVO vo) {
		received.add(vo);
	}

	protected GmtServerEventListener createServerEventListener() {
		return new GmtServerEventListener() {
			public void onConnected(ServiceClientVO sc) {
				events.add("connect " + sc.getIp() + ":" + sc.getPort());
			}

			public void onDisconnected(ServiceClientVO sc) {
				events.add("disconnect " + sc.getIp() + ":" + sc.getPort());
			}
		};
	}

	protected GmtClientEventListener createClientEventListener() {
		return new GmtClientEventListener() {
			public void onConnected(ClientInfoVO client) {
				events.add("client connect " + client.getId());
			}

			public void onDisconnected(ClientInfoVO client) {
				events.add("client disconnect " + client.getId());
			}
		};
	}

	/**
	 * onBind fires in config order during startClient, so "bind 9223" comes after the first
	 * entry's bind.
	 */
	protected GmtUDPEventListener createUDPEventListener() {
		return new GmtUDPEventListener() {
			public void onBind(int id, int localPort) {
				events.add("bind " + localPort);
			}
		};
	}
}
