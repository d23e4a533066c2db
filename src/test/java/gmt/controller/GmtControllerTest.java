/*
 * Checks that each of the fourteen send entry points of the controller queues nothing for an empty
 * message and exactly one item for a non-empty one, using getSndBuffer as the count. start is
 * never called.
 */
package gmt.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import gmt.common.vo.MsgObjVO;

import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class GmtControllerTest {

	@Test
	void sendMethodsQueueOnlyNonEmptyMessages() {
		TestController c = new TestController();
		List<Consumer<MsgObjVO>> sends = List.of(c::broadcastAllServer,
				vo -> c.broadcastAllServerToSC("127.0.0.1", vo), vo -> c.broadcastServer(9201, vo),
				vo -> c.broadcastServerExceptIP(9201, "127.0.0.1", vo), vo -> c.sendServer(9201, "127.0.0.1", vo),
				vo -> c.sendServerToSC(9201, "127.0.0.1", 1, vo), c::broadcastClient,
				vo -> c.sendClient("127.0.0.1", 9211, vo), vo -> c.sendClientID(1, vo), c::BroadcastSerial,
				vo -> c.SendSerial(1, vo), c::broadcastUDP, vo -> c.sendUDP("127.0.0.1", 9222, vo),
				vo -> c.sendUDPID(1, vo));
		for (Consumer<MsgObjVO> send : sends) {
			send.accept(TestController.msg(""));
		}
		// Fourteen empty messages must all be dropped before they reach the send buffer.
		assertEquals(0, c.getSndBuffer());
		for (Consumer<MsgObjVO> send : sends) {
			send.accept(TestController.msg("x"));
		}
		// One item per call, so the buffer holds 14 after the second pass.
		assertEquals(sends.size(), c.getSndBuffer());
	}
}
