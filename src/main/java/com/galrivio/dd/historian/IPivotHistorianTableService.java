package com.galrivio.dd.historian;

import com.galrivio.bip.components.el.objects.EventHistoryFilterDTO;
import com.galrivio.bip.components.el.objects.HistoryDTO;
import com.galrivio.bip.components.el.objects.PivotHistoryDTO;
import com.galrivio.bip.components.el.objects.PivotHistoryTableDTO;

import java.io.OutputStream;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * This class is responsible to read/write Historian media details 
 * and its related data.
 */
public interface IPivotHistorianTableService {
  
 
  PivotHistoryTableDTO pivotHistorianTableData(List<HistoryDTO> historyEvents,
      EventHistoryFilterDTO searchFilter, boolean downloadMedia, boolean pivoting,HttpServletRequest request, int startIndex,int pageSize , int pageNum);
 
  Set<String> pivotHistorianTableColumns(List<PivotHistoryDTO> pivotHistory);
  
  /**
   * Exports a pivot table that is already built. The overload below fetches its data through the
   * filter instead.
   */
  void downloadHistorian(OutputStream outputStream, PivotHistoryTableDTO pivotHistory,
      EventHistoryFilterDTO searchFilter, boolean downloadMedia);
  
  /**
   * Queries the events for the filter and returns them pivoted into table form.
   */
  PivotHistoryTableDTO getEventsInPivoting(EventHistoryFilterDTO searchFilter, HttpServletRequest request);
  
  /*- Based on the filter  required data to be fetched from the eventLog and write them into the CSV file. 
   */
  
   void downloadHistorian(OutputStream outputStream, 
      EventHistoryFilterDTO searchFilter, boolean downloadMedia);

  
}
