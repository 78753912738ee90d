-- The rows a fresh system needs: a role, a system administrator and a service.
-- The password is stored as SecurityUtil.encrypt does: Base64 of the MD5 digest.
-- Change the administrator's password (Admin service, UpdateRow on systemadmin) after the first start.

SET @role = 'sysadmin', @roleDescription = 'System administrator';
PREPARE addRole FROM 'INSERT IGNORE INTO ad_role (roleid, description) VALUES (?, ?)';
EXECUTE addRole USING @role, @roleDescription;

SET @adminID = 'sysadmin', @adminName = 'System administrator', @password = 'sysadmin';
SET @passwordHash = TO_BASE64(UNHEX(MD5(@password)));
PREPARE addAdmin FROM 'INSERT IGNORE INTO ad_system_admin (adminid, roleid, name, password) VALUES (?, ?, ?, ?)';
EXECUTE addAdmin USING @adminID, @role, @adminName, @passwordHash;

SET @service = 'PRESERVE', @serviceDescription = 'Preservation repository';
PREPARE addService FROM 'INSERT IGNORE INTO ad_service (serviceid, description) VALUES (?, ?)';
EXECUTE addService USING @service, @serviceDescription;
