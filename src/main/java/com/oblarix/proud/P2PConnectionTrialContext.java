/*
 * Runs UDP hole punching between this client and one remote peer. A context starts in the
 * server-holepunch state, sending a magic number to the server through the peer-facing socket. The
 * first matching ack reports the address the server saw to the server over TCP.
 * createPeerHolepunchState switches to peer punching: each turn sends to the peer's external
 * address, the internal one on the same LAN, and later a moving window of ports. heartbeat is
 * called repeatedly and returns false once the trial time runs out. The static handlers answer a
 * peer's punch with acks and, on a matching ack, drop the context and report success.
 */
package com.oblarix.proud;

import java.net.InetSocketAddress;

class P2PConnectionTrialContext
{
	// 현재 객체의 홀펀칭 누적 시간
	private double totalElapsedTime = 0;
	private RemotePeer owner;

	/**
	 * Wraps any port outside 1023..65534 to 1023. For example, 65535 becomes 1023 while 2000 stays
	 * 2000, so shotgun ports stay in range.
	 */
	private static int adjustUdpPortNumber(int portNum)
	{
		if(portNum < 1023 || portNum > 65534) // 범위를 벗어나면 1023부터 다시 시작
			portNum = 1023;
		return portNum;
	}

	private static void logError(NetClient main, String s)
	{
		if(main.enableLog || main.settings.emergencyLogLineCount >0)
			main.log(TraceID.Holepunch, String.format("Holepunch1 占쏙옙占쏙옙: %s", s));
	}

		/**
		 * Reads, in order, the sender's host id, the magic number, the server instance guid and
		 * the address the sender aimed at. This is the same order sendPeerHolepunch writes. A
		 * short or bad packet is logged and dropped.
		 */
		public static void processPeerHolepunch(NetClient main, ReceivedMessage ri)
		{
			Message msg = ri.getReadOnlyMessage();

			// PeerUdp_ServerHolepunch / PeerUdp_P2PHolepunch가 우연히 중복될 수 있다.
			// 따라서 매직 넘버를 검사하여 세션 구분을 한다.
			Guid p2pMagicNumber = new Guid();
			Guid serverInstanceGuid = new Guid();
			int AHostID;
			try
			{
				AHostID = msg.readHostID();
			}
			catch(java.lang.Exception e)
			{
				// packet length is not enough
				logError(main, "P2PConnectionTrialContext.ProcessPeerHolepunch 1");
				return;
			}

			if(!msg.read(p2pMagicNumber))
			{
				logError(main, "P2PConnectionTrialContext.ProcessPeerHolepunch 2");
				return;
			}
			if(!msg.read(serverInstanceGuid))
			{
				logError(main, "P2PConnectionTrialContext.ProcessPeerHolepunch 3");
				return;
			}
			InetSocketAddress ABSendAddr;
			try
			{
				ABSendAddr = msg.readInetSocketAddress();
			}
			catch(java.lang.Exception e)
			{
				// packet length is not enough
				logError(main, "P2PConnectionTrialContext.ProcessPeerHolepunch 4");

				return;
			}

			// 다른 서버 인스턴스에서 온 메시지는 무시한다.
			if(!serverInstanceGuid.equals(main.serverInstanceGuid))
				return;

			// The source address actually seen. It can differ from ABSendAddr when a NAT rewrites
			// the sender's port.
			InetSocketAddress ABRecvAddr = ri.remoteAddr_onlyUdp;

			// The punch is ignored if the peer is unknown, garbaged, or has no trial in progress.
			RemotePeer rp = main.getPeerByHostID(AHostID);
			if(rp == null)
				return;
			if(rp.garbaged)
				return;
			if(rp.p2pConnectionTrialContext == null)
			{
				return;
			}

			assert(!rp.magicNumber.equals(Guid.Empty));
			assert(!p2pMagicNumber.equals(Guid.Empty));
			// 오직 현재 holepunch 하고 있는 p2p 간 이어지는 메시지에 대해서는
			if(p2pMagicNumber.equals(rp.magicNumber))
			{
				if(main.enableLog || main.settings.emergencyLogLineCount >0)
					main.log(TraceID.Holepunch,
						 String.format("Received P2P Holepunch. ABS=%s ABR=%s",ABSendAddr.toString(),ABRecvAddr.toString()));

				// 1. 같은 LAN이면 내부 주소로 응답한다.
				if(NetUtil.isUnicastEndpoint(rp.udpAddrInternal)
				   && NetUtil.isUnicastEndpoint(rp.getToPeerUdpSocket().localAddr)
				   && NetUtil.isSameLan(rp.getToPeerUdpSocket().addrOfHereAtServer, rp.udpAddrFromServer)
				   && NetUtil.isSameLan(rp.udpAddrInternal, rp.getToPeerUdpSocket().localAddr))
				{
					// The internal-address ack needs both endpoints unicast and both pairs on the
					// same LAN. Up to three acks go out, and the receiver acts on the first
					// matching one.
					rp.p2pConnectionTrialContext.sendPeerHolepunchAck(rp.udpAddrInternal, p2pMagicNumber, ABSendAddr, ABRecvAddr);
				}
				
				
				// 2. 서버가 본 외부 주소로 응답한다.
				if(NetUtil.isUnicastEndpoint(rp.udpAddrFromServer))
				{
					rp.p2pConnectionTrialContext.sendPeerHolepunchAck(rp.udpAddrFromServer, p2pMagicNumber, ABSendAddr, ABRecvAddr);
				}				

				// 3. 실제로 받은 주소로 응답한다.
				rp.p2pConnectionTrialContext.sendPeerHolepunchAck(ri.remoteAddr_onlyUdp, p2pMagicNumber, ABSendAddr, ABRecvAddr);
			}
		}

		/**
		 * Reads the magic number, the peer host id and three addresses in the order
		 * sendPeerHolepunchAck writes them. Any read failure drops the packet silently.
		 */
		public static void processPeerHolepunchAck(NetClient main, ReceivedMessage ri)
		{
			Message msg = ri.getReadOnlyMessage();
			Guid p2pMagicNumber = new Guid();
			if(!msg.read(p2pMagicNumber))
				return;
			int remoteHostID;
			InetSocketAddress ABSendAddr,ABRecvAddr,BASendAddr;

			try
			{
				remoteHostID = msg.readHostID();
				ABSendAddr = msg.readInetSocketAddress();
				ABRecvAddr = msg.readInetSocketAddress();
				BASendAddr = msg.readInetSocketAddress();
			}
			catch(Exception e)
			{
				return;
			}

			InetSocketAddress BARecvAddr = ri.remoteAddr_onlyUdp;

			RemotePeer rp = main.getPeerByHostID(remoteHostID);
			if(rp == null)
				return;
			if(rp.garbaged)
				return;
			if(rp.p2pConnectionTrialContext == null)
				return;
			assert(!rp.magicNumber.equals(Guid.Empty));

			// P2P holepunch하고 있는 피어 간에만
			if(rp.magicNumber.equals(p2pMagicNumber)
				&& rp.p2pConnectionTrialContext.state != null
				&& rp.p2pConnectionTrialContext.state.state == P2PConnectionTrialContext.State.S_PeerHolepunch)
			{
				// Clearing the context first makes later duplicate acks from the other targets
				// return at the null check above.
				rp.p2pConnectionTrialContext = null;

				// 상대에게는 직접 P2P가 아닌 릴레이로 보낸다.
				RmiContext forceRelaySend = (RmiContext) RmiContext.ReliableSendForPN.clone();
				// The change is made on a clone, so the shared ReliableSendForPN context still
				// permits direct sending elsewhere.
				forceRelaySend.maxDirectP2PMulticastCount = 0;
				main.c2cProxy.HolsterP2PHolepunchTrial(rp.getPeerHostID(), forceRelaySend);
				// The server gets all four addresses: where each side aimed and where each packet
				// was actually received.
				main.c2sProxy.NotifyP2PHolepunchSuccess(1, RmiContext.ReliableSendForPN, main.getLocalHostID(), rp.getPeerHostID(), ABSendAddr, ABRecvAddr, BASendAddr, BARecvAddr);

				if(main.enableLog || main.settings.emergencyLogLineCount >0)
					main.log(TraceID.Holepunch,
						String.format("HolepunchAck OK. ABS=%s ABR=%s BAS=%s BAR=%s",
							ABSendAddr.toString(),
							ABRecvAddr.toString(),
							BASendAddr.toString(),
							BARecvAddr.toString())
							);
			}
		}
	
	

	protected class StateBase
	{
		/**
		 * The initial value; each subclass constructor sets its own state.
		 */
		public State state = State.S_ServerHolepunch;
	}
	
	public enum State
	{
		S_ServerHolepunch,
		S_PeerHolepunch,
	}
	
	public class ServerHolepunchState extends StateBase
	{
		public double sendCoolTime = 0;
		public int ackReceiveCount = 0;
		/**
		 * Random per state object. Server acks are accepted only when they echo this value.
		 */
		public Guid holepunchMagicNumber = Guid.randomGuid();
		public ServerHolepunchState()
		{
			state = State.S_ServerHolepunch;
		}
	}

	public class PeerHolepunchState extends StateBase
	{
		public double sendCoolTime = 0;
		public int sendTurn = 0;
		public int ackReceiveCount = 0;
		public Guid holepunchMagicNumber = null;
		/**
		 * Shotgun turns left before the port window moves.
		 */
		public int offsetShotgunCountdown = NetConfig.ShotgunTrialCount;
		/**
		 * The first port of the shotgun window; createPeerHolepunchState overwrites it.
		 */
		public int shotgunMinPortNum = 1024-1;
		public PeerHolepunchState()
		{
			state = State.S_PeerHolepunch;
		}
	};

	/**
	 * Set by the constructor. The server-ack handler returns early if it is null.
	 */
	public StateBase state = null;

	public P2PConnectionTrialContext(RemotePeer owner)
	{
		this.owner = owner;
		state = new ServerHolepunchState();
	}

	private InetSocketAddress getServerUdpAddr()
	{
		// Null when no fallback-capable server UDP connection exists.
		return (owner.owner.toServerUdp_fallbackable != null) ? owner.owner.toServerUdp_fallbackable.serverAddr : null;
	}

	/**
	 * Replaces any server-punch state; port becomes the first shotgun port.
	 */
	protected void createPeerHolepunchState(int port)
	{
		PeerHolepunchState newState = new PeerHolepunchState();
		newState.shotgunMinPortNum = port;
		state = newState;
	}

	/**
	 * Writes the layout processPeerHolepunch reads: type, local host id, magic number, server
	 * instance guid, target address.
	 */
	private void sendPeerHolepunch(InetSocketAddress ABSendAddr, Guid magicNumber)
	{
		Message holepunch1Msg = new Message();
		holepunch1Msg.write(MessageType.PeerUdp_PeerHolepunch);
		holepunch1Msg.write(owner.owner.getLocalHostID());
		holepunch1Msg.write(magicNumber);
		holepunch1Msg.write(owner.owner.serverInstanceGuid);
		holepunch1Msg.write(ABSendAddr);

		owner.getToPeerUdpSocket().addToSendQueueWithSplitterAndSignal_Copy(owner.getPeerHostID(),
			FilterTag.createFilterTag(owner.owner.getLocalHostID(), owner.getPeerHostID()), ABSendAddr, holepunch1Msg, owner.owner.getAbsoluteTime(),
			new UdpSendOpt(NetClient.MessagePriority_Holepunch, true));
	}

	/**
	 * Writes the layout processPeerHolepunchAck reads: type, magic number, local host id, ABSend,
	 * ABRecv, BASend.
	 */
	void sendPeerHolepunchAck(InetSocketAddress BASendAddr, Guid magicNumber, InetSocketAddress ABSendAddr, InetSocketAddress ABRecvAddr)
	{
		Message sendMsg = new Message();
		sendMsg.write(MessageType.PeerUdp_PeerHolepunchAck);
		sendMsg.write(magicNumber);
		sendMsg.write(owner.owner.getLocalHostID());
		sendMsg.write(ABSendAddr);
		sendMsg.write(ABRecvAddr);
		sendMsg.write(BASendAddr);
		owner.getToPeerUdpSocket().addToSendQueueWithSplitterAndSignal_Copy(owner.getPeerHostID(),
			FilterTag.createFilterTag(owner.owner.getLocalHostID(), owner.getPeerHostID()), BASendAddr, sendMsg, owner.owner.getAbsoluteTime(),
			new UdpSendOpt(NetClient.MessagePriority_Holepunch, true));
		if(owner.owner.enableLog || owner.owner.settings.emergencyLogLineCount >0)
			owner.owner.log(TraceID.Holepunch,
				String.format("Try to PeerHolepunchAck. ABS=%s ABR=%s BAS=%s",
					ABSendAddr.toString(),
					ABRecvAddr.toString(),
					BASendAddr.toString()
				));

	}

	/**
	 * Returns false once the cumulative time passes the trial end time. Otherwise it sends
	 * whatever the current state's cooldown allows and returns true.
	 */
	public boolean heartbeat()
	{
		// 정해진 시간이 넘어가면 홀펀칭 작업을 중단한다.
		totalElapsedTime += owner.owner.getElapsedTime();
		if(totalElapsedTime > owner.owner.p2pConnectionTrialEndTime)
		{
			return false;
		}
		
		
		// 보내기 작업
		switch(state.state)
		{
		case S_ServerHolepunch:
			ServerHolepunchState localState = (ServerHolepunchState) state;
			{				
				// The cooldown counts down by elapsed time, so with positive elapsed time the
				// first call sends at once. It then waits ServerHolepunchInterval.
				localState.sendCoolTime -= owner.owner.getElapsedTime();
				if(localState.sendCoolTime < 0)
				{
					localState.sendCoolTime = NetConfig.ServerHolepunchInterval;

					Message sendMsg = new Message();
					sendMsg.write(MessageType.PeerUdp_ServerHolepunch);
					sendMsg.write(localState.holepunchMagicNumber);
					sendMsg.write(owner.getPeerHostID());
					// Sent from the peer-facing socket so the server learns that socket's public
					// address.
					owner.getToPeerUdpSocket().addToSendQueueWithSplitterAndSignal_Copy(NetClient.HostID_Server,
						FilterTag.createFilterTag(owner.owner.getLocalHostID(), NetClient.HostID_Server), getServerUdpAddr(), sendMsg, owner.owner.getAbsoluteTime(),
						new UdpSendOpt(NetClient.MessagePriority_Holepunch, true));
				}
			}
			break;
			
		case S_PeerHolepunch:
			assert NetConfig.P2PShotgunStartTurn * 3 >= NetConfig.P2PHolepunchMaxTurnCount;
			{
				PeerHolepunchState localState2 = (PeerHolepunchState) state;
				localState2.sendCoolTime -= owner.owner.getElapsedTime();
				if(localState2.sendCoolTime < 0)
				{
					localState2.sendCoolTime = owner.owner.p2pHolepunchInterval;	// resetting
					// Counts send turns; shotgun sends start after P2PShotgunStartTurn.
					localState2.sendTurn++;

					assert NetUtil.isUnicastEndpoint(owner.udpAddrFromServer);
					assert NetUtil.isUnicastEndpoint(owner.udpAddrInternal);

					// 1. 서버가 본 외부 주소로 보낸다.
					sendPeerHolepunch(owner.udpAddrFromServer, owner.magicNumber);


					// 2. 같은 LAN이면 내부 주소로도 보낸다.
					if(owner.udpSocket != null)
					{
						// The internal address is tried when both sides look the same from the
						// server and share a LAN.
						if(NetUtil.isSameHost(owner.getToPeerUdpSocket().addrOfHereAtServer, owner.udpAddrFromServer) &&
							NetUtil.isSameLan(owner.udpAddrInternal, owner.getToPeerUdpSocket().localAddr))
						{
							sendPeerHolepunch(owner.udpAddrInternal, owner.magicNumber);
						}						
					}
					
					// 3. shotgun
					if(localState2.sendTurn > NetConfig.P2PShotgunStartTurn)
					{
						// For example, with a count of 2, a range of 5 and a start of 40000, two
						// turns spray 40000-40004 and the third sprays 40005-40009.
						localState2.offsetShotgunCountdown--;
						if(localState2.offsetShotgunCountdown < 0)
						{
							localState2.offsetShotgunCountdown = NetConfig.ShotgunTrialCount;
							localState2.shotgunMinPortNum += NetConfig.ShotgunRange;
							localState2.shotgunMinPortNum = adjustUdpPortNumber(localState2.shotgunMinPortNum);
						}
						InetSocketAddress shotgunTo = new InetSocketAddress(owner.udpAddrFromServer.getAddress(), localState2.shotgunMinPortNum);
						for(int i = 0; i < NetConfig.ShotgunRange; i++)
						{
							sendPeerHolepunch(shotgunTo, owner.magicNumber);
							// Wraps at the top: 65534 + 1 gives 65535, which becomes 1023.
							shotgunTo = new InetSocketAddress(shotgunTo.getAddress(), adjustUdpPortNumber(shotgunTo.getPort() + 1));
						}
					}
				}
			}
			break;
			
		default:
			break;
		}

		return true;
	}

	InetSocketAddress getExternalAddr()
	{
		return owner.udpAddrFromServer;
	}

	InetSocketAddress getInternalAddr()
	{
		return owner.udpAddrInternal;
	}

	// 받기 작업
	void processMessage_PeerUdp_ServerHolepunchAck(ReceivedMessage ri, Guid magicNumber, InetSocketAddress addrOfHereAtServer, int peerID)
	{
		// Acts on the first ack only, and only when it echoes this state's magic number and comes
		// from the server UDP address.
		if(state == null)
			return;
		if(state.state == State.S_ServerHolepunch)
		{
			ServerHolepunchState localState = (ServerHolepunchState) state;
			if(magicNumber.equals(localState.holepunchMagicNumber) && localState.ackReceiveCount <= 0 && ri.remoteAddr_onlyUdp.equals(getServerUdpAddr())
				&& owner.getToPeerUdpSocket() != null)
			{
				assert owner.getToPeerUdpSocket().localAddr.getPort() != 0;
				assert owner.getToPeerUdpSocket().localAddr.getPort() != 65535;

				Message header = new Message();
				// Tells the server this socket's local address, its server-seen address and the
				// peer id, over TCP.
				header.write(MessageType.PeerUdp_NotifyHolepunchSuccess);
				header.write(owner.getToPeerUdpSocket().localAddr);
				header.write(addrOfHereAtServer);
				header.write(owner.getPeerHostID());
				assert  NetUtil.isUnicastEndpoint(owner.getToPeerUdpSocket().localAddr);
				assert  NetUtil.isUnicastEndpoint(addrOfHereAtServer);

				

				SendFragRefs sendData = new SendFragRefs();
				sendData.add(header);
				// 서버가 본 이 소켓의 주소를 기억해 둔다.
				owner.getToPeerUdpSocket().addrOfHereAtServer = new InetSocketAddress(addrOfHereAtServer.getAddress(), addrOfHereAtServer.getPort());
				owner.owner.toServerTcpLayer.addToSendQueueWithSplitterAndSignal_Copy(sendData, new TcpSendOpt());
				
				if(owner.owner.enableLog || owner.owner.settings.emergencyLogLineCount >0)
					owner.owner.log(TraceID.Holepunch, String.format("Message_PeerUdp_ServerHolepunchAck. AddrOfHereAtServer=%s", addrOfHereAtServer.toString()));

				// Raising the count makes any duplicate acks fail the count check above.
				localState.ackReceiveCount++;
			}
		}
	}
}
