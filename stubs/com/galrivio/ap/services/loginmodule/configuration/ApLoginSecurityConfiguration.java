// Plain stand-in for sign-in: HTTP Basic against the login database, and method security.
package com.galrivio.ap.services.loginmodule.configuration;

import com.galrivio.ap.components.license.service.ILicenseService;
import com.galrivio.ap.components.loginmodule.settings.security.ApLoginCustomUserDetailsService;
import com.galrivio.ap.components.loginmodule.settings.security.ApLoginMethodSecurityExpressionHandler;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.access.expression.method.MethodSecurityExpressionHandler;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.method.configuration.GlobalMethodSecurityConfiguration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;

/**
 * Every request needs HTTP Basic credentials of an enabled user of the login database, except the
 * public paths below. Without credentials (or with wrong ones) the answer is 401; an
 * {@code @PreAuthorize} check that fails answers 403.
 */
@Configuration
@EnableWebSecurity
public class ApLoginSecurityConfiguration {

	/** Paths that answer without credentials. */
	static final String[] PUBLIC_PATHS = { "/echo/unauth-body", "/image", "/images", "/widgets/clock/**",
			"/api/v1/global/configuration", "/metaInfo", "/v2/api-docs", "/swagger-ui/**", "/swagger-resources/**",
			"/error" };

	/**
	 * The login database stores BCrypt hashes.
	 */
	@Bean
	public PasswordEncoder apLoginPasswordEncoder() {
		return new BCryptPasswordEncoder();
	}

	@Bean
	public SecurityFilterChain apLoginSecurityFilterChain(HttpSecurity http,
			ApLoginCustomUserDetailsService userDetailsService, PasswordEncoder apLoginPasswordEncoder)
			throws Exception {
		DaoAuthenticationProvider provider = new DaoAuthenticationProvider();
		provider.setUserDetailsService(userDetailsService);
		provider.setPasswordEncoder(apLoginPasswordEncoder);
		http.csrf().disable()
				.sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS).and()
				.authenticationManager(new ProviderManager(provider))
				.authorizeRequests().antMatchers(PUBLIC_PATHS).permitAll().anyRequest().authenticated().and()
				.httpBasic();
		return http.build();
	}

	/**
	 * Switches on {@code @PreAuthorize} with the login module's expression functions.
	 */
	@Configuration
	@EnableGlobalMethodSecurity(prePostEnabled = true)
	public static class ApLoginMethodSecurityConfiguration extends GlobalMethodSecurityConfiguration {

		private ObjectProvider<ILicenseService> licenseService;

		@Autowired
		public void setLicenseService(ObjectProvider<ILicenseService> licenseService) {
			this.licenseService = licenseService;
		}

		@Override
		protected MethodSecurityExpressionHandler createExpressionHandler() {
			return new ApLoginMethodSecurityExpressionHandler(() -> licenseService.getIfAvailable());
		}
	}
}
