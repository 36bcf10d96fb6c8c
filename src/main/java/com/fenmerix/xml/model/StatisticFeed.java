/*
 * Feed wrapping one Statistic, created eagerly so getStatistic is non-null until setStatistic
 * passes null.
 */
package com.fenmerix.xml.model;

public class StatisticFeed extends Feed {

	private static final long serialVersionUID = 1L;
	private Statistic statistic = new Statistic();

	public Statistic getStatistic() {
		return statistic;
	}

	public void setStatistic(Statistic statistic) {
		this.statistic = statistic;
	}
}
