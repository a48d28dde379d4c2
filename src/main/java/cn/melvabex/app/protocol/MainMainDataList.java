/*
 * Serializable bundle of six MainDataDb lists and a string-to-string weather map. Every field
 * starts empty rather than null and is public as well as having a getter and setter, so code may
 * reach the same object either way. Setters replace the reference without copying, so a list taken
 * earlier through a getter keeps its old contents.
 */
package cn.melvabex.app.protocol;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainMainDataList implements Serializable {
	private static final long serialVersionUID = 1L;
	
	//图片滚动
	public List<MainDataDb> adList = new ArrayList<MainDataDb>();
	//新奇好玩的插件
	public List<MainDataDb> plugList = new ArrayList<MainDataDb>();
	//推荐论坛
	public List<MainDataDb> hotBbsItemList = new ArrayList<MainDataDb>();
	//热门分类
	public List<MainDataDb> hotFenleiItemList = new ArrayList<MainDataDb>();
	//热门分类
	public List<MainDataDb> hotFenleiItemList2 = new ArrayList<MainDataDb>();
	/**
	 * Starts empty like the other lists. Its declared type is List, so a setter may store any
	 * List, and serializing this object then needs that list to be Serializable too.
	 */
	public List<MainDataDb> topLeftBtnItemList = new ArrayList<MainDataDb>();
	/**
	 * HashMap keeps no key order, so code iterating weather must not rely on insertion order.
	 */
	public Map<String, String> weather = new HashMap<String, String>();
	
	public List<MainDataDb> getAdList() {
		return adList;
	}
	public void setAdList(List<MainDataDb> adList) {
		this.adList = adList;
	}
	public List<MainDataDb> getPlugList() {
		return plugList;
	}
	public void setPlugList(List<MainDataDb> plugList) {
		this.plugList = plugList;
	}
	public List<MainDataDb> getHotBbsItemList() {
		return hotBbsItemList;
	}
	public void setHotBbsItemList(List<MainDataDb> hotBbsItemList) {
		this.hotBbsItemList = hotBbsItemList;
	}
	public List<MainDataDb> getHotFenleiItemList() {
		return hotFenleiItemList;
	}
	public void setHotFenleiItemList(List<MainDataDb> hotFenleiItemList) {
		this.hotFenleiItemList = hotFenleiItemList;
	}
	public List<MainDataDb> getHotFenleiItemList2() {
		return hotFenleiItemList2;
	}
	public void setHotFenleiItemList2(List<MainDataDb> hotFenleiItemList2) {
		this.hotFenleiItemList2 = hotFenleiItemList2;
	}
	public List<MainDataDb> getTopLeftBtnItemList() {
		return topLeftBtnItemList;
	}
	public void setTopLeftBtnItemList(List<MainDataDb> topLeftBtnItemList) {
		this.topLeftBtnItemList = topLeftBtnItemList;
	}
	public Map<String, String> getWeather() {
		return weather;
	}
	public void setWeather(Map<String, String> weather) {
		this.weather = weather;
	}
}
