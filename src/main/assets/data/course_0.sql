-- The sample event's course database (course_0.jet is made from this file with sqlite3).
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

INSERT INTO agenda VALUES
 ('ash14','s101','Opening Keynote: Ash Trees in a Changing Climate','2014-05-12','09:00','10:00','Hall A',
  'The meeting opens with a look at how ash forests respond to warmer, drier summers.','Ecology','','101'),
 ('ash14','s102','Emerald Ash Borer: Ten Years On','2014-05-12','10:30','11:30','Room 201',
  'Spread, monitoring and what has worked to slow the borer.','Pest Management','','102'),
 ('ash14','s103','Seed Banking for Ash Species','2014-05-12','10:30','11:30','Room 202',
  'Collecting and storing seed from surviving populations.','Ecology','','103'),
 ('ash14','s104','Biological Control Field Trials','2014-05-13','09:00','10:00','Room 201',
  'Results from three seasons of parasitoid releases.','Pest Management','','104'),
 ('ash14','s105','Urban Canopy Replacement','2014-05-13','10:30','11:30','Room 202',
  'Planning street-tree replacement where ash dominated.','Ecology','','105'),
 ('ash14','s105a','Case Study: Riverside Park','2014-05-13','10:30','11:00','Room 202',
  'One city''s replanting plan, year by year.','Ecology','s105','105a');
INSERT INTO agenda_metadata1_index VALUES ('ash14','s101','Plenary'),('ash14','s102','Workshop'),
 ('ash14','s103','Workshop'),('ash14','s104','Workshop'),('ash14','s105','Panel');
INSERT INTO agenda_metadata3_index VALUES ('ash14','s102','1.0'),('ash14','s104','1.0');
INSERT INTO agenda_person_index VALUES ('ash14','s101','p1'),('ash14','s102','p2'),('ash14','s103','p3'),
 ('ash14','s104','p2'),('ash14','s105','p1'),('ash14','s105','p3');
INSERT INTO agenda_media_index VALUES ('ash14','s101','m1'),('ash14','s102','m2');
INSERT INTO agenda_org_index VALUES ('ash14','s102','e3');

INSERT INTO speakers VALUES
 ('ash14','p1','Maria','Lindqvist','Professor of Forest Ecology','Northern University','http://127.0.0.1:8090/images/speakers/p1.png','http://127.0.0.1:8090/speakers/lindqvist.html','maria.lindqvist@example.org',
  'Maria studies how ash woodlands recover after disturbance.'),
 ('ash14','p2','David','Okafor','Entomologist','State Forestry Service','http://127.0.0.1:8090/images/speakers/p2.png','','david.okafor@example.org',
  'David leads the state''s borer monitoring program.'),
 ('ash14','p3','Helen','Park','Seed Conservation Officer','National Seed Bank','http://127.0.0.1:8090/images/speakers/p3.png','','helen.park@example.org',
  'Helen runs collection trips for threatened tree species.');
INSERT INTO speakers_metadata1_index VALUES ('ash14','p1','Academia'),('ash14','p2','Government'),('ash14','p3','Government');
INSERT INTO speakers_media_index VALUES ('ash14','p1','m1');

INSERT INTO members VALUES
 ('ash14','u1','Anna','Berg','Arborist','Green City Trees','','','anna.berg@example.org','Member since 2009.'),
 ('ash14','u2','Tom','Reyes','Park Manager','Riverside Parks','','','tom.reyes@example.org','Member since 2012.');

INSERT INTO exhibitors VALUES
 ('ash14','e1','TreeScan Instruments','Canopy imaging and tree health sensors.','Booth 12','http://127.0.0.1:8090/images/exhibitors/e1.png','Equipment'),
 ('ash14','e2','Forest Seed Supply','Certified native tree seed.','Booth 14','http://127.0.0.1:8090/images/exhibitors/e2.png','Nurseries'),
 ('ash14','e3','Arbor Care Tools','Pruning and injection equipment.','Booth 20','http://127.0.0.1:8090/images/exhibitors/e3.png','Equipment');
INSERT INTO exhibitors_booth_index VALUES ('ash14','e1','Booth 12'),('ash14','e2','Booth 14'),('ash14','e3','Booth 20');
INSERT INTO exhibitors_metadata1_index VALUES ('ash14','e1','National'),('ash14','e2','Midwest'),('ash14','e3','National');

INSERT INTO org VALUES ('ash14','e3','Arbor Care Tools','','Booth 20');

INSERT INTO maps VALUES ('ash14','Room 201','map1'),('ash14','Room 202','map1'),('ash14','Hall A','map2'),
 ('ash14','Booth 12','map2'),('ash14','Booth 14','map2'),('ash14','Booth 20','map2');
INSERT INTO mapfiles VALUES ('ash14','map1','Conference Center','images/map_center.png',0),
 ('ash14','map2','Exhibit Hall','http://127.0.0.1:8090/images/maps/map_hall.png',1);

INSERT INTO media (confid, mediaid, name, description, mediatype, mediaurl, position) VALUES
 ('ash14','m1','Keynote Slides','Slides from the opening keynote.','pdf','http://127.0.0.1:8090/media/keynote.pdf',0),
 ('ash14','m2','Borer Field Guide','Identification guide for the emerald ash borer.','pdf','http://127.0.0.1:8090/media/borer_guide.pdf',1),
 ('ash14','m3','Meeting Welcome Video','A short welcome from the program chair.','video','http://127.0.0.1:8090/media/welcome.mp4',2),
 ('ash14','m4','Ash Decline Slides','Survey results, one slide per season.','xpub','http://127.0.0.1:8090/media/xpub/ash_decline',3),
 ('ash14','m5','Poster Abstracts','Abstracts of the posters shown in Hall A over lunch on Monday.','int/html','',4),
 ('ash14','m6','Field Day Program','The bus schedule and stops of the Wednesday field day.','html','http://127.0.0.1:8090/media/field_day.html',5),
 ('ash14','m7','The Borer''s Life Cycle','A four-minute video from egg to adult.','youtube','http://127.0.0.1:8090/media/video/borer_lifecycle.html',6),
 ('ash14','m8','Ash Trees of North America','A field guide to the native ash species.','book','ash-trees-of-north-america.html',7);

INSERT INTO custom (confid, mediaid, name, description, mediatype, position) VALUES
 ('ash14','home','Home','<html><head><meta name="viewport" content="width=##DEVICE_WIDTH##"><style>
body { font-family: sans-serif; margin: 12px; } h2 { font-size: 15px; color: #2E5C8A; border-bottom: 1px solid #ccc; }
a { color: #000; text-decoration: none; } .home_session, .home_schedule_item { margin: 6px 0; }
</style></head><body>
<h1>Ash14 Annual Meeting</h1>
<h2>Alerts</h2>##ALERTS##
<h2>Starting soon</h2>##UPCOMING_SESSIONS##
<h2>My schedule today</h2>##SCHEDULED_SESSIONS##
<h2>Messages</h2>##MESSAGES##
<h2>Twitter</h2>##TWITTER_FEED##
##EMAIL_NOTES##
</body></html>','html',0),
 ('ash14','visitor','Visitor Information','<html><head><meta name="viewport" content="width=##DEVICE_WIDTH##"></head><body>
<h1>##TITLE##</h1>
<p>The registration desk in the Hall A foyer opens at 8:00 AM on both days. Bring your badge to every session.</p>
<p>Wi-Fi: network "Ash14", no password. Event code: ##CONFID##.</p>
<p><img src="##IMAGES_PATH##tab_maps_sta_b.png"> The rooms are on the map of the Conference Center.</p>
</body></html>','html',1);

-- The journal (J27): a row of type "pdf" per issue (title, its PDF file, cover), its articles name it in mediaicon.
-- Articles can be read up to their endtime.
INSERT INTO mediaext (confid, mediaid, name, starttime, endtime, description, mediatype, mediaurl, mediaimg, mediaicon, position) VALUES
 ('ash14','i5_1','Spring 2014: The Borer Years','2014-03-01','2014-12-31','Volume 5, issue 1 of the Ash Society Journal.','pdf',
  'http://127.0.0.1:8090/journal/v5n1.pdf','http://127.0.0.1:8090/journal/v5n1_cover.png','urn:norbera:all:issue:volissue:5:1',0),
 ('ash14','a5_1_1','Tracking the Borer by Satellite','2014-03-01','2014-12-31','Canopy loss seen from orbit marks new infestations early.','cache/html',
  'http://127.0.0.1:8090/journal/v5n1_a1.html','','urn:norbera:all:issue:volissue:5:1',1),
 ('ash14','a5_1_2','Trap Trees and Girdling','2014-03-01','2014-12-31','Girdled trap trees draw adult borers away from treated stands.','cache/html',
  'http://127.0.0.1:8090/journal/v5n1_a2.html','','urn:norbera:all:issue:volissue:5:1',2),
 ('ash14','i5_2','Summer 2014: Seed and Canopy','2014-06-01','2014-12-31','Volume 5, issue 2 of the Ash Society Journal.','pdf',
  'http://127.0.0.1:8090/journal/v5n2.pdf','http://127.0.0.1:8090/journal/v5n2_cover.png','urn:norbera:all:issue:volissue:5:2',3),
 ('ash14','a5_2_1','Storing Ash Seed for Decades','2014-06-01','2014-12-31','Dry, frozen seed keeps its germination for ten years.','cache/html',
  'http://127.0.0.1:8090/journal/v5n2_a1.html','','urn:norbera:all:issue:volissue:5:2',4),
 ('ash14','a5_2_2','Replanting the Street Canopy','2014-06-01','2014-12-31','Mixed plantings lose less canopy than one replacement species.','cache/html',
  'http://127.0.0.1:8090/journal/v5n2_a2.html','','urn:norbera:all:issue:volissue:5:2',5);

INSERT INTO timeblock VALUES
 ('ash14','t1','Morning Plenary','session','09:00','10:00','2014-05-12',0,1,'0','1','#2E5C8A',''),
 ('ash14','t2','Morning Workshops','session','10:30','11:30','2014-05-12',0,1,'0','1','#4A8A2E',''),
 ('ash14','t3','Field Reports','session','09:00','10:00','2014-05-13',0,1,'0','1','#8A4A2E',''),
 ('ash14','t4','Urban Forestry','session','10:30','11:30','2014-05-13',0,1,'0','1','#4A8A2E','');
INSERT INTO timeblock_category_index VALUES ('ash14','t1','Ecology'),('ash14','t2','Pest Management'),
 ('ash14','t2','Ecology'),('ash14','t3','Pest Management'),('ash14','t4','Ecology');
