## 数据源管理页：显示 subsystemSsId（Java 列表，键 SSID），表格加载 listDataSource.ajax → listDataSource
var model = {
    subsystemSsId: [#foreach($m in $subsystemSsId)'$!{m.SSID.replace('\', '\\').replace("'", "\'").replaceAll('\r?\n|\r', '\\n').replace('<', '\u003c')}', #end]
};
document.title = '数据源管理';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3><pre id="model"></pre><div id="list"></div>');
document.getElementById('model').textContent = JSON.stringify(model, null, 2);
jesTable('list', 'listDataSource.ajax?f=BSYS.0404', 'listDataSource');
