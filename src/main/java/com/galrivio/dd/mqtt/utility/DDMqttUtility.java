/*
 * Creates, connects and subscribes Paho MQTT clients for data sources, and reconnects existing
 * ones. createMqttClient validates the source, builds the client through createClient, and stores
 * the resulting MqttClientObject in the shared client cache under the source name.
 * DDMqttReconnectUtility later takes the object from that cache and passes it to attemptReconnect.
 * createClient chooses broker and credentials by protocol: OPCUA, OPCDA, MODBUSRTU and MODBUSTCP
 * sources use mqtt.url with credentials from service properties, while other sources use their own
 * URL and authorization object. SSL key store settings and a callback from DDMqttCallbackUtility
 * are added before connecting.
 */
package com.galrivio.dd.mqtt.utility;

import com.galrivio.ap.services.decryption.service.DecryptionService;
import com.galrivio.ap.services.decryption.service.IDecryptionService;
import com.galrivio.bip.components.mqtt.client.application.MqttClientConnection;
import com.galrivio.bip.components.mqtt.client.exception.ClientNotFoundException;
import com.galrivio.bip.components.mqtt.client.exception.EmptyTopicException;
import com.galrivio.bip.components.mqtt.client.object.MqttClientObject;
import com.galrivio.dd.certificate.exception.CertificateRetrievalException;
import com.galrivio.dd.certificate.service.CertificateManagementService;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.dto.datasource.DataSourceValidationDTO;
import com.galrivio.dd.mqtt.exception.MqttConnectionParameterException;
import com.galrivio.dd.mqtt.service.DDMqttClientCacheService;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

@Service
public class DDMqttUtility {

    public static final Logger LOG = LoggerFactory.getLogger(DDMqttUtility.class);
    @Autowired
    MqttClientConnection clientConnection;

    @Autowired
    DDMqttClientCacheService mqttClientCacheService;

    @Autowired
    DDMqttCallbackUtility callbackUtility;

    @Autowired
    CertificateManagementService certificateManagementService;
    /**
     * Two decryption beans are injected. This one decrypts source passwords and key store
     * passwords; decryptionService below decrypts the user names and passwords that come from
     * properties.
     */
    @Autowired
    DecryptionService decryptService;

    @Value("${mqtt.url:tcp://127.0.0.1:1883}")
    private String mqtturl;

    @Value("${mqtt.useridentitype:UsernamePassword}")
    private String mqtt_useridentitype;

    /**
     * The property values are stored encrypted and are decrypted with the platform keys before
     * use.
     */
    @Value("${mqtt.username:QH0pBhEKBsK6/YiGrz1IEHOjB0b7qZZCug3FkRVhp6MEKQlyQjzgJuGoWVciZTd1JnL8yNMEO9Xw6TS9KJE12Q==}")
    private String mqttUserName;

    @Value("${mqtt.password:W2j1+LehuHwCM4FRD5t8NUzN4wOM5rXLaeupisOxpabO25rfU/gTZCrsUr1LLEWbQ8v2pguN0EdMCmTE2ila2Z==}")
    private String mqttPassword;

    @Value("${mqtt.pubsub.ssl.password:UUr9M2Yv4/CE82NVUPqCaeR1cbfzNu/7J6F+0EolGlr1so36QtU53RynIdxOl07S0he+Giy4R5CEqqFnUqc3uU==}")
    private String mqttPubsubSSLPassword;

    @Value("${mqtt.pubsub.ssl.username:Mejq3ISEZWqPKNNNZRjpXIbCnvrzJdd44oY6CzwF6A4KmDMOIB8V7DGgfK6LPgr6UGr0s/A3YGOcjObYETWZnA==}")
    private String mqttPubsubSSLUsername;

    @Autowired
    Environment env;

    @Value("${mqtt.caFilePath:/dashboard/certificate/keystore.p12}")
    private String caFilePath;


    /**
     * timeout, keepAlive and qos are kept as strings. timeout and keepAlive go to
     * getMqttConnectOption unchanged. qos is parsed with Integer.parseInt on every subscribe, so a
     * non-numeric value throws NumberFormatException at that point.
     */
    @Value("${mqtt.timeout:60}")
    private String timeout;

    @Value("${mqtt.keepAliveInterval:20}")
    private String keepAlive;

    @Value("${mqtt.qos:0}")
    private String qos;

    /**
     * This property has no default value, so it must be defined for the placeholder to resolve.
     */
    @Value("${mqtt.caFilePW}")
    private String caFilePW;
    /**
     * Reads the same property as caFilePath but has a different default, so the two fields differ
     * only when mqtt.caFilePath is unset.
     */
    @Value("${mqtt.caFilePath:./certificate/keystore.p12}")
    private String mqtt_SSLCertificate;

    /**
     * isPubsubBridgeProtocols compares the first four names ignoring case;
     * validateMqttConnectionParameters compares MQTT with exact case.
     */
    private final String OPCUA = "OPCUA";
    private final String OPCDA = "OPCDA";
    private final String MODBUSRTU = "MODBUSRTU";
    private final String MODBUSTCP = "MODBUSTCP";
    private final String MQTT = "MQTT";

    @Value("${health.topic:PubSubHealthStatus}")
    private String pubsubTopicHealthStatus;

    @Autowired
    private IDecryptionService decryptionService;

    /**
     * Returns false instead of throwing for any failure, including validation errors, so callers
     * learn only success or failure. The cache is written only on success, and the new entry
     * replaces any earlier one with the same name.
     */
    public boolean createMqttClient(DataSourceDTO dsDTO){
        try {
            validateMqttConnectionParameters(dsDTO.getDataSourceValidationObject());

            MqttClientObject clientObject = createClient(dsDTO);
            LOG.info("connection success for MQTT Object" + clientObject.getTopic());
            mqttClientCacheService.getMqttObjectCache().put(dsDTO.getDataSourceValidationObject().getName(), clientObject);
            return true;
        }
        catch(Exception ex){
            LOG.error("Invalid MQTT Configuration", ": ", ex);
        }
        return false;
    }

    public MqttClientObject createClient(DataSourceDTO dataSourceDTO) throws ClientNotFoundException,
            MqttException, UnrecoverableKeyException, KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException,
            CertificateRetrievalException, NumberFormatException, EmptyTopicException
    {
        String clientId;
        // The client id is the name, cut to eight characters, followed by a 14-digit timestamp.
        // For example, "pumpstation" becomes "pumpstat" plus yyyyMMddHHmmss, so ids are at most 22
        // characters. Two clients with the same prefix created in the same second get the same id.
        if(dataSourceDTO.getDataSourceValidationObject().getName().length() <= 8){
            clientId = dataSourceDTO.getDataSourceValidationObject().getName() +new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
        }
        else{
            clientId = dataSourceDTO.getDataSourceValidationObject().getName().substring(0,8)+new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
        }
        MqttClient client;
        MqttConnectOptions connectOptions;
        if(isPubsubBridgeProtocols(dataSourceDTO.getDataSourceValidationObject())){ //If its a pubsub bridge device
            client = clientConnection.getMqttClient(0, mqtturl, clientId);
            String username;
            String password;

            // This comparison ignores case. The SSL check further down uses equals, so only the
            // exact spelling also turns on the certificate key store.
            if(mqtt_useridentitype.equalsIgnoreCase("UsernamePasswordAndCertificate")) {
                username =  decryptUsernamePassword(mqttPubsubSSLUsername);
                password =  decryptUsernamePassword(mqttPubsubSSLPassword);
            }else {
                 username =  decryptUsernamePassword(mqttUserName);
                 password =  decryptUsernamePassword(mqttPassword);
            }

            connectOptions = getMqttConnectOptions(clientConnection, username, password);
        }
        else{
            client = clientConnection.getMqttClient(0, dataSourceDTO.getDataSourceValidationObject().getUrl(), clientId);

            String un = "";
            String pw = "";
            String[] mqttBrokerUrl = dataSourceDTO.getDataSourceValidationObject().getUrl().split("://")[1].split(":");
            if(dataSourceDTO.getDataSourceValidationObject().getAuthorizationObject() != null &&
                    dataSourceDTO.getDataSourceValidationObject().getAuthorizationObject().getUsername() != null &&
                    !dataSourceDTO.getDataSourceValidationObject().getAuthorizationObject().getUsername().isBlank()) {
                un = dataSourceDTO.getDataSourceValidationObject().getAuthorizationObject().getUsername();
            }
            else if ((mqttBrokerUrl[0].equals("127.0.0.1") || mqttBrokerUrl[0].equals("localhost")) && isFAMqttPort(mqttBrokerUrl)){
                un = decryptUsernamePassword(mqttUserName);
            }

            if(dataSourceDTO.getDataSourceValidationObject().getAuthorizationObject() != null &&
                    dataSourceDTO.getDataSourceValidationObject().getAuthorizationObject().getPassword() != null &&
                    !dataSourceDTO.getDataSourceValidationObject().getAuthorizationObject().getPassword().isBlank()) {
                // The source password is decrypted with the platform PEM key, while the source
                // user name is used as given.
                pw = decryptService.decryptTextUsingPlatformPEMKey(dataSourceDTO.getDataSourceValidationObject().getAuthorizationObject().getPassword());
            }
            else if ((mqttBrokerUrl[0].equals("127.0.0.1") || mqttBrokerUrl[0].equals("localhost")) && isFAMqttPort(mqttBrokerUrl)){
                pw = decryptUsernamePassword(mqttPassword);
            }

            connectOptions = getMqttConnectOptions(clientConnection, un, pw);
        }
        connectOptions.setAutomaticReconnect(true);

        if ((StringUtils.isNotBlank(dataSourceDTO.getDataSourceValidationObject().getUrl())
                && StringUtils.startsWithIgnoreCase(dataSourceDTO.getDataSourceValidationObject().getUrl(), "ssl://"))
                || (isPubsubBridgeProtocols(dataSourceDTO.getDataSourceValidationObject()) && mqtt_useridentitype.equals("UsernamePasswordAndCertificate"))) {
            String pathToKS = null;
            String certExt = null;
            String ksPW = null;
            // A certificate that CertificateManagementService knows is used only for non-bridge
            // sources. Bridge sources always use the file at mqtt_SSLCertificate with the pubsub
            // SSL password.
            if (certificateManagementService.getCertificateMap().containsKey(dataSourceDTO.getDataSourceValidationObject().getCertificateName()) &&
                    !isPubsubBridgeProtocols(dataSourceDTO.getDataSourceValidationObject())){
                File cert = certificateManagementService.getCertificate(dataSourceDTO.getDataSourceValidationObject().getCertificateName());
                pathToKS = cert.getAbsolutePath();
                certExt = certExtenstionFilter(FilenameUtils.getExtension(cert.getAbsolutePath()));
                ksPW = dataSourceDTO.getDataSourceValidationObject().getCertificatePw();
            }
            else if(isPubsubBridgeProtocols(dataSourceDTO.getDataSourceValidationObject())) {
                File cert = new File(mqtt_SSLCertificate);
                pathToKS = cert.getAbsolutePath();
                certExt = certExtenstionFilter(FilenameUtils.getExtension(cert.getAbsolutePath()));
                ksPW = mqttPubsubSSLPassword;
            }
            if (ksPW == null) ksPW = caFilePW;

            if (pathToKS == null) pathToKS = caFilePath;

            if (certExt == null) certExt = "PKCS12";

            Properties sslProperties = new Properties();
            sslProperties.put("com.ibm.ssl.keyStore", pathToKS);
            // One file and one password serve as both key store and trust store. The password is
            // always decrypted with the platform keys, so every source of ksPW must hold an
            // encrypted value.
            sslProperties.put("com.ibm.ssl.keyStorePassword", decryptService.decryptTextUsingPlatformKeys(ksPW));
            sslProperties.put("com.ibm.ssl.keyStoreType", certExt);
            sslProperties.put("com.ibm.ssl.trustStore", pathToKS);
            sslProperties.put("com.ibm.ssl.trustStorePassword", decryptService.decryptTextUsingPlatformKeys(ksPW));
            sslProperties.put("com.ibm.ssl.trustStoreType", certExt);

            connectOptions.setSSLProperties(sslProperties);
            connectOptions.setHttpsHostnameVerificationEnabled(false);
        }

        MqttCallback callback = callbackUtility.createCallback(dataSourceDTO);
        LOG.info("Connecting to Mqtt Server...");
        // Bridge sources with a blank topic subscribe to a topic equal to their name. Other
        // sources use their configured topic, which validation requires to be non-blank.
        String mqttTopic = (isPubsubBridgeProtocols(dataSourceDTO.getDataSourceValidationObject())
                && StringUtils.isBlank(dataSourceDTO.getDataSourceValidationObject().getMqttTopic()))
                ?
                dataSourceDTO.getDataSourceValidationObject().getName()
                :
                dataSourceDTO.getDataSourceValidationObject().getMqttTopic();
        return connectAndSubscribe(client, connectOptions, mqttTopic, callback);
    }

    /**
     * Needs a port after the host: a bare "localhost" gives a one-element array and returns false.
     */
    private boolean isFAMqttPort(String[] mqttBrokerUrl) {
        return mqttBrokerUrl.length > 1 && (mqttBrokerUrl[1].equals("8087") || mqttBrokerUrl[1].equals("8487"));
    }

    private MqttClientObject connectAndSubscribe(MqttClient client, MqttConnectOptions connectionOptions, String topic,
                                                 MqttCallback callback)
            throws NumberFormatException, EmptyTopicException, ClientNotFoundException, MqttException {
        // Connects first and then subscribes with the callback. The returned object keeps the
        // client, callback, options and topic, so attemptReconnect can repeat both steps.
        client.connect(connectionOptions);
        clientConnection.subscribeTopic(Integer.parseInt(qos), topic, client, callback);

        return new MqttClientObject(client, callback, connectionOptions, topic);
    }

    /**
     * Returns false for an empty client object or when connect or subscribe fails. It connects
     * only if the client is disconnected but always resubscribes, using the stored options, topic
     * and callback. A NumberFormatException from qos is not caught here.
     */
    public boolean attemptReconnect(MqttClientObject clientObject){
        try {
            if (!ObjectUtils.isNotEmpty(clientObject))
                return false;

            if(!clientObject.getMqttClient().isConnected()) {
                clientObject.getMqttClient().connect(clientObject.getMqttConnectionOptions());
            }

            clientConnection.subscribeTopic(Integer.parseInt(qos), clientObject.getTopic(), clientObject.getMqttClient(), clientObject.getMqttCallback());
            return true;
        } catch (EmptyTopicException | ClientNotFoundException | MqttException ex) {
            LOG.warn("Unable to connect to MQTT broker", ex.toString());
            return false;
        }
    }
    /**
     * A topic is required for non-bridge sources, and a URL only when the protocol is exactly
     * MQTT. Missing credentials are only logged. When SSL is enabled, a certificate name is
     * required. Each violation throws MqttConnectionParameterException, which createMqttClient
     * turns into false.
     */
    private void validateMqttConnectionParameters(DataSourceValidationDTO validationDTO) throws MqttConnectionParameterException {
        if(!isPubsubBridgeProtocols(validationDTO) && (validationDTO.getMqttTopic() == null || validationDTO.getMqttTopic().isBlank()))
            throw new MqttConnectionParameterException("Invalid MQTT Topic.");

        if(validationDTO.getCommunicationProtocol().equals(MQTT) && (validationDTO.getUrl() == null || validationDTO.getUrl().isBlank()))
            throw new MqttConnectionParameterException("Invalid MQTT URL.");

        if (validationDTO.getAuthorizationObject() == null || validationDTO.getAuthorizationObject().getUsername() == null || validationDTO.getAuthorizationObject().getUsername().isBlank())
            LOG.info("Mqtt Username not Provided");

        if (validationDTO.getAuthorizationObject() == null || validationDTO.getAuthorizationObject().getPassword() == null || validationDTO.getAuthorizationObject().getPassword().isBlank())
            LOG.info("Mqtt Password not Provided");

        if(validationDTO.isEnableSsl()){
            if(validationDTO.getCertificateName() == null || validationDTO.getCertificateName().isBlank())
                throw new MqttConnectionParameterException("Invalid SSL Configuration");
        }
    }

    /**
     * Every extension maps to PKCS12, so the key store type is PKCS12 whatever the file is named.
     */
    private String certExtenstionFilter(String extension) {
        String ext;
        switch(extension){
            case "p12":
                ext = "PKCS12";
                break;
            default:
                ext = "PKCS12";
        }
        return ext;
    }
    /**
     * A null communication protocol throws NullPointerException here, and the exception reaches
     * the caller.
     */
    private boolean isPubsubBridgeProtocols(DataSourceValidationDTO dataSourceValidationDTO){
        return (dataSourceValidationDTO.getCommunicationProtocol().equalsIgnoreCase(OPCUA)
                || dataSourceValidationDTO.getCommunicationProtocol().equalsIgnoreCase(OPCDA)
                || dataSourceValidationDTO.getCommunicationProtocol().equalsIgnoreCase(MODBUSRTU)
                || dataSourceValidationDTO.getCommunicationProtocol().equalsIgnoreCase(MODBUSTCP));
    }

    private MqttConnectOptions getMqttConnectOptions(MqttClientConnection connection, String username, String password) throws UnrecoverableKeyException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        return connection.getMqttConnectOption(false, username, password, timeout, keepAlive);
    }

    /**
     * Decrypts the user names and passwords that come from properties; source passwords go through
     * decryptTextUsingPlatformPEMKey instead.
     */
    private String decryptUsernamePassword(String encryptedString){
        return decryptionService.decryptTextUsingPlatformKeys(encryptedString);
    }
}
