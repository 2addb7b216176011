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
