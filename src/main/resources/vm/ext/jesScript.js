## 脚本管理页：表格加载 getJesScriptBycondition.ajax → jesScriptRoot
document.title = '脚本管理';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3><div id="list"></div>');
jesTable('list', 'getJesScriptBycondition.ajax?f=BSYS.0401.query&start=0&limit=100', 'jesScriptRoot');
jesForm('按条件查询', 'getJesScriptBycondition.ajax?f=BSYS.0401.query', ['start=0', 'limit=100', 'f.SS_ID:eq', 'f.FOR_WHAT:eq'], {list: 'list', root: 'jesScriptRoot'});
jesForm('修改脚本', 'editJesScriptByPrimaryKey.ajax?f=BSYS.0202.edit', ['ssId', 'forWhat', 'resId', 'scriptContent', 'scriptDesc']);
jesForm('新增脚本', 'insertJesScriptByPrimaryKey.ajax?f=BSYS.0203.edit', ['ssId', 'forWhat', 'resId', 'scriptContent', 'scriptDesc']);
jesForm('删除脚本', 'delJesScriptByPrimaryKey.ajax?f=BSYS.0202.remove', ['ssId', 'resId', 'forWhat']);
