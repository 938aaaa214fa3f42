-- Report bill 500 (audited) with entries 501 and 502; an inspection object for entry 501 exists already.
insert into t_sfc_processreportbill (fid, fbillno, fbillstatus) values (500, 'RPT-500', 'C');
insert into t_qcbd_insobj_qcpp (fid, fsrcentitynumber, fsrcbillid, fsrcentryid) values (700, 'sfc_processreportbill', 500, 501);
-- Inspection bills 10 (two rows, from 501 and 502) and 20 (one row from 501; row 2 has no source).
insert into t_qcpp_manuinspec (fid, fbillno, fbillstatus) values (10, 'MI-10', 'A'), (20, 'MI-20', 'A');
insert into t_qcpp_manuinspec_e (fentryid, fid, fseq, fsrcbillentity, fsrcbillid, fsrcbillentryid) values
  (101, 10, 1, 'sfc_processreportbill', 500, 501), (102, 10, 2, 'sfc_processreportbill', 500, 502),
  (201, 20, 1, 'sfc_processreportbill', 500, 501), (202, 20, 2, '', 0, 0);
-- The link tracker: inspection bills (table 2) come from the report (table 1).
insert into t_botp_tabledefine (fid, ftableid, fentitynumber) values (1, 1, 'sfc_processreportbill'), (2, 2, 'qcpp_manuinspec');
insert into t_botp_billtracker (fid, fttableid, ftbillid, fstableid, fsbillid) values (1, 2, 10, 1, 500), (2, 2, 20, 1, 500);
