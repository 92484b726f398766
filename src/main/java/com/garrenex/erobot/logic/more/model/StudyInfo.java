/*
 * Holds the two lists that StudyStatisticsParser builds from one statistics reply: per-week
 * entries and per-day entries. Each list stays null until its setter is called.
 */
package com.garrenex.erobot.logic.more.model;

import java.util.List;

public class StudyInfo {
    private List<WeekInfo> weekInfoInfos;
    /**
     * StudyStatisticsParser fills this with the DayStatistics array.
     */
    private List<StudyStatisticsInfo>  statisticsInfos;

    public List<WeekInfo> getWeekInfoInfos() {
        return weekInfoInfos;
    }

    public void setWeekInfoInfos(List<WeekInfo> weekInfoInfos) {
        this.weekInfoInfos = weekInfoInfos;
    }

    public List<StudyStatisticsInfo> getStatisticsInfos() {
        return statisticsInfos;
    }

    public void setStatisticsInfos(List<StudyStatisticsInfo> statisticsInfos) {
        this.statisticsInfos = statisticsInfos;
    }
}
