## 集群注册页：显示 serverName，嵌入 onlineLogWindow（定义 showOnlineLog），表格加载 serverConfig.ajax → listClusterReg
$!onlineLogWindow
var model = {
    serverName: '$!{serverName.replace('\', '\\').replace("'", "\'").replaceAll('\r?\n|\r', '\\n').replace('<', '\u003c')}'
};
document.title = '集群注册';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3><pre id="model"></pre><div id="list"></div>');
document.getElementById('model').textContent = JSON.stringify(model, null, 2);
jesTable('list', 'serverConfig.ajax?f=BSYS.0107.query', 'listClusterReg');
