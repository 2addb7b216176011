## 脚本管理页：表格加载 getJesScriptBycondition.ajax → jesScriptRoot
document.title = '脚本管理';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3><div id="list"></div>');
jesTable('list', 'getJesScriptBycondition.ajax?f=BSYS.0401.query&start=0&limit=100', 'jesScriptRoot');
