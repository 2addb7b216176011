## 分布式作业注册页：显示 ssIds、dependTypeList、runConfig（JSON）与 djobReg_delButton（脚本文本），表格加载 dJobRegList.ajax → dJobs
var model = {
    ssIds: #if($ssIds)$ssIds#{else}null#end,
    dependTypeList: #if($dependTypeList)$dependTypeList#{else}null#end,
    runConfig: #if($runConfig)$runConfig#{else}null#end,
    djobReg_delButton: '$!{djobReg_delButton.replace('\', '\\').replace("'", "\'").replaceAll('\r?\n|\r', '\\n').replace('<', '\u003c')}'
};
document.title = '分布式作业注册';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3><pre id="model"></pre><div id="list"></div>');
document.getElementById('model').textContent = JSON.stringify(model, null, 2);
jesTable('list', 'dJobRegList.ajax?f=BSYS.0411.dJobRegList', 'dJobs');
jesForm('修改作业', 'updateDJobReg.ajax?f=BSYS.0411.updateDJobReg', ['djobId', 'ssId', 'djobName', 'djobService', 'djobMethod', 'schedulerConfig', 'planServer', 'enableFlag', 'djobDesc']);
jesForm('节点名', 'getServerName.ajax?f=BSYS.0411.getServerName', []);
jesForm('标志号列表', 'flagIdList.ajax?f=BSYS.0411.flagIdList', ['sql']);
jesForm('新增依赖', 'insertDependInfo.ajax?f=BSYS.0411.insertDependInfo', ['ssId', 'busId', 'forWhat', 'dependType', 'flagId', 'flagName']);
jesForm('查看依赖', 'selectBy3Key.ajax?f=BSYS.0411.selectBy3Key', ['ssId', 'busId', 'forWhat']);
jesForm('删除依赖', 'deleteDependInfo.ajax?f=BSYS.0411.deleteDependInfo', ['ssId', 'busId', 'forWhat', 'dependType', 'flagId']);
jesForm('运行日志', 'viewRunLog.ajax?f=BSYS.0411.viewRunLog', ['runningParams', 'ssId', 'djobId', 'dataDate']);
jesForm('作业锁', 'djobLockList.ajax?f=BSYS.0411.djobLockList', []);
jesForm('依赖是否满足', 'viewDependInfo.ajax?f=BSYS.0411.viewDependInfo', ['id', 'dataDate', 'ssId', 'forWhat']);
jesForm('删除作业实例', 'delDJobInstance.ajax?f=BSYS.0411.delDJobInstance', [], {json: '[{"djobId": "", "ssId": "", "dataDate": "", "runningParams": ""}]'});
jesForm('解锁作业', 'deblocking.ajax?f=BSYS.0411.deblocking', ['djobId', 'ssId', 'dataDate', 'runningParams', 'serverName']);
jesForm('作业实例', 'dJobInstanceList.ajax?f=BSYS.0411.dJobInstanceList', ['start=0', 'limit=100', 'f.DJOB_ID:eq', 'f.DATA_DATE:eq', 'f.RUN_STATUS:eq'], {list: 'instances', root: 'dJobInstances'});
jesForm('修改作业实例', 'updateDJobIntance.ajax?f=BSYS.0411.updateDJobIntance', ['djobId', 'ssId', 'dataDate', 'runningParams', 'planServer', 'planStart', 'runningServer', 'runStatus', 'startTime', 'endTime', 'feebackFlag', 'runMsg']);
jesForm('发布作业实例', 'issuedDjobInstance.ajax?f=BSYS.0411.issuedDjobInstance', ['djobId', 'dataDate', 'ssId', 'RunningServer', 'runningParams', 'planStart']);
jesForm('重启作业实例', 'restartServer.ajax?f=BSYS.0411.restartServer', ['djobId', 'dataDate', 'runningParams', 'runningServer']);
