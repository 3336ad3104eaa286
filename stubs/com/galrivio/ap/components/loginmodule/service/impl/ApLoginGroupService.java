// Plain stand-in for sign-in: the user groups read from the login database with JDBC.
package com.galrivio.ap.components.loginmodule.service.impl;

import com.galrivio.ap.components.loginmodule.model.ApLoginGroupsEntity;
import com.galrivio.ap.components.loginmodule.service.IApLoginGroupService;
import com.galrivio.ap.global.model.IRuleEnginePostProcessor;

import java.util.List;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Queries the table ap_login_groups. Groups are not removed here, so the rule engine's hook is
 * only kept.
 */
public class ApLoginGroupService implements IApLoginGroupService {

	private static final Logger LOG = LoggerFactory.getLogger(ApLoginGroupService.class);

	private final JdbcTemplate jdbcTemplate;

	private volatile IRuleEnginePostProcessor ruleEnginePostProcessor;

	public ApLoginGroupService(DataSource loginDataSource) {
		this.jdbcTemplate = new JdbcTemplate(loginDataSource);
	}

	@Override
	public List<ApLoginGroupsEntity> getGroupsWithSuperAdmin() {
		return jdbcTemplate.query("SELECT id, group_name, description FROM ap_login_groups ORDER BY id",
				(rs, rowNum) -> {
					ApLoginGroupsEntity group = new ApLoginGroupsEntity();
					group.setId(rs.getLong("id"));
					group.setName(rs.getString("group_name"));
					group.setDescription(rs.getString("description"));
					return group;
				});
	}

	@Override
	public void setRuleEnginePostProcessor(IRuleEnginePostProcessor ruleEnginePostProcessor) {
		this.ruleEnginePostProcessor = ruleEnginePostProcessor;
		LOG.debug("Rule engine post-processor registered: {}", this.ruleEnginePostProcessor);
	}
}
