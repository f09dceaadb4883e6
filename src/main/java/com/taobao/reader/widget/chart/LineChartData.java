/*
 * Holds the titles and series for LineChart and checks that their sizes match the point count.
 */
package com.taobao.reader.widget.chart;

import java.util.ArrayList;

public class LineChartData {

	int mEntityCount;
	ArrayList<String> mEntityTitles;
	ArrayList<LineEntity> mLineEntities;

	public LineChartData(int entityCount, ArrayList<String> titles, ArrayList<LineChartData.LineEntity> lineData) {
		mEntityCount = entityCount;
		this.mEntityTitles = titles;
		this.mLineEntities = lineData;
	}

	/**
	 * Valid needs a positive count, one title per point, and exactly that many values in each
	 * series. A null series list still passes, and then only the titles are drawn.
	 */
	public boolean isDataValid() {
		boolean isValid = false;
		if (mEntityCount > 0 && mEntityTitles != null && mEntityCount == mEntityTitles.size()) {
			if (mLineEntities != null) {
				for (LineEntity entity : mLineEntities) {
					if (entity.mLineData != null && entity.mLineData.size() == mEntityCount) {
						continue;
					}
					return isValid;
				}
			}
			isValid = true;
		}
		return isValid;
	}
	
	public ArrayList<LineEntity> getLineData()
	{
		return mLineEntities;
	}
	
	public ArrayList<String> getEntityTitles()
	{
		return mEntityTitles;
	}

	public int getEntityCount()
	{
		return mEntityCount;
	}
	
	/**
	 * 表示一条折线的数据实体
	 */
	public static class LineEntity {
		/**
		 * Colours the series' line, its nodes and its value labels.
		 */
		public int mLineColor;
		/**
		 * When true, the area under each segment down to the x axis is filled with mAreaColor.
		 */
		public boolean mDrawArea;
		public int mAreaColor;
		public ArrayList<BaseChartData> mLineData;
	}
}
