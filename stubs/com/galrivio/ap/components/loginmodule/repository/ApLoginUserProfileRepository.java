// Plain stand-in for sign-in: user profiles read from the login database with JDBC.
package com.galrivio.ap.components.loginmodule.repository;

import com.galrivio.ap.components.loginmodule.model.ApLoginUserProfileEntity;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Queries the table ap_login_users that data/login/login-data.sql creates.
 */
public class ApLoginUserProfileRepository implements IApLoginUserProfileRepository {

	private static final String SELECT_PROFILE = "SELECT id, username, first_name, last_name, email, "
			+ "auth_provider, enabled FROM ap_login_users";

	private static final RowMapper<ApLoginUserProfileEntity> PROFILE_MAPPER = ApLoginUserProfileRepository::mapProfile;

	private final JdbcTemplate jdbcTemplate;

	public ApLoginUserProfileRepository(DataSource loginDataSource) {
		this.jdbcTemplate = new JdbcTemplate(loginDataSource);
	}

	@Override
	public ApLoginUserProfileEntity findByUserId(Long userId) {
		if (userId == null) {
			return null;
		}
		return first(jdbcTemplate.query(SELECT_PROFILE + " WHERE id = ?", PROFILE_MAPPER, userId));
	}

	@Override
	public ApLoginUserProfileEntity findByUsername(String username) {
		if (username == null) {
			return null;
		}
		return first(jdbcTemplate.query(SELECT_PROFILE + " WHERE username = ?", PROFILE_MAPPER, username));
	}

	@Override
	public List<ApLoginUserProfileEntity> getAllProfiles(String authProvider) {
		return jdbcTemplate.query(SELECT_PROFILE + " WHERE auth_provider = ? AND enabled = TRUE ORDER BY id",
				PROFILE_MAPPER, authProvider);
	}

	/**
	 * @return every enabled profile, ordered by id
	 */
	public List<ApLoginUserProfileEntity> findAllEnabled() {
		return jdbcTemplate.query(SELECT_PROFILE + " WHERE enabled = TRUE ORDER BY id", PROFILE_MAPPER);
	}

	private static ApLoginUserProfileEntity first(List<ApLoginUserProfileEntity> profiles) {
		return profiles.isEmpty() ? null : profiles.get(0);
	}

	private static ApLoginUserProfileEntity mapProfile(ResultSet rs, int rowNum) throws SQLException {
		ApLoginUserProfileEntity profile = new ApLoginUserProfileEntity();
		profile.setId(rs.getLong("id"));
		profile.setUsername(rs.getString("username"));
		profile.setFirstName(rs.getString("first_name"));
		profile.setLastName(rs.getString("last_name"));
		profile.setEmail(rs.getString("email"));
		profile.setAuthProvider(rs.getString("auth_provider"));
		profile.setEnabled(rs.getBoolean("enabled"));
		return profile;
	}
}
