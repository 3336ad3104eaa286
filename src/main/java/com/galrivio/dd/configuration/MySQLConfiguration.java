/*
 * Builds the application's c3p0 connection pool from dd.db.* and c3p0.* properties, decrypting the
 * password with RSADecryptor. Before JPA starts, it runs SQL scripts against that pool in a fixed
 * order: stored procedures, the schema script, the login data script, then every release script
 * found on the classpath. The @DependsOn chain (dataSource, then initLoginData, then
 * entityManagerFactory) sets that order. The Hibernate-backed entity manager factory scans
 * com.galrivio.dd, and a JpaTransactionManager wraps it.
 */
package com.galrivio.dd.configuration;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.galrivio.ap.decryptor.rsa.RSADecryptor;

import java.beans.PropertyVetoException;
import java.io.IOException;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.orm.jpa.EntityManagerFactoryBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Primary;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternUtils;
import org.springframework.jdbc.datasource.init.DataSourceInitializer;
import org.springframework.jdbc.datasource.init.DatabasePopulator;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Configuration
@EnableTransactionManagement
public class MySQLConfiguration {

	private static final Logger logger = LoggerFactory.getLogger(MySQLConfiguration.class);

	@Autowired
	private Environment env;

	@Autowired
	private ResourceLoader resourceLoader;

	public LocalContainerEntityManagerFactoryBean enterpriseEntityManager(EntityManagerFactoryBuilder builder)
			throws IOException {
		// Inside a proxied @Configuration class, calling dataSource() returns the singleton pool
		// bean instead of building a second pool.
		return builder.dataSource(dataSource()).packages("com.galrivio.dd").build();

	}

	@Bean
	@Primary
	@DependsOn("initLoginData")
	public LocalContainerEntityManagerFactoryBean entityManagerFactory(EntityManagerFactoryBuilder builder)
			throws IOException {
		// Scans entities under com.galrivio.dd and forces Hibernate as the JPA provider.
		LocalContainerEntityManagerFactoryBean entityManagerFactory = builder.dataSource(dataSource())
				.packages("com.galrivio.dd").build();
		entityManagerFactory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
		return entityManagerFactory;
	}

	@Primary
	@Bean
	public DataSource dataSource() throws IOException {
		ComboPooledDataSource ddAppDataSource = new ComboPooledDataSource();
		try {
			// If the driver class is rejected, the error is only logged and the pool is still
			// built and returned without a driver set.
			ddAppDataSource.setDriverClass(env.getProperty("dd.db.driver"));
		} catch (PropertyVetoException e) {
			logger.error("Cannot load DD Application datasource driver {}", e);
		}
		ddAppDataSource.setJdbcUrl(env.getProperty("dd.db.url"));
		ddAppDataSource.setUser(env.getProperty("dd.db.username"));

		RSADecryptor rsaDecryptor = new RSADecryptor();
		// The property holds an encrypted value; only the decrypted text reaches the pool.
		String decryptedPassword = rsaDecryptor.rsaDecrypt(env.getProperty("dd.db.password"));
		ddAppDataSource.setPassword(decryptedPassword);

		// Integer.parseInt throws NumberFormatException on a missing (null) or non-numeric
		// property, which fails creation of this bean; the same holds for every c3p0.* value
		// below.
		ddAppDataSource.setMinPoolSize(Integer.parseInt(env.getProperty("c3p0.min_size")));
		ddAppDataSource.setMaxPoolSize(Integer.parseInt(env.getProperty("c3p0.max_size")));
		ddAppDataSource.setIdleConnectionTestPeriod(Integer.parseInt(env.getProperty("c3p0.idle_test_period")));
		ddAppDataSource.setMaxIdleTime(Integer.parseInt(env.getProperty("c3p0.timeout")));
		ddAppDataSource.setTestConnectionOnCheckout(true);
		ddAppDataSource.setMaxStatements(Integer.parseInt(env.getProperty("c3p0.max_statements")));
		ddAppDataSource.setDebugUnreturnedConnectionStackTraces(true);
		// A connection checked out for more than 120 seconds is reclaimed by c3p0, and the stack
		// trace of its checkout is logged because of the previous line.
		ddAppDataSource.setUnreturnedConnectionTimeout(120);
		ddAppDataSource.setAcquireRetryAttempts(Integer.parseInt(env.getProperty("c3p0.acquireRetryAttempts")));
		ddAppDataSource.setAcquireRetryDelay(Integer.parseInt(env.getProperty("c3p0.acquireRetryDelay")));
		ddAppDataSource.setCheckoutTimeout(Integer.parseInt(env.getProperty("c3p0.checkoutTimeout")));
		/*
		 * Transactions are managed by Spring, so pending work is not committed when a
		 * connection is closed.
		 */
		ddAppDataSource.setAutoCommitOnClose(false);
		return ddAppDataSource;
	}

	@Bean
	@DependsOn("dataSource")
	public DatabasePopulator initLoginData(DataSource dataSource) {
		/**
		 * Stored Procedures loading into DD Databases.
		 */
		ddStoredProceduresInitializer(dataSource);

		// dd.db.schema and dd.db.data are classpath paths; the schema script runs before the data
		// script so the data has tables to go into.
		Resource initSchema = new ClassPathResource(env.getProperty("dd.db.schema"));
		DatabasePopulator databasePopulator = new ResourceDatabasePopulator(initSchema);
		DatabasePopulatorUtils.execute(databasePopulator, dataSource);

		Resource logininitData = new ClassPathResource(env.getProperty("dd.db.data"));
		DatabasePopulator loginDatabasePopulator = new ResourceDatabasePopulator(logininitData);
		DatabasePopulatorUtils.execute(loginDatabasePopulator, dataSource);

		try {
			// Release scripts run last, after the base schema and data. A failure to resolve them
			// is logged and does not stop startup, but an SQL error inside a script still
			// propagates.
			schemaUpdater(dataSource);
		} catch (IOException e) {
			logger.error("Cannot update the schema with schemaupdater()", e);
		}
		// Returns the schema populator only so there is a bean named initLoginData for
		// entityManagerFactory to depend on.
		return databasePopulator;
	}

	@Primary
	@Bean(name = {"transactionManager", "TransactionManager"})
	public PlatformTransactionManager transactionManager(EntityManagerFactory entityManagerFactory){
		return new JpaTransactionManager(entityManagerFactory);
	}

	public void ddStoredProceduresInitializer(DataSource dataSource) {
		ResourceDatabasePopulator resourceDatabasePopulator = new ResourceDatabasePopulator();
		// Splits the script on "/" instead of ";", so statements with inner semicolons, such as
		// procedure bodies, stay whole.
		resourceDatabasePopulator.setSeparator("/");
		resourceDatabasePopulator.addScript(new ClassPathResource("/data/mysql/stored-procedures.sql"));
		DataSourceInitializer dataSourceInitializer = new DataSourceInitializer();
		dataSourceInitializer.setDataSource(dataSource);
		dataSourceInitializer.setDatabasePopulator(resourceDatabasePopulator);
		// Calling afterPropertiesSet runs the script immediately against the pool instead of
		// waiting for the container.
		dataSourceInitializer.afterPropertiesSet();
	}

	/**
	 * Schema updater method for support the mySQL Schema upgradation.
	 * 
	 * @param dataSource
	 * @throws IOException
	 */
	public void schemaUpdater(DataSource dataSource) throws IOException {
		ResourceDatabasePopulator resourceDatabasePopulator = new ResourceDatabasePopulator();
		ResourcePatternResolver resolver = ResourcePatternUtils.getResourcePatternResolver(resourceLoader);
		// classpath*: searches every classpath root, so matching files in any jar or directory are
		// all picked up, for example Release-2-1.sql; they run in the order the resolver returns
		// them.
		Resource[] scripts = resolver.getResources("classpath*:/data/mysql/Release-*-*.sql");

		// add all available release scripts
		resourceDatabasePopulator.addScripts(scripts);

		DataSourceInitializer dataSourceInitializer = new DataSourceInitializer();
		dataSourceInitializer.setDataSource(dataSource);
		dataSourceInitializer.setDatabasePopulator(resourceDatabasePopulator);
		dataSourceInitializer.afterPropertiesSet();
	}

}
