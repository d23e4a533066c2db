/*
 * Runs real sockets against the two configured servers to check line cutting, decryption, send
 * modes and filtering, encryption, access rules, back-pressure closing, ordered resend, silence
 * timeout, and monitoring and control. Clients bind chosen loopback source addresses so the
 * per-server IP rules apply. Every method starts from the shared controller, and each test closes
 * its own sockets or has the server close them.
 */
package gmt.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gmt.common.type.SocketType;
import gmt.common.vo.MsgObjVO;
import gmt.io.server.vo.ServerInfoVO;
import gmt.io.server.vo.ServiceClientVO;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.LocalDateTime;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Server 9201: LineMode, ReSend, CheckRcv, rejects 127.0.0.3. Server 9202: no LineMode, SingleConn,
 * takes 127.0.0.2 only.
 */
class ServerJobsTest {
	static TestController c;

	@BeforeAll
	static void start() {
		c = new TestController();
		// Replacing "secret" with "plain" makes decryption visible: "two secret" must arrive as
		// "two plain".
		c.serverManager.setDecryptListener((id, m) -> new String(m).replace("secret", "plain").getBytes());
		c.serverManager.setFilteringListener((vo, host, port) -> !(new String(vo.getMsg()).equals("hold") && host.equals("127.0.0.2")));
		c.start();
	}

	static Socket connect(String ip, int port) throws Exception {
		Socket s = new Socket();
		// A 4096-byte receive buffer lets a peer that never reads fill up quickly, which the
		// back-pressure test needs.
		s.setReceiveBufferSize(4096);
		// Port 0 picks a free source port on the chosen address; the events and map keys are built
		// from ip and that port.
		s.bind(new InetSocketAddress(ip, 0));
		s.connect(new InetSocketAddress("127.0.0.1", port));
		return s;
	}

	/** Connects and waits until the server listener hears it. */
	static Socket join(String ip, int port) throws Exception {
		Socket s = connect(ip, port);
		c.await("connect " + ip + ":" + s.getLocalPort());
		return s;
	}

	@Test
	void receiveCutsLinesAndDecrypts() throws Exception {
		c.received.clear();
		Socket a = join("127.0.0.1", 9201);
		a.getOutputStream().write("one\r\ntw".getBytes());
		Thread.sleep(200);
		a.getOutputStream().write("o secret\n".getBytes());
		for (String text : new String[] { "one", "two plain" }) {
			MsgObjVO vo = c.next();
			assertEquals(text, new String(vo.getMsg()));
			assertEquals(SocketType.SERVER, vo.getRecvSocketType());
			assertEquals("127.0.0.1", vo.getRecvIP());
			assertEquals(a.getLocalPort(), vo.getRecvPort());
			assertEquals(9201, vo.getRecvServerPort());
		}
		a.close();
		c.await("disconnect 127.0.0.1:" + a.getLocalPort());
	}

	@Test
	void sendModesFilterAndEncrypt() throws Exception {
		c.received.clear();
		Socket a = join("127.0.0.1", 9201), b = join("127.0.0.1", 9201), d = join("127.0.0.2", 9201);
		Socket g = join("127.0.0.2", 9202);
		a.getOutputStream().write("from A\n".getBytes());
		// Sent to every server except the client it came from: b, d and g get "from A", a does
		// not.
		c.broadcastAllServer(c.next());
		c.broadcastAllServerToSC("127.0.0.2", TestController.msg("ip2"));
		c.broadcastServer(9201, TestController.msg("s1"));
		c.broadcastServerExceptIP(9201, "127.0.0.1", TestController.msg("except"));
		c.broadcastServerExceptIP(9201, "127.0.0.10", TestController.msg("except10"));
		c.sendServer(9201, "127.0.0.2", TestController.msg("ip"));
		c.sendServerToSC(9201, "127.0.0.1", a.getLocalPort(), TestController.msg("one"));
		c.broadcastServer(9201, TestController.msg("hold"));
		Thread.sleep(500);
		assertEquals("s1\r\nexcept10\r\none\r\nhold\r\n", TestController.read(a, 300));
		assertEquals("from A\r\ns1\r\nexcept10\r\nhold\r\n", TestController.read(b, 300));
		assertEquals("from A\r\nip2\r\ns1\r\nexcept\r\nexcept10\r\nip\r\n", TestController.read(d, 300));
		// 9202 has no LineMode, so nothing is appended: g sees "from A" and "ip2" run together.
		assertEquals("from Aip2", TestController.read(g, 300));

		// The encrypt hook runs on each send; "x" reaches g as "Ex". It is reset to null so later
		// tests send plain bytes.
		c.serverManager.setEncryptListener((id, m) -> ("E" + new String(m)).getBytes());
		c.broadcastServer(9202, TestController.msg("x"));
		assertEquals("Ex", TestController.read(g, 1000));
		c.serverManager.setEncryptListener(null);
		for (Socket s : new Socket[] { a, b, d, g }) {
			s.close();
		}
	}

	@Test
	void accessRules() throws Exception {
		assertEquals("EOF", TestController.read(connect("127.0.0.3", 9201), 3000));
		assertEquals("EOF", TestController.read(connect("127.0.0.1", 9202), 3000));
		Socket first = join("127.0.0.2", 9202);
		Socket second = join("127.0.0.2", 9202);
		assertEquals("EOF", TestController.read(first, 3000));

		// without LineMode one read is one message
		c.received.clear();
		second.getOutputStream().write("no line end".getBytes());
		assertEquals("no line end", new String(c.next().getMsg()));
		second.close();
	}

	@Test
	void wouldBlockForFiveSecondsCloses() throws Exception {
		Socket s = join("127.0.0.2", 9202);
		long start = System.currentTimeMillis();
		while (!c.events.contains("disconnect 127.0.0.2:" + s.getLocalPort()) && System.currentTimeMillis() - start < 20000) {
			c.broadcastServer(9202, TestController.msg("x".repeat(65536)));
			Thread.sleep(20);
		}
		long took = System.currentTimeMillis() - start;
		assertTrue(took >= 5000 && took < 20000, "closed after " + took + " ms");
		s.close();
	}

	@Test
	void resendKeepsOrder() throws Exception {
		Socket s = join("127.0.0.1", 9201);
		StringBuilder expected = new StringBuilder();
		for (int i = 0; i < 100; i++) {
			String line = i + "x".repeat(65536);
			c.sendServerToSC(9201, "127.0.0.1", s.getLocalPort(), TestController.msg(line));
			expected.append(line).append("\r\n");
		}
		Thread.sleep(1000);
		assertEquals(expected.toString(), TestController.read(s, 1000));
		s.close();
	}

	@Test
	void checkRcvClosesSilentClient() throws Exception {
		Socket s = join("127.0.0.1", 9201);
		c.initMonitorInfo();
		for (ServiceClientVO sc : c.serverScInfoList.values()) {
			if (sc.getPort() == s.getLocalPort()) {
				sc.getMonitorInfo().setLastRecvDT(LocalDateTime.now().minusSeconds(61));
			}
		}
		assertEquals("EOF", TestController.read(s, 3000));
	}

	@Test
	void monitoringAndControl() throws Exception {
		c.received.clear();
		Socket a = join("127.0.0.1", 9201), b = join("127.0.0.1", 9201);
		a.getOutputStream().write("counted\npartial".getBytes());
		assertEquals("counted", new String(c.next().getMsg()));
		c.initMonitorInfo();
		// Service-client keys start with "ip|port|"; the rest of the key is not needed to find a's
		// entry.
		String key = c.serverScInfoList.keySet().stream().filter(k -> k.startsWith("127.0.0.1|" + a.getLocalPort() + "|")).findFirst().get();
		ServerInfoVO info = c.serverInfoList.stream().filter(i -> i.getPort() == 9201).findFirst().get();
		assertEquals(1, info.getId());
		assertEquals(2, info.getServiceClientCount());
		assertTrue(info.getMonitorInfo().getRecvCount() >= 1);
		assertTrue(c.getServiceConnectionCount() >= 2);

		// "partial" has no line end, so it stays in a's buffer. Replacing it with "new " makes the
		// next "line\n" come out as "new line".
		assertEquals("partial", c.serverManager.getMsgBuffer(9201, key));
		c.serverManager.setMsgBuffer(9201, key, "new ");
		a.getOutputStream().write("line\n".getBytes());
		assertEquals("new line", new String(c.next().getMsg()));
		c.serverManager.setSCUserInfo(9201, key, "station");
		assertEquals("station", c.serverScInfoList.get(key).getUserInfo());
		assertEquals(9202, c.serverManager.getServerPort(2));

		c.serverManager.closeServiceClient(9201, "127.0.0.1", a.getLocalPort());
		assertEquals("EOF", TestController.read(a, 3000));
		c.serverManager.closeAllServiceClient(9201);
		assertEquals("EOF", TestController.read(b, 3000));

		// a server without clients starts a new counting window too
		Thread.sleep(300);
		c.initMonitor();
		ServerInfoVO one = new ServerInfoVO();
		assertTrue(c.getServerMonitorInfo(9201, one));
		assertEquals(0, one.getMonitorInfo().getRecvCount());
	}
}
