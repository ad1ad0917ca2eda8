-- Tables of the survey webapp's pages (MariaDB / MySQL).
-- Load with: mariadb survey < 003_survey/src/main/sql/schema.sql

-- survey.jsp: one row per survey, keyed by id; a <field>_timeSpent column per timed question.
DROP TABLE IF EXISTS tblsurvey;
CREATE TABLE tblsurvey (
  id INT NOT NULL PRIMARY KEY,
  name VARCHAR(255),
  comments TEXT,
  secret VARCHAR(255),
  likes INT,
  color INT,
  mood VARCHAR(64),
  rating INT,
  sport INT,
  size INT,
  zone VARCHAR(64),
  created DATETIME,
  visits INT NOT NULL DEFAULT 0,
  timeSpent INT,
  name_timeSpent INT,
  comments_timeSpent INT,
  secret_timeSpent INT,
  likes_timeSpent INT,
  color_timeSpent INT,
  mood_timeSpent INT,
  rating_timeSpent INT,
  sport_timeSpent INT,
  size_timeSpent INT,
  zone_timeSpent INT
);

-- The choices of survey.jsp's sport question.
DROP TABLE IF EXISTS tblchoice;
CREATE TABLE tblchoice (
  ChoiceID INT NOT NULL PRIMARY KEY,
  Title VARCHAR(64) NOT NULL
);
INSERT INTO tblchoice VALUES (1, 'Surfing'), (2, 'Sailing'), (3, 'Swimming');

-- login.jsp and members.jsp: the users; an IsAdmin of 1 lets a user see admin.jsp.
DROP TABLE IF EXISTS tblguestuser;
CREATE TABLE tblguestuser (
  UserID VARCHAR(64) NOT NULL PRIMARY KEY,
  Password VARCHAR(64),
  Email VARCHAR(255),
  IsAdmin INT NOT NULL DEFAULT 0
);
INSERT INTO tblguestuser VALUES ('admin', 'admin', NULL, 1);

-- The site's settings: its time zone and the domain of users' default email addresses.
DROP TABLE IF EXISTS tbladmin;
CREATE TABLE tbladmin (
  TimeZone VARCHAR(64),
  DefaultEmailDomain VARCHAR(255)
);
INSERT INTO tbladmin VALUES ('America/New_York', 'localhost');
