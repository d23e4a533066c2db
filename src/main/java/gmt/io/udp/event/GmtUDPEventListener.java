package gmt.io.udp.event;

/**
 * UDP 소켓이 로컬 포트에 바인드 되었을 때 알림
 */
public interface GmtUDPEventListener {
	void onBind(int id, int localPort);
}
