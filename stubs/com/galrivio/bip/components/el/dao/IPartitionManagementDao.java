// Replacement for the maker's event-log library: day-wise maintenance of the event table.
package com.galrivio.bip.components.el.dao;

import java.time.LocalDate;

public interface IPartitionManagementDao {

	void createPartitionIfNotExists(LocalDate date);

	void deletePartitionIfExists(LocalDate date);
}
