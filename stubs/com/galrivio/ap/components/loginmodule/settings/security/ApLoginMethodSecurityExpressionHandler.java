// Plain stand-in for sign-in: makes the @PreAuthorize expressions use the login module's functions.
package com.galrivio.ap.components.loginmodule.settings.security;

import com.galrivio.ap.components.license.service.ILicenseService;

import java.util.function.Supplier;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.security.access.expression.method.DefaultMethodSecurityExpressionHandler;
import org.springframework.security.access.expression.method.MethodSecurityExpressionOperations;
import org.springframework.security.core.Authentication;

/**
 * Builds an {@link ApLoginMethodSecurityExpressionRoot} for each checked call.
 */
public class ApLoginMethodSecurityExpressionHandler extends DefaultMethodSecurityExpressionHandler {

	private final Supplier<ILicenseService> licenseService;

	public ApLoginMethodSecurityExpressionHandler(Supplier<ILicenseService> licenseService) {
		this.licenseService = licenseService;
	}

	@Override
	protected MethodSecurityExpressionOperations createSecurityExpressionRoot(Authentication authentication,
			MethodInvocation invocation) {
		ApLoginMethodSecurityExpressionRoot root = new ApLoginMethodSecurityExpressionRoot(authentication,
				licenseService);
		root.setThis(invocation.getThis());
		root.setPermissionEvaluator(getPermissionEvaluator());
		root.setTrustResolver(getTrustResolver());
		root.setRoleHierarchy(getRoleHierarchy());
		root.setDefaultRolePrefix(getDefaultRolePrefix());
		return root;
	}
}
