package gmt.protocol.event;

import gmt.common.vo.MsgObjVO;

/**
 * 서비스 클라이언트별 송신 필터: true 이면 그 클라이언트로 보낸다.
 */
public interface GmtTestEventListener {
	boolean filterTesta(MsgObjVO vo, String remoteHost, int serverPort);
}
