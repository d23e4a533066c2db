/*
 * Checks the controller's TCP clients end to end against local listeners: line assembly, send
 * routing, reconnect timing, monitoring, and stop. MethodName ordering runs job1 to job4 in
 * sequence on the shared peers, so each step relies on the state the one before it left. The
 * listeners open 1.5 s after start, so the clients' first attempts fail and the connections the
 * test accepts come from retries.
 */
package gmt.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gmt.common.type.SocketType;
import gmt.common.vo.MsgObjVO;
import gmt.io.client.vo.ClientInfoVO;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Client 1 connects to 9211, client 2 to 9212, both with Interval 1. The peers come up after the
 * clients start, so the first connects are reconnects.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ClientJobsTest {
	static TestController c;
	static ServerSocket listen1, listen2;
	static Socket peer1, peer2;

	@BeforeAll
	static void start() throws Exception {
		c = new TestController();
		c.start();
		Thread.sleep(1500);
		listen1 = new ServerSocket(9211);
		listen2 = new ServerSocket(9212);
		// A 5 s accept timeout makes a client that never connects fail the setup instead of
		// hanging it.
		listen1.setSoTimeout(5000);
		listen2.setSoTimeout(5000);
		peer1 = listen1.accept();
		peer2 = listen2.accept();
		// Waits only for client 1; client 2 has already been accepted, so its socket is open.
		c.await("client connect 1");
	}

	@Test
	void job1Receive() throws Exception {
		c.received.clear();
		peer1.getOutputStream().write("hel".getBytes());
		Thread.sleep(200);
		peer1.getOutputStream().write("lo\r\n".getBytes());
		MsgObjVO vo = c.next();
		assertEquals("hello", new String(vo.getMsg()));
		assertEquals(SocketType.CLIENT, vo.getRecvSocketType());
		assertEquals(1, vo.getRecvID());
		assertEquals("127.0.0.1", vo.getRecvIP());
		assertEquals(9211, vo.getRecvPort());
	}

	@Test
	void job2Send() throws Exception {
		c.broadcastClient(TestController.msg("all"));
		c.sendClient("127.0.0.1", 9212, TestController.msg("to 9212"));
		c.sendClientID(1, TestController.msg("to 1"));
		Thread.sleep(500);
		assertEquals("all\r\nto 1\r\n", TestController.read(peer1, 300));
		assertEquals("all\r\nto 9212\r\n", TestController.read(peer2, 300));
	}

	@Test
	void job3Reconnect() throws Exception {
		peer1.close();
		c.await("client disconnect 1");
		long start = System.currentTimeMillis();
		peer1 = listen1.accept();
		c.await("client connect 1");
		assertTrue(System.currentTimeMillis() - start >= 800);
	}

	@Test
	void job4MonitorAndStop() throws Exception {
		// initMonitor starts a fresh counting window, so after exactly one line client 2's receive
		// count is 1.
		c.initMonitor();
		peer2.getOutputStream().write("counted\n".getBytes());
		c.next();
		c.initMonitorInfo();
		assertTrue(c.clientAccess);
		assertEquals(2, c.clientInfoList.size());
		ClientInfoVO info = c.clientInfoList.stream().filter(i -> i.getId() == 2).findFirst().get();
		assertEquals("Peer2", info.getName());
		assertEquals(9212, info.getPort());
		assertTrue(info.isConnected());
		assertEquals(1, info.getMonitorInfo().getRecvCount());

		// stop must close both connections (EOF on each peer), and a 2.5 s accept timeout shows
		// client 1 does not reconnect afterwards.
		c.stop();
		assertEquals("EOF", TestController.read(peer1, 3000));
		assertEquals("EOF", TestController.read(peer2, 3000));
		listen1.setSoTimeout(2500);
		assertThrows(SocketTimeoutException.class, () -> listen1.accept());
	}
}
