## 插件页：表格加载 pluginList.ajax → customName
document.title = '插件信息';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3><div id="list"></div>');
jesTable('list', 'pluginList.ajax?f=BSYS.0415.pluginList', 'customName');
