## 视图转表页：嵌入 onlineLogWindow（定义 showOnlineLog），表格加载 getViewToTableList.ajax → viewToTableList
$!onlineLogWindow
document.title = '视图转表';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3><div id="list"></div>');
jesTable('list', 'getViewToTableList.ajax?f=BSYS.0511.getViewToTableList&start=0&limit=100', 'viewToTableList');
