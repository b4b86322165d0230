package com.dalredex.woc.google.proudnet;

import com.oblarix.proud.ByteArray;
import com.oblarix.proud.Message;
import com.oblarix.proud.RmiContext;
import com.oblarix.proud.RmiStub;

/**
 * Calls from the entry server to the client. A received SendEntryMSG is unmarshalled (command, then its
 * bytes) and handed to SendEntryMSG, which a subclass overrides; this one handles nothing.
 */
public class EntryS2C_stub extends RmiStub
{
	public boolean SendEntryMSG(int remote, RmiContext rmiContext, String cmd, ByteArray data)
	{
		return false;
	}

	@Override
	protected boolean processReceivedMessage(int remote, RmiContext rmiContext, int rmiId, Message args)
	{
		if (rmiId != EntryC2S_proxy.Rmi_SendEntryMSG)
			return false;
		String cmd = args.readString();
		byte[] data = args.readBytes();
		return SendEntryMSG(remote, rmiContext, cmd, new ByteArray(data, data.length));
	}
}
