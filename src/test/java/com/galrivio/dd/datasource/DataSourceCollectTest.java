package com.galrivio.dd.datasource;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.galrivio.bip.components.mqtt.client.object.MqttClientObject;
import com.galrivio.dd.controller.exception.DDDataSourceValidationException;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.mqtt.service.DDMqttClientCacheService;
import com.galrivio.dd.service.DDDataService;
import com.galrivio.dd.service.datasource.multiplexer.DDTcpListener;
import com.galrivio.ut.pubsub.dao.IPubSubBridgeDataIntegration;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;

/** Collecting values: HTTP polling and preview, MQTT, TCP and the pub/sub bridge protocols. */
class DataSourceCollectTest extends DataSourceTestSupport {

	static final String HEALTH = "PubSubHealthStatus";

	@Autowired
	DDMqttClientCacheService mqtt;
	@Autowired
	IPubSubBridgeDataIntegration bridge;
	@Autowired
	DDDataService dataService;

	static void publish(String topic, String message) throws Exception {
		MqttClient client = new MqttClient("tcp://127.0.0.1:1883", "tdspub" + System.nanoTime(), new MemoryPersistence());
		client.connect();
		client.publish(topic, message.getBytes(StandardCharsets.UTF_8), 0, false);
		client.disconnect();
		client.close();
	}

	@Test
	void httpSourcesAnswerTheDeviceThroughTheWidgetReads() throws Exception {
		String name = name();
		String posted = name();
		String authorized = name();
		try (Device device = new Device()) {
			device.bodies.put("/p", "{\"n\":1}");
			device.bodies.put("/e", "echo");
			device.bodies.put("/a", "auth");
			assertThat(create(dto(name, "HTTP", device.url("/p")))).isTrue();
			assertThat(dataOf(name)).isEqualTo("{\"n\":1}");
			DataSourceDTO post = dto(posted, "HTTP", device.url("/e"), ",\"requestHeaders\":[{\"key\":\"X-T\",\"value\":"
					+ "\"v\"}],\"parameter\":[{\"key\":\"k\",\"value\":\"1\"}],\"bodyObject\":{\"validJson\":\"{\\\"b\\\":2}\"}", "");
			post.getDataSourceValidationObject().setRequestMethod("POST");
			assertThat(create(post)).isTrue();
			JSONObject widget = new JSONObject(as("admin").getForObject("/widgets/datasource/fetchdata?dataSourceName="
					+ posted, String.class));
			assertThat(widget.getJSONObject("data").similar(new JSONObject("{\"m\":\"POST\",\"q\":\"k=1\",\"h\":\"v\","
					+ "\"b\":{\"b\":2}}"))).as(widget.toString()).isTrue();
			assertThat(as("admin").postForEntity(BASE + "/data", json("{\"dataSourceName\":\"none" + name + "\"}"),
					String.class).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
			// A blank Authorization header takes each caller's own.
			assertThat(create(dto(authorized, "HTTP", device.url("/a"), ",\"requestHeaders\":[{\"key\":\"Authorization\","
					+ "\"value\":\"\"}]", ""))).isTrue();
			for (String caller : new String[] { "Basic b25l", "Basic dHdv" }) {
				assertThat(dataService.getDataDataSourceName(authorized, caller, "en-US").getBody()).contains(caller);
			}
		} finally {
			remove(name, posted, authorized);
		}
	}

	@Test
	void previewReadsAnUnsavedHttpSourceAndConvertsXmlAndText() throws Exception {
		String name = name();
		try (Device device = new Device()) {
			device.bodies.put("/j", "{\"a\":1}");
			device.bodies.put("/x", "<r><t>7</t></r>");
			device.bodies.put("/n", "42");
			device.bodies.put("/w", "hello");
			String[][] cases = { { "/j", "{\"a\":1}" }, { "/x", "{\"r\":{\"t\":7}}" }, { "/n", "{\"response\":42}" },
					{ "/w", "{\"response\":\"hello\"}" } };
			for (String[] c : cases) {
				String body = MAPPER.writeValueAsString(dto(name, "HTTP", device.url(c[0])));
				assertThat(new JSONObject(as("admin").postForObject(BASE + "/fetchdata", json(body), String.class))
						.get("data").toString()).isEqualTo(c[1]);
			}
			assertThat(as("admin").postForEntity(BASE + "/fetchdata", json(MAPPER.writeValueAsString(dto(name, "HTTP", ""))),
					String.class).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
			assertThat(as("admin").postForEntity(BASE + "/fetchdata", json(MAPPER.writeValueAsString(dto(name, "FOO", ""))),
					String.class).getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
			assertThat(repository.findByName(name)).isEmpty();
			assertThat(service.datasourceExists(name)).isFalse();
		}
	}

	@Test
	void mqttSourceTakesPublishedValuesUntilDeleted() throws Exception {
		String name = name();
		String topic = "tds/" + name;
		try {
			assertThat(create(dto(name, "MQTT", "tcp://127.0.0.1:1883", ",\"mqttTopic\":\"" + topic + "\"", ""))).isTrue();
			MqttClientObject client = mqtt.getMqttObjectCache().get(name);
			assertThat(client.getMqttClient().isConnected()).isTrue();
			publish(topic, "{\"m\":1}");
			assertThat(await(() -> dataOf(name), "{\"m\":1}"::equals)).isEqualTo("{\"m\":1}");
			assertThat(cache.getDataSourceHealthStatusCache().get(name).getHealthState()).isEqualTo("OK");

			remove(name);
			assertThat(client.getMqttClient().isConnected()).isFalse();
			assertThat(mqtt.getMqttObjectCache()).doesNotContainKey(name);
			assertThat(mqtt.getTopicToDataSourcesMap().get(topic)).doesNotContain(name);
		} finally {
			remove(name);
		}
	}

	@Test
	void tcpSourcesListenOnTheirPortsUntilDeleted() throws Exception {
		String tcp = name();
		String flexi = name();
		int port = freePort();
		int flexiPort = freePort();
		try {
			assertThat(create(dto(tcp, "TCPIP-SERVER", "", ",\"port\":" + port, ""))).isTrue();
			assertThat(create(dto(flexi, "FLEXI-SERVER", "", ",\"port\":" + flexiPort, ""))).isTrue();
			assertThat(cache.getDataListenerCache().get(flexi)).isInstanceOf(DDTcpListener.class);
			assertThat(cache.getDataSourceCache().get(flexi).getDataSourceValidationObject().getUrl())
					.isEqualTo("tcp://localhost:" + flexiPort);
			assertThatThrownBy(() -> create(dto(name(), "TCPIP-SERVER", "", ",\"port\":" + port, "")))
					.isInstanceOf(DDDataSourceValidationException.class).hasMessageContaining("already Exists");
			try (Socket device = new Socket("127.0.0.1", port); Socket flexiDevice = new Socket("127.0.0.1", flexiPort)) {
				OutputStream out = device.getOutputStream();
				Thread.sleep(300);
				out.write("{\"a\":1}\u0001".getBytes(StandardCharsets.UTF_8));
				out.flush();
				assertThat(await(() -> dataOf(tcp), "{\"a\":1}"::equals)).isEqualTo("{\"a\":1}");
				assertThat(cache.getDataSourceHealthStatusCache().get(tcp).getHealthState()).isEqualTo("OK");
			}
			remove(tcp, flexi);
			new ServerSocket(port).close();
			new ServerSocket(flexiPort).close();
		} finally {
			remove(tcp, flexi);
		}
	}

	@Test
	void bridgeSourcesAreRegisteredAndReadTheirUaDataTopics() throws Exception {
		boolean healthExisted = service.datasourceExists(HEALTH);
		String tags = "\"tagMappings\":[{\"publisherTag\":\"T1\",\"dataType\":\"Int32\",\"valueRank\":\"-1\","
				+ "\"publisherUrl\":\"u\",\"publisherType\":\"t\"}]";
		String modbus = "\"modbusDevices\":[{\"name\":\"d1\",\"channelType\":\"C\",\"channelName\":\"c1\",\"byteOrder\":\"BE\","
				+ "\"scanMode\":\"S\"}],\"modbusTags\":[{\"name\":\"T1\",\"function\":\"3\",\"dataType\":\"Int16\","
				+ "\"accessLevel\":\"Read\",\"address\":\"1\",\"quantity\":\"1\"}],";
		String[][] protocols = { { "OPCUA", "\"opcuaServers\":[{\"url\":\"opc.tcp://127.0.0.1:4840\",\"securityMode\":\"None\","
				+ "\"securityPolicy\":\"None\",\"userIdentityType\":\"Anonymous\"}]," },
				{ "OPCDA", "\"opcClassicServers\":[{\"url\":\"opcda://127.0.0.1/Sim\"}]," },
				{ "MODBUSTCP", modbus + "\"modbusTCPChannels\":[{\"name\":\"c1\",\"ipAddress\":\"127.0.0.1\",\"port\":\"502\"}]," },
				{ "MODBUSRTU", modbus + "\"modbusRTUChannels\":[{\"name\":\"c1\",\"port\":\"/dev/ttyTDS\",\"parity\":\"None\","
						+ "\"stopBits\":\"One\",\"rtsControl\":\"Off\",\"baudRate\":\"9600\",\"dataBits\":\"8\"}]," } };
		String[] names = new String[protocols.length];
		try {
			for (int i = 0; i < protocols.length; i++) {
				names[i] = name();
				DataSourceDTO dto = dto(names[i], protocols[i][0], "",
						",\"pubsubBridgeDataSourceObject\":{" + protocols[i][1] + tags + "}", "");
				dto.setSampleDataResponse("{\"Messages\":[{\"Payload\":{\"T1\":{\"Value\":0}}}]}");
				assertThat(create(dto)).as(protocols[i][0]).isTrue();
				assertThat(bridge.fetchDataIntegration(List.of(names[i]))).hasSize(1);
				publish(names[i], "{\"MessageType\":\"ua-data\",\"Messages\":[{\"DataSetWriterId\":\"101\",\"Payload\":"
						+ "{\"T1\":{\"Value\":" + (i + 1) + "}}}]}");
				String source = names[i];
				String expected = "{\"T1\":{\"Value\":" + (i + 1) + "}}";
				assertThat(await(() -> dataOf(source), expected::equals)).isEqualTo(expected);
			}
			assertThat(service.datasourceExists(HEALTH)).isTrue();
			String serverId = cache.getDataSourceCache().get(names[0]).getDataSourceValidationObject()
					.getPubsubBridgeDataSourceObject().getOpcuaServers().get(0).getId();
			assertThat(serverId).isNotBlank();
			publish(HEALTH, "{\"Messages\":[{\"HealthPayload\":{\"OPCUAServers." + serverId + ".State\":"
					+ "{\"Type\":\"OPCUAServers\",\"Status\":\"Offline\"}}}]}");
			assertThat(await(() -> cache.getDataSourceHealthStatusCache().get(names[0]).getHealthState(), "ERROR"::equals))
					.isEqualTo("ERROR");
			remove(names);
			assertThat(bridge.fetchDataIntegration(List.of(names))).isEmpty();
			assertThat(mqtt.getMqttObjectCache()).doesNotContainKeys(names);
		} finally {
			remove(names);
			if (!healthExisted) {
				remove(HEALTH);
			}
		}
	}
}
