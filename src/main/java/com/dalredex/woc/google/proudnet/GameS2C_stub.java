package com.dalredex.woc.google.proudnet;

import com.oblarix.proud.ByteArray;
import com.oblarix.proud.Message;
import com.oblarix.proud.RmiContext;
import com.oblarix.proud.RmiStub;

/**
 * Calls from the game server to the client. A received SendGameMSG is unmarshalled (command, then its
 * bytes) and handed to SendGameMSG, which a subclass overrides; this one handles nothing.
 */
public class GameS2C_stub extends RmiStub
{
	public boolean SendGameMSG(int remote, RmiContext rmiContext, String cmd, ByteArray data)
	{
		return false;
	}

	@Override
	protected boolean processReceivedMessage(int remote, RmiContext rmiContext, int rmiId, Message args)
	{
		if (rmiId != GameC2S_proxy.Rmi_SendGameMSG)
			return false;
		String cmd = args.readString();
		byte[] data = args.readBytes();
		return SendGameMSG(remote, rmiContext, cmd, new ByteArray(data, data.length));
	}
}
