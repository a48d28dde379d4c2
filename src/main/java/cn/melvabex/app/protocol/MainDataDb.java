/*
 * Serializable item record whose fields are all public Strings; values the notes show as numbers
 * are kept as text, for callers to parse.
 */
package cn.melvabex.app.protocol;

import java.io.Serializable;

public class MainDataDb implements Serializable {
	private static final long serialVersionUID = -7103989270272016278L;
	
	public String tid;	//21057,
	public String iid;
	public String info;
	public String title;
	public String lstpdate;	//1405353046,
	public String lstptime;	//丰富的时间,//1405353046,
	public String dateline;	//1298873598,
	public String kind;	//1,
	public String webUrl;
	public String imageUrl;
}
