-- Seed rows the code names itself (idempotent: INSERT IGNORE keeps existing rows).
SET NAMES utf8mb4;

INSERT IGNORE INTO JES_INST (INST_ID, INST_NAME, PARENT_INST_ID, CREATE_TIME) VALUES ('0000', '总行', NULL, '1970-01-01');
INSERT IGNORE INTO JES_DEPARTMENT (DEPART_ID, DEPART_NAME) VALUES ('0000', '系统管理部');
INSERT IGNORE INTO JES_SUB_SYSTEM (SS_ID, SS_NAME, SS_SUBJECT, INST_CONFIRM_TIME) VALUES ('BSYS', '基础平台', 'SYS', '1970-01-01');
INSERT IGNORE INTO JES_USER (USER_ID, USER_CNAME, INST_ID, DEPART_ID) VALUES ('admin', '系统管理员', '0000', '0000');
INSERT IGNORE INTO JES_SS_ADMIN (SS_ID, USER_ID, ADMIN_LEVEL, TECH_ADMIN, BUS_ADMIN) VALUES ('BSYS', 'admin', 1, 'Y', 'Y');
INSERT IGNORE INTO JES_DJOB_REG (DJOB_ID, SS_ID, DJOB_NAME, DJOB_SERVICE, DJOB_METHOD, ENABLE_FLAG) VALUES ('SocketServer_JOB', 'BSYS', 'Socket服务启停', 'socketServerService', 'runSocketServer', 'Y');
INSERT IGNORE INTO JES_DICTIONARY (DICT_ID, DICT_KEY, DICT_VALUE, DICT_SORT, SS_ID) VALUES
 ('BSYS_SOCKET_RUN_STATUS', 'RUNNING', '运行中', 1, 'BSYS'), ('BSYS_SOCKET_RUN_STATUS', 'NO_RUNNING', '未运行', 2, 'BSYS'),
 ('BSYS_SOCKET_RUN_STATUS', 'WAIT_RUNNING', '等待启动', 3, 'BSYS'), ('BSYS_SOCKET_RUN_STATUS', 'STOPPING', '停止中', 4, 'BSYS'),
 ('BSYS_SQL_EXE_STATUS', 'WAITING', '等待执行', 1, 'BSYS'), ('BSYS_SQL_EXE_STATUS', 'RUNNING', '执行中', 2, 'BSYS'),
 ('BSYS_SQL_EXE_STATUS', 'SUCCESS', '执行成功', 3, 'BSYS'), ('BSYS_SQL_EXE_STATUS', 'FAILED', '执行失败', 4, 'BSYS'),
 ('BSYS_SQL_EXE_STATUS', 'CANCELED', '已取消', 5, 'BSYS'),
 ('BSYS_SQL_MODEL', 'ALL', '全部SQL', 1, 'BSYS'), ('BSYS_SQL_MODEL', 'USER', '按用户', 2, 'BSYS'), ('BSYS_SQL_MODEL', 'THREAD', '按线程', 3, 'BSYS');
INSERT IGNORE INTO JES_BUTTON (SS_ID, BUTTON_KEY, BUTTON_TEXT, BUTTON_ICON) VALUES
 ('BSYS', 'cancelableSql.TestButton', '测试', 'icon-test'), ('BSYS', 'djobReg.DelButton', '删除', 'icon-delete'),
 ('BSYS', 'objIds.DelButton', '删除', 'icon-delete'), ('BSYS', 'threadMonitor.TestButton', '测试', 'icon-test');

-- One auto task per jes.pub.runtime.Runnable bean, disabled until an administrator enables it.
INSERT IGNORE INTO JES_AUTO_TASK (TASK_ID, TASK_NAME, TASK_DESC, TASK_TYPE, TASK_RUNNER, TASK_CONFIG, TASK_INSTANCE, ENABLE_FLAG, SERVER_NAME, RUN_LOCK) VALUES
 ('instChangeInformService', '机构变更通知', '通知各子系统业务管理员确认新机构', 'day', 'instChangeInformService', NULL, '00:00:00', 'N', 'master', 'N'),
 ('overTimeSendEmailsService', '超时消息邮件提醒', '未读消息超时后发送邮件', 'day', 'overTimeSendEmailsService', NULL, '00:00:00', 'N', 'master', 'N'),
 ('socketServerService', 'Socket服务状态整理', '重置失效的Socket服务运行状态', 'day', 'socketServerService', NULL, '00:00:00', 'N', 'master', 'N'),
 ('synViewTableDatasAutoTask', '视图数据同步', '同步视图转表的数据（配置为空则同步全部）', 'day', 'synViewTableDatasAutoTask', NULL, '00:00:00', 'N', 'master', 'N');
