-- Users of the Dynamic Dashboard in the login database (login.dd.user.script), run after
-- login-data.sql at every start; every statement may run again without harm.

-- Operators may read data sources, reports, the historian, health, media servers, components
-- and certificates; they may not list users.
INSERT IGNORE INTO ap_login_groups (group_name, description) VALUES
  ('Operators', 'Read access to the dashboard data');

INSERT IGNORE INTO ap_login_group_privileges (group_id, privilege_id)
  SELECT g.id, p.id FROM ap_login_groups g, ap_login_privileges p
  WHERE g.group_name = 'Operators'
    AND p.privilege_name IN ('READ_DATASOURCE', 'READ_REPORT', 'VIEW_HISTORIAN', 'SHOW_HEALTHSTATUS',
      'READ_MSCONFIGURATION', 'SHOW_COMPONENT', 'SHOW_CERTIFICATE');

-- operator / operator, stored as a BCrypt hash.
INSERT IGNORE INTO ap_login_users (id, username, password_hash, first_name, last_name, email, auth_provider, enabled) VALUES
  (2, 'operator', '$2a$10$k6Etw3yKGdn/Cy1XLYXbQeqJ5ZL5MVR6F47ZSTt9z57XtFZ6DjABG', 'Default', 'Operator', 'operator@localhost', 'LOCAL', TRUE);

-- The service user that the dashboard reset runs as. Its hash is of a random secret that was
-- thrown away, so nobody can sign in with it.
INSERT IGNORE INTO ap_login_users (id, username, password_hash, first_name, last_name, email, auth_provider, enabled) VALUES
  (3, 'sickservice', '$2a$10$PI9Zpt1c2TD.HMH7xggHF.XtXQPF5M2I8keYNPe8if5RiTuqBecE.', 'Service', 'User', NULL, 'LOCAL', TRUE);

INSERT IGNORE INTO ap_login_user_groups (user_id, group_id)
  SELECT u.id, g.id FROM ap_login_users u, ap_login_groups g
  WHERE u.username = 'operator' AND g.group_name = 'Operators';

INSERT IGNORE INTO ap_login_user_groups (user_id, group_id)
  SELECT u.id, g.id FROM ap_login_users u, ap_login_groups g
  WHERE u.username = 'sickservice' AND g.group_name = 'Administrators';
