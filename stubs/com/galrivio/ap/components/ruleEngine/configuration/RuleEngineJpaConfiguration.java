// Replacement for the maker's rule-engine library: its own JPA unit over the rule-engine database.
package com.galrivio.ap.components.ruleEngine.configuration;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * The rule-engine entities live in the rule-engine database (bean ruleEngineComponentDataSource),
 * outside the main unit. Hibernate creates and updates their tables; no naming strategy is set, so
 * columns carry the field names. The dialect is detected from the connection.
 */
@Configuration
@EnableJpaRepositories(basePackages = "com.galrivio.ap.components.ruleEngine.repository",
		entityManagerFactoryRef = "ruleEngineEntityManagerFactory",
		transactionManagerRef = "ruleEngineTransactionManager")
public class RuleEngineJpaConfiguration {

	@Bean
	public LocalContainerEntityManagerFactoryBean ruleEngineEntityManagerFactory(
			@Qualifier("ruleEngineComponentDataSource") DataSource dataSource) {
		LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
		factory.setDataSource(dataSource);
		factory.setPersistenceUnitName("ruleEngine");
		factory.setPackagesToScan("com.galrivio.ap.components.ruleEngine.entity.hibernate");
		factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
		Map<String, Object> properties = new HashMap<>();
		properties.put("hibernate.hbm2ddl.auto", "update");
		factory.setJpaPropertyMap(properties);
		return factory;
	}

	@Bean
	public PlatformTransactionManager ruleEngineTransactionManager(
			@Qualifier("ruleEngineEntityManagerFactory") EntityManagerFactory entityManagerFactory) {
		return new JpaTransactionManager(entityManagerFactory);
	}
}
