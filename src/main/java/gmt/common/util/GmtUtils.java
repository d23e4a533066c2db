package gmt.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.List;

public class GmtUtils {

	/** 예외의 stack trace 문자열 */
	public static String getStatckTrace(Exception e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/** 초기값으로 쓰는 먼 과거 시각 */
	public static LocalDateTime defaultTime() {
		return LocalDateTime.of(1900, 1, 1, 0, 0, 0);
	}

	/** 숫자가 아니면 def */
	public static int strToIntDef(String str, int def) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * buffer + data 를 줄 끝(LF, 앞의 CR 제외)에서 잘라 lines 에 담고, 끝나지 않은 나머지를 돌려준다.
	 * ISO-8859-1 이라 byte 가 그대로 보존된다.
	 */
	public static String cutLines(String buffer, byte[] data, List<byte[]> lines) {
		String text = buffer + new String(data, StandardCharsets.ISO_8859_1);
		int idx;
		while ((idx = text.indexOf('\n')) >= 0) {
			String line = text.substring(0, idx);
			if (line.endsWith("\r")) {
				line = line.substring(0, line.length() - 1);
			}
			lines.add(line.getBytes(StandardCharsets.ISO_8859_1));
			text = text.substring(idx + 1);
		}
		return text;
	}
}
