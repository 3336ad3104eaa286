-- Login database of the sign-in stand-in: users, groups, privileges and their links.
-- Runs at every start (dd.login.db.data); every statement may run again without harm.

CREATE TABLE IF NOT EXISTS ap_login_users (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  username VARCHAR(100) NOT NULL,
  password_hash VARCHAR(100) NOT NULL,
  first_name VARCHAR(100),
  last_name VARCHAR(100),
  email VARCHAR(255),
  auth_provider VARCHAR(50) DEFAULT 'LOCAL' NOT NULL,
  enabled BOOLEAN DEFAULT TRUE NOT NULL,
  CONSTRAINT uq_ap_login_users_username UNIQUE (username)
);

CREATE TABLE IF NOT EXISTS ap_login_groups (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  group_name VARCHAR(100) NOT NULL,
  description VARCHAR(255),
  CONSTRAINT uq_ap_login_groups_name UNIQUE (group_name)
);

CREATE TABLE IF NOT EXISTS ap_login_privileges (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  privilege_name VARCHAR(100) NOT NULL,
  CONSTRAINT uq_ap_login_privileges_name UNIQUE (privilege_name)
);

CREATE TABLE IF NOT EXISTS ap_login_group_privileges (
  group_id BIGINT NOT NULL,
  privilege_id BIGINT NOT NULL,
  PRIMARY KEY (group_id, privilege_id)
);

CREATE TABLE IF NOT EXISTS ap_login_user_groups (
  user_id BIGINT NOT NULL,
  group_id BIGINT NOT NULL,
  PRIMARY KEY (user_id, group_id)
);

-- Every privilege that the @PreAuthorize expressions and the services' authority checks name.
INSERT IGNORE INTO ap_login_privileges (privilege_name) VALUES
  ('FULL_ACCESS'), ('LIST_USER'), ('LIST_GROUP'),
  ('MODIFY_GLOBALPREFERENCE'), ('DELETE_GLOBALPREFERENCE'),
  ('CREATE_DASHBOARD'), ('RENAME_DASHBOARD'), ('DELETE_DASHBOARD'), ('COPY_DASHBOARD'),
  ('IMPORT_DASHBOARD'), ('EXPORT_DASHBOARD'), ('SHAREUSERS_DASHBOARD'), ('UNSHAREUSERS_DASHBOARD'),
  ('CREATE_WIDGET'),
  ('READ_DATASOURCE'), ('CREATE_DATASOURCE'), ('MODIFY_DATASOURCE'), ('DELETE_DATASOURCE'), ('PUSH_DATA'),
  ('READ_REPORT'), ('CREATE_REPORT'), ('MODIFY_REPORT'), ('DELETE_REPORT'),
  ('VIEW_HISTORIAN'), ('EDIT_NOTES'), ('SHOW_HEALTHSTATUS'),
  ('READ_MSCONFIGURATION'), ('CREATE_MSCONFIGURATION'), ('EDIT_MSCONFIGURATION'), ('DELETE_MSCONFIGURATION'),
  ('SHOW_COMPONENT'), ('ADD_COMPONENT'), ('DELETE_COMPONENT'),
  ('SHOW_CERTIFICATE'), ('ADD_CERTIFICATE'), ('DELETE_CERTIFICATE'),
  ('CREATE_BACKUP'), ('RESTORE_BACKUP');

INSERT IGNORE INTO ap_login_groups (group_name, description) VALUES
  ('Administrators', 'Full access to every function');

INSERT IGNORE INTO ap_login_group_privileges (group_id, privilege_id)
  SELECT g.id, p.id FROM ap_login_groups g, ap_login_privileges p
  WHERE g.group_name = 'Administrators' AND p.privilege_name = 'FULL_ACCESS';

-- The default user (id 1): admin / admin, stored as a BCrypt hash.
INSERT IGNORE INTO ap_login_users (id, username, password_hash, first_name, last_name, email, auth_provider, enabled) VALUES
  (1, 'admin', '$2a$10$LEw/yBiNknQpZf/bwY2m3eSVCDW.h72yh3qyi3mmvJiV9c2Wwk/FG', 'Default', 'Administrator', 'admin@localhost', 'LOCAL', TRUE);

INSERT IGNORE INTO ap_login_user_groups (user_id, group_id)
  SELECT u.id, g.id FROM ap_login_users u, ap_login_groups g
  WHERE u.username = 'admin' AND g.group_name = 'Administrators';
