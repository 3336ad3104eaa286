// Replacement for the maker's event-log library: JPA unit of the event-log database.
package com.galrivio.bip.components.el.config;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;

/**
 * Entity manager factory "elEntityManager" over the event-log database (bean elDataSource), for
 * code that wants an EntityManager there. It maps no entities and leaves the schema alone: the
 * event store itself works with plain SQL and creates its tables.
 */
@Configuration
public class ApELPersistenceConfiguration {

	@Bean(name = "elEntityManager")
	public LocalContainerEntityManagerFactoryBean elEntityManager(@Qualifier("elDataSource") DataSource elDataSource) {
		LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
		factory.setDataSource(elDataSource);
		factory.setPersistenceUnitName("el");
		factory.setPackagesToScan("com.galrivio.bip.components.el.dao.entity");
		factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
		return factory;
	}
}
