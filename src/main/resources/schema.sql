-- Import database (H2). Column names avoid words that H2 or other SQL dialects reserve
-- (desc, group, level, type, time, year): the mappers alias them back to the property names.

CREATE TABLE IF NOT EXISTS tbimp_plugin (
    id BIGINT PRIMARY KEY,
    name VARCHAR(200),
    plugin_group VARCHAR(100),
    class_name VARCHAR(500) NOT NULL,
    description VARCHAR(2000)
);

CREATE TABLE IF NOT EXISTS tbimp_schema (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(200),
    schema_type VARCHAR(100),
    plugin_id BIGINT,
    param_values CLOB,
    create_user VARCHAR(100),
    create_time TIMESTAMP,
    description VARCHAR(2000)
);

CREATE TABLE IF NOT EXISTS tbimp_task (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(200),
    description VARCHAR(2000),
    schema_id BIGINT,
    source_params CLOB,
    setting_params CLOB,
    create_time TIMESTAMP,
    create_user VARCHAR(100),
    status INT,
    prog_total BIGINT,
    prog_success BIGINT,
    prog_fail BIGINT,
    task_type VARCHAR(50),
    start_time TIMESTAMP,
    end_time TIMESTAMP,
    fail_msg CLOB
);

CREATE TABLE IF NOT EXISTS tbimp_taskdataunit (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    task_id BIGINT NOT NULL,
    unit_name VARCHAR(1000),
    status INT,
    prog_total BIGINT,
    prog_success BIGINT,
    prog_fail BIGINT,
    start_time TIMESTAMP,
    end_time TIMESTAMP,
    fail_msg CLOB
);
CREATE INDEX IF NOT EXISTS idx_tbimp_taskdataunit_task ON tbimp_taskdataunit (task_id);

CREATE TABLE IF NOT EXISTS tbimp_taskdata (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    data_name VARCHAR(1000),
    task_id BIGINT NOT NULL,
    task_unit_id BIGINT,
    ref_data_id BIGINT,
    status INT,
    prog_success BIGINT,
    prog_fail BIGINT,
    prog_total BIGINT,
    fail_msg CLOB,
    fail_code INT,
    start_time TIMESTAMP,
    end_time TIMESTAMP
);
CREATE INDEX IF NOT EXISTS idx_tbimp_taskdata_task ON tbimp_taskdata (task_id);
CREATE INDEX IF NOT EXISTS idx_tbimp_taskdata_unit ON tbimp_taskdata (task_unit_id);

CREATE TABLE IF NOT EXISTS tbimp_log (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    task_id BIGINT,
    ref_id BIGINT,
    log_level SMALLINT,
    log_type SMALLINT,
    log_time TIMESTAMP,
    content CLOB
);
CREATE INDEX IF NOT EXISTS idx_tbimp_log_ref ON tbimp_log (ref_id, log_type);

-- The ids below are those of the matching tbimp_taskdataunit / tbimp_taskdata rows.
CREATE TABLE IF NOT EXISTS tbimp_dataunit (
    id BIGINT PRIMARY KEY,
    task_id BIGINT,
    name VARCHAR(1000),
    code VARCHAR(200),
    path VARCHAR(2000)
);

CREATE TABLE IF NOT EXISTS tbimp_datavector (
    id BIGINT PRIMARY KEY,
    task_id BIGINT,
    unit_id BIGINT,
    name VARCHAR(1000),
    path VARCHAR(2000),
    dataset_name VARCHAR(200),
    xmin DOUBLE PRECISION,
    xmax DOUBLE PRECISION,
    ymin DOUBLE PRECISION,
    ymax DOUBLE PRECISION
);
CREATE INDEX IF NOT EXISTS idx_tbimp_datavector_task ON tbimp_datavector (task_id, dataset_name);

CREATE TABLE IF NOT EXISTS tbimp_dataraster (
    id BIGINT PRIMARY KEY,
    task_id BIGINT,
    unit_id BIGINT,
    name VARCHAR(1000),
    path VARCHAR(2000),
    dataset_name VARCHAR(200),
    xmin DOUBLE PRECISION,
    xmax DOUBLE PRECISION,
    ymin DOUBLE PRECISION,
    ymax DOUBLE PRECISION
);
CREATE INDEX IF NOT EXISTS idx_tbimp_dataraster_task ON tbimp_dataraster (task_id, dataset_name);

CREATE TABLE IF NOT EXISTS tbimp_datadatum (
    id BIGINT PRIMARY KEY,
    task_id BIGINT,
    unit_id BIGINT,
    name VARCHAR(1000),
    path VARCHAR(2000),
    dataset_name VARCHAR(200),
    file_data CLOB,
    xmin DOUBLE PRECISION,
    xmax DOUBLE PRECISION,
    ymin DOUBLE PRECISION,
    ymax DOUBLE PRECISION
);
CREATE INDEX IF NOT EXISTS idx_tbimp_datadatum_task ON tbimp_datadatum (task_id, dataset_name);

CREATE TABLE IF NOT EXISTS tbimp_datatile (
    id BIGINT PRIMARY KEY,
    task_id BIGINT,
    unit_id BIGINT,
    name VARCHAR(1000),
    path VARCHAR(2000),
    level_id INT,
    min_x VARCHAR(64),
    min_y VARCHAR(64),
    max_x VARCHAR(64),
    max_y VARCHAR(64)
);
CREATE INDEX IF NOT EXISTS idx_tbimp_datatile_task ON tbimp_datatile (task_id);

-- Spatial-data registry kept by InputSpatialDataService: one row per imported map frame.
CREATE TABLE IF NOT EXISTS tbimp_spatialdata (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    data_type VARCHAR(200),
    scale VARCHAR(200),
    spatial_ref VARCHAR(200),
    data_year VARCHAR(20),
    map_no VARCHAR(200),
    data_path VARCHAR(2000),
    db_key VARCHAR(200),
    physical_dataset_name VARCHAR(200),
    metadata_path VARCHAR(2000),
    status INT,
    input_time TIMESTAMP
);
-- A frame is identified by data type, scale, year and map number.
CREATE INDEX IF NOT EXISTS idx_tbimp_spatialdata_frame ON tbimp_spatialdata (map_no, data_type, scale, data_year);
