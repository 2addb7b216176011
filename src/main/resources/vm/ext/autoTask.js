## 自动任务页：表格加载 getAutoTaskList.ajax → autoTasks
document.title = '自动任务';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3><div id="list"></div>');
jesTable('list', 'getAutoTaskList.ajax?f=BSYS.0409.getAutoTaskList', 'autoTasks');
