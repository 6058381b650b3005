-- Seed users, each with its username as password. Added only to an empty table.
INSERT INTO "USER" (ID, USERNAME, PASSWORD, STATUS, FIRSTNAME, SURNAME)
SELECT * FROM (VALUES
    (1, 'alice', 92903040, 'ONLINE', 'Alice', 'Novak'),
    (2, 'bob', 97717, 'ONLINE', 'Bob', 'Svoboda'),
    (3, 'carol', 94431409, 'ONLINE', 'Carol', 'Dvorak'))
WHERE NOT EXISTS (SELECT 1 FROM "USER");
