/*
 * One chart point: an integer value plus a label that may be null.
 */
package com.taobao.reader.widget.chart;

public class BaseChartData {
	public int mValue;
	public String mLabel;
	public BaseChartData(int value, String label) {
		this.mValue = value;
		this.mLabel = label;
	}
}
