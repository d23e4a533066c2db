package gmt.protocol.event;

/**
 * 송신(암호화) / 수신(복호화) 메시지 변환: 변환된 byte 를 돌려준다.
 */
public interface GmtEncryptEventListener {
	byte[] getByteArray(int serverId, byte[] msg);
}
