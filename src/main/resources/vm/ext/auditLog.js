## 审计日志页：显示 ssId、hiddenSs，表格加载 getAuditLogList.ajax → auditLogList
var model = {
    ssId: '$!{ssId.replace('\', '\\').replace("'", "\'").replaceAll('\r?\n|\r', '\\n').replace('<', '\u003c')}',
    hiddenSs: '$!hiddenSs'
};
document.title = '审计日志';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3><pre id="model"></pre><div id="list"></div>');
document.getElementById('model').textContent = JSON.stringify(model, null, 2);
jesTable('list', 'getAuditLogList.ajax?f=*.0406&start=0&limit=100'
    + (model.ssId ? '&f.l.ss_id:eq=' + encodeURIComponent(model.ssId) : ''), 'auditLogList');
jesForm('按条件查询', 'getAuditLogList.ajax?f=*.0406', ['start=0', 'limit=100', 'f.l.ss_id:eq=' + model.ssId, 'f.l.oper_date_time:ge', 'f.l.oper_date_time:le'], {list: 'list', root: 'auditLogList'});
jesForm('导出 Excel', 'exportAuditLogExcel.do?f=*.0406', ['ssId=' + model.ssId, 'f.l.oper_date_time:ge', 'f.l.oper_date_time:le'], {download: true});
