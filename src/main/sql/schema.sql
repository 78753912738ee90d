-- Schema of the repository database (MariaDB / MySQL, InnoDB).
-- ad_*: administration tables; do_*: digital objects.

CREATE TABLE IF NOT EXISTS ad_producer (
  producerid VARCHAR(255) NOT NULL PRIMARY KEY,
  name VARCHAR(255) NOT NULL,
  address1 VARCHAR(255), address2 VARCHAR(255), city VARCHAR(255), state VARCHAR(255),
  postalcode VARCHAR(64), country VARCHAR(255),
  contactname VARCHAR(255), contacttitle VARCHAR(255), contactemail VARCHAR(255), contactphone VARCHAR(64)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS ad_role (
  roleid VARCHAR(255) NOT NULL PRIMARY KEY,
  description VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS ad_agreement (
  agreementid VARCHAR(255) NOT NULL PRIMARY KEY,
  producerid VARCHAR(255) NOT NULL,
  description VARCHAR(255),
  contactname VARCHAR(255), contacttitle VARCHAR(255), contactemail VARCHAR(255), contactphone VARCHAR(64)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS ad_access_group (
  accessgroupid VARCHAR(255) NOT NULL PRIMARY KEY,
  name VARCHAR(255) NOT NULL,
  agreementid VARCHAR(255) NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS ad_access_grp_attrib (
  accessgroupid VARCHAR(255) NOT NULL,
  seq INT NOT NULL,
  name VARCHAR(255) NOT NULL,
  qualifier VARCHAR(255),
  value TEXT NOT NULL,
  PRIMARY KEY (accessgroupid, seq)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS ad_access_grp_member (
  accessgroupid VARCHAR(255) NOT NULL,
  userid VARCHAR(255) NOT NULL,
  roleid VARCHAR(255) NOT NULL,
  PRIMARY KEY (accessgroupid, userid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS ad_service (
  serviceid VARCHAR(255) NOT NULL PRIMARY KEY,
  description VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS ad_user (
  userid VARCHAR(255) NOT NULL PRIMARY KEY,
  name VARCHAR(255) NOT NULL,
  password VARCHAR(255) NOT NULL,
  address1 VARCHAR(255), address2 VARCHAR(255), city VARCHAR(255), state VARCHAR(255),
  postalcode VARCHAR(64), country VARCHAR(255), email VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS ad_project (
  projectid VARCHAR(255) NOT NULL PRIMARY KEY,
  description VARCHAR(255),
  parent_projectid VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS ad_collection (
  collectionid VARCHAR(255) NOT NULL PRIMARY KEY,
  accessgroupid VARCHAR(255) NOT NULL,
  name VARCHAR(255),
  description VARCHAR(255),
  projectid VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS ad_system_admin (
  adminid VARCHAR(255) NOT NULL PRIMARY KEY,
  roleid VARCHAR(255) NOT NULL,
  name VARCHAR(255) NOT NULL,
  password VARCHAR(255) NOT NULL,
  email VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS ad_transaction (
  transactionid VARCHAR(255) NOT NULL PRIMARY KEY,
  targetid VARCHAR(255), versionid INT NOT NULL, fileid VARCHAR(255) NOT NULL,
  alttargetid VARCHAR(255), accessgroupid VARCHAR(255),
  status INT NOT NULL, statusmessage TEXT,
  serviceid VARCHAR(255) NOT NULL, api VARCHAR(255) NOT NULL, requesttype VARCHAR(255) NOT NULL,
  userid VARCHAR(255) NOT NULL, note TEXT, lotid VARCHAR(255),
  starttime VARCHAR(32), endtime VARCHAR(32), elapsetime INT,
  errordetail TEXT, extendedusermessage TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS do_digital_object (
  objectid VARCHAR(255) NOT NULL PRIMARY KEY,
  altobjectid VARCHAR(255) NOT NULL DEFAULT '',
  collectionid VARCHAR(255),
  serviceid VARCHAR(255),
  accessgroupid VARCHAR(255),
  timestamp TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  KEY (altobjectid, accessgroupid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS do_version (
  objectid VARCHAR(255) NOT NULL,
  versionid INT NOT NULL,
  versiondatetime VARCHAR(64) NOT NULL DEFAULT '',
  profilename VARCHAR(255),
  sip_metadata LONGTEXT,
  aip_metadata LONGTEXT,
  timestamp TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  PRIMARY KEY (objectid, versionid),
  FOREIGN KEY (objectid) REFERENCES do_digital_object (objectid) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS do_file (
  objectid VARCHAR(255) NOT NULL,
  versionid INT NOT NULL,
  seq INT NOT NULL,
  fileid VARCHAR(255),
  mimetype VARCHAR(255),
  uri TEXT,
  techinfo LONGTEXT,
  storageid VARCHAR(255),
  filesize BIGINT,
  checksum VARCHAR(255),
  checksumtype VARCHAR(64),
  usagetype VARCHAR(255),
  indexprofile INT,
  PRIMARY KEY (objectid, versionid, seq),
  FOREIGN KEY (objectid, versionid) REFERENCES do_version (objectid, versionid) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS do_dublincore (
  objectid VARCHAR(255) NOT NULL,
  versionid INT NOT NULL,
  seq INT NOT NULL,
  name VARCHAR(255),
  qualifier VARCHAR(255),
  value TEXT,
  PRIMARY KEY (objectid, versionid, seq),
  FOREIGN KEY (objectid, versionid) REFERENCES do_version (objectid, versionid) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS do_image_derivative (
  objectid VARCHAR(255) NOT NULL,
  versionid INT NOT NULL,
  imageid VARCHAR(255) NOT NULL,
  mimetype VARCHAR(255),
  x_axis INT,
  y_axis INT,
  image_base64 LONGBLOB,
  PRIMARY KEY (objectid, versionid, imageid),
  FOREIGN KEY (objectid, versionid) REFERENCES do_version (objectid, versionid) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
