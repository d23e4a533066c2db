package gmt.io.client.event;

import gmt.io.client.vo.ClientInfoVO;

/**
 * 클라이언트가 상대에 접속 / 접속 해제 되었을 때 알림
 */
public interface GmtClientEventListener {
	void onConnected(ClientInfoVO client);

	void onDisconnected(ClientInfoVO client);
}
