/*
 * Runs a configurable SQL script once per application run, on a background thread started by the
 * first ContextRefreshedEvent. The flag dd.execute-custom-sql enables it. The properties
 * dd.execute-custom-sql-datasource and dd.execute-custom-sql-path choose the DataSource bean name
 * and the classpath script. Unless dd.execute-custom-sql-repeat is true, a successful run writes
 * false for the flag into ./config/application.properties, so later starts skip the script.
 */
package com.galrivio.dd.service;

import com.galrivio.ap.fileutils.APFileUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.datasource.init.DatabasePopulator;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

@Configuration
public class SQLScriptExectorService implements ApplicationListener<ContextRefreshedEvent> {
	
	private static final Logger log = LoggerFactory.getLogger(SQLScriptExectorService.class);

	@Autowired
	@Qualifier("elDataSource")
	private DataSource elDatasource;

	@Autowired
	@Qualifier("loginModuleComponentDataSource")
	private DataSource loginDatasource;

	@Autowired
	@Qualifier("geolocationAppDataSource")
	private DataSource geoLocationDatasource;

	@Autowired
	@Qualifier("i18nl10nComponentDataSource")
	private DataSource i18nDatasource;

	@Autowired
	@Qualifier("ruleEngineComponentDataSource")
	private DataSource ruleEngineDataSource;

	@Autowired
	private ApplicationContext context;

	@Value("${dd.execute-custom-sql}")
	boolean executeSql;

	@Value("${dd.execute-custom-sql-datasource}")
	private String datasourceName;
	
	@Value("${dd.execute-custom-sql-path}")
	private String sqlPath;

	@Value("${dd.execute-custom-sql-repeat}")
	private boolean sqlRepeat;

	/**
	 * Guards against more than one ContextRefreshedEvent in the same run starting the script
	 * twice. It is only read and written on the event-publishing thread.
	 */
	private boolean triggered = false;

	private  PropertiesConfiguration properties;

	/*
	 * (non-Javadoc)
	 * @see
	 * org.springframework.context.ApplicationListener#onApplicationEvent(org.
	 * springframework.context.ApplicationEvent)
	 */
	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {

		if (executeSql && !triggered) {
			triggered = true;
			// The script runs off the event thread, so context startup is not blocked by the
			// five-second delay or the SQL execution.
			new Thread(() -> executeSQLScript()).start();
			log.info("************************** Triggered execution of SQL script {}", sqlPath);
		}
	}

	/**
	 * Executes the configured SQL script on the configured data source.
	 */
	public void executeSQLScript() {
		try {
			// The bean lookup and script execution wait for this delay. An interrupt skips them
			// entirely, because the catch below only logs.
			TimeUnit.SECONDS.sleep(5);
			// The bean is resolved by its configured name at run time rather than injected. An
			// unknown name or a non-DataSource bean throws a runtime exception that none of the
			// catches handle, which ends the thread.
			DataSource datasource = (DataSource) context.getBean(datasourceName);
			Resource initData = new ClassPathResource(sqlPath);
			DatabasePopulator databasePopulator = new ResourceDatabasePopulator(initData);
			DatabasePopulatorUtils.execute(databasePopulator, datasource);
			// The flag is persisted only after the script succeeded. A failed script leaves the
			// file unchanged, so the script is attempted again on the next start.
			if (!sqlRepeat) {
				properties = APFileUtils.getPropertiesConfigurationBuilder("./config/application.properties");
				// Only the file changes. The in-memory executeSql field keeps its value for the
				// rest of this run.
				properties.setProperty("dd.execute-custom-sql", false);
				APFileUtils.writeProperties(properties);
			}
		} catch (InterruptedException e) {
			log.error("Exception in sleep during SQL script execution");
		} catch (ConfigurationException e) {
			log.error("Unable to read/write ./config/application.properties file",e);
		} catch (IOException exception) {
			log.error("Exception in reading/writing the file");
		}
	}

}
