/*
 * Carries four counts in one event. totalNumber is stored as given and is not computed from the
 * other three.
 */
package cn.melvabex.app.event;

public class NoticeNumberEvent {
	public int totalNumber;
	public int messNumber;
	public int noticeNumber;
	public int quanNumber;
	
	public NoticeNumberEvent(int totalNumber, int messNumber, int noticeNumber, int quanNumber){
		this.totalNumber = totalNumber;
		this.messNumber = messNumber;
		this.noticeNumber = noticeNumber;
		this.quanNumber = quanNumber;
	}

}
