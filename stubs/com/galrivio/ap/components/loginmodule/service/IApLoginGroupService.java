// Plain stand-in for sign-in: the user groups.
package com.galrivio.ap.components.loginmodule.service;

import com.galrivio.ap.components.loginmodule.model.ApLoginGroupsEntity;
import com.galrivio.ap.global.model.IRuleEnginePostProcessor;

import java.util.List;

/**
 * User groups of the login database.
 */
public interface IApLoginGroupService {

	/**
	 * @return every group, the administrators' group included
	 */
	List<ApLoginGroupsEntity> getGroupsWithSuperAdmin();

	/**
	 * Registers the rule engine's hook that is told when a group is removed.
	 */
	void setRuleEnginePostProcessor(IRuleEnginePostProcessor ruleEnginePostProcessor);
}
