/*
 * Spring configuration that builds the embedded Tomcat factory, a client-certificate RestTemplate,
 * a task scheduler, a retry template and several service beans, with most settings taken from
 * @Value properties that carry defaults. servletContainer probes the HTTP and HTTPS ports with
 * isPortAvailable before adding connectors; when the HTTPS port is taken it logs, stops the FA
 * service through an operating-system command and ends the JVM. restOperations decrypts the
 * key-store password with the shared RSADecryptor when the encrypted flag is set and loads the key
 * store through getKeyStore as both trust and key material. The OEE beans exist only when
 * oee.enabled is "true".
 */
package com.galrivio.dd.configuration;

import com.galrivio.ap.decryptor.rsa.RSADecryptor;
import com.galrivio.dd.oee.OEEDataController;
import com.galrivio.dd.oee.OEELogicService;
import com.galrivio.dd.oee.OEEProperties;
import com.galrivio.dd.service.SQLScriptExectorService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;

import org.apache.catalina.connector.Connector;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.web.embedded.tomcat.TomcatConnectorCustomizer;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.retry.RetryOperations;
import org.springframework.retry.RetryPolicy;
import org.springframework.retry.backoff.FixedBackOffPolicy;
import org.springframework.retry.policy.SimpleRetryPolicy;
import org.springframework.retry.support.RetryTemplate;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.web.client.RestOperations;
import org.springframework.web.client.RestTemplate;

@Configuration
public class DDBeanFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(DDBeanFactory.class);
    /**
     * Static, so one decryptor serves both restOperations and getKeyStore.
     */
    private static final RSADecryptor RSA_DECRYPTOR = new RSADecryptor();


    @Value("${rest.client.ssl.key-store}")
    private String keyStoreFileName;

    @Value("${rest.client.ssl.key-store-password}")
    private String keyStorePassword;

    @Value("${rest.client.connection.timeout:30000}")
    private int connectionTimeOut;

    /**
     * Defaults to true, so the password is used as plain text only when this property is
     * explicitly false.
     */
    @Value("${rest.client.ssl.key-store-password.encrypted:true}")
    private boolean isPasswordEncrypted;

    @Value("${connection.request.timeout:20000}")
    private int connectionRequestTimeout;

    @Value("${request.connect.timeout:10000}")
    private int connectTimeout;

    @Value("${request.read.timeout:10000}")
    private int readTimeout;

    @Value("${maximum.connections:50}")
    private int maxConnections;

    @Value("${maximum.connections.route:50}")
    private int maxConnectionsPerRoute;

    @Value("${server.http.port:8093}")
    private int httpPort;

    /**
     * The main connector takes server.port; the separate HTTP connector uses server.http.port and
     * is added only when server.enable.http is true.
     */
    @Value("${server.port:8080}")
    private int httpsPort;

    @Value("${server.enable.http:false}")
    private boolean enableHttp;

    @Value("${fa.service.name}")
    private String faServiceName;

    @Value("${server.compression.enabled:true}")
    private boolean enableCompression;

    @Value("${server.compression.mime:text/html,text/xml,text/plain,text/css,text/javascript,application/javascript,application/json}")
    private String compressedMimeTypes;
    public String DD_STARTUP_PORT_BUSY_LOG_MESSAGE = "-x-x-x-x-x-x-x-x-x-x-x-x- Dynamic Dashboard FAILED to startup and ecountered Errors. Port is already in used by other application -x-x-x-x-x-x-x-x-x-x-x-x-";

    @Bean
    public TomcatServletWebServerFactory servletContainer() {
        TomcatServletWebServerFactory factory = new TomcatServletWebServerFactory();

        // Add additional connectors (HTTP) if enabled
        if (enableHttp && isPortAvailable(httpPort)) {
            LOGGER.info("HTTP port {} is available. Adding HTTP connector.", httpPort);
            factory.addAdditionalTomcatConnectors(createHttpConnector());
        } else {
            LOGGER.warn("HTTP port {} is not available or HTTP is disabled.", httpPort);
        }

        // Customize the main connector (HTTPS)
        if (isPortAvailable(httpsPort)) {
            LOGGER.info("HTTPS port {} is available. Adding HTTPS connector.", httpsPort);
            // The customizer runs when the factory creates its main connector and sets that
            // connector to httpsPort, 8080 by default.
            factory.addConnectorCustomizers((TomcatConnectorCustomizer) connector -> {
                connector.setPort(httpsPort);

            });
        } else {
            LOGGER.error("HTTPS port {} is not available.", httpsPort);
            logStartupMessage(DD_STARTUP_PORT_BUSY_LOG_MESSAGE, null);
            stopFAServices();
            // Reached while this bean is being created, so the JVM ends with status 1 before the
            // web server starts.
            System.exit(1);
        }
        return factory;
    }

    private void stopFAServices() {
        // The OS name picks the command: a name containing "win" uses the Windows service control
        // command, and names containing "nix", "nux" or "mac" use systemctl through sudo; any
        // other name throws UnsupportedOperationException, which the catch below logs like the
        // other failures.
        String OS_NAME = System.getProperty("os.name").toLowerCase();
        try {
            Process stopProcess;
            if (OS_NAME.contains("win")) {
                stopProcess = Runtime.getRuntime().exec("sc stop " + faServiceName);

            } else if (OS_NAME.contains("nix") || OS_NAME.contains("nux") || OS_NAME.contains("mac")) {
                stopProcess = Runtime.getRuntime().exec("sudo systemctl stop " + faServiceName);
            } else {
                throw new UnsupportedOperationException("Unsupported operating system: " + OS_NAME);
            }

            // Wait for the stop process to complete
            int stopExitCode = stopProcess.waitFor();

            if (stopExitCode == 0) {
                LOGGER.info("Service stopped successfully.");
            } else {
                LOGGER.info("Failed to stop service. Exit code: " + stopExitCode);
            }
        } catch (IOException | InterruptedException | UnsupportedOperationException e) {
            LOGGER.info("Error stopping service: " + e.getMessage());
        }

    }

    private void logStartupMessage(String message, Exception e) {
        System.out.println(message);
        if (e == null) {
            LOGGER.info(message); // Use LOGGER.info for success
        } else {
            LOGGER.error(message, e); // Use LOGGER.error for failure
        }
    }

    private Connector createHttpConnector() {
        Connector connector = new Connector("org.apache.coyote.http11.Http11NioProtocol");
        connector.setScheme("http");
        connector.setPort(httpPort);
        // Compression is on unless server.compression.enabled is false, and covers the MIME types
        // in compressedMimeTypes, text and JSON types by default.
        connector.setProperty("compression", enableCompression ? "on" : "off");
        connector.setProperty("compressableMimeType", compressedMimeTypes);
        return connector;
    }

    private boolean isPortAvailable(int port) {
        try (Socket socket = new Socket()) {
            // Availability is judged by trying to connect: if something on localhost accepts
            // within 1000 ms the port counts as taken, and any IOException, including a refused
            // connection or a timeout, counts as free.
            socket.connect(new InetSocketAddress("localhost", port), 1000);
            return false; // Port is in use
        } catch (IOException e) {
            return true; // Port is available
        }
    }

    @Bean(name = "ddRestTemplateOperations")
    public RestOperations restOperations() throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, CertificateException, FileNotFoundException, IOException, UnrecoverableKeyException {
        // The password must be resolved the same way here as in getKeyStore, because both the key
        // store file and the private keys inside it are opened with it.
        String password = isPasswordEncrypted ? RSA_DECRYPTOR.rsaDecrypt(keyStorePassword) : keyStorePassword;
        // getKeyStore is called twice, so the file is read and the password resolved once for the
        // trust material and again for the key material.
        SSLContext sslContext = new SSLContextBuilder().loadTrustMaterial(getKeyStore(), null).loadKeyMaterial(getKeyStore(), password.toCharArray()).build();
        SSLConnectionSocketFactory socketFactory = new SSLConnectionSocketFactory(sslContext);
        // The connection pool caps total connections at maxConnections and connections per route
        // at maxConnectionsPerRoute, both 50 by default.
        HttpClient httpClient = HttpClients.custom().setSSLSocketFactory(socketFactory).setMaxConnTotal(maxConnections).setMaxConnPerRoute(maxConnectionsPerRoute).build();
        HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory(httpClient);
        // Defaults: 20000 ms to obtain a pooled connection, 10000 ms to connect and 10000 ms to
        // read.
        factory.setConnectionRequestTimeout(connectionRequestTimeout);
        factory.setReadTimeout(readTimeout);
        factory.setConnectTimeout(connectTimeout);
        return new RestTemplate(factory);

    }

    public KeyStore getKeyStore() {
        if (!StringUtils.isEmpty(keyStoreFileName) && !StringUtils.isEmpty(keyStorePassword)) {
            // The file name is joined to the working directory from user.dir, so
            // "certs/client.jks" resolves to the certs folder under the directory the JVM was
            // started in.
            try (InputStream is = new FileInputStream(new File(System.getProperty("user.dir") + File.separator + keyStoreFileName))) {
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                String password = isPasswordEncrypted ? RSA_DECRYPTOR.rsaDecrypt(keyStorePassword) : keyStorePassword;
                keyStore.load(is, password.toCharArray());
                return keyStore;
            } catch (Exception e) {
                LOGGER.warn("error while loading the key store file; switching to HTTP only mode. Error: {}", e.getMessage());
                LOGGER.debug(e.getMessage(), e);
                return null;

            }
        }
        // Reached when the key store file name or password property is empty.
        LOGGER.warn("error while loading the key store file; switching to HTTP only mode");
        return null;
    }

    @Bean
    public TaskScheduler taskScheduler() {
        ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
        // Twenty threads, so at most twenty scheduled tasks run at the same time.
        scheduler.setPoolSize(20);
        return scheduler;
    }

    @Bean
    @ConditionalOnProperty(value = "oee.enabled", havingValue = "true")
    public OEEProperties oEEProperties() {
        return new OEEProperties();
    }

    @Bean
    @ConditionalOnProperty(value = "oee.enabled", havingValue = "true")
    public OEEDataController oEEDataController() {
        return new OEEDataController();
    }

    @Bean
    @ConditionalOnProperty(value = "oee.enabled", havingValue = "true")
    public OEELogicService oEELogicService() {
        return new OEELogicService();
    }

    @Bean
    @DependsOn("startupTasksService")
    public SQLScriptExectorService sQLScriptExectorService() {
        return new SQLScriptExectorService();
    }

    @Bean
    public HttpComponentsClientHttpRequestFactory clientHttpRequestFactory() {
        return new HttpComponentsClientHttpRequestFactory();
    }

    @Bean(name = "retryOperations")
    public RetryOperations retryTemplate() {
        // Three attempts in total, the first call included, retrying on any exception.
        RetryPolicy retryPolicy = new SimpleRetryPolicy(3);
        // With no period set, FixedBackOffPolicy waits its default of 1000 ms between attempts.
        FixedBackOffPolicy backOffPolicy = new FixedBackOffPolicy();
        RetryTemplate template = new RetryTemplate();
        template.setRetryPolicy(retryPolicy);
        template.setBackOffPolicy(backOffPolicy);
        return template;
    }
}
