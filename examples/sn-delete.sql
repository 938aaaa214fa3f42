-- Inspection bills 10, 20 and 30 have serial relations; a bad-deal bill 10 has one too.
insert into t_qcpp_manuinspec (fid, fbillno, fbillstatus) values (10, 'MI-10', 'A'), (20, 'MI-20', 'A'), (30, 'MI-30', 'A');
insert into t_qcpp_manuinspec_e (fentryid, fid, fseq) values (101, 10, 1), (201, 20, 1), (301, 30, 1);
insert into t_sbs_billsqnrelation (fid, fbilltype, fentrykey, fbillid, fentryid) values
  (1, 'qcpp_manuinspec', 'matintoentity', 10, 101), (2, 'qcpp_manuinspec', 'matintoentity', 20, 201),
  (3, 'qcpp_manuinspec', 'matintoentity', 30, 301), (4, 'qcpp_manubaddeal', 'materialentry', 10, 101);
insert into t_sbs_billsqnrelation_e (fentryid, fid, fseq, fsnnumber) values
  (1, 1, 1, 'SN1'), (2, 1, 2, 'SN2'), (3, 2, 1, 'SN3'), (4, 3, 1, 'SN4'), (5, 4, 1, 'SN1');
