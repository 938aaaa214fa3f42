-- Standard 1 has rows 11, 12, 13; standard 2 has row 21.
insert into t_qcbd_inspectstd (fid, fnumber, fbillstatus) values (1, 'STD-1', 'B'), (2, 'STD-2', 'B');
insert into t_qcbd_inspectstd_e (fentryid, fid, fseq, finspectitem) values
  (11, 1, 1, 'size'), (12, 1, 2, 'weight'), (13, 1, 3, 'colour'), (21, 2, 1, 'size');
-- Scheme 100 holds standard 1 flagged, with row 11 already, and again unflagged; scheme 200 holds it
-- unflagged; scheme 300 holds standard 2.
insert into t_qcbd_inspectpro (fid, fnumber) values (100, 'PRO-100'), (200, 'PRO-200'), (300, 'PRO-300');
insert into t_qcbd_inspectpro_e (fentryid, fid, fseq, finspectstd, fjoininspectflag) values
  (1001, 100, 1, 1, true), (1002, 100, 2, 1, false), (2001, 200, 1, 1, false), (3001, 300, 1, 2, true);
insert into t_qcbd_schemeproj (fdetailid, fentryid, fseq, fstdentryid, fimportseq) values (5001, 1001, 1, 11, 1);
