## 自动任务页：表格加载 getAutoTaskList.ajax → autoTasks
document.title = '自动任务';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3><div id="list"></div>');
jesTable('list', 'getAutoTaskList.ajax?f=BSYS.0409.getAutoTaskList', 'autoTasks');
jesForm('查看任务', 'autoTaskById.ajax?f=BSYS.0409.autoTaskById', ['taskId']);
jesForm('修改任务', 'updateAutotask.ajax?f=BSYS.0409.updateAutotask', ['taskId', 'enableFlag', 'serverName', 'taskRunner', 'taskConfig']);
jesForm('新增任务', 'addAutotask.ajax?f=BSYS.0409.addAutotask', ['taskId', 'taskName', 'taskDesc', 'taskType', 'taskInstance', 'taskRunner', 'taskConfig', 'enableFlag', 'serverName']);
