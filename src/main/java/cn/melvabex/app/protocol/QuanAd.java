/*
 * Serializable ad entry of five public String fields, each null until assigned.
 */
package cn.melvabex.app.protocol;

import java.io.Serializable;

public class QuanAd implements Serializable{
	private static final long serialVersionUID = 4550758223884407482L;
	
	public String _id;
	public String name;
	public String url;
	public String imgUrl;
	public String topid;
}
