## 可取消 SQL 页：显示 sqlExeStatus（JSON，可能缺失）与 testButton（脚本文本），表格加载 getCancelableSqlData.ajax → cancelableSqlList
var model = {
    sqlExeStatus: #if($sqlExeStatus)$sqlExeStatus#{else}null#end,
    testButton: '$!{testButton.replace('\', '\\').replace("'", "\'").replaceAll('\r?\n|\r', '\\n').replace('<', '\u003c')}'
};
document.title = '可取消的SQL';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3><pre id="model"></pre><div id="list"></div>');
document.getElementById('model').textContent = JSON.stringify(model, null, 2);
jesTable('list', 'getCancelableSqlData.ajax?f=BSYS.0419&start=0&limit=100', 'cancelableSqlList');
jesForm('按条件查询', 'getCancelableSqlData.ajax?f=BSYS.0419', ['start=0', 'limit=100', 'f.EXEC_STATE:eq', 'f.SQL_DESC:like'], {list: 'list', root: 'cancelableSqlList'});
jesForm('测试运行 SQL', 'testCancelSql.ajax?f=BSYS.0419', ['desc', 'sql']);
jesForm('取消执行', 'cancelOpreation.ajax?f=BSYS.0419', ['tid']);
jesForm('删除记录', 'removeRecordByTid.ajax?f=BSYS.0419', ['tids']);
