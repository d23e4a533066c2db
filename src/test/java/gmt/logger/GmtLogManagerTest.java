/*
 * Writes through the logger on the working directory's cfg/log4j2.xml and checks both the log file
 * and the send handler. The first test shows that a level set per logger name filters the file and
 * the handler alike. The second runs two threads on different logger names at once and checks that
 * no message is written under the other thread's logger. Marks carry nanoTime, so leftovers from
 * earlier runs in the shared file cannot match.
 */
package gmt.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gmt.common.type.LogLevelType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

/**
 * Runs on the working directory's cfg/log4j2.xml, whose "AllLog" writes to logs/gmt.log.
 */
class GmtLogManagerTest {

	@Test
	void writesToConfigAppendersByLevelAndHandsOn() throws Exception {
		// An empty path means the working directory, so the config is read from its cfg folder.
		GmtLogManager.setpath("");
		GmtLogManager logger = GmtLogManager.getInstance();
		String mark = "mark" + System.nanoTime();
		List<String> sent = new ArrayList<String>();
		// Records message, logger name and level, so the handler's calls can be compared exactly
		// at the end.
		logger.setLogSendHandler((msg, name, level) -> sent.add(msg + " " + name + " " + level));

		logger.writeLevelLog(mark + "-info", LogLevelType.LOG_INFO, "AllLog");
		logger.setLogLevel("AllLog", LogLevelType.LOG_ERROR);
		// WARN is below the ERROR level just set, so the message reaches neither the file nor the
		// handler.
		logger.writeLevelLog(mark + "-hidden", LogLevelType.LOG_WARN, "AllLog", false);
		logger.writeLevelLog(mark + "-error", LogLevelType.LOG_ERROR, "AllLog", true);

		String file = Files.readString(Path.of("logs/gmt.log"));
		assertTrue(file.contains(mark + "-info"));
		assertFalse(file.contains(mark + "-hidden"));
		assertTrue(file.contains(mark + "-error"));
		// Only the two entries that passed the level reach the handler, in order; the hidden WARN
		// is not there.
		assertEquals(List.of(mark + "-info AllLog LOG_INFO", mark + "-error AllLog LOG_ERROR"), sent);
	}

	@Test
	void threadsKeepTheirOwnLogger() throws Exception {
		GmtLogManager.setpath("");
		GmtLogManager logger = GmtLogManager.getInstance();
		logger.setLogLevel("AllLog", LogLevelType.LOG_INFO);
		String mark = "race" + System.nanoTime();
		// both are dropped: OtherLog falls to the root logger (warn), AllLog takes info and up;
		// an info written under AllLog's logger would reach the file
		AtomicBoolean done = new AtomicBoolean();
		Thread other = new Thread(() -> {
			while (!done.get()) {
				logger.writeLevelLog(mark, LogLevelType.LOG_TRACE, "AllLog");
			}
		});
		other.start();
		// A million writes give the two threads many chances to overlap; any message written at
		// the wrong logger would show up in the file.
		for (int i = 0; i < 1000000; i++) {
			logger.writeLevelLog(mark, LogLevelType.LOG_INFO, "OtherLog");
		}
		done.set(true);
		other.join();

		assertFalse(Files.readString(Path.of("logs/gmt.log")).contains(mark));
	}
}
