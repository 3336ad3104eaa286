/*
 * Boots the Spring Boot application, optionally with an embedded HSQL database server that lives
 * as long as the context. main builds the SpringApplication, registers two listeners through
 * addInitHooks, runs it, stores the resulting context in a static field and then calls init on the
 * ApplicationStarter bean taken from that context. The environment-prepared listener starts the
 * HSQL server with settings from fetchProperties before any beans are created, and the
 * context-closed listener stops it. Startup progress goes through logStartupMessage, which writes
 * to both standard output and the logger.
 */
package com.galrivio.dd.configuration;

import com.galrivio.dd.ruleengine.starter.ApplicationStarter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.Properties;

import org.hsqldb.Server;
import org.hsqldb.server.ServerAcl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.Banner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@SpringBootApplication
@EnableScheduling
@EnableTransactionManagement
@ComponentScan(basePackages = {"com.galrivio.ap.dacq.core",
        "com.galrivio.ap.components.mediaserver",
        "com.galrivio.ap.services.loginmodule",
        "com.galrivio.ap.services.configuration",
        "com.galrivio.ap.services.i18nl10n",
        "com.galrivio.ap.services.license",
        "com.galrivio.ap.services.decryption",
        "com.galrivio.ap.services.encryption",
        "com.galrivio.ap.services.geolocation",
        "com.galrivio.ap.decryptor",
        "com.galrivio.ap.encryptor",
        "com.galrivio.dd",
        "com.galrivio.il.commons.dao.hibernate.config.repository",
        "com.galrivio.ilcore.dao.hibernate",
        "com.galrivio.ilcore.dao.service.hibernate",
        "com.galrivio.ilcore.dao.hibernate.config.repository",
        "com.galrivio.bip.components.el.*",
        "com.galrivio.bip.components.nodered",
        "com.galrivio.ut.pubsub.*",
        "com.galrivio.bip.components.mqtt.client",
        "com.galrivio.ap.components.broker",
        "com.galrivio.ap.components.ruleEngine",
        "com.galrivio.ap.dataacquisitionandcontrol.configuration",
        "com.galrivio.bip.components.influx.client"})
@EnableJpaRepositories(basePackages = {"com.galrivio.dd.mysql", "com.galrivio.dd.dao", "com.galrivio.dd.preference.repository",
        "com.galrivio.dd.repository.image"})
@PropertySource({"file:./config/application.properties",
        "file:./config/global_settings.properties",
        "file:./config/ddMessages.properties",
        "file:./config/bip-services.properties",
        "file:./config/oee.properties",
        "file:./config/mqtt.properties",
        "file:./config/wibu.properties",
        "file:./config/mediaserverconfiguration.properties",
        "file:./config/configprops.json",
        "file:./config/sms.properties",
        "file:./config/email.properties",
        "file:./config/backupconfiguration.properties",
        "file:./config/tcpserver.properties",
        "file:./config/influx_database.properties"
})
public class Application {

    public static final Logger LOG = LoggerFactory.getLogger(Application.class);
    // Set once by main after run returns, so getContext returns null before startup finishes or
    // when run fails.
    private static ConfigurableApplicationContext context;
    public static String STARTING_DD_LOG_MESSAGE = "~~~~~~~~~~~~~~~~~~~~~~~ Starting Dynamic Dashboard ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~";
    public static String DD_STARTUP_LOG_MESSAGE = "~~~~~~~~~~~~~~~~~~~~~~ Dynamic Dashboard is Running ~~~~~~~~~~~~~~~~~~~~~~~~~~~~";
    public static String DD_STARTUP_ERRROR_LOG_MESSAGE = "-x-x-x-x-x-x-x-x-x-x-x-x- Dynamic Dashboard FAILED to startup and ecountered Errors. Contact ExampleVendor with logs for technical support -x-x-x-x-x-x-x-x-x-x-x-x-";

    // Shared by both listeners: the null check on start keeps a repeated environment event from
    // starting a second server, and the null check on close skips shutdown when the hsql profile
    // was not active.
    private static Server server = null;


    public static void main(String[] args) {

        logStartupMessage(STARTING_DD_LOG_MESSAGE, null);

        try {
            SpringApplication app = new SpringApplication(Application.class);
            // These system properties are set before run so the environment that run prepares sees
            // them: devtools restart is off and a bean defined twice may override the earlier
            // definition.
            System.setProperty("spring.devtools.restart.enabled", Boolean.FALSE.toString());
            System.setProperty("spring.main.allow-bean-definition-overriding", Boolean.TRUE.toString());
            app.setBannerMode(Banner.Mode.OFF);
            // Listeners must be added before run, because the environment-prepared event fires
            // early inside run.
            addInitHooks(app);
            setContext(app.run(args));

            logStartupMessage(DD_STARTUP_LOG_MESSAGE, null);

            // Runs only after the context has fully started; any exception from run or from init
            // lands in the catch, is logged with its stack trace, and main then returns.
            ApplicationStarter bean = getContext().getBean(ApplicationStarter.class);
            bean.init();
        } catch (Exception e) {
            logStartupMessage(DD_STARTUP_ERRROR_LOG_MESSAGE + "{}", e);

        }
    }

    static void addInitHooks(SpringApplication application) {
        application.addListeners((ApplicationListener<ApplicationEnvironmentPreparedEvent>) event -> {
            String activeProfiles = event.getEnvironment().getProperty("spring.profiles.active");
            // The check is a substring test on the whole value, so a list such as "dev,hsql" also
            // starts the server; if spring.profiles.active is not set, requireNonNull throws a
            // NullPointerException out of the listener.
            if (Objects.requireNonNull(activeProfiles).contains("hsql")) {
                LOG.error("Starting HSQL server...");
                if (server == null) {
                    server = new Server();
                    try {
                        server.setProperties(fetchProperties());
                        server.setSilent(true); // Set silent mode to suppress console output
                        // With silent mode and a null log writer the server prints nothing itself;
                        // its status reaches the log only through the lines around this block.
                        server.setLogWriter(null);
                        server.start();
                    } catch (IOException | ServerAcl.AclFormatException e) {
                        LOG.error("Error in Starting HSQL server {}", e.getMessage());
                    }
                    LOG.error("HSQL server started on Address {}", server.getAddress());
                }
            }
        });
        application.addListeners((ApplicationListener<ContextClosedEvent>) event -> {
            if (server != null) {
                LOG.error("Stopping HSQL server...");
                // Connections are signalled closed before stop and shutdown so connected clients
                // are released first.
                server.signalCloseAllServerConnections();
                server.stop();
                server.shutdown();
            }
        });
    }

    public static Properties fetchProperties() {
        Properties properties = new Properties();
        // The path is relative to the working directory, like the property sources listed on the
        // class.
        File file = new File("./config/hsql-server.properties");
        if (!file.exists()) {
            LOG.error("hsql-server.properties file not found ");
        }
        // A missing file also fails here with FileNotFoundException, which the catch logs, so the
        // method then returns an empty Properties instead of throwing.
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            LOG.error("Error Loading hsql-server.properties  {}", e.getMessage());
        }
        return properties;
    }

    private static void logStartupMessage(String message, Exception e) {
        System.out.println(message);
        if (e == null) {
            LOG.info(message); // Use LOG.info for success
        } else {
            LOG.error(message, e); // Use LOG.error for failure
        }
    }

    public static ConfigurableApplicationContext getContext() {
        return context;
    }

    private static void setContext(ConfigurableApplicationContext context) {
        Application.context = context;
    }
}
