/*
 * Wraps a list of Userranking rows under the field data, with a plain getter and setter.
 */
package pipi.weightlimit.bean;

import java.util.List;

/**
 *本周 本月 累计 排名的集合处理
 * */

public class UserrankingList {
	private List<Userranking> data;
	public List<Userranking> getData() {
		return data;
	}
	public void setData(List<Userranking> data) {
		this.data = data;
	}

}
