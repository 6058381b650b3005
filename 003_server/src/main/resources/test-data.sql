-- The tests' users, each with its username as password, and a history whose newest row between
-- alpha_user and beta_user is "Carem ORRR CCCC" (dated ahead of the messages the tests write).
-- Added only to empty tables.
INSERT INTO "USER" (ID, USERNAME, PASSWORD, STATUS, FIRSTNAME, SURNAME)
SELECT * FROM (VALUES
    (1, 'alpha_user', -1212801524, 'ONLINE', 'Alpha', 'User'),
    (2, 'beta_user', 1632879802, 'ONLINE', 'Beta', 'User'),
    (3, 'gamma_user', -480665245, 'ONLINE', 'Gamma', 'User'))
WHERE NOT EXISTS (SELECT 1 FROM "USER");
INSERT INTO HISTORY (ID_FROM, ID_TO, MESSAGE, DATETIME)
SELECT * FROM (VALUES
    (1, 2, 'Ahoj', TIMESTAMP '2099-01-01 10:00:00'),
    (2, 1, 'Nazdar', TIMESTAMP '2099-01-01 10:01:00'),
    (1, 2, 'Carem ORRR CCCC', TIMESTAMP '2099-01-01 10:02:00'),
    (3, 1, 'Hi alpha', TIMESTAMP '2020-01-02 09:00:00'),
    (1, 3, 'Hi gamma', TIMESTAMP '2020-01-02 09:01:00'))
WHERE NOT EXISTS (SELECT 1 FROM HISTORY);
