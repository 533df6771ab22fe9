/*
 * Holds one ranking row (period, rank and weight lost) as public string fields that also have
 * accessors.
 */
package pipi.weightlimit.bean;

/**
 *
 * (设置列表参数信息)
 *
 */
public class Userranking {
	public String period;// 周期
	public String ranking;// 排名
	public String weightlose;// 瘦身斤数


	public Userranking(){}

	/**
	 * Parameters come as ranking, weight lost, period, which is not field order, so callers must
	 * pass them in that sequence.
	 */
	public Userranking(String ranking, String weightlost, String period) {
		this.ranking = ranking;
		this.weightlose = weightlost;
		this.period = period;
	}

	public String getRanking() {
		return ranking;
	}
	public void setRanking(String ranking) {
		this.ranking = ranking;
	}
	public String getWeightlose() {
		return weightlose;
	}
	/**
	 * The setter is named setWeightlost but writes the weightlose field.
	 */
	public void setWeightlost(String weightlost) {
		this.weightlose = weightlost;
	}
	public String getPeriod() {
		return period;
	}
	public void setPeriod(String period) {
		this.period = period;
	}

}
