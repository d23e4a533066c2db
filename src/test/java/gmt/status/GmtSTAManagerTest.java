/*
 * Starts a GmtSTAManager whose status callback only counts calls, sleeps 4.5 seconds and accepts
 * one to three calls, which fits a period near two seconds.
 */
package gmt.status;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class GmtSTAManagerTest {

	@Test
	void sendsStatusAboutEveryTwoSeconds() throws Exception {
		AtomicInteger count = new AtomicInteger();
		new GmtSTAManager(() -> count.incrementAndGet(), null, null).start();
		Thread.sleep(4500);
		assertTrue(count.get() >= 1 && count.get() <= 3, "sendStatus calls: " + count.get());
	}
}
