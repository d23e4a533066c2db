/*
 * Routes log messages through log4j2 under a caller-chosen logger name and can pass each message
 * on to a registered send handler. One instance is built lazily through the holder class. Its
 * constructor points the log4j LoggerContext at a configuration file whose path comes from setpath
 * or, failing that, from the working directory. That path is read only in the constructor, so
 * setpath must run before the first getInstance call to have any effect.
 */
package gmt.logger;

import gmt.common.type.LogLevelType;
import gmt.logger.event.IGmtLogSendHandler;

import java.io.File;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configurator;

public class GmtLogManager{
	Logger log;
	IGmtLogSendHandler handler;
	/**
	 * Full path of the log4j2 XML file, shared by all callers and read once by the constructor.
	 */
	private static String cfgpath;

	public GmtLogManager() {
		if (cfgpath == null || cfgpath.equals("")){
			cfgpath =System.getProperty("user.dir");
			cfgpath = cfgpath +"/cfg/log4j2.xml";
		}	
		File file = new File(cfgpath);
		// Setting the location on the current context makes log4j reconfigure itself from that
		// file.
		LoggerContext context = (org.apache.logging.log4j.core.LoggerContext) LogManager.getContext(false);
		context.setConfigLocation(file.toURI());
	}

	private static class Holder {
		public static final GmtLogManager INSTANCE = new GmtLogManager();
	}

	public static GmtLogManager getInstance() {
		return Holder.INSTANCE;
	}
	

	public static void setpath(String path) {
		// An empty path falls back to the working directory, and the path must not be null.
		// Example: "/opt/app" becomes "/opt/app/cfg/log4j2.xml".
		if (path.equals("")){
			path =System.getProperty("user.dir");
		}
		cfgpath = path +"/cfg/log4j2.xml";
	}	

	public void writeLevelLog(String msg , LogLevelType loglevel, String loggername) {
		Logger log = LogManager.getLogger(loggername);
		// Maps each LogLevelType to the log4j level of that name.
		switch (loglevel) {
		case LOG_TRACE:
			log.trace(msg);
			break;
		case LOG_DEBUG:
			log.debug(msg);
			break;
		case LOG_INFO:
			log.info(msg);
			break;
		case LOG_WARN:
			log.warn(msg);
			break;
		case LOG_ERROR:
			log.error(msg);
			break;
		case LOG_FATAL:
			log.fatal(msg);
			break;
		default:
			log.trace(msg);
		}
		
		// Forwarding happens after the local write, and only once setLogSendHandler has supplied a
		// handler.
		if (handler != null) {
			handler.sendlLog(msg, loggername , loglevel);
		}
	}
	public void writeLevelLog(String msg , LogLevelType loglevel, String loggername ,  Boolean sendtcp) {
		Logger log = LogManager.getLogger(loggername);
		switch (loglevel) {
		case LOG_TRACE:
			log.trace(msg);
			break;
		case LOG_DEBUG:
			log.debug(msg);
			break;
		case LOG_INFO:
			log.info(msg);
			break;
		case LOG_WARN:
			log.warn(msg);
			break;
		case LOG_ERROR:
			log.error(msg);
			break;
		case LOG_FATAL:
			log.fatal(msg);
			break;
		default:
			log.trace(msg);
		}
		// sendtcp must be non-null; when it is false the message is written locally only.
		if (sendtcp.equals(true)) {
			if (handler != null) {
				handler.sendlLog(msg, loggername , loglevel);
			}
		}
	}
	public void setLogLevel(String loggername, LogLevelType loglevel) {
		switch(loglevel) {
		case LOG_TRACE:
			Configurator.setLevel(loggername, Level.TRACE);
			break;
		case LOG_DEBUG:
			Configurator.setLevel(loggername, Level.DEBUG);
			break;
		case LOG_INFO:
			Configurator.setLevel(loggername, Level.INFO);
			break;
		case LOG_WARN:
			Configurator.setLevel(loggername, Level.WARN);
			break;
		case LOG_ERROR:
			Configurator.setLevel(loggername, Level.ERROR);
			break;
		case LOG_FATAL:
			Configurator.setLevel(loggername, Level.FATAL);
			break;
		default:
			// Unmatched levels fall back to TRACE, as writeLevelLog does.
			Configurator.setLevel(loggername, Level.TRACE);
		}
	}
	public void setLogSendHandler(IGmtLogSendHandler handler) {
		this.handler = handler;
	}
}
