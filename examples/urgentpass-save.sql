-- Units pcs (1) and box (2); materials M1 and M2 count in pcs; 1 box of M1 is 12 pcs.
insert into t_bd_measureunits (fid, fnumber) values (1, 'pcs'), (2, 'box');
insert into t_bd_material (fid, fnumber, fbaseunit) values (1, 'M1', 1), (2, 'M2', 1);
insert into t_bd_measureunitconv (fid, fmaterial, funit, fbaseunit, frate) values (1, 1, 2, 1, 12);
-- Both bills come from report bill 500. Bill 10 is whole; bill 20 has a row without a material and a row without a unit.
insert into t_qcpp_urgentpass (fid, fbillno, fbillstatus) values (10, 'UP-10', 'A'), (20, 'UP-20', 'A');
insert into t_qcpp_urgentpass_e (fentryid, fid, fseq, fmaterialid, funit, fqty, fbaseunit, fbaseqty, fsrcbillentity, fsrcbillid, fsrcbillentryid) values
  (11, 10, 1, 1, 1, 5, 0, 0, 'sfc_processreportbill', 500, 501), (12, 10, 2, 1, 2, 2, 1, 0, 'sfc_processreportbill', 500, 502),
  (13, 10, 3, 2, 2, 3, 0, 0, 'sfc_processreportbill', 500, 503), (14, 10, 4, 1, 2, 2, 1, 7, 'sfc_processreportbill', 500, 504),
  (21, 20, 1, 0, 1, 1, 0, 0, 'sfc_processreportbill', 500, 505), (22, 20, 2, 1, 0, 1, 0, 0, 'sfc_processreportbill', 500, 506);
