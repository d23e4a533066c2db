/*
 * Runs a background loop that asks three optional handlers to send system status, heartbeat and
 * service status at their own intervals. The constructor only builds the thread, and start
 * launches it. Any handler passed as null is skipped. The loop never ends, and an exception in one
 * pass is logged to the AllLog logger at error level before the next pass begins.
 */
package gmt.status;

import gmt.common.type.LogLevelType;
import gmt.common.type.STAStatusType;
import gmt.common.util.GmtUtils;
import gmt.logger.GmtLogManager;
import gmt.status.event.IGmtHeartBeatHandler;
import gmt.status.event.IGmtServicesStatusHandler;
import gmt.status.event.IGmtSysStatusHandler;
import gmt.status.vo.CurrentSTAVO;
import gmt.status.vo.STAObjVO;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;

public class GmtSTAManager {
	private Thread statusSendThread;
	private IGmtSysStatusHandler sysStatus;
	private IGmtHeartBeatHandler hrbStatus;
	private IGmtServicesStatusHandler serStatus;
	private GmtLogManager logger;
	private ArrayList<STAObjVO> staList;
	private CurrentSTAVO currentStatus;
	
	public GmtSTAManager (IGmtSysStatusHandler sysHandler 
			, IGmtHeartBeatHandler hrbHandler
			, IGmtServicesStatusHandler serHandler) {
		sysStatus = sysHandler;
		hrbStatus = hrbHandler;
		serStatus = serHandler;

		logger = GmtLogManager.getInstance();
		
		staList= new ArrayList<STAObjVO>();
		
		currentStatus = new CurrentSTAVO();
		
		this.statusSendThread = new Thread(new Runnable() {
			@Override
			public void run() {
				LocalDateTime checkDT = LocalDateTime.now();
				LocalDateTime hrbDT = LocalDateTime.now() ;
				LocalDateTime serviceDT = LocalDateTime.now() ;
				while (true ) {
					try {
						// Elapsed times are taken once at the top of each pass, and each pass
						// lasts about two seconds because of the two one-second sleeps. Example:
						// the first pass sees zero and sends nothing, and the second sees about
						// two seconds and sends system status.
						Duration checkDuration = Duration.between(checkDT,  LocalDateTime.now());
						Duration hrbDuration = Duration.between(hrbDT,  LocalDateTime.now());
						Duration serviceDuration = Duration.between(serviceDT,  LocalDateTime.now());

						if(  checkDuration.getSeconds() >= 2  ) {
							checkDT = LocalDateTime.now();
							
							if (sysStatus != null ) {
								sysStatus.sendStatus();
							}
						}
						Thread.sleep(1000);
						
						// This duration was measured before the sleep above, so it can lag by up
						// to a second.
						if( hrbDuration.getSeconds() >= 30) {
							hrbDT = LocalDateTime.now();
							if (hrbStatus != null ) {
								hrbStatus.sendHRB();
							}
						}
						Thread.sleep(1000);
						if( serviceDuration.getSeconds() >= 60) {
							serviceDT = LocalDateTime.now();
							if (serStatus != null ) {
								serStatus.sendServiceStatus();
							}
						}
						Thread.sleep(1);

					} catch(Exception e) {
						// An InterruptedException from the sleeps lands here too, so interrupting
						// the thread only logs the exception and does not stop the loop.
						logger.writeLevelLog(GmtUtils.getStatckTrace(e),LogLevelType.LOG_ERROR,"AllLog");
					}
				}
			}
		});
	}
	
	public void start() {
		this.statusSendThread.start();
	}
	
	private void checkStatus() {
		checkSysStatus();
		checkStatusAll();		
	}
	private void checkSysStatus() {
		if (staList == null ) return;

		STAObjVO vo = new STAObjVO() ;
		vo.setId("");
		vo.setName("");
		vo.setRemark("");
		vo.setStatus(STAStatusType.ssNormal);
		
		// Unused and normal entries reset currentStatus to normal with remark ###. The first
		// in-use entry with any other status copies its status and remark into currentStatus and
		// ends the scan. An empty list leaves currentStatus unchanged.
		for(int i =0;i < staList.size() ;i++) {
			if(!staList.get(i).isUse()) {
				currentStatus.setStatus(STAStatusType.ssNormal);
				currentStatus.setRemark("###");
				currentStatus.setUpdateDT(LocalDateTime.now());
				continue;
			}

			if(staList.get(i).getStatus() != STAStatusType.ssNormal) {
				vo = staList.get(i);
				currentStatus.setStatus(vo.getStatus());
				currentStatus.setRemark(vo.getRemark());
				currentStatus.setUpdateDT(LocalDateTime.now());
				return;
			} 
			else {
				currentStatus.setStatus(STAStatusType.ssNormal);
				currentStatus.setRemark("###");
				currentStatus.setUpdateDT(LocalDateTime.now());
			}
		}
		

		if (vo.getStatus() == STAStatusType.ssNormal){ 
			vo.setRemark("###");
		}
	}
	private void checkNetStatus() {
	}
	private void checkStatusAll() {
	}
	
}
