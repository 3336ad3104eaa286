-- The DD application's tables that the seed data needs before the entity manager starts; the
-- other entity tables are created by Hibernate (hbm2ddl update). Runs on MariaDB and HSQL.
CREATE TABLE IF NOT EXISTS ddpreferences (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    userId BIGINT,
    preferences LONGBLOB,
    isDeleted BOOLEAN DEFAULT FALSE,
    enabled BOOLEAN DEFAULT TRUE,
    createdBy VARCHAR(255),
    updatedBy VARCHAR(255),
    createdAt DATETIME,
    updatedAt DATETIME
);
