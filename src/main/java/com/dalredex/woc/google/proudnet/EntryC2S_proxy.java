package com.dalredex.woc.google.proudnet;

import com.oblarix.proud.ByteArray;
import com.oblarix.proud.Message;
import com.oblarix.proud.RmiContext;
import com.oblarix.proud.RmiProxy;

/**
 * Calls from the client to the entry server. SendEntryMSG marshals the command and its bytes after the
 * RMI ID and sends them through the NetClient this proxy is attached to.
 */
public class EntryC2S_proxy extends RmiProxy
{
	/** RMI ID of SendEntryMSG in both directions; the server's stand-in uses the same number. */
	static final int Rmi_SendEntryMSG = 1001;

	public boolean SendEntryMSG(int remote, RmiContext rmiContext, String cmd, ByteArray data)
	{
		Message msg = new Message();
		msg.write(Rmi_SendEntryMSG);
		msg.write(cmd);
		msg.write(data.data);
		return rmiSend(remote, rmiContext, msg);
	}
}
