/*
 * Keeps one NetClient connection to the entry server and forwards everything it reports to the
 * Android Handler given to the constructor. connect rebuilds the ClientThread and NetClient
 * through PN_EntryClient_Init, starts the thread, and then calls connect on the client. The thread
 * calls frameMove with a 100 ms sleep between calls, so library events and incoming stub calls run
 * on it. send pushes a command name and payload through the attached proxy. Received messages,
 * join, leave, exception and diagnostic events become Handler messages whose arg1 is the
 * SERVER_ENTRY ordinal. The bUserDisconnect flag is set by disconnect and cleared by connect and
 * by leave handling; it decides how a leave is labelled and whether it is posted.
 */
package com.dalredex.woc.google.proudnet;

import android.os.Handler;
import android.os.Message;

import com.dalredex.woc.google.datamanager.DataConstants;
import com.oblarix.proud.ByteArray;
import com.oblarix.proud.CompressMode;
import com.oblarix.proud.EncryptMode;
import com.oblarix.proud.ErrorInfo;
import com.oblarix.proud.ErrorType;
import com.oblarix.proud.Guid;
import com.oblarix.proud.INetClientEvent;
import com.oblarix.proud.NetClient;
import com.oblarix.proud.NetConnectionParam;
import com.oblarix.proud.RmiContext;

public class PN_EntryClient {
	final String TAG = this.getClass().getSimpleName();
	
	/**
	 * Holds connect and disconnect timestamps, and each end setter derives a duration from its
	 * start, so the start must be set first; otherwise the duration is the end value minus 0.
	 */
	class ConnectInfo
	{
    	private long connectStartTime = 0;
    	private long connectEndTime = 0;
    	private long disconnectStartTime = 0;
    	private long disconnectEndTime = 0;
    	private long connectedTime = 0;
    	private long disconnectedTime = 0;
    	private ErrorInfo errorInfo = null;
    	
	    public void setConnectStartTime(long connectStartTime) 
	    {
	    	this.connectStartTime = connectStartTime;
	    }
	    public long getConnectStartTime() 
	    {
			return connectStartTime;
		}
	    public void setConnectEndTime(long connectEndTime)
	    {
	    	this.connectEndTime = connectEndTime;
	    	// Example: a start of 1000 and an end of 1250 give a connectedTime of 250.
	    	this.connectedTime = this.connectEndTime - this.connectStartTime;
	    }
	    public long getConnectEndTime() 
	    {
			return connectEndTime;
		}
	    
	    public void setDisconnectStartTime(long disconnectStartTime) 
	    {
	    	this.disconnectStartTime = disconnectStartTime;
	    }
	    public long getDisconnectStartTime() 
	    {
			return disconnectStartTime;
		}

	    public void setDisconnectEndTime(long disconnectEndTime) 
	    {
	    	this.disconnectEndTime = disconnectEndTime;
	    	this.disconnectedTime = this.disconnectEndTime - this.disconnectStartTime;
	    }
	    public long getDisconnectEndTime() 
	    {
			return disconnectEndTime;
		}
	    
	    public long getConnectedTime()
	    {
	    	return this.connectedTime;
	    }
	    public long getDisconnectedTime()
	    {
	    	return this.disconnectedTime;
	    }
	    
	    public ErrorInfo getErrorInfo() {
			return errorInfo;
		}
		public void setErrorInfo(ErrorInfo errorInfo) {
			this.errorInfo = errorInfo;
		}
	}

	/**
	 * Tracks one round trip: setSendTime stores the time and the command, and setReceiveTime
	 * measures against it. Only the latest send is kept, so a second send before the reply moves
	 * the baseline.
	 */
	class MessageInfo
	{
    	private long sendTime = 0;
    	private long receiveTime = 0;
    	private long receivedTime = 0;
    	private String cmd = null;
    	
	    public long getSendTime() 
	    {
	    	return sendTime;
		}
	    public void setSendTime(long sendTime, String extCmd) 
	    {
	    	this.sendTime = sendTime;
	    	this.cmd = extCmd;
	    }
	    
	    public long getReceiveTime() 
	    {
			return receiveTime;
		}
	    public void setReceiveTime(long receiveTime) 
	    {
	    	this.receiveTime = receiveTime;
	    	// Example: a sendTime of 5000 and a receiveTime of 5120 give a receivedTime of 120.
	    	this.receivedTime = this.receiveTime - this.sendTime;
	    }
	    public long getReceivedTime() 
	    {
			return receivedTime;
		}
	    
	    public String getCmd()
	    {
	    	return this.cmd;
	    }
	}

	ConnectInfo m_connectInfo = new ConnectInfo();
	MessageInfo m_messageInfo = new MessageInfo();
    
	
	Guid guid = new Guid("a5089b6e-5c97-4c99-a193-1a7855637253");
    

    /**
     * Most callbacks run on the client thread inside frameMove, and posting through this Handler
     * moves the handling onto the Handler's looper thread.
     */
    Handler activityHandler = null;

	public ClientThread thread = null;
	static boolean isStartThread = false;
	
	/**
	 * Its ordinal goes into arg1 of every message this class posts, so the receiver can tell which
	 * client sent it.
	 */
	DataConstants.ServerType m_serverType = DataConstants.ServerType.SERVER_ENTRY;
	
	public String  m_ip = "";
	public int 	m_port = 0;
	boolean bUserDisconnect = false;
	
	/**
	 * The proxy carries outgoing SendEntryMSG calls and the stub subclass receives the server's
	 * ones; both are attached to each new NetClient in PN_EntryClient_Init.
	 */
	EntryC2S_proxy entryC2Sproxy = new EntryC2S_proxy();
	EntryS2C_stub_Ex entryS2Cstub = new EntryS2C_stub_Ex();
	
	/**
	 * Each pass blocks first if isWait is set, then calls frameMove, then sleeps 100 ms;
	 * breakThread is checked only at the top of a pass, so a pass that has begun always finishes.
	 */
	public class ClientThread extends Thread 
	{
	    public NetClient client = null;
	    public boolean breakThread = false;
	    boolean isWait = false;
	    Handler handler;
	    public ClientThread(Handler handler){
	        this.handler = handler;
	    }
	    /**
	     * With true, the next pass blocks in wait; a later call with false wakes it through
	     * notify. A pass waits only once, so after any notify it goes on to frameMove.
	     */
	    public void setThreadWait(boolean value)
	    {
	    	isWait = value;
	    	synchronized(this)
	    	{
	    		notify();
	    	}
	    }
	    public void run() 
	    {
	        while(!breakThread) 
	        {	            
	        	synchronized(this)
	        	{
		            if (isWait)
		            {
		                try 
		                {
		                    wait();
		                }
		                catch (InterruptedException e) 
		                {
		                	// An interrupt while paused is reported through errorHandlerTimeOut,
		                	// which also ends the loop.
		                	errorHandlerTimeOut();
		                }
		            }
	        	}
	            if(client == null) {
	                // Without a client there is nothing to pump, so the loop ends without posting
	                // anything.
	                breakThread = true;
	            }
	            else 
	            {
	                try 
	                {
	                    // 수신된 네트워크 이벤트와 RMI를 처리한다.
	                    client.frameMove(null);
	                } 
	                catch(Exception e) 
	                {
	                	// A failing frameMove does not end the loop; it only posts an OnException
	                	// message.
	                	iNetEvent.onException(0, e);
	                }
	            }

            	try 
                {
                    sleep(100);                    
                } 
                catch(InterruptedException e) 
                {
                }
	        }
	    }
	    
	}
	
	public PN_EntryClient(Handler handler)
	{
		super();
	
		activityHandler = handler;
	}
	
	/**
	 * Builds a new thread and NetClient for every connect. A previous thread is flagged to stop
	 * and its client disconnected. It is not joined, so it finishes its current pass first.
	 */
	public void PN_EntryClient_Init() 
	{
		if ( null != thread )
		{
			thread.breakThread = true;
			thread.client.disconnect();
		}
		
		thread = null;
        thread = new ClientThread(activityHandler);
		
		thread.breakThread = false;
		thread.client = null;
		thread.client = new NetClient();
        
        thread.client.setEventSink(iNetEvent);
        
        thread.client.attachProxy(entryC2Sproxy);
        thread.client.attachStub(entryS2Cstub);
        
        thread.client.setDefaultTimeoutTimeSec(15);
	}
	
	public boolean send(String extCmd, byte[] data, int dataLength)
	{	
		boolean bRet = false;
    	
        // ReliableSend is a shared static context, so both modes are assigned on every call rather
        // than relying on values left by earlier sends; entry messages are always sent Secure and
        // uncompressed.
        RmiContext context = RmiContext.ReliableSend;
    	context.compressMode = CompressMode.None;
    	context.encryptMode = EncryptMode.Secure;
    	
        ByteArray msg = new ByteArray(data, dataLength);
        
        bRet = entryC2Sproxy.SendEntryMSG(1, context, extCmd, msg);

        return bRet;
	}
	
	/**
	 * Runs during frameMove and posts OnResponse with obj holding {cmd, payload bytes, payload
	 * length}; the length is taken from the received array itself.
	 */
	class EntryS2C_stub_Ex extends EntryS2C_stub
	{
        @Override
        public boolean SendEntryMSG(
                int remote,
                RmiContext rmiContext,
                String cmd,
                ByteArray data
                )
        {
            // 수신된 패킷을 핸들러로 전달한다.
            Message msg = Message.obtain();            
            msg.arg1 = m_serverType.ordinal();
            
            Object localObject[] = new Object[3];
            localObject[0] = cmd;
            localObject[1] = data.data;
            localObject[2] = data.data.length;
            
            msg.obj = localObject;
            msg.what = DataConstants.HANDLER_PROUDNET_OnResponse;
            activityHandler.sendMessage(msg);
            
            return true;
        }
	}

	/**
	 * Returns the result of NetClient.connect; on false the Handler also receives OnLeaveServer
	 * labelled TimeOut.
	 */
	public boolean connect(String strIP, int port)
	{

        boolean bRet = false;
        m_ip = strIP;
        m_port = port;

        // Synchronized on this so that two concurrent connects do not interleave while rebuilding
        // thread.
        synchronized (this) 
        {
	        
	        NetConnectionParam cp = new NetConnectionParam();
	        cp.serverIP = strIP;
	        cp.serverPort = port;
	        cp.protocolVersion = guid;
	        
	        this.PN_EntryClient_Init();
			
	        // Cleared before the attempt, so a leave during it counts as unrequested.
	        bUserDisconnect = false;
			thread.breakThread = false;
			
			// The thread is a daemon so it does not keep the process alive, and it is started
			// before connect so events are pumped while the attempt runs.
			thread.setDaemon(true);
	        thread.start();
			
	        bRet = thread.client.connect(cp);
			
	        // 접속 실패 시 스레드를 멈추고 타임아웃으로 알린다.
			if ( !bRet )
			{
				thread.breakThread = true;

				// bUserDisconnect was just cleared, so the posted ErrorInfo is labelled TimeOut.
				errorHandlerTimeOut();
			}
						
			if ( !bRet )
			{
				return false;
			} else
			{
				return true;
			}
        }
	}
	
	/**
	 * The flag is set before client.disconnect, so a following onLeaveServer labels the leave
	 * DisconnectFromLocal and posts nothing. If connect was never called, only the flag changes.
	 */
	public void disconnect()
	{
		bUserDisconnect = true;
		
		if ( null != thread )
		{
			thread.client.disconnect();
			
			thread.breakThread = true;
		}
	}
	
	public boolean hasServerConnection()
	{
		if ( null != thread && null != thread.client )
		{
			return thread.client.hasServerConnection();
		}
		return false;
	}
	
	 /**
	  * Reports a leave that the library did not report. It stops the pump and labels the leave
	  * DisconnectFromLocal if disconnect was requested, or TimeOut otherwise. It then clears the
	  * flag and posts OnLeaveServer with a new ErrorInfo. thread must be non-null.
	  */
	 private void errorHandlerTimeOut() 
	 {
		 	thread.breakThread = true;
		 	
		 	ErrorInfo tmpErrorInfo = new ErrorInfo();
		 	
		    if ( true == bUserDisconnect )
		    {
		    	tmpErrorInfo.errorType = ErrorType.DisconnectFromLocal;
		    } else
		    {
		    	tmpErrorInfo.errorType = ErrorType.TimeOut;
		    }
		    bUserDisconnect = false;
		    
		    
            Message msg = Message.obtain();
            msg.arg1 = m_serverType.ordinal(); // 접속한 서버가 게임인지 로비인지 구분자...
            msg.obj = tmpErrorInfo;
            msg.what = DataConstants.HANDLER_PROUDNET_OnLeaveServer;
            activityHandler.sendMessage(msg);
	 }

	    INetClientEvent iNetEvent = new INetClientEvent()
	    {
			/**
			* 서버와의 접속이 끊기거나 접속 시도가 실패했을 때 호출된다.
			@param errorInfo: 에러 설명
			*/
			public void onLeaveServer(ErrorInfo errorInfo)
			{
				thread.breakThread = true;
				
				// A requested disconnect is always relabelled DisconnectFromLocal, and a
				// DisconnectFromLocal from the library without a request becomes
				// DisconnectFromRemote.
				if ( true == bUserDisconnect )
			    {
					errorInfo.errorType = ErrorType.DisconnectFromLocal;
			    } else if ( false == bUserDisconnect &&
			    			ErrorType.DisconnectFromLocal == errorInfo.errorType )
			    {
			    	errorInfo.errorType = ErrorType.DisconnectFromRemote;
			    }
				
			    // Only an unrequested drop that is not a TCPConnectFailure is posted. Example: the
			    // server closes the link with no disconnect call, so OnLeaveServer is posted with
			    // the remote label.
			    if ( ErrorType.TCPConnectFailure == errorInfo.detailType )
			    {
			    	bUserDisconnect = false;
			    } else
			    {
				    if ( true == bUserDisconnect )
				    {
				    	bUserDisconnect = false;
				    } else
				    {
				    	bUserDisconnect = false;
				    	
			            Message msg = Message.obtain();
			            msg.arg1 = m_serverType.ordinal(); // 접속한 서버가 게임인지 로비인지 구분자...
			            msg.obj = errorInfo;
			            msg.what = DataConstants.HANDLER_PROUDNET_OnLeaveServer;
			            activityHandler.sendMessage(msg);	
				    }
			    }
			}
			/**
			* Server와 TCP 접속을 성공하거나 실패하였을 경우 호출된다.
		
			@param errorInfo: 접속시도의 결과 설명
			*/
			public void onJoinServerComplete(ErrorInfo errorInfo, ByteArray replyFromServer)
			{
				if(errorInfo.errorType == ErrorType.Ok)// 접속 성공시에만
				{
		            Message msg = Message.obtain();
		            msg.arg1 = m_serverType.ordinal(); // 접속한 서버가 게임인지 로비인지 구분자...
		            msg.obj = errorInfo;
		            msg.what = DataConstants.HANDLER_PROUDNET_OnJoinServerComplete;
		            activityHandler.sendMessage(msg);
				}
			}
			
			@Override
			public void onChangeServerUdpState(ErrorType newState) {
				
			}
			
			@Override
			public void onSynchronizeServerTime() {
				
			}
			
			@Override
			public void onException(int remote, Exception e) {
				// The exception object is not passed on; obj is null and only the server ordinal
				// is sent.
				activityHandler.sendMessage(activityHandler.obtainMessage(DataConstants.HANDLER_PROUDNET_OnException, m_serverType.ordinal(), 0, null));
			}
			
			@Override
			public void onError(ErrorInfo errorInfo) {
				activityHandler.sendMessage(activityHandler.obtainMessage(DataConstants.HANDLER_PROUDNET_OnError, m_serverType.ordinal(), 0, errorInfo));
			}
			
			@Override
			public void onWarning(ErrorInfo errorInfo) {
				activityHandler.sendMessage(activityHandler.obtainMessage(DataConstants.HANDLER_PROUDNET_OnWarning, m_serverType.ordinal(), 0, errorInfo));
			}
			
			@Override
			public void onInformation(ErrorInfo errorInfo) {
				activityHandler.sendMessage(activityHandler.obtainMessage(DataConstants.HANDLER_PROUDNET_OnInformation, m_serverType.ordinal(), 0, errorInfo));
			}

			@Override
			public void onP2PMemberJoin(int memberHostID, int groupID,
					int memberCount, ByteArray customField) {
				
			}

			@Override
			public void onP2PMemberLeave(int memberHostID, int groupID,
					int memberCount) {
				
			}

			@Override
			public void onChangeP2PRelayState(int relayedPeerNum,
					ErrorType newState) {
				
			}
			
			@Override
			public void onReceivedUserMessage(int sessionId,
					RmiContext rmiContext, byte[] message) {
				
			}

			@Override
			public void onNoRmiProcessed(int rmiId) {
				
			}
		};
}
