// Plain stand-in for the pub/sub bridge: keeps the configured data sources in memory and gives
// ids the way the bridge does. Values reach the application over MQTT, not through this class.
package com.galrivio.ut.pubsub.dao;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galrivio.ut.pubsub.dto.ModbusRTUChannels;
import com.galrivio.ut.pubsub.dto.ModbusTCPChannels;
import com.galrivio.ut.pubsub.response.model.DataIntegration;
import com.galrivio.ut.pubsub.response.model.DataSources;
import com.galrivio.ut.pubsub.response.model.TagMapping;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

/**
 * Data sources by name, stored and answered as copies so callers cannot change the stored state
 * except through add, update and remove.
 */
@Repository
public class InMemoryPubSubBridgeDataIntegration implements IPubSubBridgeDataIntegration {

	private static final Logger LOG = LoggerFactory.getLogger(InMemoryPubSubBridgeDataIntegration.class);

	private static final String DATA_SOURCES = "dataSources";

	private final Map<String, DataSources> dataSources = new LinkedHashMap<>();
	private final Map<String, String> protocols = new HashMap<>();
	private final ObjectMapper mapper = new ObjectMapper();

	@Override
	public synchronized List<HashMap<String, Object>> addDataIntegration(DataIntegration dataIntegration,
			String protocol) {
		List<DataSources> requested = requested(dataIntegration);
		for (DataSources ds : requested) {
			if (StringUtils.isBlank(ds.getName())) {
				return error("Data source name must not be empty");
			}
			if (dataSources.containsKey(ds.getName())) {
				return error("Data source " + ds.getName() + " already exists");
			}
		}
		for (DataSources ds : requested) {
			store(ds, protocol != null ? protocol : dataIntegration.getProtocol());
		}
		return new ArrayList<>();
	}

	@Override
	public synchronized List<HashMap<String, Object>> updateDataIntegration(DataIntegration dataIntegration) {
		List<DataSources> requested = requested(dataIntegration);
		for (DataSources ds : requested) {
			if (ds.getName() == null || !dataSources.containsKey(ds.getName())) {
				return error("Data source " + ds.getName() + " not found");
			}
		}
		for (DataSources ds : requested) {
			store(ds, dataIntegration.getProtocol() != null ? dataIntegration.getProtocol() : protocols.get(ds.getName()));
		}
		return new ArrayList<>();
	}

	@Override
	public synchronized List<DataSources> fetchDataIntegration(List<String> names) {
		List<DataSources> result = new ArrayList<>();
		for (DataSources ds : dataSources.values()) {
			if (names == null || names.contains(ds.getName())) {
				result.add(copy(ds));
			}
		}
		return result;
	}

	@Override
	public synchronized List<DataSources> removeDataIntegration(List<String> names) {
		List<DataSources> removed = new ArrayList<>();
		if (names != null) {
			for (String name : names) {
				DataSources ds = dataSources.remove(name);
				protocols.remove(name);
				if (ds != null) {
					removed.add(ds);
					LOG.info("Pub/sub bridge data source {} removed", name);
				}
			}
		}
		return removed;
	}

	private List<DataSources> requested(DataIntegration dataIntegration) {
		return dataIntegration == null || dataIntegration.getDataSources() == null ? new ArrayList<>()
				: dataIntegration.getDataSources();
	}

	private void store(DataSources requested, String protocol) {
		DataSources ds = copy(requested);
		assignIds(ds);
		dataSources.put(ds.getName(), ds);
		protocols.put(ds.getName(), protocol);
		LOG.info("Pub/sub bridge data source {} ({}) stored", ds.getName(), protocol);
	}

	/**
	 * Gives an id to every entry without one, links devices to their channel by channel name and
	 * tags without a device to the first device; all tag mappings share the data set id.
	 */
	private void assignIds(DataSources ds) {
		each(ds.getBroker(), q -> q.setId(idOf(q.getId())));
		each(ds.getOpcuaServers(), s -> s.setId(idOf(s.getId())));
		each(ds.getOpcClassicServers(), s -> s.setId(idOf(s.getId())));
		each(ds.getModbusTCPChannels(), c -> c.setId(idOf(c.getId())));
		each(ds.getModbusRTUChannels(), c -> c.setId(idOf(c.getId())));
		each(ds.getModbusDevices(), d -> {
			d.setId(idOf(d.getId()));
			if (StringUtils.isBlank(d.getChannelId())) {
				String channelId = "ModbusRTUChannel".equals(d.getChannelType())
						? channelId(ds.getModbusRTUChannels(), d.getChannelName(), ModbusRTUChannels::getName, ModbusRTUChannels::getId)
						: channelId(ds.getModbusTCPChannels(), d.getChannelName(), ModbusTCPChannels::getName, ModbusTCPChannels::getId);
				d.setChannelId(channelId);
			}
		});
		String firstDevice = ds.getModbusDevices() == null || ds.getModbusDevices().isEmpty() ? null
				: ds.getModbusDevices().get(0).getId();
		each(ds.getModbusTags(), t -> {
			t.setId(idOf(t.getId()));
			if (StringUtils.isBlank(t.getModbusDeviceId())) {
				t.setModbusDeviceId(firstDevice);
			}
		});
		String dataSetId = ds.getTagMappings() == null ? null : ds.getTagMappings().stream()
				.map(TagMapping::getDataSetId).filter(StringUtils::isNotBlank).findFirst().orElse(null);
		String setId = idOf(dataSetId);
		each(ds.getTagMappings(), m -> m.setDataSetId(StringUtils.isBlank(m.getDataSetId()) ? setId : m.getDataSetId()));
	}

	private static <T> String channelId(List<T> channels, String name, Function<T, String> nameOf,
			Function<T, String> idOf) {
		if (channels == null) {
			return null;
		}
		return channels.stream().filter(c -> StringUtils.equals(nameOf.apply(c), name)).map(idOf).findFirst()
				.orElse(null);
	}

	private static <T> void each(List<T> list, Consumer<T> action) {
		if (list != null) {
			list.forEach(action);
		}
	}

	private static String idOf(String id) {
		return StringUtils.isBlank(id) ? UUID.randomUUID().toString() : id;
	}

	private DataSources copy(DataSources ds) {
		try {
			return mapper.readValue(mapper.writeValueAsBytes(ds), DataSources.class);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static List<HashMap<String, Object>> error(String message) {
		HashMap<String, Object> error = new HashMap<>();
		error.put(DATA_SOURCES, message);
		List<HashMap<String, Object>> result = new ArrayList<>();
		result.add(error);
		return result;
	}
}
