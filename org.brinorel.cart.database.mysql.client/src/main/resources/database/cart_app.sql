-- The tables of schema cart_app, as the Hibernate mappings of org.brinorel.cart.dao and the program's own SQL use
-- them. Ids are the 32-character UUIDs Hibernate generates, user ids the logins. Names, numbers and birth dates of
-- residents, and assessment history values, are stored encrypted.

CREATE TABLE `application_property` (
	`name` VARCHAR(64) NOT NULL PRIMARY KEY,
	`value` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `security_role` (
	`id` VARCHAR(32) NOT NULL PRIMARY KEY,
	`description` VARCHAR(255) NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `provider` (
	`id` VARCHAR(32) NOT NULL PRIMARY KEY,
	`NAME` VARCHAR(255),
	`ADDRESS1` VARCHAR(255),
	`ADDRESS2` VARCHAR(255),
	`CITY` VARCHAR(255),
	`STATE_CD` VARCHAR(2),
	`POSTAL` VARCHAR(16),
	`TERMINATION_DATE` DATE,
	`FAC_ID` VARCHAR(32),
	`NPI` VARCHAR(32),
	`CCN` VARCHAR(32),
	`STATE_PROVIDER_NUMBER` VARCHAR(32),
	`PROVIDER_TYPE` VARCHAR(2),
	`SUBMISSION_REQUIREMENT_TYPE` VARCHAR(2),
	`CONTACT` VARCHAR(255),
	`PHONE` VARCHAR(32),
	`PHONE_EXT` VARCHAR(16),
	`AGENT_TAX_ID` VARCHAR(32),
	`AGENT_NAME` VARCHAR(255),
	`AGENT_CONTACT` VARCHAR(255),
	`AGENT_ADDRESS` VARCHAR(255),
	`AGENT_ZIP` VARCHAR(16),
	`AGENT_CITY` VARCHAR(255),
	`AGENT_STATE` VARCHAR(2),
	`AGENT_PHONE` VARCHAR(32),
	`AGENT_PHONE_EXT` VARCHAR(16),
	`CREATE_DATE` DATETIME,
	`CREATE_USER` VARCHAR(50),
	`UPDATE_DATE` DATETIME,
	`UPDATE_USER` VARCHAR(50)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `users` (
	`id` VARCHAR(50) NOT NULL PRIMARY KEY,
	`password` VARCHAR(255),
	`first_name` VARCHAR(255),
	`middle_name` VARCHAR(255),
	`last_name` VARCHAR(255),
	`email` VARCHAR(255),
	`phone` VARCHAR(32),
	`phone_ext` VARCHAR(16),
	`activation_date` DATE,
	`termination_date` DATE,
	`mds20_support` VARCHAR(1),
	`provider_id` VARCHAR(32),
	`security_role_id` VARCHAR(32) NOT NULL,
	`lock_counter` INT NOT NULL DEFAULT 0,
	`security_question_lock_counter` INT NOT NULL DEFAULT 0,
	`show_homescreen` TINYINT(1) NOT NULL DEFAULT 1,
	`create_date` DATETIME,
	`create_user` VARCHAR(50),
	`update_date` DATETIME,
	`update_user` VARCHAR(50),
	CONSTRAINT `users_provider` FOREIGN KEY (`provider_id`) REFERENCES `provider` (`id`),
	CONSTRAINT `users_role` FOREIGN KEY (`security_role_id`) REFERENCES `security_role` (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `patient` (
	`id` VARCHAR(32) NOT NULL PRIMARY KEY,
	`LAST_NAME` VARCHAR(255),
	`FIRST_NAME` VARCHAR(255),
	`MIDDLE_INIT` VARCHAR(255),
	`SUFFIX_CODE` VARCHAR(16),
	`SOCIAL_SEC_NUMBER` VARCHAR(255),
	`MEDICARE_NUMBER` VARCHAR(255),
	`MEDICAID_NUMBER` VARCHAR(255),
	`BIRTH_DT` VARCHAR(255),
	`BIRTH_SUBMIT_CODE` VARCHAR(2),
	`ETHNICITY_CD` VARCHAR(255),
	`GENDER_CD` VARCHAR(2),
	`INTERPRETER_NEEDED` VARCHAR(2),
	`PREFERRED_LANGUAGE` VARCHAR(255),
	`HIDE_RESIDENT` INT NOT NULL DEFAULT 0,
	`MARITAL_STATUS` VARCHAR(2),
	`URESID` VARCHAR(255),
	`FACSPECID` VARCHAR(255),
	`UNIT` VARCHAR(255),
	`MEDICAL_RECORD_NUMBER` VARCHAR(255),
	`ROOM_NUMBER` VARCHAR(255),
	`PREFERRED_NAME` VARCHAR(255),
	`LIFETIME_OCCUPATION` VARCHAR(255),
	`DOCIDCD` VARCHAR(255),
	`RSDNT_PROVIDER_ID` VARCHAR(255),
	`PROVIDER_ID` VARCHAR(32),
	`CREATE_DATE` DATETIME,
	`CREATE_USER` VARCHAR(50),
	`UPDATE_DATE` DATETIME,
	`UPDATE_USER` VARCHAR(50),
	CONSTRAINT `patient_provider` FOREIGN KEY (`PROVIDER_ID`) REFERENCES `provider` (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `topic` (
	`id` VARCHAR(32) NOT NULL PRIMARY KEY,
	`name` VARCHAR(255),
	`status` VARCHAR(32),
	`version` VARCHAR(16),
	`abstractor` VARCHAR(50),
	`patient_id` VARCHAR(32),
	`export_date` DATETIME,
	`admit_date` DATE,
	`total_abstraction_time` INT NOT NULL DEFAULT 0,
	`import_date` DATETIME,
	`mds2_rec_type` VARCHAR(16),
	`reab_complete_date` DATE,
	`discharge_date` DATE,
	`abstraction_date` DATE,
	`create_date` DATETIME,
	`create_user` VARCHAR(50),
	`update_date` DATETIME,
	`update_user` VARCHAR(50),
	`correction_number` VARCHAR(2),
	`target_date` DATE,
	`orig_id` VARCHAR(32),
	`topic_measure` VARCHAR(255),
	CONSTRAINT `topic_patient` FOREIGN KEY (`patient_id`) REFERENCES `patient` (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `answer` (
	`id` VARCHAR(32) NOT NULL PRIMARY KEY,
	`topic_id` VARCHAR(32) NOT NULL,
	`qcode` VARCHAR(64),
	`name` TEXT,
	`description` TEXT,
	`row_id` INT NOT NULL DEFAULT 0,
	`parent_qcode` VARCHAR(64),
	CONSTRAINT `answer_topic` FOREIGN KEY (`topic_id`) REFERENCES `topic` (`id`) ON DELETE CASCADE,
	INDEX `answer_topic_qcode` (`topic_id`, `qcode`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `measure` (
	`id` VARCHAR(32) NOT NULL PRIMARY KEY,
	`topic_id` VARCHAR(32) NOT NULL,
	`name` VARCHAR(255),
	`measure` VARCHAR(255),
	`value` VARCHAR(255),
	CONSTRAINT `measure_topic` FOREIGN KEY (`topic_id`) REFERENCES `topic` (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `assessment_determination` (
	`id` VARCHAR(32) NOT NULL PRIMARY KEY,
	`topic_id` VARCHAR(32) NOT NULL,
	`qcode` VARCHAR(64),
	`name` TEXT,
	`description` TEXT,
	CONSTRAINT `assessment_determination_topic` FOREIGN KEY (`topic_id`) REFERENCES `topic` (`id`) ON DELETE CASCADE,
	INDEX `assessment_determination_topic_qcode` (`topic_id`, `qcode`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `assessment_history` (
	`id` VARCHAR(32) NOT NULL PRIMARY KEY,
	`topic_id` VARCHAR(32) NOT NULL,
	`qcode` VARCHAR(64),
	`name` TEXT,
	`description` TEXT,
	CONSTRAINT `assessment_history_topic` FOREIGN KEY (`topic_id`) REFERENCES `topic` (`id`) ON DELETE CASCADE,
	INDEX `assessment_history_topic_qcode` (`topic_id`, `qcode`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `lock_table` (
	`id` VARCHAR(32) NOT NULL PRIMARY KEY,
	`user_id` VARCHAR(50),
	`table_name` VARCHAR(32),
	`table_key` VARCHAR(50),
	`lock_date` DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `audit_table` (
	`id` VARCHAR(32) NOT NULL PRIMARY KEY,
	`at_table` VARCHAR(32),
	`at_table_key` VARCHAR(50),
	`at_updated_user` VARCHAR(50),
	`at_updated_date` DATETIME,
	`at_event` VARCHAR(1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `patient_history` (
	`id` VARCHAR(32) NOT NULL PRIMARY KEY,
	`last_name` VARCHAR(255),
	`first_name` VARCHAR(255),
	`middle_name` VARCHAR(255),
	`suffix` VARCHAR(16),
	`social_sec_number` VARCHAR(255),
	`medicare_number` VARCHAR(255),
	`medicaid_number` VARCHAR(255),
	`birth_dt` VARCHAR(255),
	`birth_submit_code` VARCHAR(2),
	`ethnicity_cd` VARCHAR(255),
	`gender_cd` VARCHAR(2),
	`interpreter_needed` VARCHAR(2),
	`preferred_language` VARCHAR(255),
	`hide_resident` INT NOT NULL DEFAULT 0,
	`marital_status` VARCHAR(2),
	`uresid` VARCHAR(255),
	`facspecid` VARCHAR(255),
	`unit` VARCHAR(255),
	`medical_record_number` VARCHAR(255),
	`room_number` VARCHAR(255),
	`preferred_name` VARCHAR(255),
	`lifetime_occupation` VARCHAR(255),
	`docidcd` VARCHAR(255),
	`rsdnt_provider_id` VARCHAR(255),
	`create_date` DATETIME,
	`create_user` VARCHAR(50),
	`update_date` DATETIME,
	`update_user` VARCHAR(50)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `provider_history` (
	`id` VARCHAR(32) NOT NULL PRIMARY KEY
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `topic_history` (
	`id` VARCHAR(32) NOT NULL PRIMARY KEY
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `users_history` (
	`id` VARCHAR(50) NOT NULL PRIMARY KEY
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `isc_table` (
	`id` VARCHAR(32) NOT NULL PRIMARY KEY,
	`version` VARCHAR(16),
	`isc_label` VARCHAR(16),
	`facility_type` TINYINT,
	`obra` TINYINT,
	`pps` TINYINT,
	`omra` TINYINT,
	`sb_clinical_change` TINYINT,
	`entry_discharge_reporting` TINYINT,
	`snf_pps_part_a_discharge` TINYINT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `mds20_assessment_heading` (
	`id` INT NOT NULL PRIMARY KEY,
	`nh_sb_ind` VARCHAR(2),
	`aa8a` VARCHAR(2),
	`aa8b` VARCHAR(2),
	`description` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `exports` (
	`batch_id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	`export_des` VARCHAR(255),
	`export_loc` VARCHAR(1024),
	`export_date` DATETIME,
	`sub_type` VARCHAR(1),
	`mdsver` VARCHAR(16)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `prev_exp_list` (
	`batch_id` INT NOT NULL,
	`ass_id` VARCHAR(32) NOT NULL,
	`rfa` VARCHAR(255),
	`target_date` VARCHAR(16),
	`rugs` VARCHAR(255),
	`corr` VARCHAR(2),
	`fac_id` VARCHAR(32),
	PRIMARY KEY (`batch_id`, `ass_id`),
	CONSTRAINT `prev_exp_list_exports` FOREIGN KEY (`batch_id`) REFERENCES `exports` (`batch_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `grouper_config` (
	`id` VARCHAR(32) NOT NULL PRIMARY KEY,
	`settings_type` VARCHAR(1),
	`fac_id` VARCHAR(32),
	`start_date` DATE,
	`end_date` DATE,
	`calc` VARCHAR(16),
	`cmi` VARCHAR(255),
	`rug_version` VARCHAR(16),
	`model` VARCHAR(32),
	`internal` VARCHAR(1),
	`set_name` VARCHAR(255),
	`user_created` VARCHAR(1),
	`zvalue` VARCHAR(16),
	`nt` VARCHAR(16),
	`urban` VARCHAR(16),
	`rural` VARCHAR(16),
	`in_use` VARCHAR(1),
	`added` VARCHAR(1),
	`mcare` VARCHAR(32),
	`logic` VARCHAR(16),
	`mds_ver` VARCHAR(16),
	`grp_row` VARCHAR(16)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `grouper_config2` (
	`id` VARCHAR(32) NOT NULL PRIMARY KEY,
	`settings_type` VARCHAR(1),
	`fac_id` VARCHAR(32),
	`start_date` DATE,
	`end_date` DATE,
	`calc` VARCHAR(16),
	`cmi` VARCHAR(255),
	`rug_version` VARCHAR(16),
	`model` VARCHAR(32),
	`internal` VARCHAR(1),
	`set_name` VARCHAR(255),
	`user_created` VARCHAR(1),
	`urban` VARCHAR(16),
	`rural` VARCHAR(16),
	`in_use` VARCHAR(1),
	`added` VARCHAR(1),
	`abc` VARCHAR(16),
	`logic` VARCHAR(16),
	`mds_ver` VARCHAR(16)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `grouper_set` (
	`id` VARCHAR(32) NOT NULL PRIMARY KEY,
	`set_name` VARCHAR(255),
	`grp` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `cmi_custom` (
	`id` VARCHAR(32) NOT NULL PRIMARY KEY,
	`cmi_set` LONGBLOB
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `grouper_config_pdpm` (
	`id` VARCHAR(32) NOT NULL PRIMARY KEY,
	`provider_id` VARCHAR(32),
	`start_date` DATE,
	`end_date` DATE,
	`state_pdpm_obra_cd` TINYINT(1) NOT NULL DEFAULT 0,
	CONSTRAINT `grouper_config_pdpm_provider` FOREIGN KEY (`provider_id`) REFERENCES `provider` (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
