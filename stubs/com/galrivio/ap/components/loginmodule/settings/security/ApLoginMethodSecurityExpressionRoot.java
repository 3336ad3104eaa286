// Plain stand-in for sign-in: the functions that the @PreAuthorize expressions call.
package com.galrivio.ap.components.loginmodule.settings.security;

import com.galrivio.ap.components.license.service.ILicenseService;

import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.expression.SecurityExpressionRoot;
import org.springframework.security.access.expression.method.MethodSecurityExpressionOperations;
import org.springframework.security.core.Authentication;

/**
 * Adds to Spring's functions (hasAuthority ...): hasAnyAccess('X'), true when the user holds
 * privilege X or FULL_ACCESS, and hasLicenseFeature('F') / hasLicenseFeature('F/sub'), answered
 * by the licence service.
 */
public class ApLoginMethodSecurityExpressionRoot extends SecurityExpressionRoot
		implements MethodSecurityExpressionOperations {

	private static final Logger LOG = LoggerFactory.getLogger(ApLoginMethodSecurityExpressionRoot.class);

	public static final String FULL_ACCESS = "FULL_ACCESS";

	private final Supplier<ILicenseService> licenseService;

	private Object filterObject;
	private Object returnObject;
	private Object target;

	public ApLoginMethodSecurityExpressionRoot(Authentication authentication,
			Supplier<ILicenseService> licenseService) {
		super(authentication);
		this.licenseService = licenseService;
	}

	/**
	 * @return whether the user holds one of the privileges, or FULL_ACCESS
	 */
	public boolean hasAnyAccess(String... privileges) {
		return hasAuthority(FULL_ACCESS) || hasAnyAuthority(privileges);
	}

	/**
	 * @param feature a licence feature, or "FEATURE/subFeature"
	 * @return whether the installed licence grants it
	 */
	public boolean hasLicenseFeature(String feature) {
		try {
			ILicenseService service = licenseService.get();
			if (service == null || feature == null) {
				return false;
			}
			int slash = feature.indexOf('/');
			if (slash < 0) {
				return service.hasFeature(feature);
			}
			return service.hasSubFeature(feature.substring(0, slash), feature.substring(slash + 1));
		} catch (RuntimeException e) {
			LOG.warn("Licence check of {} failed: {}", feature, e.getMessage());
			return false;
		}
	}

	@Override
	public void setFilterObject(Object filterObject) {
		this.filterObject = filterObject;
	}

	@Override
	public Object getFilterObject() {
		return filterObject;
	}

	@Override
	public void setReturnObject(Object returnObject) {
		this.returnObject = returnObject;
	}

	@Override
	public Object getReturnObject() {
		return returnObject;
	}

	void setThis(Object target) {
		this.target = target;
	}

	@Override
	public Object getThis() {
		return target;
	}
}
