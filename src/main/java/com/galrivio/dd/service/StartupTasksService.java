/*
 * Runs startup work on each ContextRefreshedEvent, with no guard against repeats. It first
 * executes the SQL script named by login.dd.user.script against the login DataSource to create
 * default users. Then, if dd.reset.dashboards is true, it asks the dashboard import service to
 * reset dashboards for the fixed locale "en-us".
 */
package com.galrivio.dd.service;

import com.galrivio.dd.controller.exception.DDDataSourceException;
import com.galrivio.dd.controller.exception.DDReportException;

import java.io.IOException;

import javax.management.InvalidAttributeValueException;
import javax.sql.DataSource;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.datasource.init.DatabasePopulator;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.stereotype.Service;

@Service
public class StartupTasksService implements ApplicationListener<ContextRefreshedEvent> {

	private static final Logger log = LoggerFactory.getLogger(StartupTasksService.class);

	private static String locale = "en-us";

	@Autowired
	@Qualifier("loginModuleComponentDataSource")
	private DataSource loginDatasource;

	@Autowired
	private IDashboardImportService dashboardImportService;

	@Autowired
	private Environment env;

	/**
	 * Defaults to false when the property is absent, so dashboards are reset only when explicitly
	 * requested.
	 */
	@Value("${dd.reset.dashboards:false}")
	private  boolean resetDashboards;
	
	private void resetDashboardsIfNeeded() {
		log.info("Dashboards  reset flag {} !" ,resetDashboards);
		if (resetDashboards) {
			try {
				if (dashboardImportService.resetDashboard(locale)) {
					log.info("Dashboards  were reset Successfully!");
				} else {
					log.error("Dashboards reset failed!");
				}
			} catch (InvalidAttributeValueException | JSONException | IOException | DDDataSourceException
					| DDReportException e) {
				// Only the message is logged, without the stack trace, and startup continues
				// normally.
				log.error("Exception while trying to reset dashboard {}",e.getMessage());
			}
		}
	}

	/**
	 * Initialize default Users.
	 */
	public void createDefaultUsers() {
		// A missing login.dd.user.script property gives a null path, which ClassPathResource
		// rejects with an IllegalArgumentException.
		Resource logininitData = new ClassPathResource(env.getProperty("login.dd.user.script"));
		DatabasePopulator loginDatabasePopulator = new ResourceDatabasePopulator(logininitData);
		DatabasePopulatorUtils.execute(loginDatabasePopulator, loginDatasource);
		log.info("Successfully executed script to create default dd users");
	}

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		log.info("************************** DD Startup Tasks triggered");

		// User creation runs first. If the script fails, the exception leaves this method and the
		// dashboard reset does not run.
		createDefaultUsers();
		resetDashboardsIfNeeded();
		
	}
}
