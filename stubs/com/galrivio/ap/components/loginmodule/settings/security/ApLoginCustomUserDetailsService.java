// Plain stand-in for sign-in: users and their privileges from the login database, for Spring Security.
package com.galrivio.ap.components.loginmodule.settings.security;

import com.galrivio.ap.components.loginmodule.model.ApLoginUserProfileEntity;
import com.galrivio.ap.components.loginmodule.repository.IApLoginUserProfileRepository;

import java.util.List;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.authentication.AuthenticationCredentialsNotFoundException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

/**
 * A user's privileges are those of the groups the user belongs to. The signed-in user is the name
 * of the authentication in the SecurityContext, so a token set by code (such as the dashboard
 * reset's service user) counts as well; its privileges are read from the database by name.
 */
public class ApLoginCustomUserDetailsService implements IApLoginCustomUserDetailsService, UserDetailsService {

	private static final String SELECT_PRIVILEGES = "SELECT DISTINCT p.privilege_name FROM ap_login_users u "
			+ "JOIN ap_login_user_groups ug ON ug.user_id = u.id "
			+ "JOIN ap_login_group_privileges gp ON gp.group_id = ug.group_id "
			+ "JOIN ap_login_privileges p ON p.id = gp.privilege_id WHERE u.username = ?";

	private final JdbcTemplate jdbcTemplate;

	private final IApLoginUserProfileRepository userProfileRepository;

	public ApLoginCustomUserDetailsService(DataSource loginDataSource,
			IApLoginUserProfileRepository userProfileRepository) {
		this.jdbcTemplate = new JdbcTemplate(loginDataSource);
		this.userProfileRepository = userProfileRepository;
	}

	@Override
	public UserDetails loadUserByUsername(String username) {
		List<String> hashes = jdbcTemplate.queryForList(
				"SELECT password_hash FROM ap_login_users WHERE username = ? AND enabled = TRUE", String.class,
				username);
		if (hashes.isEmpty()) {
			throw new UsernameNotFoundException("Unknown user " + username);
		}
		return new User(username, hashes.get(0), getPrivileges(username).stream().map(SimpleGrantedAuthority::new)
				.collect(Collectors.toList()));
	}

	@Override
	public String getLoggedInUserName() {
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		if (authentication == null || authentication instanceof AnonymousAuthenticationToken) {
			return null;
		}
		return authentication.getName();
	}

	@Override
	public long getLoggedInUserId() {
		String userName = getLoggedInUserName();
		if (userName == null) {
			throw new AuthenticationCredentialsNotFoundException("Nobody is signed in");
		}
		ApLoginUserProfileEntity profile = userProfileRepository.findByUsername(userName);
		if (profile == null) {
			throw new UsernameNotFoundException("Unknown user " + userName);
		}
		return profile.getId();
	}

	@Override
	public boolean userHasAuthority(String authority, String userName) {
		return userName != null && authority != null && getPrivileges(userName).contains(authority);
	}

	private List<String> getPrivileges(String userName) {
		return jdbcTemplate.queryForList(SELECT_PRIVILEGES, String.class, userName);
	}
}
