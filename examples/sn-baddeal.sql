-- Bad-deal bill 10 (submitted) has rows 101 and 102 (102 split from 101), both from entry 501 of report bill 500.
insert into t_sfc_processreportbill (fid, fbillno, fbillstatus) values (500, 'RPT-500', 'C');
insert into t_qcpp_manubaddeal (fid, fbillno, fbillstatus) values (10, 'BD-10', 'B');
insert into t_qcpp_manubaddeal_e (fentryid, fid, fseq, fsrcbillentity, fsrcbillid, fsrcbillentryid, fbaseqty, fchkobjid, fchkobjentryid) values
  (101, 10, 1, 'sfc_processreportbill', 500, 501, 3, 700, 7001), (102, 10, 2, 'sfc_processreportbill', 500, 501, 0, 700, 7002);
insert into t_qcbd_insobj_qcpp (fid, fsrcentitynumber, fsrcbillid, fsrcentryid, fsbillid, fsbillentryid) values (700, 'sfc_processreportbill', 500, 501, 10, 101);
insert into t_qcbd_insobj_qcpp_e (fentryid, fid, fseq, fass_entity, fass_billid, fass_billentryid, fass_billstatus) values
  (7001, 700, 1, 'qcpp_manubaddeal', '10', '101', 'B'), (7002, 700, 2, 'qcpp_manubaddeal', '10', '102', 'B');
-- Serials: on the report SN1 passed; on row 101 SN2 failed and SN3 passed; row 102 has none yet.
insert into t_sbs_billsqnrelation (fid, fbilltype, fentrykey, fbillid, fentryid) values
  (1, 'sfc_processreportbill', 'entryentity', 500, 501), (2, 'qcpp_manubaddeal', 'materialentry', 10, 101);
insert into t_sbs_billsqnrelation_e (fentryid, fid, fseq, fsnnumber, finspecttype) values
  (1, 1, 1, 'SN1', 'PASS'), (2, 1, 2, 'SN2', ''), (3, 1, 3, 'SN3', ''), (4, 2, 1, 'SN1', ''), (5, 2, 2, 'SN2', 'FAIL'), (6, 2, 3, 'SN3', 'PASS');
insert into t_bd_snmainfile (fid, fnumber) values (901, 'SN1'), (902, 'SN2'), (903, 'SN3');
insert into t_bd_snmovetrack (fid, fbillid, fbillentryid) values (801, 500, 501);
insert into t_bd_snmovetrack_rel (fid, ftrackid, fsnmainfileid) values (1, 801, 901), (2, 801, 902), (3, 801, 903);
