## 集群注册页：显示 serverName，嵌入 onlineLogWindow（定义 showOnlineLog），表格加载 serverConfig.ajax → listClusterReg
$!onlineLogWindow
var model = {
    serverName: '$!{serverName.replace('\', '\\').replace("'", "\'").replaceAll('\r?\n|\r', '\\n').replace('<', '\u003c')}'
};
document.title = '集群注册';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3><pre id="model"></pre><div id="list"></div>');
document.getElementById('model').textContent = JSON.stringify(model, null, 2);
jesTable('list', 'serverConfig.ajax?f=BSYS.0107.query', 'listClusterReg');
jesForm('测试节点状态', 'runTestClusterStatus.ajax?f=BSYS.0107', ['host', 'port', 'webAppName', 'innerIp']);
jesForm('线程心跳', 'monitorThreadInfo.ajax?f=BSYS.0107.threadInfo', []);
jesForm('设为主节点', 'clusterUpdateMaster.ajax?f=BSYS.0107.update', ['host', 'storePath']);
jesForm('修改节点', 'updateClusterReg.ajax?f=BSYS.0107.update', ['host', 'port', 'runMode', 'storePath', 'serverName', 'innerIp', 'outterIp']);
jesForm('连接的节点', 'getConnectServer.ajax?f=BSYS.0107.connect', []);
jesForm('解锁节点', 'deBlockServer.ajax?f=BSYS.0107', ['host', 'storePath']);
jesForm('删除节点', 'deleteClusterReg.ajax?f=BSYS.0107', ['host', 'storePath']);
jesForm('删除连接的节点', 'deleteConnectServer.ajax?f=BSYS.0107.deleteConnectServer', []);
jesForm('初始化节点连接', 'initConnectionServers.ajax?f=BSYS.0107.initConnectionServers', [], {log: true});
