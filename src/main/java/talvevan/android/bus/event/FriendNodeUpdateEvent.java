/*
 * Event pairing a FriendNodeInfo reference with an int type code; the field default of 0 is always
 * overwritten by the constructor.
 */
package talvevan.android.bus.event;

import talvevan.android.FriendNodeInfo;

public class FriendNodeUpdateEvent {

	public FriendNodeInfo nodeInfo;
	public int type = 0;

	public FriendNodeUpdateEvent(FriendNodeInfo nodeInfo, int type) { 
		this.type = type; 
		this.nodeInfo = nodeInfo;
	}
}
