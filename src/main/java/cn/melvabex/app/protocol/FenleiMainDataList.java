/*
 * Serializable pair of MainDataDb lists, a hot subset and the full set. Both start as empty lists,
 * so the getters return non-null until a setter stores null, and each setter keeps the given list
 * itself rather than a copy.
 */
package cn.melvabex.app.protocol;

import java.io.Serializable;
import java.util.ArrayList;

public class FenleiMainDataList implements Serializable {
	private static final long serialVersionUID = 1L;
	
	//热门分类
	private ArrayList<MainDataDb> hotFenleiItemList = new ArrayList<MainDataDb>();
	//全分类
	private ArrayList<MainDataDb> fenleiItemList = new ArrayList<MainDataDb>();

	public ArrayList<MainDataDb> getHotFenleiItemList() {
		return hotFenleiItemList;
	}

	public void setHotFenleiItemList(ArrayList<MainDataDb> hotFenleiItemList) {
		this.hotFenleiItemList = hotFenleiItemList;
	}

	public ArrayList<MainDataDb> getFenleiItemList() {
		return fenleiItemList;
	}

	public void setFenleiItemList(ArrayList<MainDataDb> fenleiItemList) {
		this.fenleiItemList = fenleiItemList;
	}
}
