/*
 * Seeds the login module's database at startup. Once injection finishes, the post-construct hook
 * loads the SQL script named by the dd.login.db.data property from the classpath. It then runs
 * that script against the data source qualified as loginModuleComponentDataSource.
 */
package com.galrivio.dd.configuration;

import com.galrivio.ap.services.decryption.service.IDecryptionService;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.datasource.init.DatabasePopulator;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

@Configuration
public class DynamicDashboardLoginDataConfiguration {
	
	public static final Logger LOG = LoggerFactory.getLogger(DynamicDashboardLoginDataConfiguration.class);
	
	@Autowired
	@Qualifier("loginModuleComponentDataSource")
	private DataSource loginDatasource;
	
	@Autowired
	private Environment env;
	
	@Autowired
	IDecryptionService decryptionService;
	
	
	@PostConstruct
	private void initLoginData() {
		// If dd.login.db.data is unset, the null path is rejected by ClassPathResource and context
		// startup fails.
		Resource logininitData = new ClassPathResource(env.getProperty("dd.login.db.data"));
		DatabasePopulator loginDatabasePopulator = new ResourceDatabasePopulator(logininitData);
		// This runs on every startup, so the script has to tolerate being re-run against a
		// database that persists. By default the first failing statement aborts population and the
		// exception stops the context.
		DatabasePopulatorUtils.execute(loginDatabasePopulator, loginDatasource);
	}

}
