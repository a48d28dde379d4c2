/*
 * Carries a list position and a tid for a like action.
 */
package cn.melvabex.app.event;

/**
 * EventBus 点赞event
 */
public class QuanZanEvent {
	public int position;
	public String tid;
	
	public QuanZanEvent(int position, String tid){
		this.position = position;
		this.tid = tid;
	}
}
