// Replacement for the maker's platform data-source configuration: the named pools of the login,
// event-log, rule-engine, i18n and geolocation components.
package com.galrivio.ap.services.configuration;

import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * One pool per component. On MariaDB each URL names the component's own database; under the hsql
 * profile (platform.datasource.set-schema=true) they share one HSQL database and each pool's
 * connections get the component's schema as their default schema.
 */
@Configuration
public class PlatformDataSourceConfiguration {

	@Autowired
	private Environment env;

	@Bean
	public DataSource loginModuleComponentDataSource() throws SQLException {
		return pool("loginModuleComponent.database.url", "DD_SICK_AP_LOGIN");
	}

	@Bean
	public DataSource elDataSource() throws SQLException {
		return pool("eventLogging.db.url", "DD_SICK_AP_EL");
	}

	@Bean
	public DataSource ruleEngineComponentDataSource() throws SQLException {
		return pool("ruleEngineModuleComponent.database.url", "DD_SICK_AP_RULE_ENGINE");
	}

	@Bean
	public DataSource i18nl10nComponentDataSource() throws SQLException {
		return pool("i18nl10nComponent.database.url", "DD_SICK_AP_I18N");
	}

	@Bean
	public DataSource geolocationAppDataSource() throws SQLException {
		return pool("geolocationApp.database.url", "DD_SICK_AP_GEOLOCATION");
	}

	private DataSource pool(String urlKey, String schema) throws SQLException {
		HikariDataSource dataSource = new HikariDataSource();
		dataSource.setDriverClassName(env.getRequiredProperty("database.driver"));
		dataSource.setJdbcUrl(env.getRequiredProperty(urlKey));
		dataSource.setUsername(env.getRequiredProperty("database.username"));
		dataSource.setPassword(env.getProperty("database.password", ""));
		dataSource.setMaximumPoolSize(5);
		dataSource.setPoolName(schema);
		if (env.getProperty("platform.datasource.set-schema", Boolean.class, false)) {
			try (Connection connection = DriverManager.getConnection(dataSource.getJdbcUrl(),
					dataSource.getUsername(), dataSource.getPassword());
					Statement statement = connection.createStatement()) {
				statement.execute("CREATE SCHEMA IF NOT EXISTS " + schema);
			}
			dataSource.setSchema(schema);
		}
		return dataSource;
	}
}
