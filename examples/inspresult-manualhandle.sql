-- Result records of inspection bills: 1 superseded, 2 processing for 10 seconds, 3 processing for 2 minutes, 4 done.
insert into t_qcbd_inspresprolog (fid, fbillentity, fbillid, fbillno, foperation, ffeedback_status, fprocessstartdate) values
  (1, 'qcpp_manuinspec', 10, 'MI-10', 'audit', 'U', dateadd(second, -300, localtimestamp)),
  (2, 'qcpp_manuinspec', 10, 'MI-10', 'audit', 'P', dateadd(second, -10, localtimestamp)),
  (3, 'qcpp_manuinspec', 20, 'MI-20', 'audit', 'P', dateadd(second, -120, localtimestamp)),
  (4, 'qcpp_manuinspec', 30, 'MI-30', 'unaudit', 'S', dateadd(second, -5, localtimestamp));
