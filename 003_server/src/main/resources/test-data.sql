-- The tests' users, each with its username as password, and a history whose newest of the first
-- three rows is "Carem ORRR CCCC". Added only to empty tables.
INSERT INTO "USER" (ID, USERNAME, PASSWORD, STATUS, FIRSTNAME, SURNAME)
SELECT * FROM (VALUES
    (1, 'alpha_user', -1212801524, 'ONLINE', 'Alpha', 'User'),
    (2, 'beta_user', 1632879802, 'ONLINE', 'Beta', 'User'))
WHERE NOT EXISTS (SELECT 1 FROM "USER");
INSERT INTO HISTORY (ID_FROM, ID_TO, MESSAGE, DATETIME)
SELECT * FROM (VALUES
    (1, 2, 'Ahoj', TIMESTAMP '2020-01-01 10:00:00'),
    (2, 1, 'Nazdar', TIMESTAMP '2020-01-01 10:01:00'),
    (1, 2, 'Carem ORRR CCCC', TIMESTAMP '2020-01-01 10:02:00'))
WHERE NOT EXISTS (SELECT 1 FROM HISTORY);
