-- The second event's course database (course_2.jet in package_2.zip is made from this file with sqlite3).
-- Every row carries confid = the event id (define EP_PROJECT_NAME).
CREATE TABLE agenda (confid TEXT, agendaid TEXT, title TEXT, date TEXT, start TEXT, stop TEXT, location TEXT,
  description TEXT, categoryid TEXT, parent TEXT DEFAULT '', sessnum TEXT, PRIMARY KEY (confid, agendaid));
CREATE TABLE agenda_metadata1_index (confid TEXT, agendaid TEXT, metaid1 TEXT);
CREATE TABLE agenda_metadata2_index (confid TEXT, agendaid TEXT, metaid2 TEXT);
CREATE TABLE agenda_metadata3_index (confid TEXT, agendaid TEXT, metaid3 TEXT);
CREATE TABLE agenda_person_index (confid TEXT, agendaid TEXT, personid TEXT);
CREATE TABLE agenda_media_index (confid TEXT, agendaid TEXT, mediaid TEXT);
CREATE TABLE agenda_org_index (confid TEXT, agendaid TEXT, orgid TEXT);
CREATE TABLE speakers (confid TEXT, personid TEXT, firstname TEXT, lastname TEXT, title TEXT, org TEXT, image TEXT,
  url TEXT, email TEXT, description TEXT, PRIMARY KEY (confid, personid));
CREATE TABLE speakers_metadata1_index (confid TEXT, personid TEXT, metaid1 TEXT);
CREATE TABLE speakers_metadata2_index (confid TEXT, personid TEXT, metaid2 TEXT);
CREATE TABLE speakers_media_index (confid TEXT, personid TEXT, mediaid TEXT);
CREATE TABLE members (confid TEXT, personid TEXT, firstname TEXT, lastname TEXT, title TEXT, org TEXT, image TEXT,
  url TEXT, email TEXT, description TEXT, PRIMARY KEY (confid, personid));
CREATE TABLE members_metadata1_index (confid TEXT, personid TEXT, metaid1 TEXT);
CREATE TABLE members_metadata2_index (confid TEXT, personid TEXT, metaid2 TEXT);
CREATE TABLE members_media_index (confid TEXT, personid TEXT, mediaid TEXT);
CREATE TABLE exhibitors (confid TEXT, exhibitorid TEXT, title TEXT, description TEXT, location TEXT, image TEXT,
  type TEXT, PRIMARY KEY (confid, exhibitorid));
CREATE TABLE exhibitors_metadata1_index (confid TEXT, exhibitorid TEXT, metaid1 TEXT);
CREATE TABLE exhibitors_metadata2_index (confid TEXT, exhibitorid TEXT, metaid2 TEXT);
CREATE TABLE exhibitors_metadata3_index (confid TEXT, exhibitorid TEXT, metaid3 TEXT);
CREATE TABLE exhibitors_metadata4_index (confid TEXT, exhibitorid TEXT, metaid4 TEXT);
CREATE TABLE exhibitors_booth_index (confid TEXT, exhibitorid TEXT, booth TEXT);
CREATE TABLE org (confid TEXT, orgid TEXT, title TEXT, image TEXT, location TEXT, PRIMARY KEY (confid, orgid));
CREATE TABLE maps (confid TEXT, location TEXT, mapid TEXT);
CREATE TABLE mapfiles (confid TEXT, mapid TEXT, name TEXT, path TEXT, position INTEGER);
CREATE TABLE media (confid TEXT, mediaid TEXT, name TEXT, starttime TEXT, endtime TEXT, description TEXT,
  mediatype TEXT, mediaurl TEXT, mediaimg TEXT, mediaicon TEXT, position INTEGER DEFAULT 0, active TEXT DEFAULT '1',
  color TEXT, width TEXT, height TEXT, edited INTEGER DEFAULT 0, added INTEGER DEFAULT 0, PRIMARY KEY (confid, mediaid));
CREATE TABLE media_metadata1_index (confid TEXT, mediaid TEXT, metaid1 TEXT);
CREATE TABLE media_metadata2_index (confid TEXT, mediaid TEXT, metaid2 TEXT);
CREATE TABLE media_metadata3_index (confid TEXT, mediaid TEXT, metaid3 TEXT);
CREATE TABLE custom (confid TEXT, mediaid TEXT, name TEXT, starttime TEXT, endtime TEXT, description TEXT,
  mediatype TEXT, mediaurl TEXT, mediaimg TEXT, mediaicon TEXT, position INTEGER DEFAULT 0, active TEXT DEFAULT '1',
  color TEXT, width TEXT, height TEXT, edited INTEGER DEFAULT 0, added INTEGER DEFAULT 0, PRIMARY KEY (confid, mediaid));
CREATE TABLE custom_metadata1_index (confid TEXT, mediaid TEXT, metaid1 TEXT);
CREATE TABLE custom_metadata2_index (confid TEXT, mediaid TEXT, metaid2 TEXT);
CREATE TABLE custom_metadata3_index (confid TEXT, mediaid TEXT, metaid3 TEXT);
CREATE TABLE mediaext (confid TEXT, mediaid TEXT, name TEXT, starttime TEXT, endtime TEXT, description TEXT,
  mediatype TEXT, mediaurl TEXT, mediaimg TEXT, mediaicon TEXT, position INTEGER DEFAULT 0, active TEXT DEFAULT '1',
  color TEXT, width TEXT, height TEXT, edited INTEGER DEFAULT 0, added INTEGER DEFAULT 0, PRIMARY KEY (confid, mediaid, mediaicon));
CREATE TABLE mediaext_metadata1_index (confid TEXT, mediaid TEXT, metaid1 TEXT);
CREATE TABLE mediaext_metadata2_index (confid TEXT, mediaid TEXT, metaid2 TEXT);
CREATE TABLE mediaext_metadata3_index (confid TEXT, mediaid TEXT, metaid3 TEXT);
CREATE TABLE timeblock (confid TEXT, timeblockid TEXT, name TEXT, type TEXT, starttime TEXT, endtime TEXT, date TEXT,
  colpos INTEGER, numcol INTEGER, edited TEXT, active TEXT, color TEXT, subtitle TEXT, PRIMARY KEY (confid, timeblockid));
CREATE TABLE timeblock_category_index (confid TEXT, timeblockid TEXT, category TEXT);
CREATE TABLE user (confid TEXT, userid TEXT, name TEXT, firstname TEXT, lastname TEXT, image TEXT, state TEXT,
  PRIMARY KEY (confid, userid));

INSERT INTO agenda VALUES
 ('oak15','q101','Opening Plenary: Oak Woodlands Today','2015-06-08','09:00','10:00','Hall B',
  'The state of oak woodlands across the region.','Woodland Ecology','','101'),
 ('oak15','q102','Acorn Crops and Wildlife','2015-06-09','10:30','11:30','Room 105',
  'How mast years shape the animals that depend on them.','Woodland Ecology','','102');
INSERT INTO agenda_person_index VALUES ('oak15','q101','q1'),('oak15','q102','q1');

INSERT INTO speakers VALUES
 ('oak15','q1','Rosa','Alvarez','Woodland Ecologist','Valley Conservancy','','','rosa.alvarez@example.org',
  'Rosa has surveyed oak regeneration for twenty years.');
