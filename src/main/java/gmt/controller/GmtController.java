package gmt.controller;

import gmt.common.type.LogLevelType;
import gmt.common.type.SendModeType;
import gmt.common.util.GmtUtils;
import gmt.common.vo.MsgObjVO;
import gmt.io.client.GmtClientManager;
import gmt.io.client.event.GmtClientEventListener;
import gmt.io.client.vo.ClientInfoVO;
import gmt.io.server.GmtServerManager;
import gmt.io.server.event.GmtServerEventListener;
import gmt.io.server.vo.ServerInfoVO;
import gmt.io.server.vo.ServiceClientVO;
import gmt.io.udp.GmtUDPManager;
import gmt.io.udp.event.GmtUDPEventListener;
import gmt.logger.GmtLogManager;
import gmt.protocol.event.GmtTestEventListener;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 서버 / 클라이언트 / UDP / 시리얼 통신을 관리하는 메인 컨트롤러 클래스입니다.
 * 수신 큐(recvQ)와 발신 큐(sendQ)를 통해 비동기 메시지 처리를 수행하며,
 * 추상 메서드를 통해 각 사용자 프로젝트에서 실제 비즈니스 로직을 구현합니다.
 */

public abstract class GmtController {

  /** 모니터링 화면 2초 주기 업데이트 용 SERVER INFO */
  public CopyOnWriteArrayList<ServerInfoVO> serverInfoList = new CopyOnWriteArrayList<ServerInfoVO>();
  /** 모니터링 화면 2초 주기 업데이트 용 CLIENT INFO */
  public CopyOnWriteArrayList<ClientInfoVO> clientInfoList = new CopyOnWriteArrayList<ClientInfoVO>();
  /** 모니터링 화면 2초 주기 업데이트 용 SERVICE CLIENT INFO */
  public ConcurrentHashMap<String, ServiceClientVO> serverScInfoList = new ConcurrentHashMap<String, ServiceClientVO>();

  /**
   * Each flag is true only when the latest initMonitorInfo refresh of the matching collection
   * succeeded.
   */
  public boolean clientAccess = false, serverAccess = false, serverScAccess = false;

  // region Protected 필드

  /** 설정 파일 및 로그 경로 */
  protected String path;
  protected GmtClientManager clientManager;
  protected GmtServerManager serverManager;

  protected GmtLogManager logger;

  /** UDP 송수신 관리 매니저 */
  protected GmtUDPManager udpManager;
  // endregion

  // region Private 필드

  /** 컨트롤러 실행 여부 */
  private volatile boolean isRunning;
  private Thread recvQThread;
  private Thread sendQThread;
  private Thread initMonitorThread;
  /** 수신 / 송신 이벤트를 처리하는 메시지 큐 */
  private LinkedBlockingQueue<MsgObjVO> recvQ;
  private LinkedBlockingQueue<MsgObjVO> sendQ;

  private GmtServerEventListener serverListener;
  private GmtTestEventListener testListener;
  private GmtClientEventListener clientListener;
  private GmtUDPEventListener udpListener;
  // endregion

  // region 생성자 및 초기화

  // ** 컨트롤러 생성
  protected GmtController(String path) {
    // 각종 필요한 객체를 생성한다.
    this.path = path;
    this.isRunning = false;

    GmtLogManager.setpath(path);
    this.logger = GmtLogManager.getInstance();

    this.recvQ = new LinkedBlockingQueue<MsgObjVO>(100000);
    this.sendQ = new LinkedBlockingQueue<MsgObjVO>(100000);
    // These factory methods are abstract and called from this constructor, so they run before the
    // subclass constructor body, and subclass fields are still at their default values inside
    // them.
    this.clientListener = createClientEventListener();
    this.clientManager = new GmtClientManager(this.recvQ, path, clientListener);
    this.serverListener = createServerEventListener();
    this.serverManager = new GmtServerManager(this.recvQ, path, serverListener);
    this.udpListener = createUDPEventListener();
    // All three managers write into the same recvQ, so client, server and UDP input is handled by
    // the single recvQThread in arrival order, and one slow handler delays every socket type.
    this.udpManager = new GmtUDPManager(this.recvQ, path, udpListener);


    // 수신 메시지 처리 스레드
    this.recvQThread = new Thread(new Runnable() {
      @Override
      public void run() {
        while (isRunning == true) {
          try {
            // A pass handles at most 1000 messages and then sleeps 1 ms. For example, with 2500
            // queued it takes three passes (1000, 1000, 500). Messages added during a pass wait
            // for the next one.
            int cnt = recvQ.size();
            if (cnt > 1000) {
              cnt = 1000;
            }
            for (int i = 0; i <= cnt - 1; i++) {
              if (recvQ != null) {
                MsgObjVO vo = recvQ.poll();
                if (vo != null) {
                  /* 소켓 타입 별 핸들러 메서드로 분기 처리 */
                  recvDataIn(vo);
                  vo = null;
                }
              }
            }
            Thread.sleep(1);
          } catch (InterruptedException e) {
            logger.writeLevelLog(GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
          }
        }
      }
    });
    this.recvQThread.setName("GmtController-recvQThread");

    // 송신 메시지 처리 스레드
    this.sendQThread = new Thread(new Runnable() {
      @Override
      public void run() {
        while (isRunning == true) {
          try {
            // 현재 큐의 사이즈를 파악한다.
            int cnt = sendQ.size();
            // 현재 큐의 사이즈가 10000개를 초과하면 10000으로 제한한다.
            if (cnt > 10000) {
              cnt = 10000;
            }
            for (int i = 0; i <= cnt - 1; i++) {
              if (sendQ != null) {
                MsgObjVO vo = sendQ.poll();
                if (vo != null) {
                  /* 전송 모드 별 핸들러 메서드로 분기 처리 */
                  sendDataIn(vo);
                  vo = null;
                }
              }
            }
            Thread.sleep(1);
          } catch (InterruptedException e) {
            logger.writeLevelLog(GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
          }
        }
      }
    });
    this.sendQThread.setName("GmtController-sendQThread");

    // 모니터링 정보 주기적 갱신
    this.initMonitorThread = new Thread(new Runnable() {
      public void run() {
        LocalDateTime monitorUpdateDT = GmtUtils.defaultTime(); 
        LocalDateTime monitorInfoUpdateDT = GmtUtils.defaultTime();
        while (isRunning == true) {
          try {
            // 1분 주기 모니터링 초기화
            Duration duration = Duration.between(monitorUpdateDT, LocalDateTime.now());
            if( duration.toMillis() >= 60000) {
              monitorUpdateDT = LocalDateTime.now();
              initMonitor();
            }
           
            // Together with the sleep in finally, one loop pass takes about 20 ms, so the 2 s and
            // 60 s checks fire up to about 20 ms late.
            Thread.sleep(10);

            // 2초 주기 모니터링 정보 갱신
            duration = Duration.between(monitorInfoUpdateDT, LocalDateTime.now());
            if(duration.toMillis() >= 2000) {
              monitorInfoUpdateDT = LocalDateTime.now();
              initMonitorInfo();
            }
          } catch (Exception e) {
            logger.writeLevelLog(GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
          } finally {
            try {
              Thread.sleep(10);
            } catch (InterruptedException e) {
              logger.writeLevelLog(GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
            }
          }
        }
      }
    });

    this.initMonitorThread.setName("GmtController-initMonitorThread");

  }
  // endregion

  // region 액션체크, 송수신 객체 event override

  /** 시리얼 수신 */
  protected abstract void serialDataIn(MsgObjVO vo);

  /** 서버 수신 */
  protected abstract void serverDataIn(MsgObjVO vo);

  /** 클라이언트 수신 */
  protected abstract void clientDataIn(MsgObjVO vo);

  /** 클라이언트 이벤트 리스너 생성 */
  protected abstract GmtClientEventListener createClientEventListener();

  /** 서버 이벤트 리스너 생성 */
  protected abstract GmtServerEventListener createServerEventListener();

  protected abstract void udpDataIn(MsgObjVO vo);

  protected abstract GmtUDPEventListener createUDPEventListener();
  // endregion

  // region 수신 처리

  // 수신데이터 처리 메서드
  private void recvDataIn(MsgObjVO vo) {
    // Exceptions thrown by subclass handlers are caught here so that one bad message does not end
    // the recvQThread.
    try {
      switch (vo.getRecvSocketType()) {
        case CLIENT:
          clientDataIn(vo);
          break;
        case SERVER:
          serverDataIn(vo);
          break;
        case SERIAL:
          serialDataIn(vo);
          break;
        case UDP:
          udpDataIn(vo);
          break;
        default:
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
      logger.writeLevelLog(GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
    }
  }
  // endregion

  /** 송신데이터 처리 */
  // 송신 메시지 처리 메서드
  private void sendDataIn(MsgObjVO vo) {
    // Exceptions from the managers are caught here so that a failed send does not end the
    // sendQThread. Modes with no case below are dropped without a log entry.
    try {
      switch (vo.getSendModeType()) {
        case BROADCAST_ALL_SERVER:
          serverManager.broadcastMsg(vo);
          break;
        case BROADCAST_ALL_SERVER_TO_SC:
          serverManager.broadcastMsg(vo.getServiceClientIP(), vo);

          break;
        case BROADCAST_SERVER:
          serverManager.broadcastServer(vo.getSendServerPort(), vo);
          break;
        case BROADCAST_SERVER_EXECEPT_IP:
          serverManager.broadcastServerExceptSC(vo.getExceptIP(), vo.getSendServerPort(), vo);
          // 특정 SC를 제외한 전체 SC로 전파
          break;
        case SEND_BY_SERVER:
          serverManager.sendServer(vo.getServiceClientIP(), vo.getSendServerPort(), vo);
          // 특정 SC로 전파
          break;
        case SEND_BY_SERVER_TO_SC:
          serverManager.sendServer(vo.getServiceClientIP(), vo.getServiceClientPort(),
              vo.getSendServerPort(), vo);
          break;
        case BROADCAST_CLIENT:
          clientManager.broadcastMsg(vo);
          break;
        case SEND_BY_CLIENT:
          clientManager.sendMsg(vo.getSendClientIP(), vo.getSendClientPort(), vo);
          break;
        case SEND_BY_CLIENT_OF_ID:
          clientManager.sendMsg(vo.getSendID(), vo);
          break;
        case BROADCAST_UDP:
          udpManager.broadcastMsg(vo);
          break;
        case SEND_BY_UDP:
          udpManager.sendMsg(vo.getSendClientIP(), vo.getSendClientPort(), vo);
          break;
        case SEND_BY_UDP_OF_ID:
          udpManager.sendMsg(vo.getSendID(), vo);
          break;
        default:
          break;

      }

    } catch (Exception e) {
      logger.writeLevelLog(GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
    }
  }

  // region 송신데이터 요청
  // 전송 모드별 송신 메서드 (BROADCAST_ALL_SERVER 등)
  // 모든 서버에 메시지 전송
  /**
   * 모든 서버에 메시지 전송
   * 
   * @param vo
   */
  protected void broadcastAllServer(MsgObjVO vo) {
    try {
      // An empty message is not queued. A null message makes length throw, and the exception is
      // caught and logged below, so nothing is queued then either.
      if (vo != null && vo.getMsg().length > 0 && sendQ != null) {
        vo.setSendModeType(SendModeType.BROADCAST_ALL_SERVER);
        // offer never blocks; if sendQ already holds 100000 messages it returns false and this
        // message is dropped without a log entry. The same applies to every enqueue method below.
        sendQ.offer(vo);
      }
    } catch (Exception e) {
      logger.writeLevelLog(GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
    }
  }

  // 모든 서버에서 특정 서비스 클라이언트 IP로 메시지 전송
  protected void broadcastAllServerToSC(String destIP, MsgObjVO vo) {
    try {
      if (vo != null && vo.getMsg().length > 0 && sendQ != null) {
        vo.setSendModeType(SendModeType.BROADCAST_ALL_SERVER_TO_SC);
        vo.setServiceClientIP(destIP);
        sendQ.offer(vo);
      }
    } catch (Exception e) {
      logger.writeLevelLog(GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
    }
  }

  // 특정 포트의 서버로 메시지 전송
  /**
   * 특정 포트의 서버로 메시지 전송
   * 
   * @param serverPort
   * @param vo
   */
  protected void broadcastServer(int serverPort, MsgObjVO vo) {
    try {
      if (vo != null && vo.getMsg().length > 0 && sendQ != null) {
        vo.setSendModeType(SendModeType.BROADCAST_SERVER);
        vo.setSendServerPort(serverPort);
        sendQ.offer(vo);
      }
    } catch (Exception e) {
      logger.writeLevelLog(GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
    }
  }

  // 특정 포트의 서버에서 특정 IP를 제외하고 전송
  /**
   * 특정 포트의 서버에서 특정 IP를 제외하고 전송
   * 
   * @param serverPort
   * @param exceptIP
   * @param vo
   */
  protected void broadcastServerExceptIP(int serverPort, String exceptIP, MsgObjVO vo) {
    try {
      if (vo != null && vo.getMsg().length > 0 && sendQ != null) {
        // Only this method enqueues a clone. The caller's vo keeps its own send mode, port and
        // exceptIP, while the other methods set those fields on the caller's object and queue it.
        MsgObjVO newVO = vo.getClone();
        newVO.setSendModeType(SendModeType.BROADCAST_SERVER_EXECEPT_IP);
        newVO.setSendServerPort(serverPort);
        newVO.setExceptIP(exceptIP);
        sendQ.offer(newVO);
      }
    } catch (Exception e) {
      logger.writeLevelLog(GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
    }
  }

  // 특정 서비스 클라이언트 IP로 메시지 전송
  /**
   * 특정 서비스 클라이언트 IP로 메시지 전송
   * 
   * @param serverPort
   * @param serviceClientIP
   * @param vo
   */
  protected void sendServer(int serverPort, String serviceClientIP, MsgObjVO vo) {
    try {
      if (vo != null && vo.getMsg().length > 0 && sendQ != null) {
        vo.setSendModeType(SendModeType.SEND_BY_SERVER);
        vo.setSendServerPort(serverPort);
        vo.setServiceClientIP(serviceClientIP);
        sendQ.offer(vo);
      }
    } catch (Exception e) {
      logger.writeLevelLog(GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
    }
  }

  // 특정 서비스 클라이언트 IP 와 포트로 메시지 전송
  protected void sendServerToSC(int serverPort, String serviceClientIP, int serviceClientPort,
      MsgObjVO vo) {
    try {
      if (vo != null && vo.getMsg().length > 0 && sendQ != null) {
        vo.setSendModeType(SendModeType.SEND_BY_SERVER_TO_SC);
        vo.setSendServerPort(serverPort);
        vo.setServiceClientIP(serviceClientIP);
        vo.setServiceClientPort(serviceClientPort);
        sendQ.offer(vo);
      }
    } catch (Exception e) {
      logger.writeLevelLog(GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
    }
  }

  // 모든 클라이언트에 메시지 전송
  /**
   * 모든 클라이언트에 메시지 전송
   * 
   * @param vo
   */
  protected void broadcastClient(MsgObjVO vo) {
    try {
      if (vo != null && vo.getMsg().length > 0 && sendQ != null) {
        vo.setSendModeType(SendModeType.BROADCAST_CLIENT);
        sendQ.offer(vo);
      }
    } catch (Exception e) {
      logger.writeLevelLog(GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
    }
  }

  // 특정 IP 및 포트를 가진 클라이언트로 메시지 전송
  /**
   * 특정 IP 및 포트를 가진 클라이언트로 메시지 전송
   * 
   * @param clientIP
   * @param clientPort
   * @param vo
   */
  protected void sendClient(String clientIP, int clientPort, MsgObjVO vo) {
    try {
      if (vo != null && vo.getMsg().length > 0 && sendQ != null) {
        vo.setSendModeType(SendModeType.SEND_BY_CLIENT);
        vo.setSendClientIP(clientIP);
        vo.setSendClientPort(clientPort);
        sendQ.offer(vo);
      }
    } catch (Exception e) {
      logger.writeLevelLog(GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
    }
  }

  // 특정 ID를 가진 클라이언트로 메시지 전송
  /**
   * 특정 ID를 가진 클라이언트로 메시지 전송
   * 
   * @param clientID
   * @param vo
   */
  protected void sendClientID(int clientID, MsgObjVO vo) {
    try {
      if (vo != null && vo.getMsg().length > 0 && sendQ != null) {
        vo.setSendModeType(SendModeType.SEND_BY_CLIENT_OF_ID);
        vo.setSendID(clientID);
        sendQ.offer(vo);
      }
    } catch (Exception e) {
      logger.writeLevelLog(GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
    }
  }

  // 모든 시리얼 포트에 메시지 전송
  /**
   * 모든 시리얼 포트에 메시지 전송
   * 
   * @param vo
   */
  protected void BroadcastSerial(MsgObjVO vo) {
    try {
      if (vo != null && vo.getMsg().length > 0 && sendQ != null) {
        vo.setSendModeType(SendModeType.BROADCAST_SERIAL);
        sendQ.offer(vo);
      }
    } catch (Exception e) {
      logger.writeLevelLog(GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
    }
  }

  // 특정 시리얼 포트에 메시지 전송
  /**
   * 특정 시리얼 포트에 메시지 전송
   * 
   * @param serialPort
   * @param vo
   */
  protected void SendSerial(int serialPort, MsgObjVO vo) {
    try {
      if (vo != null && vo.getMsg().length > 0 && sendQ != null) {
        vo.setSendModeType(SendModeType.SEND_BY_SERIAL);
        vo.setSerialPort(serialPort);
        sendQ.offer(vo);
      }
    } catch (Exception e) {
      logger.writeLevelLog(GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
    }
  }

  /**
   * 모든 UDP 클라이언트에 메시지 전송
   * 
   * @param vo
   */
  protected void broadcastUDP(MsgObjVO vo) {
    try {
      // Unlike the server and client methods, this checks for a null message first, so a null
      // message is skipped without an exception being logged.
      if (vo != null && vo.getMsg() != null && sendQ != null) {
        vo.setSendModeType(SendModeType.BROADCAST_UDP);

        if (vo.getMsg().length > 0) {
          sendQ.offer(vo);
        }
      }

    } catch (Exception e) {
      logger.writeLevelLog(GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
    }
  }

  /**
   * 특정 IP 및 포트를 가진 UDP 클라이언트로 메시지 전송
   * 
   * @param clientIP
   * @param clientPort
   * @param vo
   */
  protected void sendUDP(String clientIP, int clientPort, MsgObjVO vo) {
    try {
      if (vo != null && vo.getMsg() != null && sendQ != null) {
        vo.setSendModeType(SendModeType.SEND_BY_UDP);
        vo.setSendClientIP(clientIP);
        vo.setSendClientPort(clientPort);

        if (vo.getMsg().length > 0) {
          sendQ.offer(vo);
        }
      }

    } catch (Exception e) {
      logger.writeLevelLog(GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
    }
  }

  /**
   * 특정 ID를 가진 UDP 클라이언트로 메시지 전송
   * 
   * @param clientID
   * @param vo
   */
  protected void sendUDPID(int clientID, MsgObjVO vo) {
    try {
      if (vo != null && vo.getMsg() != null && sendQ != null) {
        vo.setSendModeType(SendModeType.SEND_BY_UDP_OF_ID);
        vo.setSendID(clientID);

        if (vo.getMsg().length > 0) {
          sendQ.offer(vo);
        }
      }

    } catch (Exception e) {
      logger.writeLevelLog(GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
    }
  }
  // endregion

  // Gmt 컨트롤러,각종 스레드, 클라이언트, 서버들의
  // 시작,종료,쌓인 데이터등에 관한 메서드

  // 컨트롤러 시작, 스레드 시작, 클라이언트 서버들의 설정과 시작
  /**
   * 컨트롤러 시작, 스레드 시작, 클라이언트 서버들의 설정과 시작
   */
  public void start() {
    try {
      // isRunning must be true before the threads start, or their while loops exit at once.
      this.isRunning = true;

      // Client and server settings are loaded from XML before the queue threads and sockets start;
      // UDP settings are loaded after the servers and clients have started.
      this.clientManager.initializeClientFromXML();
      this.serverManager.initializeServerFromXML();
      this.serverManager.initAllowClientXML();
      // A Thread can be started only once, so calling start again after stop throws
      // IllegalThreadStateException, which is logged here, and the loops do not resume.
      this.recvQThread.start();
      this.sendQThread.start();
      this.initMonitorThread.start();
      this.serverManager.startServer();
      this.clientManager.startClient();
      this.udpManager.initializeUDPFromXML();
      this.udpManager.startClient();
    } catch (Exception e) {
      logger.writeLevelLog(GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
    }
  }

  /** 컨트롤러 종료 */
  public void stop() {
    // Clearing the flag ends the three loops after their current pass; they are not interrupted or
    // joined.
    this.isRunning = false;
    clientManager.shutdown();
    serverManager.shutdown();
    udpManager.shutdown();
  }

  /** 수신 큐 잔여 용량 */
  public int getRecvQCount() {
    // Returns free slots, not queued messages; use getRcvBuffer or getCurrnetRecvQCount for the
    // number of queued messages.
    return recvQ.remainingCapacity();
  }
  
  /** 송신 큐 잔여 용량 */
  public int getSendQCount() {
    // Returns free slots in sendQ; getSndBuffer returns the queued count.
    return sendQ.remainingCapacity();
  }

  /** 서버 서비스연결 카운트 */
  public int getServiceConnectionCount() {
    return serverManager.getServiceClientCount();
  }
  
  public boolean isRunning() {
    return isRunning;
  }

  /**
   * Setting this to false stops the loops the same way stop does, but leaves the client and server
   * managers running.
   */
  public void setRunning(boolean isRunning) {
    this.isRunning = isRunning;
  }

  /**
   * 입력버퍼 카운트
   * 
   * @return 수신 큐 현재 쌓인 데이터 개수
   */
  public int getRcvBuffer() {
    return this.recvQ.size();
  }
  
  /**
   * 출력버퍼 카운트
   * 
   * @return 송신 큐 현재 쌓인 데이터 개수
   */
  public int getSndBuffer() {
    return this.sendQ.size();
  }

  // 특정 서버의 포트와 서버 스테이션 정보를 가져옴.
  public boolean getServerMonitorInfo(int serverPort, ServerInfoVO serverInfoVO) {
    boolean result = false;
    // A null target returns false without calling the server manager; a manager exception also
    // yields false.
    if (serverInfoVO == null) {
      return result;
    }
    try {
      if (this.serverManager.getServerMonitorInfo(serverPort, serverInfoVO)) {
        result = true;
      }
    } catch (Exception e) {
      logger.writeLevelLog(GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
    }
    return result;
  }

  // 모든 서버의 포트들을 가져옴.
  public boolean getServerMonitorInfo(CopyOnWriteArrayList<ServerInfoVO> serverInfoList) {
    boolean result = false;
    if (serverInfoList == null) {
      return result;
    }
    try {
      // Fills the shared list passed in; false means the manager reported failure or threw.
      if (this.serverManager.getServerMonitorInfo(true, serverInfoList)) {
        result = true;
      }
    } catch (Exception e) {
      logger.writeLevelLog(GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
    }
    return result;
  }

  // 서버에 연결된 서비스 클라이언트의 모니터링 정보들을 가져옴.
  public boolean getServiceClientMonitorInfo(boolean init,
      ConcurrentHashMap<String, ServiceClientVO> serverScInfoList) {
    boolean result = false;
    if (serverScInfoList == null) {
      return result;
    }
    try {
      // The init argument is passed through to the manager unchanged; initMonitorInfo always
      // passes true.
      if (this.serverManager.getSCMonitorInfo(init, serverScInfoList)) {
        result = true;
      }
    } catch (Exception e) {
      logger.writeLevelLog(GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
    }
    return result;
  }

  // 모든 클라이언트들의 정보를 가져옴.
  public boolean getClientMonitorInfo(CopyOnWriteArrayList<ClientInfoVO> clientInfoList) {
    boolean result = false;
    if (clientInfoList == null) {
      return result;
    }
    try {
      if (this.clientManager.getClientMonitorInfo(clientInfoList)) {
        result = true;
      }
    } catch (Exception e) {
      logger.writeLevelLog(GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
    }
    return result;
  }

  /**
   * 수신 큐의 잔여 용량 퍼센트를 반환
   * 
   * @return 잔여 용량 퍼센트
   */
  public double getRecvQPercent() {
    // Capacity is rebuilt as remaining plus size. The two reads are not atomic, so under load the
    // result is approximate. For example, 100000 capacity with 25000 queued gives 75.00.
    int capacity = this.recvQ.remainingCapacity() + this.recvQ.size();
    double recvQpercent = (double) (capacity - this.recvQ.size()) / capacity * 100.0;
    // Rounds the value to two decimal places through a formatted string.
    recvQpercent = Double.parseDouble(String.format("%.2f", recvQpercent));

    return recvQpercent;
  }

  /**
   * 송신 큐의 잔여 용량 퍼센트를 반환
   * 
   * @return 잔여 용량 퍼센트
   */
  public double getSendQPercent() {
    // Same calculation as getRecvQPercent, applied to sendQ.
    int capacity = this.sendQ.remainingCapacity() + this.sendQ.size();
    double sendQpercent = (double) (capacity - this.sendQ.size()) / capacity * 100.0;
    sendQpercent = Double.parseDouble(String.format("%.2f", sendQpercent));

    return sendQpercent;
  }

  public int getCurrnetRecvQCount() {
    return this.recvQ.size();
  }

  public int getCurrnetSendQCount() {
    return this.sendQ.size();
  }

  /** 서버 / 클라이언트 모니터링 정보를 일정 주기로 초기화 */
  public void initMonitor() {
    serverManager.initMonitor();
    clientManager.initMonitor();
  }

  /**
   * 일정 주기로 모니터링 정보 가져오기 <br>
   * - 스레드 접근 식별자 false 초기화 <br>
   * - 클라이언트 정보 업데이트 <br>
   * - 서버 정보 업데이트 <br>
   * - 서비스 클라이언트(스테이션) 정보 업데이트
   * */
  public void initMonitorInfo() {
    // The flags are cleared before the refresh, so a reader sees false while the refresh runs.
    // Afterwards each flag tells whether its latest fetch succeeded.
    this.clientAccess = false;
    this.serverAccess = false;
    this.serverScAccess = false;

    clientAccess = getClientMonitorInfo(clientInfoList);
    serverAccess = getServerMonitorInfo(serverInfoList);
    serverScAccess = getServiceClientMonitorInfo(true, serverScInfoList);
  }

}
