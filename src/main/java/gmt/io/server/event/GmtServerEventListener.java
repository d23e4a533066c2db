package gmt.io.server.event;

import gmt.io.server.vo.ServiceClientVO;

/**
 * 서버에 서비스 클라이언트가 접속 / 접속 해제 했을 때 알림
 */
public interface GmtServerEventListener {
	void onConnected(ServiceClientVO serviceClient);

	void onDisconnected(ServiceClientVO serviceClient);
}
