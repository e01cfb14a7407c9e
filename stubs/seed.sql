-- Seed of the SQL Server stand-in (SqlServerStandIn): the shop tables the app reads, with a few sample
-- products. Prices are in USD; SACONF.Factor is the exchange factor to bolívares.
CREATE TABLE SAPROD (
    CodProd VARCHAR(30) PRIMARY KEY, Descrip VARCHAR(120),
    Precio1 FLOAT, Precio2 FLOAT, Precio3 FLOAT, PrecioU FLOAT, PrecioU2 FLOAT, PrecioU3 FLOAT,
    EsExento SMALLINT, EsEmpaque SMALLINT
);
CREATE TABLE SAEXIS (CodProd VARCHAR(30), CodUbic VARCHAR(10), Existen FLOAT, ExUnidad FLOAT);
CREATE TABLE SACODBAR (CodBar VARCHAR(30) PRIMARY KEY, CodProd VARCHAR(30));
CREATE TABLE SACONF (NroSerial VARCHAR(40), Factor FLOAT);
CREATE TABLE SSUSRS (CodUsua VARCHAR(10) PRIMARY KEY, Descrip VARCHAR(60), Activo SMALLINT, Clave VARCHAR(40));

INSERT INTO SAPROD VALUES
    ('ARZ001', 'Arroz blanco 1 kg',       1.25, 1.20, 1.15, 0, 0, 0, 1, 0),
    ('ARZ002', 'Arroz integral 1 kg',     1.60, 1.55, 1.50, 0, 0, 0, 1, 0),
    ('HAR001', 'Harina de maíz 1 kg',     1.10, 1.05, 1.00, 0, 0, 0, 1, 0),
    ('ACE001', 'Aceite de girasol 1 L',   3.40, 3.30, 3.20, 0, 0, 0, 0, 0),
    ('REF024', 'Refresco cola 355 ml x24', 18.00, 17.50, 17.00, 0.80, 0.78, 0.75, 0, 1);
INSERT INTO SAEXIS VALUES
    ('ARZ001', '01', 120, 0), ('ARZ001', '02', 30, 0), ('ARZ002', '01', 45, 0),
    ('HAR001', '01', 200, 0), ('ACE001', '01', 0, 0), ('REF024', '01', 10, 240);
INSERT INTO SACODBAR VALUES
    ('7591234567890', 'ARZ001'), ('7590000000017', 'HAR001'), ('7591111111114', 'REF024');
INSERT INTO SACONF VALUES ('SN-2024-0001', 40.0);
INSERT INTO SSUSRS VALUES ('001', 'Administrador', 1, '1234'), ('002', 'Cajero', 1, '5678');
