## 数据源管理页：显示 subsystemSsId（Java 列表，键 SSID），表格加载 listDataSource.ajax → listDataSource
var model = {
    subsystemSsId: [#foreach($m in $subsystemSsId)'$!{m.SSID.replace('\', '\\').replace("'", "\'").replaceAll('\r?\n|\r', '\\n').replace('<', '\u003c')}', #end]
};
document.title = '数据源管理';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3><pre id="model"></pre><div id="list"></div>');
document.getElementById('model').textContent = JSON.stringify(model, null, 2);
jesTable('list', 'listDataSource.ajax?f=BSYS.0404', 'listDataSource');
jesForm('修改数据源', 'editDataSource.ajax?f=BSYS.0404.edit', ['ssId', 'dsName', 'dsType', 'driverName', 'nameOrUrl', 'jdbcUsername', 'jdbcPassword', 'newPassword', 'enable', 'dbType', 'validTable', 'initialSize', 'maxActive', 'maxWait']);
jesForm('测试连接（jdbcText）', 'jdbcText.ajax?f=BSYS.0404', ['driverName', 'nameOrUrl', 'jdbcUsername', 'jdbcPassword', 'dsType']);
jesForm('表目录', 'getUserTableTree.ajax?f=BSYS.0404', ['driverName', 'nameOrUrl', 'jdbcUsername', 'jdbcPassword', 'dsType', 'searchText', 'dbType']);
jesForm('SQL 控制台', 'sqlQuery.ajax?f=BSYS.0404', ['sql', 'driverName', 'nameOrUrl', 'jdbcUsername', 'jdbcPassword', 'dsType', 'maxTotal=100']);
jesForm('测试连接', 'testDatabaseConnection.ajax?f=BSYS.0404', ['driverName', 'nameOrUrl', 'jdbcUsername', 'jdbcPassword', 'dsType']);
jesForm('新增数据源', 'addDatabase.ajax?f=BSYS.0404.add', ['ssId', 'dsName', 'dsType', 'driverName', 'nameOrUrl', 'jdbcUsername', 'jdbcPassword', 'enable', 'dbType', 'validTable', 'initialSize', 'maxActive', 'maxWait']);
jesForm('上传 BLOB', 'updateFile.do?f=BSYS.0404.updata', ['sql', 'field', '@update_file']);
jesForm('下载 BLOB', 'downloadFile.ajax?f=BSYS.0404.download', ['field', 'mysql'], {download: true});
jesForm('删除数据源', 'DatasourceDelete.ajax?f=BSYS.0404.del', ['ssId']);
jesForm('同步数据源', 'asyncDatasource.ajax?f=BSYS.0404.async', []);
jesForm('下载表中 BLOB', 'downloadBlob.do?f=BSYS.0404.downloadBlob', ['tableName', 'dsSsId', 'dsName', 'fieldName'], {download: true});
jesForm('导入 Excel', 'dataOfTable.do?f=BSYS.0404.dataOfTable', ['@filePath', 'driverName', 'nameOrUrl', 'jdbcUsername', 'jdbcPassword', 'dsType']);
jesForm('重置数据源', 'resetDataSource.ajax?f=BSYS.0404.reset', ['dsNames']);
jesForm('导出 SQL 数据', 'exportSqlData.do?f=BSYS.0404.exportSqlData', ['sql', 'dsSsId', 'dsName'], {download: true});
