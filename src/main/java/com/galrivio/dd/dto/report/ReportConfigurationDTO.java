/*
 * Pairs a report's data filter with its time filter. Lombok's @Data adds equals, hashCode and
 * toString, and skips the accessors already written by hand.
 */
package com.galrivio.dd.dto.report;

import lombok.Data;

@Data
public class ReportConfigurationDTO {

    public DataFilter dataFilter;
    public TimeFilter timeFilter;

    public DataFilter getDataFilter() {
        return dataFilter;
    }

    public void setDataFilter(DataFilter dataFilter) {
        this.dataFilter = dataFilter;
    }

    public TimeFilter getTimeFilter() {
        return timeFilter;
    }

    public void setTimeFilter(TimeFilter timeFilter) {
        this.timeFilter = timeFilter;
    }
}
