-- Seed data: the roles named in neptune_realm.properties and the administrator user (admin / admin).
INSERT INTO CMS_ROLE (ROLEID, ROLE_NAME, DESCRIPTION, HIDDEN)
    VALUES (nextval('CMS_ROLE_SEQ'), 'Administrator', 'System administrators, granted every permission', '0');
INSERT INTO CMS_ROLE (ROLEID, ROLE_NAME, DESCRIPTION, HIDDEN)
    VALUES (nextval('CMS_ROLE_SEQ'), 'Services', 'Services accounts, granted every permission', '0');
INSERT INTO CMS_USER (USERID, USERNAME, PASSWORD, PASSWORDMODIFIEDDATE, EXTERNALLYAUTHENTICATED,
                      FIRSTNAME, LASTNAME, EMAIL, ACTIVE, HIDDEN)
    VALUES (nextval('CMS_USER_SEQ'), 'admin', 'd033e22ae348aeb5660fc2140aec35850c4da997', now(), '0',
            'System', 'Administrator', 'admin@example.com', '1', '0');
INSERT INTO CMS_USERROLES (USERID, ROLEID)
    SELECT U.USERID, R.ROLEID FROM CMS_USER U, CMS_ROLE R WHERE U.USERNAME = 'admin' AND R.ROLE_NAME = 'Administrator';
