/*
 * Builds GmtClient instances from cfg/client.xml under the given path and fans each operation out
 * to all of them. initializeClientFromXML has to run before startClient, because start only
 * iterates over what loading added. The send methods, the monitor snapshot, the monitor reset and
 * shutdown all walk the same CopyOnWriteArrayList, so each call iterates a stable snapshot
 * whatever thread it runs on. All clients share the receive queue and the event listener passed to
 * the constructor.
 */
package gmt.io.client;

import gmt.common.type.LogLevelType;
import gmt.common.type.MonitorUpdateType;
import gmt.common.util.GmtUtils;
import gmt.common.vo.MsgObjVO;
import gmt.io.client.event.GmtClientEventListener;
import gmt.io.client.vo.ClientInfoVO;
import gmt.logger.GmtLogManager;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @summary : 다중 Client Manager (cfg/client.xml)
 */
public class GmtClientManager {
	private String path;
	private Queue<MsgObjVO> recvQ;
	private GmtClientEventListener gmtClientEventListener;
	private GmtLogManager logger;
	private CopyOnWriteArrayList<GmtClient> gmtclients = new CopyOnWriteArrayList<GmtClient>();

	public GmtClientManager(Queue<MsgObjVO> _recvQ, String _path, GmtClientEventListener _gmtClientEventListener) {
		this.path = _path;
		this.recvQ = _recvQ;
		this.gmtClientEventListener = _gmtClientEventListener;
		this.logger = GmtLogManager.getInstance();
	}

	public void initializeClientFromXML() {
		// Overwrites the field, so later calls keep using the resolved working directory.
		if(path.equals(""))
			path = System.getProperty("user.dir");

		File xmlFile = new File(path+"/cfg/client.xml");
		// A missing file is only logged and leaves the list empty, so startClient then starts
		// nothing.
		if(!xmlFile.exists()){
			logger.writeLevelLog("[ClientManager] Load fail .. : "+path+"/cfg/client.xml", LogLevelType.LOG_ERROR, "AllLog");
			return;
		}
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 외부 엔티티 차단
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(xmlFile);

			// Matches Client elements at any depth, in document order.
			NodeList nodes = doc.getElementsByTagName("Client");
			for (int i = 0; i < nodes.getLength(); i++) {
				ClientInfoVO info = new ClientInfoVO();
				// -1 marks a Client with no usable Connection ID; such entries are skipped below.
				info.setId(-1);
				boolean use = false;
				// Defaults apply only when no Option element exists; an Option without a LineMode
				// attribute turns line mode off, since the absent attribute reads as "" and
				// parseBoolean gives false.
				boolean lineMode = true;
				int interval = 5;

				for (Node child = nodes.item(i).getFirstChild(); child != null; child = child.getNextSibling()) {
					if (child.getNodeType() != Node.ELEMENT_NODE) continue;
					Element chiledElement = (Element) child;

					if(child.getNodeName().equals("Connection")) {
						// Missing or non-numeric values fall back: ID and TAG to -1, PORT to 0;
						// USE is true only for the text true in any letter case.
						info.setId(GmtUtils.strToIntDef(chiledElement.getAttribute("ID"), -1));
						info.setTag(GmtUtils.strToIntDef(chiledElement.getAttribute("TAG"), -1));
						info.setIp(chiledElement.getAttribute("IP"));
						info.setPort(GmtUtils.strToIntDef(chiledElement.getAttribute("PORT"), 0));
						info.setName(chiledElement.getAttribute("Name"));
						use = Boolean.parseBoolean(chiledElement.getAttribute("USE"));
					}
					if(child.getNodeName().equals("Option")) {
						lineMode = Boolean.parseBoolean(chiledElement.getAttribute("LineMode"));
						interval = GmtUtils.strToIntDef(chiledElement.getAttribute("Interval"), 5);
					}
				}

				// E.g. USE="true" with ID="abc" gives id -1 and is skipped, as is any entry
				// without USE true.
				if (!use || info.getId() == -1) continue;

				logger.writeLevelLog("[CLIENT] ID : " + info.getId() + " " + info.getIp() + ":" + info.getPort(), LogLevelType.LOG_INFO, "AllLog");
				// Created only; no client connects until startClient.
				gmtclients.add(new GmtClient(info, lineMode, interval, recvQ, gmtClientEventListener));
			}
		}catch(Exception e){
			logger.writeLevelLog("[ClientManager] initializeClientFromXML Error "+GmtUtils.getStatckTrace(e), LogLevelType.LOG_ERROR, "AllLog");
		}
	}

	public void startClient() {
		for (GmtClient client : gmtclients) {
			client.start();
		}
	}

	public void broadcastMsg(MsgObjVO vo) {
		for (GmtClient client : gmtclients) {
			client.send(vo.getMsg());
		}
	}

	public void sendMsg(String ip, int port, MsgObjVO vo) {
		for (GmtClient client : gmtclients) {
			// Compares against the IP text as written in client.xml, so a host name there never
			// matches a numeric ip argument; every matching client gets the message.
			if (client.getInfo().getIp().equals(ip) && client.getInfo().getPort() == port) {
				client.send(vo.getMsg());
			}
		}
	}

	public void sendMsg(int id, MsgObjVO vo) {
		for (GmtClient client : gmtclients) {
			if (client.getInfo().getId() == id) {
				client.send(vo.getMsg());
			}
		}
	}

	/**
	 * Fills the caller's list with the live ClientInfoVO objects, so later counter and connected
	 * changes show through; the result is always true.
	 */
	public boolean getClientMonitorInfo(CopyOnWriteArrayList<ClientInfoVO> clientInfoList) {
		clientInfoList.clear();
		for (GmtClient client : gmtclients) {
			clientInfoList.add(client.getInfo());
		}
		return true;
	}

	/** 새 집계 구간 시작 */
	public void initMonitor() {
		for (GmtClient client : gmtclients) {
			// UPDATE ignores the payload; the empty array only fills the parameter.
			client.getInfo().getMonitorInfo().update("".getBytes(), MonitorUpdateType.UPDATE);
		}
	}

	public void shutdown() {
		for (GmtClient client : gmtclients) {
			// Clients stay in the list after close, and start on a closed client begins a new
			// thread.
			client.close();
		}
	}
}
