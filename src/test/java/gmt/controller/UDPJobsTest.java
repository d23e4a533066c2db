/*
 * Checks UDP receive, send routing and shutdown against two local peers that stand in for the
 * configured remotes. The peers bind before the controller starts, so the first sends have
 * receivers, and a 3 s timeout stops a lost datagram from hanging a test. After all tests, stop
 * must free the first entry's port.
 */
package gmt.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import gmt.common.type.SocketType;
import gmt.common.vo.MsgObjVO;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * UDP 1 binds 9221 and sends to 9222; UDP 2 binds 9223 and sends to 9224.
 */
class UDPJobsTest {
	static TestController c;
	static DatagramSocket peer1, peer2;

	@BeforeAll
	static void start() throws Exception {
		peer1 = new DatagramSocket(9222);
		peer2 = new DatagramSocket(9224);
		peer1.setSoTimeout(3000);
		peer2.setSoTimeout(3000);
		c = new TestController();
		c.start();
		// Binds happen in config order, so the second entry's bind event means the first socket is
		// already up.
		c.await("bind 9223");
	}

	@AfterAll
	static void stopClosesSockets() throws Exception {
		c.stop();
		Thread.sleep(500); // the port is freed when the blocked receive returns
		// Binding 9221 again throws if the manager still holds it, so this line is the check that
		// stop closed the socket.
		new DatagramSocket(9221).close();
	}

	static String receive(DatagramSocket s) throws Exception {
		// A 1000-byte buffer is enough for these short texts; a longer datagram would be cut.
		DatagramPacket p = new DatagramPacket(new byte[1000], 1000);
		s.receive(p);
		return new String(p.getData(), 0, p.getLength());
	}

	@Test
	void receive() throws Exception {
		byte[] data = "datagram".getBytes();
		peer1.send(new DatagramPacket(data, data.length, new InetSocketAddress("127.0.0.1", 9221)));
		MsgObjVO vo = c.next();
		assertEquals("datagram", new String(vo.getMsg()));
		assertEquals(SocketType.UDP, vo.getRecvSocketType());
		assertEquals(1, vo.getRecvID());
		assertEquals("127.0.0.1", vo.getRecvIP());
		assertEquals(9222, vo.getRecvPort());
	}

	@Test
	void send() throws Exception {
		c.broadcastUDP(TestController.msg("all"));
		assertEquals("all", receive(peer1));
		assertEquals("all", receive(peer2));
		// Leaves from the first entry's socket, yet arrives at peer2 because the target comes from
		// the caller.
		c.sendUDP("127.0.0.1", 9224, TestController.msg("to 9224"));
		assertEquals("to 9224", receive(peer2));
		// Goes to entry 1's configured remote, which is peer1 on 9222.
		c.sendUDPID(1, TestController.msg("to 1"));
		assertEquals("to 1", receive(peer1));
	}
}
