-- Stored procedures of the DD application database, run at every start with "/" as the
-- statement separator. The program calls none, so the script only checks the connection.
SELECT 1 FROM INFORMATION_SCHEMA.SCHEMATA WHERE 1 = 0
/
