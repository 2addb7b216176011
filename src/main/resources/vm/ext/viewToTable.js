## 视图转表页：嵌入 onlineLogWindow（定义 showOnlineLog），表格加载 getViewToTableList.ajax → viewToTableList
$!onlineLogWindow
document.title = '视图转表';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3><div id="list"></div>');
jesTable('list', 'getViewToTableList.ajax?f=BSYS.0511.getViewToTableList&start=0&limit=100', 'viewToTableList');
jesForm('翻页', 'getViewToTableList.ajax?f=BSYS.0511.getViewToTableList', ['start=0', 'limit=100'], {list: 'list', root: 'viewToTableList'});
jesForm('新增视图配置', 'addViewToTable.ajax?f=BSYS.0511.addViewToTable', ['viewName', 'keyColumns', 'description', 'viewSort', 'dataSynType', 'serverName']);
jesForm('修改视图配置', 'updateViewToTable.ajax?f=BSYS.0511.updateViewToTable', ['viewName', 'keyColumns', 'description', 'viewSort', 'dataSynType', 'serverName']);
jesForm('删除视图配置', 'deleteViewToTables.ajax?f=BSYS.0511.deleteViewToTables', ['viewNames']);
jesForm('物化视图', 'conversionViewToTable.ajax?f=BSYS.0511.conversionViewToTable', ['viewName'], {log: true});
jesForm('同步视图数据', 'synViewTableDatas.ajax?f=BSYS.0511.synViewTableDatas', ['viewName'], {log: true});
jesForm('登记视图', 'synViewToTables.ajax?f=BSYS.0511.synViewToTables', []);
jesForm('同步全部视图数据', 'synAllViewTableDatas.ajax?f=BSYS.0511', [], {log: true});
