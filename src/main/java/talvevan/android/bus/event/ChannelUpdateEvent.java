/*
 * Event whose only payload is a channel name, stored exactly as passed and possibly null.
 */
package talvevan.android.bus.event;

public class ChannelUpdateEvent {
    
    public String channelName = null;
    
    public ChannelUpdateEvent(String channelName) { 
        this.channelName = channelName;
    }

}
