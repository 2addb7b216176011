## Socket 服务页：显示 serviceNames、runStatusList、runStatusMap、allCluster（均为 Java 对象），表格加载 getSocketServerList.ajax → list
var model = {
    serviceNames: [#foreach($s in $serviceNames)'$!{s.serviceName.replace('\', '\\').replace("'", "\'").replaceAll('\r?\n|\r', '\\n').replace('<', '\u003c')}', #end],
    runStatusList: [#foreach($m in $runStatusList){key: '$!{m.DICT_KEY.replace('\', '\\').replace("'", "\'").replaceAll('\r?\n|\r', '\\n').replace('<', '\u003c')}', value: '$!{m.DICT_VALUE.replace('\', '\\').replace("'", "\'").replaceAll('\r?\n|\r', '\\n').replace('<', '\u003c')}'}, #end],
    runStatusMap: {#foreach($e in $runStatusMap.entrySet())'$!{e.key.replace('\', '\\').replace("'", "\'").replaceAll('\r?\n|\r', '\\n').replace('<', '\u003c')}': '$!{e.value.DICT_VALUE.replace('\', '\\').replace("'", "\'").replaceAll('\r?\n|\r', '\\n').replace('<', '\u003c')}', #end},
    allCluster: [#foreach($c in $allCluster)'$!{c.serverName.replace('\', '\\').replace("'", "\'").replaceAll('\r?\n|\r', '\\n').replace('<', '\u003c')}', #end]
};
document.title = 'Socket 服务';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3><pre id="model"></pre><div id="list"></div>');
document.getElementById('model').textContent = JSON.stringify(model, null, 2);
jesTable('list', 'getSocketServerList.ajax?f=BSYS.0501&start=0&limit=100', 'list');
jesForm('按条件查询', 'getSocketServerList.ajax?f=BSYS.0501', ['start=0', 'limit=100', 'f.SERVER_INFO:like'], {list: 'list', root: 'list'});
jesForm('启动', 'startSocketServer.do?f=BSYS.0501', ['serverName']);
jesForm('停止', 'stopSocketServer.do?f=BSYS.0501', ['serverName']);
jesForm('新增 Socket 服务', 'addSocketServer.ajax?f=BSYS.0501', ['serverHost', 'serverPort', 'clusterName', 'freeTime', 'threadCount', 'serverInfo', 'commandAnalysisService', 'protocolCodecFactory']);
jesForm('修改 Socket 服务', 'modifySocketServer.ajax?f=BSYS.0501', ['serverName', 'serverHost', 'serverPort', 'clusterName', 'freeTime', 'threadCount', 'serverInfo', 'commandAnalysisService', 'protocolCodecFactory']);
jesForm('删除 Socket 服务', 'deleteSocketServer.ajax?f=BSYS.0501', ['serverName']);
