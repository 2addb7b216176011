## 扩展视图消息页：表格加载 selectExpendVMsg.ajax → VMessageList
document.title = '扩展视图消息';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3><div id="list"></div>');
jesTable('list', 'selectExpendVMsg.ajax?f=BSYS.0420&start=0&limit=100', 'VMessageList');
jesForm('按条件查询', 'selectExpendVMsg.ajax?f=BSYS.0420', ['start=0', 'limit=100'], {list: 'list', root: 'VMessageList'});
jesForm('子系统', 'getSubSystems.ajax?f=BSYS.0420', []);
